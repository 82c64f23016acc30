package tv.federal;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.util.Arrays;
import java.util.Comparator;

/**
 * The app's Application as Robolectric runs it (robolectric.properties names it), with the one
 * start step that Robolectric leaves out (robolectric#8461): Android creates the manifest's content
 * providers of the app's process, by falling initOrder, before Application.onCreate. Firebase,
 * Picasso and AdMob set themselves up in theirs.
 */
public class HostApplication extends BaseApplication {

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
}
