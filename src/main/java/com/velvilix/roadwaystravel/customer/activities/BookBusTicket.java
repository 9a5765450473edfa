/*
 * Runs the customer bus-search screen. The user picks a departure and a destination from a route
 * list fetched over the network, then picks a journey date: today, tomorrow, or any day in the
 * date picker up to two months ahead. Searching passes from, to and the date in year-month-day
 * form to the trips screen. The route dialog writes its text back into whichever field was tapped,
 * and editTextChecker records which one that was. The drawer's operator entry first makes sure a
 * device-id file exists in app-private storage, creating it from a telephony identifier or a
 * generated key depending on OS level, login state and permissions, and then opens operator trips
 * or registration.
 */
package com.velvilix.roadwaystravel.customer.activities;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.customer.adapter.ImageSliderAdapter;
import com.velvilix.roadwaystravel.customer.adapter.RoutesAdapter;
import com.velvilix.roadwaystravel.operator.activities.startup.RegistrationActivity;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.OpTripsActivity;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.velvilix.roadwaystravel.utilities.DateUtils;
import com.velvilix.roadwaystravel.utilities.UUIDGenerator;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.smarteist.autoimageslider.SliderView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click and drawer-item listener, so onClick and onNavigationItemSelected pick
 * their action by switching on view and menu item ids.
 */
