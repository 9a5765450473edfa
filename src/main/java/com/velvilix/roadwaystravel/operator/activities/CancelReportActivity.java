/*
 * Shows an operator's ticket cancellation report as a table the user can scroll both ways.
 * onCreate looks up the views and creates the request queue, fills the filter spinner, then runs a
 * first search; after that, searches run from the Done button. searchAction checks the date
 * labels, and getReport posts the filter, the operator id and the dates. The response listener
 * parses the reply into CancelReportDTO, and on status "success" handleResponse builds one
 * TableRow per entry. A posted pass then sizes a header row to the widest cell of each column and
 * moves the header and the table into the header layout.
 */
package com.velvilix.roadwaystravel.operator.activities;

import android.app.DatePickerDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.CancelReportDTO;
import com.velvilix.roadwaystravel.operator.DTOs.OperatorDTO;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity handles its own clicks for the Done button, the two date rows and the orientation
 * toggle.
 */
public class CancelReportActivity extends AppCompatActivity implements View.OnClickListener{
    private  boolean isPortrait = true;
    private LinearLayout lLDateLayout;
    private Spinner spinnerStatusType;
    /**
     * Filter code sent as detailStatus: 1 for all rows, 2 for filtering by cancel date, 3 for
     * filtering by issue date. Only the spinner and initCancellation set it.
     */
    private int detailStatus;
    private CancelReportActivity activity;
    private TableLayout tableLCancelR;
    private TextView tVDateTo, tVDateFrom;
    /**
     * The last picked From and To dates, kept so each new pick can be checked against the other
     * side.
     */
    private Calendar fromCalendar, toCalendar;
    private OperatorDTO.OperatorsBean selectedOp;
    private AlertDialog progressDialog;
    private HorizontalScrollView scrollMain;
    private ScrollView sVTable;
    private LinearLayout lLHeader;
    private RequestQueue requestQueue;
    /**
     * Keeps a self reference that serves as the Context and the click listener everywhere below.
     */
    public CancelReportActivity(){
        activity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_report);
        // init must run first, because loadSpinner, initCancellation and the search they trigger
        // use the views, queue, dialog and operator that init fetches.
        init();
        initToolbar();
        loadSpinner();
        initCancellation();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers, so requests still waiting in it are not processed after
        // the activity is gone.
        requestQueue.stop();
        super.onDestroy();
    }

    private void init(){
        sVTable = findViewById(R.id.sVTable);
        tVDateTo = findViewById(R.id.tVDateTo);
        lLHeader = findViewById(R.id.lLHeader);
        tVDateFrom = findViewById(R.id.tVDateFrom);
        scrollMain = findViewById(R.id.scrollMain);
        lLDateLayout = findViewById(R.id.lLDateLayout);
        tableLCancelR = findViewById(R.id.tableLCancelR);
        spinnerStatusType = findViewById(R.id.spinnerStatusType);
        requestQueue = Volley.newRequestQueue(activity);
        findViewById(R.id.btnDone).setOnClickListener(activity);
        findViewById(R.id.lLDateTo).setOnClickListener(activity);
        findViewById(R.id.lLDateFrom).setOnClickListener(activity);
        findViewById(R.id.iVOrientation).setOnClickListener(activity);
        // A single dialog instance is shown for each request. It is dismissed on the non-success,
        // error and empty-report paths, or once the table is laid out.
        progressDialog = AppUtils.progressDialog(activity,"Please wait..");
        // The operator arrives as a Serializable extra, and its id goes into every report request.
        selectedOp = (OperatorDTO.OperatorsBean) getIntent().getSerializableExtra("operatorDTO");
    }

    private void initToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Cancellation Report");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Spinner positions map to filter codes as follows: position 0 gives 1, position 1 gives 2,
     * position 2 gives 3.
     */
    private void loadSpinner(){
        List<String> groups = new ArrayList<>();
        groups.add("All");
        groups.add("Cancel Date");
        groups.add("Issue Date");
        ArrayAdapter<String> groupsAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, groups);
        groupsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerStatusType.setAdapter(groupsAdapter);
        spinnerStatusType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 0://All
                        detailStatus = 1;
                        lLDateLayout.setVisibility(View.GONE);
                        // "-- date --" is the marker that both searchAction and the date pickers
                        // read as "no date chosen".
                        tVDateTo.setText("-- date --");
                        tVDateFrom.setText("-- date --");
                        break;
                    case 1://cancel date
                        detailStatus = 2;
                        // The date filters only show the date row; any dates already on the labels
                        // are kept.
                        lLDateLayout.setVisibility(View.VISIBLE);
                        break;
                    case 2://issue date
                        detailStatus = 3;
                        lLDateLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            } });
    }

    private void initCancellation(){
        // Both labels start at today in yyyy-MM-dd, but with detailStatus 1 the first search sends
        // empty dates anyway. fromCalendar matches the From label, so a To date picked before any
        // From is still checked against it.
        String dateToday = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        fromCalendar = Calendar.getInstance();
        detailStatus = 1;
        tVDateTo.setText(dateToday);
        tVDateFrom.setText(dateToday);
        // Loads the report straight away, without waiting for Done.
        searchAction();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnDone:
                searchAction();
                break;
            case R.id.iVOrientation:
                // The first tap hides lLHeader and locks the screen to landscape; the next tap
                // shows lLHeader again and locks it to portrait. isPortrait only tracks this
                // toggle and starts as true whatever the device's orientation is.
                if(isPortrait) {
                    isPortrait = false;
                    lLHeader.setVisibility(View.GONE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    isPortrait = true;
                    lLHeader.setVisibility(View.VISIBLE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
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
     * A checker of 0 edits the From date, and any other value edits the To date. The dialog opens
     * on today.
     */
    public void calendar(final int checker){
        final Calendar c = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The month is zero-based, so 1 is added and nothing is zero-padded. A monthOfYear
                // of 0 with a day of 7 gives "<year>-1-7", unlike the yyyy-MM-dd form set at
                // start-up.
                String currentDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                Calendar selectedCalendar = Calendar.getInstance();
                // set changes only the year, month and day, so the time of day from getInstance
                // stays. Two picks of the same date therefore compare by the moment each pick was
                // made.
                selectedCalendar.set(year, monthOfYear, dayOfMonth);
                if(checker == 0){//From
                    fromCalendar = selectedCalendar;
                    // A rejected pick is still stored in fromCalendar, but the label falls back to
                    // the marker, so searchAction refuses to search until both labels hold dates.
                    if (!tVDateTo.getText().toString().equals("-- date --")) {
                        if (selectedCalendar.after(toCalendar)) {
                            AppUtils.showAlertBox(activity, "Error!", "Please select a date earlier than the one " +
                                    "selected in 'To' section!");
                            currentDate = "-- date --";
                        }
                    }
                    tVDateFrom.setText(currentDate);
                } else { //To
                    // Mirrors the From branch: the pick is stored even when rejected, and only the
                    // label shows the marker.
                    toCalendar = selectedCalendar;
                    if (!tVDateFrom.getText().toString().equals("-- date --")) {
                        if (selectedCalendar.before(fromCalendar)) {
                            AppUtils.showAlertBox(activity, "Error!", "Please select a date greater than the one " +
                                    "selected in 'From' section!");
                            currentDate = "-- date --";
                        }
                    }
                    tVDateTo.setText(currentDate);
                }
            }
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity,mDateSetListener,c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DATE));
        // Caps the picker at the current moment, so neither date can be later than today.
        datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
        datePickerDialog.getDatePicker();
        datePickerDialog.show();
    }

    private void searchAction(){
        // Filters 2 and 3 need both labels to be set. Filter 1 ignores the labels and sends empty
        // strings.
        if (detailStatus > 1) {
            String toDate = tVDateTo.getText().toString();
            String fromDate = tVDateFrom.getText().toString();
            if (toDate.equals("-- date --") || fromDate.equals("-- date --")) {
                AppUtils.showAlertBox(activity, "Error!", "Please select both To and From dates");
            } else {
                // The label text is sent unchanged, so the server gets either the padded start-up
                // form or the unpadded form from the picker.
                getReport(fromDate, toDate);
            }
        } else {
            getReport("", "");
        }
    }

    /**
     * Shows the dialog before posting, and it stays up until one of the listeners dismisses it.
     */
    private void getReport(String fromDate, String toDate){
        progressDialog.show();
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("detailStatus", detailStatus);
            requestObject.put("operatorId", selectedOp.getId());
            requestObject.put("fromDate", fromDate);
            requestObject.put("toDate", toDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every search goes through the one queue made in init.
        APIRequest apiRequest = new APIRequest(Request.Method.POST, APIs.tktCancelReport,
                requestObject, cancellationResponse(), activityErrorListener());
        AppUtils.customizeRequest(apiRequest);
        requestQueue.add(apiRequest);
    }

    private Response.Listener<JSONObject> cancellationResponse(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response:: " + response);
                Gson gson = new Gson();
                // This parse is only used to read the status and message; on success,
                // handleResponse parses the same text again to get the rows.
                CancelReportDTO cancelReportDTO = gson.fromJson(response.toString(), CancelReportDTO.class);
                // Any status other than "success" closes the dialog and shows the server's
                // message, and the table is left unchanged.
                if (cancelReportDTO.getStatus().equals("success")) {
                    handleResponse(response.toString());
                } else {
                    progressDialog.dismiss();
                    AppUtils.showErrorTitleBox(activity, cancelReportDTO.getMessage());
                }
            }
        };
    }


    /**
     * Rows alternate in colour by index: even rows use almostWhite and odd rows use lightGray.
     */
    private void handleResponse(String response){
        Gson gson = new Gson();
        CancelReportDTO report = gson.fromJson(response, CancelReportDTO.class);
        // Old rows are removed only when new ones arrive. An empty report hides scrollMain and
        // shows an info box instead.
        if (report.getReport().size() > 0) {
            tableLCancelR.removeAllViews();
            for (int i = 0; i < report.getReport().size(); i++) {
                CancelReportDTO.ReportBean reportBean = report.getReport().get(i);
                TableRow tableRow = (TableRow)LayoutInflater
                        .from(activity).inflate(R.layout.table_row_cancel_report,null);
                tableRow.setBackgroundColor(ContextCompat.getColor(activity,
                        i % 2 == 0 ? R.color.almostWhite : R.color.lightGray));
                String seats = reportBean.getSeat();
                // Seats are split on commas, with any spaces around them dropped. With more than
                // six, getDividedSeats rewraps them into lines of six, and its trailing comma is
                // then cut; 8 seats become "s1,…,s6" on one line and "s7,s8" on the next.
                List<String> seatsList = Arrays.asList(seats.split("\\s*,\\s*"));
                if (seatsList.size() > 6) {
                    seats = getDividedSeats(seatsList);
                    seats = seats.substring(0, seats.length()-1);
                }
                String passenger = reportBean.getPassenger();
                // Each dash in the passenger text becomes a line break, so every segment sits on
                // its own line.
                if (passenger.contains("-")) {
                    passenger = passenger.replace("-", "\n");
                }
                // If a row throws while being filled, it is not added. The loop goes on with the
                // next entry after printing that entry's two date strings.
                try {
                    ((TextView)tableRow.findViewById(R.id.tVSeat))
                            .setText(seats);
                    ((TextView)tableRow.findViewById(R.id.tVPassenger))
                            .setText(passenger);
                    ((TextView)tableRow.findViewById(R.id.tVAmount))
                            .setText(""+reportBean.getTotalAmt());
                    ((TextView)tableRow.findViewById(R.id.tVTripDate))
                            .setText(reportBean.getTripDate());
                    ((TextView)tableRow.findViewById(R.id.tVBookedBy))
                            .setText(reportBean.getBookedBy());
                    ((TextView)tableRow.findViewById(R.id.tVTicketId))
                            .setText(reportBean.getTicketId());
                    ((TextView)tableRow.findViewById(R.id.tVCanceledBy))
                            .setText(reportBean.getCanceledBy());
                    ((TextView)tableRow.findViewById(R.id.tVIssuedDate))
                            .setText(reportBean.getIssuedDate().replace(" ", "\n"));
                    ((TextView)tableRow.findViewById(R.id.tVCancelDate))
                            .setText(reportBean.getCancelDate().replace(" ", "\n"));
                    tableLCancelR.addView(tableRow);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println(reportBean.getIssuedDate());
                    System.out.println(reportBean.getCancelDate());
                }
            } //for
            // Both scroll views stay hidden while the posted pass measures the cells, and become
            // visible again once the header is in place.
            sVTable.setVisibility(View.INVISIBLE);
            scrollMain.setVisibility(View.INVISIBLE);
            // post runs the sizing later on the UI thread, after the rows added above are part of
            // the table.
            tableLCancelR.post(new Runnable() {
                @Override
                public void run() {
                    TableRow firstRow = getHeaderRow();
                    // For each column k, every body cell is measured and its left and right
                    // margins are added; the header cell gets the largest result at a fixed height
                    // of 80 pixels. Cell widths of 40, 95 and 60 give the header cell 95.
                    for (int k = 0; k < firstRow.getChildCount(); k++) {
                        int maxWidth = 0;
                        for (int l = 0; l < tableLCancelR.getChildCount(); l++) {
                            TableRow row = (TableRow) tableLCancelR.getChildAt(l);
                            View cell = row.getChildAt(k);
                            TableRow.LayoutParams params1 = (TableRow.LayoutParams) cell.getLayoutParams(); //cast your view LayoutParams to TableRow LayoutParams
                            cell.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); //Measure the cell dimensions
                            int actualCellWidth = params1.leftMargin + cell.getMeasuredWidth() + params1.rightMargin; //calculate de actual cell width
                            if (actualCellWidth > maxWidth) {
                                maxWidth = actualCellWidth;
                            }
                        }
                        TableRow.LayoutParams params = new TableRow.LayoutParams(maxWidth, 80);
                        firstRow.getChildAt(k).setLayoutParams(params);
                    }
                    // The header layout is rebuilt on every load. removeAllViews also detaches
                    // sVTable if an earlier load placed it here, so it can be added again after
                    // the new header row.
                    TableLayout tableHeader = findViewById(R.id.tableHeader);
                    tableHeader.removeAllViews();
                    tableHeader.addView(firstRow);
                    tableHeader.addView(sVTable);
                    sVTable.setVisibility(View.VISIBLE);
                    scrollMain.setVisibility(View.VISIBLE);
                    // Dismissing here keeps the dialog up until the finished table is visible.
                    progressDialog.dismiss();
                }
            });
        } else {
            progressDialog.dismiss();
            scrollMain.setVisibility(View.GONE);
            AppUtils.showAlertBox(activity, "Info!", "No Report Found");
        }
    }


    /**
     * Joins the seats into lines of six, ending each line with a comma and separating lines with
     * newlines. actualSize becomes the line count, which is the size divided by six and rounded
     * up. For 14 seats, 14/6 ≈ 2.33 is more than 2, so it becomes 3 lines: seats 0–5, 6–11 and
     * 12–13. For 12 seats, the count stays at 2.
     */
    private String getDividedSeats(List<String> list){
        int n = 6;
        int withoutR = list.size() / n;
        double totalSize = list.size();
        double actualSize = (totalSize / n);
        if (actualSize > withoutR){
            actualSize = actualSize - (actualSize - withoutR);
            actualSize += 1;
        }
        String value = "";
        for (int to = n, from = 0, i = 0; i < actualSize; i++){
            int position = 0;
            // The last line runs from the current start index to the end of the list, so it may
            // hold fewer than six seats.
            if (i == actualSize - 1){
                position = list.size();
            } else {
                position = to;
            }
            String str = "";
            for (int s = from; s < position; s++){
                if (str.equals("")){
                    str += list.get(s);
                } else {
                    str += "," + list.get(s);
                }
            }
            to += n;
            if (value.equals("")){
                value = value + str + ",";
            } else {
                value = value + "\n" + str + ",";
            }
            from = position;
        }
        return value;
    }

    /**
     * The header reuses the data row layout so that it has the same cell views as the body rows;
     * only their colour and text are changed.
     */
    private TableRow getHeaderRow(){
        TableRow firstRow = (TableRow)LayoutInflater.from(activity)
                .inflate(R.layout.table_row_cancel_report,null);
        firstRow.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        headerTextView(R.id.tVSeat, "Seats", firstRow);
        headerTextView(R.id.tVAmount, "Amt", firstRow);
        headerTextView(R.id.tVTicketId, "Tkt ID", firstRow);
        headerTextView(R.id.tVTripDate, "Trip Date", firstRow);
        headerTextView(R.id.tVBookedBy, "Booked By", firstRow);
        headerTextView(R.id.tVPassenger, "Passenger", firstRow);
        headerTextView(R.id.tVIssuedDate, "Issue date", firstRow);
        headerTextView(R.id.tVCancelDate, "Cancel Date", firstRow);
        headerTextView(R.id.tVCanceledBy, "Cancelled By", firstRow);
        return firstRow;
    }

    private void headerTextView(int id, String text, TableRow firstRow){
        TextView tvTextView = firstRow.findViewById(id);
        tvTextView.setTextColor(getResources().getColor(R.color.white));
        tvTextView.setText(text);
    }

    private Response.ErrorListener activityErrorListener(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures end here: the dialog is closed and AppUtils shows the
                // error, leaving the table as it was.
                error.printStackTrace();
                progressDialog.dismiss();
                AppUtils.showErrorDialog(activity, error);
            }
        };
    }
}
