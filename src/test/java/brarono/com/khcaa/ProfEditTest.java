/*
 * Drives ProfEdit against the local WebService and reads back what each save stored through
 * web.member and web.file. Each test writes a member id into the "cba" preferences, opens the
 * editor, waits until its progress dialog is gone, then edits the form and saves through update.
 * The tests cover loading and saving, locked and unknown members, the mandatory checks, failures
 * shown as toasts, photo pick, crop and upload, and the storage-permission dialogs.
 */
package brarono.com.khcaa;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfEditTest extends WebServiceTest {

    private ProfEdit open(String memberId) throws InterruptedException {
        // Granting storage first keeps ProfEdit from asking for it on start; openUngranted leaves
        // the permission ungranted for the permission test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return openUngranted(memberId);
    }

    private ProfEdit openUngranted(String memberId) throws InterruptedException {
        // commit writes synchronously, so the id is stored before ProfEdit's onCreate reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("cba", 0).edit().putString("id", memberId).commit();
        ProfEdit activity = Robolectric.setupActivity(ProfEdit.class);
        waitFor(() -> !activity.progress.isShowing());
        return activity;
    }

    private void update(ProfEdit activity) throws InterruptedException {
        activity.Update.performClick();
        waitFor(() -> !activity.progress.isShowing());
    }

    /**
     * Fills address 1, phone 1 and a blood group, the three fields the mandatory check requires;
     * spinner position 9 is a real group, since position 0 is the hint row.
     */
    private void fillAndUpdate(ProfEdit activity) throws InterruptedException {
        activity.addressLine1.setText("New Road");
        activity.phoneOne.setText("9846000009");
        activity.bloodGroupSpinner.setSelection(9);
        update(activity);
    }

    /**
     * A successful save, and also a load refused for a locked member, opens Profile for the
     * signed-in member and finishes ProfEdit.
     */
    private static void assertOpensOwnProfile(ProfEdit activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Profile.class.getName(), next.getComponent().getClassName());
        assertEquals("OWN", next.getStringExtra("id"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadFillsTheFormAndSaveStoresIt() throws Exception {
        ProfEdit activity = open("101");
        assertEquals("Anil Kumar", activity.Name.getText().toString());
        assertEquals("12 Court Road", activity.addressLine1.getText().toString());
        assertEquals("9846000001", activity.phoneOne.getText().toString());
        assertEquals("Ravi", activity.mClerkName.getText().toString());
        assertEquals("B +ve", activity.bloodGroupSpinner.getTooltipText());

        activity.addressLine2.setText("Ernakulam");
        // Position 8 is adapter item 7 behind the hint row, and it is saved as "O -ve".
        activity.bloodGroupSpinner.setSelection(8);
        update(activity);
        assertEquals("Ernakulam", web.member("101").getString("address1"));
        assertEquals("O -ve", web.member("101").getString("blood"));
        // The save must re-send unchanged fields too: the server overwrites every known field with
        // the form's value, and a missing value would remove reg_no, because JSONObject.put with
        // null removes the key.
        assertEquals("K/101/2001", web.member("101").getString("reg_no"));
        assertOpensOwnProfile(activity);
    }

    @Test
    public void loadOfALockedOrUnknownMember() throws Exception {
        // For member 102, the get1 load answers err_flag 3, which the server sends for a record
        // that is not editable, and ProfEdit moves on to the own profile.
        assertOpensOwnProfile(open("102"));
        open("999");
        assertEquals("No data found!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void updateChecksTheMandatoryFields() throws Exception {
        ProfEdit activity = open("101");
        activity.addressLine1.setText("");
        activity.Update.performClick();
        assertEquals("Adress 1 is Mandatory", activity.addressLine1.getError().toString());

        activity.addressLine1.setText("New Road");
        activity.Update.performClick();
        // The spinner still stands on the hint row, so the blood-group check fails next and writes
        // its message into that row; measure and layout create the selected view read here.
        activity.bloodGroupSpinner.measure(0, 0);
        activity.bloodGroupSpinner.layout(0, 0, 480, 100);
        assertEquals("Please select a Blood Group", ((TextView) activity.bloodGroupSpinner.getSelectedView()).getText().toString());

        activity.bloodGroupSpinner.setSelection(1);
        activity.phoneOne.setText("");
        activity.Update.performClick();
        assertEquals("Phone 1 is Mandatory", activity.phoneOne.getError().toString());
        // The stored address is still the loaded one and no activity was started, so none of the
        // three failed checks uploaded anything.
        assertEquals("12 Court Road", web.member("101").getString("address"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void saveFailuresShowAToast() throws Exception {
        fillAndUpdate(open("999"));
        // Saving for an unknown member shows the server's disp_msg as the toast.
        assertEquals("No such member", ShadowToast.getTextOfLatestToast());

        // With the server stopped, the load's IOException text fails to parse, so its toast
        // carries the JSONException text; the save instead reports a fixed message and opens
        // nothing.
        web.stop();
        ProfEdit activity = open("101");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Connection Error: org.json"));
        fillAndUpdate(activity);
        assertEquals("Connection Error: Can not Connect to Server", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCroppedPhotoIsShownAndUploaded() throws Exception {
        ProfEdit activity = open("101");
        activity.changePhoto.performClick();
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please Note", shadowOf(note).getTitle().toString());
        note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle runs the work the dialog button posted to the main looper, which starts the picker.
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File picked = File.createTempFile("picked", ".png");
        // Returning the picked file's Uri makes ProfEdit start the crop activity, with cropped.png
        // as its output.
        shadowOf(activity).receiveResult(pick, ProfEdit.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("cropped.png", output.getLastPathSegment());

        byte[] image = Files.readAllBytes(new File("src/main/res/drawable/ic_logonletter.png").toPath());
        // The test writes a real PNG to the crop output, as the crop activity would, before it
        // reports success.
        Files.write(new File(output.getPath()).toPath(), image);
        shadowOf(activity).receiveResult(crop, ProfEdit.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        assertNotNull(activity.circleImageView.getDrawable());
        activity.bloodGroupSpinner.setSelection(3);
        update(activity);
        // The cropped photo is uploaded as the file part with is_filled 1, which the server stores
        // as uploads/ID.png and sets as pic.
        assertEquals("uploads/101.png", web.member("101").getString("pic"));
        assertArrayEquals(image, web.file("uploads/101.png"));

        // A crop failure's Throwable in the "error" extra becomes the toast text.
        shadowOf(activity).receiveResult(crop, Crop.RESULT_ERROR,
                new Intent().putExtra("error", new RuntimeException("Crop failed")));
        assertEquals("Crop failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storagePermissionIsAskedForThenSettingsOffered() throws Exception {
        ProfEdit activity = openUngranted("101");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // When there is a rationale to show, a denial brings the "Need  Permissions" dialog; when
        // there is none, it brings only the toast.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(100, activity.permissionsRequired, denied);
        assertEquals("Need  Permissions", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        activity.onRequestPermissionsResult(100, activity.permissionsRequired, denied);
        assertEquals("Unable to get Permission", ShadowToast.getTextOfLatestToast());

        ProfEdit again = openUngranted("101");
        // Drops any already started intent, so the next one read is the one the settings button
        // starts.
        shadowOf(again).getNextStartedActivity();
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Need Multiple Permissions", shadowOf(settings).getTitle().toString());
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
    }
}
