/*
 * Robolectric tests of the operator's report screens, each opened from the menu by fromMenu
 * against a stub server. The staff duty roster is checked for buses and their staff, with the date
 * picked first through a Bikram Sambat picker and then, after the setting is switched to English,
 * through the platform DatePickerDialog. The cancel report is checked for its All,
 * cancelled-between and issued-since filters, and the summary report for grouping by issuer and
 * filtering by route, issuer and trip date. Opening a review must mark it seen on screen and on
 * the server.
 */
package com.velvilix.roadwaystravel.tripsetup;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TableLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.activities.CancelReportActivity;
import com.velvilix.roadwaystravel.operator.activities.ReviewListActivity;
import com.velvilix.roadwaystravel.operator.activities.SummaryReportActivity;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.StaffDutyRosterActivity;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.velvilix.roadwaystravel.utilities.DateUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Locale;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OperatorReportsTest extends TripSetupBase {

    @Test
    public void rosterListsTheBusesWithTheirStaffForADayPickedInBsOrAd() throws Exception {
        StaffDutyRosterActivity roster = fromMenu(R.id.opMenuStaffDuty, StaffDutyRosterActivity.class);
        RecyclerView buses = roster.findViewById(R.id.rVStaffReport);
        // The adapter is null until the first reply arrives, so the wait checks it before counting
        // rows.
        waitFor("today's buses", () -> buses.getAdapter() != null && buses.getChildCount() > 0);
        assertEquals(4, buses.getAdapter().getItemCount());
        View first = buses.getChildAt(0);
        assertTrue(textOf(first).contains("Sunpeak Deluxe (Ba 2 Kha 1234)"));
        // Tapping the staff button fills a nested list inside the same bus row with that bus's two
        // staff.
        first.findViewById(R.id.btnShowStaff).performClick();
        RecyclerView staff = first.findViewById(R.id.rVStaffDetails);
        waitFor("the bus's staff", () -> staff.getChildCount() == 2);
        assertTrue(textOf(staff).contains("Bikash Rai\nDriver\n9841100001"));

        // the setting is Nepali: a Bikram Sambat picker, one month on
        roster.findViewById(R.id.date_textview).performClick();
        Dialog picker = dialogShowing("");
        // The Bikram Sambat dialog's custom view holds one group whose children are the year,
        // month and day pickers in that order.
        ViewGroup pickers = (ViewGroup) ((ViewGroup) picker.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        NumberPicker month = (NumberPicker) pickers.getChildAt(1), day = (NumberPicker) pickers.getChildAt(2);
        // Months wrap: month 12 gives 12 % 12 + 1 = 1 and the year picker is raised by one, while
        // month 5 simply gives 6.
        int nextMonth = month.getValue() % 12 + 1;
        if (nextMonth == 1) {
            ((NumberPicker) pickers.getChildAt(0)).setValue(((NumberPicker) pickers.getChildAt(0)).getValue() + 1);
        }
        month.setValue(nextMonth);
        day.setValue(5);
        press(picker, BUTTON_POSITIVE);
        // The trailing year is stripped with the regex, so a label such as "5 <month> <year>" is
        // compared as "5 <month>".
        assertEquals("5 " + DateUtils.getNepaliMonth(nextMonth), text(roster, R.id.date_textview).replaceAll(" \\d+$", ""));
        // The wait also needs the latest dialog closed, so the progress shown while that day loads
        // has finished.
        waitFor("that day's buses", () -> buses.getAdapter().getItemCount() == 4 && !ShadowDialog.getLatestDialog().isShowing());

        // With the date setting stored as English, the next tap opens a DatePickerDialog and the
        // label uses the "d MMM yyyy" form.
        AppUtils.getPreferences(app).edit().putString("dateSetting", "English").apply();
        roster.findViewById(R.id.date_textview).performClick();
        DatePickerDialog adPicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        adPicker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        press(adPicker, BUTTON_POSITIVE);
        assertEquals(new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(tomorrow.getTime()),
                text(roster, R.id.date_textview).trim());
    }

    @Test
    public void cancelReportListsAllOrThoseCancelledOrIssuedBetweenTwoDates() throws Exception {
        CancelReportActivity report = fromMenu(R.id.opMenuCancelReport, CancelReportActivity.class);
        TableLayout rows = report.findViewById(R.id.tableLCancelR);
        TableLayout header = report.findViewById(R.id.tableHeader);
        // Both the rows and the header table must be filled before the texts are read.
        waitFor("all cancellations", () -> rows.getChildCount() == 2 && header.getChildCount() == 2);
        assertTrue(textOf(header.getChildAt(0)).startsWith("Seats\nAmt\nTkt ID"));
        assertTrue(textOf(rows).contains("B1,B2\n2400\nTKT0901"));

        // "All" cleared the dates: both are picked (today, as the pickers open)
        Spinner type = report.findViewById(R.id.spinnerStatusType);
        // Position 1 shows the date fields, and Done with no dates picked is refused.
        type.setSelection(1);
        waitFor("the date fields", () -> report.findViewById(R.id.lLDateLayout).getVisibility() == View.VISIBLE);
        report.findViewById(R.id.btnDone).performClick();
        dialogShowing("Please select both To and From dates");
        // Each picker is confirmed as it opens, so both dates are today and only today's
        // cancellation remains.
        for (int field : new int[]{R.id.lLDateFrom, R.id.lLDateTo}) {
            report.findViewById(field).performClick();
            press(ShadowDialog.getLatestDialog(), BUTTON_POSITIVE);
        }
        report.findViewById(R.id.btnDone).performClick();
        waitFor("today's cancellations", () -> rows.getChildCount() == 1);
        assertTrue(textOf(rows).contains("TKT0902"));

        // Position 2 filters tickets by issue date; only "From" is set, 10 days back, which gives
        // both tickets.
        type.setSelection(2);
        frames();
        pickFrom(report, -10);
        report.findViewById(R.id.btnDone).performClick();
        waitFor("the tickets issued since", () -> rows.getChildCount() == 2 && !ShadowDialog.getLatestDialog().isShowing());

        // From 2 days back no ticket matches, so "No Report Found" is shown.
        pickFrom(report, -2);
        report.findViewById(R.id.btnDone).performClick();
        dialogShowing("No Report Found");
    }

    /**
     * A negative offset moves back in time; Calendar months start at 0, as DatePickerDialog
     * expects.
     */
    private void pickFrom(CancelReportActivity report, int days) {
        report.findViewById(R.id.lLDateFrom).performClick();
        DatePickerDialog from = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, days);
        from.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        press(from, BUTTON_POSITIVE);
    }

    @Test
    public void summaryGroupsSalesByIssuerAndFiltersByRoute() throws Exception {
        SummaryReportActivity summary = fromMenu(R.id.opMenuSummaryReport, SummaryReportActivity.class);
        RecyclerView rows = summary.findViewById(R.id.rVSummary);
        waitFor("today's summary", () -> rows.getChildCount() == 2);
        String grouped = textOf(rows);
        // Two issuer groups, Online with 2 tickets for 3900 and Counter with 1 for 1100, give the
        // totals 3 and Rs. 5000.
        assertTrue(grouped, grouped.contains("Online\n2\n3900") && grouped.contains("Counter\n1\n1100"));
        assertEquals("3", text(rows.getRootView(), R.id.tVTotalTkts));
        assertEquals("Rs. 5000", text(rows.getRootView(), R.id.tVTotalSum));

        summary.findViewById(R.id.iVFilter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        Spinner route = filter.findViewById(R.id.spinnerRoute);
        // Position 2 of the route spinner is expected to be the Pokhara - Kathmandu route.
        route.setSelection(2);
        assertEquals("Pokhara - Kathmandu", route.getSelectedItem());
        press(filter, BUTTON_POSITIVE);
        waitFor("the filtered rows", () -> rows.getChildCount() == 1);
        assertTrue(textOf(rows).contains("Pokhara - Kathmandu\nOnline\n1\n1500"));
        assertEquals("Rs. 1500", text(rows.getRootView(), R.id.tVTotalSum));
        assertEquals(View.VISIBLE, summary.findViewById(R.id.lLFilterHeader).getVisibility());

        // the route kept, and no counter sale on it
        summary.findViewById(R.id.iVFilter).performClick();
        filter = ShadowDialog.getLatestDialog();
        // The route chosen before stays selected, so adding the Counter issuer and a trip-date
        // choice leaves no row to show.
        choose(filter.findViewById(R.id.spinnerIssuedBy), "Counter");
        ((Spinner) filter.findViewById(R.id.spinnerTripDate)).setSelection(1);
        press(filter, BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, summary.findViewById(R.id.lLNoReport).getVisibility());

        summary.findViewById(R.id.iVFilter).performClick();
        // The summary entry in the filter dialog drops the filters and shows the two grouped rows
        // with the full Rs. 5000 again.
        ShadowDialog.getLatestDialog().findViewById(R.id.tVSummary).performClick();
        waitFor("the grouped rows", () -> rows.getChildCount() == 2);
        assertEquals("Rs. 5000", text(rows.getRootView(), R.id.tVTotalSum));

        // a new search without the kept route: the filter offers every route again
        server.data().runningDates("T102").remove(LocalDate.now());
        summary.findViewById(R.id.btnDone).performClick();
        // With that route's trip gone from today, the total drops from Rs. 5000 to Rs. 3500.
        waitFor("the report without that route", () -> text(rows.getRootView(), R.id.tVTotalSum).equals("Rs. 3500"));
        summary.findViewById(R.id.iVFilter).performClick();
        filter = ShadowDialog.getLatestDialog();
        assertEquals("Select Routes", ((Spinner) filter.findViewById(R.id.spinnerRoute)).getSelectedItem());
        press(filter, BUTTON_POSITIVE);
        waitFor("the counter sale", () -> rows.getChildCount() == 1);
        // Only the Rs. 1100 counter sale out of Rs. 3500 is left, so the Counter issuer choice
        // still applied while the route choice was cleared.
        assertEquals("Rs. 1100", text(rows.getRootView(), R.id.tVTotalSum));
    }

    @Test
    public void summaryFilterWaitsForAReportWithRows() throws Exception {
        // no seat sold on today's trips
        server.data().runningDates("T101").remove(LocalDate.now());
        server.data().runningDates("T102").remove(LocalDate.now());
        SummaryReportActivity summary = fromMenu(R.id.opMenuSummaryReport, SummaryReportActivity.class);
        View none = summary.findViewById(R.id.lLNoReport);
        waitFor("the empty report", () -> none.getVisibility() == View.VISIBLE);
        summary.findViewById(R.id.iVFilter).performClick();
        idle();
        // With an empty report the filter tap must leave the empty-report view showing.
        assertEquals(View.VISIBLE, none.getVisibility());
    }

    @Test
    public void reviewOpenedOnceStaysSeen() throws Exception {
        ReviewListActivity reviews = fromMenu(R.id.opMenuReviews, ReviewListActivity.class);
        RecyclerView rows = reviews.findViewById(R.id.rVReviews);
        waitFor("the reviews", () -> rows.getChildCount() == 2);
        assertEquals("Not Seen", text(rows.getChildAt(0), R.id.tVReadStatus));
        assertEquals("Seen", text(rows.getChildAt(1), R.id.tVReadStatus));

        // Opening an unseen review shows its text and marks the row seen; Done then reloads the
        // list from the server, where the first review's status must now be true.
        rows.getChildAt(0).findViewById(R.id.lLReviewCell).performClick();
        dialogShowing("Comfortable seats and the bus left on time.");
        waitFor("the row marked seen", () -> text(rows.getChildAt(0), R.id.tVReadStatus).equals("Seen"));
        reviews.findViewById(R.id.btnDone).performClick();
        waitFor("the reloaded list", () -> rows.getChildCount() == 2);
        assertEquals("Seen", text(rows.getChildAt(0), R.id.tVReadStatus));
        assertTrue(server.data().seed("tripsetup").getAsJsonArray("reviews").get(0).getAsJsonObject().get("status").getAsBoolean());
    }
}
