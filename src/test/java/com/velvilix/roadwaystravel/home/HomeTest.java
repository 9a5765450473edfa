/*
 * These tests cover the customer start and home screens, run through Robolectric against the stub
 * server that `AppTestBase` provides. A fresh start must write a 32-character device id and open
 * the home screen with a three-image slider and today's date. When storage is refused for good,
 * the start screen or home screen closes instead of asking again. The routes dialog must filter,
 * fill and swap the From and To fields, and the chosen date travels to the trip search. A search
 * with empty fields is blocked, the drawer and the "why us" dialog open and close, and a server
 * that cannot be reached produces an error dialog.
 */
package com.velvilix.roadwaystravel.home;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import com.velvilix.roadwaystravel.AppTestBase;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.customer.activities.BookBusTicket;
import com.velvilix.roadwaystravel.customer.activities.SplashActivity;
import com.velvilix.roadwaystravel.customer.activities.TripsActivity;
import com.velvilix.roadwaystravel.utilities.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    /**
     * Waits until the list has one laid-out child per adapter item, so tests can click rows
     * through `getChildAt` without finding an unbound or missing row.
     */
    private RecyclerView routesIn(Dialog dialog) {
        RecyclerView routes = dialog.findViewById(R.id.recyclerViewRoutes);
        waitFor("the routes to show", () -> routes.getChildCount() == routes.getAdapter().getItemCount());
        return routes;
    }

    @Test
    public void freshStartWritesTheDeviceIdAndOpensHomeWithSliderAndToday() {
        launch(SplashActivity.class);
        waitFor("the splash screen to move on", () -> shadowOf(app).peekNextStartedActivity() != null);
        String deviceId = AppUtils.getDeviceId(app);
        // The device id must be exactly 32 characters, and it must also be saved in a file under
        // the app's private files directory.
        assertEquals(32, deviceId.length());
        assertTrue(new File(app.getFilesDir(), ".bsop-device-id").exists());

        BookBusTicket home = follow(BookBusTicket.class);
        // The view with id `vPSlider` is a container, and its first child is the `ViewPager` that
        // holds the slider pages.
        ViewPager slider = (ViewPager) ((android.view.ViewGroup) home.findViewById(R.id.vPSlider)).getChildAt(0);
        waitFor("the slider images", () -> slider.getAdapter().getCount() == 3);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // The journey date appears in two parts: the day-of-month number leads the first text, and
        // the second holds the full English month name and a four-digit year.
        assertTrue(((TextView) home.findViewById(R.id.textViewJourneyDate)).getText().toString().startsWith(String.valueOf(today)));
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH)),
                ((TextView) home.findViewById(R.id.textViewJourneyDate2)).getText().toString());
    }

    @Test
    public void storageRefusedForGoodClosesTheStartAndTheHomeScreenInsteadOfAskingAgain() {
        // With the permission denied in the shadow application, the splash screen's storage
        // request is refused.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = launch(SplashActivity.class);
        waitFor("the permission request", () -> shadowOf(splash).getLastRequestedPermission() != null);
        refuseForGood(splash);

        BookBusTicket home = launch(BookBusTicket.class);
        ((NavigationView) home.findViewById(R.id.navigation_menu)).getMenu().performIdentifierAction(R.id.operatorLogin, 0);
        refuseForGood(home);
    }

    /** Answers the storage request as a user who denied it with "don't ask again", and taps OK. */
    private void refuseForGood(Activity screen) {
        // The test passes request code 1 back, which assumes the screen asked with that code; the
        // assertion first confirms that storage was what it asked for.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void routesDialogFiltersFillsAndSwapsAndDatesAreCarriedToTheSearch() {
        BookBusTicket home = launch(BookBusTicket.class);
        EditText from = home.findViewById(R.id.editTextViewFrom);
        EditText to = home.findViewById(R.id.editTextViewTo);

        from.performClick();
        Dialog dialog = waitForDialog();
        RecyclerView routes = routesIn(dialog);
        // The stub server offers three routes, and typing "po" narrows them to one, which is
        // Pokhara.
        assertEquals(3, routes.getAdapter().getItemCount());
        ((EditText) dialog.findViewById(R.id.editTextRoute)).setText("po");
        waitFor("the filter", () -> routes.getAdapter().getItemCount() == 1);
        routesIn(dialog).getChildAt(0).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("Pokhara", from.getText().toString());

        to.performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        RecyclerView routes2 = routesIn(second);
        // With no filter, the second row of the list is Kathmandu.
        routes2.getChildAt(1).performClick();
        idle();
        assertEquals("Kathmandu", to.getText().toString());

        // The reverse button swaps the two fields, so From becomes Kathmandu and To becomes
        // Pokhara.
        home.findViewById(R.id.imageViewReverseButton).performClick();
        assertEquals("Kathmandu", from.getText().toString());
        assertEquals("Pokhara", to.getText().toString());

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        home.findViewById(R.id.buttonTomorrowDate).performClick();
        home.findViewById(R.id.buttonSearch).performClick();
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(TripsActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Kathmandu", search.getStringExtra("from"));
        // The trip date is sent as year, month and day joined by "-", with the zero-based Calendar
        // month plus one and no zero padding; month index 2 and day 7 give "-3-7".
        assertEquals(tomorrow.get(Calendar.YEAR) + "-" + (tomorrow.get(Calendar.MONTH) + 1) + "-" + tomorrow.get(Calendar.DAY_OF_MONTH),
                search.getStringExtra("tripDate"));

        home.findViewById(R.id.linearLayoutDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 10);
        // The picker takes the zero-based month, the same value Calendar holds, so no adjustment
        // is needed here.
        picker.updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The go icon also starts the search, and the date it sends is the one picked in the
        // dialog, not tomorrow's.
        home.findViewById(R.id.iVGo).performClick();
        assertEquals(later.get(Calendar.YEAR) + "-" + (later.get(Calendar.MONTH) + 1) + "-" + later.get(Calendar.DAY_OF_MONTH),
                shadowOf(app).getNextStartedActivity().getStringExtra("tripDate"));
    }

    @Test
    public void searchWithAnEmptyFieldMarksBothRequired() {
        BookBusTicket home = launch(BookBusTicket.class);
        home.findViewById(R.id.buttonSearch).performClick();
        assertEquals("required!", ((EditText) home.findViewById(R.id.editTextViewFrom)).getError().toString());
        assertEquals("required!", ((EditText) home.findViewById(R.id.editTextViewTo)).getError().toString());
        // If either field is empty, no activity is started.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void drawerOpensAndClosesAndWhyUsShowsAndCloses() {
        BookBusTicket home = launch(BookBusTicket.class);
        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
        // Opening without animation makes `isDrawerOpen` true at once, so the assertion after it
        // does not have to wait.
        drawer.openDrawer(Gravity.START, false);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        NavigationView menu = home.findViewById(R.id.navigation_menu);
        menu.getMenu().performIdentifierAction(R.id.home, 0);
        // The drawer slides shut frame by frame; a phone's draw passes step it with computeScroll.
        waitFor("the drawer to close", () -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(Gravity.START);
        });

        home.findViewById(R.id.btnWhy).performClick();
        Dialog why = ShadowDialog.getLatestDialog();
        assertTrue(why.isShowing());
        why.findViewById(R.id.imageViewClose).performClick();
        idle();
        assertFalse(why.isShowing());
    }

    @Test
    public void serverDownShowsTheErrorDialog() {
        BookBusTicket home = launch(BookBusTicket.class);
        // With the server stopped before the From field is clicked, loading the routes fails and
        // the error dialog appears instead of the routes list. The dialog's text is also the
        // assertion message, so a failure shows what was actually displayed.
        server.stop();
        home.findViewById(R.id.editTextViewFrom).performClick();
        Dialog error = waitForDialog();
        assertTrue(textOf(error), textOf(error).contains("Could not reach the server"));
    }
}
