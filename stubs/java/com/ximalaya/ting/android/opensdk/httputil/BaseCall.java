// Stand-in for the Ximalaya SDK's BaseCall: sends requests with okhttp, through the configured
// proxy and timeouts.
package com.ximalaya.ting.android.opensdk.httputil;

import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

public class BaseCall {
	private static OkHttpClient sClient = new OkHttpClient();

	public static void applyConfig(final Config config) {
		OkHttpClient client = new OkHttpClient();
		client.setConnectTimeout(config.connectionTimeOut, TimeUnit.MILLISECONDS);
		client.setReadTimeout(config.readTimeOut, TimeUnit.MILLISECONDS);
		if (config.useProxy) {
			client.setProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(config.proxyHost, config.proxyPort)));
			client.setAuthenticator(new Authenticator() {
				@Override
				public Request authenticate(Proxy proxy, Response response) {
					return null;
				}

				@Override
				public Request authenticateProxy(Proxy proxy, Response response) {
					return response.request().newBuilder().header("Proxy-Authorization", config.authorization).build();
				}
			});
		}
		sClient = client;
	}

	public static Response doSync(Request request) throws IOException {
		return sClient.newCall(request).execute();
	}

	public static void doAsync(Request request, final IHttpCallBack callBack) {
		sClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				callBack.onFailure(604, e.getMessage());
			}

			@Override
			public void onResponse(Response response) {
				callBack.onResponse(response);
			}
		});
	}
}
