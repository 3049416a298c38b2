/*
 * Sends one HTTP/1.0 request over a raw socket and parses the reply by hand. Set the method,
 * headers, body and timeouts first, then call connect. It builds the header block with
 * encodeReqHeader, opens a socket to the target or to the fixed gateway, writes the headers and
 * then the body, and reads the header block with decodeResHeader. The caller then reads the body
 * with decodeResData or decodeJsonResData, which use the parsed length, charset and encoding kept
 * in resHeader, and finally calls disconnect. Any failing step sets the shared statusCode to -1.
 */
package com.telmerex.net.client;

import com.telmerex.debug.Tracer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

public class HttpClient {
	//中国电信默认接入点IP和默认PORT
	public static final String CTWAP_GATEWAY_IP = "10.0.0.200";
	public static final int CTWAP_GATEWAY_PORT = 80;
	
	/**
	 * Upper bound on the header block: decodeResHeader stops reading after this many bytes even if
	 * no blank line has been found.
	 */
	public static final int BLOCK_SIZE = 1024 * 8;	//默认接收响应头缓冲区8K
	
	private Socket socket = null;
	private String requestMethod = "GET";
	private int connectionTimeout = SocketClient.DEFAULT_CONNECT_TIME_OUT;
	private int readTimeout = SocketClient.DEFAULT_READ_TIME_OUT;
	
	private byte[] reqData = null;		//请求体
	private byte[] resData = null;
	private OutputStream os = null;
	private DataInputStream dis = null;
    private GZIPInputStream zis = null;
    
	/**
	 * Stays 200 until a status line is parsed; becomes -1 when any step throws or no socket can be
	 * opened.
	 */
	private int statusCode = 200;
		
	private Hashtable<String, String> reqHeader = new Hashtable<String, String>();
	/**
	 * Keys are stored in lower case by decodeResHeader, so every lookup must use lower-case names.
	 */
	private Hashtable<String, String> resHeader = new Hashtable<String, String>();

	/**
	 * 构建HTTP请求头
	 * @param host       主机地址
	 * @param port       端口号
	 * @param strUrl     请求URL
	 * @param strMethod  请求方式
	 * @param reqHeader  HTTP请求头(其他)
	 * @param contentLength 内容长度
	 * @return 请求头字节数组，strUrl为空时返回null
	 */
	public byte[] encodeReqHeader(String host, int port, String strUrl, String strMethod, Hashtable<String, String> reqHeader, int contentLength) {
		byte[] data = null;
		final String headerSeparator = ": ";
		StringBuffer sb = new StringBuffer();
		sb.append(strMethod);
		sb.append(" ");
		// Port 80 is left out of the host, so host "a.com" with port 8080 becomes "a.com:8080".
		// That value is used both for the Host header and for stripping the URL prefix.
		if (host != null && port != 80) {
			host = host + ":" + port;
		}
		// With a null or empty URL nothing is built and the method returns null.
		if (strUrl != null && !strUrl.equals("")) {
			strUrl = strUrl.replaceFirst("http://" + host, "");
			if (strUrl.equals("")) {
				strUrl = "/";
			}
			sb.append(strUrl);
			sb.append(" ");
			sb.append("HTTP/1.0");
			sb.append("\r\n");
			sb.append("Host");
			sb.append(headerSeparator);
			sb.append(host);
			sb.append("\r\n");
			
			sb.append("Accept-Charset");
			sb.append(headerSeparator);
			sb.append("utf-8");
			sb.append("\r\n");
			
			sb.append("Accept");
			sb.append(headerSeparator);
			sb.append("*/*");
			sb.append("\r\n");
			
			sb.append("Content-Type");
			sb.append(headerSeparator);
			sb.append("text/vnd.wap.wml");
			sb.append("\r\n");
			
			// Always sent, and 0 when there is no body.
			sb.append("Content-Length");
			sb.append(headerSeparator);
			sb.append(contentLength);
			sb.append("\r\n");

			if (reqHeader != null) {
				// Extra headers follow the fixed ones in Hashtable order. A key matching a fixed
				// header adds a second line rather than replacing the first.
				Object[] arrayKey = reqHeader.keySet().toArray();
				String strKey = null;
			
				for(int i = 0; i < arrayKey.length; i++) {
					strKey = arrayKey[i].toString();
					sb.append(strKey);
					sb.append(headerSeparator);
					sb.append(reqHeader.get(strKey));
					sb.append("\r\n");
				}
			}
			sb.append("Proxy-Connection");
			sb.append(headerSeparator);
			sb.append("Keep-Alive");
			sb.append("\r\n");
			// The empty line ends the header block; connect writes any body separately after these
			// bytes.
			sb.append("\r\n");
			String strCotent = sb.toString();
			
			Tracer.debug("reqHeader:......\r\n" + strCotent);
			
			// Encoded with the platform default charset.
			data = strCotent.getBytes();
		}
		return data;
	}
	
