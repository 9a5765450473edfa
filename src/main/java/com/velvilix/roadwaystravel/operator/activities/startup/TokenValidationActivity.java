/*
 * The second step of an operator's sign-in: the verification token the server sent after
 * registration is entered here (a push message fills it in, see FCMListenerService) and checked
 * by the server. Only a verified token marks the device as logged in; the operator's home, the
 * trips screen, then becomes the start of the app.
 */
package com.velvilix.roadwaystravel.operator.activities.startup;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.OpTripsActivity;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenValidationActivity extends AppCompatActivity {

    private TokenValidationActivity activity = this;
    private TextInputLayout iLToken;
    private EditText eTToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token_validation);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.opTokenTitle);

        iLToken = findViewById(R.id.iLToken);
        eTToken = findViewById(R.id.eTToken);
        findViewById(R.id.btnVerify).setOnClickListener(view -> verify());
        fillToken(getIntent());
    }

    /**
     * The token push reaches this screen while it is open, as a new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        fillToken(intent);
    }

    private void fillToken(Intent intent) {
        String otp = intent.getStringExtra("otp");
        if (otp != null) {
            eTToken.setText(otp);
        }
    }

    private void verify() {
        String token = eTToken.getText().toString().trim();
        if (AppUtils.isEmpty(token)) {
            iLToken.setError(getString(R.string.opTokenRequired));
            return;
        }
        iLToken.setError(null);

        JSONObject postData = new JSONObject();
        try {
            postData.put("mobileSrlNo", AppUtils.getDeviceId(activity));
            postData.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RegistrationActivity.send(activity, APIs.verifyOperator, postData, () -> {
            AppUtils.getPreferences(activity).edit().putBoolean("loggedIn", true).apply();
            // The trips screen becomes the only screen, as it is when the app starts signed in.
            Intent intent = new Intent(activity, OpTripsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
    }
}
