/*
 * Sets up process-wide services when the application starts. Only in the app's main process does
 * it enable vector resources, start the ads and player SDKs, build the Dagger component kept in a
 * static field, store a device ID and start billing. Metrics activation runs in every process.
 * createDeviceID reads its Context through the component, so initDI must run before it, and
 * getAppComponent returns null in any process where the guarded block did not run.
 */
package tv.federal;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.util.UUID;

import ru.welsavia.channelone.tv1player.ValvoroSDK;

import tv.federal.di.components.AppComponent;
import tv.federal.di.components.DaggerAppComponent;
import tv.federal.di.modules.ContextModule;
import tv.federal.di.services.BillingService;
import tv.federal.utils.PreferenceUtils;
import tv.federal.utils.Utils;

import static tv.federal.utils.PreferenceKeys.KEY_DEVICE_ID;

public class BaseApplication extends MultiDexApplication {

    /**
     * Assigned only in initDI, so it stays null before onCreate and in every non-main process.
     */
    private static AppComponent mAppComponent;


    @Override
    public void onCreate() {
        super.onCreate();

        // Android runs Application.onCreate in each process the app declares, so this guard keeps
        // the one-time setup to the main process.
        if (isMainProcess()) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
            MobileAds.initialize(this, getString(R.string.admob_app_id));
            ValvoroSDK.init(this);
            // Must come before createDeviceID, which takes its Context from this component.
            initDI(getApplicationContext());
            createDeviceID();

            BillingService.init();
        }

        // Outside the guard, so metrics are activated in every process of the app.
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(getString(R.string.yandex_appmetric_api_key)).build();
        YandexMetrica.activate(getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking(this);
    }

    private void initDI(Context context) {
        mAppComponent = DaggerAppComponent.builder()
                .contextModule(new ContextModule(context))
                .build();
    }

    private boolean isMainProcess() {
        // True only when the name from Utils.getProcessName equals the package name, which is the
        // name Android gives the default process.
        return getPackageName().equals(Utils.getProcessName(this));
    }

    public static AppComponent getAppComponent() {
        return mAppComponent;
    }

    /**
     * Writes a device identifier only when none is stored yet, so later launches keep the first
     * value.
     */
    private void createDeviceID() {
        // проверяем наличие deviceID в Preferences
        if (PreferenceUtils.getPref().getString(KEY_DEVICE_ID, null) == null) {
            Context context = getAppComponent().getContext();
            try {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // Uses ANDROID_ID unless it is null, empty or the one hard-coded value excluded
                // here; those cases take the random UUID branch.
                if (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equals(androidId)) {
                    PreferenceUtils.edit().putString(KEY_DEVICE_ID, androidId).apply();
                } else {
                    PreferenceUtils.edit().putString(KEY_DEVICE_ID, UUID.randomUUID().toString()).apply();
                }
            } catch (Exception e) {
                // A failure while reading the secure setting also falls back to a random UUID, so
                // a missing key gets written either way.
                PreferenceUtils.edit().putString(KEY_DEVICE_ID, UUID.randomUUID().toString()).apply();
            }
        }
    }
}
