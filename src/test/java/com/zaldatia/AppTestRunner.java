package com.zaldatia;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with a new sandbox for every test: the app keeps its state in static singletons,
 * so each test starts the app in a fresh process, as a user does; the stand-ins of the servers stay up.
 */
public class AppTestRunner extends RobolectricTestRunner {

	private static int sandboxes;

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass("fresh.process." + (sandboxes++))
				.doNotAcquirePackage("standin.") // the vendor's stand-ins: one per JVM, shared by all sandboxes
				.build();
	}
}
