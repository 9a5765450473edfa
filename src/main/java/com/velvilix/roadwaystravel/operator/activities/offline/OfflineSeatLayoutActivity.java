/*
 * Runs an operator's seat map with no network: seats are booked and freed against a local store,
 * and receipts are printed over Bluetooth. onCreate wires the views and reads the trip and seat
 * layout saved in preferences under "offlineTrip" and "offlineData". It then marks the seats
 * already held in OfflineBookingsDAO. Seat taps arrive through seatSelected and build
 * selectedSeats, and the confirm dialog either frees those seats or validates passenger, drop
 * point and price and stores a booking. Each change rewrites a JSON backup file, and the upload
 * icon posts all stored bookings, then wipes the store and returns to online mode. The print
 * dialog must connect a bonded printer before printAction sends two receipt copies.
 */
package com.velvilix.roadwaystravel.operator.activities.offline;

import android.app.ActivityOptions;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.customer.activities.SplashActivity;
import com.velvilix.roadwaystravel.operator.DTOs.OfflineTransactionDTO;
import com.velvilix.roadwaystravel.operator.DTOs.OpTripDto;
import com.velvilix.roadwaystravel.operator.adapter.offlineAdapters.OfflineSeatAdapter;
import com.velvilix.roadwaystravel.operator.database.OfflineBookingsDAO;
import com.velvilix.roadwaystravel.operator.listeners.OpSeatSelectListener;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppTexts;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.velvilix.roadwaystravel.utilities.DateUtils;
import com.velvilix.roadwaystravel.utilities.PrintUtil;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hornet.dateconverter.DateConverter;
import com.hornet.dateconverter.Model;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own seat listener and click listener, so onClick dispatches on the view id for
 * both the screen's buttons and the buttons inside the print dialog.
 */
public class OfflineSeatLayoutActivity extends AppCompatActivity implements OpSeatSelectListener, View.OnClickListener {

    private ProgressBar pBarSeats;

    private Button btnConfirmBooking;
    private RecyclerView rVSeatLayout;
    private TextView tVSelectedSeats;
    private RadioButton radioButtonBook;
    private RadioButton radioButtonCancel;
    private LinearLayout toHideLinearLayout;

    /**
     * Reset to true before each booking validation; passengerDetailValidation and the price check
     * set it false, and addBookedSeat runs only if it is still true.
     */
    private boolean checker = true;
    private double discount;
    private double tPrice;
    private String passengerName;
    private String passengerContact;
    private TextInputLayout iLName;
    private EditText eTPrice;
    private TextInputLayout iLPhone;

    /**
     * True while the custom drop point field is shown in place of the spinner choice; toggled by
     * tVAddDrop and read by spinnerError to pick the text colour.
     */
    private boolean addDP = false;
    private TextView tVAddDrop;
    private Spinner spinnerDropPoint;

    private AlertDialog confirmDialog;
    private TextInputLayout iLDropPoint;


    private Gson gson;

    private OfflineBookingsDAO dao;

    /**
     * Set by dropPointValidation to either the typed drop point text or the address of the matched
     * listed point, and stored as the booking's drop point.
     */
    private String selectedDropId = "";
    /**
     * Comma-joined snapshot of the selection taken when the confirm dialog opens, e.g. "A1,B2";
     * used in the dialog text and on the printed receipt after clearList has replaced
     * selectedSeats.
     */
    private String selectedSeatNames = "";
    /**
     * Placeholder at index 0 of the drop point spinner; comparing the selected text to it is how
     * the code tells that no listed point is chosen.
     */
    private String dropPointText = "Select Drop Point";

    /**
     * Display names of the seats tapped in the current mode; replaced with a new list, not
     * cleared, when the mode switches or a booking or release finishes.
     */
    private List<String> selectedSeats;
    private OpTripDto tripsDTO;
    private SharedPreferences sharedPreferences;
    /**
     * Self reference used as context and as listener inside the anonymous classes below.
     */
    private OfflineSeatLayoutActivity activity = this;
    private RequestQueue requestQueue;

    private AlertDialog progressDialog;
    private AlertDialog printDialog;
    private TextView tVPrintStatus;
    private ImageView iVStatusImage;
    private Spinner spinnerBTList;
    private Button buttonActionComplete;

