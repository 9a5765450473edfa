/*
 * Shows which staff are on duty for one operator on a chosen day, fetched from the server and
 * listed in a RecyclerView with pull-to-refresh. calendarTemp holds the chosen day. It starts at
 * today and is moved by the previous and next buttons or by a Gregorian or Nepali date picker, and
 * each of these changes calls getStaff. getStaff first rewrites the date label in the format
 * chosen by the "dateSetting" preference. It then posts the operator id and the day as yyyy-MM-dd.
 * The response is parsed with Gson into StaffDutyDTO and either fills the list or shows the empty
 * view.
 */
package com.velvilix.roadwaystravel.operator.activities.tripBasics;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.OperatorDTO;
import com.velvilix.roadwaystravel.operator.DTOs.StaffDutyDTO;
import com.velvilix.roadwaystravel.operator.adapter.tripBasicsAdapters.StaffDutyRosterAdapter;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.velvilix.roadwaystravel.utilities.DateUtils;
import com.google.gson.Gson;
import com.hornet.dateconverter.DateConverter;
import com.hornet.dateconverter.Model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class StaffDutyRosterActivity extends AppCompatActivity implements View.OnClickListener {
    private StaffDutyRosterActivity activity = this;
    /**
     * Fixed when the screen is created; used only as the current year when rejecting picked dates.
     */
    private Calendar calendar = Calendar.getInstance();
    private SwipeRefreshLayout refresh;
    private AlertDialog progressDialog;
    private RequestQueue requestQueue;
    private RecyclerView rVStaffReport;
    private LinearLayout lLNoData;
    /**
     * Format of the date sent to the server, also used to build the English label.
     */
    private SimpleDateFormat df;
    private TextView dateTextView;
    /**
     * The day whose roster is shown; every date control edits this instance in place rather than
     * replacing it.
     */
    private Calendar calendarTemp = Calendar.getInstance();
    private SharedPreferences preferences;
    private OperatorDTO.OperatorsBean selectedOp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_duty_roster);


        // getStaff needs dateTextView from initDate and preferences from init, so these calls must
        // stay in this order.
        init();
        initToolbar();
        initDate();
        getStaff();
    }

    private void init() {
        refresh = findViewById(R.id.refresh);
        lLNoData = findViewById(R.id.lLNoData);
        rVStaffReport = findViewById(R.id.rVStaffReport);
        df = new SimpleDateFormat("yyyy-MM-dd");
        preferences = AppUtils.getPreferences(activity);
        requestQueue = Volley.newRequestQueue(activity);
        progressDialog = AppUtils.progressDialog(activity, "Please wait..");
        // Operator whose staff are listed; its id goes into every request, so the extra is
        // required.
        selectedOp = (OperatorDTO.OperatorsBean) getIntent().getSerializableExtra("operatorDTO");
        // A pull-to-refresh reloads the same day, since calendarTemp is not changed.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getStaff();
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_duty);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Staff Duty");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    private void initDate() {
        dateTextView = findViewById(R.id.date_textview);
        dateTextView.setOnClickListener(this);
        findViewById(R.id.image_button_next).setOnClickListener(this);
        findViewById(R.id.image_button_previous).setOnClickListener(this);
    }

    private void getStaff() {
        progressDialog.show();
        // The label is updated before the request, so it shows the requested day even when the
        // request fails.
        dateForReport();
        JSONObject jsonObjectBody = new JSONObject();
        try {
            jsonObjectBody.put("operatorId", selectedOp.getId());
            jsonObjectBody.put("date", df.format(calendarTemp.getTime()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both the dialog and the refresh indicator are shown; the response and error paths each
        // turn the indicator off.
        refresh.setRefreshing(true);
        APIRequest apiRequest = new APIRequest(Request.Method.POST, APIs.opTripStaff, jsonObjectBody,
                staffResponse(), activityErrorResponse());
        AppUtils.customizeRequest(apiRequest);
        requestQueue.add(apiRequest);
    }

    private Response.Listener<JSONObject> staffResponse() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                System.out.println("response:: " + response);
                populateStaffList(response);
            }
        };
    }

    /**
     * Status 1 with a non-empty detail list sets a new layout manager and adapter and shows a
     * toast. Status 1 with an empty list, and any other status, both hide the list and show the
     * no-data view with a dialog.
     */
    private void populateStaffList(JSONObject response) {
        Gson gson = new Gson();
        StaffDutyDTO staffDutyDTO = gson.fromJson(response.toString(), StaffDutyDTO.class);

        if (staffDutyDTO.getStatus() == 1) {
            if (staffDutyDTO.getDetail().size() > 0) {
                lLNoData.setVisibility(View.GONE);
                rVStaffReport.setVisibility(View.VISIBLE);
                rVStaffReport.setLayoutManager(new LinearLayoutManager(activity));
                StaffDutyRosterAdapter staffDutyAdapter = new StaffDutyRosterAdapter(activity, staffDutyDTO.getDetail());
                rVStaffReport.setAdapter(staffDutyAdapter);
                refresh.setRefreshing(false);
                Toast.makeText(activity, "Trips Successfully Loaded!", Toast.LENGTH_SHORT).show();
            } else {
                rVStaffReport.setVisibility(View.GONE);
                AppUtils.showInfoDialog(activity, "No Details Found");
                lLNoData.setVisibility(View.VISIBLE);
                refresh.setRefreshing(false);
            }
        } else {
            AppUtils.showErrorTitleBox(activity, "No Details Found");
            rVStaffReport.setVisibility(View.GONE);
            lLNoData.setVisibility(View.VISIBLE);
            refresh.setRefreshing(false);
        }


    }

    /**
     * Clears both loading indicators before showing the message AppUtils derives from the Volley
     * error.
     */
    private Response.ErrorListener activityErrorResponse() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                refresh.setRefreshing(false);
                AppUtils.showAlertBox(activity, "Error!", AppUtils.errorMessage(error));
            }
        };
    }


    /**
     * The platform picker reports the month zero-based, as Calendar does, so the value passes
     * through unchanged. Only the year is compared: a day earlier in the current year is accepted,
     * while any day in a previous year shows a toast and does not reload.
     */
    private DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            if (year < calendar.get(Calendar.YEAR)) {

                Toast.makeText(getApplicationContext(), "Selected Date is invalid", Toast.LENGTH_SHORT).show();

            } else {
                calendarTemp.set(year, (month + 1) - 1, day);
                getStaff();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date_textview:
                // With no "dateSetting" stored, or with "Nepali", the Nepali picker opens; any
                // other stored value opens the platform picker seeded with calendarTemp.
                if (!preferences.contains("dateSetting")) {
                    nepaliCalender();
                } else if (preferences.getString("dateSetting", "").equals("Nepali")) {
                    nepaliCalender();
                } else {
                    new DatePickerDialog(activity, date, (calendarTemp.get(Calendar.YEAR)),
                            (calendarTemp.get(Calendar.MONTH)), calendarTemp.get(Calendar.DAY_OF_MONTH)).show();
                }
                break;

            case R.id.image_button_next:
                // Calendar.add carries across month and year ends, so "next" on the last day of a
                // month lands on the 1st of the following month.
                calendarTemp.add(Calendar.DAY_OF_MONTH, 1);
                getStaff();
                break;
            case R.id.image_button_previous:
                calendarTemp.add(Calendar.DAY_OF_MONTH, -1);
                getStaff();
                break;
        }
    }


    /**
     * The selectable range ends two months after today, converted to a Nepali date for the
     * picker's maximum.
     */
    private void nepaliCalender() {
        com.hornet.dateconverter.DatePicker.DatePickerDialog datePickerDialog =
                com.hornet.dateconverter.DatePicker.DatePickerDialog.newInstance(nepaliDateListener);
        DateConverter dateConverter = new DateConverter();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, 2);
        datePickerDialog.setVersion(com.hornet.dateconverter.DatePicker.DatePickerDialog.Version.VERSION_1);
        datePickerDialog.setMaxDate(dateConverter.getNepaliDate(calendar));
        datePickerDialog.show(getSupportFragmentManager(), "");
    }

    private com.hornet.dateconverter.DatePicker.DatePickerDialog.OnDateSetListener nepaliDateListener =
            new com.hornet.dateconverter.DatePicker.DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(com.hornet.dateconverter.DatePicker.DatePickerDialog view, int year, int monthOfYear,
                              int dayOfMonth) {
            // The library's month is made one-based before conversion back to a Gregorian date,
            // which is written into calendarTemp before reloading.
            int mnth = monthOfYear + 1;
            System.out.println(year + "-" + mnth + "-" + dayOfMonth);
            Model model = new DateConverter().getEnglishDate(year, mnth, dayOfMonth);
            calendarTemp.set(model.getYear(), model.getMonth(), model.getDay());
            getStaff();
        }
    };

    /**
     * Follows the same preference rule as the date label's click handler, so the label format
     * matches the picker that opens.
     */
    private void dateForReport() {
        if (!preferences.contains("dateSetting")) {
            nepaliDateAction();
        } else if (preferences.getString("dateSetting", "").equals("Nepali")) {
            nepaliDateAction();
        } else {
            dateTextView.setText(setEnglishDateFormat(df.format(calendarTemp.getTime())));
        }
    }

    /**
     * Builds the label from calendarTemp as Nepali day, month name and year; the month is offset
     * by one before the name lookup.
     */
    private void nepaliDateAction() {
        DateConverter dateConverter = new DateConverter();
        Model model = dateConverter.getNepaliDate(calendarTemp);
        String date = model.getDay() + " " + DateUtils.getNepaliMonth(model.getMonth() + 1) + " " + model.getYear();

        dateTextView.setText(date);
    }

    /**
     * Reformats a yyyy-MM-dd string and keeps characters 5 to 15 of the long form, dropping the
     * three-letter weekday with its comma and space, and the time. With a two-digit day, this is
     * exactly day, month abbreviation and year; a one-digit day ends one character earlier, so a
     * trailing space is kept. A parse failure returns an empty string.
     */
    public String setEnglishDateFormat(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat targetFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
        try {
            Date date = sdf.parse(dateStr);
            return targetFormat.format(date).substring(5, 16);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * The toolbar's Up arrow is routed through onBackPressed to reuse its exit animation.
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit transition with a slide animation.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
        finish();
    }
}
