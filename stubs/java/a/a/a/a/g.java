// Replacement for an obfuscated helper that Command.java names: a Gson builder; a() keeps only fields marked a_2, b() makes f.
package a.a.a.a;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;

public class g {
	private final GsonBuilder builder = new GsonBuilder();

	public g a() {
		builder.setExclusionStrategies(new ExclusionStrategy() {
			public boolean shouldSkipField(FieldAttributes field) {
				return field.getAnnotation(a.a.a.a.a.a_2.class) == null;
			}

			public boolean shouldSkipClass(Class<?> clazz) {
				return false;
			}
		});
		return this;
	}

	public f b() {
		return new f(builder.create());
	}
}
