/*
 * Robolectric runner for all app tests. The constructor starts the shared StubServer before any
 * test or app class loads. The class-loader config keeps stubserver, Gson and org.apache.http out
 * of Robolectric's instrumenting loader.
 */
package cn.com.minovio.child;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.StubServer;

/**
 * Starts the backend stand-in before any app class is loaded (the app reads the server's address
 * once), and shares the stand-in's classes between the tests and this runner. httpclient comes
 * from its own jar, not from the few legacy org.apache.http classes android-all holds.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		StubServer.shared();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Packages that are not acquired are loaded by the parent loader, so the tests see the
		// same StubServer instance and Gson classes the runner created.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver").doNotAcquirePackage("com.google.gson")
				.doNotAcquirePackage("org.apache.http").build();
	}
}
