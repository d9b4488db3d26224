/*
 * Reply builder of the replacement backend (hyt.server): one JSON object in the shape the app's
 * callers read - errcode "0"/"1", msg (or errmsg), every value a string ("" for a missing one,
 * money as "N.NN"), lists kept as JSON arrays.
 */
package hyt.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

final class J extends LinkedHashMap<String, Object> {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	static J ok(String msg) {
		return new J().with("errcode", "0").with("msg", msg);
	}

	static J fail(String msg) {
		return fail("msg", msg);
	}

	/** a failure whose text goes under the key the caller reads (msg or errmsg) */
	static J fail(String key, String text) {
		return new J().with("errcode", "1").with(key, text);
	}

	J with(String key, Object value) {
		if (value == null) {
			value = "";
		} else if (value instanceof BigDecimal) {
			value = Store.money((BigDecimal) value);
		} else if (!(value instanceof Collection) && !(value instanceof Map)) {
			value = String.valueOf(value);
		}
		put(key, value);
		return this;
	}

	/** copies the named values of a stored record */
	J from(Map<String, ?> record, String... keys) {
		for (String k : keys) {
			with(k, record.get(k));
		}
		return this;
	}

	static String json(Object reply) {
		return GSON.toJson(reply);
	}
}
