/*
 * Holds a seat reservation while the customer enters contact and passenger details, then takes
 * payment and finalises the ticket. onCreate reads the trip, the chosen seats and the ticket
 * serial and boarding points from the intent, then starts a seven-minute countdown. Continue
 * validates the form and slides up a confirmation panel. Paying posts the passenger info; on
 * success it stops the countdown and opens the eSewa payment screen with merchant credentials from
 * that reply. A successful payment is confirmed with the server and saved locally, while every
 * cancel or time-out path posts a cancel request and returns the refreshed seat layout to the
 * caller.
 */
package com.velvilix.roadwaystravel.customer.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.customer.DTOs.MultiDetailDTO;
import com.velvilix.roadwaystravel.customer.DTOs.TripsDto;
import com.velvilix.roadwaystravel.customer.adapter.MultiDetailConfirmAdapter;
import com.velvilix.roadwaystravel.customer.adapter.MultiDetailsAdapter;
import com.velvilix.roadwaystravel.customer.listeners.MultiDetailsListener;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.esewa.android.sdk.payment.ESewaConfiguration;
import com.esewa.android.sdk.payment.ESewaPayment;
import com.esewa.android.sdk.payment.ESewaPaymentActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MultiDetailsListener so the per-seat form rows call onPriceDetailChange and
 * onMultiDetailTextChange, which keep multiDetailDTOList and the shown price up to date.
 */
public class BookingConfirmationActivity extends AppCompatActivity implements MultiDetailsListener {

    /**
     * One dialog serves all three requests (passenger info, payment confirmation, cancel); each
     * response and error listener dismisses it.
     */
    private ProgressDialog progressDialog;

    private RequestQueue requestQueue;
    private EditText eTCustomerName, eTCustomerEmailID, eTCustomerPhoneNumber;
    private TextView tVToolbarTimer, tVPayWithEsewa, tVRoute, tVTripDate, tVFinalPrice;
    private Button buttonContinueBooking;
    private Spinner spinnerBoardingPoint;
    private NestedScrollView nestedScrollConfirmation;
    private Gson gson;
    private JSONArray boardingPointsArray;
    private LinearLayout lLMultiDetail, lLConfirmation, lLCustomerName;
    private RecyclerView rVMultiDetails;
    private View confirmationInclude;
    private LinearLayout llBottom;

    /**
     * Ties the startActivityForResult call in callESewaSdk to the branch in onActivityResult.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;

    /**
     * selectedSeatName builds up as "A1, B2, " with a trailing comma and space. merchantId and
     * merchantSecret come from the passenger-info reply, and transactionId comes from the payment
     * result. selectedSeatAmount stays empty for multi-price trips.
     */
    private String route, merchantId = "", merchantSecret = "", selectedSeatName = "", ticketSerialNumber, transactionId = "", selectedSeatAmount = "", selectedBoardingPlace = "", name = "", phoneNum = "", email = "";
    /**
     * Set only by selectedPriceType for multi-price trips, so it reads 0 until a price type is
     * picked.
     */
    private double finalPrice = 0;
    /**
     * Reset to true at the start of validation; the helper methods clear it instead of returning
     * their result.
     */
    private boolean valid;
    private List<String> selectedSeats;
    private List<MultiDetailDTO> multiDetailDTOList;
    private LayoutInflater inflater;
    private SharedPreferences preferences;
    private TripsDto tripsDto;

    /**
     * 1 means a single name field; any other value uses per-seat rows. Codes 2 and 4 collect
     * detail beans per passenger, 3 and 4 require a price type, and 3 also requires a name per
     * seat.
     */
    private int inputTypeCode = 0;
    private MultiDetailsListener listener;

    private CountDownTimer timer;
    /**
     * Lets the anonymous listeners below pass the activity as a Context.
     */
    private BookingConfirmationActivity activity = this;

