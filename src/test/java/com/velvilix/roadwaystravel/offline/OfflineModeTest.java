/*
 * These tests cover offline mode for an operator signed in as a manager, using the stub server.
 * Each test takes today's T101 trip offline through `goOffline` and then works its seat screen:
 * booking seats through `confirm` and `book`, freeing seats, printing over Bluetooth, viewing the
 * report and uploading. The server is often stopped first to show that bookings work without it.
 * Seat states are compared through the drawable each seat image was created from, and the stored
 * bookings are read back from the local database through `OfflineBookingsDAO`.
 */
package com.velvilix.roadwaystravel.offline;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NoConnectionError;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.OperatorTestBase;
import com.velvilix.roadwaystravel.customer.activities.SplashActivity;
import com.velvilix.roadwaystravel.operator.DTOs.OfflineTransactionDTO;
import com.velvilix.roadwaystravel.operator.activities.offline.OfflineReportActivity;
import com.velvilix.roadwaystravel.operator.activities.offline.OfflineSeatLayoutActivity;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.OpTripsActivity;
import com.velvilix.roadwaystravel.operator.database.OfflineBookingsDAO;
import com.velvilix.roadwaystravel.stubserver.StubData;
import com.velvilix.roadwaystravel.stubserver.StubServer;
import com.velvilix.roadwaystravel.utilities.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OfflineModeTest extends OperatorTestBase {
    /**
     * The stub's id for today's T101 trip, used to ask the server about seats and tickets after an
     * upload.
     */
    private final String today = StubData.tripId("T101", LocalDate.now());

    @Before
    public void signIn() throws IOException {
        // Runs before every test, so each one starts signed in as the manager.
        signedIn(MANAGER);
    }

    /** From the trips screen, takes today's first trip (T101) offline and opens its seat screen. */
    private OfflineSeatLayoutActivity goOffline() {
        OpTripsActivity trips = launch(OpTripsActivity.class);
        RecyclerView list = trips.findViewById(R.id.rVTrips);
        waitFor("the trips", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The offline menu item opens a dialog that lists the trips which can be taken offline.
        shadowOf(trips).clickMenuItem(R.id.opMenuOffline);
        // The list inside that dialog is reached by searching the dialog's view tree for the first
        // `RecyclerView`.
        RecyclerView offline = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        waitFor("the offline trips", () -> offline.getChildCount() > 0);
        offline.getChildAt(0).findViewById(R.id.lLTrip).performClick();
        // The trips screen finishes once the trip is offline, and `follow` then gives the seat
        // screen it started.
        waitFor("offline mode", trips::isFinishing);
        return follow(OfflineSeatLayoutActivity.class);
    }

    /**
     * Depth-first, parent before children, so it returns the first view of the type in layout
     * order, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the drawable resource id that a seat's image was made from. This separates
     * available, selected and booked seats, and seats booked here from seats sold before.
     */
    private static int art(Activity screen, String name) {
        return shadowOf(((ImageView) seatCell(screen, name).findViewById(R.id.iVSeat)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks each seat in turn, letting the main looper run after each click, then presses confirm
     * and returns whatever dialog it opened. For free seats that is the booking form; for a booked
     * seat it is the dialog that frees it.
     */
    private Dialog confirm(Activity screen, String... seats) {
        for (String name : seats) {
            seatCell(screen, name).performClick();
            idle();
        }
        screen.findViewById(R.id.btnConfirmBooking).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Books the seats for one passenger (drop point Pokhara Bus Park, 1200 a seat) and gives the print prompt. */
    private Dialog book(Activity screen, String phone, String discount, String... seats) {
        Dialog dialog = confirm(screen, seats);
        ((EditText) dialog.findViewById(R.id.eTPassengerName)).setText("Maya Karki");
        ((EditText) dialog.findViewById(R.id.eTPassPhoneNum)).setText(phone);
        ((Spinner) dialog.findViewById(R.id.spinnerDropPoint)).setSelection(1);
        // Runs anything the selection posted before the discount is typed.
        idle();
        ((EditText) dialog.findViewById(R.id.eTDiscount)).setText(discount);
        dialog.findViewById(R.id.buttonContinue).performClick();
        idle();
        // The print prompt: the positive button prints the ticket, the negative button skips
        // printing.
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button of an alert; its listener runs on the main looper. */
    private void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        idle();
    }

    /** Waits for the server's answer to show in a dialog. */
    private void waitForText(String text) {
        waitFor(text, () -> ShadowDialog.getLatestDialog().isShowing() && textOf(ShadowDialog.getLatestDialog()).contains(text));
    }

    private List<OfflineTransactionDTO.PassengerDetailBean> stored() {
        return new OfflineBookingsDAO(app).getBookings();
    }

    @Test
    public void takingATripOfflineSwitchesModeAndTheNextStartOpensItsSeats() {
        OfflineSeatLayoutActivity screen = goOffline();
        // The `offlineMode` preference stays true until an upload succeeds.
        assertTrue(AppUtils.getPreferences(app).getBoolean("offlineMode", false));
        assertEquals("Kathmandu - Pokhara", ((TextView) screen.findViewById(R.id.tVRouteName)).getText().toString());

        // A new start with offline mode on opens the seat screen of the offline trip directly.
        launch(SplashActivity.class);
        waitFor("the splash screen to move on", () -> shadowOf(app).peekNextStartedActivity() != null);
        OfflineSeatLayoutActivity again = follow(OfflineSeatLayoutActivity.class);
        // A1 was sold before the trip went offline and shows the indexed booked art; B1 is free.
        assertEquals(R.drawable.booked_seat_index, art(again, "A1"));
        assertEquals(R.drawable.available_seat_index, art(again, "B1"));
    }

    @Test
    public void seatsBookedOfflineAreStoredAndShownBookedAndCanBeFreed() throws IOException {
        OfflineSeatLayoutActivity screen = goOffline();
        // Stopping the server shows that an offline booking needs no network.
        server.stop();
        press(book(screen, "9841555666", "100", "B1", "B2"), DialogInterface.BUTTON_NEGATIVE);
        OfflineTransactionDTO.PassengerDetailBean booking = stored().get(0);
        // A booking keeps all of its seats in one record, with the price per seat and the discount
        // entered once.
        assertEquals(Arrays.asList("B1", "B2"), booking.getSeat());
        assertEquals(1200, booking.getPrice(), 0);
        assertEquals(100, booking.getDiscount(), 0);
        assertEquals("Pokhara Bus Park", booking.getDropPoint());
        // A seat booked offline on this device uses `booked_seat`, which differs from the art of
        // seats sold before.
        assertEquals(R.drawable.booked_seat, art(screen, "B1"));
        // the backup of the bookings is kept in the app's own files, not on shared storage
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Dhaulagiri/dhauligiri-offline").exists());
        assertTrue(new String(Files.readAllBytes(new File(app.getFilesDir(), "Dhaulagiri/dhauligiri-offline").toPath())).contains("9841555666"));

        // Confirming on a booked seat opens a dialog with the passenger fields hidden, and
        // continuing frees just that seat, so B2 stays in the stored record.
        Dialog free = confirm(screen, "B1");
        assertEquals(View.GONE, free.findViewById(R.id.lLPassengerDetail).getVisibility());
        free.findViewById(R.id.buttonContinue).performClick();
        idle();
        assertEquals(Collections.singletonList("B2"), stored().get(0).getSeat());
        assertEquals(R.drawable.available_seat_index, art(screen, "B1"));
        assertEquals(R.drawable.booked_seat, art(screen, "B2"));
    }

    @Test
    public void aBookingIsRefusedWithoutAValidPhone() {
        OfflineSeatLayoutActivity screen = goOffline();
        // A phone number of only five digits is refused. Nothing is stored, and B1 stays selected
        // rather than booked.
        book(screen, "12345", "", "B1");
        assertTrue(stored().isEmpty());
        assertEquals(R.drawable.selected_seat_index, art(screen, "B1"));
    }

    @Test
    public void anOfflineTicketPrintsTwiceOnThePairedBluetoothPrinterConnectedWhileTheScreenGoesOn() throws Exception {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is on, and exactly one bonded device named "Printer" is present for the print
        // dialog to find.
        shadowOf(bluetooth).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC");
        shadowOf(printer).setName("Printer");
        shadowOf(bluetooth).setBondedDevices(Collections.singleton(printer));
        OfflineSeatLayoutActivity screen = goOffline();
        server.stop();

        press(book(screen, "9841555666", "100", "B1", "B2"), DialogInterface.BUTTON_POSITIVE);
        Dialog print = ShadowDialog.getLatestDialog();
        ShadowBluetoothSocket socket = connectSlowly(print, printer);
        TextView status = print.findViewById(R.id.tVPrintStatus);

        // Bytes the app writes to the socket can be read from this stream. The feeder thread
        // drains it into `printed` so the app's writes can go through, and it locks `printed`
        // because the test thread reads it at the same time.
        InputStream paper = socket.getOutputStreamSink();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Thread feeder = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                for (int n; (n = paper.read(buffer)) > 0; ) {
                    synchronized (printed) {
                        printed.write(buffer, 0, n);
                    }
                }
            } catch (IOException ignored) {
            }
        });
        // As a daemon, a feeder still blocked on `read` does not keep the JVM alive.
        feeder.setDaemon(true);
        feeder.start();
        print.findViewById(R.id.lLPrintData).performClick();
        // The status shows the completed text as soon as the print is started, before the printer
        // has received anything.
        assertEquals(screen.getString(R.string.actionCompleted), status.getText().toString());
        waitFor("the paper", () -> {
            synchronized (printed) {
                // With limit -1, trailing empty pieces are kept, so three pieces mean the total
                // line occurs exactly twice, that is, two printed copies.
                return new String(printed.toByteArray(), StandardCharsets.ISO_8859_1).split("Total Price: 2200.0", -1).length == 3;
            }
        });
        String text = new String(printed.toByteArray(), StandardCharsets.ISO_8859_1);
        assertTrue(text.contains("Seat No.(s): B1,B2"));
        assertTrue(text.contains("Passenger Name: Maya Karki"));
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void theOfflineReportListsOfflineBookingsAndTheSeatsSoldBefore() {
        OfflineSeatLayoutActivity screen = goOffline();
        server.stop();
        press(book(screen, "9841555666", "100", "B1", "B2"), DialogInterface.BUTTON_NEGATIVE);
        press(book(screen, "9841555777", "", "B4"), DialogInterface.BUTTON_NEGATIVE);
        screen.findViewById(R.id.btn_viewreport).performClick();
        OfflineReportActivity report = follow(OfflineReportActivity.class);

        RecyclerView rows = report.findViewById(R.id.rVOfflineReport);
        assertEquals(2, rows.getAdapter().getItemCount());
        String shown = textOf(report.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Maya Karki (9841555666)\nSeats\nB1, B2\nDrop\nPokhara Bus Park\nPrice\n1200.0\nDiscount\n100.0"));
        assertTrue(shown, shown.contains("Maya Karki (9841555777)\nSeats\nB4"));
        assertTrue(shown, shown.contains("2 bookings, 3 seats, total Rs 3400.00"));
        // Seats sold online before the trip went offline are listed beneath the offline bookings,
        // with their own count and total.
        assertTrue(shown, shown.contains("A1,A2: Sita Sharma-9841000001, Rs 2400"));
        assertTrue(shown, shown.contains("2 tickets, total Rs 3500.00"));
    }

    @Test
    public void uploadBooksTheSeatsOnTheServerAndGoesBackOnlineButKeepsThemWhileItIsDown() {
        OfflineSeatLayoutActivity screen = goOffline();
        server.stop();
        press(book(screen, "9841555666", "100", "B1", "B2"), DialogInterface.BUTTON_NEGATIVE);

        screen.findViewById(R.id.iVUpload).performClick();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // The expected text is the one `AppUtils` produces for a connection error. After that
        // failure the booking is still stored and the app stays in offline mode.
        waitForText(AppUtils.errorMessage(new NoConnectionError()));
        assertEquals(1, stored().size());
        assertTrue(AppUtils.getPreferences(app).getBoolean("offlineMode", false));

        // The field is reassigned so that `server.data()` below reads the new server.
        server = StubServer.start();
        screen.findViewById(R.id.iVUpload).performClick();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitForText("All offline bookings have been uploaded");
        assertEquals(StubData.SeatState.BOOKED, server.data().seatState(today, "B2"));
        assertEquals("Maya Karki", server.data().ticketOfSeat(today, "B1").details.getAsJsonObject("passenger").get("name").getAsString());
        // Acknowledging the success message clears the database and the backup file, turns offline
        // mode off, closes the seat screen and starts the splash screen.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(stored().isEmpty());
        assertFalse(new File(app.getFilesDir(), "Dhaulagiri/dhauligiri-offline").exists());
        assertFalse(AppUtils.getPreferences(app).getBoolean("offlineMode", true));
        assertTrue(screen.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUploadWithASeatSoldOnlineMeanwhileIsRefusedAndKept() {
        OfflineSeatLayoutActivity screen = goOffline();
        press(book(screen, "9841555666", "", "B1"), DialogInterface.BUTTON_NEGATIVE);
        // While the device holds its own offline booking of B1, B1 is queued and booked on the
        // server, so the upload finds the seat taken.
        server.data().book(server.data().queue(today, Collections.singletonList("B1"), true));

        screen.findViewById(R.id.iVUpload).performClick();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitForText("Seat B1 is no longer available.");
        assertEquals(1, stored().size());
        assertTrue(AppUtils.getPreferences(app).getBoolean("offlineMode", false));
    }
}
