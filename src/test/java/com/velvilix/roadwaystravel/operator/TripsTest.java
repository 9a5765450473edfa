/*
 * Tests the operator trips screen. The tests cover listing trips by day and operator, and which
 * screen each menu item and row tap opens with what extras. They also cover a recycled staff
 * roster row on a short screen, and how start-up rewrites stored rights and settings from the
 * server. Every test seeds server data first, since the screen reads it on launch, and uses
 * tripsShown to wait for a given number of rows. Started intents are read and consumed from the
 * shadow application queue in the same order as the clicks.
 */
package com.velvilix.roadwaystravel.operator;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.OpTripDto;
import com.velvilix.roadwaystravel.operator.DTOs.OperatorDTO;
import com.velvilix.roadwaystravel.operator.activities.CancelReportActivity;
import com.velvilix.roadwaystravel.operator.activities.NotificationsActivity;
import com.velvilix.roadwaystravel.operator.activities.ReviewListActivity;
import com.velvilix.roadwaystravel.operator.activities.SummaryReportActivity;
import com.velvilix.roadwaystravel.operator.activities.templateSetting.TemplateSetupActivity;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.BusSetupActivity;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.OpSeatLayoutActivity;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.OpTripsActivity;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.StaffDutyRosterActivity;
import com.velvilix.roadwaystravel.operator.activities.userSetting.RoleSettingActivity;
import com.velvilix.roadwaystravel.operator.activities.userSetting.UsersActivity;
import com.velvilix.roadwaystravel.operator.enums.RoleEnum;
import com.velvilix.roadwaystravel.qr.QrPaymentLogActivity;
import com.velvilix.roadwaystravel.stubserver.StubData;
import com.velvilix.roadwaystravel.utilities.AppUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TripsTest extends OperatorTestBase {

    /**
     * Waits until the adapter reports count items and count child views are laid out. The base
     * class's tall screen keeps these equal; on a short screen the wait would never end for long
     * lists.
     */
    private RecyclerView tripsShown(OpTripsActivity screen, int count) {
        RecyclerView rows = screen.findViewById(R.id.rVTrips);
        waitFor(count + " trips", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == count
                && rows.getChildCount() == count);
        return rows;
    }

    @Test
    public void todaysTripsAnotherDatesAndAnotherOperatorsShow() throws Exception {
        signedIn(MANAGER);
        // Tomorrow is dropped from T103's running dates, so the next day lists three trips instead
        // of four, and that trip's route should be absent.
        server.data().runningDates("T103").remove(LocalDate.now().plusDays(1));
        OpTripsActivity screen = launch(OpTripsActivity.class);
        RecyclerView rows = tripsShown(screen, 4);
        // With the manager signed in, the first operator is selected by default.
        assertEquals("Sunpeak Transit", ((TextView) screen.findViewById(R.id.tVSelectedOP)).getText().toString());
        assertTrue(textOf(rows.getChildAt(0)), textOf(rows.getChildAt(0)).contains("Kathmandu - Pokhara\n7:00 AM\nBa 2 Kha 1234\nDeluxe\nRs. 1200\n3 / 20 seats booked"));

        screen.findViewById(R.id.tVNextDay).performClick();
        tripsShown(screen, 3);
        assertFalse(textOf(rows).contains("Kathmandu - Chitwan"));

        screen.findViewById(R.id.tVSelectedOP).performClick();
        idle();
        Dialog choose = ShadowDialog.getLatestDialog();
        // The first operator name view's parent is the list, so child 1 is the second operator in
        // it.
        RecyclerView operators = (RecyclerView) choose.findViewById(R.id.tVOperatorName).getParent();
        operators.getChildAt(1).performClick();
        idle();
        // Choosing an operator must close the dialog and reload the list, here to a single trip.
        assertFalse(choose.isShowing());
        RecyclerView himal = tripsShown(screen, 1);
        assertTrue(textOf(himal).contains("Volvo"));
    }

    @Test
    public void eachOperatorScreenOpensWithWhatItNeedsAndABookingUpdatesItsRow() throws Exception {
        signedIn(MANAGER);
        OpTripsActivity screen = launch(OpTripsActivity.class);
        RecyclerView rows = tripsShown(screen, 4);

        // The two arrays run in parallel: the menu item at index i must open the screen class at
        // index i.
        Class<?>[] forOperator = {StaffDutyRosterActivity.class, CancelReportActivity.class, SummaryReportActivity.class,
                ReviewListActivity.class, UsersActivity.class, RoleSettingActivity.class, TemplateSetupActivity.class};
        int[] items = {R.id.opMenuStaffDuty, R.id.opMenuCancelReport, R.id.opMenuSummaryReport, R.id.opMenuReviews,
                R.id.opMenuUsers, R.id.opMenuRoles, R.id.opMenuTemplates};
        for (int i = 0; i < items.length; i++) {
            shadowOf(screen).clickMenuItem(items[i]);
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(forOperator[i].getName(), opened.getComponent().getClassName());
            // Every one of these screens receives the selected operator, whose seeded id is 367.
            assertEquals(367, ((OperatorDTO.OperatorsBean) opened.getSerializableExtra("operatorDTO")).getId());
        }
        // The notifications and QR log screens are only checked by class name, not by extras.
        shadowOf(screen).clickMenuItem(R.id.opMenuNotifications);
        assertEquals(NotificationsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(screen).clickMenuItem(R.id.opMenuQrLog);
        assertEquals(QrPaymentLogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The offline item opens a dialog rather than a screen, listing the same four trips.
        shadowOf(screen).clickMenuItem(R.id.opMenuOffline);
        idle();
        // lLTrip belongs to a row, so its parent is the dialog's list.
        RecyclerView offline = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.lLTrip).getParent();
        assertEquals(4, offline.getAdapter().getItemCount());
        ShadowDialog.getLatestDialog().dismiss();

        rows.getChildAt(1).findViewById(R.id.tVBusSetup).performClick();
        Intent setup = shadowOf(app).getNextStartedActivity();
        assertEquals(BusSetupActivity.class.getName(), setup.getComponent().getClassName());
        // StubData.tripId builds the id from template and date, so this is T102's trip today, the
        // second row.
        assertEquals(StubData.tripId("T102", LocalDate.now()), ((OpTripDto) setup.getParcelableExtra("tripDetail")).getId());
        assertEquals("Sunpeak Transit", ((OperatorDTO.OperatorsBean) setup.getSerializableExtra("operatorDTO")).getName());

        rows.getChildAt(1).performClick();
        // Tapping a row starts the seat layout for a result, so the result queue is read rather
        // than the plain one.
        ShadowActivity.IntentForResult seats = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(OpSeatLayoutActivity.class.getName(), seats.intent.getComponent().getClassName());
        OpTripDto trip = seats.intent.getParcelableExtra("opBusDetails");
        assertEquals(StubData.tripId("T102", LocalDate.now()), trip.getId());
        // opSelectedTrip carries the tapped row's position, here 1.
        assertEquals(1, seats.intent.getIntExtra("opSelectedTrip", -1));
        Calendar viewed = Calendar.getInstance();
        viewed.setTimeInMillis(seats.intent.getLongExtra("currentTIme", -1));
        // The day viewed is sent as milliseconds and must fall on today's day of the year.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), viewed.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * The short screen overrides the base's tall one, so only some roster rows exist and
     * scrolled-out views are reused.
     */
    @Test
    @Config(qualifiers = "h360dp")
    public void rosterRowUsedAgainForAnotherBusShowsThatBusClosed() throws Exception {
        JsonArray templates = server.data().seed("trips").getAsJsonArray("templates");
        // The loop i = 5 to 9 adds T105 to T109 as copies of T104, each running today, so the list
        // must scroll.
        for (int i = 5; i < 10; i++) {
            JsonObject bus = server.data().template("T104").deepCopy();
            bus.addProperty("templateId", "T10" + i);
            templates.add(bus);
            server.data().runningDates("T10" + i).add(LocalDate.now());
        }
        signedIn(MANAGER);
        OpTripsActivity screen = launch(OpTripsActivity.class);
        waitFor("the trips", () -> ((RecyclerView) screen.findViewById(R.id.rVTrips)).getChildCount() > 0);
        shadowOf(screen).clickMenuItem(R.id.opMenuStaffDuty);
        RecyclerView buses = launch(StaffDutyRosterActivity.class, shadowOf(app).getNextStartedActivity()).findViewById(R.id.rVStaffReport);
        waitFor("today's buses", () -> buses.getChildCount() > 0);
        // Steps of 100 px to the bottom make sure the last bus's row is laid out before its button
        // is tapped.
        while (buses.canScrollVertically(1)) {
            buses.scrollBy(0, 100);
        }
        // the last bus has no staff; its row is used again for the buses above it
        buses.getChildAt(buses.getChildCount() - 1).findViewById(R.id.btnShowStaff).performClick();
        // Scrolling back up in steps lets each reused view be checked at every position it is
        // bound to.
        while (buses.canScrollVertically(-1)) {
            buses.scrollBy(0, -100);
            for (int i = 0; i < buses.getChildCount(); i++) {
                String shown = textOf(buses.getChildAt(i));
                // Only the row at adapter position 8, the one opened, may show "Hide Staff" or the
                // no-staff text; any other row using its view must show closed.
                assertTrue(shown, buses.getChildAdapterPosition(buses.getChildAt(i)) == 8 || !shown.contains("Hide Staff")
                        && !shown.contains(app.getString(R.string.ts_no_staff_on_bus)));
            }
        }
    }

    @Test
    public void startUpKeepsTheServersRightsAndDropsWhatItDoesNotGive() throws Exception {
        signedIn(COUNTER);
        // Stale roles and settings are stored first to check that start-up replaces or removes
        // them.
        AppUtils.getPreferences(app).edit().putString(AppUtils.ROLES, "0,1,2,3").putBoolean("opPassengerInfo", false)
                .putBoolean("ticketNumber", true).putString("agentName", "Old Agent").apply();
        OpTripsActivity screen = launch(OpTripsActivity.class);
        tripsShown(screen, 4);
        // The roles now come from the server's answer for the counter user, not from the stored
        // "0,1,2,3".
        assertTrue(AppUtils.checkRoleExists(app, RoleEnum.CANCEL_OWN_SEAT.getRoleVal()));
        assertFalse(AppUtils.checkRoleExists(app, RoleEnum.BUS_NO_MOD.getRoleVal()));
        assertTrue(AppUtils.getPreferences(app).getBoolean("skipPassengerDetails", false));
        assertEquals("English", AppUtils.getPreferences(app).getString("dateSetting", ""));
        // None of these keys may remain after start-up, whatever was stored before.
        for (String dropped : new String[]{"opPassengerInfo", "ticketNumber", "checkAgentName", "agentName", "smsAuthorization"}) {
            assertFalse(dropped, AppUtils.getPreferences(app).contains(dropped));
        }

        screen.findViewById(R.id.tVSelectedOP).performClick();
        idle();
        RecyclerView operators = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.tVOperatorName).getParent();
        // The counter user works for one operator, so the chooser lists exactly one.
        assertEquals(1, operators.getAdapter().getItemCount());
    }
}
