/*
 * Opens plain TCP connections with connect and read timeouts, and closes them. HttpClient uses the
 * static createSocket and closeSocket and these timeout and size constants. An instance connects
 * with the default timeouts, writes optional bytes once and exposes the input stream for the
 * caller to read until disconnect. statusCode becomes -1 when connecting or writing fails.
 */
package com.telmerex.net.client;

import com.telmerex.debug.Tracer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 基于Socket请求网络信息的实现
 *
 */
public class SocketClient {	
	//默认socket连接超时时间(ms)和读取超时时间(ms)
	public static int DEFAULT_CONNECT_TIME_OUT = 1000 * 10;
	public static int DEFAULT_READ_TIME_OUT = 1000 * 30;
	
	//支持数据包最大值5M
	public static int MAX_DATA_SIZE = 1024 * 1024 * 5;
		
	private Socket clientSocket = null;
	private OutputStream os = null;
	private InputStream is = null;

	private int statusCode = 0; // 状态代码
	
	public static Socket createSocket(String strHost, int port) {
		return createSocket(strHost, port, DEFAULT_CONNECT_TIME_OUT, DEFAULT_READ_TIME_OUT);
	}
	
	public static Socket createSocket(String strHost, int port, int connectionTimeout, int readTimeout) {
		Socket socket = null;
		try {
			Tracer.debug("connect....." + strHost + ":" + port);
			// A connect timeout of zero or less becomes the 10-second default. The read timeout is
			// passed through unchanged, where 0 means reads never time out.
			if (connectionTimeout <= 0) {
				connectionTimeout = DEFAULT_CONNECT_TIME_OUT;
			}
			socket = new Socket();
			socket.setTcpNoDelay(true); //true表示关闭Nagle算法，不缓冲原则上尽快发送出去
			// Ranks short connection time above latency and bandwidth; the platform may ignore
			// these hints.
			socket.setPerformancePreferences(1, 0, 0);
			// Set before connecting so that it already applies to the first read.
			socket.setSoTimeout(readTimeout);
			socket.connect(new InetSocketAddress(strHost, port), connectionTimeout);
			Tracer.debug("receiveBufferSize():....." + String.valueOf(socket.getReceiveBufferSize()));
			Tracer.debug("sendBufferSize():....." + String.valueOf(socket.getSendBufferSize()));
		} catch (Exception ex) {
			// Every failure ends in null, so callers must check before using the socket.
			socket = null;
        	ex.printStackTrace();
        }
        return socket;
	}
	
	public static void closeSocket(Socket s) {
		if (s != null) {
			try {
				s.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * 连接指定主机并发送数据
	 * 
	 * @param strHost 	主机地址
	 * @param port 		端口号
	 * @param data 		要发送的数据，允许null
	 */
	public void connect(String strHost, int port, byte[] data) {
		try {
			OutputStream os = null;
			clientSocket = createSocket(strHost, port);
			if (clientSocket != null && clientSocket.isConnected() && !clientSocket.isClosed()) {
				os = clientSocket.getOutputStream();
			} else {
				// No socket means no data is sent and is stays null.
				statusCode = -1;
			}
			if (os != null) {
				//1、发送数据
				if (data != null) {
					os.write(data);
				}
				//2、接收响应
				is = clientSocket.getInputStream();
				Tracer.debug("is.available()......" + is.available());
			}
		} catch (Exception ex) {
			statusCode = -1;
			ex.printStackTrace();
		}
	}

	public InputStream getInputStream() {
		return is;
	}

	public void disconnect() {
		try {
			if (os != null) {
				os.close();
			}
			if (is != null) {
				is.close();
			}
			closeSocket(clientSocket);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public int getStatusCode() {
		return statusCode;
	}
}