    //variables for bluetooth Print
    private boolean printing = false;
    /**
     * Taken from mBluetoothSocket in initialisePrint and written by printEnglish and feedLine.
     */
    private OutputStream mOutputStream = null;
    /**
     * Last socket opened by connectButtonAction; closed before a new connection, when the print
     * completes and on cancel.
     */
    private BluetoothSocket mBluetoothSocket = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Fixed service UUID used to open the RFCOMM socket to the printer.
     */
    private final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    //End

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_offline_seat_layout);
        // init must run first, because initToolbar reads tripsDTO and manageSeatLayout needs the
        // views, DAO and Gson it creates.
        init();
        initToolbar();
        manageSeatLayout();
    }

    /**
     * Binds the main views and builds the helpers the rest of the class relies on; tripsDTO comes
     * from the JSON saved under "offlineTrip", so the trip must be stored there before this screen
     * opens.
     */
    private void init() {
        pBarSeats = findViewById(R.id.pBarSeats);
        rVSeatLayout = findViewById(R.id.rVSeatLayout);
        tVSelectedSeats = findViewById(R.id.tVSelectedSeats);
        radioButtonBook = findViewById(R.id.book_radiobutton);
        btnConfirmBooking = findViewById(R.id.btnConfirmBooking);
        radioButtonCancel = findViewById(R.id.cancel_book_radiobutton);
        toHideLinearLayout = findViewById(R.id.toHideLinearLayout);

        gson = new Gson();
        selectedSeats = new ArrayList<>();
        dao = new OfflineBookingsDAO(activity);
        requestQueue = Volley.newRequestQueue(activity);
        sharedPreferences = AppUtils.getPreferences(activity);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        progressDialog = AppUtils.progressDialog(activity, "Please wait..");
        tripsDTO = gson.fromJson(sharedPreferences.getString("offlineTrip", ""),
                OpTripDto.class);

        btnConfirmBooking.setOnClickListener(activity);


        findViewById(R.id.lLEsewa).setVisibility(View.GONE);
        findViewById(R.id.lLBookedOnline).setVisibility(View.VISIBLE);


    }

    /**
     * Fills the header from tripsDTO; a bus number of "n/a", in any case, hides its view instead
     * of showing the text. The upload icon and report button both route to onClick.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        System.out.println("tripName:: " + tripsDTO.getBusType());
        ((TextView) findViewById(R.id.tVRouteName)).setText(tripsDTO.getRoute());
        ((TextView) findViewById(R.id.textViewBusType)).setText(tripsDTO.getBusType());
        ((TextView) findViewById(R.id.textViewBusOperator)).setText(tripsDTO.getOperator());
        ((TextView) findViewById(R.id.tVDeparture)).setText(" (" + tripsDTO.getDepartureTime() + ")");
        TextView tVBusNum = findViewById(R.id.tVBusNum);

        if (tripsDTO.getBusNo().equalsIgnoreCase("n/a")){
            tVBusNum.setVisibility(View.GONE);
        }else {
            tVBusNum.setText(tripsDTO.getBusNo());
        }

        ImageView iVUpload = findViewById(R.id.iVUpload);
        iVUpload.setVisibility(View.VISIBLE);

        iVUpload.setOnClickListener(activity);

        findViewById(R.id.btn_viewreport).setOnClickListener(activity);

    }


    /**
     * Parses the layout saved under "offlineData". A status of 1 copies the column count and the
     * seatLayout array into tripsDTO, then draws the grid and resets the selection; any other
     * status shows the stored message. A JSON error is only logged, and the progress bar is hidden
     * in either case.
     */
    private void manageSeatLayout() {
        try {
            JSONObject myObj = new JSONObject(sharedPreferences.getString("offlineData", ""));
            if (myObj.getInt("status") == 1) {
                tripsDTO.setNoOfColumn(myObj.getInt("noOfColumn"));

                // The TypeToken keeps the generic element type so Gson builds SeatLayoutBean
                // objects for the list.
                Type type = new TypeToken<List<OpTripDto.SeatLayoutBean>>() {
                }.getType();

                JSONArray jsonArray = myObj.getJSONArray("seatLayout");
                List<OpTripDto.SeatLayoutBean> seatLayout = gson.fromJson(jsonArray.toString(), type);

                tripsDTO.setSeatLayout(seatLayout);

                setSeats();
                clearList();

            } else {
                AppUtils.showAlertBox(activity, "Error!", myObj.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        pBarSeats.setVisibility(View.GONE);
    }

    /**
     * Redraws the grid with a fresh adapter after flagging each seat whose display name appears in
     * a stored booking as offline booked. Names that match no layout seat are ignored, and the
     * inner break stops at the first seat with that name.
     */
    private void setSeats() {
        rVSeatLayout.setLayoutManager(new GridLayoutManager(activity, tripsDTO.getNoOfColumn()));

        List<OfflineTransactionDTO.PassengerDetailBean> seatData = dao.getBookings();

        List<OpTripDto.SeatLayoutBean> seats = tripsDTO.getSeatLayout();

        // A stored booking can hold several seats, so all their lists are joined first; e.g.
        // bookings [A1, A2] and [B3] give A1, A2, B3 to mark.
        if (seatData.size() > 0) {
            List<String> seatNames = new ArrayList<>();
            for (int i = 0; i < seatData.size(); i++) {
                seatNames.addAll(seatData.get(i).getSeat());
            }

            for (int i = 0; i < seatNames.size(); i++) {
                for (int j = 0; j < seats.size(); j++) {
                    OpTripDto.SeatLayoutBean layoutBean = seats.get(j);
                    if (layoutBean.getDisplayName().equals(seatNames.get(i))) {
                        layoutBean.setOfflineBook(true);
                        seats.set(j, layoutBean);
                        break;
                    }
                }
            }
        }
        // The activity is passed as the listener, so seat taps come back through seatSelected.
        OfflineSeatAdapter adapter = new OfflineSeatAdapter(activity, seats, activity);
        rVSeatLayout.setAdapter(adapter);
        rVSeatLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Called by the adapter for each seat tap. A tap on a free seat switches to book mode and one
     * on a booked seat to free mode, and a mode change discards the earlier selection so one
     * action does not mix both kinds. isAdd picks add or remove, and the button text set here is
     * what checkAndRenderActionType and the Continue button later read to decide the action.
     */
    @Override
    public void seatSelected(OpTripDto.SeatLayoutBean dataBean, boolean isFreeBook, boolean isAdd) {
        if (isFreeBook) {
            if (!radioButtonBook.isChecked())
                selectedSeats = new ArrayList<>();
            radioButtonBook.setChecked(true);
        } else {
            if (!radioButtonCancel.isChecked())
                selectedSeats = new ArrayList<>();
            radioButtonCancel.setChecked(true);
        }
        if (isAdd) {
            addSelectedSeat(dataBean);
        } else {
            removeSelectedSeat(dataBean);
        }
        if (radioButtonBook.isChecked())
            btnConfirmBooking.setText("BOOK SEAT(s)");
        else
            btnConfirmBooking.setText("FREE SEAT(s)");

        setSeatNames();
    }

    /**
     * The first seat added hides the panel and enables the confirm button; the size check runs
     * before the add, so it fires only on the step from empty to one.
     */
    private void addSelectedSeat(OpTripDto.SeatLayoutBean dataBean) {
        if (selectedSeats.size() == 0) {
            toHideLinearLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_down));
            toHideLinearLayout.setVisibility(View.GONE);

            btnConfirmBooking.setEnabled(true);
        }
        selectedSeats.add(dataBean.getDisplayName());
    }

    /**
     * Removes one matching name; when the list becomes empty the panel slides back and the confirm
     * button is disabled, mirroring addSelectedSeat.
     */
    private void removeSelectedSeat(OpTripDto.SeatLayoutBean dataBean) {
        selectedSeats.remove(dataBean.getDisplayName());

        if (selectedSeats.size() == 0) {
            toHideLinearLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slid_up));
            toHideLinearLayout.setVisibility(View.VISIBLE);

            btnConfirmBooking.setEnabled(false);
        }
    }

    /**
     * Shows the selection as "A1, B2": the loop yields "A1, B2, ", trim drops the trailing space
     * and the substring drops the final comma. An empty list leaves the label empty.
     */
    private void setSeatNames() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < selectedSeats.size(); i++) {
            stringBuilder.append(selectedSeats.get(i));
            stringBuilder.append(", ");
        }
        StringBuilder builder = new StringBuilder(stringBuilder.toString().trim());
        tVSelectedSeats.setText(builder.length() > 0 ? builder.substring(0, builder.length() - 1) : builder.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The dialog view is inflated first because the next three calls read the fields
            // confirmDialogInit assigns, and the action they render follows the current confirm
            // button text.
            case R.id.btnConfirmBooking:

                // Snapshot taken now, because a later clearList replaces the selection while the
                // receipt still needs these names.
                selectedSeatNames = getSeats();

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                View view = confirmDialogInit();
                builder.setView(view);

                checkAndRenderActionType(view);
                checkAndSetActionText(view);
                dialogButtonsAction(view);

                confirmDialog = builder.create();
                // Resize mode lets the dialog move up when the keyboard opens over its text
                // fields.
                confirmDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                confirmDialog.show();

                break;

            case R.id.btn_viewreport:

                Intent intent = new Intent(activity, OfflineReportActivity.class);
                // The custom transition bundle needs API 16; older devices start the report screen
                // without it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    startActivity(intent, ActivityOptions.makeCustomAnimation(activity, R.anim.anim1, R.anim.anim2).toBundle());
                } else {
                    startActivity(intent);
                }

                break;

            // Lists every seat of every stored booking for confirmation, e.g. "A1, A2, B3" once
            // the two-character substring cuts the trailing ", "; with no bookings only an info
            // alert is shown.
            case R.id.iVUpload:
                List<OfflineTransactionDTO.PassengerDetailBean> seatData = dao.getBookings();
                if (seatData.size() > 0) {
                    List<String> seatNames = new ArrayList<>();
                    for (int i = 0; i < seatData.size(); i++) {
                        seatNames.addAll(seatData.get(i).getSeat());
                    }

                    String message = "";
                    for (int i = 0; i < seatNames.size(); i++) {
                        message += seatNames.get(i) + ", ";
                    }
                    message = message.substring(0, message.length() - 2);
                    message = "Continue to upload following seats are booked?\n" + message;
                    AlertDialog.Builder alertBox = AppUtils.getAlertBox(activity, "Upload Bookings", message);
                    alertBox.setPositiveButton("Upload", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            uploadOfflineData();
                            dialog.dismiss();
                        }
                    });

                    alertBox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    alertBox.show();
                } else {
                    AppUtils.showAlertBox(activity, "Info!", "No Bookings to upload");
                }

                break;

            //For bluetooth print dialog buttons
            case R.id.lLCancel:
                // This case and the next two come from the print dialog, whose views
                // printDialogInit wires to this listener.
                cancelAction();
                break;

            case R.id.lLPrintData:
                printAction();
                break;

            case R.id.lLConnectPrinter:
                connectButtonAction();
                break;
            //End
        }
    }


    /**
     * Posts the trip id, device id and all stored bookings as one JSON body, the same shape
     * saveBookings writes to disk. Gson turns the DTO into a string, which becomes the JSONObject
     * for the request. Without a connection only the internet dialog is shown and nothing is sent.
     */
    private void uploadOfflineData() {
        if (AppUtils.isConnectionAvailable(activity)) {

            progressDialog.show();

            OfflineTransactionDTO trans = new OfflineTransactionDTO();
            trans.setId(tripsDTO.getId());
            trans.setMobileSrlNo(AppUtils.getDeviceId(activity));
            trans.setPassengerDetail(dao.getBookings());

            try {
                APIRequest request = new APIRequest(Request.Method.POST, APIs.offlineUpload, new JSONObject(gson.toJson(trans)), offlineUploadResponse(), activityErrorListener());
                AppUtils.customizeRequest(request);
                requestQueue.add(request);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            AppUtils.showInternetDialog(activity);
        }
    }

    /**
     * Only a status of "success" clears local state, and only after the operator presses OK: the
     * DAO is flushed, the offlineMode flag is cleared, the backup file is deleted and the app
     * restarts at the splash screen. Any other status shows the server message and keeps the
     * bookings so the upload can be retried.
     */
    private Response.Listener<JSONObject> offlineUploadResponse() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                System.out.println("response:: " + response);
                try {
                    if (response.getString("status").equals("success")) {

                        AlertDialog.Builder alertBox = AppUtils.getAlertBox(activity, "Success!", "All offline bookings have been uploaded to server.\nYou will now be sent back to online mode. Thank you!");
                        alertBox.setCancelable(false);
                        alertBox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dao.flushDatabase();

                                dialog.dismiss();
                                sharedPreferences.edit().putBoolean("offlineMode", false).apply();

                                // Same directory and file name that saveBookings writes, so the
                                // backup goes together with the database rows.
                                File myDir = new File(getFilesDir(), "Dhaulagiri");

                                if (!myDir.exists()) {
                                    if (!myDir.mkdirs()) {
                                        myDir.mkdirs();
                                    }
                                }

                                File file = new File(myDir, "dhauligiri-offline");

                                if (file.exists()) {
                                    file.delete();
                                }
                                startActivity(new Intent(activity, SplashActivity.class));
                                finish();
                            }
                        });
                        alertBox.show();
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
     * Joins the selection with bare commas, e.g. [A1, B2] gives "A1,B2," and the last comma is
     * dropped; an empty list yields "". printEnglish splits this string on commas to count
     * passengers.
     */
    private String getSeats() {
        StringBuilder selectedSeatNumbers = new StringBuilder();
        for (int i = 0; i < selectedSeats.size(); i++) {
            selectedSeatNumbers.append(selectedSeats.get(i));
            selectedSeatNumbers.append(",");
        }
        String str = selectedSeatNumbers.toString();
        return str.equals("") ? str : str.substring(0, str.length() - 1);
    }


    /**
     * Inflates a new confirm layout on each call and repoints the dialog fields at it, so those
     * fields refer to the latest dialog.
     */
    public View confirmDialogInit() {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_offline_booking_confirm, null);
        iLName = view.findViewById(R.id.iLName);
        eTPrice = view.findViewById(R.id.eTPrice);
        iLPhone = view.findViewById(R.id.iLPhone);
        tVAddDrop = view.findViewById(R.id.tVAddDrop);
        iLDropPoint = view.findViewById(R.id.iLDropPoint);
        spinnerDropPoint = view.findViewById(R.id.spinnerDropPoint);

        // Toggles between picking a listed drop point and typing a custom one
        tVAddDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering custom mode shows the text field, disables the spinner and resets it to
                // the placeholder, so a listed point and a typed one are not both chosen; leaving
                // custom mode re-enables the spinner and hides the field. Both paths restore the
                // price through setHighestPrice.
                if (!addDP) {
                    tVAddDrop.setBackground(ContextCompat.getDrawable(activity, R.color.colorPrimaryDark));
                    tVAddDrop.setTextColor(ContextCompat.getColor(activity, R.color.white));
                    iLDropPoint.setVisibility(View.VISIBLE);
                    spinnerDropPoint.setEnabled(false);
                    spinnerError(spinnerDropPoint, true);
                    spinnerDropPoint.setSelection(0);
                    addDP = true;
                } else {
                    spinnerError(spinnerDropPoint, true);
                    tVAddDrop.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_confirm_spinner));
                    tVAddDrop.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
                    iLDropPoint.setVisibility(View.GONE);
                    spinnerDropPoint.setEnabled(true);
                    addDP = false;
                }
                setHighestPrice();
            }
        });

        return view;
    }

    /**
     * Free mode hides the passenger, price and drop point sections, since releasing seats needs
     * none of them; book mode fills the drop point spinner, which also sets the default price.
     */
    public void checkAndRenderActionType(View view) {
        String actionType = btnConfirmBooking.getText().toString();
        if (actionType.equalsIgnoreCase("FREE SEAT(s)")) {
            view.findViewById(R.id.lLPassengerDetail).setVisibility(View.GONE);
            view.findViewById(R.id.lLPriceDetails).setVisibility(View.GONE);
            view.findViewById(R.id.rLSpinnerDrop).setVisibility(View.GONE);
        } else if (actionType.equalsIgnoreCase("BOOK SEAT(s)")) {
            loadDropSpinner();
        }
    }


    /**
     * The placeholder goes first, so spinner position i maps to drop point i - 1. Choosing a point
     * puts its price in eTPrice, and choosing the placeholder restores the price from
     * setHighestPrice.
     */
    private void loadDropSpinner() {
        List<OpTripDto.DropPointBean> dropItems = tripsDTO.getDropPoint();
        List<String> dropNames = new ArrayList<>();
        dropNames.add(dropPointText);

        for (int i = 0; i < dropItems.size(); i++) {
            dropNames.add(dropItems.get(i).getPointAddress());
        }

        ArrayAdapter<String> dropAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, dropNames);
        dropAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDropPoint.setAdapter(dropAdapter);

        setHighestPrice();

        spinnerDropPoint.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String selected = spinnerDropPoint.getSelectedItem().toString();
                if (selected.equals(dropPointText)) {
                    setHighestPrice();
                } else {
                    // When several points share the chosen address, the price of the last one
                    // stays in the field.
                    for (int j = 0; j < tripsDTO.getDropPoint().size(); j++) {
                        OpTripDto.DropPointBean dropBean = tripsDTO.getDropPoint().get(j);
                        if (dropBean.getPointAddress().equals(selected)) {
                            eTPrice.setText(dropBean.getPrice() + "");
                        }
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Writes the price of the drop point whose id is 0; if more than one has id 0 the last wins,
     * and if none does the field keeps what it held.
     */
    private void setHighestPrice() {
        for (int j = 0; j < tripsDTO.getDropPoint().size(); j++) {
            OpTripDto.DropPointBean dropBean = tripsDTO.getDropPoint().get(j);
            if (dropBean.getId() == 0) {
                eTPrice.setText(dropBean.getPrice() + "");
            }
        }
    }

    /**
     * The wording follows the radio buttons set in seatSelected: book mode asks to mark the seats
     * booked, free mode to mark them available.
     */
    public void checkAndSetActionText(View view) {
        TextView tvDialogTitle = view.findViewById(R.id.tVDialogTitle);
        tvDialogTitle.setText("Confirmation");

        String confirmationMessage = "Continue marking seat(s) " + selectedSeatNames + " as  ";

        TextView tvDialogMessage = view.findViewById(R.id.tVDialogMessage);
        if (radioButtonBook.isChecked()) {
            tvDialogMessage.setText(confirmationMessage + "booked ? ");
        } else {
            tvDialogMessage.setText(confirmationMessage + "available ? ");
        }
    }

    /**
     * Continue chooses the action from the confirm button text. In book mode the drop point must
     * pass first; then checker is reset and all checks run so every field error shows together,
     * and the booking is stored only if none failed. An empty discount counts as 0, while an empty
     * price stops the booking with an alert.
     */
    public void dialogButtonsAction(final View view) {
        view.findViewById(R.id.buttonContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String actionType = btnConfirmBooking.getText().toString();

                if (actionType.equalsIgnoreCase("FREE SEAT(s)")) {
                    removeSeat();
                } else {
                    getDialogEditText(view);
                    if (dropPointValidation(view)) {
                        checker = true;

                        passengerDetailValidation(iLName, passengerName, "");
                        passengerDetailValidation(iLPhone, passengerContact, "phone");

                        String disc = ((EditText) view.findViewById(R.id.eTDiscount)).getText().toString();
                        discount = disc.equals("") ? 0 : Double.parseDouble(disc);

                        String priceText = eTPrice.getText().toString();
                        if (priceText.equals("")) {
                            checker = false;
                            AppUtils.showAlertBox(activity, "Error!", "Price cannot be empty");
                        } else {
                            tPrice = Double.parseDouble(priceText);
                        }

                        if (checker) {
                            addBookedSeat();
                        }
                    }
                }
            }
        });

        view.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * Three cases. The placeholder with the custom field shown takes the typed text, and empty
     * text sets an error. The placeholder with the field hidden flags the spinner and fails. A
     * listed point stores the address of each drop point whose address the selection contains, the
     * last match winning, so selectedDropId ends up holding an address or typed text.
     */
    private boolean dropPointValidation(View view) {
        String selected = spinnerDropPoint.getSelectedItem().toString();
        if (selected.equals(dropPointText)) {
            if (iLDropPoint.getVisibility() == View.VISIBLE) {
                String drop = ((EditText) view.findViewById(R.id.eTDropPoint)).getText().toString();
                if (drop.equals("")) {
                    iLDropPoint.setError("required!");
                    return false;
                } else {
                    selectedDropId = drop;
                    return true;
                }
            } else {
                spinnerError(spinnerDropPoint, false);
                return false;
            }
        } else {
            for (int j = 0; j < tripsDTO.getDropPoint().size(); j++) {
                OpTripDto.DropPointBean dropBean = tripsDTO.getDropPoint().get(j);
                if (selected.contains(dropBean.getPointAddress())) {
                    selectedDropId = String.valueOf(dropBean.getPointAddress());
                }
            }
        }
        System.out.println("selectedDropId:: " + selectedDropId);
        return true;
    }

    /**
     * Trimmed values are kept in fields because addBookedSeat and the printed receipt read them
     * after the dialog closes.
     */
    public void getDialogEditText(View dialogView) {
        passengerName = ((EditText) dialogView.findViewById(R.id.eTPassengerName)).getText().toString().trim();
        passengerContact = ((EditText) dialogView.findViewById(R.id.eTPassPhoneNum)).getText().toString().trim();
    }

    /**
     * Only visible inputs are checked. An empty value is required, and a value of type "phone"
     * must also pass AppUtils.isMobileNumberValid. A failure sets the input's error and clears
     * checker; nothing here sets checker back to true.
     */
    public void passengerDetailValidation(TextInputLayout inputLayout, String value, String type) {
        if (inputLayout.getVisibility() == View.VISIBLE) {
            if (value.isEmpty()) {
                inputLayout.setError("required!");
                checker = false;
            } else {
                if (type.equals("phone")) {
                    if (!AppUtils.isMobileNumberValid(value)) {
                        inputLayout.setError("Not a valid mobile number!");
                        checker = false;
                    }
                }
            }
        }
    }

    /**
     * Styles the spinner's current selected view, which must be a TextView. The valid path clears
     * the error, greys the text (black in custom mode) and resets the spinner to the placeholder;
     * the invalid path shows the error in red.
     */
    public void spinnerError(Spinner spinner, boolean isValid) {
        TextView errorText = (TextView) spinner.getSelectedView();
        if (isValid) {
            errorText.setError(null);
            if (!addDP)
                errorText.setTextColor(ContextCompat.getColor(activity, R.color.grey));
            else
                errorText.setTextColor(ContextCompat.getColor(activity, R.color.black));
            spinner.setSelection(0);
        } else {
            errorText.setError("Select Drop Point");
            errorText.setTextColor(Color.RED);//just to highlight that this is an error
            errorText.setTextSize(15);
        }
    }

    /**
     * Releases the selected seats. The DAO is handed the selection, the first layout seat matching
     * each selected name loses its offline flag, and the grid is redrawn before the selection is
     * cleared and the backup file rewritten.
     */
    private void removeSeat() {
        confirmDialog.dismiss();

        dao.checkAndRemove(selectedSeats);

        List<OpTripDto.SeatLayoutBean> seats = tripsDTO.getSeatLayout();
        for (int i = 0; i < selectedSeats.size(); i++) {
            for (int j = 0; j < seats.size(); j++) {
                OpTripDto.SeatLayoutBean layoutBean = tripsDTO.getSeatLayout().get(j);
                if (selectedSeats.get(i).equals(layoutBean.getDisplayName())) {

                    layoutBean.setOfflineBook(false);

                    seats.set(j, layoutBean);
                    tripsDTO.setSeatLayout(seats);
                    break;
                }
            }
        }

        // setSeats re-reads the DAO, so seats still named in other stored bookings are flagged as
        // booked again.
        setSeats();
        clearList();

        saveBookings();
    }

    /**
     * Stores one booking covering all selected seats with the validated values, serialised by Gson
     * before clearList replaces the selection. The grid then shows the new seats as booked, the
     * print prompt opens and the backup file is rewritten.
     */
    private void addBookedSeat() {
        OfflineTransactionDTO.PassengerDetailBean bean = new OfflineTransactionDTO.PassengerDetailBean();
        bean.setPrice(tPrice);
        bean.setDiscount(discount);
        bean.setName(passengerName);
        bean.setSeat(selectedSeats);
        bean.setDropPoint(selectedDropId);
        bean.setContactNumber(passengerContact);

        dao.insertBooking(gson.toJson(bean));

        setSeats();
        clearList();

        printDialog();

        saveBookings();

        confirmDialog.dismiss();
    }


    /**
     * Replaces the backup file in the app's private files with the whole current booking set as
     * one JSON line. It holds the same shape as the upload body. Errors are only logged.
     */
    public void saveBookings() {
        // The folder is created when missing, and the old file is deleted so the write below
        // starts from an empty file.
        File myDir = new File(getFilesDir(), "Dhaulagiri");
        if (!myDir.exists()) {
            if (!myDir.mkdirs()) {
                myDir.mkdirs();
            }
        }

        File file = new File(myDir, "dhauligiri-offline");

        if (file.exists()) {
            file.delete();
        }

        try {

            FileOutputStream fOut = new FileOutputStream(file);
            PrintWriter pWriter = new PrintWriter(fOut);

            OfflineTransactionDTO trans = new OfflineTransactionDTO();
            trans.setId(tripsDTO.getId());
            trans.setMobileSrlNo(AppUtils.getDeviceId(activity));
            trans.setPassengerDetail(dao.getBookings());

            pWriter.println(gson.toJson(trans));
            pWriter.flush();
            pWriter.close();
            fOut.flush();
            fOut.close();

            // The file is handed to the media scanner only after both streams are closed.
            MediaScannerConnection.scanFile(activity, new String[]{file.toString()}, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Assigns a new empty list rather than clearing the old one, then slides the panel back,
     * disables the confirm button and empties the seat label. It runs after setSeats at the end of
     * each load, booking and release.
     */
    private void clearList() {
        selectedSeats = new ArrayList<>();
        toHideLinearLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slid_up));
        toHideLinearLayout.setVisibility(View.VISIBLE);
        btnConfirmBooking.setEnabled(false);
        tVSelectedSeats.setText("");
    }


    /**
     * Error path for the upload request: logs the error, shows the error dialog and hides both
     * progress indicators when they exist.
     */
    private Response.ErrorListener activityErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                AppUtils.showErrorDialog(activity, error);

                if (pBarSeats != null)
                    pBarSeats.setVisibility(View.GONE);

                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        };
    }

    /**
     * Asks whether to print after a booking. OK builds a non-cancellable print dialog, binds its
     * views and fills the printer list, so the dialog can only close through its own buttons.
     */
    public void printDialog() {
        AlertDialog.Builder alertBox = AppUtils.getAlertBox(activity, "Success!", "Seat successfully booked.\nWould you like to print a ticket?");
        alertBox.setCancelable(false);
        alertBox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                View view = View.inflate(activity, R.layout.layout_print_receipt, null);

                printDialogInit(view);
                populateSpinner();

                builder.setView(view);
                builder.setCancelable(false);

                printDialog = builder.create();
                printDialog.show();
            }
        });

        alertBox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertBox.show();
    }

    public void printDialogInit(View view) {
        tVPrintStatus = view.findViewById(R.id.tVPrintStatus);
        iVStatusImage = view.findViewById(R.id.iVStatusImage);
        spinnerBTList = view.findViewById(R.id.spinnerBTList);
        buttonActionComplete = view.findViewById(R.id.buttonActionComplete);

        view.findViewById(R.id.lLCancel).setOnClickListener(activity);
        view.findViewById(R.id.lLPrintData).setOnClickListener(activity);
        view.findViewById(R.id.lLConnectPrinter).setOnClickListener(activity);

    }

    /**
     * Starts with a single placeholder entry. Each touch release re-reads the bonded devices: the
     * entries after the placeholder are removed and each device is added as "name#address".
     * Bluetooth that is missing or off only shows an alert, and returning false lets the spinner
     * still open.
     */
    public void populateSpinner() {
        final List<String> mPairedDeviceList = new ArrayList<>();
        mPairedDeviceList.add("Please select printer");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_item, mPairedDeviceList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBTList.setAdapter(dataAdapter);
        spinnerBTList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case (MotionEvent.ACTION_UP):
                        try {
                            if (null == mBluetoothAdapter || !mBluetoothAdapter.isEnabled()) {
                                AppUtils.showAlertBox(activity, "Print Receipt", getString(R.string.noBluetooth));
                            } else {
                                Set<BluetoothDevice> mPairedDevices = mBluetoothAdapter.getBondedDevices();
                                while (mPairedDeviceList.size() > 1) {
                                    mPairedDeviceList.remove(1);
                                }

                                if (mPairedDevices.size() == 0) {
                                    AppUtils.showAlertBox(activity, "Print Receipt", getString(R.string.noPairedDevice));
                                }

                                for (BluetoothDevice mDevice : mPairedDevices) {
                                    mPairedDeviceList.add(mDevice.getName() + "#" + mDevice.getAddress());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    // ACTION_UP falls through to this break; other touch actions are ignored.
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Connects to the chosen printer on a background thread, as connect() blocks until the printer
     * answers; the handler posts the outcome back to the print dialog.
     */
    public void connectButtonAction() {
        if (spinnerBTList.getSelectedItem().toString().equals("Please select printer")) {
            AppUtils.showAlertBox(activity, "Print Receipt", "Please select printer");
        } else {
            iVStatusImage.setImageResource(R.drawable.connecting_icon);
            tVPrintStatus.setText("Connecting with printer. Please wait...");

            // A Handler made with no arguments uses the current thread's looper, so the status
            // updates posted from the worker run on the main thread.
            Handler handler = new Handler();
            final String info = (String) spinnerBTList.getSelectedItem();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A device address is 17 characters, e.g. "AA:BB:CC:DD:EE:FF", so taking the
                    // last 17 characters of "Printer#AA:BB:CC:DD:EE:FF" recovers it.
                    String address = info.substring(info.length() - 17);

                    BluetoothDevice device;
                    BluetoothSocket socket = null;
                    try {
                        // The previous socket, if any, is closed before a new one replaces it.
                        if (null != mBluetoothSocket) mBluetoothSocket.close();
                        device = mBluetoothAdapter.getRemoteDevice(address);
                        // The field keeps the new socket so initialisePrint and the close paths
                        // can reach it.
                        socket = mBluetoothSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                        socket.connect();

                        handler.post(() -> {
                            iVStatusImage.setImageResource(R.drawable.printer_connected);
                            tVPrintStatus.setText(getString(R.string.connected));
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (null != socket) try {
                            socket.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        handler.post(() -> {
                            iVStatusImage.setImageResource(R.drawable.connection_broken);
                            tVPrintStatus.setText(getString(R.string.connectionFailed));
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * The status text doubles as the connection state. When not connected, a status of action
     * completed allows a reprint over the existing socket, and any other status shows the not
     * connected alert. When connected, printing needs Bluetooth on and no print already in
     * progress.
     */
    public void printAction() {
        if (!tVPrintStatus.getText().toString().equals(getString(R.string.connected))) {
            if (!tVPrintStatus.getText().toString().equals(getString(R.string.actionCompleted))) {
                AppUtils.showAlertBox(activity, "Print Receipt", getString(R.string.not_connected));
            } else {
                initialisePrint();
            }
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                AppUtils.showAlertBox(activity, "Print Receipt", getString(R.string.noBluetooth));
            } else {
                if (!printing) {
                    initialisePrint();
                }
            }
        }
    }

    /**
     * Sends two receipts in a row and flushes once: the first ends with the copy's extra separator
     * lines, the second with a longer feed. Success shows the completed status and a button that
     * closes the dialog and the socket; an IOException clears printing and shows the failed
     * status.
     */
    public void initialisePrint() {
        try {
            printing = true;
            mOutputStream = mBluetoothSocket.getOutputStream();

            Bitmap bitmapOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.print_header);

            new PrintUtil(true, mOutputStream, iVStatusImage, tVPrintStatus, bitmapOriginal);
            printEnglish(true);

            new PrintUtil(true, mOutputStream, iVStatusImage, tVPrintStatus, bitmapOriginal);
            printEnglish(false);

            mOutputStream.flush();


            iVStatusImage.setImageResource(R.drawable.action_completed);
            tVPrintStatus.setText(getString(R.string.actionCompleted));

            buttonActionComplete.setVisibility(View.VISIBLE);

            buttonActionComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    printDialog.dismiss();
                    printing = false;
                    if (null != mBluetoothSocket) try {
                        mBluetoothSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (IOException e) {
            printing = false;
            e.printStackTrace();
            iVStatusImage.setImageResource(R.drawable.connection_broken);
            tVPrintStatus.setText(getString(R.string.connectionFailed));
        }
    }

    /**
     * Writes one receipt: trip, time and bus lines, then the seats with rate and passenger count,
     * then a total unless the trip's multiDetail is "true". Content lines are encoded as GBK and
     * each is followed by two feeds; separator lines use the platform default charset.
     */
    public void printEnglish(boolean shouldPrintCopy) throws IOException {


        List<String> content = new ArrayList<>();

        content.add(tripsDTO.getRoute());
        content.add("Issued Date: " + getCurrentTime());
        content.add("================================");
        content.add("Journey Date: " + tripsDTO.getDate());
        content.add("Departure Time: " + tripsDTO.getDepartureTime());
        content.add("Arrival Time: " + getArrivalTime(tripsDTO.getDepartureTime()));
        content.add("================================");

        content.add("Bus Name: " + tripsDTO.getOperator());
        content.add("Bus Type: " + tripsDTO.getBusType());
        content.add("Bus Num: " + tripsDTO.getBusNo());
        content.add("================================");

        content.add("Seat No.(s): " + selectedSeatNames);
        content.add("Rate: " + tripsDTO.getTicketPrice());

        // Counts the names in selectedSeatNames, e.g. "A1,B2" gives 2; an empty string still
        // splits into one element, giving 1.
        int numberOfPax = Arrays.asList(selectedSeatNames.split(",")).size();
        content.add("No. of Pax.: " + numberOfPax);

        if (!tripsDTO.getMultiDetail().equalsIgnoreCase("true")) {

            // Price and discount apply per seat: a price of 1000 and a discount of 100 over 2
            // seats print 1800.0.
            double subTotal = tPrice - discount;
            content.add("Total Price: " + (numberOfPax * subTotal));
        }

        // A fixed three-byte command is sent ahead of the content, followed by one feed.
        mOutputStream.write(new byte[]{0x1B, 0x61, 0});
        mOutputStream.write(AppTexts.FEED_LINE);

        //PRINTING CONTENT WITHOUT INFORMATION
        for (int i = 0; i < content.size(); i++) {
            mOutputStream.write(content.get(i).getBytes("GBK"));
            feedLine(2);
        }

        // Passenger lines follow under their own separator only when getInfoList returns any.
        List<String> info = getInfoList();
        if (info.size() > 0) {
            mOutputStream.write("================================".getBytes());
            feedLine(2);
            for (int i = 0; i < info.size(); i++) {
                mOutputStream.write(info.get(i).getBytes("GBK"));
                feedLine(2);
            }
        }

        if (shouldPrintCopy) {
            mOutputStream.write("================================".getBytes());
            feedLine(2);
            mOutputStream.write("================================".getBytes());
            feedLine(2);

        } else {
            mOutputStream.write("================================".getBytes());
            feedLine(5);
        }
    }

    /**
     * Parses the time alone as "h:mm a", with no date, and formats it back after subtracting 30
     * minutes, e.g. "7:00 AM" gives "6:30 AM". A string that does not parse gives "".
     */
    private String getArrivalTime(String departureTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
        Date d = null;

        try {
            d = sdf.parse(departureTime);
            Date arrivalDate = new Date(d.getTime() - 1000 * 60 * 30);
            return sdf.format(arrivalDate);
        } catch (ParseException e) {
            e.printStackTrace();
            System.out.println("Parse exception");
            return "";
        }
    }


    /**
     * Builds the issue stamp from today's date converted by DateConverter. The model's month plus
     * one is passed to DateUtils.getNepaliMonth, and the device clock time follows as "h:mm a".
     */
    private String getCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
        DateConverter converter = new DateConverter();
        Model model = converter.getNepaliDate(Calendar.getInstance());

        String selectedMonth = DateUtils.getNepaliMonth(model.getMonth() + 1);

        return model.getDay() + " " + selectedMonth + " " + model.getYear() + " " + sdf.format(new Date());
    }

    /**
     * Holds only the passenger name, and only when one was entered; getDialogEditText set
     * passengerName during the booking that opened this print.
     */
    private List<String> getInfoList() {
        List<String> content = new ArrayList<>();
        if (!passengerName.equals("")) content.add("Passenger Name: " + passengerName);
        return content;
    }

    /**
     * After a completed print the dialog and socket close at once. Before that the operator must
     * confirm: Yes does the same closing, while No keeps the print dialog open.
     */
    public void cancelAction() {
        if (tVPrintStatus.getText().toString().equals(getString(R.string.actionCompleted))) {
            printing = false;
            printDialog.dismiss();
            if (null != mBluetoothSocket) {
                try {
                    mBluetoothSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Print Receipt");
            builder.setMessage("Save readings without printing a receipt?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    printing = false;
                    printDialog.dismiss();

                    if (null != mBluetoothSocket) {
                        try {
                            mBluetoothSocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Writes AppTexts.FEED_LINE lineNumber times; zero writes nothing.
     */
    private void feedLine(int lineNumber) throws IOException {
        for (int i = 0; i < lineNumber; i++) {
            mOutputStream.write(AppTexts.FEED_LINE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
