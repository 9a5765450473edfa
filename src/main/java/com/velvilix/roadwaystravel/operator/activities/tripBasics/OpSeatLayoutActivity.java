/*
 * Shows the seats of one trip passed in through the intent and lets an operator select seats to
 * book or to free, then carries that choice through several server requests. A POST fills the
 * grid, and the adapter reports taps back to seatSelected, which keeps the selectedSeats list and
 * the book/free radio buttons in step. A booking first queues the seats to obtain a ticketSrlNo. A
 * confirmation dialog then collects points, price and passenger fields before callApi, or
 * OpMultiDetailActivity, completes it. Every successful reply rebuilds the grid from the returned
 * layout and clears the selection, while the shared dialog and progressDialog fields follow the
 * user through these steps.
 */
package com.velvilix.roadwaystravel.operator.activities.tripBasics;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.customer.DTOs.MultiDetailDTO;
import com.velvilix.roadwaystravel.operator.DTOs.OPBookRequestDTO;
import com.velvilix.roadwaystravel.operator.DTOs.OpTripDto;
import com.velvilix.roadwaystravel.operator.adapter.tripBasicsAdapters.OpSeatLayoutAdapter;
import com.velvilix.roadwaystravel.operator.listeners.OpSeatSelectListener;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.velvilix.roadwaystravel.utilities.BluetoothPrinterDialog;
import com.velvilix.roadwaystravel.utilities.DateUtils;
import com.velvilix.roadwaystravel.utilities.DownloadTask;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hornet.dateconverter.DateConverter;
import com.hornet.dateconverter.Model;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's seat callback and as one click listener shared by the confirm button, the
 * report button and the three after-booking option texts, so onClick dispatches on the view id.
 */
public class OpSeatLayoutActivity extends AppCompatActivity implements OpSeatSelectListener, View.OnClickListener {

    /**
     * Visible until the first grid is set by setSeats, and also hidden by the error listener so it
     * never spins after a failed load.
     */
    private ProgressBar pBarSeats;

    /**
     * dialog always holds the most recently built dialog: first the confirmation, later the
     * next-action one. Every dismiss() therefore closes whichever was created last. progressDialog
     * is built once in init and shown around each write request.
     */
    private AlertDialog dialog,progressDialog;

    private RecyclerView rVSeatLayout;

    private LinearLayout toHideLinearLayout;

    /**
     * Display names of the chosen seats in tap order, all of one mode (book or free); replaced
     * with a fresh list whenever the mode flips and after every reload.
     */
    private List<String> selectedSeats;

    private Button confirm_booking_button;

    /**
     * Set to true after any successful book or free reply; onBackPressed returns it so the caller
     * knows whether to replace its copy of the trip.
     */
    private boolean update = false;

    private OpTripDto tripsDTO;

    private Menu optionsMenu;

    private RadioButton book_radiobutton, cancel_book_radiobutton;

    private TextInputLayout iLName, iLPrice, iLPhone, iLAgent, iLPickUp, iLTicket, iLRemarks;

    private Spinner spinnerPickup, spinnerDropPoint,spinnerPMidP;

    private RelativeLayout rLSpinnerPickup, rLSpinnerDrop,rLSpinnerMidP;

    private TextView selected_seat_text_view, tVPrintTicket, tVDownloadPdf, tVCancel;

    /**
     * Reset to true before each group of passengerDetailValidation calls, which can only set it to
     * false, so it ends true only when every visible field passed.
     */
    private boolean checker =true;

    /**
     * detailStatus starts at 1 and is set to 2 by checkAndRenderActionType whenever a full-detail
     * booking dialog is built; it is sent with the booking and forwarded to OpMultiDetailActivity.
     */
    private int detailStatus =1, selectedPrice = 0, inputTypeCode = 0;

    /**
     * The activity itself, used both as the Context and as the listener passed to the adapter and
     * views.
     */
    private OpSeatLayoutActivity activity = OpSeatLayoutActivity.this;

    /**
     * getDialogEditText copies the dialog inputs into these before any request is built. The three
     * *Text strings are the placeholder first rows of the spinners, and selected items are
     * compared to them to detect "nothing chosen".
     */
    private String agentName="", tPrice, ticketNum = "", selectedSeatName = "", passengerName = "", passengerNum = "", pickUp = "", remark = "", pickupPoint = "", discount = "",
            ticketSrlNo="", midPointText="Select Mid point",dropPointText = "Select Drop Point", pickupPointText = "Select Pickup Point";

    /**
     * A null id means no point chosen. Mid point and the pickup/drop pair are exclusive, so the
     * mid-point checkbox clears whichever pair it switches away from.
     */
    private Integer selectedDropId,selectedPickupId, selectedMidPointId;

    private SharedPreferences sharedPreferences;

    private Gson gson;

    private List<MultiDetailDTO> multiDetailDTOList;

    private EditText eTPrice;

    private RequestQueue requestQueue;

    /**
     * Order matters: init must load tripsDTO before initToolbar reads it, and the first seat
     * request goes out last. The options menu is normally not created yet, so the refresh icon is
     * not switched for this first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_op_seat_layout);
        init();
        initToolbar();
        setListener();
        getSeatLayout("initial");
    }

    /**
     * Reads tripsDTO from the "opBusDetails" extra and immediately calls getInputTypeCode on it,
     * so the activity must be started with that parcelable.
     */
    private void init(){
        pBarSeats = findViewById(R.id.pBarSeats);
        rVSeatLayout = findViewById(R.id.rVSeatLayout);
        book_radiobutton = findViewById(R.id.book_radiobutton);
        toHideLinearLayout = findViewById(R.id.toHideLinearLayout);
        confirm_booking_button = findViewById(R.id.confirm_booking_button);
        cancel_book_radiobutton = findViewById(R.id.cancel_book_radiobutton);
        selected_seat_text_view = findViewById(R.id.selected_seat_text_view);

        gson = new Gson();
        selectedSeats = new ArrayList<>();
        requestQueue = Volley.newRequestQueue(activity);
        sharedPreferences = AppUtils.getPreferences(activity);
        tripsDTO = getIntent().getParcelableExtra("opBusDetails");

        progressDialog = AppUtils.progressDialog(activity,"Please wait..");
        inputTypeCode = tripsDTO.getInputTypeCode();
        multiDetailDTOList = new ArrayList<>();
    }

