// Replacement for an obfuscated helper that Command.java names: hands on to Gson (a(Object) = toJson, a(String, Class) = fromJson).
package a.a.a.a;

import com.google.gson.Gson;

public class f {
	private final Gson gson;

	f(Gson gson) {
		this.gson = gson;
	}

	public String a(Object src) {
		return gson.toJson(src);
	}

	public <T> T a(String json, Class<T> clz) {
		return gson.fromJson(json, clz);
	}
}
