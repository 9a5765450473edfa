/*
 * Robolectric tests of the operator notifications screen. The first test signs in as the counter
 * user and waits until three rows are laid out. It checks their text, taps the second row to open
 * a summary dialog, then taps the third row for a reminder dialog, reading each back as the latest
 * dialog shown. The second test gives the device an id that is never added to the seeded devices,
 * and expects the server's error dialog plus the empty-list hint.
 */
package com.velvilix.roadwaystravel.operator;

import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.activities.NotificationsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NotificationsTest extends OperatorTestBase {

    @Test
    public void theOperatorsPastNotificationsListByType() throws Exception {
        signedIn(COUNTER);
        NotificationsActivity screen = launch(NotificationsActivity.class);
        RecyclerView rows = screen.findViewById(R.id.rVNotifications);
        // Both conditions are needed: the adapter is set only after the response arrives, and the
        // rows can be read only once three child views exist.
        waitFor("the notifications", () -> rows.getAdapter() != null && rows.getChildCount() == 3);
        assertEquals("Ticket Issuance Alert\n2024-05-12 08:15\nBus Name\nSunpeak Deluxe\nRoute\nKathmandu - Pokhara\n", textOf(rows.getChildAt(0)));
        assertTrue(textOf(rows.getChildAt(1)), textOf(rows.getChildAt(1)).contains("Bus Number\nBa 3 Kha 5678"));

        rows.getChildAt(1).performClick();
        idle();
        // idle() lets the click's work run on the main looper first, so the latest dialog is the
        // one this tap opened.
        Dialog chalani = ShadowDialog.getLatestDialog();
        RecyclerView summary = chalani.findViewById(R.id.rVChalaniSummary);
        waitFor("the chalani rows", () -> summary.getChildCount() == 2);
        assertEquals("Counter\n3\n4500\nA3,A4,B1\n", textOf(summary.getChildAt(0)));
        chalani.dismiss();

        // There is no idle() before this read, so the test relies on the reminder dialog being
        // shown within the click itself.
        rows.getChildAt(2).performClick();
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(textOf(reminder), textOf(reminder).contains("Add Bus Number Reminder"));
        assertTrue(textOf(reminder), textOf(reminder).contains("The bus number of this bus is not set yet"));
    }

    @Test
    public void aDeviceTheServerDoesNotKnowGetsItsMessage() throws Exception {
        writeDeviceId("device-unknown-5");
        NotificationsActivity screen = launch(NotificationsActivity.class);
        waitFor("the server's message", () -> ShadowDialog.getLatestDialog() != null);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(textOf(error), textOf(error).contains("This device is not registered"));
        // The placeholder layout's text is checked as a whole, so it must hold only the refresh
        // hint.
        assertEquals("Please pull to refresh!\n", textOf(screen.findViewById(R.id.lLNoNotifications)));
    }
}
