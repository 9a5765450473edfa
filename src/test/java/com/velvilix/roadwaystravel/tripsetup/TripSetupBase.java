package com.velvilix.roadwaystravel.tripsetup;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.OperatorTestBase;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.BusSetupActivity;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.OpTripsActivity;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts where an operator starts: signed in as the user with every right (the Nepali date
 * setting, operators 367 and 368), on the trips screen showing today's trips.
 */
abstract class TripSetupBase extends OperatorTestBase {
    protected OpTripsActivity trips;

    protected void openTrips() throws IOException {
        signedIn(MANAGER);
        trips = launch(OpTripsActivity.class);
        RecyclerView list = trips.findViewById(R.id.rVTrips);
        waitFor("today's trips", () -> list.getChildCount() > 0);
    }

    /** The row of today's trip in template order (0 is T101 Kathmandu - Pokhara). */
    protected View tripRow(int position) {
        RecyclerView list = trips.findViewById(R.id.rVTrips);
        list.scrollToPosition(position);
        waitFor("trip row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected BusSetupActivity openBusSetup() throws IOException {
        openTrips();
        tripRow(0).findViewById(R.id.tVBusSetup).performClick();
        return follow(BusSetupActivity.class);
    }

    protected <T extends Activity> T fromMenu(int item, Class<T> screen) throws IOException {
        openTrips();
        shadowOf(trips).clickMenuItem(item);
        return follow(screen);
    }

    /** Waits for the progress dialog to go, where a load shows nothing else. */
    protected void waitForLoad() {
        waitFor("the load to end", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Lets the screen draw, as a spinner hands on its new choice when laid out. */
    protected void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps a dialog button; the dialog hands the tap on through the main looper. */
    protected void press(Dialog dialog, int button) {
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(button).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(button).performClick();
        }
        idle();
    }

    /** Waits for a shown dialog with this text (a progress dialog may come first). */
    protected Dialog dialogShowing(String text) {
        waitFor("a dialog showing " + text, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && textOf(dialog).contains(text);
        });
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void choose(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no " + item + " to choose");
    }
}
