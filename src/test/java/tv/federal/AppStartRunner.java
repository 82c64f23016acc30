package tv.federal;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner with a sandbox (class loader) of its own for each test, as each start of the
 * app on a device is a process of its own. AdMob 19.0.1 keeps its first Application and listeners in
 * statics: once one test has asked for an interstitial, the interstitial of a later test in the same
 * sandbox never answers, and the splash would wait for it for ever. The extra package named here
 * holds no class; it only makes each test's sandbox configuration differ.
 */
public class AppStartRunner extends RobolectricTestRunner {

    public AppStartRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedPackage("app.start." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }
}