public class BookBusTicket extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Gives anonymous listeners and callbacks a reference to the activity, because inside them
     * this would mean the inner class rather than the screen.
     */
    private BookBusTicket activity = this;

    private DrawerLayout drawerLayout;
    private Toolbar toolbar;

    private EditText editTextViewTo;
    private EditText editTextViewFrom;
    private ImageView imageViewReverseButton;
    private TextView textViewJourneyDate;
    private TextView textViewJourneyDate2;

    /**
     * The calendar is captured once, when the activity instance is created. Today, tomorrow and
     * the picker's minimum date all come from this value, not from the moment of tapping.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Day of month at construction. Tomorrow is passed as currentDay + 1, and setDate resolves the
     * overflow.
     */
    private int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

    private Button buttonTodayDate;
    private Button buttonTomorrowDate;

    /**
     * Journey date as year-month-day with no zero padding: setDate and the picker listener join
     * plain ints, so single-digit months and days stay one character. It is sent to the trips
     * screen and parsed back by getCalendar.
     */
    private String journeyDate;

    private ProgressDialog progressDialog;

    /**
     * Resource text for the departure field. setText compares editTextChecker with it to decide
     * which field receives the chosen route.
     */
    private String from;
    /**
     * Stays null until the first route fetch. getRoutes replaces it with an empty list before each
     * request, and the response appends to that list, so a null or empty list means routes must be
     * fetched again.
     */
    private List<String> routesList;

    private AlertDialog routesDialog;

    private EditText editTextRoute;
    private RecyclerView recyclerViewRoutes;
    private RoutesAdapter adapter;
    private ImageView imageViewDone;

    /**
     * Text of the tapped field when it was clicked, copied into the route dialog as its starting
     * value.
     */
    private String searchedRoute;
    /**
     * Label of the field being edited: either the From or the To resource string.
     */
    private String editTextChecker;

    private SliderView vPSlider;
    private List<String> imageList;
    private ImageSliderAdapter imageSliderAdapter;

    /**
     * init must run before setDate, because setDate writes into the date TextViews found in init.
     * Calling setDate(currentDay, "set") here gives journeyDate a default of today, so searching
     * or opening the picker works before the user chooses a date.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_bus_ticket);

        init();
        setDate(currentDay, "set");
        clickListener();
        setImageSliders();
    }

    public void init() {
        initToolbar();

        drawerLayout = findViewById(R.id.drawerLayout);
        // The toggle links the drawer to the toolbar's home icon. syncState makes the icon match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        NavigationView navigationView = findViewById(R.id.navigation_menu);
        navigationView.setNavigationItemSelectedListener(activity);

        editTextViewTo = findViewById(R.id.editTextViewTo);
        buttonTodayDate = findViewById(R.id.buttonTodayDate);
        editTextViewFrom = findViewById(R.id.editTextViewFrom);
        buttonTomorrowDate = findViewById(R.id.buttonTomorrowDate);
        textViewJourneyDate = findViewById(R.id.textViewJourneyDate);
        textViewJourneyDate2 = findViewById(R.id.textViewJourneyDate2);
        imageViewReverseButton = findViewById(R.id.imageViewReverseButton);

        // One progress dialog serves all route fetches. It cannot be cancelled, so it stays until
        // the response handler, the error handler or setRouteDialog dismisses it.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");

        from = getResources().getString(R.string.busTicketFrom);

        // Keeps the keyboard hidden on entry, since the From and To fields open the route dialog
        // on click instead of being typed into here.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Tapping the resulting up arrow is handled in onOptionsItemSelected, which finishes this
        // screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    public void setImageSliders() {
        vPSlider = findViewById(R.id.vPSlider);
        // The adapter holds imageList itself, and getImages later fills that list in place and
        // calls notifyDataSetChanged. The slider therefore starts empty and cycles every four
        // seconds once images arrive.
        imageList = new ArrayList<>();
        imageSliderAdapter = new ImageSliderAdapter(1, imageList);
        vPSlider.setSliderAdapter(imageSliderAdapter);
        vPSlider.setScrollTimeInSec(4);
        vPSlider.startAutoCycle();
        getImages();
    }

    private void getImages() {
        // Expects a JSON object whose status is 1 and whose detail is an array of strings. Any
        // other status leaves the slider unchanged, and network errors are ignored.
        APIRequest request = new APIRequest(Request.Method.GET, APIs.sliderImage, response -> {
            System.out.println("resp:: " + response.toString());
            try {
                if (response.getInt("status") == 1) {
                    // The list is cleared before refilling so that a repeated response does not
                    // duplicate images.
                    imageList.clear();
                    vPSlider.setVisibility(View.VISIBLE);
                    JSONArray array = response.getJSONArray("detail");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            imageList.add(array.getString(i));
                        }
                    }
                    imageSliderAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {

        });
        AppUtils.customizeRequest(request);
        Volley.newRequestQueue(activity).add(request);
    }

    /**
     * Works on a clone of the snapshot calendar, so the shared calendar always stays on today.
     * With checker "set" it updates both date labels and journeyDate. Any other checker value only
     * computes the returned key, which is the day with its suffix, the month name and the year
     * joined with no separators. The picker listener builds the same key shape so that dateChecker
     * can compare the two.
     */
    private String setDate(int day, String checker) {
        // A day past the month's end (tomorrow on the last day) rolls over into the next month.
        Calendar date = (Calendar) calendar.clone();
        date.set(Calendar.DAY_OF_MONTH, day);
        // The day and month are read back after set because a lenient Calendar normalises an
        // out-of-range day. Calendar months are zero-based, hence the +1.
        day = date.get(Calendar.DAY_OF_MONTH);
        int month = date.get(Calendar.MONTH) + 1;
        int year = date.get(Calendar.YEAR);
        String dayWithSuffix = day + DateUtils.getDateSuffix(day);

        if (checker.equals("set")) {
            textViewJourneyDate.setText(dayWithSuffix);
            textViewJourneyDate2.setText(DateUtils.getMonthName(month) + " " + year);
            // For example, day 7 of the snapshot's month produces year-M-7, with the month as a
            // plain number from 1 to 12.
            journeyDate = year + "-" + month + "-" + day;
        }

        return dayWithSuffix + DateUtils.getMonthName(month) + year;
    }

    /**
     * Every view registered here routes to onClick below.
     */
    public void clickListener() {
        editTextViewTo.setOnClickListener(this);
        buttonTodayDate.setOnClickListener(this);
        editTextViewFrom.setOnClickListener(this);
        buttonTomorrowDate.setOnClickListener(this);
        imageViewReverseButton.setOnClickListener(this);
        findViewById(R.id.iVGo).setOnClickListener(this);
        findViewById(R.id.btnAbout).setOnClickListener(this);
        findViewById(R.id.btnContact).setOnClickListener(this);
        findViewById(R.id.btnCommittee).setOnClickListener(this);
        findViewById(R.id.btnWhy).setOnClickListener(this);
        findViewById(R.id.buttonSearch).setOnClickListener(this);
        findViewById(R.id.linearLayoutDate).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.editTextViewFrom:
                // Remembers that From is being edited and which text to prefill. If routes are
                // already cached the dialog opens at once; otherwise they are fetched and the
                // response opens it.
                editTextChecker = from;
                searchedRoute = editTextViewFrom.getText().toString();
                if (routesList != null) {
                    if (routesList.size() > 0) {
                        setRouteDialog();
                    } else {
                        checkConnectivity();
                    }
                } else {
                    checkConnectivity();
                }
                break;
            case R.id.editTextViewTo:
                // The To field is marked with its own resource string. setText treats any value
                // other than from as the destination.
                editTextChecker = getResources().getString(R.string.busTicketTo);
                searchedRoute = editTextViewTo.getText().toString();
                if (routesList != null) {
                    if (routesList.size() > 0) {
                        setRouteDialog();
                    } else {
                        checkConnectivity();
                    }
                } else {
                    checkConnectivity();
                }
                break;

            case R.id.imageViewReverseButton:
                // The locals shadow the field from. They swap the two fields' texts, then the
                // arrow spins once as feedback.
                String from = editTextViewTo.getText().toString();
                String to = editTextViewFrom.getText().toString();
                editTextViewFrom.setText(from);
                editTextViewTo.setText(to);
                Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_around_center_point);
                imageViewReverseButton.startAnimation(rotateAnimation);
                break;

            case R.id.iVGo:
            case R.id.buttonSearch:
                // Both fields must be non-empty. If either is empty, both fields show an error
                // marker and no search starts.
                if (!(editTextViewTo.getText().toString().equals("") || editTextViewFrom.getText().toString().equals(""))) {
                    getTrips(editTextViewFrom.getText().toString(), editTextViewTo.getText().toString());
                } else {
                    editTextViewFrom.setError("required!");
                    editTextViewTo.setError("required!");
                }
                break;

            case R.id.buttonTodayDate:
                // Highlights the pressed button, resets the other, and sets journeyDate to today.
                buttonSelectAction(buttonTodayDate, buttonTomorrowDate);
                setDate(currentDay, "set");
                break;

            case R.id.buttonTomorrowDate:
                buttonSelectAction(buttonTomorrowDate, buttonTodayDate);
                // Tomorrow is sent as currentDay + 1, so on the last day of a month setDate rolls
                // it into the first day of the next month.
                setDate(currentDay + 1, "set");
                break;

            case R.id.btnAbout:
                activityAnim(new Intent(activity, AboutUsActivity.class));
                break;

            case R.id.btnWhy:
                showWhyUsDialog();
                break;

            case R.id.btnCommittee:
                activityAnim(new Intent(activity, CommitteeActivity.class));
                break;

            case R.id.btnContact:
                AppUtils.contactDialog(activity);
                break;

            case R.id.linearLayoutDate:
                showDatePickerDialog();
                break;
        }
    }

    /**
     * The close icon's listener is attached after show. It refers to the same dialog instance, so
     * tapping the icon dismisses the shown dialog.
     */
    private void showWhyUsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_why_us, null);
        builder.setView(view);

        ImageView imageViewClose = view.findViewById(R.id.imageViewClose);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        imageViewClose.setOnClickListener(view1 -> alertDialog.dismiss());
    }

    /**
     * Hands TripsActivity the extras from, to and tripDate. tripDate is whatever journeyDate last
     * held.
     */
    public void getTrips(String from, String to) {
        Intent intent = new Intent(activity, TripsActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("to", to);
        intent.putExtra("tripDate", journeyDate);
        activityAnim(intent);
    }

    /**
     * Colours the selected button accent-filled with white text and the other the reverse.
     * dateChecker uses colorPrimary for the same two buttons.
     */
    public void buttonSelectAction(Button selectedButton, Button nonSelectedButton) {
        selectedButton.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        selectedButton.setTextColor(ContextCompat.getColor(this, R.color.white));
        nonSelectedButton.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        nonSelectedButton.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
    }

    /**
     * The picker reports zero-based months, so the value is bumped before formatting. The key
     * matches setDate's return shape, so picking tomorrow's date equals setDate(currentDay + 1,
     * "return"): the tomorrow button turns highlighted and today's resets. A date that is neither
     * today nor tomorrow resets both buttons.
     */
    private DatePickerDialog.OnDateSetListener date = (view, year, month, day) -> {
        month = month + 1;
        String dayWithSuffix = day + DateUtils.getDateSuffix(day);
        String checkDate = dayWithSuffix + DateUtils.getMonthName(month) + year;
        textViewJourneyDate.setText(dayWithSuffix);
        textViewJourneyDate2.setText(DateUtils.getMonthName(month) + " " + year);

        journeyDate = year + "-" + month + "-" + day;
        dateChecker(buttonTodayDate, currentDay, checkDate);
        dateChecker(buttonTomorrowDate, currentDay + 1, checkDate);
    };

    /**
     * Opens the picker preset to the current journeyDate, bounded from the snapshot time up to two
     * months later.
     */
    private void showDatePickerDialog() {
        Calendar journeyCalendar = getCalendar(journeyDate);
        DatePickerDialog datePickerDialog = new DatePickerDialog(BookBusTicket.this, date, journeyCalendar.get(Calendar.YEAR), journeyCalendar.get(Calendar.MONTH), journeyCalendar.get(Calendar.DAY_OF_MONTH));
        // Allow picking dates from today up to two months ahead
        Calendar maxDate = (Calendar) calendar.clone();
        maxDate.add(Calendar.MONTH, 2);
        datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * Parses journeyDate back into a Calendar. The unpadded month and day still parse, because
     * SimpleDateFormat ignores the pattern letter count for numeric fields when separators divide
     * them.
     */
    private Calendar getCalendar(String dateText) {
        Date parsedDate = null;
        try {
            parsedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dateText);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(parsedDate);
        return dateCalendar;
    }

    /**
     * Highlights the button if the day it stands for produces the same key as the picked date. The
     * "return" checker keeps setDate from touching the labels or journeyDate.
     */
    public void dateChecker(Button button, int day, String checkDate) {
        if (checkDate.equals(setDate(day, "return"))) {
            button.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            button.setTextColor(getResources().getColor(R.color.white));
        } else {
            button.setBackgroundColor(getResources().getColor(R.color.white));
            button.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow closes this screen. The item is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Every branch closes the drawer. The method always returns true, which marks the tapped
        // item as selected in the NavigationView.
        switch (item.getItemId()) {
            case R.id.aboutUs:
                activityAnim(new Intent(activity, AboutUsActivity.class));
                drawerLayout.closeDrawers();
                break;

            case R.id.home:
                drawerLayout.closeDrawers();
                break;

            case R.id.ticket:
                activityAnim(new Intent(activity, MyTicketActivity.class));
                drawerLayout.closeDrawers();
                break;

            case R.id.operatorLogin:
                // Operator access goes through the device-id check before any login or
                // registration screen opens.
                checkDeviceFile();
                drawerLayout.closeDrawers();
                break;

            case R.id.contacts:
                AppUtils.contactDialog(activity);
                drawerLayout.closeDrawers();
                break;

            case R.id.complaint:
                activityAnim(new Intent(activity, ComplaintActivity.class));
                drawerLayout.closeDrawers();
                break;

            case R.id.partners:
                activityAnim(new Intent(activity, PartnerActivity.class));
                drawerLayout.closeDrawers();
                break;
        }
        return true;
    }

    /**
     * Looks for the device-id file in the app's internal files directory. If it is present, login
     * routing starts at once; otherwise the permission and creation path runs, which ends in the
     * same routing once the file is written.
     */
    private void checkDeviceFile() {
        System.out.println("inside check file");
        File folder = getFilesDir();
        File file = new File(folder, ".bsop-device-id");
        boolean deviceFileOnFolder = file.exists();

        if (deviceFileOnFolder) {
            System.out.println("file exists");
            operatorLoginFunction();
        } else {
            System.out.println("file does not exists");
            checkPermission();
        }
    }

    private void checkPermission() {
        // On API 23 and above, a missing write permission triggers a request, and
        // onRequestPermissionsResult continues from there. Below API 23, permissions are granted
        // at install, so the telephony-id path runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            System.out.println("above or equals android M");
            // This request code must match the check in onRequestPermissionsResult, or the result
            // is ignored.
            int readWriteExternalStorage = 1;
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                System.out.println("no write permission");
                requestPermissions(new String[]
                        {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, readWriteExternalStorage);
            } else {
                System.out.println("has write permission");
                aboveMarshmallowAction();
            }
        } else {
            System.out.println("below android M");
            createFileWithIMEI();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults array, which an interrupted request produces, falls to the denial
        // branch.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                System.out.println("permission granted");
                aboveMarshmallowAction();
            } else {
                System.out.println("permission denied");

                // The info box cannot be dismissed except through OK, so the user must either be
                // asked again or leave the screen.
                AlertDialog.Builder alertBox = AppUtils.getAlertBox(activity, "Info!", "Please allow required permissions to use Sunpeak Transit");
                alertBox.setCancelable(false);
                alertBox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // After "don't ask again" a new request is refused at once, so the screen closes.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            checkPermission();
                        else
                            finish();
                    }
                });
                alertBox.show();
            }
        }
    }

    private void aboveMarshmallowAction() {
        // Above API 28 a generated key is always used. On API 23 to 28 the telephony id is used
        // only when the loggedIn preference is true, and a generated key otherwise.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            System.out.println("android Q");
            createFileWithUUID();
        } else {
            System.out.println("below or equals android P");
            boolean hasLoggedIn = AppUtils.getPreferences(activity).getBoolean("loggedIn", false);
            if (hasLoggedIn) {
                System.out.println("is logged in");
                createFileWithIMEI();
            } else {
                System.out.println("not logged in");
                createFileWithUUID();
            }
        }
    }

    private void createFileWithIMEI() {
        System.out.println("in createFileWithIMEI");
        String imeiNumber;
        // Without READ_PHONE_STATE the method returns without writing the file, so no login
        // navigation follows this tap.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // API 26 and above use getImei; older levels fall back to getDeviceId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            imeiNumber = telephonyManager.getImei();
        } else {
            imeiNumber = telephonyManager.getDeviceId();
        }
        System.out.println("imei obtained");
        createDeviceIdFile(imeiNumber);
    }

    private void createFileWithUUID() {
        System.out.println("in createFileWithUUID");
        try {
            // If key generation throws, the exception is only printed, no file is written, and no
            // navigation happens.
            String uniqueId = UUIDGenerator.generateUniqueKeys();
            System.out.println("uuid generated");
            createDeviceIdFile(uniqueId);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any existing file's contents with the id followed by a line break. It then requests
     * a media scan of the path and starts polling for the file. Any exception is printed, and
     * polling never starts.
     */
    private void createDeviceIdFile(String deviceId) {
        System.out.println("in createDeviceIdFile");
        File folder = getFilesDir();
        File file = new File(folder, ".bsop-device-id");
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            PrintWriter pw = new PrintWriter(fileOutputStream);

            pw.println(deviceId);

            pw.flush();
            pw.close();
            fileOutputStream.flush();
            fileOutputStream.close();

            MediaScannerConnection.scanFile(activity, new String[]
                            {
                                    file.toString()
                            },
                    null,
                    null);
            fileCreationWaitMethod();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Polls until the device id file exists, then continues with operator login
    private void fileCreationWaitMethod() {
        System.out.println("in fileCreationWaitMethod");
        // Each run checks once, 200 ms after being posted, and reposts itself while the file is
        // absent. The no-argument Handler binds to the calling thread's looper, here the main
        // thread, so the login routing runs on the UI thread.
        final int refreshRate = 200;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                File folder = getFilesDir();
                File file = new File(folder, ".bsop-device-id");
                boolean deviceFileOnFolder = file.exists();
                if (deviceFileOnFolder) {
                    System.out.println("file successfully created");
                    operatorLoginFunction();
                } else {
                    System.out.println("file not created yet");
                    fileCreationWaitMethod();
                }
            }
        }, refreshRate);
    }

    /**
     * A logged-in operator goes to OpTripsActivity, and this screen finishes so back does not
     * return here. Otherwise registration opens on top, and this screen stays on the stack.
     */
    private void operatorLoginFunction() {
        boolean isAlreadyLoggedIn = AppUtils.getPreferences(activity).getBoolean("loggedIn", false);
        if (isAlreadyLoggedIn) {
            activityAnim(new Intent(activity, OpTripsActivity.class));
            finish();
        } else {
            activityAnim(new Intent(activity, RegistrationActivity.class));
        }
    }

    /**
     * On API 16 and above the new screen opens with the custom enter and exit animations; older
     * levels start it plainly.
     */
    public void activityAnim(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            startActivity(intent, ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.anim1, R.anim.anim2).toBundle());
        } else {
            startActivity(intent);
        }
    }

    /**
     * The progress dialog is shown before the request. The response handler, the error handler or
     * setRouteDialog takes it down.
     */
    public void checkConnectivity() {
        if (AppUtils.isConnectionAvailable(activity)) {
            progressDialog.setMessage("Fetching routes...");
            progressDialog.show();
            getRoutes();
        } else {
            AppUtils.showInternetDialog(activity);
        }
    }

    public void getRoutes() {
        // A fresh list is created before the request so that responses append to an empty cache.
        routesList = new ArrayList<>();
        APIRequest request = new APIRequest(Request.Method.GET, APIs.getRoutes, routesResponse(), activityErrorListener());
        AppUtils.customizeRequest(request);
        Volley.newRequestQueue(activity).add(request);
    }

    /**
     * Status 1 appends each string in the routes array and opens the route dialog, which also
     * dismisses the progress dialog. Any other status shows the server's message with a plain OK.
     * A malformed body dismisses progress and shows the JSON error dialog. An empty routes array
     * leaves the cache empty, so the next tap fetches again.
     */
    private Response.Listener<JSONObject> routesResponse() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    System.out.println("response:: " + response);
                    if (response.getInt("status") == 1) {
                        JSONArray array = response.getJSONArray("routes");
                        for (int i = 0; i < array.length(); i++) {
                            routesList.add(array.getString(i));
                        }
                        setRouteDialog();
                    } else {
                        progressDialog.dismiss();
                        infoDialog(response.getString("message"), null);
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    AppUtils.JSONExceptionDialog(activity);
                }
            }
        };
    }

    /**
     * A network failure closes the progress dialog and shows a dialog built from the Volley error.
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

    /**
     * A new dialog is built on every open. routesInit must run first, because the prefill and the
     * adapter use the views it finds. Existing text is selected on focus so that typing replaces
     * it, and the cursor starts at its end. The dismiss listener copies the text back, so any
     * dismissal updates the tapped field. Progress is dismissed last because the fetch path leaves
     * it showing.
     */
    public void setRouteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_set_route, null);
        builder.setView(view);
        routesDialog = builder.create();
        routesDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        routesInit(view);

        editTextRoute.setText(searchedRoute);
        if (!searchedRoute.equals("")) {
            editTextRoute.setSelectAllOnFocus(true);
        }
        editTextRoute.setSelection(searchedRoute.length());

        setRoutesRecyclerView();
        routeTextChangeListener();
        doneClickListener();
        routesDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                setText();
            }
        });

        routesDialog.show();
        progressDialog.dismiss();
    }

    public void routesInit(View view) {
        recyclerViewRoutes = view.findViewById(R.id.recyclerViewRoutes);
        editTextRoute = view.findViewById(R.id.editTextRoute);
        imageViewDone = view.findViewById(R.id.imageViewDone);
        TextInputLayout layout = view.findViewById(R.id.text_input_layout_place);
        // Only the destination gets a different hint; the departure keeps the layout's default
        // hint.
        if (editTextChecker.equals(getResources().getString(R.string.busTicketTo))) {
            layout.setHint("Enter Destination");
        }
    }

    public void setRoutesRecyclerView() {
        // Sorts the cached list in place by natural String order, which is case-sensitive, so
        // later openings reuse that order. The adapter also receives the dialog and the input
        // field.
        Collections.sort(routesList);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        adapter = new RoutesAdapter(activity, routesList, routesDialog, editTextRoute);
        recyclerViewRoutes.setLayoutManager(layoutManager);
        recyclerViewRoutes.setAdapter(adapter);
    }

    public void doneClickListener() {
        // Closing the dialog fires the dismiss listener, and setText then writes the same route
        // text into the tapped field.
        imageViewDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                routesDialog.dismiss();
                setText();
            }
        });
    }

    public void routeTextChangeListener() {
        editTextRoute.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each change to the text re-filters the adapter's route grid by the full current
                // text.
                adapter.getFilter().filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    public void setText() {
        // Any marker other than the departure label writes into the destination field.
        if (editTextChecker.equals(from)) {
            editTextViewFrom.setText(editTextRoute.getText().toString());
        } else {
            editTextViewTo.setText(editTextRoute.getText().toString());
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Only when the drawer is closed does it finish the
        // screen with a slide transition.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            finish();
            overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
        }
    }

    public void infoDialog(String message, final String checker) {
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setTitle("Info!");
        adb.setMessage(message);
        adb.setCancelable(false);
        // A null checker gives a plain OK that only dismisses. A non-null checker turns the button
        // into a store link: it tries the store app's market scheme, falls back to the web store
        // page if no activity handles that, and then finishes this screen.
        adb.setPositiveButton(checker == null ? "OK" : "Go to playstore", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (checker == null) {
                    dialog.dismiss();
                } else {
                    final String appPackageName = getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    finish();
                }
            }
        });
        adb.show();
    }
}
