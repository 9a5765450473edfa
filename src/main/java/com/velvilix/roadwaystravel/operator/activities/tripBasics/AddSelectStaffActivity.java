/*
 * Lets an operator attach staff to a trip, either by picking existing staff members or by creating
 * a new one. On start it posts two chained requests to the data-type list endpoint: first for
 * staff types, then, from that success handler, for available staff members, keeping the results
 * in staffTypeArray and availStaffArray. A toggle button swaps between the select-existing row and
 * the add-new form, and the save button acts on whichever of the two is visible. Picks arrive
 * through onStaffSelected and collect in staffIdList, which goes to the trip-update endpoint,
 * while the new-staff form goes to the new-data-type endpoint. All requests share one Volley queue
 * and one progress dialog, which the response and error handlers dismiss.
 */
package com.velvilix.roadwaystravel.operator.activities.tripBasics;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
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
import com.velvilix.roadwaystravel.operator.DTOs.OpTripDto;
import com.velvilix.roadwaystravel.operator.adapter.tripBasicsAdapters.SelectStaffAdapter;
import com.velvilix.roadwaystravel.operator.listeners.StaffSelectedListener;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click handler for every button here and as the selection callback handed to
 * SelectStaffAdapter.
 */
public class AddSelectStaffActivity extends AppCompatActivity implements View.OnClickListener, StaffSelectedListener {

    private LinearLayout lLError, lLAddNew;
    private RelativeLayout rLSelectExisting;

