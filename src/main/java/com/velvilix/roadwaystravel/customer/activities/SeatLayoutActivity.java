/*
 * Shows the seat grid of one bus trip, lets the user pick seats and books them. Setup reads the
 * trip from the launching intent and draws the grid; each tap in the grid reaches seatSelected,
 * which keeps the selectedSeats names list, the running totalPrice and the Done button in step.
 * Done posts the booking, and success opens the confirmation screen for a result. That result
 * either redraws the grid from returned data or closes this screen as cancelled. Pull-to-refresh
 * fetches the layout again and clears any selection, so seats and price never outlive the grid
 * they came from.
 */
package com.velvilix.roadwaystravel.customer.activities;

import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.customer.DTOs.TripsDto;
import com.velvilix.roadwaystravel.customer.adapter.SeatLayoutAdapter;
import com.velvilix.roadwaystravel.customer.listeners.SeatSelectedListener;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeatLayoutActivity extends AppCompatActivity implements SeatSelectedListener {
    private Button buttonDone;
    private TextView tVBottomText , tVSelectSeat , tVTotalPrice, tVTravelDate, tVOperatorName, tVSelectedSeat;
    private RequestQueue requestQueue;
    private Gson gson;
    /**
     * Request code for the confirmation screen; onActivityResult acts only on results carrying
     * this value.
     */
    private int mRequestCode = 1;
    private List<String> selectedSeats ;
    /**
     * The activity itself, used as the Context for dialogs, animations and the request queue
     * inside anonymous listeners.
     */
    private SeatLayoutActivity activity = SeatLayoutActivity.this;
    private SwipeRefreshLayout refreshSeatLayout;
    private ProgressDialog progressDialog;
    private String from, to;
    private TripsDto tripsDto;
    /**
     * ticketPrice stays 0 for multi-price trips, and totalPrice is only changed when the trip has
     * a single price.
     */
    private double ticketPrice , totalPrice;
    private RecyclerView rVSeatLayout;
    private LinearLayout lLTotalPrice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seat_layout);
        System.out.println("first load");
        firstLoadWithTimer();
    }

    //load delay controller
    private void firstLoadWithTimer() {
        // Setup runs 100 ms after onCreate, not inside it. Until this fires, every view field is
        // still null, so nothing in this class may touch them earlier (a result that arrives
        // sooner waits for it, see onActivityResult).
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The order matters: init binds the views that getIntentData writes to, and
                // getIntentData must set tripsDto before initSeats reads its column count and
                // layout.
                init();
                initToolbar();
                getIntentData();
                buttonListener();
                refreshListener();
                initSeats(tripsDto.getNoOfColumn(), tripsDto.getSeatLayout());
            }
        }, 100L);
    }

    private void init(){
        buttonDone = findViewById(R.id.buttonDone);
        tVBottomText = findViewById(R.id.tVBottomText);
        tVSelectSeat = findViewById(R.id.tVSelectSeat);
        lLTotalPrice = findViewById(R.id.lLTotalPrice);
        tVTotalPrice = findViewById(R.id.tVTotalPrice);
        rVSeatLayout = findViewById(R.id.rVSeatLayout);
        tVTravelDate = findViewById(R.id.tVTravelDate);
        tVOperatorName = findViewById(R.id.tVOperatorName);
        tVSelectedSeat = findViewById(R.id.tVSelectedSeat);
        refreshSeatLayout = findViewById(R.id.refreshSeatLayout);
        // The spinner stays on and the grid stays hidden until initSeats has built the adapter.
        refreshSeatLayout.setRefreshing(true);
        rVSeatLayout.setVisibility(View.GONE);
        gson = new Gson();
        selectedSeats = new ArrayList<>();
        requestQueue = Volley.newRequestQueue(activity);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void getIntentData() {
         // Reads the extras "from", "to", "busDetails" (a parcelable trip) and "tripDate"; with no
         // "busDetails" extra, tripsDto is null and the next check fails.
         from = getIntent().getStringExtra("from");
         to = getIntent().getStringExtra("to");
         tripsDto = getIntent().getParcelableExtra("busDetails");
         // Only single-price trips show a total row, since only they have one price to multiply.
         if (!tripsDto.isMultiPrice()){
             lLTotalPrice.setVisibility(View.VISIBLE);
             ticketPrice = tripsDto.getTicketPrice();
         }else{
             lLTotalPrice.setVisibility(View.GONE);
         }
         tVSelectSeat.setText(from + " - " +to);
         tVTravelDate.setText(getIntent().getStringExtra("tripDate"));
         tVOperatorName.setText(tripsDto.getOperator());

    }
    private void refreshListener(){
        refreshSeatLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshSeats();
            }
        });
    }
    private void refreshSeats() {
        refreshSeatLayout.setRefreshing(true);
        // Fetches the current layout for this trip by appending its id to the refresh URL;
        // refreshSeatRequest or activityErrorListener turns the spinner off.
        APIRequest jsonObjectRequest = new APIRequest(Request.Method.GET,
                APIs.refreshSeats+tripsDto.getId(),refreshSeatRequest(), activityErrorListener());
        AppUtils.customizeRequest(jsonObjectRequest);
        requestQueue.add(jsonObjectRequest);
    }
    private Response.Listener<JSONObject> refreshSeatRequest() {

        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // status 1 means success. The selection is cleared before the new grid is
                    // built, so no seat stays selected that the new adapter does not show; any
                    // other status shows the server's message.
                    if (response.getInt("status") == 1) {
                        // Kept on tripsDto so the trip handed to the confirmation screen has the
                        // latest column count.
                        tripsDto.setNoOfColumn(response.getInt("noOfColumn"));
                        refreshWholeView();
                        // The seat array is parsed with Gson through a TypeToken, because a
                        // generic List type cannot be named as a plain class.
                        Type listType = new TypeToken<List<TripsDto.SeatLayoutBean>>(){}.getType();
                        List<TripsDto.SeatLayoutBean> seatLayout = gson.fromJson(response.getJSONArray("seatLayout").toString(),listType);
                        initSeats(response.getInt("noOfColumn"),seatLayout);
                    }else {
                        refreshSeatLayout.setRefreshing(false);
                        AppUtils.showAlertBox(activity,"Error!", response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    refreshSeatLayout.setRefreshing(false);
                    AppUtils.JSONExceptionDialog(activity);
                }
            }
        };
    }

    private void initSeats(int columnCount, List<TripsDto.SeatLayoutBean> seatLayouts){
        // Each row of the grid holds columnCount cells, so a flat seat list of 12 with columnCount
        // 4 draws three rows.
        rVSeatLayout.setLayoutManager(new GridLayoutManager(activity,columnCount));
        // Passing this as the listener is what routes every seat tap back to seatSelected.
        rVSeatLayout.setAdapter(new SeatLayoutAdapter(activity,seatLayouts,this));
        rVSeatLayout.setVisibility(View.VISIBLE);
        refreshSeatLayout.setRefreshing(false);
    }

    @Override
    public void seatSelected(TripsDto.SeatLayoutBean seatLayout, boolean isSeatSelected) {
        // The total row is written on every tap. With ticketPrice 500, two selected seats show
        // "Rs. 1000.0", since a double is turned into text with a decimal part.
        if (isSeatSelected){
            addSelectedSeat(seatLayout);
        }else {
            removeSelectedSeat(seatLayout);
        }
        tVTotalPrice.setText("Rs. "+ totalPrice);
        setSeatNames();
    }

    private void addSelectedSeat(TripsDto.SeatLayoutBean seatLayout) {
        // The first seat picked slides the hint text away and enables Done; removeSelectedSeat
        // reverses this when the list empties.
        if (selectedSeats.size() == 0){
            tVBottomText.startAnimation(AnimationUtils.loadAnimation(activity,R.anim.slide_down));
            tVBottomText.setVisibility(View.GONE);
            buttonDone.setEnabled(true);
        }
        selectedSeats.add(seatLayout.getDisplayName());
        if (!tripsDto.isMultiPrice())
            totalPrice = totalPrice + ticketPrice;
    }

    private void removeSelectedSeat(TripsDto.SeatLayoutBean seatLayout) {
        // Removes the first entry equal to this display name.
        selectedSeats.remove(seatLayout.getDisplayName());
        if (!tripsDto.isMultiPrice())
            totalPrice = totalPrice - ticketPrice;
        if (selectedSeats.size() == 0){
            hideBottomLayout();
        }
    }

    private void hideBottomLayout(){
        tVBottomText.startAnimation(AnimationUtils.loadAnimation(activity,R.anim.slid_up));
        tVBottomText.setVisibility(View.VISIBLE);
        buttonDone.setEnabled(false);
    }
    private void setSeatNames(){
        // Joins names with ", " and trims to drop the trailing space, then cuts the last comma:
        // "A1, B2, " becomes "A1, B2," and then "A1, B2". An empty list leaves an empty label.
        String selectedName ="";
        for (int i =0 ; i<selectedSeats.size() ; i++){
            selectedName = selectedName + selectedSeats.get(i) + ", ";
        }
        selectedName = selectedName.trim();
        int len = selectedName.length();
        tVSelectedSeat.setText(selectedName.length()>0 ? selectedName.substring(0,len-1):selectedName);
    }
    private void buttonListener(){
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The booking is only sent when a connection is available; otherwise an internet
                // dialog is shown and nothing is queued.
                if (AppUtils.isConnectionAvailable(activity))
                    confirmBooking();
                else
                    AppUtils.showInternetDialog(activity);
            }
        });

    }

    private void confirmBooking() {
        // A non-cancelable dialog blocks further taps until the response or an error dismisses it.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();
        JSONObject confrimBooking = new JSONObject();
        try {
            confrimBooking.put("id",tripsDto.getId());
            // Gson writes the names as a JSON array string, which JSONArray parses, so the body
            // looks like {"id": …, "seat": ["A1","B2"]}.
            confrimBooking.put("seat",new JSONArray(gson.toJson(selectedSeats)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        APIRequest jsonObjectRequest = new APIRequest(Request.Method.POST, APIs.bookSeat,confrimBooking, confirmSeatResponse(), activityErrorListener());
        jsonObjectRequest.setRetryPolicy(AppUtils.retryPolicy());
        requestQueue.add(jsonObjectRequest);
    }
    private Response.Listener<JSONObject> confirmSeatResponse() {

        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                System.out.println("response:: "+response);
                try {
                    // On success the confirmation screen gets the trip, route, raw response and
                    // the seat names as JSON; "totalPrice" is only sent for single-price trips, as
                    // only they keep a total.
                    if (response.getInt("status") == 1) {
                        Intent intent = new Intent(activity, BookingConfirmationActivity.class);

                        if (!tripsDto.isMultiPrice())
                            intent.putExtra("totalPrice", String.valueOf(totalPrice));
                        intent.putExtra("busDetails",tripsDto);
                        intent.putExtra("from", from);
                        intent.putExtra("to", to);
                        intent.putExtra("response", response.toString());
                        intent.putExtra("selectedSeat", gson.toJson(selectedSeats));
                        // Custom transition animations are only passed on API 16 and later, where
                        // this options bundle exists.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                            Bundle bndlanimation =
                                    ActivityOptions.makeCustomAnimation(activity, R.anim.anim1,R.anim.anim2).toBundle();
                            startActivityForResult(intent, mRequestCode,bndlanimation);
                        }else {
                            startActivityForResult(intent, mRequestCode);
                        }
                    }else {
                        AppUtils.showAlertBox(activity,"Booking Failed",response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.JSONExceptionDialog(activity);
                }
            }
        };
    }
    /**
     * Shared by the refresh and booking requests, so it stops the spinner and, once a booking has
     * created the dialog, dismisses it as well.
     */
    private Response.ErrorListener activityErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                refreshSeatLayout.setRefreshing(false);
                // progressDialog stays null until the first booking, so a failed refresh reaches
                // this line with no dialog to dismiss.
                if (progressDialog != null)
                    progressDialog.dismiss();
                AppUtils.showErrorDialog(activity, error);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("on activity doks");
        // A screen recreated behind the confirmation gets the result right after onCreate, before
        // the delayed setup; it is handled once that setup has run.
        if (refreshSeatLayout == null) {
            new Handler().postDelayed(() -> onActivityResult(requestCode, resultCode, data), 100L);
            return;
        }
        if (requestCode == mRequestCode){
            // RESULT_OK carries a new column count (default 1) and the seat list as JSON, which
            // replace the grid and clear the selection.
            if (resultCode == RESULT_OK) {
                refreshSeatLayout.setRefreshing(true);
                int columnCount = data.getIntExtra("columnNo",1);
                Type listType = new TypeToken<List<TripsDto.SeatLayoutBean>>(){}.getType();
                List<TripsDto.SeatLayoutBean> seatLayouts = gson.fromJson(data.getStringExtra("seatList"),listType);
                refreshWholeView();
                initSeats(columnCount,seatLayouts);
            }else if(resultCode == RESULT_CANCELED){
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        }
    }

    /**
     * Also called before each new grid is drawn; a fresh list object is used so that the seat
     * list, the total and the hint text all start empty together.
     */
    private void refreshWholeView() {
        tVSelectedSeat.setText("");
        tVTotalPrice.setText("");
        totalPrice = 0;
        hideBottomLayout();
        selectedSeats = new ArrayList<>();
    }

    @Override
    protected void onDestroy() {
        // The queue is made by the delayed setup, which may not have run yet.
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed, so it returns the same result as
            // the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
    }
}
