/*
 * Loads and shows the Chalani report for one trip passed in by intent, and can send the rendered
 * report rows to a Bluetooth printer. onCreate wires up the views and toolbar, then checks the
 * storage permission. Only once that permission is granted, or on devices below Android M, does
 * setTextsAndGetBusReport post the trip id and device id to the booked-report API. The response
 * listener turns the report array into ReportDTO objects in reportDTOList. That list backs both
 * list views and is what the print button later reads. The progress dialog is shown before each
 * request and dismissed by whichever listener answers.
 */
package com.velvilix.roadwaystravel.operator.activities.tripBasics;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.OpTripDto;
import com.velvilix.roadwaystravel.operator.DTOs.ReportDTO;
import com.velvilix.roadwaystravel.operator.adapter.tripBasicsAdapters.ReportsAdapter;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.velvilix.roadwaystravel.utilities.BluetoothPrinterDialog;
import com.velvilix.roadwaystravel.utilities.DateUtils;
import com.google.gson.Gson;
import com.hornet.dateconverter.DateConverter;
import com.hornet.dateconverter.Model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends AppCompatActivity {
    private ReportActivity activity = this;
    private ListView listViewChalani, listViewSeatsReport;
    private OpTripDto tripsDTO;
    private AlertDialog progressDialog;
    private LinearLayout linearLayoutNoReport;
    /**
     * Day the report refers to, taken from the caller's "currentTIme" extra and handed to
     * ReportsAdapter.
     */
    private Calendar calendar;
    /**
     * Stays null until a non-empty report arrives; the print button does nothing while it is null
     * or empty.
     */
    private List<ReportDTO> reportDTOList;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        init();
        populateToolBar();
        checkPermission();

    }

    public void init() {
        listViewChalani = findViewById(R.id.listViewChalani);
        listViewSeatsReport = findViewById(R.id.listViewSeatsReport);
        linearLayoutNoReport = findViewById(R.id.linearLayoutNoReport);
        // Trip chosen by the caller; its id, route and operator are read later in
        // setTextsAndGetBusReport, so the extra has to be present.
        tripsDTO = getIntent().getParcelableExtra("tripDetail");
        progressDialog = AppUtils.progressDialog(activity, "Please wait..");
        requestQueue = Volley.newRequestQueue(activity);

        // Millisecond timestamp; if the extra is missing, the default of -1 gives a moment one
        // millisecond before the epoch rather than today.
        long dateLong = getIntent().getLongExtra("currentTIme", -1);
        System.out.println("dateLong:: " + dateLong);
        Date dateRolled = new Date(dateLong);
        calendar = Calendar.getInstance();
        calendar.setTime(dateRolled);

        findViewById(R.id.iVCount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Chalani list's adapter is set in the same response branch that fills
                // reportDTOList, so a non-empty list means getAdapter() is not null here.
                if (reportDTOList != null && reportDTOList.size() > 0) {
                    List<View> viewList = new ArrayList<>();
                    // Every row is made and laid out at the list's width, scrolled into view or not.
                    for (int i = 0; i < reportDTOList.size(); i++) {
                        View row = listViewChalani.getAdapter().getView(i, null, listViewChalani);
                        // Width is fixed to the list's current width and height is left
                        // unconstrained, so each row takes its natural height; layout then gives
                        // it bounds so it can be drawn without being attached to the screen.
                        row.measure(View.MeasureSpec.makeMeasureSpec(listViewChalani.getWidth(), View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
                        viewList.add(row);
                    }
                    // The printer dialog receives the rows in report order, one view per
                    // ReportDTO.
                    new BluetoothPrinterDialog(activity, viewList).setCancelable(true);
                }
            }
        });

    }

    public void populateToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Chalani Report");
    }

    /**
     * Converts a server timestamp to a Nepali day, month name and year, followed by a 12-hour time
     * such as "3:05 PM". The month from the converter is offset by one before the name lookup. A
     * null or unparsable input returns an empty string after logging.
     */
    private String formatIssueDate(String dateStr) {

        SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd hh:mm:SS");
        try {
            Calendar calendar = Calendar.getInstance();
            Date date = sdfInput.parse(dateStr);
            calendar.setTime(date);
            Model nepaliDate = new DateConverter().getNepaliDate(calendar);
            String month = DateUtils.getNepaliMonth(nepaliDate.getMonth() + 1);
            SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
            String time = sdf.format(date);

            return nepaliDate.getDay() + " " + month + " " + nepaliDate.getYear() + " " + time;

        } catch (NullPointerException e) {
            e.printStackTrace();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * Request code 1 must match the case handled in onRequestPermissionsResult. Runtime permission
     * checks exist only from Android M; older devices hold the permission from install, so the
     * report loads straight away.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                setTextsAndGetBusReport();
            }
        } else {
            setTextsAndGetBusReport();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty grant array means the request was interrupted, and it is treated the
                // same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTextsAndGetBusReport();
                } else {
                    AlertDialog.Builder alertDialog = AppUtils.getAlertBox(activity, "Info!",
                            "Please allow required permissions to view Chalani Report");
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // Dismissing the dialog asks for permission again, unless it was denied
                            // for good ("don't ask again"); the report can't load without it, so the
                            // screen then closes.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                checkPermission();
                            } else {
                                finish();
                            }
                        }
                    });
                    alertDialog.show();
                }
                break;
        }
    }


    /**
     * Fills the header from the trip, then posts the trip id and device id. The spinner shown here
     * is dismissed by reportResponse or activityErrorListener. This is called again from
     * onActivityResult to reload the report.
     */
    public void setTextsAndGetBusReport() {
        progressDialog.show();
        TextView textViewBusName = findViewById(R.id.textViewBusName);
        TextView textViewRouteName = findViewById(R.id.textViewRouteName);
        textViewRouteName.setText(tripsDTO.getRoute());
        textViewBusName.setText(tripsDTO.getOperator());

        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("id", tripsDTO.getId());
            dataObj.put("mobileSrlNo", AppUtils.getDeviceId(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        @SuppressLint("MissingPermission") APIRequest apiRequest = new APIRequest(Request.Method.POST,
                APIs.bookedReport, dataObj, reportResponse(), activityErrorListener());
        AppUtils.customizeRequest(apiRequest);
        requestQueue.add(apiRequest);
    }


    /**
     * Expects a "status" string, and only "success" is read further; anything else shows the
     * server's "message". A missing key throws JSONException, which is only logged, after the
     * spinner is already gone.
     */
    private Response.Listener<JSONObject> reportResponse() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                System.out.println("response:: " + response);
                try {
                    if (response.getString("status").equals("success")) {
                        JSONArray reportArray = response.getJSONArray("report");
                        // An empty "report" array shows the no-report layout and leaves
                        // reportDTOList and the adapters as they were.
                        if (reportArray.length() == 0) {
                            linearLayoutNoReport.setVisibility(View.VISIBLE);
                        } else {
                            Gson gson = new Gson();

                            // A fresh list is built on each load, so a reload replaces the rows
                            // the print button uses; Gson maps each array element separately into
                            // a ReportDTO.
                            reportDTOList = new ArrayList<>();
                            for (int i = 0; i < reportArray.length(); i++) {
                                reportDTOList.add(gson.fromJson(reportArray.getJSONObject(i).toString(),
                                        ReportDTO.class));
                            }

                            listViewChalani.setAdapter(new ChalaniPrintAdapter(activity, reportDTOList));

                            // The same list feeds both adapters; ReportsAdapter also gets the trip
                            // and the report day.
                            listViewSeatsReport.setAdapter(new ReportsAdapter(activity,
                                    reportDTOList, tripsDTO, calendar));

                            linearLayoutNoReport.setVisibility(View.GONE);
                        }
                    } else {
                        AppUtils.showAlertBox(activity, "Error!", response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
    }


    /**
     * Hides the spinner and shows the message AppUtils derives from the Volley error; no retry is
     * made.
     */
    private Response.ErrorListener activityErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                AppUtils.showAlertBox(activity, "Error!", AppUtils.errorMessage(error));
            }
        };
    }


    /**
     * The toolbar's Up arrow takes the same path as the back button, including its slide
     * animation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Only request code 101 with an "update" extra set to true reloads the report; any other
     * result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK && requestCode == 101 && intent.getBooleanExtra("update", false)) {
            setTextsAndGetBusReport();
        }
    }

    /**
     * Stops the queue's dispatchers so queued requests are no longer processed once the screen is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit transition with a slide animation.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
        finish();
    }
}
