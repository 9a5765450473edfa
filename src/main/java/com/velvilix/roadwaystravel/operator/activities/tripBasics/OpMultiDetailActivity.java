/*
 * Collects per-seat passenger data for an operator booking and posts it to the passenger-info API.
 * onCreate reads the trip, seats and stop ids from the launching Intent, picks the price list that
 * fits the chosen stops, and hands it to a RecyclerView adapter. That adapter's callbacks fill
 * multiDetailDTOList, which holds one entry per seat. Each price-type choice re-sums the shown
 * total, and Continue validates every entry before bookSeat builds the JSON request. On success
 * the raw response goes back to the caller as the activity result and the screen closes.
 */
package com.velvilix.roadwaystravel.operator.activities.tripBasics;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.customer.DTOs.MultiDetailDTO;
import com.velvilix.roadwaystravel.customer.listeners.MultiDetailsListener;
import com.velvilix.roadwaystravel.operator.DTOs.OPBookRequestDTO;
import com.velvilix.roadwaystravel.operator.DTOs.OpTripDto;
import com.velvilix.roadwaystravel.operator.adapter.OpMultiDetailsAdapter;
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

public class OpMultiDetailActivity extends AppCompatActivity implements MultiDetailsListener {

    private Integer pickupId, midPointId, dropId;
    private OpTripDto tripsDto;
    private RecyclerView rVMultiDetails;
    private TextView tVFinalPrice;

    private Gson gson;
    private double finalPrice = 0.0;
    /**
     * Shared result flag: multiDetailValidation resets it to true and valueEmpty clears it on any
     * missing value. selectedPriceType also calls valueEmpty, which is harmless because validation
     * resets the flag first.
     */
    private boolean valid;
    /**
     * Decides what each seat needs: codes 2 and 4 collect passenger detail text, and codes 3 and 4
     * require a price-type choice.
     */
    private int inputTypeCode = 0;
    private String selectedSeatAmount = "", selectedSeatName = "";

