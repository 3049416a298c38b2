/*
 * Runs each command on a pooled worker thread and delivers every callback on the main thread.
 * connector wraps the object in AutoParserCommand, reports a parse failure or a Wi-Fi-only block
 * as an error, and otherwise posts networkBegin, serves any fresh cached reply, performs the HTTP
 * call and parses the reply into the command. The cache map is read on workers and written on the
 * main thread, so it is concurrent.
 */
package com.telmerex.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 发送网络命令：命令对象由AutoParserCommand解析，请求发往NetConfig的httpUrl（或命令自带的httpUrl），
 * 应答解析到命令的response中，结果在主线程回调NetworkHandler。
 * 命令的cacheTimeOut（秒）大于0时，成功的应答按markId缓存；缓存未超时时先以networkCache送出缓存，再请求网络。
 */
public class NetworkManager {

	public static final String TAG = "NetworkManager";

	/** 网络请求失败或应答无法解析 */
	public static final String ERROR_NETWORK = "-1";
	/** 设置为仅限Wi-Fi联网，当前为移动网络 */
	public static final String ERROR_WIFI_ONLY = "-3";

	/**
	 * Created lazily by the synchronized getInstance, so every caller shares one pool and one
	 * cache.
	 */
	private static NetworkManager instance;

	/**
	 * A cached pool starts a thread for each request running at the same time and reuses idle
	 * ones.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * All reply parsing and handler calls go through this, so command objects are filled only on
	 * the main thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, CachedReply> caches = new ConcurrentHashMap<String, CachedReply>();

	/**
	 * time is the wall-clock millisecond at which the reply was stored; data is the raw reply
	 * text.
	 */
	private static class CachedReply {
		long time;
		String data;
	}

	public static synchronized NetworkManager getInstance() {
		if (instance == null) {
			instance = new NetworkManager();
		}
		return instance;
	}

	/**
	 * 异步发送命令，handler可为null
	 */
	public void connector(Context context, final Object cmd, final NetworkHandler handler) {
		// Loads settings on first use, so no separate init call is needed before the first
		// command.
		if (!NetConfig.isInit()) {
			NetConfig.init(context);
		}
		final AutoParserCommand command = new AutoParserCommand(cmd);
		// On this failure only networkError arrives, with no networkBegin before it.
		if (!command.prepare()) {
			Log.error("connector canceled, can't parser the command object " + cmd);
			deliverError(command, cmd, handler, ERROR_NETWORK, null);
			return;
		}
		// networkBegin is posted before the Wi-Fi check, so a Wi-Fi-only error always follows a
		// begin.
		if (handler != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					handler.networkBegin();
				}
			});
		}
		// Mobile data is allowed unless mobileNetworkEnable is set to false.
		if (!NetConfig.getBooleanConfig("mobileNetworkEnable", true) && isMobileNetwork(context)) {
			deliverError(command, cmd, handler, ERROR_WIFI_ONLY, "仅限Wi-Fi联网");
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final String markId = command.getMarkID();
				final int cacheTimeOut = command.getCacheTimeOut();
				// Caching is off when cacheTimeOut is zero or less; no lookup is made then.
				final CachedReply cached = cacheTimeOut > 0 ? caches.get(markId) : null;
				// The 1000L keeps the product in long; for example, cacheTimeOut 60 allows a reply
				// stored less than 60000 ms ago.
				if (cached != null && System.currentTimeMillis() - cached.time < cacheTimeOut * 1000L) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								// The cached text is parsed into the command and then the network
								// request still runs, so the handler later receives a second,
								// fresh callback for the same object.
								command.setResResult(cached.data);
								if (handler != null) {
									handler.networkCache(cmd);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				// Any failure in request, including a non-200 status, leaves result null and is
				// handled below as a network error.
				String result = null;
				try {
					result = request(command);
				} catch (Exception e) {
					Log.error("request " + markId + " failed: " + e);
				}
				final String data = result;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						boolean parsed = false;
						if (data != null) {
							try {
								command.setResResult(new JSONObject(data));
								parsed = true;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Both a missing reply and unparsable text end as ERROR_NETWORK with no
						// message.
						if (!parsed) {
							command.setNetworkState(ERROR_NETWORK, null);
						}
						// Only replies judged not in error are stored, and each new success resets
						// the cache time for this markId.
						if (!command.isError() && cacheTimeOut > 0) {
							CachedReply reply = new CachedReply();
							reply.time = System.currentTimeMillis();
							reply.data = data;
							caches.put(markId, reply);
						}
						if (handler != null) {
							if (command.isError()) {
								handler.networkError(cmd, command.getResCode(), command.getResInfo());
							} else {
								handler.networkEnd(cmd);
							}
						}
					}
				});
			}
		});
	}

	/**
	 * The error is recorded on the command even when no handler is given.
	 */
	private void deliverError(final AutoParserCommand command, final Object cmd, final NetworkHandler handler,
			final String code, final String msg) {
		command.setNetworkState(code, msg);
		if (handler != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					handler.networkError(cmd, code, msg);
				}
			});
		}
	}

	private boolean isMobileNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only the mobile type counts, so Wi-Fi or any other connected type passes the Wi-Fi-only
		// check.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * 加上公共参数后以GET（默认）或POST表单发送，返回应答文本
	 */
	private String request(AutoParserCommand command) throws Exception {
		// Public parameters from the command are added to its own parameters before encoding, so
		// both travel in the query string or form body.
		JSONObject publicParams = command.getPublicRequestParams(null);
		Iterator<String> keys = publicParams.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			command.appendReqParams(key, publicParams.get(key));
		}
		String params = command.getGETReqParams();
		// Any method other than POST, in any letter case, is sent as GET.
		boolean isPost = "POST".equalsIgnoreCase(command.getConnectorType());
		String httpUrl = command.getHttpUrl();
		// For GET, parameters follow "&" when the URL already holds a "?", otherwise "?"; for
		// POST, the URL is used unchanged and the parameters go in the body.
		HttpURLConnection conn = (HttpURLConnection) new URL(isPost ? httpUrl : httpUrl + (httpUrl.contains("?") ? "&" : "?") + params).openConnection();
		// Both timeouts are in milliseconds, 20000 unless configured.
		conn.setConnectTimeout(NetConfig.getIntConfig("connectionTimeout", 20000));
		conn.setReadTimeout(NetConfig.getIntConfig("socketTimeout", 20000));
		try {
			if (isPost) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(params.getBytes("utf-8"));
				os.close();
			}
			// Any status other than 200 becomes an IOException, which connector turns into
			// ERROR_NETWORK.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			// The whole body is collected before being decoded as UTF-8, so multi-byte characters
			// split across reads stay intact.
			return bos.toString("utf-8");
		} finally {
			// Runs on success and on every exception path.
			conn.disconnect();
		}
	}
}
