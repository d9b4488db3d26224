/*
 * Sends HTTP requests in two ways: asynchronously through one shared xUtils HttpUtils instance
 * with callbacks, or synchronously through Apache HttpClient in doGet. Every entry point first
 * passes the URL through server(). Each asynchronous call resets the shared timeout to 10000 ms
 * and stores its handler in a static field.
 */
package com.dranonex.huoyuntong.util;

import com.dranonex.huoyuntong.bean.JourneyLocation;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 
 * XUtils的网络请求的类 （HttpUtils，HttpHandler）
 * 
 */
public class HttpxUtils {
	/**
	 * This single instance serves every request, so configTimeout on it affects all later
	 * requests.
	 */
	private static HttpUtils http = new HttpUtils();
	/**
	 * Holds only the most recent String request's handler; each get or post call overwrites it.
	 */
	private static HttpHandler<String> httpHandler;
	private static HttpHandler<JourneyLocation> httpHandlers;

	/**
	 * 
	 * @param url
	 *            网址
	 * @param stringBack
	 *            回调函数
	 * @return the httpHandler
	 */
	public static HttpHandler<String> get(String url,
			RequestCallBack<String> stringBack) {
		url = server(url);// 设置了 hyt.server 时换成它的主机
		http.configTimeout(10000);// 设置超时时间
		httpHandler = http.send(HttpRequest.HttpMethod.GET, url, stringBack);
		return httpHandler;
	}

	public static HttpHandler<String> post(String url, RequestParams params,
			RequestCallBack<String> stringBack) {
		url = server(url);// 设置了 hyt.server 时换成它的主机
		http.configTimeout(10000);// 设置超时时间
		httpHandler = http.send(HttpRequest.HttpMethod.POST, url, params, stringBack);
		return httpHandler;
	}
	
	public static HttpHandler<JourneyLocation> posts(String url, RequestParams params,
			RequestCallBack<JourneyLocation> callback) {
		url = server(url);// 设置了 hyt.server 时换成它的主机
		http.configTimeout(10000);// 设置超时时间
		httpHandlers = http.send(HttpRequest.HttpMethod.POST, url, params, callback);
		return httpHandlers;
	}

	/**
	 * This overload returns nothing, but it still replaces the stored handler.
	 */
	public static void get(String url, RequestParams params,
			RequestCallBack<String> stringBack) {
		url = server(url);// 设置了 hyt.server 时换成它的主机
		http.configTimeout(10000);// 设置超时时间
		httpHandler = http.send(HttpRequest.HttpMethod.GET, url, params, stringBack);
	}

	/**
	 * 
	 * 使用HttpGet请求获取服务器数据 注意:HttpGet请求不能在主线程中发起
	 * 
	 */
	public static String doGet(String url) {
		url = server(url);// 设置了 hyt.server 时换成它的主机
		// A new client is created for each call.
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = httpResponse.getEntity();
				return EntityUtils.toString(httpEntity);
			} else {
				return "error";
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "exception";
	}

	/**
	 * 设置了 hyt.server（如 http://127.0.0.1:8123）时，用它替换网址的协议和主机，保留路径
	 */
	private static String server(String url) {
		String base = System.getProperty("hyt.server");
		if (base == null)
			return url;
		int i = url.indexOf('/', url.indexOf("//") + 2);
		return base + (i < 0 ? "" : url.substring(i));
	}

}
