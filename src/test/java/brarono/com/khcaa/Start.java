/*
 * Builds the first intent from the package manager, or a ProfEdit intent when a member id is
 * given, then launches activity after activity, following each explicit intent the last one
 * started. Once the final activity's progress dialog is gone, its decor view is measured and laid
 * out to the display size. The view is then printed as text through print and drawn into a bitmap
 * saved as PNG. Any showing alert dialog and the latest toast are printed after the views.
 */
package brarono.com.khcaa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not part of the test run: Robolectric plays the phone. With the web-service stand-in
 * running, it launches the manifest's launcher activity as Android would, follows the activities
 * that it starts, waits for the data, prints what the screen shows and saves it to
 * target/screen.png. With -Dmember=ID it writes the id where sign-in would and opens the profile
 * editor instead. Run: mvn test -Dtest=Start [-Dmember=101]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends WebServiceTest {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String member = System.getProperty("member");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (member != null) {
            app.getSharedPreferences("cba", Context.MODE_PRIVATE).edit().putString("id", member).commit();
            intent = new Intent(app, ProfEdit.class);
        }
        Activity activity = null;
        // The loop ends at an activity that starts nothing, or at an intent without an explicit
        // component, leaving activity as the last screen built.
        while (intent != null && intent.getComponent() != null) {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, post-create, resume and visible, so the activity's
            // onCreate has run before its next intent is read.
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // Waits until the latest dialog is no MaterialDialog or is hidden, which means the fetch's
        // progress dialog is gone; waitFor gives up after about five seconds.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof MaterialDialog) || !ShadowDialog.getLatestDialog().isShowing());

        System.out.println("== " + activity.getClass().getSimpleName());
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        View root = activity.getWindow().getDecorView();
        // Measuring with EXACTLY at the display's pixel size and then laying out gives every view
        // its size, which both print and draw need.
        root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, screen.widthPixels, screen.heightPixels);
        print(root);
        if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
            ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            System.out.println("dialog: " + alert.getTitle() + " / " + alert.getMessage());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // ARGB_8888 keeps the alpha channel; PNG is lossless, so the quality argument 100 has no
        // effect.
        Bitmap shot = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // Writes into target, which the Maven build has already created.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }

    /**
     * Walks the tree depth first. A TextView, and so an EditText or Button, prints its text or
     * else its hint in parentheses; for example, an empty field with the hint Name prints
     * "(Name)". A WebView prints the HTML of its last loadDataWithBaseURL, other groups recurse
     * into their children, and anything else prints nothing.
     */
    private static void print(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.length() > 0 ? text.getText().toString() : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (!shown.isEmpty()) {
                System.out.println(shown);
            }
        } else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            System.out.println(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
