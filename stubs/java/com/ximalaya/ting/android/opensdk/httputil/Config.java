// Stand-in for the Ximalaya SDK's HTTP settings (proxy and timeouts in milliseconds).
package com.ximalaya.ting.android.opensdk.httputil;

public class Config {
	public boolean useProxy;
	public String proxyHost;
	public int proxyPort;
	public int connectionTimeOut;
	public int readTimeOut;
	/** Sent as Proxy-Authorization when the proxy is used. */
	public String authorization;
}
