/*
 * Fetches this device's notification history from the server and shows it as a list, or as an
 * empty-state panel when there is none. onCreate binds the views and the toolbar, then starts the
 * first load. Pulling down on the SwipeRefreshLayout repeats the same load. getNotifications turns
 * the spinner on and queues a GET request, and one of the two callbacks later turns it off. On
 * success the callback decides whether the list or the empty panel is visible. init must run
 * before any request, because both callbacks use the views it binds.
 */
package com.velvilix.roadwaystravel.operator.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.NotificationHistoryDTO;
import com.velvilix.roadwaystravel.operator.adapter.NotificationsAdapter;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.google.gson.Gson;

import org.json.JSONObject;

public class NotificationsActivity extends AppCompatActivity {

    /**
     * Lets the anonymous listeners below reach the activity, since inside them `this` means the
     * listener itself.
     */
    private NotificationsActivity activity = this;
    private TextView tVInfo;
    private SwipeRefreshLayout refresh;
    private RecyclerView rVNotifications;
    private LinearLayout lLNoNotifications;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        init();
        initToolbar();

        getNotifications();
    }

    @Override
    protected void onDestroy() {
        requestQueue.stop();
        super.onDestroy();
    }

    private void init() {
        tVInfo = findViewById(R.id.tVInfo);
        refresh = findViewById(R.id.refresh);
        rVNotifications = findViewById(R.id.rVNotifications);
        lLNoNotifications = findViewById(R.id.lLNoNotifications);
        requestQueue = Volley.newRequestQueue(activity);

        // Each pull sends a new request. When it answers, the adapter and its rows are replaced as
        // a whole rather than merged.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNotifications();
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Notifications History");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in initToolbar arrives with this id and is handled as a back
            // press. Any other item goes to the superclass.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void getNotifications() {
        refresh.setRefreshing(true);

        // The device id is appended straight onto the endpoint path, so the server returns the
        // history for this device. No request body is sent.
        APIRequest request = new APIRequest(Request.Method.GET, APIs.fcmHistory + AppUtils.getDeviceId(activity),
                notificationResponse(), activityErrorListener());
        AppUtils.customizeRequest(request);
        // Every load goes through the one queue made in init.
        requestQueue.add(request);
    }

    private Response.Listener<JSONObject> notificationResponse() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The spinner is stopped before parsing, so it ends even if the Gson conversion
                // below throws.
                refresh.setRefreshing(false);

                System.out.println("response:: " + response);
                NotificationHistoryDTO dto = new Gson().fromJson(response.toString(), NotificationHistoryDTO.class);

                // Status 1 means success. A successful reply with an empty detail list shows the
                // empty panel rather than a blank list. The layout manager and adapter are set
                // again on each success.
                if (dto.getStatus() == 1) {
                    if (dto.getDetail().size() > 0) {
                        rVNotifications.setLayoutManager(new LinearLayoutManager(activity));
                        rVNotifications.setAdapter(new NotificationsAdapter(activity, dto.getDetail()));
                        rVNotifications.setVisibility(View.VISIBLE);
                        lLNoNotifications.setVisibility(View.GONE);
                    } else {
                        rVNotifications.setVisibility(View.GONE);
                        lLNoNotifications.setVisibility(View.VISIBLE);
                    }
                } else {
                    // For any other status, the server's own message is shown. tVInfo then prompts
                    // a pull, which is the only retry this screen offers.
                    AppUtils.showAlertBox(activity, "Error!", dto.getMessage());

                    tVInfo.setText("Please pull to refresh!");
                    rVNotifications.setVisibility(View.GONE);
                    lLNoNotifications.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    private Response.ErrorListener activityErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the spinner is reset here. The list and the empty panel keep whatever
                // visibility the previous load left.
                error.printStackTrace();

                refresh.setRefreshing(false);
                AppUtils.showErrorDialog(activity, error);
            }
        };
    }
}
