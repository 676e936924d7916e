package fentara.me.vpnip;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that takes org.apache.http from httpclient 4.5 rather than from android-all,
 * and shares the web API stand-in (package providerapi) across all sandboxes of the JVM.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // doNotAcquirePackage leaves these packages to the JVM's own class loader: without the
        // first, android-all's copy of org.apache.http would be used, and without the second each
        // sandbox would have its own providerapi state.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("providerapi.")
                .build();
    }
}
