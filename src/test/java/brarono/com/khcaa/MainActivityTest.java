/*
 * Checks MainActivity's notification list against the local WebService. The default data gives two
 * cards, an empty data file gives the no-data dialog, and a stopped server gives an empty list and
 * a toast.
 */
package brarono.com.khcaa;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import portal.WebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends WebServiceTest {

    private MainActivity open() throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The list is only read once the fetch's progress dialog is gone, that is, once its answer
        // has been handled.
        waitFor(() -> !activity.progress.isShowing());
        assertFalse(activity.progress.isShowing());
        return activity;
    }

    @Test
    public void showsOneCardPerNotification() throws Exception {
        MainActivity activity = open();
        assertEquals(2, activity.rc.getAdapter().getItemCount());
        // Measuring and laying out the RecyclerView makes it create the card views, so
        // getChildAt(1) is the second notification.
        activity.rc.measure(0, 0);
        activity.rc.layout(0, 0, 480, 4000);
        TextView title = activity.rc.getChildAt(1).findViewById(R.id.cardtitle);
        assertEquals("Subscription due", title.getText().toString());
    }

    @Test
    public void noDataAndNoConnectionAreReported() throws Exception {
        web.stop();
        File empty = File.createTempFile("empty", ".json");
        Files.write(empty.toPath(), "{\"notifications\": [], \"members\": []}".getBytes());
        // A server built from empty lists answers "noti" with err_flag 2, which the activity
        // reports as no data.
        web = new WebService(empty.getPath());
        web.serveApp();
        open();
        assertEquals("No data found!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The proxy properties still point at the stopped server's port, so the request fails with
        // an IOException whose text is no JSON.
        web.stop();
        MainActivity offline = open();
        assertEquals(0, offline.rc.getAdapter().getItemCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Connection Error"));
    }
}
