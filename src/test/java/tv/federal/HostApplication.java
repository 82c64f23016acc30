package tv.federal;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import android.os.Looper;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;

import org.robolectric.Shadows;
import org.robolectric.TestLifecycleApplication;

/**
 * The app's Application as Robolectric runs it (robolectric.properties names it), with the one
 * start step that Robolectric leaves out (robolectric#8461): Android creates the manifest's content
 * providers of the app's process, by falling initOrder, before Application.onCreate. Firebase,
 * Picasso and AdMob set themselves up in theirs.
 */
public class HostApplication extends BaseApplication implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            Arrays.sort(providers, Comparator.comparingInt((ProviderInfo p) -> -p.initOrder));
            for (ProviderInfo info : providers) {
                if (info.processName.equals(getPackageName())) { // the app's own process
                    Class.forName(info.name).asSubclass(ContentProvider.class)
                            .getDeclaredConstructor().newInstance().attachInfo(this, info);
                }
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /**
     * An ad still loading when a test ends (the main screen's banner) would never end: Robolectric
     * empties the main looper between tests, AdMob's 60 s give-up with it, and AdMob then holds
     * every later load in the JVM (the next splash waits for its interstitial for ever). The
     * looper's clock runs on past that give-up before the reset.
     */
    @Override
    public void afterTest(Method method) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
    }
}
