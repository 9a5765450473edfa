package com.velvilix.roadwaystravel.operator;

import com.google.gson.JsonObject;
import com.velvilix.roadwaystravel.AppTestBase;
import com.velvilix.roadwaystravel.utilities.AppUtils;

import org.robolectric.annotation.Config;

import java.io.IOException;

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
}
