/*
 * Covers the small pieces around the lists: Splash handing over to MainActivity, Profile for the
 * signed-in member and for an unknown one, and MyFirebaseMessagingService turning a push with a
 * notification payload into a posted notification.
 */
package brarono.com.khcaa;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends WebServiceTest {

    @Test
    public void splashOpensTheNotificationListAndCloses() {
        Splash splash = Robolectric.setupActivity(Splash.class);
        // Splash starts MainActivity from onCreate, so the intent is already queued when setup
        // returns.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    private Profile openProfile(String id) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Profile.class).putExtra("id", id);
        // The id travels as the intent's "id" extra, which Profile's onCreate reads.
        Profile profile = Robolectric.buildActivity(Profile.class, intent).setup().get();
        waitFor(() -> !profile.progress.isShowing());
        return profile;
    }

    @Test
    public void profileShowsTheSignedInMember() throws Exception {
        // Profile replaces OWN with the id stored under "id" in "cba", here 102.
        RuntimeEnvironment.getApplication().getSharedPreferences("cba", 0).edit().putString("id", "102").commit();
        Profile profile = openProfile("OWN");
        assertEquals("Beena Thomas", ((TextView) profile.findViewById(R.id.proname)).getText().toString());
        // The details text holds one "Label: value" line per field, so a contains check finds the
        // reg_no line.
        assertTrue(((TextView) profile.findViewById(R.id.details)).getText().toString().contains("Reg no: K/102/2005"));

        // 999 is no member, so the profile request answers err_flag 2 and Profile shows the
        // no-data dialog.
        openProfile("999");
        assertEquals("No data found!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void pushPostsANotificationThatOpensSplash() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // A data-only message without notification keys posts nothing, as the final count of one
        // proves.
        Bundle dataOnly = new Bundle();
        dataOnly.putString("title", "Meeting");
        service.onMessageReceived(new RemoteMessage(dataOnly));

        Bundle data = new Bundle();
        // The gcm.n keys carry the title and body as a notification payload inside the data
        // bundle.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Meeting");
        data.putString("gcm.n.body", "The general body meets on Saturday");
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Meeting", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The general body meets on Saturday", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification starts Splash, which opens the list.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(Splash.class.getName(), tap.getComponent().getClassName());
    }
}
