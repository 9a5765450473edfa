/*
 * Tests the push messaging service by calling onMessageReceived directly and reading back what the
 * shadowed NotificationManager posted. Each valid push carries a single data key, "message", whose
 * value is a JSON string with a title and a nested JSON string of content. The first test posts
 * two pushes and expects two notifications. It then launches the trips screen with the older
 * notification's saved intent to check that its own content shows. The second test sends malformed
 * pushes, then a valid one, and expects only the valid one to be posted.
 */
package com.velvilix.roadwaystravel.operator;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.OpTripsActivity;
import com.velvilix.roadwaystravel.services.FCMListenerService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends OperatorTestBase {

    @Test
    public void eachPushIsNotifiedWithItsHeadingAndTappingAnOlderOneShowsItsOwnContentOnTheTrips() throws Exception {
        signedIn(MANAGER);
        JSONObject ticket = new JSONObject().put("bus", "Sunpeak Deluxe").put("journey", "Kathmandu - Pokhara")
                .put("journeydate", "2024-05-20").put("name", "Maya Tamang").put("phone", "9841000009")
                .put("seats", "B1").put("pickuppoint", "Kathmandu Ring Road");
        push("Ticket Issuance Alert", ticket);
        push("Add Bus No Remainder", new JSONObject().put("busName", "Sunpeak Express").put("busNumber", ""));

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, posted.size());
        // The test does not rely on the list's order: it takes whichever entry is titled "Ticket
        // Issued Alert" (the heading sent was "Ticket Issuance Alert"), and the next line confirms
        // that a match was found.
        Notification older = posted.get(0).extras.getString(Notification.EXTRA_TITLE).equals("Ticket Issued Alert") ? posted.get(0) : posted.get(1);
        assertEquals("Ticket Issued Alert", older.extras.getString(Notification.EXTRA_TITLE));

        // getSavedIntent unwraps the PendingIntent, so the trips screen starts exactly as it would
        // if the notification were tapped.
        launch(OpTripsActivity.class, shadowOf(older.contentIntent).getSavedIntent());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(textOf(shown), textOf(shown).contains("Ticket Issued Alert"));
        assertTrue(textOf(shown), textOf(shown).contains("Maya Tamang"));
        assertTrue(textOf(shown), textOf(shown).contains("Kathmandu Ring Road"));
    }

    @Test
    public void aPushWithoutItsMessageOrATitleIsDroppedAndTheNextOneStillShows() throws Exception {
        FCMListenerService service = Robolectric.setupService(FCMListenerService.class);
        // Has no "message" key at all, so it must be dropped without a notification.
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("notice", "Bus delayed").build());
        // Has a "message" key, but its JSON holds no title, so it too must be dropped.
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("message", new JSONObject().put("message", "{}").toString()).build());
        // A valid push sent after the bad ones shows that they did not stop later messages from
        // being handled.
        push("Chalani Report", new JSONObject().put("busName", "Sunpeak Express"));
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Chalani Report", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    private void push(String title, JSONObject content) throws Exception {
        // The content is serialized into a string inside the outer JSON, so the service must parse
        // two levels.
        String message = new JSONObject().put("title", title).put("message", content.toString()).toString();
        // Each push gets a freshly set-up service instance.
        Robolectric.setupService(FCMListenerService.class).onMessageReceived(
                new RemoteMessage.Builder("app").addData("message", message).build());
    }
}
