package com.velvilix.roadwaystravel.templates;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.OperatorTestBase;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.OpTripsActivity;

import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Starts the operator's screens the way a signed-in user reaches them: from the trips screen. */
abstract class OperatorScreens extends OperatorTestBase {

    /** The trips screen of the signed-in user, once its trips have come. */
    OpTripsActivity trips() {
        OpTripsActivity trips = launch(OpTripsActivity.class);
        RecyclerView list = trips.findViewById(R.id.rVTrips);
        waitFor("the trips", () -> list.getAdapter() != null);
        return trips;
    }

    /** Picks a menu item of the trips screen and opens the screen it starts. */
    <T extends Activity> T open(OpTripsActivity trips, int menuItem, Class<T> screen) {
        shadowOf(trips).clickMenuItem(menuItem);
        return follow(screen);
    }

    /** The row of a list that shows this text, once the list shows it. */
    View row(Activity screen, int list, String text) {
        return row((RecyclerView) screen.findViewById(list), text);
    }

    View row(Dialog dialog, int list, String text) {
        return row((RecyclerView) dialog.findViewById(list), text);
    }

    View row(RecyclerView list, String text) {
        View[] found = new View[1];
        int[] next = {0};
        waitFor("a row showing " + text, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (textOf(list.getChildAt(i)).contains(text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            // Rows off the screen are laid out once scrolled to.
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                list.scrollToPosition(next[0]++ % list.getAdapter().getItemCount());
            }
            return false;
        });
        return found[0];
    }

    /** Waits for an alert showing this text and presses its first button (OK). */
    void answer(String text) {
        waitFor("an alert showing " + text, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && textOf(ShadowDialog.getLatestDialog()).contains(text));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
