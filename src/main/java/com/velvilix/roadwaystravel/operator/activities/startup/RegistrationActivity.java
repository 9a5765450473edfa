/*
 * The first step of an operator's sign-in, opened from the home drawer's "Operator login": the
 * operator gives the mobile number the operator company registered, and the server, given that
 * number with this device's id, sends a verification token to the device. The token is entered
 * on TokenValidationActivity.
 */
package com.velvilix.roadwaystravel.operator.activities.startup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends AppCompatActivity {

    private RegistrationActivity activity = this;
    private TextInputLayout iLMobileNo;
    private EditText eTMobileNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.opLoginTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        iLMobileNo = findViewById(R.id.iLMobileNo);
        eTMobileNo = findViewById(R.id.eTMobileNo);
        findViewById(R.id.btnRegister).setOnClickListener(view -> register());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void register() {
        String mobileNo = eTMobileNo.getText().toString().trim();
        if (AppUtils.isEmpty(mobileNo)) {
            iLMobileNo.setError(getString(R.string.opLoginNumberRequired));
            return;
        }
        if (!AppUtils.isMobileNumberValid(mobileNo)) {
            iLMobileNo.setError(getString(R.string.opLoginNumberInvalid));
            return;
        }
        iLMobileNo.setError(null);

        JSONObject postData = new JSONObject();
        try {
            postData.put("mobileNo", mobileNo);
            postData.put("mobileSrlNo", AppUtils.getDeviceId(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On success the server has sent the token; the next screen takes it.
        send(activity, APIs.register, postData, () -> startActivity(new Intent(activity, TokenValidationActivity.class)));
    }

    /**
     * Sends a step of the sign-in; an answer with status 1 goes on to the next step, any other
     * shows the server's message.
     */
    static void send(Activity activity, String url, JSONObject postData, Runnable next) {
        AlertDialog progressDialog = AppUtils.progressDialog(activity, "Please wait..");
        progressDialog.show();
        APIRequest request = new APIRequest(Request.Method.POST, url, postData, response -> {
            progressDialog.dismiss();
            try {
                if (response.getInt("status") == 1) {
                    next.run();
                } else {
                    AppUtils.showAlertBox(activity, "Error!", response.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.JSONExceptionDialog(activity);
            }
        }, error -> {
            progressDialog.dismiss();
            AppUtils.showErrorDialog(activity, error);
        });
        AppUtils.customizeRequest(request);
        Volley.newRequestQueue(activity).add(request);
    }
}
