package com.velvilix.roadwaystravel.operator;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.AppTestBase;
import com.velvilix.roadwaystravel.utilities.AppUtils;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests that start as an operator already signed in on this device, as a verified token leaves
 * the app and the server; the screen is tall enough to show a day's trips at once.
 */
@Config(qualifiers = "h1200dp")
public abstract class OperatorTestBase extends AppTestBase {
    protected static final String DEVICE = "device-op-5";
    /** Works for both seeded operators with every right. */
    protected static final String MANAGER = "9841234567";
    /** Works for Sunpeak Transit alone, with few rights. */
    protected static final String COUNTER = "9801112233";

    protected void signedIn(String mobileNo) throws IOException {
        writeDeviceId(DEVICE);
        JsonObject device = new JsonObject();
        device.addProperty("mobileSrlNo", DEVICE);
        device.addProperty("mobileNo", mobileNo);
        server.data().seed("operator").getAsJsonArray("devices").add(device);
        AppUtils.getPreferences(app).edit().putBoolean("loggedIn", true).apply();
    }

    /**
     * Picks the printer in a print dialog and connects to it through a socket that answers only
     * after 2 s: the dialog must show it is connecting meanwhile, not stand still till then. The
     * host gives every socket to the device this same one, which is returned.
     */
    protected ShadowBluetoothSocket connectSlowly(Dialog dialog, BluetoothDevice printer) throws IOException {
        Spinner printers = dialog.findViewById(R.id.spinnerBTList);
        printers.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        printers.setSelection(1);
        ShadowBluetoothSocket socket = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID()));
        socket.blockConnect();
        new Timer(true).schedule(new TimerTask() {
            public void run() {
                socket.unblockConnect();
            }
        }, 2000);
        dialog.findViewById(R.id.lLConnectPrinter).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TextView status = dialog.findViewById(R.id.tVPrintStatus);
        assertEquals("Connecting with printer. Please wait...", status.getText().toString());
        waitFor("the printer to connect", () -> status.getText().toString().equals(app.getString(R.string.connected)));
        return socket;
    }
}
