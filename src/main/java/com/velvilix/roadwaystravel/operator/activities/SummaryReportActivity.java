/*
 * Shows a bus operator's ticket sales summary for a chosen date range and lets the user narrow it
 * by route, issuer and trip date. On start it fills both date fields with today, then searchAction
 * validates the inputs and getReports POSTs them to the report API. A successful reply is parsed
 * into reportDTO, which every later step reads: setupFilters builds the spinner choices and
 * summarySetup groups rows by issuer with grand totals. The filter dialog re-reads reportDTO to
 * show a flat, filtered list with its own totals, or to switch back to the grouped summary.
 */
package com.velvilix.roadwaystravel.operator.activities;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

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
import com.velvilix.roadwaystravel.operator.DTOs.SummaryReportDTO;
import com.velvilix.roadwaystravel.operator.adapter.SummaryFilterAdapter;
import com.velvilix.roadwaystravel.operator.adapter.SummaryReportAdapter;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SummaryReportActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created once in init and reused for every report request.
     */
    private RequestQueue requestQueue;
    private Gson gson;
    /**
     * Last parsed report; the filter lists, the grouped summary and the filter dialog all read it,
     * so it must be set before any of them runs.
     */
    private SummaryReportDTO reportDTO;
    private AlertDialog progressDialog;
    private TextView tVDateFrom, tVDateTo, tVTotalSum, tVTotalTkts, tVSelectedOP;
    private LinearLayout lLNoReport, lLFilterHeader, lLSummaryHeader;
    private RecyclerView rVSummary;
    /**
     * Set only when a date is picked in the picker; the range checks in calendar compare against
     * them.
     */
    private Calendar fromCalendar, toCalendar;
    private OperatorDTO.OperatorsBean selectedOp;
    /**
     * Spinner choices for the filter dialog; they are null until a report with at least one row
     * has arrived, because only setupFilters creates them, and until then the filter does not open.
     */
    private List<String> dateList, routeList, issueByList;
    private SummaryFilterAdapter filterAdapter;

    /**
     * Lets the anonymous listeners below pass the activity as context and click listener without
     * writing SummaryReportActivity.this.
     */
    private SummaryReportActivity activity = this;
    /**
     * Each default string is three things at once: the first spinner entry, the marker for no
     * filter on that field, and the key getFilteredList uses to choose which field to compare.
     * route, issueBy and tripDate hold the last applied choice, so an empty string means the
     * dialog has not been applied yet.
     */
    private String dateDefVal = "Select Trip Date", route = "",
            routeDefVal = "Select Routes", issueBy = "",
            issueByDefVal = "Select Issue By", tripDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run first, because initSummary ends in searchAction, which reads the views and
        // selectedOp that init sets up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_report);
        init();
        initToolbar();
        initSummary();
    }

    private void init() {
        tVDateTo = findViewById(R.id.tVDateTo);
        rVSummary = findViewById(R.id.rVSummary);
        lLNoReport = findViewById(R.id.lLNoReport);
        tVDateFrom = findViewById(R.id.tVDateFrom);
        tVTotalSum = findViewById(R.id.tVTotalSum);
        tVTotalTkts = findViewById(R.id.tVTotalTkts);
        tVSelectedOP = findViewById(R.id.tVSelectedOP);
        lLFilterHeader = findViewById(R.id.lLFilterHeader);
        lLSummaryHeader = findViewById(R.id.lLSummaryHeader);

        gson = new Gson();
        requestQueue = Volley.newRequestQueue(activity);

        findViewById(R.id.btnDone).setOnClickListener(activity);
        findViewById(R.id.lLDateTo).setOnClickListener(activity);
        findViewById(R.id.iVFilter).setOnClickListener(activity);
        findViewById(R.id.lLDateFrom).setOnClickListener(activity);

        progressDialog = AppUtils.progressDialog(activity, "Please wait..");

        // The caller must pass the chosen operator under the "operatorDTO" extra; its id goes into
        // every report request.
        selectedOp = (OperatorDTO.OperatorsBean) getIntent().getSerializableExtra("operatorDTO");
        tVSelectedOP.setText(selectedOp.getName());
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Summary Report");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initSummary() {
        // Both dates start as today in zero-padded yyyy-MM-dd form, so the first automatic search
        // covers a single day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String today = dateFormat.format(new Date());
        tVDateTo.setText(today);
        tVDateFrom.setText(today);
        searchAction();
    }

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

    @Override
    public void onClick(View v) {
        // Clicks are routed by view id; the ids are the ones registered in init.
        switch (v.getId()) {
            case R.id.iVFilter:
                filterReportDialog();
                break;
            case R.id.btnDone:
                searchAction();
                break;
            case R.id.lLDateFrom:
                calendar(0);
                break;
            case R.id.lLDateTo:
                calendar(1);
                break;
        }
    }

    /**
     * checker 0 edits the From date; any other value edits the To date.
     */
    public void calendar(int checker) {
        Calendar c = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // month comes in zero-based, hence the +1; month and day are not zero-padded, so
                // picking the fifth of March gives year + "-3-5", unlike the padded text that
                // initSummary sets.
                String date = year + "-" + (month + 1) + "-" + day;

                Calendar newCalendar = Calendar.getInstance();
                newCalendar.set(year, month, day);

                // The picked date is stored before it is checked, so fromCalendar or toCalendar
                // holds the new value even when the text is reset to "-- date --".
                if (checker == 0) {
                    fromCalendar = newCalendar;
                    // Until a To date has been picked, toCalendar is null; Calendar.after returns
                    // false for a non-Calendar argument, so the check passes.
                    if (!tVDateTo.getText().toString().equals("-- date --") && newCalendar.after(toCalendar)) {
                        AppUtils.showAlertBox(activity, "Error!", "Please select a date earlier than the one selected in 'To' section!");
                        // "-- date --" is the marker that searchAction rejects, which stops a
                        // search with an invalid range.
                        date = "-- date --";
                    }
                    tVDateFrom.setText(date);
                } else {
                    toCalendar = newCalendar;
                    if (!tVDateFrom.getText().toString().equals("-- date --") && newCalendar.before(fromCalendar)) {
                        AppUtils.showAlertBox(activity, "Error!", "Please select a date greater than the one selected in 'From' section!");
                        date = "-- date --";
                    }
                    tVDateTo.setText(date);
                }
            }
        };

        DatePickerDialog dialog = new DatePickerDialog(activity, myDateListener, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The picker opens on today and cannot go past it, so future dates cannot be chosen.
        dialog.getDatePicker().setMaxDate(c.getTimeInMillis());
        dialog.getDatePicker();
        dialog.show();
    }

    private void searchAction() {
        String to = tVDateTo.getText().toString();
        String from = tVDateFrom.getText().toString();
        // Either date still showing the "-- date --" marker means a bad pick was rejected in
        // calendar.
        if (to.equals("-- date --") || from.equals("-- date --")) {
            AppUtils.showAlertBox(activity, "Error!", "Please select both To and From dates");
        } else {
            if (tVSelectedOP.getText().toString().equals("Select Operator"))
                AppUtils.showAlertBox(activity, "Error!", "Please select an operator to Continue");
            else
                getReports(to, from, selectedOp);
        }
    }

    /**
     * The request body carries the operator id and the two date strings exactly as they appear in
     * the text views. The progress dialog is shown here and closed only by the success or error
     * listener.
     */
    private void getReports(String to, String from, OperatorDTO.OperatorsBean operator) {
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("opId", operator.getId());
            jsonObject.put("fromDate", from);
            jsonObject.put("toDate", to);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        APIRequest request = new APIRequest(Request.Method.POST, APIs.opReport, jsonObject, reportResponse(), activityErrorListener());
        // AppUtils.customizeRequest is applied before queueing so the request goes out with
        // whatever settings it adds.
        AppUtils.customizeRequest(request);
        requestQueue.add(request);
    }

    private Response.Listener<JSONObject> reportResponse() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response:: " + response);
                // The whole response is turned back into a string and parsed into
                // SummaryReportDTO, replacing the previous report.
                reportDTO = gson.fromJson(response.toString(), SummaryReportDTO.class);

                // A status of 1 means success; any other value shows the server's message in an
                // alert.
                if (reportDTO.getStatus() == 1) {
                    if (reportDTO.getDetail().size() > 0) {
                        // Filters are built before the summary so the dialog's choices match the
                        // rows being shown.
                        setupFilters();
                        summarySetup();
                    } else {
                        // A successful but empty reply hides the list and shows the no-report
                        // view, and the old filter lists are left unchanged.
                        rVSummary.setVisibility(View.GONE);
                        lLNoReport.setVisibility(View.VISIBLE);
                    }
                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                    AppUtils.showAlertBox(activity, "Error!", reportDTO.getMessage());

                }

            }
        };
    }

    private void setupFilters() {
        // set up filters
        // first define them
        dateList = new ArrayList<>();
        routeList = new ArrayList<>();
        issueByList = new ArrayList<>();
        // The default placeholder goes in first, so it sits at index 0 and is what each spinner
        // shows when the dialog opens.
        dateList.add(dateDefVal);
        routeList.add(routeDefVal);
        issueByList.add(issueByDefVal);

        // now add to each list items
        for (int i = 0; i < reportDTO.getDetail().size(); i++) {
            SummaryReportDTO.DetailBean bean = reportDTO.getDetail().get(i);
            addItemToList(dateList, bean.getTrip_date());
            addItemToList(routeList, bean.getRoute());
            addItemToList(issueByList, bean.getIssued_by());
        }
    }

    /**
     * Linear scan that keeps first-seen order and drops duplicates; for example, trip dates D1,
     * D2, D1 give [default, D1, D2].
     */
    private void addItemToList(List<String> list, String item) {
        boolean addToList = true;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(item)) {
                addToList = false;
                break;
            }
        }

        if (addToList) {
            list.add(item);
        }
    }

    /**
     * Groups rows by issuer and totals tickets and amounts over all rows. For rows issued by A, B,
     * A the map holds A with two rows and B with one. Each new issuer triggers a full scan of the
     * detail list to collect its rows, so later rows from the same issuer are skipped by the key
     * check.
     */
    private void summarySetup() {
        HashMap<String, List<SummaryReportDTO.DetailBean>> summaryMap = new HashMap<>();
        // The amount total is a long and the ticket total is an int, matching the running sums
        // below.
        long total_amount = 0;
        int total_tkts = 0;

        for (int i = 0; i < reportDTO.getDetail().size(); i++) {
            SummaryReportDTO.DetailBean detailBean = reportDTO.getDetail().get(i);
            total_tkts += detailBean.getTotal_tkt();
            total_amount += detailBean.getTotal_amt();

            boolean addToList = true;
            // The key set is copied into a list on every row just to check whether this issuer is
            // already a key.
            ArrayList<String> counterList = new ArrayList<>(summaryMap.keySet());
            for (int x = 0; x < counterList.size(); x++) {
                if (counterList.get(x).equals(detailBean.getIssued_by())) {
                    addToList = false;
                    break;
                }
            }

            if (addToList) {
                List<SummaryReportDTO.DetailBean> detailList = new ArrayList<>();
                for (int y = 0; y < reportDTO.getDetail().size(); y++) {
                    SummaryReportDTO.DetailBean bean = reportDTO.getDetail().get(y);
                    if (bean.getIssued_by().equals(detailBean.getIssued_by()))
                        detailList.add(bean);
                }
                summaryMap.put(detailBean.getIssued_by(), detailList);
            }
        }

        tVTotalTkts.setText("" + total_tkts);
        tVTotalSum.setText("Rs. " + total_amount);

        lLNoReport.setVisibility(View.GONE);
        // The grouped view hides the filter header and shows the summary header; the filter dialog
        // swaps these two.
        lLFilterHeader.setVisibility(View.GONE);

        lLSummaryHeader.setVisibility(View.VISIBLE);
        rVSummary.setVisibility(View.VISIBLE);
        rVSummary.setLayoutManager(new LinearLayoutManager(activity));
        // A new adapter is created on each call, so calling this again from the dialog rebuilds
        // the grouped view from reportDTO.
        rVSummary.setAdapter(new SummaryReportAdapter(activity, summaryMap));
    }

    /**
     * Builds the filter dialog from the spinner lists made in setupFilters. The last applied
     * choices are kept in fields and restored each time the dialog opens, and two exits are
     * offered: applying the filters, or going back to the grouped summary.
     */
    private void filterReportDialog() {
        // Nothing to filter before a report with rows; the no-report view stays as it is.
        if (dateList == null)
            return;
        View v = LayoutInflater.from(activity).inflate(R.layout.layout_summary_filter, null);
        Spinner spinnerRoute = v.findViewById(R.id.spinnerRoute),
                spinnerTripDate = v.findViewById(R.id.spinnerTripDate),
                spinnerIssuedBy = v.findViewById(R.id.spinnerIssuedBy);

        ArrayAdapter<String> routeAdapter = new ArrayAdapter<>(activity, R.layout.spinner_op_report_item, routeList);
        routeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRoute.setAdapter(routeAdapter);

        ArrayAdapter<String> issueByAdapter = new ArrayAdapter<>(activity, R.layout.spinner_op_report_item, issueByList);
        issueByAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerIssuedBy.setAdapter(issueByAdapter);

        ArrayAdapter<String> dateAdapter = new ArrayAdapter<>(activity, R.layout.spinner_op_report_item, dateList);
        dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTripDate.setAdapter(dateAdapter);

        // getPosition finds the stored value in the current list, so reopening the dialog shows
        // the same choices that were last applied; a choice that a newer report no longer has
        // leaves the placeholder.
        if (routeAdapter.getPosition(route) >= 0) {
            spinnerRoute.setSelection(routeAdapter.getPosition(route));
        }

        if (issueByAdapter.getPosition(issueBy) >= 0) {
            spinnerIssuedBy.setSelection(issueByAdapter.getPosition(issueBy));
        }

        if (dateAdapter.getPosition(tripDate) >= 0) {
            spinnerTripDate.setSelection(dateAdapter.getPosition(tripDate));
        }

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setView(v);
        builder.setPositiveButton("Apply Filter", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // The choices are saved into fields before filtering, so they are kept even if the
                // filter finds nothing.
                route = spinnerRoute.getSelectedItem().toString();
                issueBy = spinnerIssuedBy.getSelectedItem().toString();
                tripDate = spinnerTripDate.getSelectedItem().toString();
                // null until a filter is applied; an empty list means the filters so far match no row
                List<SummaryReportDTO.DetailBean> filteredList = null;

                // do filter
                if (!route.equals(routeDefVal))
                    filteredList = getFilteredList(route, routeDefVal, filteredList);

                if (!issueBy.equals(issueByDefVal))
                    filteredList = getFilteredList(issueBy, issueByDefVal, filteredList);

                if (!tripDate.equals(dateDefVal))
                    filteredList = getFilteredList(tripDate, dateDefVal, filteredList);

                // Any Apply switches to the flat filtered layout, whatever the outcome below.
                lLFilterHeader.setVisibility(View.VISIBLE);
                lLSummaryHeader.setVisibility(View.GONE);

                // Totals are worked out again from only the rows that passed, so the header
                // reflects the filtered subset.
                if (filteredList != null && filteredList.size() > 0) {
                    filterAdapter = new SummaryFilterAdapter(activity, filteredList);
                    rVSummary.setAdapter(filterAdapter);

                    lLNoReport.setVisibility(View.GONE);
                    rVSummary.setVisibility(View.VISIBLE);

                    int total_tkts = 0;
                    long total_amount = 0;

                    for (int i = 0; i < filteredList.size(); i++) {
                        SummaryReportDTO.DetailBean bean = filteredList.get(i);
                        total_tkts += bean.getTotal_tkt();
                        total_amount += bean.getTotal_amt();
                    }

                    tVTotalTkts.setText("" + total_tkts);
                    tVTotalSum.setText("Rs. " + total_amount);
                } else if (route.equals(routeDefVal) && issueBy.equals(issueByDefVal) && tripDate.equals(dateDefVal)) {
                    filterAdapter = new SummaryFilterAdapter(activity, reportDTO.getDetail());
                    rVSummary.setAdapter(filterAdapter);

                    int total_tkts = 0;
                    long total_amount = 0;

                    for (int i = 0; i < reportDTO.getDetail().size(); i++) {
                        SummaryReportDTO.DetailBean bean = reportDTO.getDetail().get(i);
                        total_tkts += bean.getTotal_tkt();
                        total_amount += bean.getTotal_amt();
                    }

                    tVTotalTkts.setText("" + total_tkts);
                    tVTotalSum.setText("Rs. " + total_amount);

                    lLNoReport.setVisibility(View.GONE);
                    rVSummary.setVisibility(View.VISIBLE);
                } else {
                    lLNoReport.setVisibility(View.VISIBLE);
                    rVSummary.setVisibility(View.GONE);
                }
            }
        });

        final android.app.AlertDialog dialog = builder.create();
        // The summary link inside the dialog rebuilds the grouped view and closes the dialog
        // without touching the saved filter choices.
        v.findViewById(R.id.tVSummary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                summarySetup();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * defaultVal decides which field is compared: passing routeDefVal compares routes, dateDefVal
     * trip dates and issueByDefVal issuers. A list from an earlier filter, even an empty one, is
     * filtered into a new list. A null list means no filter yet, so matching rows from the full
     * report are gathered into a new list and it is returned.
     */
    private List<SummaryReportDTO.DetailBean> getFilteredList(String filterKey, String defaultVal, List<SummaryReportDTO.DetailBean> list) {
        if (list != null) {
            List<SummaryReportDTO.DetailBean> newList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                SummaryReportDTO.DetailBean bean = list.get(i);
                String check = "";

                if (defaultVal.equals(routeDefVal))
                    check = bean.getRoute();

                if (defaultVal.equals(dateDefVal))
                    check = bean.getTrip_date();

                if (defaultVal.equals(issueByDefVal))
                    check = bean.getIssued_by();

                // Matching is exact string equality against the value chosen in the spinner.
                if (check.equals(filterKey))
                    newList.add(bean);
            }

            return newList;
        } else {
            list = new ArrayList<>();
            for (int i = 0; i < reportDTO.getDetail().size(); i++) {
                SummaryReportDTO.DetailBean bean = reportDTO.getDetail().get(i);
                String check = "";

                if (defaultVal.equals(routeDefVal))
                    check = bean.getRoute();

                if (defaultVal.equals(dateDefVal))
                    check = bean.getTrip_date();

                if (defaultVal.equals(issueByDefVal))
                    check = bean.getIssued_by();

                if (check.equals(filterKey))
                    list.add(bean);
            }
            return list;
        }
    }

    private Response.ErrorListener activityErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress dialog is closed before the error is shown, so it never stays up
                // after a failed request.
                error.printStackTrace();
                progressDialog.dismiss();
                AppUtils.showErrorDialog(activity, error);
            }
        };
    }
}
