/*
 * Shows the selected operator's role profiles in a list, loading them through two chained GET
 * requests on one Volley queue. The first request fetches the contact role catalogue, filters it
 * by the stored SMS authorization flag and saves it to shared preferences under "totalRoles". Only
 * when that response has status 1 does it go on to fetch the operator's role profiles. The second
 * response fills the RecyclerView or, when the list is empty, shows the empty layout and offers to
 * create a profile. The toolbar add icon and that offer both open AddEditRoleActivity with request
 * code 5, and a RESULT_OK from it reloads only the profiles, not the catalogue.
 */
package com.velvilix.roadwaystravel.operator.activities.userSetting;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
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
import com.velvilix.roadwaystravel.operator.adapter.userSettingAdapters.RoleProfileAdapter;
import com.velvilix.roadwaystravel.operator.enums.DataTypeEnum;
import com.velvilix.roadwaystravel.operator.enums.RoleEnum;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoleSettingActivity extends AppCompatActivity {

    /**
     * rVRoleList and lLNoRoles are switched as a pair, so after a status-1 profile response only
     * one of them is visible.
     */
    private RecyclerView rVRoleList;
    private LinearLayout lLNoRoles;
    /**
     * Lets the anonymous listeners pass the activity as a Context without qualifying this.
     */
    private RoleSettingActivity activity = this;
    private Gson gson;
    private AlertDialog progressDialog;
    private RequestQueue requestQueue;
    private UserListDTO.DetailBean bean;
    /**
     * Read from the "operatorDTO" extra. Its id forms the profile URL, and it is passed on to the
     * adapter and to AddEditRoleActivity, so getRoleTypeList throws a NullPointerException if the
     * extra is absent.
     */
    private OperatorDTO.OperatorsBean selectedOp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role_setting);

        // init must run before getRoles, which uses the queue, the dialog and selectedOp set
        // there.
        init();
        initToolbar();
        getRoles();
    }

    private void init() {
        lLNoRoles = findViewById(R.id.lLNoRoles);
        rVRoleList = findViewById(R.id.rVRoleList);

        gson = new Gson();
        requestQueue = Volley.newRequestQueue(activity);
        progressDialog = AppUtils.progressDialog(activity,"Please wait..");
        bean = (UserListDTO.DetailBean) getIntent().getSerializableExtra("userBean");
        // Both extras are cast from Serializable, so the starting screen must put these exact bean
        // types under these keys.
        selectedOp = (OperatorDTO.OperatorsBean) getIntent().getSerializableExtra("operatorDTO");

        findViewById(R.id.ivAddRoleToolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AddEditRoleActivity.class);
                intent.putExtra("operatorDTO",selectedOp);
                // Request code 5 is the one onActivityResult checks before reloading the profiles.
                intent.putExtra("indexValue",1);
                startActivityForResult(intent,5);
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_role_setup);
        setSupportActionBar(toolbar);
        // Safe to dereference here because setSupportActionBar has just installed the toolbar as
        // the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Role Setup");
    }

    private void getRoles() {
        // The dialog stays open across both chained requests. roleSetupResponse or the error
        // listener dismiss it, and roleResponse does when it stops at a non-1 status or bad JSON.
        progressDialog.show();
        // The URL is the util-data base with the role catalogue's enum value appended.
        String url = APIs.utilData + DataTypeEnum.OPERATOR_CONTACT_ROLE.getVal();
        APIRequest apiRequest = new APIRequest(Request.Method.GET, url, roleResponse(), activityErrorListener());
        // Only this first request passes through customizeRequest; the profile request in
        // getRoleTypeList is queued without it.
        AppUtils.customizeRequest(apiRequest);
        requestQueue.add(apiRequest);
    }

    private Response.Listener<JSONObject> roleResponse(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response:: " +response);

                try {
                    int status = response.getInt("status");

                    if (status == 1) {
                        SharedPreferences prefs = AppUtils.getPreferences(activity);
                        SharedPreferences.Editor editor = prefs.edit();

                        JSONArray rolesArray = response.getJSONArray("detail");

                        JSONArray toSaveRolesArray = new JSONArray();

                        // The flag defaults to false, so if it was never stored the filter below
                        // applies.
                        boolean smsAccess = prefs.getBoolean("smsAuthorization", false);

                        // Without SMS authorization, role 13 is left out
                        if (!smsAccess) {
                            // For example, with three roles of which one has the SMS_MTICKET id,
                            // the loop copies the other two, and two roles are saved.
                            for (int i = 0; i < rolesArray.length(); i++) {
                                JSONObject object = rolesArray.getJSONObject(i);
                                if (object.getInt("id") != RoleEnum.SMS_MTICKET.getRoleVal()) {
                                    toSaveRolesArray.put(object);
                                }
                            }
                        } else {
                            // With access granted, the server array is stored unchanged.
                            toSaveRolesArray = rolesArray;
                        }

                        // apply writes asynchronously and replaces any earlier "totalRoles" value
                        // with the JSON text of the array.
                        editor.putString("totalRoles",toSaveRolesArray.toString()).apply();

                        // The chain continues only on status 1, and the dialog stays open for the
                        // second request.
                        getRoleTypeList();
                    } else {
                        progressDialog.dismiss();
                        AppUtils.showAlertBox(activity,"Error!",
                                "Something went wrong.\nPlease try again later.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    AppUtils.showAlertBox(activity,"Error!",
                            "Something went wrong.\nPlease try again later.");
                }
            }
        };
    }

    private void getRoleTypeList() {
        // The profile URL is the bsopRoleProfile base with the operator id appended.
        String url = APIs.bsopRoleProfile + selectedOp.getId();
        APIRequest request = new APIRequest(Request.Method.GET, url, roleSetupResponse(), activityErrorListener());
        requestQueue.add(request);
    }

    private Response.Listener<JSONObject> roleSetupResponse(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response:: " +response);
                // The dialog is dismissed before the status is checked, so it closes on every
                // outcome of this request.
                progressDialog.dismiss();

                // Gson maps the whole response into the DTO, and the status is read from the
                // mapped object.
                RoleProfileDTO roleProfileDTO = gson.fromJson(response.toString(),
                        RoleProfileDTO.class);
                System.out.println("dto::: " + roleProfileDTO.getDetail());
                if (roleProfileDTO.getStatus() ==1) {

                    if (roleProfileDTO.getDetail().size() > 0) {
                        lLNoRoles.setVisibility(View.GONE);
                        rVRoleList.setVisibility(View.VISIBLE);
                        // A new layout manager and adapter are set on every load, so a reload
                        // after onActivityResult replaces the old list.
                        rVRoleList.setLayoutManager(new LinearLayoutManager(activity));
                        rVRoleList.setAdapter(new RoleProfileAdapter(activity,roleProfileDTO
                                .getDetail(),selectedOp));
                    } else {
                        rVRoleList.setVisibility(View.GONE);
                        lLNoRoles.setVisibility(View.VISIBLE);

                        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                        alert.setMessage("No role profile found. Would you like to create a new Role Profile?");
                        alert.setTitle("Role Profile");
                        // Because the dialog cannot be cancelled, the user must press OK or Cancel
                        // to close it.
                        alert.setCancelable(false);
                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(activity, AddEditRoleActivity.class);
                                intent.putExtra("operatorDTO",selectedOp);
                                intent.putExtra("indexValue",1);
                                // This uses the same request code as the toolbar icon, so
                                // onActivityResult handles a profile created from either entry
                                // point.
                                startActivityForResult(intent,5);
                            }
                        });
                        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.show();
                    }
                } else {
                    // On a non-1 status, both the list and the empty layout keep their current
                    // visibility.
                    AppUtils.showErrorTitleBox(activity, "Something went wrong.\nPlease try again later.");
                }
            }
        };
    }

    private Response.ErrorListener activityErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                // One listener serves both requests, so a failure at either step closes the dialog
                // and shows the Volley error.
                AppUtils.showErrorDialog(activity,error);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5) {
            if(resultCode == RESULT_OK){
                // Only the profiles are fetched again. getRoleTypeList does not show the progress
                // dialog, so this reload runs without it.
                getRoleTypeList();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // After going back, the call still falls through to super, and its result is returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // These animations are applied after super.onBackPressed, so they play as the activity
        // finishes.
        overridePendingTransition(R.anim.slide_out_right,R.anim.slide_in_right);
    }
}
