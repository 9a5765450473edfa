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
    /** A manager of Sunpeak Transit (the user settings' contact 21). */
    protected static final String MANAGER = "9841234567";
    /** Counter staff of Sunpeak Transit, by the second number of contact 22. */
    protected static final String COUNTER = "9801111111";

    protected void signedIn(String mobileNo) throws IOException {
        writeDeviceId(DEVICE);
        JsonObject device = new JsonObject();
        device.addProperty("mobileSrlNo", DEVICE);
        device.addProperty("mobileNo", mobileNo);
        server.data().seed("operator").getAsJsonArray("devices").add(device);
        AppUtils.getPreferences(app).edit().putBoolean("loggedIn", true).apply();
    }

    /** Makes the number a contact of Himal Express too, so it works for both operators. */
    protected void alsoForHimalExpress(String mobileNo) {
        JsonObject contact = new JsonObject();
        contact.addProperty("id", 95);
        contact.addProperty("operatorId", 368);
        contact.addProperty("contact_name", "Second Desk");
        contact.addProperty("mobile1", mobileNo);
        contact.addProperty("mobile2", "");
        contact.addProperty("verified", true);
        contact.addProperty("roleProfileId", 3);
        server.data().seed("templates").getAsJsonArray("contacts").add(contact);
    }
}