    /**
     * Order matters: init finds the views that getIntentData writes into, and initToolbar sets
     * tVToolbarTimer before setTimer's ticks use it. getIntentData must also fill tripsDto and
     * boardingPointsArray before setViews reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_confirmation);

        init();
        initToolbar();
        getIntentData();
        setTimer();
        setViews();
        buttonContinueBookingAction();
    }

    public void init(){
        tVRoute = findViewById(R.id.tVRoute);
        llBottom = findViewById(R.id.llBottom);
        tVTripDate = findViewById(R.id.tVTripDate);
        tVFinalPrice = findViewById(R.id.tVFinalPrice);
        requestQueue = Volley.newRequestQueue(activity);
        lLMultiDetail = findViewById(R.id.lLMultiDetail);
        rVMultiDetails = findViewById(R.id.rVMultiDetails);
        lLConfirmation = findViewById(R.id.lLConfirmation);
        lLCustomerName = findViewById(R.id.lLCustomerName);
        eTCustomerName = findViewById(R.id.eTCustomerName);
        eTCustomerEmailID = findViewById(R.id.eTCustomerEmailID);
        confirmationInclude = findViewById(R.id.confirmationInclude);
        spinnerBoardingPoint = findViewById(R.id.spinnerBoardingPoint);
        eTCustomerPhoneNumber = findViewById(R.id.eTCustomerPhoneNumber);
        buttonContinueBooking = findViewById(R.id.buttonContinueBooking);
        nestedScrollConfirmation = findViewById(R.id.nestedScrollConfirmation);
        inflater = LayoutInflater.from(activity);
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait..");
        progressDialog.setCancelable(false);
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        listener = this;
        gson = new Gson();
        selectedSeats = new ArrayList<>();
        // Keeps the soft keyboard closed when the screen opens, even though it has edit fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void initToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        tVToolbarTimer = toolbar.findViewById(R.id.tVToolbarTimer);
        // Placeholder text until the countdown's first tick replaces it.
        tVToolbarTimer.setText(R.string.timer_text);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Expects the extras "busDetails" (the trip), "from" and "to", "totalPrice", "selectedSeat" (a
     * JSON array of seat names) and "response" (JSON with ticket serial and boarding points). A
     * JSONException is only logged.
     */
    public void getIntentData(){
        try {
            tripsDto = getIntent().getParcelableExtra("busDetails");
            route = getIntent().getStringExtra("from") + "-" + getIntent().getStringExtra("to");
            tVRoute.setText(route);
            tVTripDate.setText(tripsDto.getDate());
            // A multi-price trip's total comes from the chosen price types instead, so the passed
            // total is ignored.
            selectedSeatAmount = tripsDto.isMultiPrice() ? "" : getIntent().getStringExtra("totalPrice");
            inputTypeCode = tripsDto.getInputTypeCode();
            Type selectedSeatsItemType = new TypeToken<List<String>>() {
            }.getType();
            // Example: the text ["A1","B2"] gives the list [A1, B2], and the loop below makes
            // selectedSeatName "A1, B2, ".
            selectedSeats = gson.fromJson(getIntent().getStringExtra("selectedSeat"), selectedSeatsItemType);
            for (int i = 0; i < selectedSeats.size(); i++)
                selectedSeatName = selectedSeatName + selectedSeats.get(i) + ", ";
            // The ticket serial read here keys every later request: passenger info, confirmation,
            // cancel and the saved ticket.
            JSONObject response = new JSONObject(getIntent().getStringExtra("response"));
            ticketSerialNumber = response.getString("ticketSrlNo");
            boardingPointsArray = response.getJSONArray("boardingPoints");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the boarding-point spinner, shows the starting price and, for any input type other
     * than 1, swaps the single name field for the per-seat rows.
     */
    public void setViews() {
        List<String> boardingPoints = new ArrayList<>();
        for (int i = 0; i < boardingPointsArray.length(); i++) {
            try {
                boardingPoints.add(boardingPointsArray.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ArrayAdapter<String> pointSpinnerAdapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_item, boardingPoints);
        pointSpinnerAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spinnerBoardingPoint.setAdapter(pointSpinnerAdapter);
        // The "Rs. " prefix matters: callESewaSdk cuts the first four characters of this text to
        // get the amount.
        if (tripsDto.isMultiPrice())
            tVFinalPrice.setText("Rs. " + finalPrice);
        else
            tVFinalPrice.setText("Rs. " + selectedSeatAmount);
        if (inputTypeCode != 1) {
            setMultiDetailsAdapter();
            lLCustomerName.setVisibility(View.GONE);
            lLMultiDetail.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The adapter gets the listener so row edits come back here. prepareMultiDetailPostList builds
     * the matching data list, one entry per seat in selectedSeats order.
     */
    private void setMultiDetailsAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        MultiDetailsAdapter multiDetailsAdapter = new MultiDetailsAdapter(activity, tripsDto, selectedSeats, listener);
        rVMultiDetails.setLayoutManager(layoutManager);
        rVMultiDetails.setAdapter(multiDetailsAdapter);
        // With nested scrolling off, the list scrolls as part of the outer scroll view instead of
        // on its own.
        rVMultiDetails.setNestedScrollingEnabled(false);
        prepareMultiDetailPostList();
    }

    /**
     * Builds one MultiDetailDTO per seat, indexed like selectedSeats, which is the index the
     * listener callbacks use. For codes 2 and 4 each seat gets one bean per trip passenger-detail
     * field, with only the id copied. Example: 2 seats and 3 fields give 2 DTOs with 3 beans each.
     */
    private void prepareMultiDetailPostList() {
        multiDetailDTOList = new ArrayList<>();
        for (int i = 0; i < selectedSeats.size(); i++) {
            MultiDetailDTO multiDetailDTO = new MultiDetailDTO();
            multiDetailDTO.setSeat(selectedSeats.get(i));
            if (inputTypeCode == 2 || inputTypeCode == 4) {
                List<MultiDetailDTO.PassengerDetailBean> passengerDetailBeans = new ArrayList<>();
                for (int j = 0; j < tripsDto.getPassengerDetail().size(); j++) {
                    MultiDetailDTO.PassengerDetailBean passengerDetailBean = new MultiDetailDTO.PassengerDetailBean();
                    passengerDetailBean.setId(tripsDto.getPassengerDetail().get(j).getId());
                    passengerDetailBeans.add(passengerDetailBean);
                }
                multiDetailDTO.setPassengerDetail(passengerDetailBeans);
            }
            multiDetailDTOList.add(multiDetailDTO);
        }
    }

    public void setTimer(){
        // 420000 ms is seven minutes, ticking every 1000 ms.
        timer = new CountDownTimer(420000, 1000) {
            @Override
            public void onTick(long l) {
                // Example: l = 125000 gives 0 h, 2 - 0 = 2 min and 125 - 120 = 5 s, so "00:02:05".
                // The hours part is always 00 under this seven-minute limit.
                String timerProgressText = String.format(Locale.US, "%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(l),
                        TimeUnit.MILLISECONDS.toMinutes(l) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(l)),
                        TimeUnit.MILLISECONDS.toSeconds(l) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(l))
                );
                // show only minutes and seconds
                tVToolbarTimer.setText(timerProgressText.substring(3, timerProgressText.length()));
            }

            // On expiry the end text replaces the clock and the time-out dialog leads to
            // cancelling the hold.
            @Override
            public void onFinish() {
                tVToolbarTimer.setText(R.string.timer_end_text);
                showTimeOutDialog();
            }
        }.start();
    }

    /**
     * Not cancelable, so the only way out is OK, which runs cancelTrip to release the seats and
     * close the screen.
     */
    public void showTimeOutDialog() {
        AlertDialog.Builder alertBox = AppUtils.getAlertBox(activity, "Booking timed out!", "Your booking time has run out. \n Please select seat again to reserve your trip.");
        alertBox.setCancelable(false);
        alertBox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                cancelTrip();
            }
        });
        alertBox.show();
    }