	public void setRequestMethod(String strMethod) {
		this.requestMethod = strMethod;
	}
	
	/**
	 * 设置请求头属性(比如：字符集，压缩方式等)
	 * @param strKey
	 * @param strValue
	 */
	public void setRequestProperty(String strKey, String strValue) {
		reqHeader.put(strKey, strValue);
	}
	
	public void setConnectionTimeout(int timeout) {
		// Negative values are ignored and the current value is kept. For the connect timeout,
		// createSocket turns 0 into its default; for the read timeout, 0 reaches setSoTimeout,
		// where it means no timeout.
		if (timeout >= 0) {
			this.connectionTimeout = timeout;
		}
	}
	
	public void setReadTimeout(int timeout) {
		if (timeout >= 0) {
			this.readTimeout = timeout;
		}
	}

	public void setRequestData(byte[] data) {
		this.reqData = data;
	}

	/**
	 * 解析HTTP 响应头
	 */
	public void decodeResHeader() {
		int index = 0, initBufferSize = BLOCK_SIZE;
		byte[] buffer = new byte[initBufferSize];
		try {
			//1、读取响应头到byte[]
			final String headerSeparator = ": ";
			Tracer.debug("[header]available:......" + dis.available());
			// Reads one byte at a time and stops at the first CRLF CRLF, so no body bytes are
			// taken and the stream is left at the start of the body. If the stream ends first,
			// readByte throws and statusCode becomes -1.
			while(index < initBufferSize) {
				buffer[index] = dis.readByte();
				index++;
				//匹配换行符
				if (index >= 4) {
					if (buffer[index - 1] == '\n' 
							&& buffer[index - 2] == '\r'
								&& buffer[index - 3] == '\n'
								&& buffer[index - 4] == '\r') {
						break;
					}
				}
			}
			Tracer.debug("read......" + index);
			byte[] header = new byte[index];
			System.arraycopy(buffer, 0, header, 0, header.length);
			Tracer.debug(new String(header));
			
			//2、解析字节数组获取响应头到Map
			ByteArrayInputStream bais =  new ByteArrayInputStream(header);
			BufferedReader br = new BufferedReader(new InputStreamReader(bais));
			String line = null, strKey = null, strValue = null;// 解析每行H头部
			while((line = br.readLine()) != null){
				// A line that splits into exactly two parts on ": " is stored as a header with its
				// key in lower case. A value that itself contains ": " gives more parts and falls
				// through to the status-line branch.
				String[] tokens = line.split(headerSeparator);
				if (tokens.length == 2) {
					strKey = tokens[0].toLowerCase();
					strValue = tokens[1];
					resHeader.put(strKey, strValue);
				} else {
					tokens = line.split(" ");
					// For a status line such as "HTTP/1.1 404 Not Found", the second token gives
					// 404. The closing empty line has fewer than three tokens and is skipped. A
					// token that is not a number throws, and statusCode becomes -1.
					if (tokens.length >= 3) {
			            strValue = tokens[1];
			            if(strValue != null && !strValue.equals("")) {
			            	statusCode = Integer.parseInt(strValue.trim());
			            }
			        }
				}
			}
		} catch (Exception ex) {
			statusCode = -1;
			ex.printStackTrace();
		}
	}

	/**
	 * 解析HTTP 响应体
	 */
	public void decodeResData() {
		try {
			if (dis != null) {
				long length = getContentLength();
				// Only lengths from 1 to SocketClient.MAX_DATA_SIZE are read. A missing header
				// (-1) or a length of 6000000, which is above 5242880, reads nothing and leaves
				// resData unchanged.
				int contentLength = (length > 0 && length <= SocketClient.MAX_DATA_SIZE) ? (int) length : -1;
				Tracer.debug("[body]available:......" + dis.available());
				if (contentLength > 0) {
					resData = new byte[contentLength];
					int readLen = 0;
					int size = contentLength;
					
					while (size > 0) {
						// The offset is what has been filled so far. For a length of 1000, a first
						// read of 600 leaves size at 400, and the next read starts at offset 600.
						readLen = dis.read(resData, contentLength - size, size);
						if (readLen >= 0) {
							size = size - readLen;
						} else {
							System.out.println("Read error:" + size);
							resData = null;
						}
					}
				} else {
					Tracer.debug("Read error.......");
				}
			} else {
				Tracer.debug("Received nothing from.....");
			}
		} catch (Exception e) {
			statusCode = -1;
			e.printStackTrace();
		}
	}
	
