package com.beldario.appid1585;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runner for tests whose code posts with Apache HttpClient over HTTPS (MyTaskPost): org.apache.http is
 * left to the test class path, where httpclient 4.5 stands ahead of android-all (pom, surefire), so its
 * org.apache.http.conn.ssl classes are not replaced by android-all's older ones.
 */
public class ApacheHttpRunner extends RobolectricTestRunner {
	public ApacheHttpRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The named class also makes the configuration unequal to the default one (equals ignores
		// packages), so this runner never reuses a sandbox that acquired org.apache.http.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
	}
}
