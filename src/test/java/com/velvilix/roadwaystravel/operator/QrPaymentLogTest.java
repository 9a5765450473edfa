/*
 * Checks the QR payment log screen without an operator sign-in. It expects a first row built from
 * the seeded payments. After both seeded entries are removed, a relaunch must show the info panel
 * with the no-payments message and its retry label.
 */
package com.velvilix.roadwaystravel.operator;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.AppTestBase;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.qr.QrPaymentLogActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class QrPaymentLogTest extends AppTestBase {

    @Test
    public void theOperatorsPaymentsListAndWithNoneTheServersMessageShows() {
        QrPaymentLogActivity screen = launch(QrPaymentLogActivity.class);
        RecyclerView rows = screen.findViewById(R.id.rVPaymentLog);
        waitFor("the payments", () -> rows.getAdapter() != null && rows.getChildCount() == 2);
        assertEquals("2024-05-12 09:02\nRs. 2400\nTKT0911\nQR7F2K91\n", textOf(rows.getChildAt(0)));

        // The first half showed two rows, so removing index 0 twice leaves the payment list empty.
        server.data().seed("operator").getAsJsonArray("paymentLogs").remove(0);
        server.data().seed("operator").getAsJsonArray("paymentLogs").remove(0);
        // A fresh launch is needed because the screen loads the list only when it starts.
        View info = launch(QrPaymentLogActivity.class).findViewById(R.id.lLInfo);
        waitFor("the message", () -> info.getVisibility() == View.VISIBLE);
        assertEquals("No QR payment has been received yet.\nRetry\n", textOf(info));
    }
}
