/*
 * Lets the signed-in member review and edit their profile, including contact details, blood group,
 * clerk details and a square-cropped photo. onCreate binds the views, reads the member id from
 * preferences and starts a background fetch whose JSON reply arrives in processFinish, which fills
 * the form. Picking a photo runs through Crop's pick and crop activities; they return to
 * onActivityResult, which records the file path and the iFLAG photo state. Pressing Update
 * validates three fields, then UploadTask posts every form value plus the photo state as multipart
 * data and, on success, opens Profile and closes this screen.
 */
package brarono.com.khcaa;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.soundcloud.android.crop.Crop;

import de.hdodenhof.circleimageview.CircleImageView;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brarono.com.khcaa.utils.FilePath;
import brarono.com.khcaa.utils.MultiPartUtility;

public class ProfEdit extends Activity implements AsyncResponse {

    CircleImageView circleImageView;
    TextView mChooseImage;
    MaterialEditText addressLine1, addressLine2, typeField, registrationNo, councilNo, emailField, phoneOne,phoneTwo,officePhone,vehicleField;
    MaterialDialog progress;
    TextView Name;
    Button Update;

    private static final int PICK_IMAGE_REQUEST = 1001;
    private static final int RESULT_CROP = 102;
    /**
     * Request code that ties the requestPermissions calls to onRequestPermissionsResult.
     */
    private static final int PERMISSION_CALLBACK_CONSTANT = 100;
    /**
     * Request code for the app-settings screen, matched in onActivityResult.
     */
    private static final int REQUEST_PERMISSION_SETTING = 101;

    /**
     * Only write-external-storage is asked for, and every check below reads index 0, so adding
     * entries would need those checks widened.
     */
    String[] permissionsRequired = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Remembers per permission whether a request was made before; checkandgrantpermission uses it
     * to tell a first request from a permanent refusal.
     */
    private SharedPreferences permissionStatus;
    /**
     * Set when the user is sent to system settings so that onPostResume rechecks the grant on
     * return.
     */
    private boolean sentToSettings = false;
    private Button btnCheckPermissions;

    /**
     * Read from the "cba" preferences in onCreate; it is "bad" when no id is stored, and is sent
     * as is to both the fetch and the upload.
     */
    String memberId;
    String sEmail;
    ImageButton changePhoto;
    /**
     * Filled by UploadTask's background step from the server reply and read in onPostExecute;
     * onPreExecute resets both to null so a reply from an earlier upload is never reused.
     */
    String responseToast, responseToastID;
    /**
     * Relative picture path from the server, set only when the fetched profile has a non-empty
     * pic; it is sent back as filled_image_path while iFLAG is 0.
     */
    String sIMAGE;

    Uri mCropImageUri;

    MaterialEditText mClerkName,mClerkPh;

    /**
     * Order matters: the spinner position minus one indexes this array, because the code treats
     * position 0 as no selection.
     */
    final String[] ITEMS = { "A +ve","A -ve","B +ve","B -ve", "AB +ve" , "AB -ve","O +ve", "O -ve","None"};
    MaterialSpinner bloodGroupSpinner;

