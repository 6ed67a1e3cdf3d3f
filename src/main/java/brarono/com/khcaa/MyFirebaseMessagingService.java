/*
 * Receives Firebase Cloud Messaging messages and turns each one that has a notification payload
 * into a system notification. The notification shows the payload's title and body and expands to a
 * fixed inbox-style summary. Tapping it opens the Splash screen.
 */
package brarono.com.khcaa;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";

    /**
     * Posts the message's notification payload. A data-only message has no title or text to show
     * and posts nothing.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "From: " + message.getFrom());
        if (message.getNotification() == null) {
            return;
        }

        Log.d(TAG, "Notification Message Body: " + message.getNotification().getBody());

            // Tapping the notification launches Splash rather than a screen tied to the message.
            Intent intent = new Intent(getApplicationContext(), Splash.class);
            PendingIntent pintent = PendingIntent.getActivity(getApplicationContext(), 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
            Notification.InboxStyle inboxStyle =
                    new Notification.InboxStyle();
            // The expanded view always shows this fixed title and line instead of the message
            // body.
            inboxStyle.setBigContentTitle("KHCAA");
            inboxStyle.addLine("You have unread notifications");
            Notification notification = new Notification.Builder(getApplicationContext())
                    .setContentIntent(pintent)
                    .setContentTitle(message.getNotification().getTitle())
                    .setContentText(message.getNotification().getBody()).setSmallIcon(R.drawable.ic_not_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_logonletter))
                    .setStyle(inboxStyle)
                    .build();
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The ID is always 0, so each new message replaces the notification posted before it.
            manager.notify(0, notification);
    }
}
