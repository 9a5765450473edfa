/*
 * Lets an operator set a trip's bus number. It loads the operator's bus numbers with a GET and
 * shows them in a searchable list. Picking one opens a confirmation, then posts the bus id against
 * the trip and returns the number to the caller as the activity result. When the server answers
 * the load with code 2, or the toolbar add icon is tapped after a list has loaded, it shows a form
 * built from lot, zone and vehicle type lists, posts the new number and reloads the list on
 * success. All requests share one Volley queue and one progress dialog: each request shows the
 * dialog and each response or error listener dismisses it.
 */
package com.velvilix.roadwaystravel.operator.activities.tripBasics;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.listeners.OnBusSelectedListener;
import com.velvilix.roadwaystravel.operator.DTOs.AddBusNoDTO;
import com.velvilix.roadwaystravel.operator.DTOs.BusNoDTO;
import com.velvilix.roadwaystravel.operator.adapter.tripBasicsAdapters.SelectBusNumAdapter;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the OnBusSelectedListener passed to the list adapter, so a tapped row comes back through
 * onBusSelected.
 */
public class BusNumberSetupActivity extends AppCompatActivity implements OnBusSelectedListener {

    private Gson gson;
    private RequestQueue requestQueue;
    /**
     * Is -1 when the starting intent has no "operatorId" extra. It is used in the GET paths and in
     * the new bus post body.
     */
    private int operatorId;
    private ImageView ivAddBusToolbar, iVSearchBusToolbar;
    private EditText eTSearch;
    private RecyclerView rVBusNoList;
    /**
     * Stays null until the first code-1 response builds it, which is why the search watcher checks
     * for null before filtering.
     */
    private SelectBusNumAdapter selectBusNumAdapter;
    /**
     * Shared by every request in this screen; each listener below dismisses it when its request
     * ends.
     */
    private AlertDialog progressDialog;
    /**
     * Read from the "tripDetail" extra. It is sent as "tripId" when setting an existing bus and as
     * "id" when adding a new one.
     */
    private String tripId;
    /**
     * Gives the anonymous classes and lambdas below a context without writing
     * BusNumberSetupActivity.this.
     */
    private BusNumberSetupActivity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_number_setup);

        // Must run before getBusNumbers, since it creates the request queue and progress dialog
        // that the request uses.
        init();
        initToolbar();
        getBusNumbers();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Bus Number Setup");
    }

    private void init() {
        eTSearch = findViewById(R.id.eTSearch);
        rVBusNoList = findViewById(R.id.rVBusNoList);
        ivAddBusToolbar = findViewById(R.id.ivAddBusToolbar);
        iVSearchBusToolbar = findViewById(R.id.iVSearchBusToolbar);
        gson = new Gson();
        requestQueue = Volley.newRequestQueue(activity);
        tripId = getIntent().getStringExtra("tripDetail");
        progressDialog = AppUtils.progressDialog(activity, "Please wait..");
        operatorId = getIntent().getIntExtra("operatorId", -1);

        iVSearchBusToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only toggles visibility; hiding the field keeps its text, so the last filter
                // stays applied to the list.
                if(eTSearch.getVisibility() == View.VISIBLE){
                    eTSearch.setVisibility(View.GONE);
                }else{
                    eTSearch.setVisibility(View.VISIBLE);
                }
            }
        });

        searchListener();
    }

    private void searchListener() {
        eTSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(selectBusNumAdapter != null) {
                    // Refilters on every keystroke. Typing before the list loads is ignored
                    // because the adapter is still null.
                    selectBusNumAdapter.getFilter().filter(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void getBusNumbers() {
        progressDialog.show();
        // For example, operatorId 7 gives APIs.busNumSetup + "/7"; a missing extra gives "/-1".
        String url = APIs.busNumSetup + "/" + operatorId;
        APIRequest apiRequest = new APIRequest(Request.Method.GET, url, BusNoSetupResponse(), activityErrorListener());
        requestQueue.add(apiRequest);
    }

    private Response.Listener<JSONObject> BusNoSetupResponse() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                BusNoDTO busNoDTO = gson.fromJson(response.toString(), BusNoDTO.class);
                System.out.println("response:: " + response);
                // Code 1 carries the existing list, code 2 the data for the add form, and any
                // other code shows an info dialog.
                if (busNoDTO.getCode() == 1) {
                    populateBusNoList(busNoDTO);
                } else if (busNoDTO.getCode() == 2) {
                    // code 2 carries the data needed to add a new bus number
                    AddBusNoDTO addBusNoDTO = new Gson().fromJson(response.toString(), AddBusNoDTO.class);

                    // The same response is parsed a second time as AddBusNoDTO; the add form opens
                    // only when its status is exactly "success".
                    if (addBusNoDTO.getStatus().equals("success")) {

                        addNewBusNumDialog(addBusNoDTO);

                    } else {
                        AppUtils.showErrorTitleBox(activity, "Something went wrong.\nPlease try again later.");
                    }
                } else {
                    AppUtils.showInfoDialog(activity, "Something went wrong.\nPlease try again later.");
                }
            }
        };
    }

    private void populateBusNoList(BusNoDTO busNoDTO) {
        List<BusNoDTO.BusNoListBean> listBeans = busNoDTO.getBusNoList();
        // Reverses the list in place, so server order A, B, C is shown as C, B, A.
        Collections.reverse(listBeans);
        // The activity is passed both as the context and as the selection listener that receives
        // row taps.
        selectBusNumAdapter = new SelectBusNumAdapter(activity, listBeans, tripId, operatorId, activity);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        rVBusNoList.setLayoutManager(linearLayoutManager);
        rVBusNoList.setAdapter(selectBusNumAdapter);

        // The add icon gets its handler only here, so it does nothing until a code-1 list has
        // loaded. Each reload sets the handler again, replacing the earlier one.
        ivAddBusToolbar.setOnClickListener(view -> newBusNumSetup());
    }

    private void selectExistingDialog(BusNoDTO.BusNoListBean bean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String message = "The bus number will be set as " + bean.getBusno() + "\n";
        message += "Press Confirm to proceed or Cancel to stop the process";
        builder.setMessage(message);
        builder.setTitle("Confirmation");
        // Only the id is sent to the server; the number string is carried along so it can be
        // returned to the caller.
        builder.setPositiveButton("Confirm", (dialog, which) -> persistExistingBusNumber(bean.getBusno(), bean.getId()));
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private void persistExistingBusNumber(String selectedBusNumber, int selectedBusId) {
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tripId", tripId);
            jsonObject.put("busNoId", selectedBusId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posts {"tripId", "busNoId"}; the number is bound into the response listener for the
        // result intent.
        APIRequest apiRequest = new APIRequest(Request.Method.POST, APIs.updateTripBusNo, jsonObject, tripBusNoResponse(selectedBusNumber), activityErrorListener());
        requestQueue.add(apiRequest);
    }

    private Response.Listener<JSONObject> tripBusNoResponse(String selectedBusNumber) {
        return response -> {
            progressDialog.dismiss();
            System.out.println("response:: " + response);
            try {
                String status = response.getString("status");
                // "success" returns the number to the caller, "fail" means the number is already
                // set to another bus, and any other status shows an error box.
                if (status.equals("success")) {

                    Toast.makeText(activity, "Bus Number Successfully Added!", Toast.LENGTH_SHORT).show();

                    // The caller receives RESULT_OK with the chosen number under "newBusNumber";
                    // finish closes this screen right after.
                    Intent intent = new Intent();
                    intent.putExtra("newBusNumber", selectedBusNumber);
                    setResult(RESULT_OK, intent);
                    finish();

                } else if (status.equals("fail")){
                    Toast.makeText(activity, "The Selected Bus Number has been Set to Another Bus", Toast.LENGTH_SHORT).show();
                } else {
                    AppUtils.showErrorTitleBox(activity, "Something went wrong.\nPlease try again later.");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };
    }

    private void newBusNumSetup() {
        progressDialog.show();
        // A separate GET that fetches the lot, zone and vehicle type lists for the add form.
        APIRequest apiRequest = new APIRequest(Request.Method.GET, APIs.addNewBusNo + "/" + operatorId, newBusNoResponse(), activityErrorListener());
        requestQueue.add(apiRequest);
    }

    private Response.Listener<JSONObject> newBusNoResponse() {
        return response -> {
            progressDialog.dismiss();
            System.out.println("response:: " + response);
            AddBusNoDTO addBusNoDTO = new Gson().fromJson(response.toString(), AddBusNoDTO.class);
            // Uses the same success check as the code-2 path, so both ways into the form behave
            // alike.
            if (addBusNoDTO.getStatus().equals("success")) {

                addNewBusNumDialog(addBusNoDTO);

            } else {
                AppUtils.showErrorTitleBox(activity, "Something went wrong.\nPlease try again later.");
            }
        };
    }

    private void addNewBusNumDialog(AddBusNoDTO addBusNoDTO) {

        // A fresh layout is inflated for each call, so every form starts empty.
        View view = View.inflate(activity, R.layout.layout_add_bus_num, null);
        Spinner lotListSpinner = view.findViewById(R.id.lotListSpinner);
        Spinner zoneListSpinner = view.findViewById(R.id.zoneListSpinner);
        Spinner vTypeListSpinner = view.findViewById(R.id.vTypeListSpinner);

        EditText busNumEditText = view.findViewById(R.id.busNumEditText);

        lotListSpinner.setAdapter(getSpinnerAdapter(addBusNoDTO.getLotList()));
        zoneListSpinner.setAdapter(getSpinnerAdapter(addBusNoDTO.getZoneList()));
        vTypeListSpinner.setAdapter(getSpinnerAdapter(addBusNoDTO.getVTypeList()));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        // The dialog stays open after the button is pressed; only a successful post response
        // dismisses it.
        dialog.show();

        view.findViewById(R.id.adNewBusNumButton).setOnClickListener(view1 -> {

            String busNum = busNumEditText.getText().toString();
            // Only an empty string is rejected; a number made of spaces passes this check.
            if (busNum.equals("")) {
                busNumEditText.setError("required!");
            } else if (lotListSpinner.getSelectedItem() == null || zoneListSpinner.getSelectedItem() == null
                    || vTypeListSpinner.getSelectedItem() == null) {
                // An empty lot, zone or vehicle type list leaves its spinner with nothing selected.
                AppUtils.showInfoDialog(activity, "Please select the lot, zone and vehicle type");
            } else {
                progressDialog.show();
                // The spinners hold code strings, which getItemId maps back to their server ids.
                String lot = lotListSpinner.getSelectedItem().toString();
                String zone = zoneListSpinner.getSelectedItem().toString();
                String vType = vTypeListSpinner.getSelectedItem().toString();

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", tripId);
                    jsonObject.put("busNo", busNum);
                    // Always sent as 1 for this add request.
                    jsonObject.put("actionIndex", 1);
                    jsonObject.put("operatorId", operatorId);
                    jsonObject.put("lotId", getItemId(addBusNoDTO.getLotList(), lot));
                    jsonObject.put("zoneId", getItemId(addBusNoDTO.getZoneList(), zone));
                    jsonObject.put("vTypeId", getItemId(addBusNoDTO.getVTypeList(), vType));

                    // Uses the overload that takes the dialog, so a successful post can close the
                    // form.
                    APIRequest apiRequest = new APIRequest(Request.Method.POST, APIs.postNewBusNum, jsonObject, newBusNoResponse(dialog), activityErrorListener());
                    requestQueue.add(apiRequest);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Builds a spinner of each bean's code, in list order, so spinner position i matches list
     * index i.
     */
    private ArrayAdapter<String> getSpinnerAdapter(List<AddBusNoDTO.ListBean> list) {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            AddBusNoDTO.ListBean bean = list.get(i);
            codes.add(bean.getCode());
        }
        ArrayAdapter<String> spinArrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, codes);
        spinArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return spinArrayAdapter;
    }

    // looks up the id of the entry whose code matches, or -1 if none does
    private int getItemId(List<AddBusNoDTO.ListBean> list, String itemName) {
        int id = -1;
        for (int i = 0; i < list.size(); i++) {
            AddBusNoDTO.ListBean bean = list.get(i);
            // The match ignores case and the first match wins. For example, with codes "A1" (id 3)
            // and "a1" (id 8), selecting "a1" still gives 3.
            if (bean.getCode().equalsIgnoreCase(itemName)) {
                id = bean.getId();
                break;
            }
        }
        return id;
    }

    /**
     * Handles the result of posting a new number, separate from the overload with no arguments
     * that opens the form.
     */
    private Response.Listener<JSONObject> newBusNoResponse(AlertDialog dialog) {
        return response -> {
            progressDialog.dismiss();
            try {
                String status = response.getString("status");
                if (status.equals("success")) {
                    Toast.makeText(activity, "New Bus Number Successfully Added!", Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                    // Reloads the whole list from the server, which builds a new adapter and
                    // resets the add icon handler.
                    getBusNumbers();
                } else {
                    // On failure the server's own "message" text is shown, not a fixed string.
                    AppUtils.showErrorTitleBox(activity, response.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };
    }

    private Response.ErrorListener activityErrorListener() {
        // Shared by every request here. It dismisses the progress dialog so a failed call does not
        // leave the screen blocked.
        return error -> {
            error.printStackTrace();
            progressDialog.dismiss();
            AppUtils.showErrorDialog(activity, error);
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Sends the toolbar up arrow through onBackPressed, so it uses the same exit animation as
        // the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed so the closing activity slides out with these
        // animations.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so no further queued requests are sent once the screen is
        // gone.
        requestQueue.stop();
    }

    @Override
    public void onBusSelected(BusNoDTO.BusNoListBean bean) {
        System.out.println("busNo:::: " + bean.getBusno());
        selectExistingDialog(bean);
    }
}
