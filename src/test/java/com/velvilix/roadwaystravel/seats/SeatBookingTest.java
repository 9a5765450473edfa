package com.velvilix.roadwaystravel.seats;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.OperatorTestBase;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.OpMultiDetailActivity;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.OpSeatLayoutActivity;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.OpTripsActivity;
import com.velvilix.roadwaystravel.stubserver.StubData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts on the operator's trips screen, signed in as a user of the seed "operator", and opens a
 * trip's seat layout the way the operator does.
 */
public class SeatBookingTest extends OperatorTestBase {
    OpTripsActivity trips;
    OpSeatLayoutActivity seats;
    String tripId;

    /** Signs the device in as the user with this number and opens the trip of the given row. */
    void openTrip(String mobileNo, int row, String templateId) throws Exception {
        signedIn(mobileNo);
        trips = launch(OpTripsActivity.class);
        RecyclerView list = trips.findViewById(R.id.rVTrips);
        waitFor("the trips", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        openRow(row, templateId);
    }

    void openRow(int row, String templateId) {
        tripId = StubData.tripId(templateId, LocalDate.now());
        RecyclerView list = trips.findViewById(R.id.rVTrips);
        list.scrollToPosition(row);
        idle();
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        seats = follow(OpSeatLayoutActivity.class);
        waitFor("the seats", () -> seats.findViewById(R.id.pBarSeats).getVisibility() == View.GONE);
    }

    View seat(String name) {
        return seatCell(seats, name);
    }

    int imageOf(String name) {
        return shadowOf(((ImageView) seat(name).findViewById(R.id.iVSeat)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the seats and the confirm button, and gives the confirmation dialog. */
    Dialog confirm(String... names) {
        for (String name : names) {
            seat(name).performClick();
        }
        seats.findViewById(R.id.confirm_booking_button).performClick();
        return dialogWhere("the confirmation", d -> d.findViewById(R.id.buttonContinue) != null);
    }

    Dialog dialogWhere(String what, Predicate<Dialog> test) {
        waitFor(what, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && test.test(ShadowDialog.getLatestDialog()));
        return ShadowDialog.getLatestDialog();
    }

    Dialog dialogSaying(String text) {
        return dialogWhere("a dialog saying " + text, d -> textOf(d).contains(text));
    }

    static void choose(Dialog dialog, int spinner, int position) {
        choose(dialog.getWindow().getDecorView(), spinner, position);
    }

    static void choose(View parent, int spinner, int position) {
        ((Spinner) parent.findViewById(spinner)).setSelection(position);
    }

    static void type(View parent, int field, String text) {
        ((EditText) parent.findViewById(field)).setText(text);
    }

    void clickButton(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    /** Fills the passenger, picks the first pickup and drop point and continues. */
    void bookFor(Dialog dialog, String name, String phone) {
        choose(dialog, R.id.spinnerPickup, 1);
        choose(dialog, R.id.spinnerDropPoint, 1);
        idle();
        type(dialog.getWindow().getDecorView(), R.id.eTPassengerName, name);
        type(dialog.getWindow().getDecorView(), R.id.eTPassPhoneNum, phone);
        dialog.findViewById(R.id.buttonContinue).performClick();
    }

    /** Books the seat for a passenger with a pickup and drop, which opens the multi-detail screen. */
    OpMultiDetailActivity multiDetail(String seatName) {
        bookFor(confirm(seatName), "Kiran Shah", "9841777777");
        return follow(OpMultiDetailActivity.class);
    }

    static View rowOf(Activity multi, int row) {
        return ((RecyclerView) multi.findViewById(R.id.rVMultiDetails)).getChildAt(row);
    }

    /** Continues on the multi-detail screen and hands its answer back to the seat layout. */
    void finishMulti(OpMultiDetailActivity multi, String seatName) {
        idle();
        multi.findViewById(R.id.btnContinue).performClick();
        waitFor("the multi-detail booking", multi::isFinishing);
        shadowOf(seats).receiveResult(multi.getIntent(), shadowOf(multi).getResultCode(), shadowOf(multi).getResultIntent());
        dialogSaying("Would you like to download PDF Ticket");
        assertEquals(R.drawable.booked_seat_index, imageOf(seatName));
    }

    JsonObject passengerRow(String seatName) {
        return ticketOf(seatName).details.getAsJsonArray("passengers").get(0).getAsJsonObject();
    }

    StubData.Ticket ticketOf(String seatName) {
        return server.data().ticketOfSeat(tripId, seatName);
    }

    /** Goes back to the trips screen with the seat screen's result and gives the row's seat count. */
    String backToTrips(int row) {
        seats.onBackPressed();
        shadowOf(trips).receiveResult(seats.getIntent(), shadowOf(seats).getResultCode(), shadowOf(seats).getResultIntent());
        idle();
        RecyclerView list = trips.findViewById(R.id.rVTrips);
        list.scrollToPosition(row);
        idle();
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tVSeats)).getText().toString();
    }

    static void assertText(String expected, Activity activity, int id) {
        assertEquals(expected, ((TextView) activity.findViewById(id)).getText().toString());
    }

    @Test
    public void layoutShowsSoldBookedAndFreeSeatsApartAndRefreshes() throws Exception {
        openTrip(MANAGER, 0, "T101");
        assertEquals(R.drawable.sold_seats_image, imageOf("A1"));
        assertEquals(R.drawable.booked_seat_index, imageOf("C3"));
        assertEquals(R.drawable.available_seat_index, imageOf("B1"));

        server.data().book(server.data().queue(tripId, List.of("B1"), true));
        shadowOf(seats).clickMenuItem(R.id.refresh_button_heavy_vehicle);
        waitFor("the refreshed seats", () -> imageOf("B1") == R.drawable.sold_seats_image);
    }

    @Test
    public void bookingWithPickupAndDropRefusesAMissingNameThenBooksAndUpdatesTheTrips() throws Exception {
        openTrip(MANAGER, 0, "T101");
        Dialog dialog = confirm("A3", "A4");
        bookFor(dialog, "", "9841555555");
        clickButton(dialogSaying("Please enter both passenger Details"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(StubData.SeatState.QUEUED, server.data().seatState(tripId, "A3"));

        bookFor(dialog, "Gita Rai", "9841555555");
        Dialog next = dialogWhere("the next steps", d -> d.findViewById(R.id.tVPrintTicket) != null);
        JsonObject passenger = ticketOf("A4").details.getAsJsonObject("passenger");
        assertEquals("Gita Rai", passenger.get("name").getAsString());
        assertEquals("Kathmandu Bus Park", passenger.get("pickup").getAsString());
        assertEquals(2400, passenger.get("amount").getAsInt());
        assertEquals(R.drawable.booked_seat_index, imageOf("A3"));
        next.findViewById(R.id.tVCancel).performClick();
        assertEquals("5 / 20 seats booked", backToTrips(0));
    }

    @Test
    public void bookingForAMidPointSendsOnlyTheMidPoint() throws Exception {
        openTrip(MANAGER, 0, "T101");
        Dialog dialog = confirm("B2");
        dialog.findViewById(R.id.cBMidPoint).performClick();
        choose(dialog, R.id.spinnerPMidP, 1);
        idle();
        assertEquals("600.0", ((EditText) dialog.findViewById(R.id.eTPrice)).getText().toString());
        type(dialog.getWindow().getDecorView(), R.id.eTPassengerName, "Mina");
        type(dialog.getWindow().getDecorView(), R.id.eTPassPhoneNum, "9812345678");
        dialog.findViewById(R.id.buttonContinue).performClick();
        dialogWhere("the next steps", d -> d.findViewById(R.id.tVPrintTicket) != null);
        JsonObject passenger = ticketOf("B2").details.getAsJsonObject("passenger");
        assertEquals("Kathmandu - Mugling", passenger.get("pickup").getAsString());
        assertEquals(600, passenger.get("amount").getAsInt());
    }

    @Test
    public void dropPointWhoseAddressHoldsAnEarlierOnesIsPricedAsItself() throws Exception {
        server.data().template("T101").getAsJsonArray("dropPoint").get(0).getAsJsonObject().addProperty("pointAddress", "Pokhara");
        openTrip(MANAGER, 0, "T101");
        Dialog dialog = confirm("B2");
        choose(dialog, R.id.spinnerPickup, 1);
        choose(dialog, R.id.spinnerDropPoint, 2);
        idle();
        assertEquals("1250.0", ((EditText) dialog.findViewById(R.id.eTPrice)).getText().toString());
    }

    @Test
    public void bookingWithDetailsSkippedBooksAndUpdatesTheTrips() throws Exception {
        openTrip(COUNTER, 0, "T101");
        Dialog dialog = confirm("D1");
        dialog.findViewById(R.id.buttonContinue).performClick();
        waitFor("the booked seat", () -> !dialog.isShowing() && imageOf("D1") == R.drawable.booked_seat_index);
        assertEquals(StubData.SeatState.BOOKED, server.data().seatState(tripId, "D1"));
        assertEquals("4 / 20 seats booked", backToTrips(0));
    }

    @Test
    public void freeingBookedSeatsShowsThemFree() throws Exception {
        openTrip(MANAGER, 0, "T101");
        Dialog dialog = confirm("C3");
        assertText("FREE SEAT(s)", seats, R.id.confirm_booking_button);
        dialog.findViewById(R.id.buttonContinue).performClick();
        waitFor("the freed seat", () -> imageOf("C3") == R.drawable.available_seat_index);
        assertEquals(StubData.SeatState.FREE, server.data().seatState(tripId, "C3"));
        assertEquals("2 / 20 seats booked", backToTrips(0));
    }

    @Test
    public void cancellingTheConfirmationFreesTheQueuedSeats() throws Exception {
        openTrip(MANAGER, 0, "T101");
        Dialog dialog = confirm("B3", "B4");
        dialog.findViewById(R.id.buttonCancel).performClick();
        waitFor("the dialog to close", () -> !dialog.isShowing());
        assertEquals(StubData.SeatState.FREE, server.data().seatState(tripId, "B3"));
        assertEquals(StubData.SeatState.FREE, server.data().seatState(tripId, "B4"));

        // Freeing queues nothing: its Cancel leaves the last booking alone.
        Dialog free = confirm("C3");
        free.findViewById(R.id.buttonCancel).performClick();
        idle();
        assertFalse(free.isShowing());
        assertEquals(StubData.SeatState.BOOKED, server.data().seatState(tripId, "C3"));
    }

    @Test
    public void multiDetailBookingAsksEachSeatWhatTheTripsInputTypeNeeds() throws Exception {
        server.data().seed("operator").getAsJsonArray("users").get(0).getAsJsonObject()
                .getAsJsonObject("settings").addProperty("otherDetails", true);
        openTrip(MANAGER, 2, "T103");
        OpMultiDetailActivity multi = multiDetail("A2");
        assertEquals(View.GONE, rowOf(multi, 0).findViewById(R.id.lLMPName).getVisibility());
        RecyclerView questions = rowOf(multi, 0).findViewById(R.id.rVPassengerDetails);
        type(questions.getChildAt(0), R.id.eTCustomerName, "34");
        type(questions.getChildAt(1), R.id.eTCustomerName, "Nepali");
        finishMulti(multi, "A2");
        assertEquals("[{\"id\":1,\"detail\":\"34\"},{\"id\":2,\"detail\":\"Nepali\"}]",
                passengerRow("A2").get("passengerDetail").toString());
        assertEquals("1 / 9 seats booked", backToTrips(2));

        openRow(1, "T102");
        multi = multiDetail("B1");
        choose(rowOf(multi, 0), R.id.spinnerPassengerType, 2);
        type(rowOf(multi, 0), R.id.eTCustomerName, "Asha");
        idle();
        assertText("Rs.900.0", multi, R.id.tVFinalPrice);
        finishMulti(multi, "B1");
        assertEquals("Asha", passengerRow("B1").get("name").getAsString());
        assertEquals(900, ticketOf("B1").details.getAsJsonObject("passenger").get("amount").getAsInt());
        assertEquals("2 / 16 seats booked", backToTrips(1));

        openRow(3, "T104");
        multi = multiDetail("C1");
        choose(rowOf(multi, 0), R.id.spinnerPassengerType, 1);
        type(((RecyclerView) rowOf(multi, 0).findViewById(R.id.rVPassengerDetails)).getChildAt(0), R.id.eTCustomerName, "60");
        finishMulti(multi, "C1");
        assertEquals("1", passengerRow("C1").get("id").getAsString());
        assertEquals(1500, ticketOf("C1").details.getAsJsonObject("passenger").get("amount").getAsInt());
    }

    @Test
    public void ticketPdfIsSavedAndShownThroughTheFileProvider() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildContentProvider(FileProvider.class).create(app.getPackageManager()
                .resolveContentProvider(app.getPackageName() + ".provider", PackageManager.GET_META_DATA));
        openTrip(MANAGER, 0, "T101");
        bookFor(confirm("A3"), "Gita Rai", "9841555555");
        dialogWhere("the next steps", d -> d.findViewById(R.id.tVDownloadPdf) != null).findViewById(R.id.tVDownloadPdf).performClick();
        clickButton(dialogSaying("download PDF Ticket"), AlertDialog.BUTTON_POSITIVE);
        Dialog done = dialogSaying("Ticket PDF Downloaded Successfully.");
        File file = new File(Environment.getExternalStorageDirectory(), "Dhaulagiri/Ticket " + ticketOf("A3").serial + ".pdf");
        assertTrue(file.exists());

        clickButton(done, AlertDialog.BUTTON_POSITIVE);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        try (Cursor served = app.getContentResolver().query(view.getData(), null, null, null, null)) {
            served.moveToFirst();
            assertEquals(file.getName(), served.getString(served.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), served.getLong(served.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void ticketPdfAsksForStorageAgainUntilItIsRefusedForGood() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openTrip(MANAGER, 0, "T101");
        bookFor(confirm("A3"), "Gita Rai", "9841555555");
        dialogWhere("the next steps", d -> d.findViewById(R.id.tVDownloadPdf) != null).findViewById(R.id.tVDownloadPdf).performClick();
        clickButton(dialogSaying("download PDF Ticket"), AlertDialog.BUTTON_POSITIVE);
        for (boolean askAgain : new boolean[]{true, false}) {
            // the system remembers a denial with "don't ask again" ticked
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, askAgain);
            ShadowActivity.PermissionsRequest asked = shadowOf(seats).getLastRequestedPermission();
            seats.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            Dialog info = dialogSaying("Please allow required permissions");
            clickButton(info, AlertDialog.BUTTON_POSITIVE);
            assertFalse(info.isShowing());
            assertEquals(askAgain, asked != shadowOf(seats).getLastRequestedPermission());
        }
    }

    @Test
    public void ticketPrintsOnAPairedBluetoothPrinter() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Printer");
        shadowOf(adapter).setBondedDevices(Set.of(printer));
        PipedInputStream paper = new PipedInputStream(1 << 20);
        shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).setOutputStream(new PipedOutputStream(paper));

        openTrip(MANAGER, 0, "T101");
        bookFor(confirm("A3"), "Gita Rai", "9841555555");
        dialogWhere("the next steps", d -> d.findViewById(R.id.tVPrintTicket) != null).findViewById(R.id.tVPrintTicket).performClick();
        clickButton(dialogSaying("Would you like to print a ticket?"), AlertDialog.BUTTON_POSITIVE);
        Dialog print = dialogWhere("the printer dialog", d -> d.findViewById(R.id.spinnerBTList) != null);
        Spinner printers = print.findViewById(R.id.spinnerBTList);
        printers.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        printers.setSelection(1);
        idle();
        print.findViewById(R.id.lLConnectPrinter).performClick();
        TextView status = print.findViewById(R.id.tVPrintStatus);
        waitFor("the printer to connect", () -> status.getText().toString().equals(app.getString(R.string.connected)));
        print.findViewById(R.id.lLPrintData).performClick();
        assertEquals(app.getString(R.string.actionCompleted), status.getText().toString());

        String printed = new String(paper.readNBytes(paper.available()), StandardCharsets.ISO_8859_1);
        assertTrue(printed.startsWith("\u001ba\u0001\u001dv0"));
        for (String line : new String[]{"Ticket No. : " + ticketOf("A3").serial, "Seat No.(s): A3", "Passenger Name: Gita Rai"}) {
            assertTrue(line, printed.contains(line + "\n"));
        }
    }
}