	public String decodeJsonResData() {
		StringBuffer result = new StringBuffer();
		try {
			if (dis != null) {
				byte[] buff = new byte[4096];
				int len = -1;
				// Logged only; the loops below read until the stream ends, whatever the declared
				// length.
				int contentLength = (int) getContentLength();
				int available = dis.available();
				Tracer.debug("[body]contentLength:......" + contentLength);
				Tracer.debug("[body]available:......" + available);
				// getResponseProperty lower-cases the key, so this finds the stored
				// "content-encoding".
				String contentEncoding = getResponseProperty("Content-Encoding");
			    if(contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")){
			    	zis = new GZIPInputStream(dis);
			    	while ((len = zis.read(buff)) != -1) {
					    result.append(new String(buff, 0, len, getCharset()));
			      	}
		    	}else{
		    		while ((len = dis.read(buff)) != -1) {
					    result.append(new String(buff, 0, len, getCharset()));
			      	}
		    	}
			} else {
				Tracer.debug("Received nothing from.....");
			}
		} catch (Exception e) {
			statusCode = -1;
			e.printStackTrace();
		} 
		// After an exception, the text decoded up to that point is still returned.
		return result.toString();
	}

	/**
	 * @param strUrl 以"http://"开头的完整请求URL，否则不发起请求
	 */
	public void connect(String strUrl) {
		connect(strUrl, false);
	}

	/**
	 * @param strUrl 	以"http://"开头的完整请求URL，否则不发起请求
	 * @param useProxy 	为true时通过中国电信默认接入点(10.0.0.200:80)连接
	 */
	public void connect(String strUrl, boolean useProxy) {
		try {
			if (strUrl != null && strUrl.toLowerCase().startsWith("http://")) {
				URLParser urlParser = new URLParser(strUrl);
				//1、发送HTTP请求头
				int reqBodyLength = 0;
				if (reqData != null) {
					reqBodyLength = reqData.length;
				}
				// The header is built before the socket is opened. Even through the gateway, the
				// request line carries only the path, and the Host header names the target.
				byte[] bReqHeader = encodeReqHeader(urlParser.host, urlParser.port, strUrl, requestMethod, reqHeader, reqBodyLength);
				if (useProxy) {
					socket = SocketClient.createSocket(CTWAP_GATEWAY_IP, CTWAP_GATEWAY_PORT, connectionTimeout, readTimeout);
				} else {
					socket = SocketClient.createSocket(urlParser.host, urlParser.port, connectionTimeout, readTimeout);
				}
				// createSocket returns null on failure, so nothing is written and statusCode
				// becomes -1.
				if (socket != null && socket.isConnected() && !socket.isClosed()) {
					os = socket.getOutputStream();
				} else {
					statusCode = -1;
				}
				if (os != null) {
					os.write(bReqHeader);
					//2、发送HTTP请求体
					if (reqData != null) {
						os.write(reqData);
					}
					//3、接收HTTP响应
					dis = new DataInputStream(socket.getInputStream());
					Tracer.debug("[connect]available:......" + dis.available());
					decodeResHeader();
				}
			} else {
				dis = null;
			}
		} catch (Exception ex) {
			statusCode = -1;
			ex.printStackTrace();
		}
	}

	public DataInputStream getDataInputStream() {
		return dis;
	}

	//获取指定HTTP响应属性(其他)
	public String getResponseProperty(String strKey) {
		String strValue = null;
		if (strKey != null && !strKey.equals("")) {
			strKey = strKey.toLowerCase(); //转换Key为小写
			strValue = resHeader.get(strKey);
		}
		return strValue;
	}

	//获取内容长度
	public long getContentLength() {
		try {
			String strValue = resHeader.get("content-length");
			if (strValue != null && !strValue.equals("")) {
				return Long.parseLong(strValue);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Returned when the header is missing, empty or not a number.
		return -1;
	}
	
	//获取字符集
	public String getCharset() {
		String charset = "UTF-8";
		try {
			String strValue = resHeader.get("content-type");
			if (strValue != null) {
				int index = strValue.indexOf("charset=");
				// Takes everything after "charset=" to the end of the value, so "text/html;
				// charset=gbk" gives "gbk". Otherwise UTF-8 is used.
				if (index > 0) {
					charset = strValue.substring(index + "charset=".length(), strValue.length());
				}
			}
		} catch (Exception ex) {
			charset = "UTF-8";
			ex.printStackTrace();
		}
		return charset;
	}
	
	//获取内容编码方式
	public String getContentEncoding() {
		String encoding = null;
		try {
			encoding = resHeader.get("content-encoding");
		} catch (Exception ex) {
			encoding = null;
			ex.printStackTrace();
		}
		return encoding;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public byte[] getResData() {
		return resData;
	}
	
	/**
	 * Decodes the bytes read by decodeResData with getCharset; null when no body was read.
	 */
	public String getJsonResData() {
		String jsonRes = null;
		try {
			if (resData != null) {
				jsonRes = new String(resData, getCharset());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return jsonRes;
	}
	
	/**
	 * Closes the output, input and gzip streams, then the socket itself.
	 */
	public void disconnect() {
		try {
			if (os != null) {
				os.close();
			}
			if (dis != null) {
				dis.close();
			}
			if (zis != null) {
				zis.close();
			}
			SocketClient.closeSocket(socket);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
