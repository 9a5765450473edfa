/*
 * Shows a trip's seat grid so an operator can pick seats and submit them against an existing
 * ticket. On create it reads the ticket report and trip from the launching intent, fills the
 * header, and posts the trip id to fetch the layout. The response replaces the trip's column count
 * and seat list, and seats already on the ticket are set to booking status "No" before the grid is
 * rebuilt and the selection cleared. The adapter reports taps through seatSelected, which keeps
 * selectedSeats, the confirm button and the hint panel in step. Continue in the confirm dialog
 * posts the chosen seat names with the ticket serial number, and success returns RESULT_OK with
 * "update" true.
 */
package com.velvilix.roadwaystravel.operator.activities.tripBasics;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.OpTripDto;
import com.velvilix.roadwaystravel.operator.DTOs.ReportDTO;
import com.velvilix.roadwaystravel.operator.adapter.tripBasicsAdapters.UpdateSeatsAdapter;
import com.velvilix.roadwaystravel.operator.listeners.UpdateSeatSelectedListener;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSeatsActivity extends AppCompatActivity
        implements View.OnClickListener, UpdateSeatSelectedListener {


    /**
     * Same object as this, kept as a field so the anonymous listeners below can pass the screen as
     * context and as listener.
     */
    private UpdateSeatsActivity activity = this;

    private ReportDTO reportDTO;

    private Button btnConfirmUpdate;
    private ProgressBar pBarSeats;
    private RecyclerView rVSeatLayout;
    private TextView tVSelectedSeats;
    private LinearLayout toHideLinearLayout;

    private Gson gson;
    /**
     * Display names in tap order; String.remove drops only the first equal entry, and clearList
     * replaces the list rather than emptying it.
     */
    private List<String> selectedSeats;
    private ProgressDialog progressDialog;
    private RequestQueue requestQueue;
    /**
     * The most recently shown confirm dialog; Cancel, Continue and the update response all dismiss
     * it.
     */
    private AlertDialog dialog;
    private Menu optionsMenu;
    private OpTripDto tripsDTO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_seats);


        // Order matters: init reads the intent extras and builds the request queue, which
        // initToolbar and getSeatLayout both use.
        init();
        initToolbar();
        getSeatLayout();

    }

    private void init() {
        pBarSeats = findViewById(R.id.pBarSeats);
        rVSeatLayout = findViewById(R.id.rVSeatLayout);
        tVSelectedSeats = findViewById(R.id.tVSelectedSeats);
        btnConfirmUpdate = findViewById(R.id.btnConfirmUpdate);
        toHideLinearLayout = findViewById(R.id.toHideLinearLayout);

        gson = new Gson();
        selectedSeats = new ArrayList<>();
        requestQueue = Volley.newRequestQueue(activity);


        // The activity handles the confirm button and the dialog's Cancel and Continue buttons,
        // telling them apart by view id in onClick.
        btnConfirmUpdate.setOnClickListener(activity);

        // Both extras are required: tripsDTO is dereferenced in initToolbar and reportDTO in
        // setSeats, so a missing one fails there.
        reportDTO = getIntent().getParcelableExtra("reportDTO");
        tripsDTO = getIntent().getParcelableExtra("tripDetail");

    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ((TextView) findViewById(R.id.tVRouteName)).setText(tripsDTO.getRoute());
        ((TextView) findViewById(R.id.textViewBusType)).setText(tripsDTO.getBusType());
        ((TextView) findViewById(R.id.textViewBusOperator)).setText(tripsDTO.getOperator());
        ((TextView) findViewById(R.id.tVDeparture)).setText(" (" + tripsDTO.getDepartureTime() + ")");

        findViewById(R.id.btn_viewreport).setVisibility(View.GONE);

        TextView tVBusNum = findViewById(R.id.tVBusNum);
        // A bus number of "n/a", in any case, hides the field instead of showing the placeholder.
        if (tripsDTO.getBusNo().equalsIgnoreCase("n/a")) {
            tVBusNum.setVisibility(View.GONE);
        } else {
            tVBusNum.setText(tripsDTO.getBusNo());
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so setRefreshActionButtonState can find the refresh item later; until this runs
        // that method does nothing.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_heavy_vehicle, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.refresh_button_heavy_vehicle:
                // Refresh only fires a request when a connection is available; otherwise the
                // internet dialog is shown and nothing is reloaded.
                if (AppUtils.isConnectionAvailable(activity)) {
                    getSeatLayout();
                } else {
                    AppUtils.showInternetDialog(activity);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getSeatLayout() {
        // Swaps the refresh item for a spinner; every branch of the reply and the shared error
        // listener swap it back.
        setRefreshActionButtonState(true);
        JSONObject jsonObject = new JSONObject();
        try {
            // The request body is just {"id": tripId}.
            jsonObject.put("id", tripsDTO.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        APIRequest jsonObjectRequest = new APIRequest(Request.Method.POST, APIs.refreshSeatsOp, jsonObject,
                refreshSeatsResponse(), activityErrorListener());

        AppUtils.customizeRequest(jsonObjectRequest);

        requestQueue.add(jsonObjectRequest);
    }

    private Response.Listener<JSONObject> refreshSeatsResponse() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response:: " + response);

                try {
                    String status = response.getString("status");
                    if (status.equals("success")) {

                        // This column count becomes the grid's span count in setSeats.
                        tripsDTO.setNoOfColumn(response.getInt("noOfColumn"));

                        // Gson needs the full generic type, since List<SeatLayoutBean>.class
                        // cannot express the element type.
                        Type listType = new TypeToken<List<OpTripDto.SeatLayoutBean>>() {
                        }.getType();

                        JSONArray seatLayout = response.getJSONArray("seatLayout");
                        List<OpTripDto.SeatLayoutBean> seatLayoutBeans = gson.fromJson(seatLayout.toString(), listType);

                        tripsDTO.setSeatLayout(seatLayoutBeans);

                        setSeats();

                        // Runs after the grid is rebuilt, so any seats chosen against the previous
                        // layout are dropped together with the new adapter.
                        clearList();
                        setRefreshActionButtonState(false);

                    } else {
                        pBarSeats.setVisibility(View.GONE);
                        setRefreshActionButtonState(false);
                        AppUtils.showAlertBox(activity, "Error!",
                                response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pBarSeats.setVisibility(View.GONE);
                    setRefreshActionButtonState(false);
                    AppUtils.JSONExceptionDialog(activity);
                }
            }
        };
    }

    private void setSeats() {

        // The ticket's seats as a comma-separated string, for example "A1,A2" gives [A1, A2];
        // pieces are not trimmed, so matching below is exact.
        List<String> ticketSeats = Arrays.asList(reportDTO.getSeat().split(","));
        List<OpTripDto.SeatLayoutBean> seats = new ArrayList<>();

        for (int i = 0; i < tripsDTO.getSeatLayout().size(); i++) {
            OpTripDto.SeatLayoutBean seatLayoutBean = tripsDTO.getSeatLayout().get(i);

            // Seats already at "No" are kept as they are; any other seat becomes "No" only when
            // its display name is one of this ticket's seats.
            if (!seatLayoutBean.getBookingStatus().equals("No")) {

                // seats belonging to this ticket get booking status "No"
                boolean onTicket = false;
                for (int j = 0; j < ticketSeats.size(); j++) {
                    if (ticketSeats.get(j).equals(seatLayoutBean.getDisplayName())) {
                        onTicket = true;
                        break;
                    }
                }
                if (onTicket) {
                    // Changes the bean inside tripsDTO's list too, since seats holds the same
                    // objects in the same order.
                    seatLayoutBean.setBookingStatus("No");
                }
                seats.add(seatLayoutBean);
            } else {

                seats.add(seatLayoutBean);
            }
        }

        // GridLayoutManager rejects a span count below 1, so the server's noOfColumn must be
        // positive.
        rVSeatLayout.setLayoutManager(new GridLayoutManager(activity, tripsDTO.getNoOfColumn()));
        // The activity is passed both as context and as the UpdateSeatSelectedListener; the raw
        // ticket seat string goes along as well.
        rVSeatLayout.setAdapter(new UpdateSeatsAdapter(activity, activity, seats, reportDTO.getSeat()));

        rVSeatLayout.setVisibility(View.VISIBLE);
        pBarSeats.setVisibility(View.GONE);
    }

    @Override
    public void seatSelected(OpTripDto.SeatLayoutBean seatLayoutBean, boolean isChecking) {
        // isChecking true means the seat was just selected, false that it was deselected; the
        // label is refreshed either way.
        if (isChecking) {

            addSelectedSeat(seatLayoutBean);
        } else {

            removeSelectedSeat(seatLayoutBean);
        }

        setSeatNames();

    }

    private void addSelectedSeat(OpTripDto.SeatLayoutBean seatLayoutBean) {
        // Checked before adding, so the panel hides and the confirm button enables only on the
        // change from zero selected seats to one.
        if (selectedSeats.size() == 0) {

            toHideLinearLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_down));
            toHideLinearLayout.setVisibility(View.GONE);

            btnConfirmUpdate.setEnabled(true);
        }

        selectedSeats.add(seatLayoutBean.getDisplayName());
    }

    private void removeSelectedSeat(OpTripDto.SeatLayoutBean seatLayoutBean) {
        selectedSeats.remove(seatLayoutBean.getDisplayName());

        // The mirror of addSelectedSeat: emptying the selection brings the panel back and disables
        // confirm.
        if (selectedSeats.size() == 0) {
            toHideLinearLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slid_up));
            toHideLinearLayout.setVisibility(View.VISIBLE);

            btnConfirmUpdate.setEnabled(false);
        }
    }

    private void setSeatNames() {

        // Example: [A1, B2] builds "A1, B2, ", trim gives "A1, B2," and dropping the last
        // character shows "A1, B2"; an empty list shows "".
        String seatNames = "";
        for (int i = 0; i < selectedSeats.size(); i++) {
            seatNames = seatNames + selectedSeats.get(i) + ", ";
        }
        seatNames = seatNames.trim();

        int length = seatNames.length();
        tVSelectedSeats.setText(length > 0 ? seatNames.substring(0, length - 1) :
                seatNames);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnConfirmUpdate:

                // A new dialog is built on every press and overwrites the field, so Cancel and
                // Continue always dismiss the latest one.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(confirmDialogInit());
                dialog = builder.create();
                dialog.show();

                break;
            case R.id.buttonCancel:
                dialog.dismiss();
                break;
            case R.id.buttonContinue:
                dialog.dismiss();
                // The dialog is closed before the request goes out; seatResponse dismisses it
                // again when the reply arrives.
                callApi();
                break;
        }
    }

    public View confirmDialogInit() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogLayout = inflater.inflate(R.layout.layout_op_confirm_dialog, null);

        // The shared confirm layout also holds drop, pickup and price sections, which are not used
        // here.
        dialogLayout.findViewById(R.id.rLSpinnerDrop).setVisibility(View.GONE);
        dialogLayout.findViewById(R.id.lLPriceDetails).setVisibility(View.GONE);
        dialogLayout.findViewById(R.id.rLSpinnerPickup).setVisibility(View.GONE);

        dialogLayout.findViewById(R.id.buttonCancel).setOnClickListener(activity);
        dialogLayout.findViewById(R.id.buttonContinue).setOnClickListener(activity);

        // getSeats joins with bare commas, so the message reads, for example, "A1,B2".
        String msg = "Continue marking seat(s) " + getSeats() + " as " + " booked?";
        (((TextView) dialogLayout.findViewById(R.id.tVDialogMsg))).setText(msg);

        (((TextView) dialogLayout.findViewById(R.id.tVDialogTitle))).setText("Confirmation");

        return dialogLayout;
    }

    /**
     * Example: [A1, B2] builds "A1,B2," and the trailing comma is cut to "A1,B2"; an empty list
     * stays "" and is not cut.
     */
    private String getSeats() {
        String seatNos = "";

        for (int i = 0; i < selectedSeats.size(); i++) {

            seatNos = seatNos + selectedSeats.get(i) + ",";
        }

        if (!seatNos.equals("")) {
            seatNos = seatNos.substring(0, seatNos.length() - 1);
        }

        return seatNos;
    }

    private void callApi() {
        if (AppUtils.isConnectionAvailable(activity)) {
            progressDialog = AppUtils.createProgressDialog(activity);
            progressDialog.show();

            JSONObject jsonObject = new JSONObject();
            try {
                // Gson writes the list as JSON array text such as ["A1","B2"], which is parsed
                // back so the body is {"seat":[...],"ticketSrlNo":...}.
                jsonObject.put("seat", new JSONArray(gson.toJson(selectedSeats)));
                jsonObject.put("ticketSrlNo", reportDTO.getTicketId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            APIRequest jsonObjectRequest = new APIRequest(Request.Method.POST, APIs.updateTxnSeats, jsonObject, seatResponse(),
                    activityErrorListener());

            AppUtils.customizeRequest(jsonObjectRequest);

            requestQueue.add(jsonObjectRequest);
        } else {
            AppUtils.showInternetDialog(activity);
        }
    }

    private Response.Listener<JSONObject> seatResponse() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response:: " + response);

                progressDialog.dismiss();
                dialog.dismiss();

                try {
                    String status = response.getString("status");
                    String message = response.getString("message");

                    // Compared ignoring case here, while the layout refresh needs "success"
                    // exactly.
                    if (status.equalsIgnoreCase("success")) {

                        AlertDialog.Builder builder = AppUtils.getAlertBox(activity,
                                "Success!", "Successfully Updated Seats!");
                        // Not cancelable, so the screen closes only through OK, which returns
                        // RESULT_OK with "update" true for the caller.
                        builder.setCancelable(false);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent myIntent = new Intent();
                                myIntent.putExtra("update", true);
                                setResult(RESULT_OK, myIntent);
                                finish();
                            }
                        });
                        builder.show();
                    } else {

                        AppUtils.showAlertBox(activity, "Error!", message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply without "status" or "message" ends here, after the progress and
                    // confirm dialogs were already dismissed above.
                    AppUtils.JSONExceptionDialog(activity);
                }
            }
        };
    }

    /**
     * Shared by both requests, so it resets every indicator either one may have set;
     * progressDialog stays null until an update request has run.
     */
    private Response.ErrorListener activityErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (pBarSeats != null) pBarSeats.setVisibility(View.GONE);
                if (progressDialog != null) progressDialog.dismiss();
                setRefreshActionButtonState(false);
                AppUtils.showErrorDialog(activity, error);
            }
        };
    }


    private void clearList() {
        // A fresh list rather than clear(), reset with the panel, button and label so all four
        // agree on an empty selection.
        selectedSeats = new ArrayList<>();

        toHideLinearLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slid_up));
        toHideLinearLayout.setVisibility(View.VISIBLE);

        btnConfirmUpdate.setEnabled(false);
        tVSelectedSeats.setText("");

    }

    public void setRefreshActionButtonState(final boolean refreshing) {
        // Both checks are needed because the menu may not be inflated yet or may not contain the
        // refresh item.
        if (optionsMenu != null) {
            final MenuItem refreshItem = optionsMenu.findItem(R.id.refresh_button_heavy_vehicle);
            if (refreshItem != null) {
                if (refreshing) {
                    refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
                } else {
                    refreshItem.setActionView(null);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent myIntent = new Intent();
        myIntent.putExtra("update", false);
        // Reports RESULT_CANCELED with "update" false so the caller knows nothing changed; the
        // transition override comes after super so it applies to the finishing screen.
        setResult(Activity.RESULT_CANCELED, myIntent);
        super.onBackPressed();

        // sliding activity animation
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
    }
}
