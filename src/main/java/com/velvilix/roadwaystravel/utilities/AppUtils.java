/*
 * Static helpers that share no state except the private preferences file. Screens read and write
 * settings through getPreferences, pass requests through customizeRequest, turn Volley failures
 * into text with errorMessage, and show messages through the showAlertBox family. Role checks read
 * the comma list stored under ROLES. contactDialog chains these together: an APIRequest,
 * customizeRequest and a new request queue, ending in either the contact dialog or an error box.
 */
package com.velvilix.roadwaystravel.utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.velvilix.roadwaystravel.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers that every screen shares: the app's preferences, request set-up, dialogs, input checks
 * and the device id.
 */
public class AppUtils {
    /**
     * The one preferences file all screens share, opened in MODE_PRIVATE so that only this app can
     * read it.
     */
    private static final String PREFERENCES = "roadwaysPreferences";
    /**
     * Comma list of the RoleEnum values the signed-in operator holds, as the server sends them.
     */
    public static final String ROLES = "roles";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void customizeRequest(Request<?> request) {
        // A 30000 ms timeout with zero retries, so a slow call fails after 30 seconds instead of
        // being sent again. The backoff multiplier has no effect when there are no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off, so every call goes to the server rather than being answered from
        // Volley's cache.
        request.setShouldCache(false);
    }

