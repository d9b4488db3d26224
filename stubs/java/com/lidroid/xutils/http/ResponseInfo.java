// Replacement for xUtils 2 ResponseInfo: the reply body text in result.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	ResponseInfo(T result) {
		this.result = result;
	}
}
