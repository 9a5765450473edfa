/*
 * Lists the selected operator's contacts with a live search box, first loading and saving the
 * contact role catalogue and then the contact list on one Volley queue that is stopped in
 * onDestroy. getRoles and getUserList each show the progress dialog, and their listeners dismiss
 * it. A status-1 role response sets hasRoles, stores the filtered roles under "totalRoles" and
 * then chains to getUserList. Non-1 statuses and network errors show an exception panel whose "try
 * again" text repeats whichever step has not yet succeeded, chosen by hasRoles. Adding a user
 * opens AddEditUserActivity with request code 5, and a RESULT_OK from it reloads only the list.
 */
package com.velvilix.roadwaystravel.operator.activities.userSetting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.velvilix.roadwaystravel.operator.DTOs.UserListDTO;
import com.velvilix.roadwaystravel.operator.adapter.userSettingAdapters.UserListAdapter;
import com.velvilix.roadwaystravel.operator.enums.DataTypeEnum;
import com.velvilix.roadwaystravel.operator.enums.RoleEnum;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersActivity extends AppCompatActivity implements View.OnClickListener {

    private UsersActivity activity = this;
    private RequestQueue requestQueue;
    private Gson gson;
    private AlertDialog progressDialog;
    /**
     * The search watcher filters through this field, so it acts on the newest list. The field is
     * null until the first successful list load.
     */
    private UserListAdapter adapter;
    private RecyclerView rVUserList;
    private EditText eTSearchUser;
    private OperatorDTO.OperatorsBean selectedOp;
    private LinearLayout lLException;
    private TextView tVTryAgain,tVInfo;
    /**
     * This is set true only by a status-1 role response and is never reset, so once roles have
     * loaded, every retry goes straight to the user list.
     */
    private boolean hasRoles = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users);

        init();
        initToolbar();
        getRoles();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers when the screen is destroyed, so queued requests are no
        // longer processed.
        requestQueue.stop();
        super.onDestroy();
    }

    private void init() {
        tVInfo = findViewById(R.id.tVInfo);
        tVTryAgain = findViewById(R.id.tVTryAgain);
        rVUserList = findViewById(R.id.rVUserList);
        lLException = findViewById(R.id.lLException);
        eTSearchUser = findViewById(R.id.eTSearchUser);

        gson = new Gson();
        requestQueue = Volley.newRequestQueue(activity);
        progressDialog = AppUtils.progressDialog(activity,"Please wait..");
        // The activity itself handles both clicks, and onClick tells them apart by view id.
        tVTryAgain.setOnClickListener(activity);
        findViewById(R.id.btnAddUser).setOnClickListener(activity);
        // getUserList appends this operator's id to the contact-list URL, so the extra must be
        // present.
        selectedOp = (OperatorDTO.OperatorsBean) getIntent().getSerializableExtra("operatorDTO");
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("User Report");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returning true consumes the home press, so super does not handle it as well.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getRoles() {
        progressDialog.show();
        String url = APIs.utilData + DataTypeEnum.OPERATOR_CONTACT_ROLE.getVal();
        APIRequest apiRequest = new APIRequest(Request.Method.GET, url, roleResponse(), activityErrorListener());
        AppUtils.customizeRequest(apiRequest);
        requestQueue.add(apiRequest);
    }

    private Response.Listener<JSONObject> roleResponse(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is dismissed first. On status 1, getUserList shows it again at once
                // for the next request.
                progressDialog.dismiss();
                System.out.println("response:: " +response);

                try {
                    int status = response.getInt("status");
                    if (status == 1) {
                        // This is set before "detail" is parsed, so even if parsing then throws, a
                        // later retry skips the roles request.
                        hasRoles = true;

                        SharedPreferences prefs = AppUtils.getPreferences(activity);
                        SharedPreferences.Editor editor = prefs.edit();

                        JSONArray rolesArray = response.getJSONArray("detail");

                        JSONArray toSaveRolesArray = new JSONArray();

                        // The flag defaults to false, so if it was never stored the SMS_MTICKET
                        // role is filtered out.
                        boolean smsAccess = prefs.getBoolean("smsAuthorization", false);

                        // Without SMS authorization, role 13 is left out
                        if (!smsAccess) {
                            // For example, with three roles of which one has the SMS_MTICKET id,
                            // two are saved; with access granted, all three are saved.
                            for (int i = 0; i < rolesArray.length(); i++) {
                                JSONObject object = rolesArray.getJSONObject(i);
                                if (object.getInt("id") != RoleEnum.SMS_MTICKET.getRoleVal()) {
                                    toSaveRolesArray.put(object);
                                }
                            }
                        } else {
                            toSaveRolesArray = rolesArray;
                        }
                        System.out.println("toSaveRolesArray:: " + toSaveRolesArray);
                        // apply writes asynchronously, and the saved value replaces any earlier
                        // "totalRoles" entry.
                        editor.putString("totalRoles",toSaveRolesArray.toString()).apply();
                        getUserList();
                    } else {
                        // The panel with its retry text lets the user repeat the roles request,
                        // because hasRoles is still false here.
                        lLException.setVisibility(View.VISIBLE);
                        tVInfo.setText("Something went wrong.\nPlease try again later.");
                        tVTryAgain.setVisibility(View.VISIBLE);
                        AppUtils.showAlertBox(activity,"Error!",
                                "Something went wrong.\nPlease try again later.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tVTryAgain:

                // The retry repeats the step that failed. A failed roles request has left hasRoles
                // false, while a failed list request comes after it was set true.
                if (!hasRoles) {
                    getRoles();
                } else {
                    getUserList();
                }

                break;

            case R.id.btnAddUser:
                Intent intent = new Intent(activity, AddEditUserActivity.class);
                intent.putExtra("operatorDTO",selectedOp);
                // Request code 5 is matched in onActivityResult to reload the list after a user is
                // saved.
                startActivityForResult(intent,5);
                break;
        }
    }

    private void getUserList() {
        // The dialog is shown again because it may have been dismissed by the roles response;
        // userListResponse or the error listener closes it.
        progressDialog.show();
        APIRequest apiRequest = new APIRequest(Request.Method.GET,
                APIs.opContactList + selectedOp.getId(), userListResponse(), activityErrorListener());
        AppUtils.customizeRequest(apiRequest);
        requestQueue.add(apiRequest);
    }

    private Response.Listener<JSONObject> userListResponse() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                System.out.println("response:: " +response);
                UserListDTO userListDTO = gson.fromJson(response.toString(),
                        UserListDTO.class);
                if (userListDTO.getStatus() == 1) {
                    // A new layout manager and adapter are set on every successful load, which
                    // replaces the adapter field the search uses.
                    rVUserList.setLayoutManager(new LinearLayoutManager(activity));
                    adapter = new UserListAdapter(activity,userListDTO.getDetail(),selectedOp);
                    rVUserList.setAdapter(adapter);
                    rVUserList.setVisibility(View.VISIBLE);
                    lLException.setVisibility(View.GONE);
                    // This runs on every successful load, adding one more TextWatcher each time.
                    // Every watcher filters through the adapter field, so all of them act on the
                    // newest adapter.
                    userSearchListener();
                } else {
                    AppUtils.showAlertBox(activity,"Error!",
                            "Something went wrong.\nPlease try again later.");
                    rVUserList.setVisibility(View.GONE);
                    tVTryAgain.setVisibility(View.VISIBLE);
                    lLException.setVisibility(View.VISIBLE);
                    tVInfo.setText("Something went wrong.\nPlease try again later.");
                }
            }
        };
    }

    private void userSearchListener() {
        eTSearchUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter is null until the first successful load, so typing before then does
                // nothing.
                if (adapter != null) {
                    adapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private Response.ErrorListener activityErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                AppUtils.showErrorDialog(activity,error);
                // Shared by both requests, this listener hides the list and shows the retry panel;
                // tVTryAgain then uses hasRoles to pick which request to repeat.
                rVUserList.setVisibility(View.GONE);
                tVTryAgain.setVisibility(View.VISIBLE);
                lLException.setVisibility(View.VISIBLE);
                // The panel text comes from AppUtils.errorMessage for this error, unlike the fixed
                // text used for a non-1 status.
                tVInfo.setText(AppUtils.errorMessage(error));
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                // The roles are already saved by now, so only the contact list is requested again.
                getUserList();
            }
        }
    }
}
