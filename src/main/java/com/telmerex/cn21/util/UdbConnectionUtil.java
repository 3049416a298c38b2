/*
 * Walks every network interface and each of its addresses in enumeration order and returns the
 * first match as text; an enumeration failure counts as none found.
 */
package com.telmerex.cn21.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 天翼帐号接口用到的本机网络信息
 */
public class UdbConnectionUtil {

	/**
	 * 本机的IPv4地址（不含回环地址），没有时为null
	 */
	public static String getIpAddress() {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					// Loopback and IPv6 addresses are skipped, so a device with only those gives
					// null.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}
}