    private List<OpTripDto.PriceListBean> selectedPriceList;
    private List<String> selectedSeats;
    private List<MultiDetailDTO> multiDetailDTOList;
    /**
     * Lets the anonymous listeners refer to the activity, since this would mean the listener
     * there.
     */
    private OpMultiDetailActivity activity = this;
    private AlertDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_op_multi_detail);

        // The order matters: init loads the Intent data that multiPriceAction needs, and
        // selectedPriceList must be chosen before setMultiDetailsAdapter passes it on.
        init();
        initToolbar();
        multiPriceAction();
        setMultiDetailsAdapter();
    }

    private void init() {
        tVFinalPrice = findViewById(R.id.tVFinalPrice);
        rVMultiDetails = findViewById(R.id.rVMultiDetails);
        gson = new Gson();

        // The launcher must supply tripDetail and selectedSeat, or the calls that follow throw
        // NullPointerException.
        tripsDto = getIntent().getParcelableExtra("tripDetail");
        inputTypeCode = tripsDto.getInputTypeCode();

        selectedSeatAmount = getIntent().getStringExtra("tPrice");

        String seatsArrayString = getIntent().getStringExtra("selectedSeat");
        // Stop ids arrive as serializable Integers so that an absent id stays null, and a null
        // midPointId sends multiPriceAction down the pickup/drop branch.
        dropId = (Integer) getIntent().getSerializableExtra("dropId");
        pickupId = (Integer) getIntent().getSerializableExtra("pickupId");
        midPointId = (Integer) getIntent().getSerializableExtra("midPointId");

        Type type = new TypeToken<List<String>>() {
        }.getType();
        selectedSeats = gson.fromJson(seatsArrayString, type);

        // Joins the seats with commas and trims the trailing one, so [A1, A2] gives "A1,A2," and
        // then "A1,A2". At least one seat is needed, because an empty list makes substring(0, -1)
        // throw.
        for (int x = 0; x < selectedSeats.size(); x++) {
            selectedSeatName = selectedSeatName + selectedSeats.get(x) + ",";
        }
        selectedSeatName = selectedSeatName.substring(0, selectedSeatName.length() - 1);

        findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (multiDetailValidation()) {
                    bookSeat();
                } else {
                    AppUtils.showAlertBox(activity, "Incomplete Data!", "Please fill up the entire form to book your trip.");
                }
            }
        });
    }

    private void initToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Passenger details");

    }

    private void multiPriceAction() {

        // A trip without per-seat pricing shows the fixed tPrice amount and leaves
        // selectedPriceList null. With per-seat pricing the total starts at Rs. 0.0 and grows as
        // price types are picked.
        if (tripsDto.getMultiDetail().equalsIgnoreCase("true")) {
            tVFinalPrice.setText("Rs. " + finalPrice);

            // Without a mid point, the price list comes from the pickup point if it is flagged as
            // a route. Otherwise it comes from the trip-wide ticket list when the drop id is 0,
            // and from the drop point in all other cases.
            if (midPointId == null) {
                OpTripDto.PickupPointBean pickupPointBean = new OpTripDto.PickupPointBean();
                for (int i = 0; i < tripsDto.getPickupPoint().size(); i++) {
                    OpTripDto.PickupPointBean pickupBean = tripsDto.getPickupPoint().get(i);
                    if (pickupId == pickupBean.getId()) {
                        pickupPointBean = pickupBean;
                        break;
                    }
                }
                OpTripDto.DropPointBean dropPointBean = new OpTripDto.DropPointBean();
                for (int i = 0; i < tripsDto.getDropPoint().size(); i++) {
                    OpTripDto.DropPointBean dropBean = tripsDto.getDropPoint().get(i);
                    if (dropId == dropBean.getId()) {
                        dropPointBean = dropBean;
                        break;
                    }
                }
                if (pickupPointBean.isRouteFlg()) {
                    selectedPriceList = pickupPointBean.getPriceList();
                } else if (dropPointBean.getId() == 0) {
                    selectedPriceList = tripsDto.getTicketPriceList();
                } else {
                    selectedPriceList = dropPointBean.getPriceList();
                }
            } else {
                // With a mid point, that point's own price list is used, and an unmatched id keeps
                // the fresh bean created here.
                OpTripDto.MidPointBean midPointBean = new OpTripDto.MidPointBean();
                for (int i = 0; i < tripsDto.getMidPoint().size(); i++) {
                    OpTripDto.MidPointBean midPoint = tripsDto.getMidPoint().get(i);
                    if (midPointId == midPoint.getId()) {
                        midPointBean = midPoint;
                        break;
                    }
                }
                selectedPriceList = midPointBean.getPriceList();
            }
        } else {
            tVFinalPrice.setText("Rs. " + selectedSeatAmount);
        }
    }

    private void setMultiDetailsAdapter() {
        rVMultiDetails.setLayoutManager(new LinearLayoutManager(activity));
        rVMultiDetails.setAdapter(new OpMultiDetailsAdapter(activity, tripsDto, selectedPriceList, selectedSeats, this));
        rVMultiDetails.setNestedScrollingEnabled(false);
        // The adapter's callbacks look up multiDetailDTOList by seat position, so the list is
        // built here, before the user can edit anything.
        prepareMultiDetailPostList();
    }

    private void prepareMultiDetailPostList() {
        multiDetailDTOList = new ArrayList<>();
        // There is one entry per selected seat, in the order of selectedSeats, so an adapter
        // seatPosition maps straight to an index here.
        for (int x = 0; x < selectedSeats.size(); x++) {
            MultiDetailDTO multiDetailDTO = new MultiDetailDTO();
            multiDetailDTO.setSeat(selectedSeats.get(x));

            // For input types 2 and 4, each seat gets one detail slot per trip passenger field,
            // holding only that field's id until onMultiDetailTextChange adds the text.
            if (inputTypeCode == 2 || inputTypeCode == 4) {
                List<MultiDetailDTO.PassengerDetailBean> passengerDetailBeans = new ArrayList<>();
                for (int i = 0; i < tripsDto.getPassengerDetail().size(); i++) {
                    MultiDetailDTO.PassengerDetailBean passengerDetailBean = new MultiDetailDTO.PassengerDetailBean();

                    OpTripDto.PassengerDetailBean passengerDetail = tripsDto.getPassengerDetail().get(i);
                    passengerDetailBean.setId(passengerDetail.getId());

                    passengerDetailBeans.add(passengerDetailBean);
                }
                multiDetailDTO.setPassengerDetail(passengerDetailBeans);
            }
            multiDetailDTOList.add(multiDetailDTO);
        }
    }

    @Override
    public void onPriceDetailChange(int seatPosition, int spinnerPosition, String seatName) {
        // A non-null seatName is a name edit and only stores the name. A null seatName means a
        // spinner change: its position is stored as the price-type id and the total is recomputed.
        MultiDetailDTO multiDetailDTO = multiDetailDTOList.get(seatPosition);
        if (seatName != null) {
            multiDetailDTO.setName(seatName);
        } else {
            multiDetailDTO.setId(String.valueOf(spinnerPosition));
        }
        multiDetailDTOList.set(seatPosition, multiDetailDTO);
        if (seatName == null) {
            selectedPriceType();
        }
    }

    /**
     * Re-sums from zero on every change. Each seat whose id is set and not -1 adds the priceInRs
     * of every price bean with a matching id, so seats with ids 1 and 2, priced 500 and 300, show
     * Rs.800.0.
     */
    private void selectedPriceType() {
        finalPrice = 0.0;
        for (int x = 0; x < multiDetailDTOList.size(); x++) {
            MultiDetailDTO multiDetailDTO = multiDetailDTOList.get(x);
            String passengerTypeId = multiDetailDTO.getId();

            if (!valueEmpty(passengerTypeId, true)) {
                for (int j = 0; j < selectedPriceList.size(); j++) {
                    OpTripDto.PriceListBean priceBean = selectedPriceList.get(j);
                    if (passengerTypeId.equals(String.valueOf(priceBean.getId()))) {
                        finalPrice = finalPrice + Double.valueOf(priceBean.getPriceInRs());
                    }
                }
            }
        }
        tVFinalPrice.setText("Rs." + finalPrice);
    }

    @Override
    public void onMultiDetailTextChange(int seatPosition, int multiDetailPosition, String detail) {
        // Writes the typed text into the seat's detail slot at multiDetailPosition. Those slots
        // exist only for input types 2 and 4, as created in prepareMultiDetailPostList.
        MultiDetailDTO multiDetailDTO = multiDetailDTOList.get(seatPosition);
        List<MultiDetailDTO.PassengerDetailBean> passengerDetailBeans = multiDetailDTO.getPassengerDetail();
        MultiDetailDTO.PassengerDetailBean passengerDetailBean = passengerDetailBeans.get(multiDetailPosition);
        passengerDetailBean.setDetail(detail);

        passengerDetailBeans.set(multiDetailPosition, passengerDetailBean);
        multiDetailDTO.setPassengerDetail(passengerDetailBeans);
        multiDetailDTOList.set(seatPosition, multiDetailDTO);
    }

    /**
     * Stops at the first seat with a missing value. valid ends false if any checked detail text is
     * empty, or if, for types 3 and 4, the price-type id is empty or -1. The inner break only
     * leaves the detail loop, so the check of valid that follows ends the seat loop.
     */
    private boolean multiDetailValidation() {
        valid = true;
        for (int x = 0; x < multiDetailDTOList.size(); x++) {
            MultiDetailDTO multiDetailDTO = multiDetailDTOList.get(x);

            if (inputTypeCode == 2 || inputTypeCode == 4) {
                for (int i = 0; i < tripsDto.getPassengerDetail().size(); i++) {
                    MultiDetailDTO.PassengerDetailBean passengerDetailBean = multiDetailDTO.getPassengerDetail().get(i);
                    if (valueEmpty(passengerDetailBean.getDetail(), false)) {
                        break;
                    }
                }
                if (!valid) {
                    break;
                }
            }
            if (inputTypeCode == 3 || inputTypeCode == 4) {
                if (valueEmpty(multiDetailDTO.getId(), true)) {
                    break;
                }
            }
        }
        return valid;
    }

    // For spinner values, "-1" also counts as empty (nothing selected).
    private boolean valueEmpty(String value, boolean spinnerFlag) {
        // Besides returning emptiness, this clears the shared valid flag as a side effect, and
        // that is how multiDetailValidation learns of failures.
        boolean empty = false;
        if (AppUtils.isEmpty(value)) {
            valid = false;
            empty = true;
        } else if (spinnerFlag) {
            if (value.equals("-1")) {
                valid = false;
                empty = true;
            }
        }
        return empty;
    }

    /**
     * Code 2 gives passengerTypeDetail and code 3 gives passengerPriceDetail. Any other code, such
     * as 4, keeps passengerFullDetail.
     */
    private String getDetailKey() {
        String detailKey = "passengerFullDetail";
        switch (inputTypeCode) {
            case 2:
                detailKey = "passengerTypeDetail";
                break;
            case 3:
                detailKey = "passengerPriceDetail";
                break;
        }
        return detailKey;
    }

    private void bookSeat() {
        // When offline, no dialog or request is created and the internet dialog is shown instead.
        if (AppUtils.isConnectionAvailable(activity)) {
            progressDialog = AppUtils.createProgressDialog(activity);
            progressDialog.show();

            double tripPrice = 0, discount = 0;
            JSONObject jsonObject = new JSONObject();
            try {
                String passengerDetails = "";
                // tPrice and discount must parse as doubles; a missing or non-numeric value throws
                // NumberFormatException, which this catch block does not handle.
                tripPrice = Double.parseDouble(selectedSeatAmount);
                discount = Double.parseDouble(getIntent().getStringExtra("discount"));
                int detailStatus = getIntent().getIntExtra("detailStatus", 2);
                passengerDetails = getIntent().getStringExtra("passengerDetails");
                String ticketSerialNumber = getIntent().getStringExtra("ticketSerialNumber");

                OPBookRequestDTO bookRequestDTO = new OPBookRequestDTO();
                bookRequestDTO.setMobileSrlNo(AppUtils.getDeviceId(activity));
                bookRequestDTO.setTicketSrlNo(ticketSerialNumber);
                bookRequestDTO.setInputTypeCode(inputTypeCode);
                bookRequestDTO.setPickupPointId(pickupId);
                bookRequestDTO.setMidPointId(midPointId);
                bookRequestDTO.setId(tripsDto.getId());
                bookRequestDTO.setPriceDefined(tripPrice);
                bookRequestDTO.setDropPointId(dropId);
                bookRequestDTO.setSeat(selectedSeats);
                bookRequestDTO.setDiscount(discount);
                bookRequestDTO.setDetailStatus(detailStatus);
                bookRequestDTO.setPassengerBasicDetail(gson.fromJson(passengerDetails, OPBookRequestDTO.PassengerBasicDetailBean.class));

                // Gson serialises the DTO, and the per-seat list is then added under the key from
                // getDetailKey, so the payload is the booking fields plus one array.
                jsonObject = new JSONObject(gson.toJson(bookRequestDTO));
                jsonObject.put(getDetailKey(), new JSONArray(gson.toJson(multiDetailDTOList)));

            } catch (JSONException e) {
                // If building the JSON fails, the trace is printed and the request below still
                // goes out with whatever jsonObject holds at that point.
                e.printStackTrace();
            }

            APIRequest request = new APIRequest(Request.Method.POST, APIs.opPassengerInfo, jsonObject,
                    seatResponse(), errorListener());
            request.setRetryPolicy(AppUtils.retryPolicy());
            Volley.newRequestQueue(activity).add(request);
        } else {
            AppUtils.showInternetDialog(activity);
        }
    }

    private Response.Listener<JSONObject> seatResponse() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response:: " + response);
                // The dialog is dismissed before parsing, so it closes even when the status field
                // is missing.
                progressDialog.dismiss();
                try {
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        Intent intent = new Intent();
                        // The caller receives the whole response as a string under tripResponse,
                        // with RESULT_OK.
                        intent.putExtra("tripResponse", response.toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        AppUtils.showAlertBox(activity, "Info!", response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // On a network or server error the screen stays open, so the user can press
                // Continue again.
                progressDialog.dismiss();
                AppUtils.showErrorDialog(activity, error);
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button, including its slide animation.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so that the exit uses the slide animations instead of the default
        // transition.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
    }
}
