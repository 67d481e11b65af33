package com.elbevex.higo;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The runner of every test: org.apache.http comes from httpclient, not from android-all's
 * remnants, and the store stand-in stays one server for all sandboxes.
 */
public class HigoTestRunner extends RobolectricTestRunner {

	public HigoTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Both prefixes load from the parent class loader. So org.apache.http is httpclient's, and
		// every sandbox shares one storestub server.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("storestub.")
				.build();
	}
}
