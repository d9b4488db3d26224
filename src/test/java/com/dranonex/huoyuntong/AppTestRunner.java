package com.dranonex.huoyuntong;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all carries stripped org.apache.http classes that the sandbox would prefer to httpclient 4.5's (HttpxUtils.doGet
 * uses DefaultHttpClient), so org.apache.http is left to the JVM's class path. The replacement server (hyt.server) is
 * left there too, so that one server serves every sandbox of the run.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("hyt.server.")
				// equals() ignores packagesToNotAcquire: a class entry keeps this sandbox apart from a plain runner's
				.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory")
				.build();
	}
}
