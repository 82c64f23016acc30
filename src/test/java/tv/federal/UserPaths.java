package tv.federal;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.android.controller.ActivityController;

import tv.federal.data.models.ChannelListItem;
import tv.federal.domain.entities.IChannel;
import tv.federal.ui.channels.adapters.ChannelsRVAdapter;
import tv.federal.ui.main.activities.MainActivity;

/**
 * The app as a user reaches its players, on the Robolectric host: launched from the launcher (or an
 * intent), each activity it starts opened in turn, a channel tapped in the grid. Activities opened
 * here are destroyed by closeAll(), so their players stop.
 */
final class UserPaths {

    private static final List<ActivityController<?>> open = new ArrayList<>();

    private UserPaths() {
    }

    static MainActivity launchToMainScreen() throws Exception {
        return (MainActivity) next(AppHost.startLauncherActivity());
    }

    /** The activity that the given one starts next (within 5 minutes of the looper's clock), opened. */
    static Activity next(Activity activity) throws Exception {
        Intent next = AppHost.awaitNextActivity(activity, Duration.ofMinutes(5));
        assertNotNull(activity + " started nothing", next);
        return open(next).get();
    }

    static ActivityController<? extends Activity> open(Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> controller = AppHost.open(intent);
        open.add(controller);
        return controller;
    }

    /** Taps the logo of the channel in the grid; the player screen it starts, opened. */
    static ActivityController<? extends Activity> tapChannel(MainActivity main, int channelId) throws Exception {
        RecyclerView grid = main.findViewById(R.id.rv_channels);
        ChannelsRVAdapter adapter = (ChannelsRVAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ChannelListItem item = adapter.getItem(i);
            if (item instanceof IChannel && ((IChannel) item).getId() == channelId) {
                grid.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_logo).performClick();
                Intent player = AppHost.awaitNextActivity(main, Duration.ofSeconds(10));
                assertNotNull("tapping channel " + channelId + " opened nothing", player);
                return open(player);
            }
        }
        throw new AssertionError("no channel " + channelId + " in the grid");
    }

    /** A finger's tap on the view, dispatched from the root of the window as the screen sends it. */
    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until done(): its clock follows the real one at twice its pace, so the
     * stub's live playlists (which move with the real clock) keep up with the player.
     */
    static void runUntil(String what, BooleanSupplier done) throws InterruptedException {
        long start = System.currentTimeMillis(), last = start;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() - start < 60000);
            Thread.sleep(10);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * (now - last)));
            last = now;
        }
    }

    /** What the stub answers to GET url (the JVM reaches it through the hosts file). */
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void closeAll() {
        for (ActivityController<?> controller : open)
            controller.pause().stop().destroy();
        open.clear();
    }
}
