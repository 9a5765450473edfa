/*
 * Lists the trip templates of the operator passed in the intent, fetching them when the screen
 * opens and again on each pull-to-refresh. A successful response is parsed with Gson into
 * TripTemplateDTO objects and handed, with the operator, to a new TemplateSetupAdapter. An empty,
 * rejected or unparseable response hides the list and shows the error layout instead. The refresh
 * spinner is turned on by each fetch and off by every outcome, and the request queue created in
 * init is stopped in onDestroy.
 */
package com.velvilix.roadwaystravel.operator.activities.templateSetting;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.OperatorDTO;
import com.velvilix.roadwaystravel.operator.DTOs.TripTemplateDTO;
import com.velvilix.roadwaystravel.operator.adapter.templateSettingAdapters.TemplateSetupAdapter;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateSetupActivity extends AppCompatActivity {

    /**
     * Holds this, so lambdas can pass the activity as Context.
     */
    private TemplateSetupActivity activity;

    private OperatorDTO.OperatorsBean selectedOp;

    private LinearLayout lLError;
    private SwipeRefreshLayout refresh;
    private RecyclerView rVTemplates;

    private TextView tVInfo;
    private RequestQueue requestQueue;

    public TemplateSetupActivity() {
        activity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_setup);

        // init must run before fetchExtendData, because it creates the queue and reads selectedOp.
        init();
        initToolBar();

        fetchExtendData();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue keeps it from dispatching any further queued requests once the screen
        // is gone.
        requestQueue.stop();
        super.onDestroy();
    }

    private void init(){
        tVInfo      = findViewById(R.id.tVInfo);
        lLError     = findViewById(R.id.lLError);
        refresh     = findViewById(R.id.refresh);
        rVTemplates = findViewById(R.id.rVTemplates);
        requestQueue = Volley.newRequestQueue(activity);

        // The "operatorDTO" extra must be present, since its name and id are dereferenced right
        // away.
        selectedOp = (OperatorDTO.OperatorsBean) getIntent().getSerializableExtra("operatorDTO");

        TextView tVOpName = findViewById(R.id.tVOpName);

        tVOpName.setText(selectedOp.getName());

        // Each pull starts a full refetch, which replaces the adapter.
        refresh.setOnRefreshListener(() -> {
            fetchExtendData();
        });
    }

    public void initToolBar(){
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("Template Setup");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /*
     * Method called when back button is pressed on Toolbar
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

    private void fetchExtendData(){
        // The spinner also covers the first load, because onCreate calls this method directly.
        refresh.setRefreshing(true);
        // For example, operator id 7 gives the extendTripData base followed by "7".
        String url = APIs.extendTripData + selectedOp.getId();

        APIRequest request = new APIRequest(Request.Method.GET, url, extendTripDataResponse(), activityErrorListener());
        AppUtils.customizeRequest(request);

        // Every fetch goes through the one queue made in init.
        requestQueue.add(request);

    }

    private Response.Listener<JSONObject> extendTripDataResponse(){
        return response -> {
            System.out.println("response:: "+response);
            try{
                // An empty array with status 1 shows the error layout but leaves tVInfo's text
                // unchanged; only the failure paths below set it.
                if(response.getInt("status") == 1){
                    List<TripTemplateDTO> templateList = new ArrayList<>();
                    JSONArray templatesArray = response.getJSONArray("templates");

                    if(templatesArray.length() > 0){
                        for(int i = 0; i < templatesArray.length(); i++){
                            String tempStr = templatesArray.getJSONObject(i).toString();
                            // Each element is written back to a string and parsed by Gson into a
                            // TripTemplateDTO.
                            templateList.add(new Gson().fromJson(tempStr, TripTemplateDTO.class));
                        }

                        lLError.setVisibility(View.GONE);
                        rVTemplates.setVisibility(View.VISIBLE);
                        rVTemplates.setLayoutManager(new LinearLayoutManager(activity));
                        // A new adapter replaces the old one, so the list shows only this fetch's
                        // templates.
                        rVTemplates.setAdapter(new TemplateSetupAdapter(activity, templateList, selectedOp));
                    }else{

                        rVTemplates.setVisibility(View.GONE);
                        lLError.setVisibility(View.VISIBLE);
                    }

                    refresh.setRefreshing(false);
                }else{
                    refresh.setRefreshing(false);
                    rVTemplates.setVisibility(View.GONE);
                    lLError.setVisibility(View.VISIBLE);
                    tVInfo.setText("Please pull to refresh!");
                    // The server's message is shown; a missing "message" key falls into the
                    // JSONException branch.
                    AppUtils.showAlertBox(activity, "Error!", response.getString("message"));
                }
            }catch (JSONException e){
                e.printStackTrace();
                refresh.setRefreshing(false);
                rVTemplates.setVisibility(View.GONE);
                lLError.setVisibility(View.VISIBLE);
                tVInfo.setText("Please pull to refresh!");
                AppUtils.JSONExceptionDialog(activity);
            }
        };
    }


    /**
     * A network error only stops the spinner and shows a popup; the list or error layout stays as
     * it was.
     */
    private Response.ErrorListener activityErrorListener(){
        return error -> {
            error.printStackTrace();
            refresh.setRefreshing(false);
            // show error popup
            AppUtils.showErrorDialog(activity, error);
        };
    }

}
