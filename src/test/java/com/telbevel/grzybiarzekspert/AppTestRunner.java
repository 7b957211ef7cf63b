/*
 * Every test class run with this runner calls startBackend, which launches the backend process at
 * most once per JVM. It then blocks until the process prints its ready line, and a shutdown hook
 * destroys the process when the JVM ends.
 */
package com.telbevel.grzybiarzekspert;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Paths;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the app's own httpclient (android-all's old org.apache.http copies are left
 * out), and the backend stand-in of stubs/backend started once for the JVM, in its own process.
 */
public class AppTestRunner extends RobolectricTestRunner {

	private static Process backend;

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		startBackend();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}

	/**
	 * Being synchronized, together with the null check, stops two runners built at the same time
	 * from starting two processes.
	 */
	private static synchronized void startBackend() throws InitializationError {
		if (backend != null)
			return;
		try {
			// The directory or jar this class was loaded from becomes the child's classpath, so it
			// must also hold the Backend class.
			String classes = Paths.get(AppTestRunner.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
			backend = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
					"-cp", classes, "Backend", System.getProperty("basedir") + "/stubs/backend/data.tsv",
					System.getProperty("javax.net.ssl.trustStore"), System.getProperty("javax.net.ssl.trustStorePassword"))
					.redirectError(ProcessBuilder.Redirect.INHERIT).start();
			Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
			// Only the first stdout line is read; anything other than exactly ready, including a
			// null at end of stream, fails runner initialisation.
			if (!"ready".equals(new BufferedReader(new InputStreamReader(backend.getInputStream())).readLine()))
				throw new IllegalStateException("the backend stand-in did not start");
		} catch (Exception e) {
			throw new InitializationError(e);
		}
	}
}