    @Override
    protected void onDestroy() {
        // A destroyed screen's countdown must not time out the hold later.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * A non-null passengerName is a name edit. Otherwise priceId is the chosen price type, stored
     * as a string id, and only that case recomputes the total.
     */
    @Override
    public void onPriceDetailChange(int groupPos, int priceId, String passengerName) {
        MultiDetailDTO multiDetailDTO = multiDetailDTOList.get(groupPos);
        if (passengerName != null)
            multiDetailDTO.setName(passengerName);
        else
            multiDetailDTO.setId(String.valueOf(priceId));
        multiDetailDTOList.set(groupPos, multiDetailDTO);
        if (passengerName == null)
            selectedPriceType();
    }

    /**
     * Recomputes the total from scratch on each change. Seats with no id or "-1" are skipped.
     * Example: ids "3" and "5" priced "800" and "1000" give 1800.0, shown as "Rs. 1800.0".
     * valueEmpty also clears valid here, but validation resets it before use.
     */
    private void selectedPriceType() {
        finalPrice = 0;
        for (int i = 0; i < multiDetailDTOList.size(); i++) {
            String id = multiDetailDTOList.get(i).getId();
            if (valueEmpty(id, true))
                continue;
            for (int j = 0; j < tripsDto.getTicketPriceList().size(); j++) {
                TripsDto.TicketPriceListBean priceListBean = tripsDto.getTicketPriceList().get(j);
                // The DTO keeps the id as a string, so the list id is turned into a string to
                // compare.
                if (id.equals(String.valueOf(priceListBean.getId())))
                    finalPrice = finalPrice + Double.valueOf(priceListBean.getPriceInRs());
            }
        }
        tVFinalPrice.setText("Rs. " + String.valueOf(finalPrice));
    }


    /**
     * passengerNo indexes the bean list made in prepareMultiDetailPostList, so this needs that
     * list to exist, which is only the case for codes 2 and 4.
     */
    @Override
    public void onMultiDetailTextChange(int pos, int passengerNo, String passengerDetail) {
        MultiDetailDTO multiDetailDTO = multiDetailDTOList.get(pos);
        List<MultiDetailDTO.PassengerDetailBean> passengerDetailBeans = multiDetailDTO.getPassengerDetail();
        MultiDetailDTO.PassengerDetailBean detailBean = passengerDetailBeans.get(passengerNo);
        detailBean.setDetail(passengerDetail);
        passengerDetailBeans.set(passengerNo, detailBean);
        multiDetailDTO.setPassengerDetail(passengerDetailBeans);
        multiDetailDTOList.set(pos, multiDetailDTO);
    }

    /**
     * On failure the fields show inline errors. For codes other than 1 an alert is added, because
     * per-seat rows carry no inline error here.
     */
    public void buttonContinueBookingAction() {

        buttonContinueBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTextFromEditForm();
                if (validation())
                    showDialog();
                else {
                    if (inputTypeCode != 1)
                        AppUtils.showAlertBox(activity, "Incomplete Data!", "Please fill up the entire form to book your trip.");
                }
            }
        });
    }


    /**
     * selectedBoardingPlace is read only when boarding points exist; otherwise it keeps its
     * earlier value, "" at first.
     */
    public void getTextFromEditForm() {
        if (boardingPointsArray.length() > 0)
            selectedBoardingPlace = spinnerBoardingPoint.getSelectedItem().toString();
        name = eTCustomerName.getText().toString();
        email = eTCustomerEmailID.getText().toString();
        phoneNum = eTCustomerPhoneNumber.getText().toString();
    }

    /**
     * Every check runs, without stopping at the first failure, so all bad fields are flagged at
     * once. Email is optional and checked only when filled. "--Select--" in the spinner counts as
     * no choice.
     */
    public boolean validation() {
        valid = true;
        if (selectedBoardingPlace.equals("--Select--"))
            spinnerError(spinnerBoardingPoint);
        if (!email.isEmpty()) {
            if (!isValidEmail(email))
                validationErrorAction(eTCustomerEmailID, "Invalid email format");
        }
        checkEmptyValue(phoneNum, eTCustomerPhoneNumber, true);
        if (inputTypeCode == 1)
            checkEmptyValue(name, eTCustomerName, false);
        else
            multiDetailValidation();
        return valid;
    }

    /**
     * An empty value gets "required!". For the mobile case a filled value must also pass the
     * format check.
     */
    private void checkEmptyValue(String value, EditText editText, boolean mobile) {
        if (value.isEmpty())
            validationErrorAction(editText, "required!");
        else if (mobile) {
            if (!AppUtils.isMobileNumberValid(phoneNum))
                validationErrorAction(eTCustomerPhoneNumber, "Invalid mobile number format");
        }
    }

    public void validationErrorAction(EditText editText, String error) {
        editText.setError(error);
        valid = false;
    }

    /**
     * The cast holds because the adapter's simple_spinner_item layout shows the selected item as a
     * TextView; the error is set and coloured on that view.
     */
    public void spinnerError(Spinner spinner) {
        valid = false;
        TextView errorText = (TextView) spinner.getSelectedView();
        errorText.setError("Select boarding point");
        errorText.setTextColor(Color.RED); //just to highlight that this is an error (ofcourse).
        errorText.setTextSize(15);

    }

    /**
     * Unlike validation, this stops at the first gap. For codes 2 and 4 the inner break leaves the
     * detail loop on an empty bean, and the !valid check then leaves the seat loop. For codes 3
     * and 4 a missing or "-1" price id ends it, and for code 3 so does a missing name.
     */
    private void multiDetailValidation() {
        for (int i = 0; i < multiDetailDTOList.size(); i++) {
            MultiDetailDTO multiDetailDTO = multiDetailDTOList.get(i);
            if (inputTypeCode == 2 || inputTypeCode == 4) {
                for (int j = 0; j < tripsDto.getPassengerDetail().size(); j++) {
                    if (valueEmpty(multiDetailDTO.getPassengerDetail().get(j).getDetail(), false))
                        break;
                }
                if (!valid)
                    break;
            }
            if (inputTypeCode == 3 || inputTypeCode == 4) {
                if (valueEmpty(multiDetailDTO.getId(), true))
                    break;
                if (inputTypeCode == 3) {
                    if (valueEmpty(multiDetailDTO.getName(), false))
                        break;
                }
            }
        }
    }

    /**
     * Returns true and clears valid when the value is empty. When id is true, "-1" is also treated
     * as no selection and does the same.
     */
    private boolean valueEmpty(String value, boolean id) {
        if (AppUtils.isEmpty(value)) {
            valid = false;
            return true;
        }
        if (id) {
            if (value.equals("-1"))
                valid = false;
        }
        return id && value.equals("-1");
    }

    public boolean isValidEmail(String email) {
        String regEx =
                "^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Fills and slides up the confirmation panel, then wires the pay button. Paying needs a
     * connection; the progress dialog opened here is closed by notifyServer's listeners.
     */
    public void showDialog() {
        initConfirmDialog();
        showConfirmation();
        AppUtils.hideKeyboard(activity, eTCustomerPhoneNumber);
        tVPayWithEsewa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isConnectionAvailable(activity)) {
                    System.out.println("inform server");
                    progressDialog.show();
                    notifyServer();
                } else
                    AppUtils.showInternetDialog(activity);
            }
        });
    }

    /**
     * These views belong to the included confirmation layout, so the activity's findViewById
     * reaches them.
     */
    public void initConfirmDialog() {
        textView(R.id.tVConfirmName).setText(name);
        textView(R.id.tVConfirmRoute).setText(route);
        textView(R.id.tVConfirmPhoneNum).setText(phoneNum);
        textView(R.id.tVConfirmDate).setText(tripsDto.getDate());
        textView(R.id.tVConfirmBusType).setText(tripsDto.getBusType());
        textView(R.id.tVConfirmDeparture).setText(selectedBoardingPlace);
        textView(R.id.tVConfirmOperatorName).setText(tripsDto.getOperator());
        textView(R.id.tVConfirmEmail).setText(email.equals("") ? "--" : email);
        // The confirmed price is copied from the shown text, so it keeps the "Rs. " prefix.
        textView(R.id.tVConfirmPrice).setText(tVFinalPrice.getText().toString());
        textView(R.id.tVPassengerCount).setText(String.valueOf(selectedSeats.size()) + " Passengers");
        // Drops the trailing comma: "A1, B2, " trims to "A1, B2," (7 chars), and substring(0, 6)
        // gives "A1, B2". This needs at least one seat, since an empty name gives an end index of
        // -1.
        textView(R.id.tVConfirmSeats).setText(selectedSeatName.substring(0, selectedSeatName.trim().length() - 1));
        LinearLayout rating = findViewById(R.id.lLConfirmRating);
        // Rating shows only when positive; INVISIBLE keeps its space in the layout.
        if (tripsDto.getRating() > 0) {
            textView(R.id.tVConfirmRating).setText(String.valueOf(tripsDto.getRating()));
            rating.setVisibility(View.VISIBLE);
        } else
            rating.setVisibility(View.INVISIBLE);

        tVPayWithEsewa = findViewById(R.id.tVPayWithEsewa);
        TextView tVConfirmName = findViewById(R.id.tVConfirmName);
        RecyclerView rVMultiDetail = findViewById(R.id.rVMultiDetailsConfirm);
        // Codes above 1 list each seat's details through the confirm adapter; code 1 shows the
        // single name instead.
        if (inputTypeCode > 1) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            MultiDetailConfirmAdapter adapter = new MultiDetailConfirmAdapter(activity, inputTypeCode, tripsDto, multiDetailDTOList);
            rVMultiDetail.setLayoutManager(layoutManager);
            rVMultiDetail.setAdapter(adapter);
            rVMultiDetail.setVisibility(View.VISIBLE);
            tVConfirmName.setVisibility(View.GONE);
        }

        else {
            tVConfirmName.setText(name);
            tVConfirmName.setVisibility(View.VISIBLE);
            rVMultiDetail.setVisibility(View.GONE);
        }
    }

    private TextView textView(int id) {
        return findViewById(id);
    }

    /**
     * fillAfter keeps the panel where the slide ends. The form and bottom bar are hidden only once
     * the animation ends, so they stay behind the panel while it moves. onBackPressed relies on
     * the panel being VISIBLE to pick its path.
     */
    public void showConfirmation() {
        Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_to_top);
        bottomUp.setInterpolator(new AccelerateDecelerateInterpolator());
        bottomUp.setFillAfter(true);
        bottomUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llBottom.setVisibility(View.GONE);
                nestedScrollConfirmation.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        lLConfirmation.startAnimation(bottomUp);
        lLConfirmation.setVisibility(View.VISIBLE);
        confirmationInclude.setVisibility(View.VISIBLE);
    }

    /**
     * The form is restored before the slide so it shows as the panel moves away; the panel is set
     * GONE only when the animation ends.
     */
    public void hideConfirmation() {
        llBottom.setVisibility(View.VISIBLE);
        nestedScrollConfirmation.setVisibility(View.VISIBLE);
        Animation topDown = AnimationUtils.loadAnimation(this, R.anim.top_to_bottom);
        topDown.setInterpolator(new AccelerateDecelerateInterpolator());
        topDown.setFillAfter(true);
        topDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lLConfirmation.setVisibility(View.GONE);
                confirmationInclude.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        lLConfirmation.startAnimation(topDown);
    }

    /**
     * Code 1 sends the single name. Other codes send the per-seat list, turned into JSON by Gson
     * and parsed into a JSONArray so it nests as an array and not as a quoted string.
     */
    public void notifyServer() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", tripsDto.getId());
            jsonObject.put("email", email);
            jsonObject.put("contactNumber", phoneNum);
            jsonObject.put("boardingPoint", selectedBoardingPlace);
            jsonObject.put("ticketSrlNo", ticketSerialNumber);
            if (inputTypeCode == 1)
                jsonObject.put("name", name);
            else
                jsonObject.put(getDetailKey(), new JSONArray(gson.toJson(multiDetailDTOList)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // errorListener(false) shows the general error message.
        APIRequest apiRequest = new APIRequest(Request.Method.POST, APIs.passengerInfo, jsonObject,
                informServerResponse(), errorListener(false));
        AppUtils.customizeRequest(apiRequest);
        requestQueue.add(apiRequest);
    }

    /**
     * Code 2 maps to "passengerTypeDetail" and 3 to "passengerPriceDetail"; any other code, which
     * in practice is 4, maps to "passengerFullDetail".
     */
    private String getDetailKey() {
        String detailKey;
        if (inputTypeCode == 2)
            detailKey = "passengerTypeDetail";
        else if (inputTypeCode == 3)
            detailKey = "passengerPriceDetail";
        else
            detailKey = "passengerFullDetail";
        return detailKey;
    }

    /**
     * Status 1 lets payment go ahead. The countdown stops first so the hold can't time out during
     * payment, then the merchant credentials from the reply feed callESewaSdk. Any other status
     * shows the server message and leaves the panel open.
     */
    private Response.Listener<JSONObject> informServerResponse() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response:: " + response);
                progressDialog.dismiss();
                try {
                    int status = response.getInt("status");
                    if (status == 1) {
                        timer.cancel();
                        tVToolbarTimer.setText(getString(R.string.timer_end_text));
                        merchantId = response.getString("merchant_id");
                        merchantSecret = response.getString("merchant_secret");
                        callESewaSdk();
                    } else
                        AppUtils.showAlertBox(activity, "Error!", response.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.JSONExceptionDialog(activity);
                }
            }
        };
    }

    /**
     * The toolbar up arrow goes through onBackPressed, so it either hides the panel or cancels the
     * trip.
     */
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

    /**
     * Builds a live-environment configuration from the server's merchant credentials. It passes
     * the amount, the app name and the ticket serial as the payment's product fields.
     */
    private void callESewaSdk() {
        System.out.println("merchantId:: " + merchantId);
        ESewaConfiguration eSewaConfiguration = new ESewaConfiguration()
                .clientId(merchantId)
                .secretKey(merchantSecret)
                .environment("live");
        // strip the "Rs. " prefix
        String finalPriceStr = tVFinalPrice.getText().toString();
        // Example: "Rs. 1800.0" becomes "1800.0".
        finalPriceStr = finalPriceStr.substring(4, finalPriceStr.length());
        System.out.println("finalPrice:: " + finalPriceStr);
        ESewaPayment eSewaPayment = new ESewaPayment(finalPriceStr, getString(R.string.app_name),
                ticketSerialNumber, "https://www.booking-portal.example");
        Intent eSewaIntent = new Intent(activity, ESewaPaymentActivity.class);
        eSewaIntent.putExtra("com.esewa.android.sdk.config", eSewaConfiguration);
        eSewaIntent.putExtra("com.esewa.android.sdk.payment", eSewaPayment);
        // ActivityOptions custom animations need API 16, so older devices start the payment screen
        // without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            startActivityForResult(eSewaIntent, REQUEST_CODE_PAYMENT, ActivityOptions.
                    makeCustomAnimation(activity, R.anim.anim1, R.anim.anim2).toBundle());
        else
            startActivityForResult(eSewaIntent, REQUEST_CODE_PAYMENT);
    }

    /**
     * Three outcomes. RESULT_OK reads the payment reference from the confirmation JSON and goes on
     * to confirm. Result code 2 shows the message in the same extra and cancels the hold. Anything
     * else lets the user retry payment or cancel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                System.out.println("result success");
                String paymentConfirmation = data.getStringExtra("com.esewa.android.sdk.paymentConfirmation");
                try {
                    JSONObject paymentDetails = new JSONObject(paymentConfirmation);
                    JSONObject transactionDetails = paymentDetails.getJSONObject("transactionDetails");
                    transactionId = transactionDetails.getString("referenceId");
                    System.out.println("referenceId:: " + transactionId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                System.out.println("Proof of Payment" + paymentConfirmation);
                checkNetAndConfirm();
            } else if (resultCode == 2) {
                System.out.println("some shit invalid");
                String message = data.getStringExtra("com.esewa.android.sdk.paymentConfirmation") + "\nPlease select seat again.";
                AppUtils.getAlertBox(activity, "Error!", message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        cancelRequest();
                    }
                }).show();

            } else {
                AppUtils.getAlertBox(activity, "Error!", "Payment incomplete.\nDo you wish to continue to payment again?")
                .setPositiveButton("Continue payment", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        callESewaSdk();
                    }
                }).setNegativeButton("Cancel Booking", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        cancelRequest();
                    }
                }).show();
            }
        }
    }

    /**
     * By now payment has gone through, so the offline dialog is not cancelable and offers only Try
     * Again, which calls this method again until a connection exists.
     */
    private void checkNetAndConfirm() {
        if (AppUtils.isConnectionAvailable(activity)) {
            progressDialog.setMessage("Finalising your booking...");
            progressDialog.show();
            confirmationApiCall();
        } else {
            progressDialog.dismiss();
            AlertDialog.Builder alertDialog = AppUtils.getAlertBox(activity, "Error!", "Please check your connection to finalise your booking!" +
                    "\nWarning: Without this final process you ticket will not be issued.");
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    checkNetAndConfirm();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Sends the trip id, payment reference and ticket serial. errorListener(true) answers a failed
     * request with a retry dialog that calls checkNetAndConfirm.
     */
    public void confirmationApiCall() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", tripsDto.getId());
            jsonObject.put("refId", transactionId);
            jsonObject.put("ticketSrlNo", ticketSerialNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        APIRequest confirmTicketRequest = new APIRequest(Request.Method.POST, APIs.paymentConfirm, jsonObject,
                confirmTicketResponse(), errorListener(true));
        AppUtils.customizeRequest(confirmTicketRequest);
        requestQueue.add(confirmTicketRequest);
    }

    /**
     * Status 1 saves the ticket locally before the issued dialog; any other status shows the
     * message with a Retry that runs the confirmation again.
     */
    private Response.Listener<JSONObject> confirmTicketResponse() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                try {
                    System.out.println(response);
                    int status = response.getInt("status");
                    if (status == 1) {
                        saveTicket();
                        ticketIssuedDialog();
                    } else
                        AppUtils.getAlertBox(activity, "Error!", response.getString("message")).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                checkNetAndConfirm();
                            }
                        }).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.JSONExceptionDialog(activity);
                }
            }
        };
    }

    /**
     * The null parent is fine because the AlertDialog hosts the view. Finishing here returns
     * RESULT_CANCELED with an empty intent, unlike the cancel path, which returns RESULT_OK with a
     * seat layout.
     */
    public void ticketIssuedDialog() {
        View ticketIssuedView = inflater.inflate(R.layout.layout_ticket_issued, null);
        Button buttonFinishBooking = ticketIssuedView.findViewById(R.id.buttonFinishBooking);
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).setView(ticketIssuedView).create();
        alertDialog.show();
        buttonFinishBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                setResult(Activity.RESULT_CANCELED, intent);
                alertDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Stores a ticket summary under "issuedTickets" as JSON array text. totalAmount is the
     * computed total for multi-price trips and the passed amount otherwise; selectedSeat keeps its
     * trailing ", ".
     */
    public void saveTicket() {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("route", route);
            jsonObject.put("operatorName", tripsDto.getOperator());
            jsonObject.put("totalAmount", tripsDto.isMultiPrice() ? String.valueOf(finalPrice) : selectedSeatAmount);
            jsonObject.put("departureDate", tripsDto.getDate());
            jsonObject.put("boardingPoint", selectedBoardingPlace);
            jsonObject.put("ticketSerialNum", ticketSerialNumber);
            jsonObject.put("selectedSeat", selectedSeatName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = preferences.edit();
        if (preferences.contains("issuedTickets")) {
            // append the ticket to the stored JSON array text by replacing its closing bracket
            String tickets = preferences.getString("issuedTickets", ""); //"" by default
            // Example: "[{a}]" loses its last character to give "[{a}", then adds ",{b}]" to give
            // "[{a},{b}]". This needs the stored text to end in "]" and hold at least one element,
            // which the else branch ensures for the first ticket.
            tickets = tickets.substring(0, preferences.getString("issuedTickets", "").length() - 1) + "," + jsonObject.toString() + "]";
            editor.putString("issuedTickets", tickets);
            editor.apply();
        } else {
            jsonArray.put(jsonObject);
            editor.putString("issuedTickets", jsonArray.toString());
            editor.apply();
        }
    }

    /**
     * super is never called, so back does not close the screen directly. From the form it only
     * closes once the cancel request succeeds.
     */
    @Override
    public void onBackPressed() {
        if (lLConfirmation.getVisibility() == View.VISIBLE)
            hideConfirmation();
        else
            cancelTrip();
    }

    /**
     * The countdown stops first so it can't fire its own cancel later. Offline, only the internet
     * dialog shows and the screen stays open with the timer stopped.
     */
    private void cancelTrip() {
        timer.cancel();
        if (AppUtils.isConnectionAvailable(activity))
            cancelRequest();
        else
            AppUtils.showInternetDialog(activity);
    }

    /**
     * Releases the held seats by trip id and ticket serial. Both cancel paths after a failed
     * payment and the back and time-out paths end here.
     */
    public void cancelRequest() {
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", tripsDto.getId());
            jsonObject.put("ticketSrlNo", ticketSerialNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        APIRequest apiRequest = new APIRequest(Request.Method.POST, APIs.cancelQueue, jsonObject,
                cancelTripsResponse(), errorListener(false));
        AppUtils.customizeRequest(apiRequest);
        requestQueue.add(apiRequest);
    }

    /**
     * Status 1 returns the column count as "columnNo" and the seat layout JSON text as "seatList"
     * with RESULT_OK, then finishes. Any other status or bad JSON closes the dialog and leaves the
     * screen open.
     */
    private Response.Listener<JSONObject> cancelTripsResponse() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response:: " + response);
                try {
                    int status = response.getInt("status");
                    if (status == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("columnNo", response.getInt("noOfColumn"));
                        intent.putExtra("seatList", response.getJSONArray("seatLayout").toString());
                        setResult(RESULT_OK, intent);
                        progressDialog.dismiss();
                        finish();
                    } else {
                        progressDialog.dismiss();
                        AppUtils.showAlertBox(activity, "Error!", response.getString("message"));
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    AppUtils.JSONExceptionDialog(activity);
                }
            }
        };
    }

    /**
     * confirm is true only for the payment confirmation request. That case gets a fixed-text,
     * non-cancelable retry dialog, since the ticket is not issued until it succeeds. Other
     * requests show AppUtils' message for the Volley error.
     */
    private Response.ErrorListener errorListener(boolean confirm) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                error.printStackTrace();
                if (confirm) {
                    AlertDialog.Builder alertBox = AppUtils.getAlertBox(activity, "Error!", "Please select the printing device");
                    alertBox.setCancelable(false);
                    alertBox.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            checkNetAndConfirm();
                        }
                    });
                    alertBox.show();
                } else
                    AppUtils.showAlertBox(activity, "Error!", AppUtils.errorMessage(error));
            }
        };
    }
}
