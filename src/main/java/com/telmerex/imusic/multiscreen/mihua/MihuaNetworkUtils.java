/*
 * Reads the device's own network details: the first usable local IP address and the Wi-Fi DHCP
 * netmask.
 */
package com.telmerex.imusic.multiscreen.mihua;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class MihuaNetworkUtils {
	/**
	 * 获取本地IP地址
	 */
	public static String getLocalIpAddress() {
		String address = null;
		try {
			// Stops at the first address, in interface enumeration order, that is neither loopback
			// nor link-local; it may be IPv4 or IPv6. Returns null if none is found or the
			// enumeration throws.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements() && address == null;) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
						address = inetAddress.getHostAddress();
						break;
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return address;
	}
	
	public static int getSubNetMask(Context ctx){
		// Returns the netmask int from the Wi-Fi DhcpInfo, or 0 when the context, WifiManager or
		// DhcpInfo is missing.
		int subNetMask = 0;
		if(ctx != null){
			WifiManager wifiManager = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
			if(wifiManager != null){
				DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
				if(dhcpInfo != null){
					 subNetMask = dhcpInfo.netmask;
				}
			}
		}
		return subNetMask;
	}
}
