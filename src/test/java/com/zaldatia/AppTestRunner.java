package com.zaldatia;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with a new sandbox for every test: the app keeps its state in static singletons,
 * so each test starts the app in a fresh process, as a user does. The stand-ins (package standin)
 * are the outside servers: they are loaded once per JVM and keep running across tests.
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
				// the stand-ins run once per JVM, outside the app's fresh process
				.doNotAcquirePackage("standin.")
				.build();
	}
}
