// Replacement for xUtils 2 HttpHandler: sends one request on a background thread and answers on the main thread.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {
	private final HttpRequest.HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final int timeout;
	private final RequestCallBack<T> callBack;

	public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, int timeout,
			RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.timeout = timeout;
		this.callBack = callBack;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		Runnable answer;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setUseCaches(false);
			conn.setRequestMethod(method.name());
			if (params != null)
				params.writeTo(conn);
			int code = conn.getResponseCode();
			if (code >= 300) {
				final String msg = conn.getResponseMessage();
				conn.disconnect();
				answer = new Runnable() {
					public void run() {
						callBack.onFailure(new HttpException(msg, null), msg);
					}
				};
			} else {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1;)
					bytes.write(buf, 0, n);
				in.close();
				// The body is always decoded as UTF-8, while xUtils takes the charset from the
				// response's Content-Type when it names one.
				final ResponseInfo<T> info = new ResponseInfo<T>((T) bytes.toString("UTF-8"));
				answer = new Runnable() {
					public void run() {
						callBack.onSuccess(info);
					}
				};
			}
		} catch (final IOException e) {
			answer = new Runnable() {
				public void run() {
					callBack.onFailure(new HttpException(e.toString(), e), e.toString());
				}
			};
		}
		// Only the final answer is posted; xUtils also calls the callback's onStart before sending
		// and onLoading while it transfers data.
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
