package tv.federal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Starts the app (the README's start command: mvn -q process-test-classes exec:exec@run-app):
 * the stub server, then the manifest's launcher activity on the Robolectric host, following each
 * activity it starts until the app rests; prints the screen's view tree with its texts and, where
 * Robolectric has native graphics (Linux x86_64), saves it as target/screenshots/app.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    public static void main(String[] args) {
        boolean nativeGraphics = System.getProperty("os.name").startsWith("Linux")
                && System.getProperty("os.arch").matches("amd64|x86_64");
        System.setProperty("robolectric.graphicsMode", nativeGraphics ? "NATIVE" : "LEGACY");
        org.junit.runner.Result result = JUnitCore.runClasses(RunApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1); // Robolectric leaves non-daemon threads behind
    }

    @Test
    public void run() throws Exception {
        StubServer.start();
        Activity activity = AppHost.startLauncherActivity();
        System.out.println("started " + activity.getClass().getName());
        // the launcher activity loads (an interstitial may wait for AdMob's 60 s), the next ones settle
        Intent next = AppHost.awaitNextActivity(activity, Duration.ofMinutes(5));
        while (next != null) {
            activity = AppHost.start(next);
            System.out.println("started " + activity.getClass().getName());
            next = AppHost.awaitNextActivity(activity, Duration.ofSeconds(40));
        }

        View root = activity.getWindow().getDecorView();
        dump(root, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            dump(root = dialog.getWindow().getDecorView(), "");
        }

        if (GraphicsMode.Mode.valueOf(System.getProperty("robolectric.graphicsMode", "LEGACY")) != GraphicsMode.Mode.NATIVE) {
            System.out.println("no screenshot: Robolectric's native graphics run on Linux x86_64 only");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screenshot", "target/screenshots/app.png"));
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot " + out.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /** The id's resource name, or the number of an id set in code (a category chip's). */
    private static String idName(View v) {
        try {
            String name = (v.getId() >>> 24) == 0 ? "" : v.getResources().getResourceEntryName(v.getId());
            return name.isEmpty() ? Integer.toString(v.getId()) : name;
        } catch (RuntimeException notAResource) {
            return Integer.toString(v.getId());
        }
    }

    /** Each shown view: class, #id, "text", [description], checked. */
    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID)
            line.append(" #").append(idName(v));
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            line.append(" \"").append(((TextView) v).getText()).append('"');
        if (v.getContentDescription() != null)
            line.append(" [").append(v.getContentDescription()).append(']');
        if (v instanceof Checkable && ((Checkable) v).isChecked())
            line.append(" checked");
        System.out.println(line);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