    private EditText eTName, eTPhone;
    private CardView cVMain;
    private Spinner spinnerSetup;
    private Button buttonAddNew;
    /**
     * Ids picked in the select dialog, kept free of duplicates by onStaffSelected; the same list
     * object is handed to each new adapter, so picks persist across reopenings of the dialog until
     * the activity ends.
     */
    private List<Integer> staffIdList;
    private AddSelectStaffActivity activity = AddSelectStaffActivity.this;
    /**
     * True while the select-existing row shows, meaning the toggle button's next press opens the
     * add-new form.
     */
    private boolean addNew = true;
    /**
     * Prefix of the success toast in persistResponse.
     */
    private String header = "";
    private String addStaffStr = "Add New Staff Member";
    private AlertDialog progressDialog;
    private RequestQueue requestQueue;
    private OpTripDto tripsDTO;
    private int typeId;
    /**
     * The two type codes are sent as typeId in requests, and setupDataResponse compares against
     * them to tell which fetch stage answered.
     */
    private int STAFF_TYPE = 3;
    private int STAFF_MEMBER = 4;
    private JSONArray staffTypeArray, availStaffArray;
    /**
     * Maps each staff type label to its id; rebuilt whenever the form opens and read on save to
     * turn the spinner's label back into staffTypeId. Types sharing a label collapse to the last
     * id read.
     */
    private HashMap<String, Integer> detailsMap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_select_staff);
        initViews();
        initToolbar();
        // Only the staff types are requested here; the member fetch is started from that response.
        typeId = STAFF_TYPE;
        fetchDataType(typeId);
    }

    private void initViews() {
        lLError =  findViewById(R.id.lLError);
        cVMain =  findViewById(R.id.cVMain);

        eTName = findViewById(R.id.eTName);
        eTPhone = findViewById(R.id.eTPhone);
        lLAddNew = findViewById(R.id.lLAddNew);
        spinnerSetup = findViewById(R.id.spinnerSetup);
        buttonAddNew = findViewById(R.id.buttonAddNew);
        rLSelectExisting = findViewById(R.id.rLSelectExisting);
        lLAddNew.setVisibility(View.GONE);
        rLSelectExisting.setVisibility(View.VISIBLE);

        staffIdList = new ArrayList<>();

        requestQueue = Volley.newRequestQueue(activity);
        // Every request reads this trip's id, so the screen depends on the caller supplying the
        // "tripDetail" extra.
        tripsDTO = getIntent().getParcelableExtra("tripDetail");
        progressDialog = AppUtils.progressDialog(activity, "Please wait..");

        // All five clicks route to onClick, which switches on the view id.
        buttonAddNew.setOnClickListener(activity);
        rLSelectExisting.setOnClickListener(activity);
        findViewById(R.id.btnTryAgain).setOnClickListener(activity);
        findViewById(R.id.buttonStaffSave).setOnClickListener(activity);
        findViewById(R.id.buttonStaffCancel).setOnClickListener(activity);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Staff Setup");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow goes through onBackPressed so it gets the same slide transition as the back
        // key.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the response handler with this typeId so the handler knows which stage answered; a
     * JSON build failure is only printed and the request still goes out.
     */
    private void fetchDataType(int typeId) {
        progressDialog.show();
        JSONObject request = new JSONObject();
        try {
            request.put("typeId", typeId);
            request.put("tripId", tripsDTO.getId());
        } catch (JSONException e) { e.printStackTrace(); }
        APIRequest fetch = new APIRequest(Request.Method.POST, APIs.dataTypeList, request,
                setupDataResponse(typeId), activityErrorListener(true));
        AppUtils.customizeRequest(fetch);
        requestQueue.add(fetch);
    }

    // Staff types are loaded first, then the available staff members
    private Response.Listener<JSONObject> setupDataResponse(int id) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response:: " + response);
                try {
                    if (response.getInt("status") == 1) {
                        JSONArray array = response.getJSONArray("detail");
                        // The member response is the last link of the chain, so only it dismisses
                        // the dialog. Trace: onCreate sends 3, the response stores the types and
                        // sends 4, and that response stores the members and dismisses.
                        if (id == STAFF_MEMBER) {
                            progressDialog.dismiss();
                            availStaffArray = array;
                            // A retry after a failed load brings the form back.
                            cVMain.setVisibility(View.VISIBLE);
                            lLError.setVisibility(View.GONE);

                        } else if (id == STAFF_TYPE) {
                            // The dialog stays up here because the next fetch shows it again.
                            staffTypeArray = array;
                            typeId = STAFF_MEMBER;
                            fetchDataType(typeId);
                        }
                    } else {
                        // A non-1 status ends the chain with the server's message; if it happens
                        // at the type stage, the member fetch never runs.
                        progressDialog.dismiss();
                        AppUtils.showAlertBox(activity, "Info!", response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response missing the expected keys also ends the chain; dismissing here
                    // keeps the dialog from staying on screen.
                    progressDialog.dismiss();
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTryAgain:
                // Retrying starts again from the staff types, so both arrays are fetched afresh.
                typeId = STAFF_TYPE;
                fetchDataType(typeId);
                break;
            case R.id.rLSelectExisting : 
                showAvailableStaffDialog();
                break;
            case R.id.buttonAddNew:
                // First press opens the form; the next press returns to the select row and drops
                // the keyboard that eTName may hold.
                if (addNew) {
                    buttonAddNew.setText("Select Existing Staff");
                    addNew = false;
                    showAddStaffView();
                } else {
                    buttonAddNew.setText(addStaffStr);
                    addNew = true;
                    AppUtils.hideKeyboard(activity, eTName);
                    lLAddNew.setVisibility(View.GONE);
                    rLSelectExisting.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.buttonStaffCancel:
                onBackPressed();
                break;
            case R.id.buttonStaffSave:
                onSaveClicked();
                break;
        }
    }

    private void showAvailableStaffDialog() {
        // availStaffArray is only set by a successful member fetch; before that, or after the load
        // failed, there is no staff to select from yet.
        if (availStaffArray != null && availStaffArray.length() > 0) {
            showStaffToSelect();
        } else {
            AppUtils.showInfoDialog(activity, "No staff available to select from. Please add staff first");
        }
    }

    private void showStaffToSelect() {
        // The adapter gets the activity as its listener, so each tick or untick comes back through
        // onStaffSelected. Close only dismisses; the picks stay in staffIdList until save.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View v = View.inflate(activity, R.layout.layout_added_staff, null);
        TextView headingText = v.findViewById(R.id.tVSetupName);
        RecyclerView recyclerView = v.findViewById(R.id.rVAddedStaff);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        SelectStaffAdapter staffAdapter = new SelectStaffAdapter(activity, availStaffArray, staffTypeArray, activity, staffIdList);
        recyclerView.setAdapter(staffAdapter);
        headingText.setText("Select Staff");
        builder.setView(v);
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onStaffSelected(boolean selected, int staffId) {
        boolean present = false;
        for (int i = 0; i< staffIdList.size(); i++) {
            if (staffIdList.get(i)== staffId) {
                present = true;
                break;
            }
        }
        if (selected) {
            if (!present) staffIdList.add(staffId);
        } else {
            if (present) {
                // Integer.valueOf makes this remove the matching element rather than an index:
                // with [7, 9], deselecting 9 leaves [7], while remove(9) would target position 9.
                staffIdList.remove(Integer.valueOf(staffId));
            }
        }
        System.out.println("IDList:: "+ new Gson().toJson(staffIdList));
    }

    private void showAddStaffView() {
        try {
            // The spinner is built before the form is revealed; if parsing throws, the form stays
            // hidden.
            setupDetailsSpinner();
            lLAddNew.setVisibility(View.VISIBLE);
            rLSelectExisting.setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Labels come from the HashMap in its own iteration order; the placeholder is appended and the
     * list reversed so it lands at position 0. Trace: keys [A, B] become [A, B, placeholder], then
     * [placeholder, B, A]. "Add More" relies on that position 0.
     */
    private void setupDetailsSpinner() throws JSONException {
        detailsMap = new HashMap<>();
        // Before the staff types have loaded, or after that load failed, only the placeholder shows.
        for (int i = 0; staffTypeArray != null && i < staffTypeArray.length(); i++) {
            JSONObject object = staffTypeArray.getJSONObject(i);
            detailsMap.put(object.getString("detail"), object.getInt("id"));
        }
        List<String> staffTypes = new ArrayList<>(detailsMap.keySet());
        staffTypes.add("Please Select Staff Type");
        Collections.reverse(staffTypes);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, staffTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSetup.setAdapter(adapter);
    }

    private void onSaveClicked() {
        // Which panel is visible decides whether a new member is created or existing picks are
        // attached.
        if (lLAddNew.getVisibility() == View.VISIBLE) {
            String name = eTName.getText().toString();
            String phone = eTPhone.getText().toString();
            // Checks run in order and stop at the first failure, so only one field shows an error
            // at a time.
            if (name.equals("")) {
                eTName.setError("required!");
            } else if (phone.equals("")) {
                eTPhone.setError("required!");
            } else if (!AppUtils.isMobileNumberValid(phone)) {
                eTPhone.setError("Invalid Phone Number");
            } else {
                JSONObject details = new JSONObject();
                try {
                    details.put("name", name);
                    details.put("phoneNo", phone);
                    String selVal = spinnerSetup.getSelectedItem().toString();
                    // The placeholder is recognized by this prefix, so a staff type label starting
                    // the same way would also be refused.
                    if (!selVal.startsWith("Please Select")) {
                        details.put("staffTypeId", detailsMap.get(selVal));
                        saveNew(details);
                    } else {
                        spinnerError(spinnerSetup);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Attaching requires at least one pick.
            if (staffIdList.size() > 0 ) {
                saveExisting();
            } else {
                AppUtils.showInfoDialog(activity, "Please select staff members to add to this trip");
            }
        }
    }

    /**
     * Flags the spinner's current row; the cast holds because the adapter uses
     * android.R.layout.simple_spinner_item, whose root is a TextView.
     */
    public void spinnerError(Spinner spinner){
        View selectedView = spinner.getSelectedView();
        TextView selectedTextView = (TextView)selectedView;
        selectedTextView.setError("Select staff Type");
        selectedTextView.setTextColor(Color.RED);//just to highlight that this is an error
        selectedTextView.setTextSize(15f);
    }
    
    /**
     * Sends {tripId, changesDetail: [{typeId: 4, detailId: [ids]}]}. Gson writes the list as JSON
     * text that is parsed back into a JSONArray, so [7, 9] becomes "[7,9]" and then an array of
     * two numbers.
     */
    private void saveExisting() {
        progressDialog.show();
        JSONObject request = new JSONObject();
        try {
            request.put("tripId", tripsDTO.getId());
            JSONObject changesObject = new JSONObject();
            changesObject.put("typeId", STAFF_MEMBER);
            changesObject.put("detailId", new JSONArray(new Gson().toJson(staffIdList)));
            JSONArray changesArray = new JSONArray().put(changesObject);
            request.put("changesDetail", changesArray);
        } catch (JSONException e) { e.printStackTrace(); }
        // Passing false keeps the form in place on failure, so the picks survive for another try.
        APIRequest save = new APIRequest(Request.Method.POST, APIs.updateTrip, request, persistResponse(), activityErrorListener(false));
        AppUtils.customizeRequest(save);
        requestQueue.add(save);
    }

    /**
     * Sends {typeId: 4, tripId, detail: {name, phoneNo, staffTypeId}} built by onSaveClicked.
     */
    private void saveNew(Object object) {
        progressDialog.show();
        JSONObject request = new JSONObject();
        try {
            request.put("typeId", STAFF_MEMBER);
            request.put("tripId", tripsDTO.getId());
            request.put("detail", object);
        } catch (JSONException e) {e.printStackTrace();}
        APIRequest save = new APIRequest(Request.Method.POST, APIs.newDataType, request, persistResponse(), activityErrorListener(false));
        AppUtils.customizeRequest(save);
        requestQueue.add(save);
    }

    /**
     * Shared by both saves. Neither save changes panel visibility before the reply, so the visible
     * panel still tells which save this answers: add-new offers to add more, select-existing shows
     * a success box, and both show the toast.
     */
    private Response.Listener<JSONObject> persistResponse() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response:: "+ response);
                progressDialog.dismiss();
                try {
                    if (response.getInt("status")==1) {
                        if (lLAddNew.getVisibility() == View.VISIBLE) {
                            showAddMoreDialog();
                        } else {
                            AppUtils.showSuccessBox(activity, "Staff successfully added to the trip");
                        }
                        Toast.makeText(activity, header+" Successfully Updated!", Toast.LENGTH_SHORT).show();
                    } else AppUtils.showAlertBox(activity, "Info!", response.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * The dialog cannot be cancelled, so the user must pick one of the two buttons.
     */
    private void showAddMoreDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Success!");
        builder.setMessage("Staff Successfully created. Would you like to add another staff?");
        builder.setPositiveButton("Add More", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the form for another entry and puts the spinner back on the placeholder
                // at position 0.
                eTName.setText("");
                eTPhone.setText("");
                spinnerSetup.setSelection(0);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addNew = true;
                // Refetches only the members, without touching the typeId field, so the newly
                // created member can appear in availStaffArray for selection.
                fetchDataType(STAFF_MEMBER);
                buttonAddNew.setText(addStaffStr);
                lLAddNew.setVisibility(View.GONE);
                rLSelectExisting.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Dismisses the dialog and reports the error; only fetches pass true, which swaps the form for
     * the error layout, while saves keep the user's input on screen.
     */
    private Response.ErrorListener activityErrorListener(boolean showErrorLayout) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                if (showErrorLayout) {
                    cVMain.setVisibility(View.GONE);
                    lLError.setVisibility(View.VISIBLE);
                }
                AppUtils.showErrorDialog(activity, error);
            }
        };
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the slide-out animation as the activity closes.
        this.overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
    }
}
