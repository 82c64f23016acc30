/*
 * Drives the push path: the test builds message bundles as the messaging service receives them and
 * feeds two messages that name different channels to a started service. It then reads the
 * notifications from Robolectric's shadow notification manager. It checks that each tap intent
 * keeps its own channel id, that the notification sits on the app's channel, and that its
 * PendingIntent is immutable. It then sends the tap for channel 4 and follows the splash activity
 * to the next activity, which must open that channel's player.
 */
package tv.federal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import stubserver.StubServer;
import tv.federal.domain.entities.IChannel;
import tv.federal.notifications.NotificationsService;
import tv.federal.ui.player.activities.PlayerContainerActivity;
import tv.federal.ui.splash.activities.SplashActivity;

/** A12: a push names a channel; its notification's tap starts the app, which opens that channel. */
@RunWith(AppStartRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PushTest {

    @BeforeClass
    public static void startStubServer() {
        StubServer.start();
    }

    @After
    public void close() {
        UserPaths.closeAll();
    }

    @Test
    public void aPushedChannelsNotificationOpensItsPlayerAfterTheLaunch() throws Exception {
        // an FCM message as the messaging service gets it: a notification part and the data "id"
        Bundle fcm = new Bundle();
        // The gcm.n. keys hold the message's notification part in the bundle, beside the plain
        // data key id.
        fcm.putString("from", "1234567890");
        fcm.putString("gcm.n.e", "1");
        fcm.putString("gcm.n.title", "Cinema");
        fcm.putString("gcm.n.body", "Premiere night starts now");
        fcm.putString("id", "4");
        // setupService creates the service and runs its onCreate before any message is delivered.
        NotificationsService service = Robolectric.setupService(NotificationsService.class);
        service.onMessageReceived(new RemoteMessage(fcm));
        // a second push, for another channel, before any tap
        fcm.putString("id", "6");
        service.onMessageReceived(new RemoteMessage(fcm));

        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        assertEquals(2, notifications.size());
        // each notification's tap carries its own channel
        Notification notification = null;
        Set<String> pushed = new HashSet<>();
        for (Notification shown : notifications.getAllNotifications()) {
            // getSavedIntent unwraps the PendingIntent to the Intent it would start, so the id
            // extra can be read without sending it.
            String id = shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("id");
            pushed.add(id);
            if (id.equals("4"))
                notification = shown;
        }
        // A set is compared, so the order in which the manager lists notifications does not
        // matter.
        assertEquals(Set.of("4", "6"), pushed);
        assertEquals("chas_notification_channel_id", notification.getChannelId());
        // The channel must be registered with the manager, since on Android 8 and later a
        // notification needs an existing channel to be shown.
        assertNotNull(manager.getNotificationChannel("chas_notification_channel_id"));
        assertTrue(shadowOf(notification.contentIntent).isImmutable());

        // Sending the PendingIntent starts the activity through the application, so the started
        // intent is read from the application's shadow, not an activity's.
        notification.contentIntent.send();
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), tapped.getComponent().getClassName());
        // open builds the splash activity from the tapped intent, and next waits for the activity
        // it starts and opens that one.
        Activity main = UserPaths.next(UserPaths.open(tapped).get());
        Intent player = AppHost.awaitNextActivity(main, Duration.ofSeconds(5));
        assertEquals(PlayerContainerActivity.class.getName(), player.getComponent().getClassName());
        // The player must get channel 4, the tapped push's id, not 6 from the later push.
        assertEquals(4, ((IChannel) player.getParcelableExtra("key_channel")).getId());
    }
}
