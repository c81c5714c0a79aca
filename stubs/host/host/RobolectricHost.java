package host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The Android host here: Robolectric, leaving org.apache.http to httpclient 4.5 instead of the
 * partial legacy copy inside android-all, and the server replacement to the plain JVM.
 */
public class RobolectricHost extends RobolectricTestRunner {

	public RobolectricHost(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Classes under these prefixes load through the parent class loader, not Robolectric's
		// instrumenting sandbox.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").doNotAcquirePackage("replacement.").build();
	}
}