    /**
     * Filesystem path of the cropped image, set by handleCrop; UploadTask reads it only when iFLAG
     * is 1.
     */
    String selectedFilePath;
    /**
     * Photo state sent as is_filled: 2 means no photo is known, 0 means the server already has one
     * in sIMAGE, 1 means a new crop waits in selectedFilePath. It starts at 2, a fetch result with
     * a picture sets 0 whenever it arrives, and a finished crop sets 1.
     */
    int iFLAG = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_prof);

        addressLine1 = findViewById(R.id.adr1);
        addressLine2 = findViewById(R.id.adr2);
        typeField = findViewById(R.id.type);
        registrationNo = findViewById(R.id.rno);
        councilNo = findViewById(R.id.cno);
        emailField = findViewById(R.id.email);
        phoneOne = findViewById(R.id.ph1);
        phoneTwo = findViewById(R.id.ph2);
        officePhone = findViewById(R.id.ph3);
        vehicleField = findViewById(R.id.Veh);
        bloodGroupSpinner = findViewById(R.id.bgrp);

        Name = findViewById(R.id.proname);
        Update = findViewById(R.id.update_btn);

        mClerkName = findViewById(R.id.cnm);
        mClerkPh = findViewById(R.id.cph);

        circleImageView = findViewById(R.id.profile_image);
        changePhoto = findViewById(R.id.change_profile_btn);

        // Runs before any crop so that the Khcaa folder, which beginCrop writes cropped.png into,
        // exists.
        createDirectories();

        ArrayAdapter adapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, ITEMS);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bloodGroupSpinner.setAdapter(adapter);

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("cba",
                Context.MODE_PRIVATE);
        memberId = prefs.getString("id", "bad");
        // The dialog is shown before the fetch because processFinish is what dismisses it, on
        // every path including errors.
        progress = new MaterialDialog.Builder(this).content("Please wait while fetching Data").
                        progress(true, 0).cancelable(false).show();
        // The reply arrives asynchronously in processFinish, which writes straight into the views,
        // so they must already be bound above.
        viewprof(memberId);


        permissionStatus = getSharedPreferences("permissionStatus", MODE_PRIVATE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkandgrantpermission();
        }

        // The notice dialog comes first; only its OK button launches Crop's picker, whose result
        // returns to onActivityResult with Crop.REQUEST_PICK.
        changePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder dialog = new AlertDialog.Builder(ProfEdit.this);
                dialog.setTitle("Please Note");
                dialog.setMessage("Upload only Professional looking photograph with lawyer's robe." +
                                " please use images with small size.");
                dialog.setPositiveButton("OK", new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Crop.pickImage(ProfEdit.this);
                            }
                        });
                dialog.show();
            }
        });

        Update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure, so at most one error shows
                // per press; for example an empty address 1 hides a missing blood group until the
                // next press. Spinner position 0 counts as no blood group chosen.
                if(addressLine1.getText().toString().length() < 1)
                {
                    addressLine1.setError("Adress 1 is Mandatory");
                }else if(bloodGroupSpinner.getSelectedItemPosition() < 1){
                    bloodGroupSpinner.setError("Please select a Blood Group");
                }
                else if(phoneOne.getText().toString().length() < 1)
                {
                    phoneOne.setError("Phone 1 is Mandatory");
                }
                else {
                    // UploadTask reads all form values itself, so nothing is passed to it here.
                    new UploadTask().execute();
                }
            }
        });
    }


    private Intent getPickImageChooserIntent() {

        List<Intent> allIntents = new ArrayList<>();
        PackageManager packageManager = getPackageManager();

        // collect all gallery intents
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        List<ResolveInfo> listGallery = packageManager.queryIntentActivities(galleryIntent, 0);
        for (ResolveInfo res : listGallery) {
            Intent intent = new Intent(galleryIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            allIntents.add(intent);
        }

        // Create a chooser from the main  intent
        Intent chooserIntent = Intent.createChooser(galleryIntent, "Select source");

        // Add all other intents
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));

        return chooserIntent;
    }

    /**
     * When storage permission is missing there are three paths: a rationale dialog if the system
     * says one should be shown, a dialog sending the user to app settings if a request was made
     * before and no rationale is offered, otherwise a direct request. When it is already granted,
     * control goes straight to proceedAfterPermission.
     */
    private void checkandgrantpermission(){
        if (ActivityCompat.checkSelfPermission(this,permissionsRequired[0]) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[0])) {
                //Show Information about why you need the permission
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need  Permissions");
                builder.setMessage("This app needs Read and Write Permission");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(ProfEdit.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();


            } else if (permissionStatus.getBoolean(permissionsRequired[0],false)) {
                //Previously Permission Request was cancelled with 'Dont Ask Again',
                // Redirect to Settings after showing Information about why you need the permission
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Multiple Permissions");
                builder.setMessage("This app needs Camera and Location permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Marks the trip so onPostResume rechecks; the settings screen also
                        // returns through onActivityResult with REQUEST_PERMISSION_SETTING.
                        sentToSettings = true;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                        Toast.makeText(getBaseContext(), "Go to Permissions to Grant  Required Permission", Toast.LENGTH_LONG).show();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else {
                //just request the permission
                ActivityCompat.requestPermissions(this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
            }

            // Recorded after every asking path, including the rationale dialog even if the user
            // cancels, so a later launch can take the settings branch.
            SharedPreferences.Editor editor = permissionStatus.edit();
            editor.putBoolean(permissionsRequired[0],true);
            editor.commit();
        } else {
            //You already have the permission, just go ahead.
            proceedAfterPermission();
        }
    }

    /**
     * Sends the member id under key "A" to WebServiceFetch with function name "get1"; the reply
     * comes back to processFinish on this activity. Only exceptions thrown while building the JSON
     * and starting the task are caught here.
     */
    public void viewprof(String memberId) {
        try {
            JSONObject jobj1 = new JSONObject();
            jobj1.put("A", memberId);
            String paramList1 = jobj1.toString();
            Log.v("PARAMLIST", paramList1);
            WebServiceFetch webServiceFetch = new WebServiceFetch();
            webServiceFetch.fxname = "get1";
            webServiceFetch.delegate = this;
            webServiceFetch.execute(paramList1);//Passing the Parameter
        } catch (Exception e) {
            Toast toast = Toast.makeText(this, e.toString() + "" + "Connection Error: Can not Connect to Server", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 130, 50);
            toast.show();
            Log.v("xEXCEPTION", e.toString());
        }
    }

    /**
     * Packs the profile values under the single-letter keys A to O in argument order and starts
     * WebServiceFetch with function name "update". Its reply goes to the same processFinish as the
     * fetch, so err_flag 1 there refills the form and 3 opens Profile.
     */
    private void updateProfile(String pmemberId, String Type, String pcno,
                               String regno, String add1, String add2, String phone1, String phone2,
                               String office, String email, String blood, String cname,
                               String cnum, int date, String vehicleno) {
        try {
            JSONObject jobj1 = new JSONObject();

            jobj1.put("A", pmemberId);
            jobj1.put("B", Type);
            jobj1.put("C", pcno);
            jobj1.put("D", regno);
            jobj1.put("E", add1);
            jobj1.put("F", add2);
            jobj1.put("G", phone1);
            jobj1.put("H", phone2);
            jobj1.put("I", office);
            jobj1.put("J", email);
            jobj1.put("K", blood);
            jobj1.put("L", cname);
            jobj1.put("M", cnum);
            jobj1.put("N", date);
            jobj1.put("O", vehicleno);

            String paramList1 = jobj1.toString();
            Log.v("PARAMLIST", paramList1);
            WebServiceFetch webServiceFetch = new WebServiceFetch();
            webServiceFetch.fxname = "update";
            webServiceFetch.delegate = this;
            webServiceFetch.execute(paramList1);//Passing the Parameter
        } catch (Exception e) {
            Toast toast = Toast.makeText(this, e.toString() + "" + "Connection Error: Can not Connect to Server", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 130, 50);
            toast.show();
            Log.v("xEXCEPTION", e.toString());
        }
    }

    @Override
    public void processFinish(String s) {
        Log.d("output", s);
        try {
            JSONObject jobj = new JSONObject(s);
            String flag = jobj.getString("err_flag");
            String msg = jobj.getString("disp_msg");
            if (flag.equalsIgnoreCase("1")) {
                // data holds a JSON array encoded as a string, so it is parsed a second time.
                String datas = jobj.getString("data");

                final JSONArray jarray = new JSONArray(datas);
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject jobj1 = jarray.getJSONObject(i);

                    // Fetching
                    String name = jobj1.getString("name");
                    String uname = jobj1.getString("user_name");
                    String type = jobj1.getString("qualification").trim();
                    String rno = jobj1.getString("reg_no").trim();
                    String cno = jobj1.getString("c_no").trim();
                    String add = jobj1.getString("address");
                    String add2 = jobj1.getString("address1");
                    String mph = jobj1.getString("mobile");
                    String ph = jobj1.getString("phone");
                    String office_no = jobj1.getString("office_no");
                    String email = jobj1.getString("email_id");

                    String clerk_name = jobj1.getString("clerk_name").trim();
                    String clerk_phone = jobj1.getString("clerk_number").trim();
                    String vechicNo = jobj1.getString("vechicle_no").trim();

                    // An empty pic leaves iFLAG at 2 and keeps the default image; a non-empty one
                    // records the server path and marks the photo as already on the server.
                    if (!jobj1.getString("pic").isEmpty()) {
                        sIMAGE = jobj1.getString("pic").trim();
                        iFLAG = 0;
                        Glide.with(this)
                                .load("http://portal.example/" + sIMAGE)
                                .into(circleImageView);
                    }

                    String fld = jobj1.getString("created_by").trim();
                    String datee = jobj1.getString("created_at").trim();
                    String bloodgrp = jobj1.getString("blood");

                    // Setting
                    if(bloodgrp.trim().length()>1){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            bloodGroupSpinner.setTooltipText(bloodgrp);
                        }

                    }
                    Name.setText(name);
                    typeField.setText(type);
                    registrationNo.setText(rno);
                    councilNo.setText(cno);
                    addressLine1.setText(add);
                    addressLine1.setFloatingLabelText("Address 1");
                    addressLine1.setFloatingLabelAlwaysShown(true);
                    addressLine1.setFloatingLabelTextColor(Color.BLACK);
                    addressLine2.setText(add2);
                    phoneOne.setText(mph);
                    phoneTwo.setText(ph);
                    officePhone.setText(office_no);
                    emailField.setText(email);
                    vehicleField.setText(vechicNo);

                    mClerkName.setText(clerk_name);
                    mClerkPh.setText(clerk_phone);

                }
                // Dismissed only after every element is applied, so the form is not editable while
                // half filled.
                progress.dismiss();
            } else if (flag.equalsIgnoreCase("3")) {
                progress.dismiss();
                Intent profactivity = new Intent(this, Profile.class);
                profactivity.putExtra("id", "OWN");
                startActivity(profactivity);
                finish();
            } else {
                Alert("Sorry", "No data found!");
                progress.dismiss();
            }
        } catch (Exception e) {
            progress.dismiss();
            Toast.makeText(this, "Connection Error: " + e.toString(), Toast.LENGTH_SHORT).show();
            Log.v("xEXCEPTION", e.toString());
        }

    }


    /**
     * Modal one-button dialog; setCancelable(false) means back or an outside tap does not close
     * it, only OK does.
     */
    public void Alert(String Title, String Message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Title);
        builder.setMessage(Message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked image goes straight into cropping; a cancelled pick does nothing.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(data.getData());

        } else if (requestCode == Crop.REQUEST_CROP) {
            // handleCrop runs for every crop result so that errors get a toast; only RESULT_OK
            // switches the photo state to a new upload.
            handleCrop(resultCode, data);
            // only a finished crop provides a new image to upload
            if (resultCode == RESULT_OK) {
                iFLAG = 1;
            }
        } else if (requestCode == REQUEST_PERMISSION_SETTING) {
            // On return from app settings the permission is rechecked, since that screen reports
            // no grant result of its own.
            if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) {
                //Got Permission
                proceedAfterPermission();

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CALLBACK_CONSTANT) {
            //check if all permissions are granted
            boolean allgranted = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allgranted = true;
                } else {
                    allgranted = false;
                    break;
                }
            }

            if (allgranted) {
                proceedAfterPermission();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[0])) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need  Permissions");
                builder.setMessage("This app needs Read and Write Permission.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(ProfEdit.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });
                builder.show();
            } else
                Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (sentToSettings) {
            if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) {
                //Got Permission
                proceedAfterPermission();
            }
        }
    }

    private void proceedAfterPermission() {
        //We've got the permission, now we can proceed further
    }

    /**
     * Posts the whole form as multipart data off the main thread and turns the server reply into
     * responseToastID and responseToast, which onPostExecute maps to navigation or a toast. It
     * replaces the shared progress field with its own dialog.
     */
    private class UploadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            progress = new MaterialDialog.Builder(ProfEdit.this).content("Please wait while Updating Data").
                    progress(true, 0).cancelable(false).show();
            responseToast = null;
            responseToastID = null;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The file object is made only for a fresh crop; states 0 and 2 need no local file.
            File uploaded_file = null;
            if (iFLAG == 1) {
                Log.d("**********", selectedFilePath);
                uploaded_file = new File(selectedFilePath);
            }

            try {

                MultiPartUtility multipart = new MultiPartUtility("http://portal.example/ws/upload_task.php", "UTF-8");
                multipart.addHeaderField("User-Agent", "CodeJava");
                multipart.addHeaderField("Test-Header", "Header-Value");

                // Every request carries the hex token from getMD5EncryptedString, which is the
                // same on every call.
                multipart.addFormField("security_token", getMD5EncryptedString());
                multipart.addFormField("member_id", String.valueOf(memberId));
                multipart.addFormField("type", typeField.getText().toString());
                multipart.addFormField("cno", councilNo.getText().toString());
                multipart.addFormField("rno", registrationNo.getText().toString());
                multipart.addFormField("address", addressLine1.getText().toString());
                multipart.addFormField("address1", addressLine2.getText().toString());
                multipart.addFormField("phn1", phoneOne.getText().toString());
                multipart.addFormField("phn2", phoneTwo.getText().toString());
                multipart.addFormField("office", officePhone.getText().toString());
                multipart.addFormField("email", emailField.getText().toString());

                // Spinner positions are offset by one from ITEMS, and "None" is sent as an empty
                // string: position 1 sends "A +ve", position 9 maps to ITEMS[8] "None" and sends
                // "". Update has already rejected position 0, which would index -1.
                multipart.addFormField("blood_group",(!ITEMS[bloodGroupSpinner.getSelectedItemPosition()-1]
                        .equalsIgnoreCase("None")?ITEMS[bloodGroupSpinner.getSelectedItemPosition()-1]:""));

                multipart.addFormField("vechicle", vehicleField.getText().toString());

                multipart.addFormField("clerk_name", mClerkName.getText().toString());
                multipart.addFormField("clerk_number", mClerkPh.getText().toString());
                multipart.addFormField("user", Name.getText().toString());
                // Tells the server which photo field to expect: with 1 a file part, with 0 the
                // existing server path, with 2 the path "0".
                multipart.addFormField("is_filled", String.valueOf(iFLAG));

                if (iFLAG == 1) {
                    multipart.addFilePart("uploaded_file_filled", uploaded_file);
                } else if (iFLAG == 0) {
                    multipart.addFormField("filled_image_path", sIMAGE);
                }else if(iFLAG == 2) {
                    multipart.addFormField("filled_image_path", "0");

                }

                String response = multipart.finish();
                if (response != null) {

                    // A reply of exactly one space is taken as success with id "0"; otherwise it
                    // must be JSON with err_flag and disp_msg. A flag other than 3, 4 or 92 leaves
                    // both fields null, which onPostExecute reports as a connection error.
                    if(!response.equalsIgnoreCase(" ")) {
                        Log.d("Response",response);
                        JSONObject jobj = new JSONObject(response);
                        String flag = jobj.getString("err_flag");
                        String msg = jobj.getString("disp_msg");
                        if (flag.equalsIgnoreCase("3")) {
                            responseToast = msg;
                            responseToastID = flag;
                        } else if (flag.equalsIgnoreCase("4")) {
                            responseToast = msg;
                            responseToastID = flag;
                        } else if (flag.equalsIgnoreCase("92")) {
                            responseToast = msg;
                            responseToastID  = flag;
                        }
                    }else{
                        responseToastID = "0";
                        responseToast = "success";
                    }
                }

            } catch (IOException ex) {
                // Failures are only logged; responseToastID then stays null from onPreExecute, so
                // the user sees the connection error toast.
                ex.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (progress.isShowing()) {
                progress.dismiss();
            }

            if (responseToastID == null) {
                // no usable response was received
                Toast.makeText(getApplicationContext(), "Connection Error: Can not Connect to Server", Toast.LENGTH_SHORT).show();
            } else if (responseToastID.equalsIgnoreCase("3")) {
                Intent profactivity = new Intent(ProfEdit.this, Profile.class);
                profactivity.putExtra("id","OWN");
                ProfEdit.this.startActivity(profactivity);
                ProfEdit.this.finish();
            } else if (responseToastID.equalsIgnoreCase("4")) {
                Toast.makeText(getApplicationContext(), responseToast, Toast.LENGTH_SHORT).show();
            } else if (responseToastID.equalsIgnoreCase("92")) {
                Toast.makeText(getApplicationContext(), responseToast, Toast.LENGTH_SHORT).show();
            } else if (responseToastID.equalsIgnoreCase("0")) {
                Intent profactivity = new Intent(ProfEdit.this, Profile.class);
                profactivity.putExtra("id","OWN");
                ProfEdit.this.startActivity(profactivity);
                ProfEdit.this.finish();
            }else {
                Toast.makeText(getApplicationContext(), responseToast, Toast.LENGTH_SHORT).show();
            }


            super.onPostExecute(aVoid);
        }

    }




    /**
     * Decodes the file into a full-size bitmap, re-encodes it as quality-100 JPEG and
     * Base64-encodes that with the DEFAULT flag, which inserts line breaks.
     * BitmapFactory.decodeFile returns null for an unreadable file, and bm.compress would then
     * throw.
     */
    private String convertToBase64(String imagePath) {
        Bitmap bm = BitmapFactory.decodeFile(imagePath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Hashes a constant string with MD5 and returns 32 lowercase hex digits. BigInteger drops
     * leading zero digits, so the loop restores them: a digest whose first byte is 0x0a yields 31
     * digits and gets one "0" prepended.
     */
    public static String getMD5EncryptedString() {
        MessageDigest mdEnc = null;
        try {
            mdEnc = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        mdEnc.update("YOUR_SALT_KEY".getBytes(), 0, "YOUR_SALT_KEY".length());
        String md5 = new BigInteger(1, mdEnc.digest()).toString(16);
        while (md5.length() < 32) {
            md5 = "0" + md5;
        }
        return md5;
    }

    /**
     * Start crop image activity for the given image.
     */
    private void beginCrop(Uri source) {
        // Crop output always goes to cropped.png in the Khcaa folder, so each crop replaces the
        // previous one.
        String path = Environment.getExternalStorageDirectory().toString() + "/Khcaa";
        Uri outputUri = Uri.fromFile(new File(path, "cropped.png"));
        Log.d("new file", FilePath.getPath(this, Uri.fromFile(new File(source.getPath()))));

        // Crop launches its own activity, whose result returns to onActivityResult with
        // Crop.REQUEST_CROP; asSquare fixes the aspect ratio at 1:1 to fit the circular avatar.
        Crop.of(source, outputUri).asSquare().start(this);

        // Copies the EXIF orientation tag from the source onto the output path; a source without
        // the tag skips the write, and any IOException is only logged.
        try {
            ExifInterface exif = new ExifInterface(source.toString());
            String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            if (orientation != null) {
                ExifInterface exif2 = new ExifInterface(outputUri.toString());
                exif2.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
                exif2.saveAttributes();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success, resolves the crop output Uri to a filesystem path for the upload and previews
     * the image; a cancelled crop leaves the previous path and preview in place.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            selectedFilePath = FilePath.getPath(ProfEdit.this, Crop.getOutput(result));
            Log.d("*******", String.valueOf(selectedFilePath));
            circleImageView.setImageURI(Crop.getOutput(result));
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText
                    (this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Both branches do the same work: create the Khcaa folder under external storage when it is
     * not already a directory, which beginCrop relies on for its output file.
     */
    private void createDirectories() {
        if (Environment.getExternalStorageState() != "mounted") {
            File dir1 = new File( Environment.getExternalStorageDirectory()
                    .toString() +"/Khcaa");
            if(!dir1.isDirectory())
            {
                File dir = new File( Environment.getExternalStorageDirectory().toString()
                        +File.separator+"Khcaa" );
                dir.mkdirs();
            }

        } else {
            File dir1 = new File( Environment.getExternalStorageDirectory()
                    .toString() +"/Khcaa");
            if(!dir1.isDirectory())
            {
                File dir = new File( Environment.getExternalStorageDirectory().toString()
                        +File.separator+"Khcaa" );
                dir.mkdirs();
            }

        }

    }

}
