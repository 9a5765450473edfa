/*
 * Tests operator sign-in from a new device. One test starts from the drawer of the customer home
 * screen, checks the empty-number error, and registers a known number. It then takes the token the
 * server queued in its outbox, delivers it through the messaging service, rejects a wrong token,
 * and accepts the sent one to reach today's trips. The other test registers an unknown number and
 * expects the server's refusal, with nothing pushed.
 */
package com.velvilix.roadwaystravel.operator;

import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velvilix.roadwaystravel.AppTestBase;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.customer.activities.BookBusTicket;
import com.velvilix.roadwaystravel.operator.activities.startup.RegistrationActivity;
import com.velvilix.roadwaystravel.operator.activities.startup.TokenValidationActivity;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.OpTripsActivity;
import com.velvilix.roadwaystravel.services.FCMListenerService;
import com.velvilix.roadwaystravel.utilities.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen lets all four trips be laid out together, which the child count check at the end
 * depends on.
 */
@Config(qualifiers = "h1200dp")
public class SignInTest extends AppTestBase {

    @Test
    public void signInFromTheDrawerWithThePushedTokenLandsOnTheTrips() throws Exception {
        writeDeviceId("device-new-5");
        BookBusTicket home = launch(BookBusTicket.class);
        ((NavigationView) home.findViewById(R.id.navigation_menu)).getMenu().performIdentifierAction(R.id.operatorLogin, 0);
        // peekNextStartedActivity leaves the started intent queued, so follow can take it
        // afterwards.
        waitFor("the login screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        RegistrationActivity registration = follow(RegistrationActivity.class);

        // The number field is still empty, so this click must only set the field error.
        registration.findViewById(R.id.btnRegister).performClick();
        assertEquals("Please enter your mobile number", ((TextInputLayout) registration.findViewById(R.id.iLMobileNo)).getError().toString());
        ((EditText) registration.findViewById(R.id.eTMobileNo)).setText("9841234567");
        registration.findViewById(R.id.btnRegister).performClick();
        waitFor("the token screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        follow(TokenValidationActivity.class);

        // The server pushes the token to this device; the messaging service brings up the token
        // screen with it.
        JsonArray outbox = server.data().seed("operator").getAsJsonArray("outbox");
        // The newest outbox entry is the push made for this registration, addressed to this
        // device's id.
        JsonObject push = outbox.get(outbox.size() - 1).getAsJsonObject();
        assertEquals("device-new-5", push.get("to").getAsString());
        // The server's message string is passed through unchanged, just as a real push would carry
        // it.
        Robolectric.setupService(FCMListenerService.class).onMessageReceived(
                new RemoteMessage.Builder("app").addData("message", push.get("message").getAsString()).build());
        TokenValidationActivity tokenScreen = follow(TokenValidationActivity.class);
        EditText token = tokenScreen.findViewById(R.id.eTToken);
        String sent = token.getText().toString();
        // The screen is filled in from the push, and the server's token is six characters long.
        assertEquals(6, sent.length());

        token.setText("wrong");
        tokenScreen.findViewById(R.id.btnVerify).performClick();
        Dialog refused = waitForDialog();
        assertTrue(textOf(refused), textOf(refused).contains("The verification token is not valid."));
        // A refused token must not even create the loggedIn key, not just leave it false.
        assertFalse(AppUtils.getPreferences(app).contains("loggedIn"));
        refused.dismiss();

        // The token taken from the push must be accepted, which sets loggedIn and opens the trips
        // screen.
        token.setText(sent);
        tokenScreen.findViewById(R.id.btnVerify).performClick();
        waitFor("the trips screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(AppUtils.getPreferences(app).getBoolean("loggedIn", false));
        OpTripsActivity trips = follow(OpTripsActivity.class);
        RecyclerView rows = trips.findViewById(R.id.rVTrips);
        // The number used is the manager's, whose first operator runs four trips today in the
        // seed.
        waitFor("today's trips", () -> rows.getAdapter() != null && rows.getChildCount() == 4);
        assertTrue(textOf(rows).contains("Kathmandu - Pokhara"));
    }

    @Test
    public void aNumberNoOperatorRegisteredIsRefusedWithTheServersMessage() throws Exception {
        writeDeviceId("device-new-5");
        RegistrationActivity registration = launch(RegistrationActivity.class);
        ((EditText) registration.findViewById(R.id.eTMobileNo)).setText("9811111111");
        registration.findViewById(R.id.btnRegister).performClick();
        Dialog refused = waitForDialog();
        assertTrue(textOf(refused), textOf(refused).contains("is not registered with any operator"));
        // An empty outbox shows that no token push was sent for the refused number.
        assertEquals(0, server.data().seed("operator").getAsJsonArray("outbox").size());
    }
}
