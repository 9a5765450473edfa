/*
 * Drives the trip report screen against the stub server, opened from a row on the trips screen
 * through that trip's seat layout. The tests check the ticket list and the empty-trip notice,
 * closing after a lasting storage refusal, and seat changes that reach both the server and the
 * report. They also print the chalani to a paired printer: a daemon thread drains the printer
 * socket into a shared buffer, and rowsPrinted counts the whole raster images in that buffer under
 * the same lock.
 */
package com.velvilix.roadwaystravel.tripsetup;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.OpSeatLayoutActivity;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.ReportActivity;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.UpdateSeatsActivity;
import com.velvilix.roadwaystravel.stubserver.StubData;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TripReportTest extends TripSetupBase {

    /** Today's trip in this row of the trips screen, its seat layout, then its report. */
    private ReportActivity openReport(int row) {
        // The trips screen must already be open, because tripRow reads the trips field that
        // openTrips sets.
        tripRow(row).performClick();
        follow(OpSeatLayoutActivity.class).findViewById(R.id.btn_viewreport).performClick();
        return follow(ReportActivity.class);
    }

    /** What the list's rows show, scrolled into view or not. */
    private static String rowsOf(ListView list) {
        StringBuilder text = new StringBuilder();
        // Passing null as the recycled view makes the adapter build every row afresh, so rows the
        // list has never laid out are read too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            text.append(textOf(list.getAdapter().getView(i, null, list)));
        }
        return text.toString();
    }

    @Test
    public void reportListsTheBookedTicketsAndAnEmptyTripShowsNoReport() throws Exception {
        openTrips();
        ReportActivity report = openReport(0);
        ListView list = report.findViewById(R.id.listViewSeatsReport);
        // The tickets load asynchronously, and the adapter is only set once they arrive.
        waitFor("the tickets", () -> list.getAdapter() != null);
        String shown = rowsOf(list);
        assertTrue(shown, shown.contains("A1,A2\nSita Sharma-9841000001\n2400\nKathmandu Bus Park\nOnline\nTKT"));
        assertTrue(shown, shown.contains("C3\nRam Thapa-9851000002\n1100\nKathmandu Ring Road\nCounter"));

        // Trip row 2 has no tickets, so the screen shows its notice and never sets an adapter on
        // the list.
        ReportActivity empty = openReport(2);
        waitFor("the no-report notice", () -> empty.findViewById(R.id.linearLayoutNoReport).getVisibility() == View.VISIBLE);
        assertNull(((ListView) empty.findViewById(R.id.listViewSeatsReport)).getAdapter());
    }

    @Test
    public void reportClosesWhenTheStoragePermissionIsRefusedForGood() throws Exception {
        // A denied permission makes the report ask for storage access when it opens.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openTrips();
        ReportActivity report = openReport(0);
        // denied with "don't ask again" ticked: the system would refuse every new request at once
        ShadowActivity.PermissionsRequest asked = shadowOf(report).getLastRequestedPermission();
        // The test feeds the refusal back to the activity itself, as the system would have.
        report.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        press(dialogShowing("Please allow required permissions"), BUTTON_POSITIVE);
        assertTrue(report.isFinishing());
        // The same request object proves that no second permission request followed the refusal.
        assertSame(asked, shadowOf(report).getLastRequestedPermission());
    }

    @Test
    @Config(qualifiers = "h360dp")
    public void chalaniPrintsEveryRowOfTheReportAndAOneRowReportToo() throws Exception {
        BluetoothDevice printer = pairedPrinter();
        // the host gives every socket to this device the same pipe; what the app writes is read here
        InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                // The loop ends when read returns -1 at the pipe's close; each chunk is appended
                // under the lock that rowsPrinted and reset also take.
                for (int n; (n = sink.read(buffer)) > 0; ) {
                    synchronized (printed) {
                        printed.write(buffer, 0, n);
                    }
                }
            } catch (Exception ignored) {
                // the pipe closes with the test
            }
        });
        // As a daemon, the reader cannot keep the test run alive while it is blocked in read.
        reader.setDaemon(true);
        reader.start();
        StubData data = server.data();
        // A third ticket, for seat D1 on today's first trip of operator 367, gives trip 0 three
        // rows: its two seeded tickets plus this one.
        StubData.Ticket third = data.queue(data.tripsOn(LocalDate.now(), 367).get(0), Collections.singletonList("D1"), false);
        third.details.add("passenger", JsonParser.parseString("{\"name\": \"Hari Lama\", \"pickup\": \"Kathmandu Bus Park\"}"));
        data.book(third);

        openTrips();
        printChalani(openReport(0));
        // Three rows are expected, one image for each ticket on trip 0.
        waitFor("three printed rows", () -> rowsPrinted(printed) == 3);
        synchronized (printed) {
            // Clearing the buffer means the next count covers only trip 1's print.
            printed.reset();
        }
        printChalani(openReport(1));
        waitFor("the one printed row", () -> rowsPrinted(printed) == 1);
    }

    private void printChalani(ReportActivity report) {
        ListView chalani = report.findViewById(R.id.listViewChalani);
        waitFor("the chalani rows", () -> chalani.getAdapter() != null);
        // The chalani rows must be loaded before the print button is tapped.
        report.findViewById(R.id.iVCount).performClick();
        Dialog dialog = dialogShowing("Please select printer");
        Spinner printers = dialog.findViewById(R.id.spinnerBTList);
        printers.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Position 1 is picked because the assertion expects the paired printer there, so position
        // 0 holds another entry.
        printers.setSelection(1);
        assertEquals("Printer#00:11:22:33:44:55", printers.getSelectedItem());
        TextView status = dialog.findViewById(R.id.tVPrintStatus);
        dialog.findViewById(R.id.lLConnectPrinter).performClick();
        // Printing is only tried once the status reads the app's connected string.
        waitFor("the printer to connect", () -> status.getText().toString().equals(app.getString(R.string.connected)));
        dialog.findViewById(R.id.lLPrintData).performClick();
        waitFor("the chalani to print", () -> status.getText().toString().equals(app.getString(R.string.actionCompleted)));
    }

    /** The raster images (ESC/POS GS v 0) the printer has been sent whole, one a row. */
    private static int rowsPrinted(ByteArrayOutputStream printed) {
        byte[] bytes;
        synchronized (printed) {
            bytes = printed.toByteArray();
        }
        int rows = 0;
        // The loop needs eight bytes in hand to read a header: the three command bytes, a mode
        // byte, then little-endian width and height.
        for (int i = 0; i + 8 <= bytes.length; ) {
            if (bytes[i] == 0x1D && bytes[i + 1] == 0x76 && bytes[i + 2] == 0x30) {
                // Width in bytes times height in dots gives the image size, e.g. width 48,0 and
                // height 100,0 give 48 × 100 = 4800 bytes.
                int size = ((bytes[i + 4] & 0xFF) | (bytes[i + 5] & 0xFF) << 8) * ((bytes[i + 6] & 0xFF) | (bytes[i + 7] & 0xFF) << 8);
                i += 8 + size;
                // An image is counted only once its full data has arrived, so a print still in
                // flight does not count early.
                rows += i <= bytes.length ? 1 : 0;
            } else {
                i++;
            }
        }
        return rows;
    }

    @Test
    public void ticketMovedToOtherSeatsFreesItsOldSeatsAndTheReportShowsTheNewOnes() throws Exception {
        openTrips();
        ReportActivity report = openReport(0);
        ListView list = report.findViewById(R.id.listViewSeatsReport);
        // getChildCount needs laid-out rows, because the change-seats button is taken from the
        // first child.
        waitFor("the tickets", () -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.btnChangeSeats).performClick();
        // The started intent is kept so the update screen's result can be handed back to this
        // report later.
        Intent started = shadowOf(report).peekNextStartedActivityForResult().intent;
        assertEquals(101, shadowOf(report).peekNextStartedActivityForResult().requestCode);
        UpdateSeatsActivity update = follow(UpdateSeatsActivity.class);
        RecyclerView seats = update.findViewById(R.id.rVSeatLayout);
        waitFor("the seats", () -> seats.getVisibility() == View.VISIBLE && seats.getChildCount() > 10);
        // B3 and B4 in T101's grid
        seats.findViewHolderForAdapterPosition(8).itemView.performClick();
        seats.findViewHolderForAdapterPosition(9).itemView.performClick();
        assertEquals("B3, B4", text(seats.getRootView(), R.id.tVSelectedSeats));
        update.findViewById(R.id.btnConfirmUpdate).performClick();
        dialogShowing("Continue marking seat(s) B3,B4").findViewById(R.id.buttonContinue).performClick();
        press(dialogShowing("Successfully Updated Seats!"), BUTTON_POSITIVE);
        assertTrue(update.isFinishing());

        StubData data = server.data();
        String tripId = data.tripsOn(LocalDate.now(), 367).get(0);
        // The ticket that held A1 and A2 now holds both new seats, and its old seats read as free.
        assertEquals(Arrays.asList("B3", "B4"), data.ticketOfSeat(tripId, "B3").seats);
        assertEquals(StubData.SeatState.FREE, data.seatState(tripId, "A1"));
        assertEquals(StubData.SeatState.FREE, data.seatState(tripId, "A2"));

        // The update screen's result code and intent are passed to the report by hand, which makes
        // it reload its list.
        shadowOf(report).receiveResult(started, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
        waitFor("the report to show the new seats", () -> rowsOf(list).contains("B3,B4"));
    }

    @Test
    public void chalaniPrinterConnectsWhileTheScreenGoesOn() throws Exception {
        BluetoothDevice printer = pairedPrinter();
        openTrips();
        ReportActivity report = openReport(0);
        // The dialog's printer flow starts only after the chalani rows exist.
        waitFor("the chalani rows", () -> ((ListView) report.findViewById(R.id.listViewChalani)).getAdapter() != null);
        report.findViewById(R.id.iVCount).performClick();
        connectSlowly(dialogShowing("Please select printer"), printer);
    }

    private BluetoothDevice pairedPrinter() {
        // With the connect permission granted, the app can list the bonded devices.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        // This address is the one printChalani expects in the spinner label.
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Printer");
        shadowOf(bluetooth).setBondedDevices(Collections.singleton(printer));
        return printer;
    }
}