    /**
     * For bookings and payments: a long wait and no retry, so a request is never sent twice.
     */
    public static RetryPolicy retryPolicy() {
        // 60000 ms with maxNumRetries 0 gives one attempt that may wait up to a minute.
        return new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    public static Map<String, String> getAuthorization() {
        // A new map on each call, so a caller may add headers without changing anyone else's.
        Map<String, String> headers = new HashMap<>();
        headers.put("user", "mobile");
        return headers;
    }

    public static String errorMessage(VolleyError error) {
        // Order matters here: in Volley, NoConnectionError is a kind of NetworkError, so it must
        // be tested first to get its own message. A null error matches no branch and gets the
        // generic text.
        if (error instanceof TimeoutError) {
            return "The server took too long to answer. Please try again.";
        } else if (error instanceof NoConnectionError) {
            return "Could not reach the server. Please check your connection and try again.";
        } else if (error instanceof AuthFailureError) {
            return "You are not authorized for this request.";
        } else if (error instanceof ServerError) {
            return "The server could not process the request. Please try again later.";
        } else if (error instanceof NetworkError) {
            return "Network error. Please try again.";
        } else if (error instanceof ParseError) {
            return "The server's answer could not be read.";
        }
        return "Something went wrong. Please try again.";
    }

    public static void showErrorDialog(Context context, VolleyError error) {
        showAlertBox(context, "Error!", errorMessage(error));
    }

    public static void JSONExceptionDialog(Context context) {
        showAlertBox(context, "Error!", "The server's answer could not be read. Please try again.");
    }

    public static AlertDialog.Builder getAlertBox(Context context, String title, String message) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message);
    }

    public static void showAlertBox(Context context, String title, String message) {
        getAlertBox(context, title, message).setPositiveButton("OK", (dialog, which) -> dialog.dismiss()).show();
    }

    public static void showErrorTitleBox(Context context, String message) {
        showAlertBox(context, "Error!", message);
    }

    public static void showInfoDialog(Context context, String message) {
        showAlertBox(context, "Info!", message);
    }

    public static void showSuccessBox(Context context, String message) {
        showAlertBox(context, "Success!", message);
    }

    public static void showInternetDialog(Context context) {
        showAlertBox(context, "No Internet!", "Please check your internet connection and try again.");
    }

    public static boolean isConnectionAvailable(Context context) {
        // A missing ConnectivityManager and no active network both count as offline. Being
        // connected to a network does not prove the server is reachable.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static AlertDialog progressDialog(Context context, String message) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 24 dp converted to pixels; at a density of 2.0 that is 48 px on each side.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setPadding(padding, 0, 0, 0);
        layout.addView(textView);
        // The dialog is created but not shown, so the caller controls when it is shown and
        // dismissed.
        return new AlertDialog.Builder(context).setView(layout).create();
    }

    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait..");
        // Not cancelable, so back presses and outside taps leave it up. The caller must dismiss it
        // on both success and failure.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * A Nepali mobile number: ten digits starting with 96, 97 or 98.
     */
    public static boolean isMobileNumberValid(String number) {
        // The number is trimmed and must then match as a whole. " 9812345678 " passes, while
        // "9512345678" and any eleven-digit number fail, and null returns false.
        return number != null && number.trim().matches("9[678]\\d{8}");
    }

    public static boolean isEmpty(String value) {
        // Whitespace-only text counts as empty, as does null.
        return value == null || value.trim().isEmpty();
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a view there is no window token to pass, so the call is skipped.
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The id that the start-up screens write to the device-id file, sent as mobileSrlNo.
     */
    public static String getDeviceId(Context context) {
        File file = new File(context.getFilesDir(), ".bsop-device-id");
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            // Only the first line is read and trimmed. A missing, unreadable or empty file gives
            // "" rather than an exception.
            String id = reader.readLine();
            return id == null ? "" : id.trim();
        } catch (IOException e) {
            return "";
        }
    }

    public static boolean checkRoleExists(Context context, int roleVal) {
        // With nothing stored, the default "" splits into one empty entry that matches no role, so
        // the answer is false. Each entry is trimmed, so in "2, 5" a roleVal of 5 matches.
        for (String role : getPreferences(context).getString(ROLES, "").split(",")) {
            if (role.trim().equals(String.valueOf(roleVal))) {
                return true;
            }
        }
        return false;
    }

    public static Animation inFromRightAnimation() {
        // Slides in from one parent width to the right back to its place, with no vertical
        // movement.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        animation.setDuration(300);
        return animation;
    }

    public static Animation outToRightAnimation() {
        // The reverse of inFromRightAnimation: it moves from its place to one parent width right,
        // also over 300 ms.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        animation.setDuration(300);
        return animation;
    }

    /**
     * Fetches the operator's contacts and lists them in a dialog, each with its name and number.
     */
    public static void contactDialog(Activity activity) {
        APIRequest request = new APIRequest(Request.Method.GET, APIs.operatorContact, response -> {
            try {
                // Any status other than 1 is treated as a refusal, and the server's message is
                // shown instead of the list.
                if (response.getInt("status") != 1) {
                    showInfoDialog(activity, response.getString("message"));
                    return;
                }
                // Inflated with no parent, because the dialog becomes its parent through setView.
                View view = activity.getLayoutInflater().inflate(R.layout.dialog_operator_contact, null);
                ViewGroup lLContacts = view.findViewById(R.id.lLContacts);
                JSONArray contacts = response.getJSONArray("detail");
                for (int i = 0; i < contacts.length(); i++) {
                    JSONObject contact = contacts.getJSONObject(i);
                    // Each row takes its layout params from lLContacts but is attached only by
                    // addView, so the findViewById calls run on the row itself.
                    View row = activity.getLayoutInflater().inflate(R.layout.row_operator_contact, lLContacts, false);
                    ((TextView) row.findViewById(R.id.tVContactName)).setText(contact.getString("name"));
                    ((TextView) row.findViewById(R.id.tVContactNumber)).setText(contact.getString("contactNo"));
                    lLContacts.addView(row);
                }
                new AlertDialog.Builder(activity).setTitle(R.string.contactUs).setView(view)
                        .setPositiveButton("Close", (dialog, which) -> dialog.dismiss()).show();
            } catch (JSONException e) {
                e.printStackTrace();
                JSONExceptionDialog(activity);
            }
        }, error -> showErrorDialog(activity, error));
        customizeRequest(request);
        // A new request queue on each call, and no cached answer, because customizeRequest turned
        // caching off.
        Volley.newRequestQueue(activity).add(request);
    }
}
