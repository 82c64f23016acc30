package tv.federal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app on the Robolectric host the way Android does: the launcher activity named by the
 * manifest first, then each activity that the current one starts. While it waits, the main looper's
 * clock runs 20 times as fast as real time: the app's background threads (network) answer in real
 * time, and timeouts on the looper (AdMob gives up on an ad after 60 s here) pass within seconds.
 */
public final class AppHost {

    private AppHost() {
    }

    /** The manifest's MAIN/LAUNCHER activity, started as the launcher starts it and shown. */
    public static Activity startLauncherActivity() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** The activity that the intent names, created, resumed and shown. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        return open(intent).get();
    }

    /** The same, with the controller that takes the activity through the rest of its lifecycle. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity((Class<Activity>) cls, intent).setup().visible();
    }

    /**
     * Runs the main looper until the activity starts another one (returned), shows a dialog (null),
     * or the looper's clock has run for the timeout (null).
     */
    public static Intent awaitNextActivity(Activity activity, Duration timeout) throws InterruptedException {
        for (long waited = 0; waited < timeout.toMillis(); waited += 1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null)
                return next;
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing())
                return null;
            Thread.sleep(50);
        }
        return null;
    }
}
