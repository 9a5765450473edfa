/*
 * Creates or updates a role profile for one operator. init reads the intent extras: the mode from
 * "indexValue", an optional existing "roleBean" and the required "operatorDTO". It fills the name
 * field and seeds a two-column role grid with the bean's already-assigned ids. The grid adapter
 * reports each tick and untick through onRoleSelected, which keeps roleList in step. The button
 * then calls sendRoleProfile, which joins roleList into a comma string and POSTs it. A status of
 * "1" sets RESULT_OK and closes the screen; any other reply, or a network error, shows a dialog
 * instead.
 */
package com.velvilix.roadwaystravel.operator.activities.userSetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.OperatorDTO;
import com.velvilix.roadwaystravel.operator.DTOs.RoleProfileDTO;
import com.velvilix.roadwaystravel.operator.adapter.userSettingAdapters.SelectRolesAdapter;
import com.velvilix.roadwaystravel.operator.listeners.RoleSelectedListener;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.velvilix.roadwaystravel.utilities.SoftKeyboardStateHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddEditRoleActivity extends AppCompatActivity implements RoleSelectedListener {

    /**
     * Mode taken from the "indexValue" extra, defaulting to 1. Only the value 2 is treated as edit
     * mode: the name is prefilled, the button reads "Update Role" and the bean's id is sent. The
     * raw value is also sent to the server as "actionIndex".
     */
    private int actionIndex;
    private EditText eTUserName;
    private RequestQueue requestQueue;
    private AlertDialog progressDialog;
    /**
     * Role being edited, or null when no "roleBean" extra was passed. It must be non-null whenever
     * actionIndex is 2, because init and sendRoleProfile call its getters in that mode.
     */
    private RoleProfileDTO.DetailBean bean;
    /**
     * Ids of ticked roles, held as strings. init starts it with the bean's ids in edit mode (rows
     * never scrolled into view report nothing), and onRoleSelected keeps it in step with the grid.
     */
    private List<String> roleList;
    private Button btnAddProfile;
    private OperatorDTO.OperatorsBean selectedOp;
    private AddEditRoleActivity activity = AddEditRoleActivity.this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_role);
        init();
        initToolbar();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Hides the submit button while the soft keyboard is open and shows it again when the
        // keyboard closes, with rLMainView as the view being watched.
        SoftKeyboardStateHelper.SoftKeyboardStateListener stateListener = new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                btnAddProfile.setVisibility(View.GONE);
            }

            @Override
            public void onSoftKeyboardClosed() {
                btnAddProfile.setVisibility(View.VISIBLE);
            }
        };
        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(activity, findViewById(R.id.rLMainView));
        softKeyboardStateHelper.addSoftKeyboardStateListener(stateListener);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_role);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Role Setup");
    }

    private void init() {
        eTUserName = findViewById(R.id.eTUserName);
        btnAddProfile = findViewById(R.id.btnAddProfile);
        requestQueue = Volley.newRequestQueue(activity);
        // The "operatorDTO" extra is required, because its name is set on screen a few lines below
        // and its id is sent with every request.
        actionIndex = getIntent().getIntExtra("indexValue", 1);
        progressDialog = AppUtils.progressDialog(activity, "Please wait..");
        bean = (RoleProfileDTO.DetailBean) getIntent().getSerializableExtra("roleBean");
        selectedOp = (OperatorDTO.OperatorsBean) getIntent().getSerializableExtra("operatorDTO");
        TextView tVSelectedOP = findViewById(R.id.tVSelectedOP);
        tVSelectedOP.setText(selectedOp.getName());

        if (actionIndex == 2) {
            eTUserName.setText(bean.getName());
            btnAddProfile.setText("Update Role");
        }

        // Created before the adapter is attached, so callbacks from the grid always find a list to
        // update.
        roleList = new ArrayList<>();

        // Ids the grid starts with as checked: empty for a new role or one saved with no rights, or
        // parsed from the bean's stored role string otherwise.
        List<Integer> rolesList;
        if (bean == null || bean.getRole().isEmpty()) {
            rolesList = new ArrayList<>();
        } else {
            rolesList = getIntegerListRoles(bean.getRole());
            for (int i = 0; i < rolesList.size(); i++) {
                roleList.add(String.valueOf(rolesList.get(i)));
            }
        }

        RecyclerView rVSelectRoles = findViewById(R.id.rVSelectRoles);
        rVSelectRoles.setLayoutManager(new GridLayoutManager(activity, 2));
        // The activity is passed both as context and as the RoleSelectedListener that receives
        // toggle events.
        SelectRolesAdapter adapter = new SelectRolesAdapter(activity, activity, rolesList);
        rVSelectRoles.setAdapter(adapter);

        btnAddProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRoleProfile();
            }
        });
    }

    /**
     * Parses a comma-separated id string, dropping one leading comma first. For example, ",3,7"
     * becomes the pieces "3" and "7", then [3, 7]; "5" becomes [5]. Any piece that is not an
     * integer throws NumberFormatException. An empty string also throws, because splitting it
     * yields one empty piece, so init does not pass one.
     */
    private List<Integer> getIntegerListRoles(String roles) {
        List<String> listString;
        if (roles.startsWith(",")) {
            listString = Arrays.asList(roles.substring(1, roles.length()).split(","));
        } else {
            listString = Arrays.asList(roles.split(","));
        }
        List<Integer> rolesList = new ArrayList<>();
        for (int i = 0; i < listString.size(); i++) {
            rolesList.add(Integer.parseInt(listString.get(i)));
        }
        System.out.println("intList::: " + rolesList);
        return rolesList;
    }

    /**
     * An empty name only sets a "Required!" error on the field and sends nothing. Otherwise each
     * ticked id is appended with a trailing comma and the last character is cut off. For example,
     * ["2","5"] gives "2,5," and then "2,5"; no ticked id sends an empty string.
     */
    private void sendRoleProfile() {
        String roleName = eTUserName.getText().toString();
        if (roleName.equals("")) {
            eTUserName.setError("Required!");
        } else {
            // Shown before the request is queued; both the success listener and the error listener
            // dismiss it.
            progressDialog.show();
            String rolesId = "";
            for (int i = 0; i < roleList.size(); i++) {
                rolesId += roleList.get(i) + ",";
            }
            JSONObject jsonObject = new JSONObject();
            try {
                // The existing record's id is added only in edit mode; add mode sends no "id" key.
                if (actionIndex == 2) {
                    jsonObject.put("id", bean.getId());
                }
                jsonObject.put("actionIndex", actionIndex);
                jsonObject.put("roleId", rolesId.isEmpty() ? "" : rolesId.substring(0, rolesId.length() - 1));
                jsonObject.put("roleName", roleName);
                jsonObject.put("operatorId", selectedOp.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            APIRequest apiRequest = new APIRequest(Request.Method.POST, APIs.roleProfileAction, jsonObject, addRoleResponse(), activityErrorListener());
            AppUtils.customizeRequest(apiRequest);
            requestQueue.add(apiRequest);
        }
    }

    /**
     * Reads "status" as a string and compares it case-insensitively with "1". A reply with no
     * "status" key throws JSONException, which is only logged, so the screen stays open with the
     * progress dialog already dismissed.
     */
    private Response.Listener<JSONObject> addRoleResponse() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                System.out.println("response:: " + response);
                try {
                    if (response.getString("status").equalsIgnoreCase("1")) {
                        Intent intent = new Intent();
                        // The result is set before leaving, so the caller receives RESULT_OK along
                        // with the empty intent.
                        setResult(Activity.RESULT_OK, intent);
                        onBackPressed();
                    } else {
                        AppUtils.showAlertBox(activity, "Error!", "Something went wrong.\nPlease try again later.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
                AppUtils.showErrorDialog(activity, error);
            }
        };
    }

    /**
     * Called by the grid adapter on each toggle, and as rows are bound with their ticks; an id is
     * held once.
     */
    @Override
    public void onRoleSelected(int roleId, boolean isSelected) {
        if (isSelected) {
            if (!roleList.contains(String.valueOf(roleId)))
                roleList.add(String.valueOf(roleId));
        } else {
            roleList.remove(String.valueOf(roleId));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow is handled like back, and the event still falls through to super.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the slide animation as this screen finishes. It also runs when onBackPressed is
        // called after a successful save.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
    }
}
