/*
 * Adds a contact user to an operator, or edits the one passed as "userBean". On open it fetches
 * the operator's role profiles and shows them as a single-choice list. If there are none, it
 * offers to open AddEditRoleActivity with request code 5 and fetches the list again once that
 * returns RESULT_OK. Routes are fetched lazily on the first tap of the routes row and picked in a
 * dialog; the adapters report picks through onRouteSelected and onRoleSelected. The add button
 * checks the name, mobiles, role and routes, then POSTs one contactDetail entry; a status of 1
 * finishes with RESULT_OK.
 */
package com.velvilix.roadwaystravel.operator.activities.userSetting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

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
import com.velvilix.roadwaystravel.operator.DTOs.OperatorDTO;
import com.velvilix.roadwaystravel.operator.DTOs.RoleProfileDTO;
import com.velvilix.roadwaystravel.operator.DTOs.UserListDTO;
import com.velvilix.roadwaystravel.operator.adapter.userSettingAdapters.RoleUserSetupAdapter;
import com.velvilix.roadwaystravel.operator.adapter.userSettingAdapters.SetRoutesAdapter;
import com.velvilix.roadwaystravel.operator.enums.DataTypeEnum;
import com.velvilix.roadwaystravel.operator.listeners.RoleSelectedListener;
import com.velvilix.roadwaystravel.operator.listeners.RouteSelectListener;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddEditUserActivity extends AppCompatActivity implements View.OnClickListener, RoleSelectedListener, RouteSelectListener {

    /**
     * Used as the context for views, dialogs and the request queue, and as the listener handed to
     * both adapters.
     */
    private AddEditUserActivity activity = AddEditUserActivity.this;
    private EditText eTUserName, eTMobile1, eTMobile2;
    private TextInputLayout iLName, iLMobile1, iLMobile2;
    private RequestQueue requestQueue;
    private AlertDialog progressDialog, routesDialog;
    /**
     * Validation flag. Each add tap resets it to true, and any failing check clears it, including
     * the ones inside passengerDetailValidation.
     */
    private boolean checker;
    private Gson gson;
    /**
     * -1 means no role is chosen, which blocks submission. It is set from the bean's roleProfileId
     * when the role list loads in edit mode, or by onRoleSelected on each tap.
     */
    private int roleId = -1;
    private UserListDTO.DetailBean bean;
    private OperatorDTO.OperatorsBean selectedOp;
    /**
     * The "detail" array from the last successful routes reply, kept so the dialog can be reopened
     * without fetching again.
     */
    private JSONArray array;
    /**
     * Chosen route ids, held as strings. onRouteSelected replaces the whole list, and in edit mode
     * it is seeded once from the bean's route ids.
     */
    private List<String> routeList;
    /**
     * hasRoutes becomes true once array is filled; allChecked remembers the select-all box across
     * dialog openings; firstRouteLoad makes the bean's routes get seeded only once.
     */
    private boolean hasRoutes = false, allChecked = false, firstRouteLoad = false;
    private RoleUserSetupAdapter rolesAdapter;
    private RecyclerView rVSelectRoles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_user);
        init();
        initToolbar();
        // Must run after init, because it uses selectedOp, progressDialog and the request queue
        // that init sets up.
        getRoleTypeList();
    }

    @Override
    protected void onDestroy() {
        requestQueue.stop();
        super.onDestroy();
    }

    private void init() {
        iLName = findViewById(R.id.iLName);
        iLMobile1 = findViewById(R.id.iLMobile1);
        iLMobile2 = findViewById(R.id.iLMobile2);
        eTMobile1 = findViewById(R.id.eTMobile1);
        eTMobile2 = findViewById(R.id.eTMobile2);
        eTUserName = findViewById(R.id.eTUserName);
        rVSelectRoles = findViewById(R.id.rVSelectRoles);

        findViewById(R.id.btnAddUser).setOnClickListener(activity);
        findViewById(R.id.rLSelectRoutes).setOnClickListener(activity);

        gson = new Gson();
        routeList = new ArrayList<>();

        requestQueue = Volley.newRequestQueue(activity);
        progressDialog = AppUtils.progressDialog(activity, "Please wait..");

        // A null userBean means add mode. The "operatorDTO" extra is required, because its id is
        // part of every request.
        bean = (UserListDTO.DetailBean) getIntent().getSerializableExtra("userBean");
        selectedOp = (OperatorDTO.OperatorsBean) getIntent().getSerializableExtra("operatorDTO");

        if (bean != null) {
            eTUserName.setText(bean.getContact_name());
            eTMobile1.setText(bean.getMobile1());
            eTMobile2.setText(bean.getMobile2());
            // In edit mode the user's routes are seeded here, once, so saving without opening
            // the routes dialog keeps them.
            if (!firstRouteLoad) {
                firstRouteLoad = true;
                for (int i = 0; i < bean.getRouteId().size(); i++) {
                    routeList.add(String.valueOf(bean.getRouteId().get(i)));
                }
            }
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("User Report");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    /**
     * GETs the role profile list with the operator id appended to the URL, and shows the progress
     * dialog until a listener dismisses it.
     */
    private void getRoleTypeList() {
        progressDialog.show();
        String roleAPI = APIs.bsopRoleProfile + selectedOp.getId();
        APIRequest apiRequest = new APIRequest(Request.Method.GET, roleAPI,
                roleSetupResponse(), activityErrorListener());
        requestQueue.add(apiRequest);
    }

    private Response.Listener<JSONObject> roleSetupResponse() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response:: " + response);
                progressDialog.dismiss();
                // Gson maps the whole reply onto RoleProfileDTO. Status 1 with at least one entry
                // builds the list adapter with the bean's role profile id preselected, or -1 when
                // adding.
                RoleProfileDTO dto = gson.fromJson(response.toString(), RoleProfileDTO.class);
                System.out.println("dto:::: " + dto.getDetail());
                if (dto.getStatus() == 1) {
                    if (dto.getDetail().size() > 0) {
                        System.out.println("dtoInitial:::: " + dto.getDetail());
                        if (bean != null) {
                            // Setting roleId here means that in edit mode the existing role counts
                            // as chosen even if the user never taps the list.
                            roleId = bean.getRoleProfileId();
                        }
                        rVSelectRoles.setLayoutManager(new LinearLayoutManager(activity));
                        int selectRole = (bean != null) ? bean.getRoleProfileId() : -1;
                        rolesAdapter = new RoleUserSetupAdapter(activity, dto.getDetail(),
                                selectedOp, selectRole, activity);
                        rVSelectRoles.setAdapter(rolesAdapter);
                    } else {
                        // With no profiles, a non-cancelable dialog opens the role screen in add
                        // mode (indexValue 1) on OK, or leaves this screen on Cancel.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage("No role profile found. Would you like to " +
                                "create a new Role Profile?");
                        builder.setTitle("Role Profile");
                        builder.setCancelable(false);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(activity, AddEditRoleActivity.class);
                                intent.putExtra("operatorDTO", selectedOp);
                                intent.putExtra("indexValue", 1);
                                startActivityForResult(intent, 5);
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                onBackPressed();
                            }
                        });
                        builder.show();
                    }
                } else {
                    AppUtils.showErrorTitleBox(activity, "Something went wrong.\nPlease try again later.");
                }
            }
        };
    }

    /**
     * Reloads the role list only after the role screen returns RESULT_OK for request code 5; any
     * other result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            getRoleTypeList();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddUser:
                String userName = eTUserName.getText().toString();
                String userMobile1 = eTMobile1.getText().toString();
                String userMobile2 = eTMobile2.getText().toString();

                // All checks run even after one fails, so every bad field shows its own error. A
                // missing role and missing routes each raise their own alert box.
                checker = true;
                passengerDetailValidation(iLName, userName, "");
                passengerDetailValidation(iLMobile1, userMobile1, "phone");
                // The second mobile is optional. It is passed with an empty type, so even when
                // filled in it never goes through the phone-format check.
                if (userMobile2.length() > 0) {
                    passengerDetailValidation(iLMobile2, userMobile2, "");
                }
                if (roleId == -1) {
                    checker = false;
                    AppUtils.showAlertBox(activity, "Error!", "Please set at least one role");
                }
                if (routeList == null) {
                    checker = false;
                    AppUtils.showAlertBox(activity, "Error!", "Please set at least one route");
                } else {
                    if (routeList.size() <= 0) {
                        checker = false;
                        AppUtils.showAlertBox(activity, "Error!", "Please set at least one route");
                    }
                }
                if (checker) {
                    addUserAPI(userName, userMobile1, userMobile2);
                }
                break;
            case R.id.rLSelectRoutes:
                // Routes are fetched only until a successful reply sets hasRoutes; later taps
                // reopen the dialog from the stored array.
                if (hasRoutes) {
                    setRoutesDialog();
                } else {
                    getUserRoutes();
                }
                break;
        }
    }

    private void getUserRoutes() {
        progressDialog.show();
        // The URL is built from utilData, the ROUTE type value, a slash and the operator id.
        String urlRequest = APIs.utilData + DataTypeEnum.ROUTE.getVal() + "/" + selectedOp.getId();
        APIRequest request = new APIRequest(Request.Method.GET, urlRequest, routesResponse(), activityErrorListener());
        AppUtils.customizeRequest(request);
        requestQueue.add(request);

    }

    /**
     * Reads "status" as an int. On 1 it stores the "detail" array and opens the dialog at once;
     * otherwise it shows the server's "message". A JSON error resets hasRoutes, so the next tap
     * fetches again.
     */
    private Response.Listener<JSONObject> routesResponse() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                System.out.println("response:: " + response);
                try {
                    if (response.getInt("status") == 1) {
                        hasRoutes = true;
                        array = response.getJSONArray("detail");
                        setRoutesDialog();
                    } else {
                        hasRoutes = false;
                        AppUtils.showAlertBox(activity, "Error!", response.getString("message"));
                    }
                } catch (JSONException e) {
                    hasRoutes = false;
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Inflates a fresh view, adapter and dialog on every opening. The adapter gets the current
     * routeList and array, and the select-all box is restored from allChecked.
     */
    private void setRoutesDialog() {
        View routesView = LayoutInflater.from(activity).inflate(R.layout.layout_set_routes_to_users, null);

        RecyclerView routesRecycler = routesView.findViewById(R.id.rVRoutes);
        routesRecycler.setLayoutManager(new LinearLayoutManager(activity));
        SetRoutesAdapter adapter = new SetRoutesAdapter(activity, array, activity, routeList);
        routesRecycler.setAdapter(adapter);
        CheckBox cBSelectAll = routesView.findViewById(R.id.cBSelectAll);
        cBSelectAll.setChecked(allChecked);
        cBSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The select-all state is stored before the adapter is told, so the next dialog
                // opens with the box in the same state.
                allChecked = isChecked;
                adapter.checkAllRoutes(isChecked);
            }
        });
        routesView.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("routeSize:: " + routeList.size());
                System.out.println("routes:: " + new Gson().toJson(routeList));
                // Done only closes the dialog; routeList has already been updated by
                // onRouteSelected callbacks.
                routesDialog.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(routesView);
        routesDialog = builder.create();
        routesDialog.show();
    }


    /**
     * Rebuilds routeList from scratch using the adapter's full selection map, keeping only keys
     * whose value is true. For example, {4:true, 9:false, 12:true} gives ["4","12"], in the map's
     * ascending key order.
     */
    @Override
    public void onRouteSelected(int routeId, boolean isSelected, SparseBooleanArray rouSelected) {
        routeList = new ArrayList<>();
        for (int i = 0; i < rouSelected.size(); i++) {
            if (rouSelected.valueAt(i)) {
                routeList.add(String.valueOf(rouSelected.keyAt(i)));
            }
        }
    }

    /**
     * Stores the picked id and passes it to the adapter. The adapter is then set again on the
     * RecyclerView so every row rebinds against the new choice.
     */
    @Override
    public void onRoleSelected(int roleId, boolean isSelected) {
        this.roleId = roleId;
        rolesAdapter.setRoleId(roleId);
        rVSelectRoles.setAdapter(rolesAdapter);
    }

    /**
     * Skips any layout that is not visible. An empty value sets "required!". When type is
     * "phone", a non-empty value must also pass AppUtils.isMobileNumberValid. This method only
     * ever clears checker, never sets it.
     */
    public void passengerDetailValidation(TextInputLayout layout, String value, String type) {
        if (layout.getVisibility() == View.VISIBLE) {
            if (value.isEmpty()) {
                layout.setError("required!");
                checker = false;
            } else if (type.equals("phone")) {
                if (!AppUtils.isMobileNumberValid(value)) {
                    layout.setError("Not a valid mobile number!");
                    checker = false;
                }
            }
        }
    }

    /**
     * The parameters carry the name, first mobile and second mobile. The body is {"opId": ...,
     * "contactDetail": [ {...} ]}, with "id" included only when editing.
     */
    private void addUserAPI(String userName, String mobile1, String mobile2) {
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject contactDetails = new JSONObject();
            if (bean != null) {
                contactDetails.put("id", bean.getId());
            }
            contactDetails.put("contact_name", userName);
            contactDetails.put("mobile1", mobile1);
            contactDetails.put("mobile2", mobile2);
            String routes = "";
            // Joins the ids with a trailing comma and cuts off the last character. For example,
            // ["4","12"] gives "4,12". onClick only calls this after checking that routeList is
            // non-empty, so there is always a trailing comma to cut.
            for (int i = 0; i < routeList.size(); i++) {
                routes += routeList.get(i) + ",";
            }
            contactDetails.put("roleProfileId", roleId);
            contactDetails.put("routeId", routes.substring(0, routes.length() - 1));
            jsonObject.put("opId", selectedOp.getId());
            jsonObject.put("contactDetail", new JSONArray().put(contactDetails));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request body is jsonObject, the object that holds "opId" and the "contactDetail"
        // array.
        APIRequest apiRequest = new APIRequest(Request.Method.POST, APIs.addOpContact, jsonObject,
                addUserResponse(), activityErrorListener());
        AppUtils.customizeRequest(apiRequest);
        requestQueue.add(apiRequest);
    }


    private Response.Listener<JSONObject> addUserResponse() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                System.out.println("response:: " + response);
                try {
                    if (response.getInt("status") == 1) {
                        // The success title depends on the mode. The box cannot be dismissed
                        // except with OK, which sets RESULT_OK and finishes without the slide
                        // animation.
                        String title = (bean == null) ? "New User Added!" : "User updated successfully!";
                        AlertDialog.Builder builder = AppUtils.getAlertBox(activity, "success", title);
                        builder.setCancelable(false);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        });
                        builder.show();
                    } else {
                        // Any status other than 1 shows the server's "message" text.
                        AppUtils.showAlertBox(activity, "Error!", response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * One error listener serves all three requests: it dismisses the shared progress dialog and
     * passes the Volley error to AppUtils.showErrorDialog.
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
}
