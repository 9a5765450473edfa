/*
 * Decides where the app starts after a short delay. It first makes sure a hidden device-id file
 * exists in the app's private files folder, creating it if needed, and then routes by the saved
 * login state. If the file is missing, it asks for write permission on newer platforms, picks an
 * IMEI or a generated UUID as the id, writes it and polls until the file can be seen. Once the
 * file exists, a stored loggedIn key leads to the offline seat layout or a server version check,
 * while no key opens ticket booking. The retry label restarts the same chain from the file check.
 */
package com.velvilix.roadwaystravel.customer.activities;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.activities.offline.OfflineSeatLayoutActivity;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.OpTripsActivity;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.velvilix.roadwaystravel.utilities.UUIDGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    private SplashActivity activity = SplashActivity.this;
    private SharedPreferences.Editor editor;
    private ProgressBar progress;
    private TextView tVTryAgain, tVCurrentIp;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        init();
        // Runs after init because the chain it starts can end in checkVersion, which reads
        // progress and tVTryAgain.
        initTimer();
    }

    private void init() {
        progress = findViewById(R.id.progress);
        // Both the indeterminate and the progress drawables are tinted, so the bar is white
        // whichever mode it draws in.
        progress.getIndeterminateDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
        progress.getProgressDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
        preferences = AppUtils.getPreferences(activity);
        tVTryAgain = findViewById(R.id.tVTryAgain);
        // The label becomes visible only after a failed version check or a missing connection.
        // Tapping it restarts from the file check, not just the version request.
        tVTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progress.setVisibility(View.VISIBLE);
                tVTryAgain.setVisibility(View.GONE);
                checkDeviceFile();
            }
        });
        System.out.println("FCMToken:: " + preferences.getString("fcmToken", ""));
    }


    public void initTimer() {
        // The Handler is built on the main thread, so the file check and everything that follows
        // run on the UI thread, 500 ms after onCreate.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                checkDeviceFile();
            }
        }, 500);
    }

    private void checkDeviceFile() {
        System.out.println("inside check file");

        // The same private files folder and ".bsop-device-id" name are rebuilt in createDeviceIdFile
        // and fileCreationWaitMethod, so all three must change together.
        File dir = getFilesDir();
        File device_id_file = new File(dir, ".bsop-device-id");
        // Only the file's existence is tested here. Its contents are never read in this class.
        if (device_id_file.exists()) {
            System.out.println("file exists");
            checkRegistrationAndTakeAction();
        } else {
            System.out.println("file does not exists");
            checkPermission();
        }
    }


    /**
     * Below M there are no runtime permissions, so that branch goes straight to the IMEI path.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            System.out.println("above or equals android M");
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                System.out.println("no write permission");
                // Request code 1 must match the check in onRequestPermissionsResult, or the result
                // is ignored.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                System.out.println("has write permission");
                aboveMarshmallowAction();
            }
        } else {
            System.out.println("below android M");
            createFileWithIMEI();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // grantResults can be empty when the request is interrupted, so the length is checked
            // before indexing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                System.out.println("permission granted");
                aboveMarshmallowAction();
            } else {
                System.out.println("permission denied");
                // The dialog cannot be cancelled. Its OK button calls checkPermission again, which
                // requests the permission again; after a denial with "don't ask again" that request
                // would be refused at once, so OK closes the screen instead.
                AlertDialog.Builder infoDialog = AppUtils.getAlertBox(activity, "Info!", "Please allow required permissions to use Example Coach App");
                infoDialog.setCancelable(false);
                infoDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            checkPermission();
                        } else {
                            finish();
                        }
                    }
                });
                infoDialog.show();
            }
        }
    }

    private void aboveMarshmallowAction() {
        // Above P the id is always a UUID. On M through P the IMEI is used only when loggedIn is
        // stored as true; for example, on API 28 with loggedIn false or absent, a UUID is used.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            System.out.println("android Q");
            createFileWithUUID();
        } else {
            System.out.println("below or equals android P");
            if (preferences.getBoolean("loggedIn", false)) {
                System.out.println("is logged in");
                createFileWithIMEI();
            } else {
                System.out.println("not logged in");
                createFileWithUUID();
            }
        }
    }


    private void createFileWithIMEI() {
        System.out.println("in createFileWithIMEI");
        String device_id = "";
        // Without READ_PHONE_STATE the method returns before writing, so this call neither creates
        // the file nor moves to another screen.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getImei exists from API O; older versions read getDeviceId instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            device_id = mTelephonyManager.getImei();
        } else {
            device_id = mTelephonyManager.getDeviceId();
        }
        System.out.println("imei:: " + device_id);
        createDeviceIdFile(device_id);
    }


    private void createFileWithUUID() {
        System.out.println("in createFileWithUUID");
        try {
            // If the generator throws, the exception is only printed, so no file is written and no
            // navigation follows.
            String device_id = UUIDGenerator.generateUniqueKeys();
            System.out.println("uuid:: " + device_id);
            createDeviceIdFile(device_id);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void createDeviceIdFile(String deviceId) {
        System.out.println("in createDeviceIdFile");
        File dir = getFilesDir();
        File file = new File(dir, ".bsop-device-id");
        try {
            // FileOutputStream replaces any existing content, so the file holds exactly one line:
            // the id followed by a newline.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            PrintWriter w = new PrintWriter(fileOutputStream);
            w.println(deviceId);
            w.flush();
            w.close();
            fileOutputStream.flush();
            fileOutputStream.close();
            // Tells the media scanner about the new file; the null MIME types and null callback
            // mean nothing waits on the scan.
            MediaScannerConnection.scanFile(activity, new String[]{file.toString()}, null, null);
            // Navigation does not happen here. It waits for the polling loop to see the file.
            fileCreationWaitMethod();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fileCreationWaitMethod() {
        System.out.println("in fileCreationWaitMethod");
        final Handler mHandler = new Handler();
        // Re-posts itself every 200 ms until the file exists, with no attempt limit. Each miss
        // schedules exactly one more run.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                File dir = getFilesDir();
                File file = new File(dir, ".bsop-device-id");
                if (file.exists()) {
                    System.out.println("file successfully created");
                    checkRegistrationAndTakeAction();
                } else {
                    System.out.println("file not created yet");
                    fileCreationWaitMethod();
                }
            }
        }, 200);
    }

    private void checkRegistrationAndTakeAction() {
        // Tests whether the key is present, not its value, so a stored loggedIn of false still
        // takes the offline or version-check path.
        if (preferences.contains("loggedIn")) {
            if (preferences.getBoolean("offlineMode", false)) {
                // Unlike the other branches, this uses plain startActivity without finish, so the
                // splash screen stays on the back stack.
                startActivity(new Intent(activity, OfflineSeatLayoutActivity.class));
            } else {
                checkVersion();
            }
        } else {
            activityAnim(new Intent(activity, BookBusTicket.class));
        }
    }

    public void activityAnim(Intent intent) {
        // makeCustomAnimation needs API 16, so older versions start without the custom transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityOptions options =
                    ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.anim1, R.anim.anim2);
            startActivity(intent, options.toBundle());
        } else {
            startActivity(intent);
        }
        // Finishing keeps Back from returning to the splash screen.
        finish();
    }

    //check version for app update
    private void checkVersion() {
        // Resets the views so the retry path shows the spinner again.
        tVTryAgain.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        if (AppUtils.isConnectionAvailable(activity)) {
            // A new request queue is created on each call. The response and error listeners are
            // built fresh for every request.
            APIRequest request = new APIRequest(Request.Method.GET, APIs.getVersion, versionResponse(), activityErrorListener());
            AppUtils.customizeRequest(request);
            Volley.newRequestQueue(activity).add(request);
        } else {
            progress.setVisibility(View.GONE);
            tVTryAgain.setVisibility(View.VISIBLE);
            AppUtils.showInternetDialog(activity);
        }
    }

    private Response.Listener<JSONObject> versionResponse() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response:: " + response);
                int version = 0;
                try {
                    if (response.getInt("status") == 1) {
                        // The fixed local number is compared as a string, case-insensitively, with
                        // the response's version field. Any other value, higher or lower, such as
                        // "23" or "21", shows the update dialog.
                        version = 22;
                        String versionCode = String.valueOf(version);
                        System.out.println("versionCode:: " + versionCode);
                        if (versionCode.equalsIgnoreCase(response.getString("version"))) {
                            activityAnim(new Intent(activity, OpTripsActivity.class));
                        } else {
                            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    final String appPackageName = getPackageName();
                                    try {
                                        // Tries the market URI first and falls back to the web
                                        // page if no app handles it. The activity finishes in
                                        // either case.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));

                                    }

                                    finish();
                                }
                            };

                            AlertDialog.Builder updateDialog = AppUtils.getAlertBox(activity, "Info!", "Your current app is outdated.\nPlease update app from Playstore.");
                            updateDialog.setCancelable(false);
                            updateDialog.setPositiveButton("OK", onClickListener).show();
                            // The spinner is hidden but the retry label is not shown, so the
                            // dialog's OK is the only way forward.
                            progress.setVisibility(View.GONE);
                        }
                    } else {
                        // Any status other than 1 shows the server's message and offers a retry.
                        progress.setVisibility(View.GONE);
                        tVTryAgain.setVisibility(View.VISIBLE);
                        AppUtils.showAlertBox(activity, "Info!", response.getString("message"));
                    }
                } catch (JSONException e) {
                    // Reached when status, version or message is missing or has the wrong type.
                    // The retry label is shown afterwards.
                    e.printStackTrace();
                    //for JSONException
                    AppUtils.JSONExceptionDialog(activity);
                    progress.setVisibility(View.GONE);
                    tVTryAgain.setVisibility(View.VISIBLE);
                }

            }
        };
    }

    private Response.ErrorListener activityErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers network and server failures. The user can retry from the label.
                error.printStackTrace();
                progress.setVisibility(View.GONE);
                tVTryAgain.setVisibility(View.VISIBLE);
                AppUtils.showErrorDialog(activity, error);
            }
        };
    }
}
