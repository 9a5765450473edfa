/*
 * Tests the splash screen's start-up check for a signed-in operator. With the seeded data it moves
 * on to the trips screen. When the server reports another version, it shows an outdated dialog and
 * starts nothing. When the server is stopped, it shows the retry label instead and also starts
 * nothing.
 */
package com.velvilix.roadwaystravel.operator;

import android.app.Dialog;
import android.view.View;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.customer.activities.SplashActivity;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.OpTripsActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends OperatorTestBase {

    @Test
    public void aSignedInStartPassesTheVersionCheckToTheTrips() throws Exception {
        signedIn(MANAGER);
        launch(SplashActivity.class);
        waitFor("the splash screen to move on", () -> shadowOf(app).peekNextStartedActivity() != null);
        follow(OpTripsActivity.class);
    }

    @Test
    public void anotherVersionShowsOutdatedAndAServerErrorTheRetryLabel() throws Exception {
        signedIn(MANAGER);
        // The seeded home data now reports version "23" to the app's version check.
        server.data().seed("home").addProperty("version", "23");
        launch(SplashActivity.class);
        Dialog outdated = waitForDialog();
        assertTrue(textOf(outdated), textOf(outdated).contains("outdated"));
        // getNextStartedActivity consumes the queue, and null shows the splash screen did not move
        // on.
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the stub server down the request fails, which is the case that should show the
        // retry label.
        server.stop();
        SplashActivity splash = launch(SplashActivity.class);
        waitFor("the retry label", () -> splash.findViewById(R.id.tVTryAgain).getVisibility() == View.VISIBLE);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
