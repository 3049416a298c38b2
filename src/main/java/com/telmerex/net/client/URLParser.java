/*
 * Splits a URL into public host and port fields, using 80 when the URL names no port.
 */
package com.telmerex.net.client;

import java.net.URI;

/**
 * 从完整URL中取出主机和端口，未写端口时为80
 */
public class URLParser {

	public String host;
	public int port;

	public URLParser(String strUrl) {
		URI uri = URI.create(strUrl);
		host = uri.getHost();
		port = uri.getPort() == -1 ? 80 : uri.getPort();
	}
}
