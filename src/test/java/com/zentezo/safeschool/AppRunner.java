package com.zentezo.safeschool;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a fresh app process, as a phone starts the app: Robolectric shares one class loader
 * (and so the app's static state) between tests, so each test gets its own. The stand-in servers (package
 * standin) stay outside the app's process, shared by all tests, as real servers are; Gson, whose types both
 * sides use, is shared too.
 */
public class AppRunner extends RobolectricTestRunner {

	private static int processes;

	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("standin")
				.doNotAcquirePackage("com.google.gson")
				.doNotAcquireClass("process." + (++processes))
				.build();
	}

	@Override
	protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
		try {
			bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass(Host.class.getName())
					.getMethod("kill").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.afterTest(method, bootstrappedMethod);
	}
}