    /**
     * Fills the header views from the trip; the title is hidden because the route TextView takes
     * its place.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView tVRouteName = findViewById(R.id.tVRouteName);
        tVRouteName.setText(tripsDTO.getRoute());

        TextView textViewBusType = findViewById(R.id.textViewBusType);
        textViewBusType.setText(tripsDTO.getBusType());

        TextView textViewBusOperator = findViewById(R.id.textViewBusOperator);
        textViewBusOperator.setText(tripsDTO.getOperator());
        ((TextView) findViewById(R.id.tVDeparture)).setText(" (" + tripsDTO.getDepartureTime() + ")");

        TextView tVBusNum = findViewById(R.id.tVBusNum);
        // A bus number of "n/a", in any letter case, hides the bus-number view rather than
        // printing it.
        if(tripsDTO.getBusNo().equalsIgnoreCase("n/a")){
            tVBusNum.setVisibility(View.GONE);
        }else
            tVBusNum.setText(tripsDTO.getBusNo());
    }

    /**
     * Only these two views are wired here; the dialog option texts get the same listener when the
     * next-action dialog is inflated.
     */
    private void setListener() {
        confirm_booking_button.setOnClickListener(activity);
        findViewById(R.id.btn_viewreport).setOnClickListener(activity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so setRefreshActionButtonState can later swap the refresh item for a progress view.
        optionsMenu = menu;

        getMenuInflater().inflate(R.menu.menu_heavy_vehicle, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){

            // Goes through onBackPressed so the result intent with the update flag is always set.
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.refresh_button_heavy_vehicle:
                // Without a connection no request is queued and only the internet dialog appears.
                if (AppUtils.isConnectionAvailable(activity)) {
                    getSeatLayout("refresh");
                } else {
                    AppUtils.showInternetDialog(activity);
                }
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /*
        GET AVAILABLE SEATS
     */
    private void getSeatLayout(final String showType) {

        // Switches the refresh item to a progress view; the success branch or the error listener
        // switches it back.
        setRefreshActionButtonState(true);

        JSONObject object = new JSONObject();
        try {
            object.put("id", tripsDTO.getId());
        } catch (JSONException e){
            e.printStackTrace();
        }

        APIRequest request = new APIRequest(Request.Method.POST, APIs.refreshSeatsOp, object, refreshSeatsResponse(showType), activityErrorListener());
        AppUtils.customizeRequest(request);
        requestQueue.add(request);
    }

    /**
     * Handles the seat-layout reply shared by initial load, refresh and the skip-details booking
     * path.
     */
    private Response.Listener<JSONObject> refreshSeatsResponse(final String showType){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response:: "+response);
                try {
                    String res = response.getString("status");
                    if (res.equals("success")) {

                        // The column count is stored before the layout because setSeats reads it
                        // as the grid span.
                        tripsDTO.setNoOfColumn(response.getInt("noOfColumn"));

                        // The TypeToken carries the generic element type that Gson needs to build
                        // SeatLayoutBean items rather than plain maps.
                        Type seatLayoutType = new TypeToken<List<OpTripDto.SeatLayoutBean>>() {
                        }.getType();
                        JSONArray seatLayoutArray = response.getJSONArray("seatLayout");
                        List<OpTripDto.SeatLayoutBean> seatLayoutBeans = gson.fromJson(seatLayoutArray.toString(), seatLayoutType);
                        tripsDTO.setBookedSeat(getBookedSeat(seatLayoutBeans));
                        tripsDTO.setSeatLayout(seatLayoutBeans);

                        // setSeats builds a new adapter and clearList then drops every selection,
                        // so seats picked before a refresh are always deselected.
                        setSeats();
                        clearList();

                        // Only the "book" path, started from the Continue button with passenger
                        // details skipped, has a confirmation dialog open to close; its seats are
                        // booked, so the caller must update its trip.
                        if (showType.equalsIgnoreCase("book")) {
                            update = true;
                            dialog.dismiss();
                        }

                        setRefreshActionButtonState(false);

                    } else {
                        AppUtils.showAlertBox(activity, "Error!", response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Grid span equals noOfColumn; for example 5 lays out five cells per row, with the server
     * layout including any blank cells. A new adapter is made each time, so no selection state
     * from the old one survives.
     */
    private void setSeats() {
        rVSeatLayout.setLayoutManager(new GridLayoutManager(activity, tripsDTO.getNoOfColumn()));
        OpSeatLayoutAdapter seatLayoutAdapter = new OpSeatLayoutAdapter(activity, tripsDTO.getSeatLayout(), activity);
        rVSeatLayout.setAdapter(seatLayoutAdapter);
        rVSeatLayout.setVisibility(View.VISIBLE);

        pBarSeats.setVisibility(View.GONE);
    }

    /**
     * The adapter reports each tap with its mode. Switching mode discards the old list, so one
     * request never mixes seats to book with seats to free. Example: two free seats are selected,
     * then a booked seat is tapped with isBook false. The cancel radio becomes checked, the list
     * is replaced, and only the booked seat remains.
     */
    @Override
    public void seatSelected(OpTripDto.SeatLayoutBean seatLayoutBean, boolean isBook,boolean isSelected) {
        if (isBook) {
            if (!book_radiobutton.isChecked())
                selectedSeats = new ArrayList<>();
            book_radiobutton.setChecked(true);
        } else {
            if (!cancel_book_radiobutton.isChecked())
                selectedSeats = new ArrayList<>();
            cancel_book_radiobutton.setChecked(true);
        }

        if (isSelected) {
            addSelectedSeat(seatLayoutBean);
        } else {
            removeSelectedSeat(seatLayoutBean);
        }
        // The button text set here is read back by checkAndRenderActionType and
        // dialogButtonsAction to choose the dialog flow, so these exact strings must match those
        // comparisons.
        if (book_radiobutton.isChecked()) {
            confirm_booking_button.setText("BOOK SEAT(s)");
        } else {
            confirm_booking_button.setText("FREE SEAT(s)");
        }

        setSeatNames();
    }

    /**
     * The first seat added hides the info panel and enables the confirm button; later seats are
     * only appended.
     */
    private void addSelectedSeat(OpTripDto.SeatLayoutBean seatLayoutBean) {
        if (selectedSeats.size() == 0) {
            toHideLinearLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_down));
            toHideLinearLayout.setVisibility(View.GONE);
            confirm_booking_button.setEnabled(true);
        }
        selectedSeats.add(seatLayoutBean.getDisplayName());
    }

    /**
     * Removes the first entry with this display name; emptying the list brings back the panel and
     * disables the button.
     */
    private void removeSelectedSeat(OpTripDto.SeatLayoutBean seatLayoutBean) {
        selectedSeats.remove(seatLayoutBean.getDisplayName());
        if (selectedSeats.size() == 0) {
            toHideLinearLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slid_up));
            toHideLinearLayout.setVisibility(View.VISIBLE);
            confirm_booking_button.setEnabled(false);
        }
    }

    /**
     * Joins with ", " and then trims the tail. For ["A1","B2"] the loop gives "A1, B2, ", trim
     * gives "A1, B2," and dropping the last character leaves "A1, B2". An empty list shows "".
     */
    private void setSeatNames() {
        String seats = "";
        for (int i = 0; i < selectedSeats.size(); i++) {
            seats = seats + selectedSeats.get(i) + ", ";
        }
        seats = seats.trim();
        selected_seat_text_view.setText(
                seats.length() > 0 ? seats.substring(0, seats.length() - 1) : seats);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm_booking_button:

                // Snapshot of the selection as a comma-joined string, used in the dialog text, the
                // free request and the printed ticket.
                selectedSeatName = getSeats();

                try {
                    // A booking must first queue the seats to get a ticketSrlNo, whose reply opens
                    // the dialog. Freeing needs no queue step and opens the dialog at once. A
                    // JSONException from building the queue body lands in the catch below.
                    if (book_radiobutton.isChecked())
                        queueSeats();
                    else
                        showConfirmDialog();

                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.JSONExceptionDialog(activity);
                }
                break;

            case R.id.btn_viewreport:
                Intent intent = new Intent(activity, ReportActivity.class);
                intent.putExtra("tripDetail", tripsDTO);
                // Passes the caller's "currentTIme" extra through unchanged, with -1 when it was
                // absent.
                intent.putExtra("currentTIme", getIntent().getLongExtra("currentTIme", -1));
                // ActivityOptions.makeCustomAnimation exists only from Jelly Bean, so older
                // devices start the report plainly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    startActivity(intent, ActivityOptions.makeCustomAnimation(activity, R.anim.anim1,
                            R.anim.anim2).toBundle());
                } else {
                    startActivity(intent);
                }
                break;

            // These three come from the next-action dialog; each closes that dialog first, then
            // opens its follow-up prompt.
            case R.id.tVCancel: dialog.dismiss();
                break;
            case R.id.tVDownloadPdf: dialog.dismiss();
                askPDFDownloadDialog();
                break;
            case R.id.tVPrintTicket: dialog.dismiss();
                printDialog();
                break;
        }
    }

    /**
     * Comma-joined without spaces, unlike setSeatNames. ["A1","B2"] becomes "A1,B2", and an empty
     * list returns "" because the trailing-comma cut is skipped.
     */
    private String getSeats() {
        String selectedSeatNames = "";
        for (int i = 0; i < selectedSeats.size(); i++) {
            selectedSeatNames = selectedSeatNames + selectedSeats.get(i) + ",";
        }

        if (!selectedSeatNames.equals(""))
            selectedSeatNames = selectedSeatNames.substring(0, selectedSeatNames.length() - 1);
        return selectedSeatNames;
    }

    /**
     * Sends trip id, device serial and the seat list. bookStatus is 2 when skipPassengerDetails is
     * set and 1 otherwise. The progress dialog is shown before sending and closed by the reply or
     * the error listener.
     */
    private void queueSeats() throws JSONException{

        progressDialog.show();

        OPBookRequestDTO requestDTO = new OPBookRequestDTO();
        requestDTO.setId(tripsDTO.getId());
        requestDTO.setMobileSrlNo(AppUtils.getDeviceId(activity));
        requestDTO.setSeat(selectedSeats);

        if (sharedPreferences.getBoolean("skipPassengerDetails", false))
            requestDTO.setBookStatus(2);
        else
            requestDTO.setBookStatus(1);

        // Gson serialises the DTO to a string and JSONObject re-parses it for Volley; a
        // JSONException propagates to onClick, which shows the JSON error dialog.
        JSONObject object = new JSONObject(gson.toJson(requestDTO));

        APIRequest request = new APIRequest(Request.Method.POST,APIs.opBook,object,queueSeatsResponse(),activityErrorListener());
        request.setRetryPolicy(AppUtils.retryPolicy());
        requestQueue.add(request);

    }

    /**
     * On success the returned ticketSrlNo is kept for cancelRequest, callApi, the PDF URL and the
     * printed ticket; any other status shows the server message and no dialog opens.
     */
    private Response.Listener<JSONObject> queueSeatsResponse() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response:: "+response);
                try {
                    String res = response.getString("status");
                    if (res.equals("success")) {
                        ticketSrlNo = response.getString("ticketSrlNo");
                        showConfirmDialog();
                    } else
                        AppUtils.showInfoDialog(activity, response.getString("message"));
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * confirmDialogInit must run first because it binds the fields, such as iLPrice, eTPrice and
     * the spinners, that the next three steps use. Making the dialog non-cancelable leaves
     * Continue and Cancel as the only ways out.
     */
    private void showConfirmDialog() {

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
        View mView = confirmDialogInit();

        mBuilder.setView(mView);
        checkAndRenderActionType(mView);
        checkAndSetActionText(mView);
        dialogButtonsAction(mView);

        dialog = mBuilder.create();
        dialog.show();
        dialog.setCancelable(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Rebinds every dialog field on each call so they point into the newly inflated view rather
     * than a previous dialog's.
     */
    public View confirmDialogInit() {
        View mView = LayoutInflater.from(activity).inflate(R.layout.layout_op_confirm_dialog, null);

        iLName = mView.findViewById(R.id.iLName);
        iLPrice = mView.findViewById(R.id.iLPrice);
        iLPhone = mView.findViewById(R.id.iLPhone);
        iLAgent = mView.findViewById(R.id.iLAgent);
        eTPrice = mView.findViewById(R.id.eTPrice);
        iLPickUp = mView.findViewById(R.id.iLPickUp);
        iLTicket = mView.findViewById(R.id.iLTicket);
        iLRemarks = mView.findViewById(R.id.iLRemarks);

        spinnerPMidP = mView.findViewById(R.id.spinnerPMidP);
        rLSpinnerDrop = mView.findViewById(R.id.rLSpinnerDrop);
        rLSpinnerMidP = mView.findViewById(R.id.rLSpinnerMidP);
        spinnerPickup = mView.findViewById(R.id.spinnerPickup);
        rLSpinnerPickup = mView.findViewById(R.id.rLSpinnerPickup);
        spinnerDropPoint = mView.findViewById(R.id.spinnerDropPoint);

        final CheckBox cBMidPoint = mView.findViewById(R.id.cBMidPoint);
        // The mid-point checkbox appears only when the trip has at least one mid point.
        cBMidPoint.setVisibility(tripsDTO.getMidPoint().size()>0?View.VISIBLE:View.GONE);
        cBMidPoint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isMid) {
                // The visibility of rLSpinnerMidP acts as the mode flag later read by
                // spinnerValidations. Switching clears the other pair's ids and resets its
                // spinners to the placeholder row 0, so a stale selection is never sent.
                if (isMid) {
                    selectedDropId = null;
                    selectedPickupId = null;
                    spinnerPickup.setSelection(0);
                    spinnerDropPoint.setSelection(0);
                    rLSpinnerDrop.setVisibility(View.GONE);
                    rLSpinnerMidP.setVisibility(View.VISIBLE);
                    rLSpinnerPickup.setVisibility(View.GONE);
                } else {
                    selectedMidPointId = null;
                    spinnerPMidP.setSelection(0);
                    rLSpinnerMidP.setVisibility(View.GONE);
                    rLSpinnerDrop.setVisibility(View.VISIBLE);
                    rLSpinnerPickup.setVisibility(View.VISIBLE);
                }
            }
        });

        return mView;
    }

    /**
     * Chooses which inputs the dialog shows from the confirm button's text rather than from the
     * radio buttons.
     */
    public void checkAndRenderActionType(View mView) {
        LinearLayout lLPassengerDetail = mView.findViewById(R.id.lLPassengerDetail);
        LinearLayout lLExtraInfo = mView.findViewById(R.id.lLExtraInfo);
        LinearLayout lLPriceDetails = mView.findViewById(R.id.lLPriceDetails);
        String buttonText = confirm_booking_button.getText().toString();

        // Freeing seats needs no input, so every detail block is hidden and the dialog is a plain
        // yes/no.
        if (buttonText.equalsIgnoreCase("FREE SEAT(s)")) {
            rLSpinnerDrop.setVisibility(View.GONE);
            rLSpinnerPickup.setVisibility(View.GONE);
            lLPassengerDetail.setVisibility(View.GONE);
            lLExtraInfo.setVisibility(View.GONE);
            mView.findViewById(R.id.lLPriceDetails).setVisibility(View.GONE);
        } else if (buttonText.equalsIgnoreCase("BOOK SEAT(s)")) {

            // With details skipped, every input is hidden and Continue only reloads the seats with
            // showType "book".
            if (sharedPreferences.getBoolean("skipPassengerDetails", false)) {
                lLPassengerDetail.setVisibility(View.GONE);
                lLPriceDetails.setVisibility(View.GONE);
                lLExtraInfo.setVisibility(View.GONE);
                rLSpinnerDrop.setVisibility(View.GONE);
                rLSpinnerPickup.setVisibility(View.GONE);
                rLSpinnerMidP.setVisibility(View.GONE);
            } else {
                // Spinners are filled only for a full-detail booking, and before the
                // passenger-info branch, because setPrices needs both adapters in place.
                loadDropSpinner();
                loadPickupSpinner();
                loadMidPointSpinner();

                // Extra info is shown only when this flag is true. Ticket and agent fields then
                // appear according to whether their keys exist in preferences at all, whatever
                // value they hold, and the agent name is prefilled from preferences.
                if (sharedPreferences.getBoolean("opPassengerInfo",false)) {
                    lLExtraInfo.setVisibility(View.VISIBLE);

                    detailStatus = 2;
                    checkAndRenderEditText("ticketNumber", iLTicket);
                    checkAndRenderEditText("checkAgentName", iLAgent);

                    EditText eTAgentName = mView.findViewById(R.id.eTAgentName);
                    eTAgentName.setText(sharedPreferences.getString("agentName", ""));
                }else {
                    detailStatus = 2;
                    lLExtraInfo.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Each row reads "from - to : Rs. price" after the placeholder; when multiDetail is "true" the
     * price input is hidden as well.
     */
    private void loadMidPointSpinner() {
        List<OpTripDto.MidPointBean> midPointBeans = tripsDTO.getMidPoint();
        List<String> list = new ArrayList<>();

        list.add(midPointText);
        for (int i = 0; i < midPointBeans.size(); i++) {

            OpTripDto.MidPointBean bean = midPointBeans.get(i);

            if (tripsDTO.getMultiDetail().equalsIgnoreCase("true")) {
                iLPrice.setVisibility(View.GONE);
                list.add(bean.getPointFrom()+" - "+bean.getPointTo()+" : Rs. "+bean.getPrice());
            } else
                list.add(bean.getPointFrom()+" - "+bean.getPointTo()+" : Rs. "+bean.getPrice());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(R.layout.row_spinner_mid_point);
        spinnerPMidP.setAdapter(adapter);
        spinnerPMidP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Matching uses contains on the "from - to" part of the selected label, and the
                // first bean that matches wins. For example, "A - B : Rs. 500" selects the bean
                // with pointFrom A and pointTo B. Its price fills eTPrice only when multiDetail is
                // not "true".
                String selected = spinnerPMidP.getSelectedItem().toString();
                if (selected.equals(midPointText)) {
                    selectedMidPointId = null;
                } else {
                    for (int i = 0; i < tripsDTO.getMidPoint().size(); i++) {
                        OpTripDto.MidPointBean bean = tripsDTO.getMidPoint().get(i);
                        if (selected.contains(bean.getPointFrom()+" - "+bean.getPointTo())) {
                            selectedMidPointId = bean.getId();
                            if (!tripsDTO.getMultiDetail().equalsIgnoreCase("true"))
                                eTPrice.setText(String.valueOf(bean.getPrice()));
                            break;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Rows are the bare point addresses, so setPrices can match a pickup with equals; any
     * selection change recomputes the price from both spinners.
     */
    private void loadPickupSpinner() {
        List<OpTripDto.PickupPointBean> pickupPointBeans = tripsDTO.getPickupPoint();
        List<String> list = new ArrayList<>();

        list.add(pickupPointText);
        for (int i = 0; i < pickupPointBeans.size(); i++) {

            OpTripDto.PickupPointBean bean = pickupPointBeans.get(i);

            if (tripsDTO.getMultiDetail().equalsIgnoreCase("true")) {
                iLPrice.setVisibility(View.GONE);
                list.add(bean.getPointAddress());
            } else
                list.add(bean.getPointAddress());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPickup.setAdapter(adapter);
        spinnerPickup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setPrices();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * When multiDetail is not "true", rows carry the price as "address  :  price", which is why
     * setPrices finds the drop point by its row, one after the placeholder.
     */
    private void loadDropSpinner() {
        List<OpTripDto.DropPointBean> dropPointBeans = tripsDTO.getDropPoint();
        List<String> list = new ArrayList<>();

        list.add(dropPointText);
        for (int i = 0; i < dropPointBeans.size(); i++) {

            OpTripDto.DropPointBean bean = dropPointBeans.get(i);

            if (tripsDTO.getMultiDetail().equalsIgnoreCase("true")) {
                iLPrice.setVisibility(View.GONE);
                list.add(bean.getPointAddress());
            } else
                list.add(bean.getPointAddress()+"  :  "+bean.getPrice());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDropPoint.setAdapter(adapter);
        spinnerDropPoint.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setPrices();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * If either spinner still shows its placeholder, both ids are cleared and the price becomes
     * "0". Otherwise the pickup is matched exactly and the drop point by its row. When multiDetail
     * is not "true" and the pickup has routeFlg, its price wins. For example, a routeFlg pickup at
     * 300 with a drop at 500 gives 300, while without routeFlg it gives 500. Under multiDetail the
     * cost stays "0".
     */
    private void setPrices(){
        String selectedDropPoint = spinnerDropPoint.getSelectedItem().toString();
        String selectedPickupPoint = spinnerPickup.getSelectedItem().toString();
        String cost = "0";
        boolean upDown = false;

        if (selectedDropPoint.equals(dropPointText) || selectedPickupPoint.equals(pickupPointText)) {
            selectedDropId = null;
            selectedPickupId = null;
        }else {
            for (int i = 0; i < tripsDTO.getPickupPoint().size(); i++) {
                OpTripDto.PickupPointBean bean = tripsDTO.getPickupPoint().get(i);
                if (selectedPickupPoint.equals(bean.getPointAddress())) {

                    if (!tripsDTO.getMultiDetail().equalsIgnoreCase("true")) {
                        if (bean.isRouteFlg()) {
                            upDown = true;
                            cost = String.valueOf(bean.getPrice());
                        }
                    }

                    selectedPickupId = bean.getId();
                    // Strips every parenthesised part for the printed ticket, so "Kalanki (Main)"
                    // becomes "Kalanki " with the trailing space kept.
                    pickupPoint = bean.getPointAddress().replaceAll("\\(.*?\\)", "");
                    break;
                }
            }

            for (int e = 0; e < tripsDTO.getDropPoint().size(); e++) {
                OpTripDto.DropPointBean bean = tripsDTO.getDropPoint().get(e);
                if (spinnerDropPoint.getSelectedItemPosition() == e + 1) {


                    if (!tripsDTO.getMultiDetail().equalsIgnoreCase("true")) {
                        // upDown records that the pickup already set a route price, so the drop
                        // point's price is used only when it did not.
                        if (!upDown)
                            cost = String.valueOf(bean.getPrice());
                    }

                    selectedDropId = bean.getId();
                    break;
                }
            }
        }
        eTPrice.setText(cost);
    }

    /**
     * Visibility depends only on whether the key exists in preferences, not on its stored value.
     */
    public void checkAndRenderEditText(String key, TextInputLayout layout) {
        if (sharedPreferences.contains(key))
            layout.setVisibility(View.VISIBLE);
        else
            layout.setVisibility(View.GONE);
    }

    /**
     * Left alignment is used when mid points exist, presumably to sit beside the checkbox. Example
     * message: with "A1,B2" while booking it reads "Continue marking seat(s) A1,B2 as  booked ? ".
     */
    public void checkAndSetActionText( View mView) {
        int noOfMidPoint = tripsDTO.getMidPoint().size();
        TextView tVDialogTitle = mView.findViewById(R.id.tVDialogTitle);
        tVDialogTitle.setGravity(noOfMidPoint > 0 ? Gravity.CENTER_VERTICAL : Gravity.CENTER);
        tVDialogTitle.setText("Confirmation");

        String selectedSeatNameText = "Continue marking seat(s) " + selectedSeatName + " as  ";
        TextView tVDialogMsg = mView.findViewById(R.id.tVDialogMsg);

        if (book_radiobutton.isChecked())
            tVDialogMsg.setText(selectedSeatNameText + "booked ? ");
        else
            tVDialogMsg.setText(selectedSeatNameText + "available ? ");

    }

    /**
     * Continue routes by mode. Freeing calls callApi with the cancel URL, and skipped details just
     * reload with "book". Otherwise the inputs are read and validated, then either
     * OpMultiDetailActivity opens (when inputTypeCode is above 1 and "otherDetails" is set) or
     * callApi books directly.
     */
    public void dialogButtonsAction(final View mView) {
        mView.findViewById(R.id.buttonContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String buttonText = confirm_booking_button.getText().toString();

                if (buttonText.equalsIgnoreCase("FREE SEAT(s)")) {
                    callApi();
                } else {

                    if (sharedPreferences.getBoolean("skipPassengerDetails", false)) {
                        getSeatLayout("book");
                    } else {

                        // Must run before the validations, which read the copied fields rather
                        // than the views.
                        getDialogEditText(mView);

                        // The && short-circuits, so the passenger check and its message appear
                        // only after the spinner check passes.
                        if (spinnerValidations() && passengerInfoValidation()) {

                            System.out.println("passengerInfo::: "+passengerInfoValidation());

                            if (tripsDTO.getInputTypeCode() > 1) {

                                System.out.println("inputCode>1");

                                if(sharedPreferences.getBoolean("otherDetails", false)){

                                    Intent mulIntent = new Intent(activity, OpMultiDetailActivity.class);
                                    mulIntent.putExtra("tPrice", tPrice);
                                    mulIntent.putExtra("discount", discount);
                                    mulIntent.putExtra("tripDetail", tripsDTO);
                                    mulIntent.putExtra("dropId", selectedDropId);
                                    mulIntent.putExtra("pickupId", selectedPickupId);
                                    mulIntent.putExtra("detailStatus", detailStatus);
                                    mulIntent.putExtra("midPointId", selectedMidPointId);
                                    mulIntent.putExtra("ticketSerialNumber", ticketSrlNo);
                                    mulIntent.putExtra("selectedSeat", gson.toJson(selectedSeats));

                                    // This tests only whether the key exists, so it runs even when
                                    // the stored value is false. Each check looks at its own
                                    // TextInputLayout's visibility, and an empty or bad field
                                    // leaves checker false and shows an error on that field.
                                    if(sharedPreferences.contains("opPassengerInfo")){
                                        checker =true;
                                        passengerDetailValidation(iLName, passengerName,"");
                                        passengerDetailValidation(iLPhone, passengerNum,"phone");
                                        passengerDetailValidation(iLAgent, agentName,"");
                                        // When any check fails nothing is sent and the dialog
                                        // stays open with the field errors shown.
                                        if (checker) {
                                            OPBookRequestDTO.PassengerBasicDetailBean passengerBasicDetailBean = new OPBookRequestDTO.PassengerBasicDetailBean();
                                            JSONObject passObj = null;

                                            passengerBasicDetailBean.setRemark(remark);
                                            passengerBasicDetailBean.setAgent(agentName);
                                            passengerBasicDetailBean.setTicketNo(ticketNum);
                                            passengerBasicDetailBean.setPhoneNo(passengerNum);
                                            passengerBasicDetailBean.setPassengerName(passengerName);

                                            try {
                                                passObj = new JSONObject(gson.toJson(passengerBasicDetailBean));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            mulIntent.putExtra("passengerDetails",passObj.toString());

                                            // Request code 10 is matched in onActivityResult,
                                            // which reloads the grid from the other activity's
                                            // reply.
                                            startActivityForResult(mulIntent, 10);

                                        }
                                    }
                                    else
                                        startActivityForResult(mulIntent, 10);

                                }
                                else {

                                    if(sharedPreferences.contains("opPassengerInfo")){
                                        System.out.println("passengerInfo");
                                        checker =true;
                                        passengerDetailValidation(iLName, passengerName,"");
                                        passengerDetailValidation(iLPhone, passengerNum,"phone");
                                        passengerDetailValidation(iLAgent, agentName,"");

                                        if (checker)
                                            callApi();
                                    }
                                    else{
                                        System.out.println("else");
                                        callApi();
                                    }
                                }
                            } else {

                                if(sharedPreferences.contains("opPassengerInfo")){
                                    checker =true;
                                    passengerDetailValidation(iLName, passengerName,"");
                                    passengerDetailValidation(iLPhone, passengerNum,"phone");
                                    passengerDetailValidation(iLAgent, agentName,"");

                                    if (checker)
                                        callApi();
                                }else
                                    callApi();
                            }
                        } // spinnerValidations
                    } // skip passenger details
                }
            }
        });

        // Cancel asks the server to release the queued ticketSrlNo; the confirmation dialog closes
        // only when that reply reports status 1. Freeing seats queues nothing, so there Cancel
        // only closes the dialog.
        mView.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirm_booking_button.getText().toString().equalsIgnoreCase("FREE SEAT(s)"))
                    dialog.dismiss();
                else
                    cancelRequest();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful multi-detail booking first offers the PDF, then closes the confirmation
        // dialog and rebuilds the grid from the "tripResponse" extra, which has the same shape as
        // the seat reply.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                askPDFDownloadDialog();
                try{
                    dialog.dismiss();

                    String tripsResponse = data.getStringExtra("tripResponse");
                    JSONObject object = new JSONObject(tripsResponse);

                    tripsDTO.setNoOfColumn(object.getInt("noOfColumn"));

                    Type seatLayoutType = new TypeToken<List<OpTripDto.SeatLayoutBean>>() {
                    }.getType();
                    JSONArray seatLayoutArray = object.getJSONArray("seatLayout");
                    List<OpTripDto.SeatLayoutBean> seatLayoutBeans = gson.fromJson(seatLayoutArray.toString(), seatLayoutType);
                    update = true;
                    tripsDTO.setBookedSeat(getBookedSeat(seatLayoutBeans));
                    tripsDTO.setSeatLayout(seatLayoutBeans);

                    setSeats();
                    clearList();
                } catch(JSONException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the trip id with the ticketSrlNo kept from the last queue reply, so the server can
     * drop that queued booking.
     */
    public void cancelRequest(){

        progressDialog.show();

        JSONObject object = new JSONObject();
        try {
            object.put("id", tripsDTO.getId());
            object.put("ticketSrlNo", ticketSrlNo);
        } catch (JSONException e){
            e.printStackTrace();
        }

        APIRequest request = new APIRequest(Request.Method.POST, APIs.opCancelQueue, object, cancelTripsResponse(), activityErrorListener());
        AppUtils.customizeRequest(request);
        requestQueue.add(request);
    }

    private Response.Listener<JSONObject> cancelTripsResponse(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response:: "+response);
                try {
                    // This reply's status is read as an integer, unlike the "success" string in
                    // the other handlers; a non-numeric status goes to the catch, which closes the
                    // progress dialog and shows the JSON error.
                    int res = response.getInt("status");
                    if (res == 1) {
                        dialog.dismiss();
                    } else
                        AppUtils.showErrorTitleBox(activity, response.getString("message"));
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    AppUtils.JSONExceptionDialog(activity);
                }
            }
        };
    }

    /**
     * The mode comes from whether the mid-point row is visible. Mid-point mode needs only
     * selectedMidPointId, while the other mode needs both pickup and drop ids.
     */
    private boolean spinnerValidations(){

        if(rLSpinnerMidP.getVisibility() == View.VISIBLE){
            if(selectedMidPointId==null) {
                AppUtils.showInfoDialog(activity, "Please select a Mid Point");
                return false;
            }
        }else {
            if (selectedDropId==null || selectedPickupId == null) {
                System.out.println("both empty........");
                AppUtils.showInfoDialog(activity, "Please select both Pickup and Drop Points");
                return false;
            }
        }
        return true;
    }

    /**
     * Name and phone are both required here whatever the layout visibility;
     * passengerDetailValidation later adds the phone-format check.
     */
    private boolean passengerInfoValidation(){

        System.out.println("paxName:::: "+passengerName);
        System.out.println("paxContact::: "+passengerNum);

        if(passengerName.isEmpty() || passengerNum.isEmpty()){
            System.out.println("pax detail empty........");
            AppUtils.showInfoDialog(activity, "Please enter both passenger Details(Name and Contact)");
            return false;
        }

        return true;
    }

    /**
     * The agent comes from preferences, not from the eTAgentName field. Empty discount and price
     * become "0" so the later Double.parseDouble calls in callApi and setupPrintData get a number.
     */
    public void getDialogEditText(View mView){

        agentName = sharedPreferences.getString("agentName", "");
        remark = ((EditText) mView.findViewById(R.id.eTRemarks)).getText().toString().trim();
        ticketNum = ((EditText) mView.findViewById(R.id.eTicketNumber)).getText().toString().trim();
        passengerName = ((EditText) mView.findViewById(R.id.eTPassengerName)).getText().toString().trim();
        passengerNum = ((EditText) mView.findViewById(R.id.eTPassPhoneNum)).getText().toString().trim();
        discount = ((EditText) mView.findViewById(R.id.eTDiscount)).getText().toString().trim();

        if(discount.equals(""))
            discount="0";

        tPrice = eTPrice.getText().toString();

        if(tPrice.equals(""))
            tPrice="0";
    }

    /**
     * Checks only layouts that are VISIBLE. An empty value gets "required!", and a "phone" value
     * failing AppUtils.isMobileNumberValid gets its own error; both cases set checker to false.
     */
    public void passengerDetailValidation(TextInputLayout layout, String value, String type){
        if(layout.getVisibility() == View.VISIBLE){

            if(value.isEmpty()){
                layout.setError("required!");
                checker=false;
            } else if(type.equals("phone")){
                if(!AppUtils.isMobileNumberValid(value)){
                    layout.setError("Not a valid mobile number!");
                    checker = false;
                }
            }
        }
    }

    /**
     * Booking posts the full DTO to the passenger-info URL, while freeing posts id, mobileSrlNo
     * and the comma-joined seats to the cancel URL. With no connection nothing is sent and only
     * the internet dialog appears.
     */
    private void callApi(){

        if (AppUtils.isConnectionAvailable(activity)) {

            progressDialog.show();
            String url = "";
            JSONObject object = null;

            // Built in both modes but used only as the free request body.
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", tripsDTO.getId());
                obj.put("mobileSrlNo", AppUtils.getDeviceId(activity));
                obj.put("seats", selectedSeatName);
            } catch (JSONException e){
                e.printStackTrace();
            }

            if (book_radiobutton.isChecked()) {

                url = APIs.opPassengerInfo;

                System.out.println("detailStatus:::: "+detailStatus);

                OPBookRequestDTO requestDTO = new OPBookRequestDTO();
                requestDTO.setId(tripsDTO.getId());
                // inputTypeCode is always sent as 1 from here, whatever the trip's own code, since
                // the multi-detail path goes through OpMultiDetailActivity instead.
                requestDTO.setInputTypeCode(1);
                requestDTO.setMobileSrlNo(AppUtils.getDeviceId(activity));
                requestDTO.setTicketSrlNo(ticketSrlNo);
                requestDTO.setDetailStatus(detailStatus);
                requestDTO.setDropPointId(selectedDropId);
                requestDTO.setMidPointId(selectedMidPointId);
                requestDTO.setPickupPointId(selectedPickupId);
                requestDTO.setDiscount(Double.parseDouble(discount));
                requestDTO.setPriceDefined(Double.parseDouble(tPrice));

                OPBookRequestDTO.PassengerBasicDetailBean passengerBasicDetailBean = new OPBookRequestDTO.PassengerBasicDetailBean();
                passengerBasicDetailBean.setRemark(remark);
                passengerBasicDetailBean.setAgent(agentName);
                passengerBasicDetailBean.setTicketNo(ticketNum);
                passengerBasicDetailBean.setPhoneNo(passengerNum);
                passengerBasicDetailBean.setPassengerName(passengerName);

                requestDTO.setPassengerBasicDetail(passengerBasicDetailBean);

                try {
                    object = new JSONObject(gson.toJson(requestDTO));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                url = APIs.cancel;
                object = obj;
            }

            APIRequest request = new APIRequest(Request.Method.POST, url, object, seatResponse(), activityErrorListener());
            request.setRetryPolicy(AppUtils.retryPolicy());
            requestQueue.add(request);

        } else
            AppUtils.showInternetDialog(activity);
    }

    /**
     * Both dialogs are dismissed before parsing, so they close even when the status is an error.
     * Success sets update, refreshes the booked count and grid, and offers the next actions only
     * for bookings. The radio buttons are untouched by clearList, so the check still reflects the
     * request's mode.
     */
    private Response.Listener<JSONObject> seatResponse(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response:: "+response);
                progressDialog.dismiss();
                dialog.dismiss();
                try {

                    String status = response.getString("status");
                    String message = response.getString("message");

                    if (status.equalsIgnoreCase("success")) {
                        update = true;
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

                        tripsDTO.setNoOfColumn(response.getInt("noOfColumn"));

                        Type seatLayoutType = new TypeToken<List<OpTripDto.SeatLayoutBean>>() {
                        }.getType();
                        JSONArray seatLayoutArray = response.getJSONArray("seatLayout");
                        List<OpTripDto.SeatLayoutBean> seatLayoutBeans = gson.fromJson(seatLayoutArray.toString(), seatLayoutType);
                        // Counted from the new list before it replaces the old layout, so the
                        // trip's booked total matches the grid it ships with.
                        tripsDTO.setBookedSeat(getBookedSeat(seatLayoutBeans));
                        tripsDTO.setSeatLayout(seatLayoutBeans);

                        setSeats();
                        clearList();

                        if (book_radiobutton.isChecked())
                            nextActionDialog();

                    } else {
                        AppUtils.showAlertBox(activity, "Error!", message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Replaces the dialog field so the option texts, through onClick, dismiss this dialog and not
     * the closed confirmation.
     */
    private void nextActionDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
        View mView = nextActionDialogInit();
        mBuilder.setView(mView);
        dialog = mBuilder.create();
        dialog.show();
        dialog.setCancelable(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * The three options reuse the activity's onClick, which dispatches on their ids.
     */
    private View nextActionDialogInit() {
        View mView = LayoutInflater.from(activity).inflate(R.layout.layout_next_option_dialog, null);

        tVPrintTicket = mView.findViewById(R.id.tVPrintTicket);
        tVDownloadPdf = mView.findViewById(R.id.tVDownloadPdf);
        tVCancel = mView.findViewById(R.id.tVCancel);

        tVPrintTicket.setOnClickListener(activity);
        tVDownloadPdf.setOnClickListener(activity);
        tVCancel.setOnClickListener(activity);

        return mView;
    }

    /**
     * Positive answer starts the permission check, which leads to the download once storage access
     * is granted.
     */
    private void askPDFDownloadDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle("Download Ticket PDF");
        alertDialog.setMessage("Would you like to download PDF Ticket for this booking?");
        alertDialog.setPositiveButton("Download PDF", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkPermission();
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Request code 1 is the one onRequestPermissionsResult checks; an already granted permission
     * downloads at once.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                initDownload();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial shows an info box whose OK button calls checkPermission again, so the user is
        // asked until they grant it; after a denial for good ("don't ask again") OK only closes
        // the box, as the screen goes on without the download.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initDownload();
            } else {
                AlertDialog.Builder alertDialog = AppUtils.getAlertBox(activity, "Info!", "Please allow required permissions to " + " download Ticket PDF");
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            checkPermission();
                        }
                    }
                });
                alertDialog.show();
            }
        }
    }

    /**
     * The URL is the PDF endpoint with ticketSrlNo appended; the task is created with the activity
     * and URL and not kept.
     */
    private void initDownload() {
        String url = APIs.pdfDownload + ticketSrlNo;
        new DownloadTask(activity, url);
    }

    /**
     * Counts seats whose bookingStatus equals "Yes" in any case; for example 3 such seats out of
     * 40 gives 3.
     */
    private int getBookedSeat(List<OpTripDto.SeatLayoutBean> beanList) {
        int booked = 0;
        for (int i = 0; i < beanList.size(); i++) {
            if (beanList.get(i).getBookingStatus().equalsIgnoreCase("Yes"))
                booked++;
        }
        return booked;
    }

    /**
     * OK builds and shows the ticket for the Bluetooth printer, while Cancel just closes the
     * prompt.
     */
    public void printDialog() {
        AlertDialog.Builder builder = AppUtils.getAlertBox(activity, "Success!", "Seat successfully booked.\nWould you like to print a ticket?");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setupPrintData();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Builds the header lines for the printer from the trip, ticketSrlNo, pickupPoint and
     * selectedSeatName collected during booking. These fields must still hold that booking's
     * values when this runs.
     */
    public void setupPrintData() {

        List<String> title = new ArrayList<>();
        title.add(tripsDTO.getRoute());
        title.add("Ticket No. : " + ticketSrlNo);
        title.add("Issued On: " + getCurrentTime());
        title.add("================================");
        title.add("Journey Date: " + tripsDTO.getDate());
        title.add("Arrival Time: " +getArrivalTime(tripsDTO.getDepartureTime()));
        title.add("Departure Time: " + tripsDTO.getDepartureTime());
        title.add("PickUp Point: " + pickupPoint);
        title.add("================================");
        title.add("Bus Type: " + tripsDTO.getBusType());
        title.add("Bus Num: " + tripsDTO.getBusNo());
        title.add("================================");
        title.add("Seat No.(s): " + selectedSeatName);
        title.add("Rate: " + tripsDTO.getTicketPrice());

        // Counts seats by splitting on commas; "A1,B2" gives 2.
        int seatQuantity = Arrays.asList(selectedSeatName.split(",")).size();

        // Example: tPrice "500", discount "50" and two seats print 900.0. Under multiDetail no
        // total line is printed, since the prices there are not entered in this dialog.
        if (!tripsDTO.getMultiDetail().equalsIgnoreCase("true"))
            title.add("Total Price: " + (Double.parseDouble(tPrice) - Double.parseDouble(discount)) * seatQuantity);

        List<String> infoList = getInfoList();

        // The dialog receives the header lines and the optional passenger lines built by
        // getInfoList.
        BluetoothPrinterDialog bluetoothPrinterDialog = new BluetoothPrinterDialog(activity, title, infoList);
        bluetoothPrinterDialog.setCancelable(false);
    }

    // Returns the departure time minus 30 minutes
    private String getArrivalTime(String departureTime){
        // Parses a time alone such as "7:00 PM" and formats it back as "6:30 PM"; a value the
        // pattern cannot parse returns "".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a");
        String arrivalTime = "";
        try {
            Date date = simpleDateFormat.parse(departureTime);
            System.out.println("arrivalTime::: "+simpleDateFormat.format(new Date(date.getTime() - (60 * 30 * 1000))));
            return simpleDateFormat.format(new Date(date.getTime() - (60 * 30 * 1000)));
        } catch (ParseException e) {
            e.printStackTrace();
            System.out.println("Parse exception");
        }
        return arrivalTime;
    }

    /**
     * Returns the current Nepali calendar date as year-monthName-day. One is added before the name
     * lookup, so the converter's month is treated as zero-based.
     */
    private String getCurrentTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a");
        DateConverter dateConverter = new DateConverter();
        Model model = dateConverter.getNepaliDate(Calendar.getInstance());
        int nepaliMonth = model.getMonth() + 1;
        String month = DateUtils.getNepaliMonth(nepaliMonth);

        return model.getYear() + "-" + month + "-" + model.getDay();
    }

    /**
     * Only non-empty passenger fields become lines, so a skipped name or remark prints nothing.
     */
    private List<String> getInfoList() {
        List<String> infoList = new ArrayList<>();

        if (!passengerName.equals(""))
            infoList.add("Passenger Name: " + passengerName);

        if (!passengerNum.equals(""))
            infoList.add("Passenger Number: " + passengerNum);

        if (!remark.equals(""))
            infoList.add("Remark: " + remark);

        return infoList;
    }

    /**
     * Shared by every request: it hides the seat spinner and progress dialog, restores the refresh
     * icon and shows the Volley error, whichever step failed.
     */
    private Response.ErrorListener activityErrorListener(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if(pBarSeats!=null)
                    pBarSeats.setVisibility(View.GONE);
                if(progressDialog!=null)
                    progressDialog.dismiss();
                setRefreshActionButtonState(false);
                AppUtils.showErrorDialog(activity, error);
            }
        };
    }

    /**
     * Resets the selection after a reload, showing the panel, disabling confirm and blanking the
     * seat text; the radio buttons keep their state.
     */
    private void clearList() {
        selectedSeats = new ArrayList<>();
        toHideLinearLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slid_up));
        toHideLinearLayout.setVisibility(View.VISIBLE);
        confirm_booking_button.setEnabled(false);
        selected_seat_text_view.setText("");
    }

    /**
     * optionsMenu and the item can be null, such as before onCreateOptionsMenu, and then the call
     * does nothing.
     */
    public void setRefreshActionButtonState(final boolean refreshing) {
        if (optionsMenu != null) {
            final MenuItem refreshItem = optionsMenu
                    .findItem(R.id.refresh_button_heavy_vehicle);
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
        // The result is set before super.onBackPressed finishes the activity, so the caller always
        // gets "update". The trip index and updated trip are added only when something changed,
        // with the index defaulting to 0.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("update", update);
        if (update) {
            returnIntent.putExtra("opSelectedTrip", getIntent().getIntExtra("opSelectedTrip", 0));
            returnIntent.putExtra("toChange", tripsDTO);
        }
        setResult(RESULT_OK, returnIntent);
        super.onBackPressed();

        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
    }

}
