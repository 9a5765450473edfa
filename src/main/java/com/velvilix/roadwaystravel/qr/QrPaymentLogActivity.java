/*
 * Screen that loads the QR payment history for the current operator with a Volley GET request as
 * soon as it is created. A progress dialog shows while the request runs. On success the entries
 * appear in a RecyclerView through QrPaymentLogAdapter. A non-success status or a network error
 * shows the message in an info panel and in a dialog instead. The retry button sends the same
 * request again.
 */
package com.velvilix.roadwaystravel.qr;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.QrPaymentLogDTO;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.google.gson.Gson;

import org.json.JSONObject;

public class QrPaymentLogActivity extends AppCompatActivity {

    /**
     * Holds this so the anonymous listeners below can pass the activity as a Context instead of
     * the inner class instance.
     */
    private QrPaymentLogActivity activity = this;
    private LinearLayout lLInfo;
    private TextView tVInfo;
    private RecyclerView rVPaymentLog;
    private AlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_payment_log);

        // init must run before fetchPaymentLog, because the fetch shows the progress dialog that
        // init creates and the callbacks use the views that init looks up.
        init();
        initToolbar();
        fetchPaymentLog();
    }

    private void init() {
        tVInfo = findViewById(R.id.tVInfo);
        lLInfo = findViewById(R.id.lLInfo);
        rVPaymentLog = findViewById(R.id.rVPaymentLog);
        progressDialog = AppUtils.progressDialog(activity, "Please wait..");

        findViewById(R.id.btnRetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchPaymentLog();
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar is only set once setSupportActionBar has run on the line above.
        getSupportActionBar().setTitle("QR Payment History");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    private void fetchPaymentLog() {
        progressDialog.show();
        // The operator id is appended straight onto the report path, with no separator added here.
        String url = APIs.paymentLogReport + APIs.operatorId;
        APIRequest apiRequest = new APIRequest(Request.Method.GET, url, paymentLogResponse(), errorListener());
        apiRequest.setRetryPolicy(AppUtils.retryPolicy());
        // A new request queue is created on every call, including each retry.
        Volley.newRequestQueue(activity).add(apiRequest);
    }

    private Response.Listener<JSONObject> paymentLogResponse() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is dismissed first, so it closes on both branches below.
                progressDialog.dismiss();
                System.out.println("response:: " + response);

                QrPaymentLogDTO qrPaymentLogDTO = new Gson().fromJson(response.toString(), QrPaymentLogDTO.class);

                // Only a status of 1 counts as success. Any other value puts the server message
                // into the info panel and also shows it in an error box.
                if (qrPaymentLogDTO.getStatus() == 1) {
                    rVPaymentLog.setLayoutManager(new LinearLayoutManager(activity));
                    // Each successful fetch installs a new adapter, so a retry replaces the list
                    // shown rather than adding to it.
                    rVPaymentLog.setAdapter(new QrPaymentLogAdapter(activity, qrPaymentLogDTO.getDetail()));

                    rVPaymentLog.setVisibility(View.VISIBLE);
                    lLInfo.setVisibility(View.GONE);
                } else {
                    lLInfo.setVisibility(View.VISIBLE);
                    rVPaymentLog.setVisibility(View.VISIBLE);
                    tVInfo.setText(qrPaymentLogDTO.getMessage());

                    AppUtils.showErrorTitleBox(activity, qrPaymentLogDTO.getMessage());
                }
            }
        };
    }

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error, the dialog is dismissed and the info panel shows
                // the text from AppUtils.errorMessage, alongside the error dialog.
                error.printStackTrace();
                progressDialog.dismiss();
                lLInfo.setVisibility(View.VISIBLE);
                rVPaymentLog.setVisibility(View.VISIBLE);
                tVInfo.setText(AppUtils.errorMessage(error));

                AppUtils.showErrorDialog(activity, error);
            }
        };
    }
}
