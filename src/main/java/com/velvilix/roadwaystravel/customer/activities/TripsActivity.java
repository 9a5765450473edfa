/*
 * Lists the trips between two places for one day and lets the user step the date forward or back.
 * The from, to and tripDate extras seed the state. Every date change goes through setDate, which
 * updates the label, rewrites journeyDate and sends the trips query; its listener then fills the
 * list or shows the empty panel. Choosing a trip opens the seat screen for a result, and a
 * cancelled result closes this screen as well.
 */
package com.velvilix.roadwaystravel.customer.activities;

import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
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
import com.velvilix.roadwaystravel.customer.DTOs.TripsDto;
import com.velvilix.roadwaystravel.customer.adapter.TripsAdapter;
import com.velvilix.roadwaystravel.customer.listeners.TripSelectedListener;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.velvilix.roadwaystravel.utilities.DateUtils;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripsActivity extends AppCompatActivity implements View.OnClickListener, TripSelectedListener {
    private TextView tVJourneyDate, tVError;
    private RecyclerView rVTrips;
    private ImageView imageViewBackButton;
    /**
     * checkDate keeps the date the screen opened with and never changes. When journeyDate returns
     * to it, the back arrow is hidden, so the user cannot step to an earlier day.
     */
    private String from, to, journeyDate, checkDate;
    private int requestCodeActivity = 1;
    /**
     * One Calendar is shared by the intent parsing and both arrow handlers, and each of them
     * overwrites it.
     */
    private Calendar cal = Calendar.getInstance();
    private TripsActivity activity;
    private ProgressDialog progressDialog;
    private LinearLayout linearLayoutNoTripFound;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trips);
        activity = TripsActivity.this;
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        // init must come first because setDate writes to views and shows the dialog. initToolbar
        // comes last because its title needs from and to.
        init();
        getIntentData();
        initToolbar();
    }

    public void init() {
        tVError = findViewById(R.id.tVError);
        rVTrips = findViewById(R.id.rVTrips);
        tVJourneyDate = findViewById(R.id.textViewTripJourneyDate);
        imageViewBackButton = findViewById(R.id.imageViewBackButton);
        linearLayoutNoTripFound = findViewById(R.id.linearLayoutNoTripFound);
        imageViewBackButton.setOnClickListener(this);
        findViewById(R.id.imageViewNextButton).setOnClickListener(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading...");
    }

    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.tripsToolbar);
        setSupportActionBar(toolbar);
        // If an extra is missing, the title shows "null" in its place.
        getSupportActionBar().setTitle(from + " - " + to);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void getIntentData() {
        to = getIntent().getStringExtra("to");
        from = getIntent().getStringExtra("from");
        // tripDate must be in yyyy-MM-dd format. If parsing fails, the label stays empty and no
        // request is sent.
        journeyDate = getIntent().getStringExtra("tripDate");
        checkDate = journeyDate;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            cal.setTime(simpleDateFormat.parse(journeyDate));
            // kept padded like the journeyDate that setDate compares it with
            checkDate = simpleDateFormat.format(cal.getTime());
            setDate(cal);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void setDate(Calendar cal) {
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar months are 0-based, so 1 is added; for example, Calendar month 0 and day 5 give
        // journeyDate "<year>-01-05" through the %02d padding.
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);
        String formattedDate = day + DateUtils.getDateSuffix(day) + " " + DateUtils.getMonthName(month) + " " + year;
        tVJourneyDate.setText(formattedDate);
        journeyDate = String.format(Locale.ENGLISH, "%d-%02d-%02d", year, month, day);
        // Only hides the arrow. The next-button branch is what shows it again.
        if (journeyDate.equals(checkDate)) {
            imageViewBackButton.setVisibility(View.GONE);
        }
        // Without a connection the label and journeyDate still update, but no request is made.
        if (AppUtils.isConnectionAvailable(activity)) {
            getTrips();
        } else {
            AppUtils.showInternetDialog(activity);
        }
    }
    @Override
    //handles clicks on the previous/next date buttons
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageViewBackButton:
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                try {
                    // Re-parses journeyDate rather than reusing cal. cal.add handles rollover, so
                    // stepping back from day 1 gives the last day of the previous month.
                    cal.setTime(simpleDateFormat.parse(journeyDate));
                    cal.add(Calendar.DATE, -1);
                    setDate(cal);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.imageViewNextButton:
                // After moving forward, the user is past checkDate, so going back is allowed
                // again.
                imageViewBackButton.setVisibility(View.VISIBLE);
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                try {
                    cal.setTime(simpleDateFormat2.parse(journeyDate));
                    cal.add(Calendar.DATE, 1);
                    setDate(cal);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void getTrips() {
        // The dialog can be cancelled and is shown once per request. Both listeners dismiss it.
        progressDialog.show();
        JSONObject param = new JSONObject();
        try {
            // from and to are read from the intent again; these are the same values held in the
            // fields.
            param.put("from", getIntent().getStringExtra("from"));
            param.put("to", getIntent().getStringExtra("to"));
            param.put("date", journeyDate);
            param.put("opId", APIs.operatorId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The screen's one queue is reused. An earlier date's request still in flight is cancelled,
        // so only the answer for the date on the label is shown.
        APIRequest request = new APIRequest(Request.Method.POST, APIs.getTrips, param, tripsResponse(), errorListener());
        AppUtils.customizeRequest(request);
        request.setTag("trips");
        requestQueue.cancelAll("trips");
        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        requestQueue.stop();
        super.onDestroy();
    }

    private Response.Listener<JSONObject> tripsResponse() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response:: " + response);
                try {
                    if (response.getInt("status") == 1) {
                        JSONArray tripsArray = response.getJSONArray("trips");
                        // An empty array shows the empty panel but leaves tVError holding whatever
                        // text it had before.
                        if (tripsArray.length() > 0) {
                            Gson gson = new Gson();
                            List<TripsDto> tripsDtoList = new ArrayList<>();
                            for (int i = 0; i < tripsArray.length(); i++) {
                                // Gson maps each element into a TripsDto by field names.
                                TripsDto tripsDto = gson.fromJson(tripsArray.getJSONObject(i).toString(), TripsDto.class);
                                tripsDtoList.add(tripsDto);
                            }
                            // The layout manager and adapter are rebuilt on every response,
                            // replacing the previous day's list.
                            rVTrips.setLayoutManager(new LinearLayoutManager(activity));
                            rVTrips.setAdapter(new TripsAdapter(activity, tripsDtoList, TripsActivity.this));
                            rVTrips.setVisibility(View.VISIBLE);
                            linearLayoutNoTripFound.setVisibility(View.GONE);
                        } else {
                            rVTrips.setVisibility(View.GONE);
                            linearLayoutNoTripFound.setVisibility(View.VISIBLE);
                        }
                    } else {
                        rVTrips.setVisibility(View.GONE);
                        tVError.setText(response.getString("message"));
                        linearLayoutNoTripFound.setVisibility(View.VISIBLE);
                    }
                    // Dismissed only after the branches above finish. The catch block dismisses
                    // the dialog on its own path.
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    rVTrips.setVisibility(View.GONE);
                    tVError.setText("Please select the printing device");
                    linearLayoutNoTripFound.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                // AppUtils.errorMessage turns the Volley error into the text shown in the empty
                // panel.
                tVError.setText(AppUtils.errorMessage(error));
                rVTrips.setVisibility(View.GONE);
                linearLayoutNoTripFound.setVisibility(View.VISIBLE);
            }
        };
    }
    //passing bus details to SeatLayoutActivity
    @Override
    public void onTripSelected(boolean isTripSelected, TripsDto dto) {
        Intent intent = new Intent(activity, SeatLayoutActivity.class);
        intent.putExtra("busDetails", dto);
        intent.putExtra("from", from);
        intent.putExtra("to", to);
        // Passes the formatted display label, not the yyyy-MM-dd journeyDate.
        intent.putExtra("tripDate", tVJourneyDate.getText().toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityOptions options =
                    ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.anim1, R.anim.anim2);
            startActivityForResult(intent, requestCodeActivity, options.toBundle());
        } else {
            startActivityForResult(intent, requestCodeActivity);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A result code of 0 (RESULT_CANCELED) is passed up and this screen closes too, so the
        // whole chain unwinds. Any other result leaves this screen open.
        if (requestCode == requestCodeActivity && resultCode == RESULT_CANCELED) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
    }

    //going back with a slide animation
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super, which finishes the activity, so the slide animation replaces the
        // default exit transition.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
    }

    //when clicking on toolbar back button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The toolbar's up arrow goes through onBackPressed, so it uses the same slide
                // animation.
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
