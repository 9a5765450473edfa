/*
 * Lets an operator edit a trip template received through the intent and post it to the extend-trip
 * endpoint, together with the operator read from the intent. The template object selectedTemplate
 * is the shared state. Text watchers and the radio group write every edited field back into it,
 * the bus name and bus type dialogs replace its beans after the server confirms, and the pickup
 * and drop adapters edit its lists directly. A two-card flow is driven by the text of buttonNext,
 * while a sliding overlay edits points against snapshot lists that are restored on cancel. All
 * requests share one Volley queue and one progress dialog.
 */
package com.velvilix.roadwaystravel.operator.activities.templateSetting;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.OperatorDTO;
import com.velvilix.roadwaystravel.operator.DTOs.TripTemplateDTO;
import com.velvilix.roadwaystravel.operator.adapter.templateSettingAdapters.DropPointAdapter;
import com.velvilix.roadwaystravel.operator.adapter.templateSettingAdapters.PickupPointAdapter;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.hornet.dateconverter.DateConverter;
import com.hornet.dateconverter.DatePicker.DatePickerDialog;
import com.hornet.dateconverter.Model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtendTripActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Self reference used as Context and click listener inside anonymous classes, where this would
     * mean the inner object.
     */
    private ExtendTripActivity activity = this;
    private CardView cVStep1, cVStep2;
    private RelativeLayout rLMain;
    private LinearLayout lLRest;
    private RadioButton rBDay, rBNight;
    /**
     * Formats Gregorian dates as yyyy-MM-dd into fromDate and toDate, the values the date watchers
     * copy into the template.
     */
    private SimpleDateFormat df;
    private AlertDialog progressDialog;
    private Button buttonNext, btnAdd;
    private EditText eTSubDesc, eTDeparture, eTDestination;
    private TextView tVStepCount, tVExBusType, tVExBusName, tVDepartTime, tVSelectRoute, tVDateTo, tVDateFrom;
    private List<TripTemplateDTO> templateList;
    private OperatorDTO.OperatorsBean selectedOp;
    private ScrollView sVPickupPoint;
    private TripTemplateDTO selectedTemplate;
    private RequestQueue requestQueue;
    private Gson gson;
    private Calendar fromCalendar, toCalendar;
    /**
     * Gregorian dates last picked, in yyyy-MM-dd (the placeholder after a rejected pick); the date
     * watchers copy these, not the label text, into the template, so each must be assigned before
     * its label changes.
     */
    private String fromDate = "", toDate = "";
    /**
     * Keys telling the shared text watchers which template field a view feeds; only their
     * distinctness matters.
     */
    private final int busType = 0, busName = 1, departTime = 2, subDesc = 3, destStation = 4,
            departStation = 5, dateFrom = 6, dateTo = 7;
    /**
     * typeId holds BUS_NAME or BUS_TYPE for the current setup dialog and is sent to the server as
     * typeId; it stays set after the dialog closes and is read again when the save response
     * arrives.
     */
    private int typeId, BUS_NAME = 1, BUS_TYPE = 2;
    /**
     * Maps each existing detail name from the last setup list to its server id; filled by
     * setupDetailsSpinner and read by saveExisting and persistResponse.
     */
    private HashMap<String, Integer> detailsMap;
    /**
     * point selects the overlay mode: equal to pickupPoint means pickup points, and any other
     * value is handled as drop points. header labels the setup dialog and its messages. step2 and
     * cont are compared against label and button text to tell which step is shown.
     */
    private String point = "", header = "", step2 = "Step 2 of 2",
            pickupPoint = "Pickup Point", cont = "Continue";
    /**
     * Snapshots of the drop and pickup lists, taken at load and on every valid save; closing the
     * overlay rebuilds the live lists from them.
     */
    private List<TripTemplateDTO.DropPointsBean> ogDropList;
    private List<TripTemplateDTO.PickupPointsBean> ogPickupList;

    /**
     * Order matters: init binds views and creates the queue before listeners are wired, and the
     * watchers are registered before setTemplate fills the views, so filling them also passes each
     * value back through its watcher.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extend_trip);
        init();
        initToolBar();
        clickListeners();
        valueChangeListeners();
        setTemplate();
    }

    /**
     * Binds views, creates the date formatter, request queue, progress dialog and Gson, and reads
     * the operator from the intent extra operatorDTO; selectedOp is only used when the trip is
     * submitted.
     */
    private void init() {
        tVStepCount = findViewById(R.id.tVStepCount);
        buttonNext = findViewById(R.id.buttonNext);
        tVSelectRoute = findViewById(R.id.tVSelectRoute);
        tVExBusName = findViewById(R.id.tVExBusName);
        tVExBusType = findViewById(R.id.tVExBusType);
        cVStep1 = findViewById(R.id.cVStep1);
        cVStep2 = findViewById(R.id.cVStep2);
        rBNight = findViewById(R.id.rBNight);
        lLRest = findViewById(R.id.lLRest);
        rBDay = findViewById(R.id.rBDay);
        sVPickupPoint = findViewById(R.id.sVPickupPoint);
        rLMain = findViewById(R.id.rLMain);
        btnAdd = findViewById(R.id.btnAdd);
        eTSubDesc = findViewById(R.id.eTSubDesc);
        eTDeparture = findViewById(R.id.eTDeparture);
        eTDestination = findViewById(R.id.eTDestination);
        tVDepartTime = findViewById(R.id.tVDepartTime);
        tVDateTo = findViewById(R.id.tVDateTo);
        tVDateFrom = findViewById(R.id.tVDateFrom);

        df = new SimpleDateFormat("yyyy-MM-dd");

        requestQueue = Volley.newRequestQueue(activity);
        progressDialog = AppUtils.progressDialog(activity, "Please wait..");
        gson = new Gson();

        selectedOp = (OperatorDTO.OperatorsBean) getIntent().getSerializableExtra("operatorDTO");
    }

    /**
     * Installs the toolbar as the action bar with an up arrow, whose tap onOptionsItemSelected
     * routes to onBackPressed.
     */
    public void initToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Trip Setup");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Routes every tappable view to this activity's onClick, which switches on the view id.
     */
    private void clickListeners() {
        btnAdd.setOnClickListener(activity);
        buttonNext.setOnClickListener(activity);
        tVDepartTime.setOnClickListener(activity);

        findViewById(R.id.btnAddBusType).setOnClickListener(activity);
        findViewById(R.id.btnAddBusName).setOnClickListener(activity);
        findViewById(R.id.tVBack).setOnClickListener(activity);
        findViewById(R.id.btnSave).setOnClickListener(activity);
        findViewById(R.id.rLPickup).setOnClickListener(activity);
        findViewById(R.id.rLDrop).setOnClickListener(activity);
        findViewById(R.id.iVClosePickup).setOnClickListener(activity);
        findViewById(R.id.lLDateFrom).setOnClickListener(activity);
        findViewById(R.id.lLDateTo).setOnClickListener(activity);
        findViewById(R.id.iVShowDates).setOnClickListener(activity);
    }

    /**
     * Reads the template from the intent extra template and copies its values into the inputs.
     * getShift must equal Day or Night exactly to check a radio button, otherwise neither is
     * checked. Showing lLRest is what later lets buttonNext proceed.
     */
    private void setTemplate() {
        templateList = new ArrayList<>();
        selectedTemplate = (TripTemplateDTO) getIntent().getSerializableExtra("template");
        // templateList holds only this template; persistResponse finds it by id to store the
        // updated one.
        templateList.add(selectedTemplate);

        //keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Current dates
        selectedTemplate.setToDate(tVDateTo.getText().toString());
        // The template's dates start as whatever the date labels show at load, so if the labels
        // hold the -- date -- placeholder, validation refuses to submit until both dates are
        // picked.
        selectedTemplate.setFromDate(tVDateFrom.getText().toString());


        eTSubDesc.setText(selectedTemplate.getSubDescription());
        tVDepartTime.setText(selectedTemplate.getDepartureTime());
        eTDeparture.setText(selectedTemplate.getDepartureStation());
        tVExBusType.setText(selectedTemplate.getBusType().getName());
        tVExBusName.setText(selectedTemplate.getBusName().getName());
        tVSelectRoute.setText(selectedTemplate.getRoute().getName());
        eTDestination.setText(selectedTemplate.getDestinationStation());
        rBDay.setChecked(selectedTemplate.getShift().equals("Day"));
        rBNight.setChecked(selectedTemplate.getShift().equals("Night"));
        lLRest.setVisibility(View.VISIBLE);

        // Snapshot the initial lists so a cancelled overlay edit can return to them.
        setOgPickDropLists();
    }

    /**
     * Keeps selectedTemplate in step with the screen: each watcher writes the edited value into
     * the template field picked by its key, so nothing has to be collected from the views before
     * submit.
     */
    private void valueChangeListeners() {
        tVTextChangeListener(tVDateTo, dateTo);
        tVTextChangeListener(tVDateFrom, dateFrom);

        tVTextChangeListener(tVExBusName, busName);
        tVTextChangeListener(tVExBusType, busType);

        tVTextChangeListener(tVDepartTime, departTime);

        eTTextChangeListener(eTSubDesc, subDesc);
        eTTextChangeListener(eTDeparture, departStation);
        eTTextChangeListener(eTDestination, destStation);

        RadioGroup rGShift = findViewById(R.id.rGShift);
        rGShift.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's own label text becomes the shift value stored in the
                // template.
                String shift = ((RadioButton) findViewById(checkedId)).getText().toString();
                selectedTemplate.setShift(shift);
            }
        });
    }

    /**
     * Dispatches taps by view id; the time picker, the pickup overlay, the two-step cards and the
     * setup dialogs all start here.
     */
    @Override
    public void onClick(View v) {
        boolean check;
        switch (v.getId()) {
            case R.id.tVDepartTime:
                showHourPicker();
                break;

            // typeId and header must be set before fetchDataType because the request body, the
            // dialog labels and the later response handler all read them.
            case R.id.btnAddBusName:
                typeId = BUS_NAME;
                header = "Bus Name";
                fetchDataType(typeId);
                break;

            case R.id.btnAddBusType:
                typeId = BUS_TYPE;
                header = "Bus Type";
                fetchDataType(typeId);
                break;

            // Closing discards overlay edits by restoring the snapshot before sliding the overlay
            // away.
            case R.id.iVClosePickup:
                pickupDropCloseAction();
                hidePickupLayout();
                break;

            // Appends an empty bean to the live list for the current mode and rebuilds the adapter
            // so the new row appears; the row stays blank until edited in the adapter, and btnSave
            // rejects blank rows.
            case R.id.btnAdd:
                if (point.equalsIgnoreCase(pickupPoint)) {
                    TripTemplateDTO.PickupPointsBean bean = new TripTemplateDTO.PickupPointsBean();
                    List<TripTemplateDTO.PickupPointsBean> list = selectedTemplate.getPickupPoints();
                    list.add(bean);
                    selectedTemplate.setPickupPoints(list);
                } else {
                    TripTemplateDTO.DropPointsBean bean = new TripTemplateDTO.DropPointsBean();
                    List<TripTemplateDTO.DropPointsBean> list = selectedTemplate.getDropPoints();
                    list.add(bean);
                    selectedTemplate.setDropPoints(list);
                }
                populatePickupPoints();
                break;

            // point must be set before showPickupLayout, which labels the overlay and picks the
            // adapter from it.
            case R.id.rLPickup:
                point = pickupPoint;
                showPickupLayout();
                break;

            case R.id.rLDrop:
                point = "Drop Point";
                showPickupLayout();
                break;

            // Returns to step 1 and restores the Continue label that makes buttonNext advance to
            // step 2 again, and the step label that back presses read.
            case R.id.tVBack:
                showStep1();
                buttonNext.setText(cont);
                tVStepCount.setText("Step 1 of 2");
                break;

            // Save accepts the overlay only when every row is complete: a pickup row needs a point
            // and a time, plus a nonzero ticket price when its route flag is set; a drop row
            // always needs a point and a nonzero price. One bad row fails the whole list, e.g.
            // three complete pickups and one with an empty time keep the overlay open.
            case R.id.btnSave:
                check = true;
                if (point.equalsIgnoreCase(pickupPoint)) {
                    for (int i = 0; i < selectedTemplate.getPickupPoints().size(); i++) {
                        TripTemplateDTO.PickupPointsBean bean = selectedTemplate.getPickupPoints().get(i);
                        if (AppUtils.isEmpty(bean.getPoint()) || AppUtils.isEmpty(bean.getTime())
                                || (bean.isRouteFlg() && bean.getTicketPrice() == 0))
                            check = false;
                    }
                } else {
                    for (int i = 0; i < selectedTemplate.getDropPoints().size(); i++) {
                        TripTemplateDTO.DropPointsBean bean = selectedTemplate.getDropPoints().get(i);
                        if (AppUtils.isEmpty(bean.getPoint())
                                || bean.getTicketPrice() == 0)
                            check = false;
                    }
                }

                // On success the snapshot is retaken so a later close keeps these edits instead of
                // rolling them back.
                if (check) {
                    setOgPickDropLists();
                    hidePickupLayout();
                } else
                    AppUtils.showAlertBox(activity, "Info!", "Please fill up the entire form.");
                break;

            // 0 and 1 tell nepaliCalender whether the pick fills the From or the To date.
            case R.id.lLDateFrom:
                nepaliCalender(0);
                break;

            case R.id.lLDateTo:
                nepaliCalender(1);
                break;

            // The button's text is the step state: Continue moves to step 2 and relabels it
            // Finish, any other text runs validation and submit. lLRest stays visible from load
            // until a successful submit hides it.
            case R.id.buttonNext:
                if (lLRest.getVisibility() == View.VISIBLE) {
                    if (buttonNext.getText().toString().equalsIgnoreCase(cont)) {
                        tVStepCount.setText(step2);
                        showStep2();
                        buttonNext.setText("Finish");
                    } else
                        tripExtendValidation();
                } else
                    AppUtils.showAlertBox(activity, "Select Template", "Please Select a Template to continue");
                break;

            case R.id.iVShowDates:
                showTripDates();
                break;
        }
    }

    private void setOgPickDropLists() {
        ogDropList = new ArrayList<>();
        for (int i = 0; i < selectedTemplate.getDropPoints().size(); i++)
            ogDropList.add(new TripTemplateDTO.DropPointsBean(selectedTemplate.getDropPoints().get(i)));

        ogPickupList = new ArrayList<>();
        for (int i = 0; i < selectedTemplate.getPickupPoints().size(); i++)
            ogPickupList.add(new TripTemplateDTO.PickupPointsBean(selectedTemplate.getPickupPoints().get(i)));
    }

    /**
     * Opens a 12-hour time picker preset to the current time and writes the result to tVDepartTime
     * as hh:mm a, e.g. 14:05 becomes 02:05 PM; the departure-time watcher then copies that text
     * into the template.
     */
    public void showHourPicker() {
        final Calendar myCalender = Calendar.getInstance();
        int hour = myCalender.get(Calendar.HOUR_OF_DAY);
        int minute = myCalender.get(Calendar.MINUTE);

        TimePickerDialog.OnTimeSetListener myTimeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                // The picked time is applied only while the picker view is shown.
                if (view.isShown()) {
                    myCalender.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    myCalender.set(Calendar.MINUTE, minuteOfHour);
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                    Date date = myCalender.getTime();
                    tVDepartTime.setText(sdf.format(date));

                }
            }
        };
        TimePickerDialog timePickerDialog = new TimePickerDialog(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, myTimeListener, hour, minute, false);
        timePickerDialog.setTitle("Choose Time:");
        timePickerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        timePickerDialog.show();
    }

    /**
     * Lists every available date of the template, one per entry as a hash mark and the date
     * followed by a blank line, or a fallback message when the list is empty.
     */
    private void showTripDates() {
        List<TripTemplateDTO.TripAvailableDatesBean> list = selectedTemplate.getTripAvailableDates();
        if (list.size() > 0) {
            String dates = "";
            for (int i = 0; i < list.size(); i++) {
                TripTemplateDTO.TripAvailableDatesBean bean = list.get(i);
                dates += "# " + bean.getDate() + "\n\n";
            }
            AppUtils.showAlertBox(activity, "Trip Dates", dates);
        } else
            AppUtils.showAlertBox(activity, "Trip Dates", "No Dates to show!");
    }

    /* ----------------------------------------------------------------------------------------------------------
     *                                          Add Existing/ New Setup
     * ---------------------------------------------------------------------------------------------------------- */

    private void fetchDataType(int typeId) {
        // Asks the server for the existing entries of this detail type for the trip; the progress
        // dialog shown here is dismissed by setupDataResponse or activityErrorListener.
        progressDialog.show();
        JSONObject postObj = new JSONObject();
        // If building the body fails, the exception is only logged and the request still goes out
        // with whatever fields were added.
        try {
            postObj.put("typeId", typeId);
            postObj.put("tripId", selectedTemplate.getTemplateId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        APIRequest request = new APIRequest(Request.Method.POST, APIs.dataTypeList,
                postObj, setupDataResponse(), activityErrorListener());
        AppUtils.customizeRequest(request);
        requestQueue.add(request);
    }

    /**
     * Status 1 opens the setup dialog from the detail array; any other status shows the server
     * message, and a malformed response shows the JSON error dialog.
     */
    private Response.Listener<JSONObject> setupDataResponse() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response:: " + response);
                progressDialog.dismiss();
                try {
                    if (response.getInt("status") == 1)
                        setupDialog(response.getJSONArray("detail"));
                    else
                        AppUtils.showAlertBox(activity, "Info!", response.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.JSONExceptionDialog(activity);
                }
            }
        };
    }

    /**
     * Builds the non-cancelable dialog for the current header with two modes: pick an existing
     * entry from the spinner or type a new one. Both modes live in the same view and the toggle
     * only swaps visibility, so buttonSave decides the mode from whether lLAddNew is visible.
     */
    private void setupDialog(JSONArray array) throws JSONException {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        final View v = View.inflate(activity, R.layout.layout_bus_setup, null);

        final EditText eTAmenities = v.findViewById(R.id.eTAmenities);
        final LinearLayout lLAddNew = v.findViewById(R.id.lLAddNew);
        final RelativeLayout rLSelectExisting = v.findViewById(R.id.rLSelectExisting);
        final Button buttonAddNew = v.findViewById(R.id.buttonAddNew);
        buttonAddNew.setText("Add New " + header);

        buttonAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String buttonText = buttonAddNew.getText().toString();
                // The button text doubles as mode state: a label starting with Add means select
                // mode is shown, and tapping switches to add-new.
                if (buttonText.startsWith("Add")) {
                    buttonAddNew.setText("Select Existing " + header);
                    lLAddNew.setVisibility(View.VISIBLE);
                    rLSelectExisting.setVisibility(View.GONE);
                } else {
                    buttonAddNew.setText("Add New " + header);
                    lLAddNew.setVisibility(View.GONE);
                    rLSelectExisting.setVisibility(View.VISIBLE);
                }
            }
        });

        // Each tap appends a line break and moves the cursor to the end, since getPostArray treats
        // each line as one amenity.
        v.findViewById(R.id.iVAddAmenities).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String currentText = eTAmenities.getText().toString() + "\n";
                eTAmenities.setText(currentText);
                eTAmenities.setSelection(currentText.length());
            }
        });

        TextInputLayout iLSetup = v.findViewById(R.id.iLSetup);
        iLSetup.setHint(header);

        TextView tVSetupName = v.findViewById(R.id.tVSetupName);
        tVSetupName.setText(header + " Setup");

        TextView tVEnterNew = v.findViewById(R.id.tVEnterNew);
        tVEnterNew.setText("Enter New " + header);

        TextView tVSelectLabel = v.findViewById(R.id.tVSelectLabel);
        tVSelectLabel.setText("Select Existing " + header);

        // Amenities only apply to bus types; for bus names the field stays hidden and its text is
        // never sent.
        v.findViewById(R.id.lLAmenities).setVisibility(typeId == BUS_TYPE ? View.VISIBLE : View.GONE);
        final Spinner spinnerSetup = setupDetailsSpinner(v, array);

        alertBuilder.setCancelable(false);
        alertBuilder.setView(v);
        final AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();

        // In add-new mode a bus name is sent as the plain typed string and a bus type as an object
        // with name and amenities; in select mode the placeholder entry is refused with a field
        // error instead of saving.
        v.findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lLAddNew.getVisibility() == View.VISIBLE) {
                    EditText editText = v.findViewById(R.id.eTValue);
                    String name = editText.getText().toString();
                    saveNew(typeId == BUS_NAME ? name : getPostArray(name, eTAmenities), alertDialog);
                } else {
                    String nameSelected = spinnerSetup.getSelectedItem().toString();
                    if (!nameSelected.equalsIgnoreCase("Please Select " + header))
                        saveExisting(nameSelected, alertDialog);
                    else
                        spinnerError(spinnerSetup);
                }
            }
        });
        v.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Builds the new bus type body: the amenity text is split on line breaks, e.g. Wifi, newline,
     * AC gives [Wifi, AC]. String.split drops trailing empty pieces, so a final line break adds
     * nothing, while an empty field gives one empty string. Gson turns the list into JSON text
     * that JSONArray parses back.
     */
    private JSONObject getPostArray(String name, EditText eTAmenities) {
        JSONObject postObject = new JSONObject();
        try {
            postObject.put("name", name);
            List<String> list = Arrays.asList(eTAmenities.getText().toString().split("\n"));
            Gson gson = new Gson();
            String jArray = gson.toJson(list);
            postObject.put("amenities", new JSONArray(jArray));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postObject;
    }

    /**
     * Fills detailsMap from the server array, name to id, where a repeated name keeps the last id,
     * and shows the names in the spinner. The placeholder is appended and the list reversed so it
     * lands first, e.g. [A, B] becomes [Please Select header, B, A]; the order of names follows
     * HashMap iteration and is not stable.
     */
    private Spinner setupDetailsSpinner(View v, JSONArray array) throws JSONException {
        Spinner spinner = v.findViewById(R.id.spinnerSetup);

        detailsMap = new HashMap<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            detailsMap.put(object.getString("detail"), object.getInt("id"));
        }

        List<String> details = new ArrayList<>(detailsMap.keySet());
        details.add("Please Select " + header);
        Collections.reverse(details);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, details);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        return spinner;
    }

    /**
     * Marks the selected spinner row red with an error; the cast holds because simple_spinner_item
     * is a single TextView.
     */
    public void spinnerError(Spinner spinner) {
        TextView errorText = (TextView) spinner.getSelectedView();
        errorText.setError("Select " + header);
        errorText.setTextColor(Color.RED);
        errorText.setTextSize(15);
    }

    /**
     * Links an existing entry to the trip: changesDetail carries one typeId and detailId pair
     * whose id comes from detailsMap by the chosen name. The response is handled with exData true,
     * so the bean is rebuilt from the local name and map.
     */
    private void saveExisting(String name, AlertDialog alertDialog) {
        progressDialog.show();
        JSONObject object = new JSONObject();
        try {
            object.put("tripId", selectedTemplate.getTemplateId());
            JSONObject changeDetail = new JSONObject().put("typeId", typeId).put("detailId", detailsMap.get(name));
            JSONArray array = new JSONArray().put(changeDetail);
            object.put("changesDetail", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        APIRequest request = new APIRequest(Request.Method.POST, APIs.updateTrip, object,
                persistResponse(alertDialog, name, true), activityErrorListener());
        AppUtils.customizeRequest(request);
        requestQueue.add(request);
    }

    /**
     * Creates a new entry for the trip; detail is the bare name for bus names or the name and
     * amenities object for bus types, and the reply must carry the new id and detail, which
     * persistResponse reads with exData false.
     */
    private void saveNew(Object detail, DialogInterface dialog) {
        progressDialog.show();
        JSONObject object = new JSONObject();
        try {
            object.put("typeId", typeId);
            object.put("tripId", selectedTemplate.getTemplateId());
            object.put("detail", detail);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        APIRequest request = new APIRequest(Request.Method.POST, APIs.newDataType, object,
                persistResponse(dialog, detail, false), activityErrorListener());
        AppUtils.customizeRequest(request);
        requestQueue.add(request);
    }

    /**
     * Shared success handler for both save paths. exData tells where the new bean's id and name
     * come from: the selected name and detailsMap, or the id and detail fields of the reply.
     */
    private Response.Listener<JSONObject> persistResponse(final DialogInterface dialog, final Object detail, final boolean exData) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response:: " + response);
                progressDialog.dismiss();
                try {
                    if (response.getInt("status") == 1) {
                        dialog.dismiss();
                        AppUtils.showAlertBox(activity, "Success!", header + " Successfully Updated");

                        // Setting the label also fires its watcher, which renames the current bean
                        // in place before the new bean below replaces it. A new bus type's detail
                        // is a JSONObject, so its name is read from it.
                        if (typeId == BUS_NAME)
                            tVExBusName.setText(detail.toString());
                        else if (typeId == BUS_TYPE) {
                            if (detail instanceof String)
                                tVExBusType.setText(detail.toString());
                            else
                                tVExBusType.setText(((JSONObject) detail).getString("name"));
                        }
                        if (exData) {
                            if (typeId == BUS_TYPE) {
                                TripTemplateDTO.BusTypeBean bean = new TripTemplateDTO.BusTypeBean();
                                bean.setId(detailsMap.get(detail));
                                bean.setName((String) detail);
                                selectedTemplate.setBusType(bean);
                            } else {
                                TripTemplateDTO.BusNameBean bean = new TripTemplateDTO.BusNameBean();
                                bean.setId(detailsMap.get(detail));
                                bean.setName((String) detail);
                                selectedTemplate.setBusName(bean);
                            }
                        } else {
                            if (typeId == BUS_TYPE) {
                                TripTemplateDTO.BusTypeBean bean = new TripTemplateDTO.BusTypeBean();
                                bean.setId(response.getInt("id"));
                                bean.setName(response.getString("detail"));
                                selectedTemplate.setBusType(bean);
                            } else {
                                TripTemplateDTO.BusNameBean bean = new TripTemplateDTO.BusNameBean();
                                bean.setId(response.getInt("id"));
                                bean.setName(response.getString("detail"));
                                selectedTemplate.setBusName(bean);
                            }
                        }

                        // Stores the updated template back into templateList at the entry with the
                        // same template id; matching ignores case.
                        for (int i = 0; i < templateList.size(); i++) {
                            String tripId = selectedTemplate.getTemplateId();
                            if (templateList.get(i).getTemplateId().equalsIgnoreCase(tripId)) {
                                templateList.set(i, selectedTemplate);
                                break;
                            }
                        }

                        Toast.makeText(activity, header + " Successfully Updated!", Toast.LENGTH_SHORT).show();

                    } else
                        AppUtils.showAlertBox(activity, "Info!", response.getString("message"));

                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.JSONExceptionDialog(activity);
                }
            }
        };
    }

    /**
     * Slides step 2 in from the right while step 1 shrinks and fades; the counter and button text
     * are changed by the caller.
     */
    private void showStep2() {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.shrink_n_fade_anim);
        cVStep2.setAnimation(AppUtils.inFromRightAnimation());
        cVStep2.setVisibility(View.VISIBLE);

        cVStep1.startAnimation(animation);
        cVStep1.setVisibility(View.GONE);
    }

    /**
     * Reverse of showStep2: step 2 slides out to the right and step 1 pops back.
     */
    private void showStep1() {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.pop_up_anim);
        cVStep2.startAnimation(AppUtils.outToRightAnimation());
        cVStep2.setVisibility(View.GONE);

        cVStep1.startAnimation(animation);
        cVStep1.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the date picker for From (checker 0) or To (checker 1). The picked date is shown as
     * picked, converted with getEnglishDate into a Calendar for range checks, and formatted as
     * yyyy-MM-dd into fromDate or toDate, which the date watchers then copy into the template.
     */
    private void nepaliCalender(final int checker) {
        final DatePickerDialog myPopUpDate = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based; it is raised by one for the label and the
                // conversion, e.g. year y, month 0, day 5 shows y-1-5 without zero padding.
                monthOfYear++;
                String date = year + "-" + monthOfYear + "-" + dayOfMonth;
                DateConverter converter = new DateConverter();
                Model model = converter.getEnglishDate(year, monthOfYear, dayOfMonth);
                Calendar newCal = Calendar.getInstance();
                newCal.set(model.getYear(), model.getMonth(), model.getDay());

                // The cross check only runs when the other label is not the placeholder, meaning
                // its Calendar has already been set. A From later than To, or a To earlier than
                // From, resets this label to the placeholder and shows an error.
                if (checker == 0) {
                    fromCalendar = newCal;
                    if (!tVDateTo.getText().toString().equals("-- date --")) {
                        if (newCal.after(toCalendar)) {
                            date = "-- date --";
                            AppUtils.showAlertBox(activity, "Error!", "Please select a date earlier than the one selected in 'To' section!");
                        }
                    }
                    // fromDate is assigned before the label changes because the label's watcher
                    // copies fromDate at that moment; the To branch follows the same order. A
                    // rejected date leaves the placeholder in the template, so it is not submitted.
                    fromDate = date.equals("-- date --") ? date : df.format(newCal.getTime());
                    tVDateFrom.setText(date);
                } else {
                    toCalendar = newCal;
                    if (!tVDateFrom.getText().toString().equals("-- date --")) {
                        if (newCal.before(fromCalendar)) {
                            date = "-- date --";
                            AppUtils.showAlertBox(activity, "Error!", "Please select a date greater than the one selected in 'From' section!");
                        }
                    }
                    toDate = date.equals("-- date --") ? date : df.format(newCal.getTime());
                    tVDateTo.setText(date);
                }
            }

        });
        // Limits picking to the window from about now to two months ahead: c moves forward two
        // months for the maximum, then back two months for the minimum.
        DateConverter converter = new DateConverter();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, 2);
        myPopUpDate.setMaxDate(converter.getNepaliDate(c));

        c.add(Calendar.MONTH, -2);
        myPopUpDate.setMinDate(converter.getNepaliDate(c));

        myPopUpDate.show(getSupportFragmentManager(), "");
    }

    /* ----------------------------------------------------------------------------------------------------------
     *                                                  Trip Extend
     * ---------------------------------------------------------------------------------------------------------- */

    public void showPickupLayout() {
        // Slides the point overlay up, hides the main layout once the slide finishes, and fills
        // the list for the current point mode.
        Animation slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_to_top);

        //setAnimationListener is used to set the visibility gone, after the slide up animation completes.
        slideUpAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rLMain.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });

        sVPickupPoint.startAnimation(slideUpAnimation);
        sVPickupPoint.setVisibility(View.VISIBLE);
        populatePickupPoints();
    }

    /**
     * Relabels the overlay for the current mode and binds a new adapter over the template's live
     * list, so adapter edits change selectedTemplate directly and are undone only by
     * pickupDropCloseAction.
     */
    private void populatePickupPoints() {
        btnAdd.setText("Add " + point);

        TextView tVLayoutHeader = findViewById(R.id.tVLayoutHeader);
        tVLayoutHeader.setText(point + " Setting");

        //initializing RecyclerView to display pickup or drop points.
        RecyclerView rVExtendRoutes = findViewById(R.id.rVExtendRoutes);
        rVExtendRoutes.setLayoutManager(new LinearLayoutManager(activity));

        if (point.equalsIgnoreCase(pickupPoint)) {
            PickupPointAdapter pickupPointAdapter = new PickupPointAdapter(activity, selectedTemplate.getPickupPoints());
            rVExtendRoutes.setAdapter(pickupPointAdapter);
        } else {
            DropPointAdapter dropPointAdapter = new DropPointAdapter(activity, selectedTemplate.getDropPoints());
            rVExtendRoutes.setAdapter(dropPointAdapter);
        }
    }

    /**
     * Discards overlay edits by rebuilding the live list from the snapshot. New beans are built
     * from each snapshot entry, so the snapshot objects are never handed to an adapter and can be
     * restored again later.
     */
    private void pickupDropCloseAction() {
        if (point.equalsIgnoreCase(pickupPoint)) {
            List<TripTemplateDTO.PickupPointsBean> list = new ArrayList<>();
            for (int i = 0; i < ogPickupList.size(); i++)
                list.add(new TripTemplateDTO.PickupPointsBean(ogPickupList.get(i)));
            selectedTemplate.setPickupPoints(list);
        } else {
            List<TripTemplateDTO.DropPointsBean> list = new ArrayList<>();
            for (int i = 0; i < ogDropList.size(); i++)
                list.add(new TripTemplateDTO.DropPointsBean(ogDropList.get(i)));
            selectedTemplate.setDropPoints(list);
        }
    }

    /**
     * Shows the main layout at once and hides the overlay only when the slide-down ends, so it
     * stays visible while animating.
     */
    public void hidePickupLayout() {
        rLMain.setVisibility(View.VISIBLE);
        Animation slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.top_to_bottom);
        slideDownAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                sVPickupPoint.setFocusable(false);
                sVPickupPoint.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
        sVPickupPoint.startAnimation(slideDownAnimation);
    }

    /**
     * Bus name and bus type edits rename the existing bean in place, departure time copies the
     * text, and the date keys copy fromDate or toDate rather than the label text.
     */
    private void tVTextChangeListener(TextView tVTexts, final int type) {
        tVTexts.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (type == busName) {
                    TripTemplateDTO.BusNameBean bean = selectedTemplate.getBusName();
                    bean.setName(s.toString());
                    selectedTemplate.setBusName(bean);
                } else if (type == busType) {
                    TripTemplateDTO.BusTypeBean bean = selectedTemplate.getBusType();
                    bean.setName(s.toString());
                    selectedTemplate.setBusType(bean);
                } else if (type == departTime)
                    selectedTemplate.setDepartureTime(s.toString());
                else if (type == dateFrom)
                    selectedTemplate.setFromDate(fromDate);
                else if (type == dateTo)
                    selectedTemplate.setToDate(toDate);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    /**
     * Writes the departure station, destination station or sub description into the template on
     * every keystroke.
     */
    private void eTTextChangeListener(EditText eText, final int type) {
        eText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (type == departStation)
                    selectedTemplate.setDepartureStation(s.toString());
                else if (type == destStation)
                    selectedTemplate.setDestinationStation(s.toString());
                else if (type == subDesc)
                    selectedTemplate.setSubDescription(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Checks in order: both dates differ from the placeholder, then a departure station, then a
     * destination station; only the first failing check's message is shown. Empty means a
     * zero-length string, so a station of only spaces passes.
     */
    private void tripExtendValidation() {
        boolean check = false; String message = "Please select From To dates!";
        if (!selectedTemplate.getFromDate().equalsIgnoreCase("-- date --")
                && !selectedTemplate.getToDate().equalsIgnoreCase("-- date --")) {
            check = true;
            if (selectedTemplate.getDepartureStation().isEmpty()) {
                check = false;
                message = "Please fill in Departure Station!";
            } else if (selectedTemplate.getDestinationStation().isEmpty()) {
                check = false;
                message = "Please fill in Destination Station!";
            }
        }if(check)
            extendTrips();
        else
            AppUtils.showAlertBox(activity, "Info!", message);
    }

    /**
     * Serializes the whole template with Gson, adds the operator id, and posts it; the reply goes
     * to extendTripResponse or the shared error listener.
     */
    private void extendTrips() {
        try {
            progressDialog.show();
            JSONObject object = new JSONObject(gson.toJson(selectedTemplate));
            object.put("operatorId", selectedOp.getId());
            APIRequest request = new APIRequest(Request.Method.POST, APIs.extendTrip, object,
                    extendTripResponse(), activityErrorListener());
            AppUtils.customizeRequest(request);
            requestQueue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On status 1, the OK button of a non-cancelable success box resets the step UI, returns
     * RESULT_OK with an empty intent and closes the screen; other statuses show the server
     * message.
     */
    private Response.Listener<JSONObject> extendTripResponse() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                System.out.println("response:: " + response);
                try {
                    if (response.getInt("status") == 1) {
                        AlertDialog.Builder alertBox = AppUtils.getAlertBox(activity, "Success!", response.getString("message"));
                        alertBox.setCancelable(false);
                        alertBox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cVStep1.setVisibility(View.VISIBLE);
                                cVStep2.setVisibility(View.GONE);
                                lLRest.setVisibility(View.GONE);
                                tVStepCount.setText("Step 1 of 2");
                                buttonNext.setText(cont);
                                dialog.dismiss();
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
                        alertBox.show();
                    } else
                        AppUtils.showAlertBox(activity, "Error!", response.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Shared network failure handler for every request here: logs, hides the progress dialog the
     * request opened, and shows the error.
     */
    private Response.ErrorListener activityErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                AppUtils.showErrorDialog(activity, error);
            }
        };
    }

    /**
     * The toolbar up arrow follows the same layered back handling as the system back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back unwinds one layer at a time: an open overlay is closed with its edits discarded, then
     * step 2 returns to step 1, and only from step 1 does the screen close.
     */
    @Override
    public void onBackPressed() {
        if (sVPickupPoint.getVisibility() == View.VISIBLE) {
            pickupDropCloseAction();
            hidePickupLayout();
        } else if (tVStepCount.getText().toString().equalsIgnoreCase(step2)) {
            showStep1();
            buttonNext.setText(cont);
            tVStepCount.setText("Step 1 of 2");
        } else
            super.onBackPressed();
    }
}
