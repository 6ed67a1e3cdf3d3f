/*
 * Shows a scrolling list of notifications fetched from a web service. onCreate connects a
 * RecyclerView to an adapter over notiList, opens a blocking progress dialog and calls loaddata,
 * which starts a fetch named "noti" with an empty JSON object as its parameter. The reply comes
 * back through processFinish. It parses the reply, appends one entry per item to notiList,
 * refreshes the adapter and dismisses the dialog.
 */
package brarono.com.khcaa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity implements AsyncResponse{
    MaterialDialog progress;
    RecyclerView  rc;
    EditText search;
    private NotiAdapter mAdapter;
    private List<noti> notiList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notihome);
        rc = findViewById(R.id.rc_noti);
        // The adapter shares this list instance, so appending to notiList and calling
        // notifyDataSetChanged refreshes the view.
        mAdapter = new NotiAdapter(notiList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rc.setLayoutManager(mLayoutManager);
        rc.setAdapter(mAdapter);
        // Non-cancelable, so the user must wait for the reply. processFinish dismisses it on
        // success, on a no-data result and on a parse failure.
        progress = new MaterialDialog.Builder(this)
                .content("Please wait while fetching Data")
                .progress(true, 0)
                .cancelable(false)
                .show();
        loaddata();
    }

    public void loaddata() {
        try {

            // The request carries no fields, so the parameter string is "{}".
            JSONObject param = new JSONObject();
            String paramlist=param.toString();
            Log.v("PARAMLIST", paramlist );

            WebServiceFetch fetch = new WebServiceFetch();
            fetch.fxname = "noti";

            // The activity is registered as the delegate so the result can be handed back to
            // processFinish.
            fetch.delegate = this;
            fetch.execute(paramlist);
        } catch (Exception e) {
            Toast tm = Toast.makeText(this, "" + e.toString() + "Connection Error: Can not Connect to Server", Toast.LENGTH_SHORT);
            tm.setGravity(Gravity.TOP, 130, 50);
            tm.show();
            Log.v("xEXCEPTION", e.toString());
        }
    }



    public void processFinish(String result) {
        try {

            JSONObject json = new JSONObject(result);

            // Both keys are required. If either is absent, getString throws and the catch block
            // shows a connection-error toast.
            String err_flag = json.getString("err_flag");
            String dispmsg = json.getString("disp_msg");
            // Only an err_flag of "1", in any letter case, is treated as having data. Any other
            // value shows the no-data alert.
            if (err_flag.equalsIgnoreCase("1")) {

                noti p;
                String dataList = json.getString("data");
                JSONArray jarray = new JSONArray(dataList);

                // For data [{"sub":"A","gist":"g","data":"<p>x</p>"}], one entry is built from "A"
                // and "<p>x</p>". Entries are appended without clearing, so a repeated fetch adds
                // to the rows already shown.
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject object = jarray.getJSONObject(i);
                    String sub = object.getString("sub");
                    String gist = object.getString("gist");
                    String body = object.getString("data");
                    p = new noti(sub, body);
                    notiList.add(p);
                }
                mAdapter.notifyDataSetChanged();
                progress.dismiss();

            } else {
                Alert("Sorry", "No data found!");
                progress.dismiss();
            }


        } catch (Exception e) {
            progress.dismiss();
            Toast tm = Toast.makeText(this, "Connection Error: " + e.toString(), Toast.LENGTH_SHORT);
            tm.show();
            Log.v("xEXCEPTION", e.toString());
        }
    }

    /**
     * Shows a modal dialog that can only be closed with its OK button.
     */
    public void Alert(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
