/*
 * Drives the customer booking screens in Robolectric from search through seat choice, passenger
 * details and eSewa payment, checking both the views and the stub server's records of seats and
 * tickets. Most tests chain the private helpers: home fills the route, search and openSeats follow
 * each started screen, and hold picks seats, presses Done and opens the passenger form. The seats
 * field set by openSeats is what tap and the result hand-backs work on, so it must be opened
 * before them. Server answers arrive off the main thread, so steps that need them go through
 * waitFor, answered or waitForDialog rather than a single idle.
 */
package com.velvilix.roadwaystravel.booking;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.esewa.android.sdk.payment.ESewaPaymentActivity;
import com.velvilix.roadwaystravel.AppTestBase;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.customer.activities.BookBusTicket;
import com.velvilix.roadwaystravel.customer.activities.BookingConfirmationActivity;
import com.velvilix.roadwaystravel.customer.activities.MyTicketActivity;
import com.velvilix.roadwaystravel.customer.activities.SeatLayoutActivity;
import com.velvilix.roadwaystravel.customer.activities.TripsActivity;
import com.velvilix.roadwaystravel.stubserver.StubData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The customer booking, each job run from the home screen against the stub server. */
public class BookingTest extends AppTestBase {
    /**
     * Compared as text with the confirmation pane and the saved-ticket list, so it must use the
     * StubData.DATE format.
     */
    private final String today = LocalDate.now().format(StubData.DATE);
    /**
     * Set by openSeats and read by tap and by the results handed back from the passenger form; the
     * rotation test swaps in a rebuilt screen.
     */
    private SeatLayoutActivity seats;

