package com.velvilix.roadwaystravel.operator;

import android.bluetooth.BluetoothDevice;

import com.google.gson.JsonObject;
import com.velvilix.roadwaystravel.AppTestBase;
import com.velvilix.roadwaystravel.utilities.AppUtils;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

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
     * The printer's socket, answering a connect only after 2 s: a screen waiting for it would
     * stand still till then. The host gives every socket to the device this same one.
     */
    protected ShadowBluetoothSocket slowPrinterSocket(BluetoothDevice printer) throws IOException {
        ShadowBluetoothSocket socket = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID()));
        socket.blockConnect();
        new Timer(true).schedule(new TimerTask() {
            public void run() {
                socket.unblockConnect();
            }
        }, 2000);
        return socket;
    }
}
