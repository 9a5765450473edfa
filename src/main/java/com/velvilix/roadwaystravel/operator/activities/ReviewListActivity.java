/*
 * Shows customer reviews for one operator, passed in the launching intent under "operatorDTO".
 * onCreate binds the views and reads that operator, then calls searchAction. searchAction POSTs
 * the operator id and the device id, and the Done button runs the same search again. The response
 * listener parses the reply into a ReviewDTO. It then switches between the review list and an
 * exception panel, whose reason is written into tVInfo. One Gson instance and one RequestQueue are
 * created in init and reused by every search; the queue stops when the screen is destroyed.
 */
package com.velvilix.roadwaystravel.operator.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.OperatorDTO;
import com.velvilix.roadwaystravel.operator.DTOs.ReviewDTO;
import com.velvilix.roadwaystravel.operator.adapter.ReviewListAdapter;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewListActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Gives the anonymous listeners a reference to the activity, since inside them `this` means
     * the listener.
     */
    ReviewListActivity activity = this;
    private TextView tVInfo, tVSelectedOP;
    private RecyclerView rVReviews;
    private LinearLayout lLException;
    private OperatorDTO.OperatorsBean selectedOp;
    private Gson gson;
    /**
     * Created once in init, so repeated searches share one queue instead of building a new one per
     * request.
     */
    private RequestQueue requestQueue;
    /**
     * Built in init. Of the two callbacks, only the error listener dismisses it.
     */
    private AlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_list);
        init();
        initToolbar();
        searchAction();
    }

    @Override
    protected void onDestroy() {
        requestQueue.stop();
        super.onDestroy();
    }

    private void init() {
        tVInfo = findViewById(R.id.tVInfo);
        rVReviews = findViewById(R.id.rVReviews);
        lLException = findViewById(R.id.lLException);
        tVSelectedOP = findViewById(R.id.tVSelectedOP);

        gson = new Gson();
        requestQueue = Volley.newRequestQueue(activity);
        progressDialog = AppUtils.progressDialog(activity, "Please wait..");

        findViewById(R.id.btnDone).setOnClickListener(activity);

        // The extra must be present and must hold an OperatorsBean. The next line reads its name,
        // and searchAction reads its id.
        selectedOp = (OperatorDTO.OperatorsBean) getIntent().getSerializableExtra("operatorDTO");
        tVSelectedOP.setText(selectedOp.getName());
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Customer Reviews");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        // btnDone is the only view registered with this listener. Its body never changes between
        // clicks, so each click repeats the onCreate search exactly.
        switch (v.getId()) {
            case R.id.btnDone:
                searchAction();
                break;
        }
    }

    private void searchAction() {
        JSONObject requestObject = new JSONObject();
        // If a put throws, the exception is only logged. The request is still sent, with whatever
        // fields were added before the failure.
        try {
            requestObject.put("opId", selectedOp.getId());
            requestObject.put("mobileSrlNo", AppUtils.getDeviceId(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body pairs the operator id with the device id. The request passes through
        // AppUtils.customizeRequest before it is queued.
        APIRequest request = new APIRequest(Request.Method.POST, APIs.opRemark, requestObject,
                reviewResponse(), activityErrorListener());
        AppUtils.customizeRequest(request);
        requestQueue.add(request);
    }

    private Response.Listener<JSONObject> reviewResponse() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response:: " + response);

                // Reuses the Gson instance created in init.
                ReviewDTO dto = gson.fromJson(response.toString(), ReviewDTO.class);
                // Status 1 with rows installs a new layout manager and adapter, replacing earlier
                // rows. Status 1 with no rows shows the exception panel with "No Reviews Found!".
                if (dto.getStatus() == 1) {
                    if (dto.getDetail().size() > 0) {
                        rVReviews.setLayoutManager(new LinearLayoutManager(activity));
                        rVReviews.setAdapter(new ReviewListAdapter(activity, dto.getDetail()));

                        rVReviews.setVisibility(View.VISIBLE);
                        lLException.setVisibility(View.GONE);
                    } else {
                        rVReviews.setVisibility(View.GONE);
                        lLException.setVisibility(View.VISIBLE);
                        tVInfo.setText("No Reviews Found!");
                    }
                } else {
                    // For any other status, a fixed generic message is shown in place of the
                    // server's message. tVInfo keeps whatever text it already held.
                    AppUtils.showAlertBox(activity, "Error!", "Something went wrong.\nPlease try again later.");

                    rVReviews.setVisibility(View.GONE);
                    lLException.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    private Response.ErrorListener activityErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a transport or HTTP failure, the list is hidden and the exception panel is
                // shown. tVInfo gets the text from AppUtils.errorMessage, alongside the error
                // dialog.
                error.printStackTrace();

                progressDialog.dismiss();

                rVReviews.setVisibility(View.GONE);
                lLException.setVisibility(View.VISIBLE);
                AppUtils.showErrorDialog(activity, error);
                tVInfo.setText(AppUtils.errorMessage(error));
            }
        };
    }
}