    @Test
    public void searchListsADaysTripsAndStepsDaysNotBeforeTheSearchedOne() {
        // a one-digit day, so the home screen hands the date on unpadded
        LocalDate date = LocalDate.now().plusDays(1);
        // Walks forward to the next day numbered 1 to 9; from the 28th of a 31-day month it stops
        // on the 1st of the next month.
        while (date.getDayOfMonth() > 9) {
            date = date.plusDays(1);
        }
        BookBusTicket home = home("Kathmandu", "Pokhara");
        home.findViewById(R.id.linearLayoutDate).performClick();
        // The click opens the date picker, taken here as the newest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months run from 0 to 11, hence the minus one.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TripsActivity trips = search(home);
        // Expects the first Kathmandu–Pokhara trip's type, operator, time, facilities, free seats
        // and fare in the list.
        assertShows(textOf(trips.findViewById(R.id.rVTrips)), "Deluxe", "Sunpeak Transit", "7:00 AM", "WiFi  |  Charging", "20 seats available", "1200.0");
        View back = trips.findViewById(R.id.imageViewBackButton);
        // No step back is offered on the searched day itself.
        assertEquals(View.GONE, back.getVisibility());

        trips.findViewById(R.id.imageViewNextButton).performClick();
        // Each step reloads behind a progress dialog, so the test waits for it to close before
        // reading the label.
        answered();
        assertEquals(View.VISIBLE, back.getVisibility());
        // Only the searched date is sure to be one digit; the next one may be 10, which still
        // starts with its own number.
        assertTrue(text(trips, R.id.textViewTripJourneyDate).startsWith(date.plusDays(1).getDayOfMonth() + ""));
        back.performClick();
        answered();
        assertEquals(View.GONE, back.getVisibility());
        assertTrue(text(trips, R.id.textViewTripJourneyDate).startsWith(date.getDayOfMonth() + ""));

        // The test expects no trips on this route, so the list hides and the empty notice shows.
        TripsActivity none = search(home("Pokhara", "Chitwan"));
        assertEquals(View.VISIBLE, none.findViewById(R.id.linearLayoutNoTripFound).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.rVTrips).getVisibility());
    }

    @Test
    public void quickDateStepsNeverShowAnEarlierStepsAnswer() throws InterruptedException {
        TripsActivity trips = search(home("Kathmandu", "Pokhara"));
        View noTrips = trips.findViewById(R.id.linearLayoutNoTripFound);
        // the server answers only once both steps are made; tomorrow has no trip
        synchronized (server.data()) {
            // Tomorrow loses T101's run, so an answer for tomorrow would be empty and would show
            // the no-trip notice.
            server.data().runningDates("T101").remove(LocalDate.now().plusDays(1));
            trips.findViewById(R.id.imageViewNextButton).performClick();
            trips.findViewById(R.id.imageViewNextButton).performClick();
            // Lets the main looper handle both clicks before the lock is given up.
            idle();
        }
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Dialog progress = ShadowDialog.getLatestDialog();
        long end = System.currentTimeMillis() + 10000;
        // Tasks run one at a time and the notice is checked after each, so an answer for tomorrow
        // shown even briefly under the later label fails the test, not only a wrong final state;
        // the thread sleeps only while nothing is queued.
        while (progress.isShowing() && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                Thread.sleep(20);
            } else {
                looper.runOneTask();
                assertEquals("tomorrow's answer under the day after's label", View.GONE, noTrips.getVisibility());
            }
        }
        // Fails if the ten-second limit ran out with the progress dialog still up.
        assertFalse(progress.isShowing());
        // The label must end on the second step, the day after tomorrow.
        assertTrue(text(trips, R.id.textViewTripJourneyDate).startsWith(LocalDate.now().plusDays(2).getDayOfMonth() + ""));
    }

    @Test
    public void tripDetailsShowImagesAndPriceList() {
        TripsActivity trips = search(home("Pokhara", "Kathmandu"));
        View row = trips.<RecyclerView>findViewById(R.id.rVTrips).getChildAt(0);
        // Prices stay folded in the list row until See Prices opens the dialog.
        assertEquals(View.GONE, row.findViewById(R.id.lLTicketPrice).getVisibility());
        row.findViewById(R.id.tVSeePrices).performClick();
        Dialog dialog = shown();
        assertShows(textOf(dialog), "AC Deluxe", "8:30 AM", "AC  |  WiFi", "15 seats available", "See Below");
        // The trip has one image page, and the indicator still shows.
        assertEquals(1, dialog.<ViewPager>findViewById(R.id.vPSlider).getAdapter().getCount());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.slideIndicator).getVisibility());
        RecyclerView prices = dialog.findViewById(R.id.rVMultiPrices);
        // The price list fills in after its own request, so the test waits for both rows.
        waitFor("the prices", () -> prices.getChildCount() == 2);
        assertShows(textOf(prices), "Adult", "Rs. 1500", "Child", "Rs. 900");
        dialog.findViewById(R.id.iVDialogClose).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void seatsPickedAreFreeOnesSixAtMostAndPullingReloadsTheLayout() throws Exception {
        openSeats(home("Kathmandu", "Pokhara"));
        tap("A1");
        // A1 counts as booked, so tapping it selects nothing.
        assertEquals("a booked seat is not picked", "", text(seats, R.id.tVSelectedSeat));
        // Seven taps against a limit of six: C1 is refused with the seat_limit toast, and the
        // first six stay picked.
        for (String seat : new String[]{"A3", "A4", "B1", "B2", "B3", "B4", "C1"}) {
            tap(seat);
        }
        assertEquals(seats.getString(R.string.seat_limit), ShadowToast.getTextOfLatestToast());
        assertEquals("A3, A4, B1, B2, B3, B4", text(seats, R.id.tVSelectedSeat));
        // Six seats at 1200 give 7200; dropping B4 leaves five, which gives 6000.
        assertEquals("Rs. 7200.0", text(seats, R.id.tVTotalPrice));
        tap("B4");
        assertEquals("Rs. 6000.0", text(seats, R.id.tVTotalPrice));

        // D1 is queued on the server for today's T101 trip without the screen knowing, so only a
        // reload can show it.
        server.data().queue(StubData.tripId("T101", LocalDate.now()), Collections.singletonList("D1"), false);
        pullDown(seats.findViewById(R.id.refreshSeatLayout));
        // A reload clears the picked seats, which tells the test that the new layout has arrived.
        waitFor("the reloaded layout", () -> text(seats, R.id.tVSelectedSeat).isEmpty());
        tap("D1");
        assertEquals("", text(seats, R.id.tVSelectedSeat));
        // With nothing picked, Done stays disabled.
        assertFalse(seats.findViewById(R.id.buttonDone).isEnabled());
    }

    @Test
    public void heldSeatsStartTheTimerAndAreNotFreeForTheNextSearch() {
        BookingConfirmationActivity booking = hold(home("Kathmandu", "Pokhara"), "B1", "B2");
        // Holding makes the server queue the seats, as B2's state shows.
        assertEquals(StubData.SeatState.QUEUED, server.data().seatState(StubData.tripId("T101", LocalDate.now()), "B2"));
        int left = secondsLeft(booking);
        // The hold lasts seven minutes, 420 s, and a little of it has passed since it began.
        assertTrue(left > 415);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Sixty seconds of looper time should take 60 off the timer, with one second allowed for a
        // tick at the edge.
        assertTrue(Math.abs(left - 60 - secondsLeft(booking)) <= 1);
        // Two seats at 1200 give 2400.
        assertEquals("Rs. 2400.0", text(booking, R.id.tVFinalPrice));
        Spinner points = booking.findViewById(R.id.spinnerBoardingPoint);
        // The placeholder plus two boarding points.
        assertEquals(3, points.getCount());
        assertEquals("--Select--", points.getItemAtPosition(0));

        TripsActivity next = search(home("Kathmandu", "Pokhara"));
        // The test expects 15 free seats once B1 and B2 are held.
        assertShows(textOf(next.findViewById(R.id.rVTrips)), "15 seats available");
    }

    @Test
    public void nameAndPhoneAreCheckedBeforeTheConfirmationShowsTheBooking() {
        BookingConfirmationActivity booking = hold(home("Kathmandu", "Pokhara"), "B1");
        EditText name = booking.findViewById(R.id.eTCustomerName);
        EditText phone = booking.findViewById(R.id.eTCustomerPhoneNumber);
        // hold set a valid phone; five digits replace it so that validation fails.
        phone.setText("12345");
        booking.findViewById(R.id.buttonContinueBooking).performClick();
        // With errors on both fields the confirmation pane stays hidden.
        assertEquals(View.GONE, booking.findViewById(R.id.lLConfirmation).getVisibility());
        assertEquals("required!", name.getError().toString());
        assertEquals("Invalid mobile number format", phone.getError().toString());

        name.setText("Gita Rai");
        phone.setText("9841234567");
        ((EditText) booking.findViewById(R.id.eTCustomerEmailID)).setText("gita@mail.example");
        // Position 2 is the boarding point Kathmandu Ring Road, which the confirmation then shows.
        booking.<Spinner>findViewById(R.id.spinnerBoardingPoint).setSelection(2);
        booking.findViewById(R.id.buttonContinueBooking).performClick();
        assertEquals(View.VISIBLE, booking.findViewById(R.id.lLConfirmation).getVisibility());
        confirmationShows(booking, "Gita Rai", "Kathmandu-Pokhara", "9841234567", today,
                "Deluxe", "Kathmandu Ring Road", "Sunpeak Transit", "gita@mail.example", "Rs. 1200.0", "1 Passengers", "B1", "4.3");
        // Back from the confirmation returns to the form instead of leaving the screen.
        booking.onBackPressed();
        waitFor("the form again", () -> booking.findViewById(R.id.lLConfirmation).getVisibility() == View.GONE);
        assertFalse(booking.isFinishing());
    }

    @Test
    public void eachPassengerInputTypeIsAskedPerSeatAndConfirmed() {
        // 2: the trip's detail questions
        BookingConfirmationActivity booking = hold(home("Kathmandu", "Chitwan"), "A1");
        // Only the first of seat A1's two questions is answered, which the form refuses with
        // Incomplete Data!
        detail(booking, 0, 0, "34");
        proceed(booking);
        assertShows(textOf(shown()), "Incomplete Data!");
        detail(booking, 0, 1, "Nepali");
        proceed(booking);
        confirmationShows(booking, "Seat: A1", "Age", "34", "Nationality", "Nepali");

        // 3: passenger type and name; the price follows the types picked
        booking = hold(home("Pokhara", "Kathmandu"), "B1", "B2");
        // Type 1 is Adult at 1500 and type 2 is Child at 900, so the total is 2400.
        passengerType(booking, 0, 1);
        passengerType(booking, 1, 2);
        assertEquals("Rs. 2400.0", text(booking, R.id.tVFinalPrice));
        seatRow(booking, 0).<EditText>findViewById(R.id.eTCustomerName).setText("Ram");
        seatRow(booking, 1).<EditText>findViewById(R.id.eTCustomerName).setText("Maya");
        proceed(booking);
        confirmationShows(booking, "Adult: Rs. 1500", "Ram", "Child: Rs. 900", "Maya", "2 Passengers");

        // 4: passenger type and the detail questions
        booking = hold(home("Chitwan", "Kathmandu"), "C1");
        detail(booking, 0, 0, "9");
        // One child seat, so the total becomes the child fare of 900.
        passengerType(booking, 0, 2);
        proceed(booking);
        confirmationShows(booking, "Child: Rs. 900", "Age", "9", "Rs. 900.0");
    }

    @Test
    public void unpaidEsewaOffersToPayAgainOrCancelTheBooking() {
        BookingConfirmationActivity booking = confirmed();
        Intent pay = payWithEsewa(booking);
        ESewaPaymentActivity esewa = launch(ESewaPaymentActivity.class, pay);
        // Leaving eSewa with back gives its result code, which is handed to the booking as if
        // eSewa had closed.
        esewa.onBackPressed();
        shadowOf(booking).receiveResult(pay, shadowOf(esewa).getResultCode(), shadowOf(esewa).getResultIntent());
        AlertDialog choice = (AlertDialog) shown();
        assertShows(textOf(choice), "Payment incomplete");
        // The positive choice starts eSewa again.
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ESewaPaymentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A second cancel, answered this time by cancelling the booking, which must free B1 on the
        // server.
        shadowOf(booking).receiveResult(pay, Activity.RESULT_CANCELED, null);
        ((AlertDialog) shown()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        waitFor("the booking to be cancelled", booking::isFinishing);
        assertEquals(StubData.SeatState.FREE, server.data().seatState(StubData.tripId("T101", LocalDate.now()), "B1"));
    }

    @Test
    public void paidEsewaBooksTheSeatsAndKeepsTheTicket() throws Exception {
        BookingConfirmationActivity booking = confirmed();
        Intent pay = payWithEsewa(booking);
        // only a test may answer paid
        Intent paid = new Intent().putExtra("com.esewa.android.sdk.paymentConfirmation",
                "{\"transactionDetails\":{\"referenceId\":\"REF-77\"}}");
        // The extra carries eSewa's confirmation JSON, and its referenceId is expected to be
        // stored on the ticket as refId.
        shadowOf(booking).receiveResult(pay, Activity.RESULT_OK, paid);
        Dialog issued = waitForDialog();
        // The server's ticket for B1 must be booked by the time the issued dialog shows.
        StubData.Ticket ticket = server.data().ticketOfSeat(StubData.tripId("T101", LocalDate.now()), "B1");
        assertTrue(ticket.booked);
        assertEquals("REF-77", ticket.details.get("refId").getAsString());

        issued.findViewById(R.id.buttonFinishBooking).performClick();
        assertTrue(booking.isFinishing());
        // The booking screen's result is handed to the seat screen, which must then close in turn.
        shadowOf(seats).receiveResult(new Intent(seats, BookingConfirmationActivity.class), shadowOf(booking).getResultCode(), null);
        assertTrue("back to the trips and home", seats.isFinishing());
        // The issued ticket is kept in the default preferences under issuedTickets as a JSON
        // array, and the first entry's serial must match the server's.
        JSONObject saved = new JSONArray(PreferenceManager.getDefaultSharedPreferences(app).getString("issuedTickets", "[]")).getJSONObject(0);
        assertEquals(ticket.serial, saved.getString("ticketSerialNum"));
        MyTicketActivity tickets = launch(MyTicketActivity.class);
        // The ticket list reads the saved entry back.
        assertShows(textOf(tickets.findViewById(R.id.listViewMyTickets)), "Kathmandu-Pokhara", "Sunpeak Transit", "Kathmandu Bus Park", "1200.0", today);
    }

    @Test
    public void backFromPassengerDetailsFreesTheSeatsOnTheLayout() {
        BookingConfirmationActivity booking = hold(home("Kathmandu", "Pokhara"), "B1");
        booking.onBackPressed();
        waitFor("the seats to be freed", booking::isFinishing);
        // Back from the form must release B1 on the server before the screen finishes.
        assertEquals(StubData.SeatState.FREE, server.data().seatState(StubData.tripId("T101", LocalDate.now()), "B1"));
        shadowOf(seats).receiveResult(new Intent(seats, BookingConfirmationActivity.class), shadowOf(booking).getResultCode(),
                shadowOf(booking).getResultIntent());
        idle();
        // With the result passed back, the seat screen lets B1 be picked again.
        tap("B1");
        assertEquals("B1", text(seats, R.id.tVSelectedSeat));
    }

    @Test
    public void aRotationWhileBookingStopsTheOldTimerAndTheSeatScreenTakesTheFreedSeats() {
        openSeats(home("Kathmandu", "Pokhara"));
        tap("B1");
        seats.findViewById(R.id.buttonDone).performClick();
        // Peeking leaves the intent in place for the build below.
        waitFor("the seats to be held", () -> shadowOf(app).peekNextStartedActivity() != null);
        // recreate() destroys the form and builds it again while the hold runs, as a rotation
        // does.
        BookingConfirmationActivity booking = Robolectric.buildActivity(BookingConfirmationActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().recreate().get();
        booking.onBackPressed();
        waitFor("the seats to be freed", booking::isFinishing);
        // the seat screen behind was rotated too: it is built anew as it comes back, and the result
        // arrives right after its creation
        seats = Robolectric.buildActivity(SeatLayoutActivity.class, seats.getIntent()).setup().get();
        shadowOf(seats).receiveResult(new Intent(seats, BookingConfirmationActivity.class), shadowOf(booking).getResultCode(),
                shadowOf(booking).getResultIntent());
        waitFor("the layout", () -> seats.<RecyclerView>findViewById(R.id.rVSeatLayout).getChildCount() > 0);
        tap("B1");
        assertEquals("B1", text(seats, R.id.tVSelectedSeat));
        // Seven minutes cover the whole hold, and a timer left over from the destroyed form must
        // not raise the timed-out dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(7));
        assertFalse(textOf(ShadowDialog.getLatestDialog()).contains("Booking timed out!"));
    }

    @Test
    public void theHoldTimesOutAfterSevenMinutesAndIsFreed() {
        BookingConfirmationActivity booking = hold(home("Kathmandu", "Pokhara"), "B1");
        // Seven minutes of looper time is the whole hold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(7));
        AlertDialog timedOut = (AlertDialog) shown();
        assertShows(textOf(timedOut), "Booking timed out!");
        // Accepting the timeout closes the form and frees B1 on the server.
        timedOut.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        waitFor("the seats to be freed", booking::isFinishing);
        assertEquals(StubData.SeatState.FREE, server.data().seatState(StubData.tripId("T101", LocalDate.now()), "B1"));
    }

    @Test
    public void aSeatTakenMeanwhileIsRefusedWhenHolding() {
        openSeats(home("Kathmandu", "Pokhara"));
        tap("B1");
        // B1 is queued on the server after it was picked but before Done, so holding it must fail.
        server.data().queue(StubData.tripId("T101", LocalDate.now()), Collections.singletonList("B1"), true);
        seats.findViewById(R.id.buttonDone).performClick();
        assertShows(textOf(waitForDialog()), "Booking Failed", "Seat B1 is no longer available.");
        // No passenger form is started after the refusal.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private BookBusTicket home(String from, String to) {
        BookBusTicket home = launch(BookBusTicket.class);
        ((EditText) home.findViewById(R.id.editTextViewFrom)).setText(from);
        ((EditText) home.findViewById(R.id.editTextViewTo)).setText(to);
        return home;
    }

    /**
     * follow checks that the trips screen was started; the wait ends when the list has rows or is
     * hidden because there are no trips.
     */
    private TripsActivity search(BookBusTicket home) {
        home.findViewById(R.id.buttonSearch).performClick();
        TripsActivity trips = follow(TripsActivity.class);
        answered();
        RecyclerView list = trips.findViewById(R.id.rVTrips);
        waitFor("the trips", () -> list.getVisibility() == View.GONE || list.getChildCount() > 0);
        return trips;
    }

    /** Waits for the answer the screen's progress dialog is waiting for. */
    private void answered() {
        // Takes the newest dialog as the progress dialog, so it must be called right after the
        // request starts and before any other dialog opens.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("the server's answer", () -> !progress.isShowing());
    }

    private void openSeats(BookBusTicket home) {
        search(home).<RecyclerView>findViewById(R.id.rVTrips).getChildAt(0).performClick();
        seats = follow(SeatLayoutActivity.class);
        // findViewById can return null while the screen is still setting up, so it is checked
        // before the child count.
        waitFor("the seats", () -> seats.<RecyclerView>findViewById(R.id.rVSeatLayout) != null
                && seats.<RecyclerView>findViewById(R.id.rVSeatLayout).getChildCount() > 0);
    }

    private void tap(String seat) {
        // seatCell searches only the cells attached to the grid and throws AssertionError if the
        // seat is not among them.
        seatCell(seats, seat).performClick();
    }

    private BookingConfirmationActivity hold(BookBusTicket home, String... picked) {
        openSeats(home);
        for (String seat : picked) {
            tap(seat);
        }
        seats.findViewById(R.id.buttonDone).performClick();
        // Done starts the form only once the seats are held, so the test polls for the start
        // without consuming it.
        waitFor("the seats to be held", () -> shadowOf(app).peekNextStartedActivity() != null);
        BookingConfirmationActivity booking = follow(BookingConfirmationActivity.class);
        // A boarding point and a valid phone are filled in, so only the name and the questions are
        // left for each test.
        booking.<Spinner>findViewById(R.id.spinnerBoardingPoint).setSelection(1);
        ((EditText) booking.findViewById(R.id.eTCustomerPhoneNumber)).setText("9841234567");
        return booking;
    }

    private BookingConfirmationActivity confirmed() {
        BookingConfirmationActivity booking = hold(home("Kathmandu", "Pokhara"), "B1");
        ((EditText) booking.findViewById(R.id.eTCustomerName)).setText("Gita Rai");
        proceed(booking);
        return booking;
    }

    private Intent payWithEsewa(BookingConfirmationActivity booking) {
        booking.findViewById(R.id.tVPayWithEsewa).performClick();
        waitFor("the passenger details to be taken", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals(ESewaPaymentActivity.class.getName(), pay.getComponent().getClassName());
        // Besides checking which screen starts, this confirms that the phone set in hold is stored
        // on the server's ticket for B1.
        assertEquals("9841234567", server.data().ticketOfSeat(StubData.tripId("T101", LocalDate.now()), "B1")
                .details.getAsJsonObject("passenger").get("phone").getAsString());
        return pay;
    }

    private void proceed(BookingConfirmationActivity booking) {
        // Runs pending main-thread work, such as a spinner selection, before the button is
        // pressed.
        idle();
        booking.findViewById(R.id.buttonContinueBooking).performClick();
    }

    private View seatRow(BookingConfirmationActivity booking, int seat) {
        RecyclerView rows = booking.findViewById(R.id.rVMultiDetails);
        // Rows appear after the form loads, so the wait lasts until the zero-based row seat
        // exists.
        waitFor("the passenger rows", () -> rows.getChildCount() > seat);
        return rows.getChildAt(seat);
    }

    private void detail(BookingConfirmationActivity booking, int seat, int question, String answer) {
        RecyclerView questions = seatRow(booking, seat).findViewById(R.id.rVPassengerDetails);
        // Questions load into the seat's own list, and each question row reuses the id
        // eTCustomerName for its answer field.
        waitFor("the questions", () -> questions.getChildCount() > question);
        ((EditText) questions.getChildAt(question).findViewById(R.id.eTCustomerName)).setText(answer);
    }

    private void passengerType(BookingConfirmationActivity booking, int seat, int type) {
        seatRow(booking, seat).<Spinner>findViewById(R.id.spinnerPassengerType).setSelection(type);
        // Lets the price update from the selection run.
        idle();
    }

    /** The pull-down gesture's end: the refresh listener the screen gave the layout. */
    private void pullDown(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        // mListener is SwipeRefreshLayout's private listener field; if the library renames it,
        // getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private void confirmationShows(BookingConfirmationActivity booking, String... parts) {
        View pane = booking.findViewById(R.id.confirmationInclude);
        // Polls until every part is in the pane's text, and a timeout names all the parts.
        waitFor("the confirmation to show " + String.join(", ", parts), () -> {
            String text = textOf(pane);
            return Arrays.stream(parts).allMatch(text::contains);
        });
    }

    private static Dialog shown() {
        // There is no waiting here, so the dialog must already be showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static int secondsLeft(BookingConfirmationActivity booking) {
        // The timer text is m:ss, so 6:58 gives 418 seconds.
        String[] minutesAndSeconds = text(booking, R.id.tVToolbarTimer).split(":");
        return Integer.parseInt(minutesAndSeconds[0]) * 60 + Integer.parseInt(minutesAndSeconds[1]);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertShows(String text, String... parts) {
        for (String part : parts) {
            // The failure message shows the missing part and the whole text that was searched.
            assertTrue("\"" + part + "\" not in:\n" + text, text.contains(part));
        }
    }
}
