/*
 * Builds a read-only report screen in onCreate from local data only. The trip saved as JSON in
 * preferences fills the header and is handed to the list adapter. The offline bookings database
 * fills the list and its totals, and the saved online reply fills a text block and its total.
 * Nothing is sent to the server, and up navigation just finishes the screen.
 */
package com.velvilix.roadwaystravel.operator.activities.offline;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.OfflineTransactionDTO;
import com.velvilix.roadwaystravel.operator.DTOs.OpTripDto;
import com.velvilix.roadwaystravel.operator.DTOs.ReportDTO;
import com.velvilix.roadwaystravel.operator.adapter.offlineAdapters.OfflineReportAdapter;
import com.velvilix.roadwaystravel.operator.database.OfflineBookingsDAO;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The report of the trip in offline mode (pref offlineTrip): the bookings made offline, read from
 * the offline database, with their seat count and amount, and the seats the server had booked when
 * the trip went offline (the booked report saved under offlineReport). Each offline booking costs
 * its price less its discount per seat, as the printed ticket totals it.
 */
public class OfflineReportActivity extends AppCompatActivity {
    private OfflineReportActivity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_report);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.offline_report_title);

        OpTripDto tripsDTO = new Gson().fromJson(AppUtils.getPreferences(activity).getString("offlineTrip", ""), OpTripDto.class);
        ((TextView) findViewById(R.id.tVRouteName)).setText(tripsDTO.getRoute());
        ((TextView) findViewById(R.id.tVTripDetail)).setText(getString(R.string.offline_trip_detail,
                tripsDTO.getOperator(), tripsDTO.getDate(), tripsDTO.getDepartureTime()));

        // The adapter gets the same trip object as the header. The offline and online sections
        // don't depend on each other, so they could be filled in either order.
        showOfflineBookings(tripsDTO);
        showOnlineReport();
    }

    private void showOfflineBookings(OpTripDto tripsDTO) {
        List<OfflineTransactionDTO.PassengerDetailBean> bookings = new OfflineBookingsDAO(activity).getBookings();

        RecyclerView rVOfflineReport = findViewById(R.id.rVOfflineReport);
        rVOfflineReport.setLayoutManager(new LinearLayoutManager(activity));
        rVOfflineReport.setAdapter(new OfflineReportAdapter(activity, tripsDTO, bookings));

        int seats = 0;
        double amount = 0;
        for (OfflineTransactionDTO.PassengerDetailBean booking : bookings) {
            // Each booking counts all its seats at one net price. For example, 3 seats at price
            // 500 with discount 50 add 3 to seats and 3 × 450 = 1350 to amount.
            seats += booking.getSeat().size();
            amount += booking.getSeat().size() * (booking.getPrice() - booking.getDiscount());
        }
        // The empty-state text shows only when no booking is stored. The total line is still set
        // then and reads 0 bookings, 0 seats and 0.
        findViewById(R.id.tVNoOfflineBooking).setVisibility(bookings.isEmpty() ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.tVOfflineTotal)).setText(getString(R.string.offline_total, bookings.size(), seats, amount));
    }

    /** The booked report as it stood when the trip went offline; a reply that can't be read shows nothing. */
    private void showOnlineReport() {
        List<ReportDTO> report = new ArrayList<>();
        try {
            // The default "{}" parses to an object without "report", so a trip with no saved reply
            // shows an empty text and a zero total.
            JSONObject reply = new JSONObject(AppUtils.getPreferences(activity).getString("offlineReport", "{}"));
            if (reply.has("report")) {
                // The TypeToken keeps the List element type, which a plain class literal would
                // lose to erasure, so Gson builds ReportDTO rows rather than generic maps.
                report = new Gson().fromJson(reply.getJSONArray("report").toString(), new TypeToken<List<ReportDTO>>() {
                }.getType());
            }
        } catch (JSONException e) {
            // report keeps the empty list it was given before the try, so the lines and total
            // below still run and show nothing.
            e.printStackTrace();
        }

        // Each row ends in a newline, and trim drops the last one, so the text has no trailing
        // blank line.
        StringBuilder lines = new StringBuilder();
        double amount = 0;
        for (ReportDTO row : report) {
            lines.append(getString(R.string.offline_online_row, row.getSeat(), row.getPassenger(), row.getTotalAmt())).append('\n');
            // totalAmt arrives as a string and is parsed row by row; for example, rows "200" and
            // "350.5" give a total of 550.5.
            amount += Double.parseDouble(row.getTotalAmt());
        }
        ((TextView) findViewById(R.id.tVOnlineReport)).setText(lines.toString().trim());
        ((TextView) findViewById(R.id.tVOnlineTotal)).setText(getString(R.string.offline_online_total, report.size(), amount));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up finishes this screen rather than navigating to a declared parent, returning to
        // whatever screen opened it.
        finish();
        return true;
    }
}
