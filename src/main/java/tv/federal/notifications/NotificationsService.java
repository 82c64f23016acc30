/*
 * Shows a system notification for each incoming Firebase message that carries a notification part,
 * with a tap that opens the splash screen holding the message's "id" data value. The counter field
 * serves as both the PendingIntent request code and the notification id. It advances after each
 * post, so later notifications do not replace earlier ones while this service instance lives.
 */
package tv.federal.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.jetbrains.annotations.NotNull;

import tv.federal.R;
import tv.federal.ui.splash.activities.SplashActivity;

public class NotificationsService extends FirebaseMessagingService {

    /**
     * Next notification id; starts at zero for each service instance and grows by one per shown
     * notification.
     */
    private int counter = 0;

    @Override
    public void onMessageReceived(@NotNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Data-only messages have no notification part and are dropped here; when the data has no
        // "id" entry the payload passed on is null.
        if (notification != null) {
            showNotification(notification.getTitle(), notification.getBody(), remoteMessage.getData().get("id"));
        }
    }

    private void showNotification(String title, String message, String payload) {
        Intent actionIntent = SplashActivity.getPushIntent(this, payload);
        // Asks for the existing task to be cleared when the splash activity is started from the
        // tap.
        actionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Limits the intent to this app's package.
        actionIntent.setPackage("tv.federal");

        // Each notification's request code is its own id, so its tap carries its own payload.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, counter, actionIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int notificationColor = getResources().getColor(R.color.colorPrimary);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "chas_notification_channel_id")
                        .setSmallIcon(R.drawable.ic_notification)
                        .setColor(notificationColor)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentTitle(title)
                        .setSound(defaultSoundUri)
                        .setVibrate(new long[]{0, 500, 0})
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setPriority(5);

        NotificationManager manager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (manager == null)
            return;

        // Channels exist only from Android O on; creating an existing channel id again does not
        // reset the user's settings for it, so this can run on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("chas_notification_channel_id",
                    "Chas notification channel", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{0, 500, 0});
            manager.createNotificationChannel(channel);
        }

        // The channel is created before notify, so on O and later the builder's channel id already
        // exists when the notification is posted.
        manager.notify(counter, builder.build());

        counter++;
    }
}
