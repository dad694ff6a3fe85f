package stub.backend;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner with the backend stand-in started and kept outside the app's sandbox, so
 * that one server with one state serves every test class of the JVM.
 */
public class StubRunner extends RobolectricTestRunner {
	public StubRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		try {
			Backend.start();
		} catch (java.io.IOException e) {
			throw new InitializationError(e);
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stub.backend").doNotAcquirePackage("org.json").build();
	}
}
