/*
 * Shows one trip's route, bus, departure, seat counts, price and bus image from the trip passed in
 * the launching intent, and lets an operator change its bus number, bus name, bus type and staff,
 * each setup section being revealed when the matching role exists. Bus number and staff edits open
 * other activities. Bus name and type edits fetch a list of choices over Volley, open a dialog to
 * pick one or add a new entry, and post the change. Lookups and the staff-type fetch share one
 * response handler, told apart by the showAddedStaff flag, and the staff-type list is cached
 * before the trip's staff is requested. The fields typeId, header and detailsMap carry the current
 * lookup from the click through the dialog to the save response.
 */
package com.velvilix.roadwaystravel.operator.activities.tripBasics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.velvilix.roadwaystravel.operator.DTOs.AddedStaffDTO;
import com.velvilix.roadwaystravel.operator.DTOs.OpTripDto;
import com.velvilix.roadwaystravel.operator.DTOs.OperatorDTO;
import com.velvilix.roadwaystravel.operator.adapter.tripBasicsAdapters.AddedStaffAdapter;
import com.velvilix.roadwaystravel.operator.enums.RoleEnum;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusSetupActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Alias for this, used as the Context and click listener inside the anonymous listener classes
     * below.
     */
    private BusSetupActivity activity = this;
    private RequestQueue requestQueue;
    private TextView tVNewBusNum,tVNewBusName,tVNewBusType;
    private OperatorDTO.OperatorsBean selectedOp;
    private OpTripDto tripsDTO;
    /**
     * Maps each spinner label to its server id; rebuilt by setupDetailsSpinner and read by
     * saveExisting to turn the chosen label back into an id.
     */
    private HashMap<String,Integer> detailsMap;
    /**
     * Label of the current lookup, such as "Bus Name"; used in dialog texts, the spinner prompt,
     * the spinner error and the success message.
     */
    private String header = "";
    /**
     * typeId holds the kind of the last bus name or type lookup; busNoReqCode (3) ties the bus
     * number screen's result back to onActivityResult.
     */
    private int typeId,busNoReqCode = 3;
    /**
     * Staff-type list kept from the first staff-type fetch; once set, viewing added staff goes
     * straight to the trip staff request.
     */
    private JSONArray staffTypeArray;
    /**
     * True while a staff-type fetch started by fetchAddedStaff is pending, so setupDataResponse
     * caches the result instead of opening the setup dialog.
     */
    private boolean showAddedStaff = false;
    /**
     * Values sent to the server as typeId and compared against the field typeId.
     */
    private int BUS_NAME = 1,BUS_TYPE = 2,STAFF_TYPE = 3,STAFF_MEMBER = 4;
    private AlertDialog progressDialog;

    /**
     * Drawables picked by index in setImageSource; the last entry, index 11, is the fallback when
     * no bus type matches.
     */
    private int[] busesImages = {R.drawable.hiace , R.drawable.winger, R.drawable.sumo,
            R.drawable.tatasumo, R.drawable.ecovan,
            R.drawable.prime_ac_deluxe, R.drawable.ac_deluxe,R.drawable.deluxe,R.drawable.normal,
            R.drawable.volvo, R.drawable.semi_deluxe,R.drawable.trip_icon};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_setup);
        // init must run before setIntentData and renderAsPerRoles, because it assigns tripsDTO,
        // the text views and the click listeners they rely on.
        init();
        initToolbar();
        setIntentData();
        renderAsPerRoles();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Trip Setup");
    }

    private void init() {
        tVNewBusNum = findViewById(R.id.tVNewBusNum);
        tVNewBusName = findViewById(R.id.tVNewBusName);
        tVNewBusType = findViewById(R.id.tVNewBusType);
        requestQueue = Volley.newRequestQueue(activity);
        // The trip arrives as a Parcelable under "tripDetail"; every later request reads its id
        // from this object.
        tripsDTO = getIntent().getParcelableExtra("tripDetail");
        findViewById(R.id.tVAddedStaff).setOnClickListener(activity);
        findViewById(R.id.tVStaffChange).setOnClickListener(activity);
        findViewById(R.id.tVBusNumChange).setOnClickListener(activity);
        findViewById(R.id.tVBusNameChange).setOnClickListener(activity);
        findViewById(R.id.tVBusTypeChange).setOnClickListener(activity);
        // One progress dialog is shared by all requests; each response handler and the error
        // listener dismiss it.
        progressDialog = AppUtils.progressDialog(activity,"Please wait..");
        // Read as a Serializable under "operatorDTO"; its id is forwarded when opening the bus
        // number screen.
        selectedOp = (OperatorDTO.OperatorsBean) getIntent().getSerializableExtra("operatorDTO");
    }

    private void setIntentData() {
        ticketPrice();
        setImageSource(tripsDTO.getBusType());
        tVNewBusNum.setText(tripsDTO.getBusNo());
        tVNewBusType.setText(tripsDTO.getBusType());
        tVNewBusName.setText(tripsDTO.getOperator());
        ((TextView)findViewById(R.id.tVRoute)).setText(tripsDTO.getRoute());
        ((TextView)findViewById(R.id.tVBusNumber)).setText(tripsDTO.getBusNo());
        ((TextView)findViewById(R.id.tVDeparture)).setText(tripsDTO.getDepartureTime());
        ((TextView)findViewById(R.id.tVTotalSeats)).setText(""+ tripsDTO.getTotalSeat());
        ((TextView)findViewById(R.id.tVBookedSeats)).setText(""+ tripsDTO.getBookedSeat());
        ((TextView)findViewById(R.id.tVAvailableSeats)).setText(""+ (tripsDTO.getTotalSeat()-tripsDTO.getBookedSeat()));
    }

    private void ticketPrice() {
        TextView tVSTicketPrice = findViewById(R.id.tVTicketPrice);
        TextView tVMultiPrice = findViewById(R.id.tVMultiPrice);
        // The multi-price flag is a string compared with "true" ignoring case; any other value
        // shows the single ticket price instead.
        if(tripsDTO.getMultiDetail().equalsIgnoreCase("true")){
            tVSTicketPrice.setVisibility(View.GONE);
            tVMultiPrice.setVisibility(View.VISIBLE);
            tVMultiPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<OpTripDto.PriceListBean> list = tripsDTO.getTicketPriceList() ;
                    String prices = "";
                    // Builds one line per price entry, passenger type and price separated by three
                    // spaces, so two entries give two lines in the alert.
                    for (int i = 0; i < list.size(); i++) {
                        OpTripDto.PriceListBean bean = list.get(i);
                        prices = prices + bean.getPassengerType() + "   "+bean.getPriceInRs()+"\n";
                    }
                    AppUtils.showAlertBox(activity,"Prices",prices);
                }
            });
        }else {
            tVSTicketPrice.setText(tripsDTO.getTicketPrice());
            tVMultiPrice.setVisibility(View.GONE);
            tVSTicketPrice.setVisibility(View.VISIBLE);
        }
    }

    private void setImageSource(String busType) {
        // Starts from the fallback icon so a type matching none of the checks still shows an
        // image.
        int imgSrc = busesImages[11];

        // The first six checks need the whole type to match, ignoring case; the later ones only
        // need the text to contain a model name, with case kept, e.g. "Force TataSumo Gold" picks
        // index 3.
        if(busType.equalsIgnoreCase("Ac Deluxe")){
            imgSrc = busesImages[6];
        }
        else if(busType.equalsIgnoreCase("Deluxe")){
            imgSrc = busesImages[7];
        }
        else if(busType.equalsIgnoreCase("Volvo")){
            imgSrc = busesImages[9];
        }
        else if(busType.equalsIgnoreCase("Semi Deluxe")){
            imgSrc = busesImages[10];
        }
        else if(busType.equalsIgnoreCase("Prime AC Deluxe")){
            imgSrc = busesImages[5];
        }

        else if(busType.equalsIgnoreCase("Normal")){
            imgSrc = busesImages[8];
        }
        else if((busType.contains("Hiace")) || (busType.contains("Haice"))){
            imgSrc = busesImages[0];
        }

        else if(busType.contains("Winger")){
            imgSrc = busesImages[1];
        }

        // checked before "Sumo", which it contains
        else if(busType.contains("TataSumo")){
            imgSrc = busesImages[3];
        }

        else if(busType.contains("Sumo")){
            imgSrc = busesImages[2];
        }

        else if(busType.contains("Ecovan")){
            imgSrc = busesImages[4];
        }


        ImageView iVBusIcon = findViewById(R.id.iVBusIcon);
        iVBusIcon.setImageResource(imgSrc);

    }

    /**
     * noEditRole stays true only if none of the four sections was shown, and in that case the
     * no-role notice is displayed.
     */
    private void renderAsPerRoles() {
        boolean noEditRole = true;
        // Each of the four role checks reveals only its own setup section, so an operator with
        // some roles sees just those sections.
        if(AppUtils.checkRoleExists(activity,RoleEnum.BUS_NO_MOD.getRoleVal())) {
            findViewById(R.id.rLBusNoSetup).setVisibility(View.VISIBLE);
            noEditRole = false;
        }
        if(AppUtils.checkRoleExists(activity,RoleEnum.BUS_NAME_MOD.getRoleVal())) {
            findViewById(R.id.rLBusNameSetup).setVisibility(View.VISIBLE);
            noEditRole = false;
        }
        if(AppUtils.checkRoleExists(activity,RoleEnum.BUS_TYPE_MOD.getRoleVal())) {
            findViewById(R.id.rLBusTypeSetup).setVisibility(View.VISIBLE);
            noEditRole = false;
        }
        if(AppUtils.checkRoleExists(activity, RoleEnum.ADD_UPDATE_STAFF.getRoleVal())) {
            findViewById(R.id.rLStaffSetup).setVisibility(View.VISIBLE);
            noEditRole = false;
        }
        findViewById(R.id.lLNoRole).setVisibility(noEditRole ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Bus number and staff changes open other screens; bus name and type changes set typeId
        // and header first, then fetch the choices that feed the setup dialog.
        switch (v.getId()){
            case R.id.tVBusNumChange:
                Intent intent = new Intent(activity,BusNumberSetupActivity.class);
                // Only the trip id is sent here, under the same "tripDetail" key that the staff
                // screen receives as the full trip object.
                intent.putExtra("tripDetail",tripsDTO.getId());
                intent.putExtra("operatorId",selectedOp.getId());
                // The custom enter animation needs the options bundle; older versions start the
                // screen without it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    Bundle bndlanimation =
                            ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.anim1, R.anim.anim2).toBundle();
                    // The result comes back to onActivityResult under busNoReqCode.
                    startActivityForResult(intent, busNoReqCode,bndlanimation);
                }else {
                    startActivityForResult(intent, busNoReqCode);
                }
                break;
            case R.id.tVBusNameChange:
                typeId = BUS_NAME;
                header = "Bus Name";
                fetchDataType(typeId);
                break;
            case R.id.tVBusTypeChange:
                typeId = BUS_TYPE;
                header = "Bus Type";
                fetchDataType(typeId);
                break;
            case R.id.tVAddedStaff:
                fetchAddedStaff();
                break;
            case R.id.tVStaffChange:
                Intent intentStaffChange = new Intent(activity, AddSelectStaffActivity.class);
                intentStaffChange.putExtra("tripDetail",tripsDTO);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    Bundle bndlanimation =
                            ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.anim1, R.anim.anim2).toBundle();
                    startActivity(intentStaffChange,bndlanimation);
                }else {
                    startActivity(intentStaffChange);
                }
                break;
        }
    }
    
    /**
     * Runs in two steps when staff types are not cached: it sets showAddedStaff and fetches
     * STAFF_TYPE, then setupDataResponse stores the array, clears the flag and calls back here,
     * which now sends the GET for the trip's staff. Once cached, a single GET is made.
     */
    private void fetchAddedStaff(){
        if(null != staffTypeArray){
            progressDialog.show();
            // The trip id is appended directly to the trip staff endpoint.
            String url = APIs.tripStaff + tripsDTO.getId();
            APIRequest objectRequest = new APIRequest(Request.Method.GET,url,addedStaffResponse(),activityErrorListener());
            AppUtils.customizeRequest(objectRequest);
            requestQueue.add(objectRequest);
        }else {
            showAddedStaff = true;
            // The staff type is passed only as a parameter, so the field typeId keeps the value of
            // the last bus lookup.
            fetchDataType(STAFF_TYPE);
        }
    }

    private Response.Listener<JSONObject> addedStaffResponse() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed before parsing so a JSON error does not leave the progress dialog
                // showing.
                progressDialog.dismiss();
                System.out.println("response:: "+response);
                try {
                    // Status 1 with entries shows the list, status 1 with an empty detail array
                    // shows a notice, and any other status shows the server's message.
                    if(response.getInt("status") == 1){
                        JSONArray array = response.getJSONArray("detail");
                        if(array.length() > 0){
                            Gson gson = new Gson();
                            List<AddedStaffDTO> addedStaffList = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                // Each entry is turned back into JSON text and parsed by Gson into
                                // an AddedStaffDTO.
                                AddedStaffDTO bean = gson.fromJson(object.toString(),AddedStaffDTO.class);
                                addedStaffList.add(bean);
                            }
                            showAddedStaffDialog(addedStaffList);
                        }else {
                            AppUtils.showInfoDialog(activity,"No staff added to this trip");
                        }

                    }else {
                        AppUtils.showInfoDialog(activity,response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void showAddedStaffDialog(List<AddedStaffDTO> addedStaffList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = View.inflate(activity, R.layout.layout_added_staff,null);
        RecyclerView rVAddedStaff = view.findViewById(R.id.rVAddedStaff);
        rVAddedStaff.setLayoutManager(new LinearLayoutManager(activity));
        // staffTypeArray is non-null here, because the trip staff request is only sent after it is
        // cached; the adapter receives it with the list.
        rVAddedStaff.setAdapter(new AddedStaffAdapter(activity,addedStaffList,staffTypeArray));
        builder.setView(view);
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only the bus number screen's result is handled, and only when it reports RESULT_OK.
        if (requestCode == busNoReqCode) {
            if(resultCode == Activity.RESULT_OK){
                String number = data.getStringExtra("newBusNumber");
                String newAddedNumber = data.getStringExtra("newAddedBusNumber");
                // A chosen existing number wins over a newly added one; if neither is present, the
                // shown number is cleared.
                if((number!= null) && (!number.isEmpty()) ){
                    System.out.println("number::: "+number);
                    tVNewBusNum.setText(number);
                }
                else if((newAddedNumber != null) && (!newAddedNumber.isEmpty()) ){
                    System.out.println("number::: "+newAddedNumber);
                    tVNewBusNum.setText(newAddedNumber);
                }else {
                    tVNewBusNum.setText("");
                }
            }
        }
    }

    /**
     * Posts {typeId, tripId} to the data type list endpoint; the reply goes to setupDataResponse,
     * which either caches staff types or opens the setup dialog.
     */
    private void fetchDataType(int typeId) {
        progressDialog.show();
        JSONObject object = new JSONObject();
        try {
            object.put("typeId", typeId);
            object.put("tripId",tripsDTO.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        APIRequest objectRequest = new APIRequest(Request.Method.POST,APIs.dataTypeList, object,setupDataResponse(),activityErrorListener());
        AppUtils.customizeRequest(objectRequest);
        requestQueue.add(objectRequest);
    }

    private Response.Listener<JSONObject> setupDataResponse() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response:: "+response);
                progressDialog.dismiss();
                try {
                    if(response.getInt("status") == 1){
                        // Each choice in the detail array carries an "id" and a "detail" label,
                        // which setupDetailsSpinner turns into spinner entries.
                        JSONArray array = response.getJSONArray("detail");
                        // The same response handler serves two callers: a staff-type fetch started
                        // from fetchAddedStaff (flagged by showAddedStaff) and a bus name or type
                        // lookup that opens the setup dialog. The flag is cleared before the retry,
                        // and on a failed fetch, so later lookups open the dialog.
                        if(showAddedStaff){
                            showAddedStaff = false;
                            staffTypeArray = array;
                            fetchAddedStaff();
                        }else {
                            setupDialog(array);
                        }
                    }else {
                        // A failed fetch ends any staff-type step, so the next lookup opens its dialog.
                        showAddedStaff = false;
                        AppUtils.showAlertBox(activity,"Info!",response.getString("message"));
                    }
                } catch (JSONException e) {
                    // A parse failure also ends any staff-type step.
                    showAddedStaff = false;
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Builds a dialog with two panels, a spinner of existing choices and a text field for a new
     * one; the toggle button switches between them and Save acts on whichever panel is visible.
     */
    private void setupDialog(JSONArray array) throws JSONException {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = View.inflate(activity, R.layout.layout_bus_setup,null);
        EditText eTAmenities = view.findViewById(R.id.eTAmenities);
        LinearLayout lLAddNew = view.findViewById(R.id.lLAddNew);
        RelativeLayout rLSelectExisting = view.findViewById(R.id.rLSelectExisting);
        final Button newAddNew = view.findViewById(R.id.buttonAddNew);
        newAddNew.setText("Add New "+header);
        newAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button's own label holds the state: a label starting with "Add" means the
                // select panel is showing, so pressing it switches to the add panel and relabels
                // the button.
                if(newAddNew.getText().toString().startsWith("Add")){
                    newAddNew.setText("Select Existing "+header);
                    lLAddNew.setVisibility(View.VISIBLE);
                    rLSelectExisting.setVisibility(View.GONE);
                }
                else {
                    newAddNew.setText("Add New "+header);
                    lLAddNew.setVisibility(View.GONE);
                    rLSelectExisting.setVisibility(View.VISIBLE);
                }
            }
        });
        view.findViewById(R.id.iVAddAmenities).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends a line break and moves the cursor to the end so the next amenity starts
                // on its own line, e.g. "Wifi" (4 chars) becomes "Wifi\n" with the cursor at 5.
                String oldString = eTAmenities.getText().toString()+"\n";
                int length = oldString.length();
                eTAmenities.setText(oldString);
                eTAmenities.setSelection(length);
            }
        });
        ((TextInputLayout)view.findViewById(R.id.iLSetup)).setHint(header);
        ((TextView)view.findViewById(R.id.tVSetupName)).setText(header + " Setup");
        ((TextView)view.findViewById(R.id.tVEnterNew)).setText("Enter New "+header);
        ((TextView)view.findViewById(R.id.tVSelectLabel)).setText("Select Existing "+header);
        // The amenities field is shown only for bus types.
        view.findViewById(R.id.lLAmenities).setVisibility(typeId == BUS_TYPE ? View.VISIBLE : View.GONE);
        Spinner spinnerSetup = setupDetailsSpinner(view,array,false);
        // Not cancelable by back press or outside touch; the Cancel button or a successful save
        // dismisses it.
        builder.setCancelable(false).setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();


        view.findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(lLAddNew.getVisibility() == View.VISIBLE){
                    EditText eTValue = view.findViewById(R.id.eTValue);
                    String name = eTValue.getText().toString();
                    // Bus names are sent as plain text; other kinds send the JSON object from
                    // getPostArray with a name and amenities.
                    saveNew((typeId != BUS_NAME ? getPostArray(name, eTAmenities) : name),dialog);
                }
                else {
                    String selectedName = spinnerSetup.getSelectedItem().toString();
                    // The prompt entry cannot be saved; choosing it marks the spinner with an
                    // error instead.
                    if(!selectedName.equalsIgnoreCase("Please Select "+header)){
                        saveExisting(selectedName,dialog);
                    }else {
                        spinnerError(spinnerSetup);
                    }
                }
            }
        });

        view.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns {"name": name, "amenities": [...]}, taking one amenity per line of the text field.
     */
    private JSONObject getPostArray(String name, EditText eTAmenities) {
        JSONObject object = new JSONObject();
        try {
            object.put("name",name);
            // String.split drops trailing empty strings, so "Wifi\nAC\n" gives ["Wifi","AC"],
            // while an empty field gives one empty string.
            List<String> amenities = Arrays.asList(eTAmenities.getText().toString().split("\n"));
            // Gson serialises the list to JSON text, which JSONArray parses back into an array.
            object.put("amenities",new JSONArray(new Gson().toJson(amenities)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Fills the spinner with the labels from the array plus a leading prompt, storing each label's
     * id in detailsMap; with isStaff set, labels come from getStaffName and the staff spinner is
     * used.
     */
    private Spinner setupDetailsSpinner(View view, JSONArray array,boolean isStaff) throws JSONException {
        Spinner spinnerSetup = view.findViewById(isStaff ? R.id.spinnerExistingStaff : R.id.spinnerSetup);
        detailsMap = new HashMap<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            // Labels are map keys, so two entries with the same label keep only the later id.
            detailsMap.put(isStaff ? getStaffName(object) : object.getString("detail"),object.getInt("id"));
        }
        
        // Labels follow HashMap order; the prompt is added last and the reverse moves it first, so
        // it is selected by default, e.g. keys [A, B] become [prompt, B, A].
        List<String> details = new ArrayList<>(detailsMap.keySet());
        details.add("Please Select "+header);
        Collections.reverse(details);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, details);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSetup.setAdapter(adapter);
        return spinnerSetup;
    }

    /**
     * Builds a "type : name" label from the cached staff type whose id equals the entry's
     * staffTypeId; returns an empty string if none matches.
     */
    private String getStaffName(JSONObject object) throws JSONException {
        for (int i = 0; i < staffTypeArray.length(); i++) {
            JSONObject obj = staffTypeArray.getJSONObject(i);
            if(object.getInt("staffTypeId") == obj.getInt("id")){
                return obj.getString("detail")+" : "+object.getString("name");
            }
        }
        return "";
    }

    /**
     * Marks the selected spinner view in red with an error; the cast relies on the item layout
     * being a TextView, as simple_spinner_item is.
     */
    public void spinnerError(Spinner spinner){
        TextView errorText = (TextView) spinner.getSelectedView();
        errorText.setError("Select "+header);
        errorText.setTextColor(Color.RED);
        errorText.setTextSize(15f);
    }

    /**
     * Posts {tripId, changesDetail:[{typeId, detailId}]} to the trip update endpoint, where
     * detailId is the id stored in detailsMap for the chosen label.
     */
    private void saveExisting(String selectedName,AlertDialog dialog) {
        progressDialog.show();
        JSONObject object = new JSONObject();
        try {
            object.put("tripId", tripsDTO.getId());
            JSONObject changesObject = new JSONObject();
            changesObject.put("typeId", typeId );
            // Staff members send detailId as a one-element array; other kinds send the bare id.
            if(typeId == STAFF_MEMBER){
                changesObject.put("detailId",new JSONArray().put(detailsMap.get(selectedName)));
            }else {
                changesObject.put("detailId",detailsMap.get(selectedName));
            }
            object.put("changesDetail",new JSONArray().put(changesObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The chosen label is passed along so the success handler can display it.
        APIRequest objectRequest = new APIRequest(Request.Method.POST,APIs.updateTrip, object,persistResponse(dialog,selectedName),activityErrorListener());
        AppUtils.customizeRequest(objectRequest);
        requestQueue.add(objectRequest);
    }

    /**
     * Posts {typeId, tripId, detail} to the new data type endpoint; JSONObject.put accepts detail
     * as either a String or a JSONObject.
     */
    private void saveNew(Object detail, DialogInterface dialog) {
        progressDialog.show();
        JSONObject object = new JSONObject();
        try {
            object.put("typeId", typeId);
            object.put("tripId", tripsDTO.getId());
            object.put("detail", detail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        APIRequest objectRequest = new APIRequest(Request.Method.POST,APIs.newDataType, object,persistResponse(dialog,detail),activityErrorListener());
        AppUtils.customizeRequest(objectRequest);
        requestQueue.add(objectRequest);
    }

    /**
     * On status 1 it closes the setup dialog, reports success using header and updates the shown
     * bus name or type from detail; other statuses show the server's message and leave the dialog
     * open.
     */
    private Response.Listener<JSONObject> persistResponse(DialogInterface dialog,Object detail) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response:: "+response);
                progressDialog.dismiss();
                try {
                    if(response.getInt("status") == 1){
                        dialog.dismiss();
                        String msg = header+" Successfully Updated";
                        AppUtils.showAlertBox(activity,"Success!",msg);
                        // detail may also be the label passed by saveExisting, which is a String.
                        if(typeId == BUS_NAME){
                            tVNewBusName.setText(detail.toString());
                        }else if(typeId == BUS_TYPE){
                            // detail is the same object passed to saveNew: a String for bus names,
                            // or the JSONObject from getPostArray for bus types. Its "name" field
                            // holds the text shown.
                            if(detail instanceof String){
                                tVNewBusType.setText(detail.toString());
                            }else {
                                tVNewBusType.setText(((JSONObject)detail).getString("name"));
                            }
                        }
                    }else {
                        AppUtils.showAlertBox(activity,"Info!",response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }



    //Common Error Listener
    private Response.ErrorListener activityErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                // Clearing the flag here keeps a failed staff-type fetch from turning the next bus
                // name or type lookup into a staff step.
                showAddedStaff = false;
                AppUtils.showErrorDialog(activity,error);
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers when the screen is destroyed.
        requestQueue.stop();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up arrow goes through onBackPressed so it gets the same exit animation.
        if (itemId == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide animation applies to this screen's exit.
        overridePendingTransition(R.anim.slide_out_right,R.anim.slide_in_right);
    }
}
