/*
 * Resolves which member to show, then posts a "profile" request through WebServiceFetch behind a
 * modal progress dialog. When processFinish gets the answer, it fills in the name, a labelled
 * details text and the photo. onCreate must create the progress dialog before processFinish can
 * run, because processFinish dismisses it first. Any parse failure ends as a "Connection Error"
 * toast, and a flag other than 1 ends as a "No data found!" dialog.
 */
package brarono.com.khcaa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;

import org.json.JSONObject;

/**
 * Shows a member's profile read-only. The extra id "OWN" means the signed-in member.
 */
public class Profile extends Activity implements AsyncResponse {
    /**
     * LABELS and KEYS are parallel: LABELS[i] titles the record field KEYS[i], so both arrays must
     * keep the same length and order; for example, index 1 turns a reg_no of " K/102/2005 " into
     * the line "Reg no: K/102/2005".
     */
    static final String[] LABELS = {"Qualification", "Reg no", "Council no", "Address 1", "Address 2",
            "Phone 1", "Phone 2", "Office phone", "Email", "Blood group", "Clerk name", "Clerk phone", "Vehicle no"};
    static final String[] KEYS = {"qualification", "reg_no", "c_no", "address", "address1",
            "mobile", "phone", "office_no", "email_id", "blood", "clerk_name", "clerk_number", "vechicle_no"};
    MaterialDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);
        String id = getIntent().getStringExtra("id");
        if ("OWN".equals(id)) {
            id = getSharedPreferences("cba", Context.MODE_PRIVATE).getString("id", "bad");
        }
        // Not cancelable, so the screen stays blocked until processFinish dismisses it, on success
        // and on failure alike.
        progress = new MaterialDialog.Builder(this).content("Please wait while fetching Data").
                progress(true, 0).cancelable(false).show();
        try {
            WebServiceFetch fetch = new WebServiceFetch();
            fetch.fxname = "profile";
            fetch.delegate = this;
            fetch.execute(new JSONObject().put("A", id).toString());
        } catch (Exception e) {
            // JSONObject.put can throw a JSONException; handing its text to processFinish
            // dismisses the dialog and, since that text is no JSON, shows the connection-error
            // toast.
            processFinish(e.toString());
        }
    }

    @Override
    public void processFinish(String result) {
        progress.dismiss();
        try {
            JSONObject json = new JSONObject(result);
            // Only the flag value 1 counts as success; any other value gives the no-data dialog.
            if (json.getString("err_flag").equalsIgnoreCase("1")) {
                JSONObject member = json.getJSONArray("data").getJSONObject(0);
                ((TextView) findViewById(R.id.proname)).setText(member.getString("name"));
                StringBuilder details = new StringBuilder();
                for (int i = 0; i < KEYS.length; i++) {
                    // getString throws when a key is missing, so one absent field aborts the whole
                    // fill and shows the toast, leaving only the already set name on screen.
                    details.append(LABELS[i]).append(": ").append(member.getString(KEYS[i]).trim()).append('\n');
                }
                ((TextView) findViewById(R.id.details)).setText(details.toString().trim());
                // An empty pic skips loading, so the layout's own image stays.
                if (!member.getString("pic").isEmpty()) {
                    Glide.with(this).load("http://portal.example/" + member.getString("pic").trim())
                            .into((ImageView) findViewById(R.id.profile_image));
                }
            } else {
                new AlertDialog.Builder(this).setTitle("Sorry").setMessage("No data found!")
                        .setCancelable(false).setPositiveButton("OK", null).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Connection Error: " + e.toString(), Toast.LENGTH_SHORT).show();
            Log.v("xEXCEPTION", e.toString());
        }
    }
}
