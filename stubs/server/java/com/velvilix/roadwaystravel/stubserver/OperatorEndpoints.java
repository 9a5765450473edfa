/*
 * Part of the stub server (see StubServer): the endpoints of the operator sign-in and home:
 * register, verifyOperator, startup, operator trips, notification history, QR payment log.
 * Operator users (the operators each works for, their rights and booking settings), signed-in
 * devices, tokens waiting to be verified, the push outbox, past notifications and QR payments
 * live in the seed "operator". A token goes to the device the way the real server pushes it: as
 * the "message" data field of a push in the outbox, which runs and tests read and hand to the
 * app's messaging service.
 */
package com.velvilix.roadwaystravel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import static com.velvilix.roadwaystravel.stubserver.HomeEndpoints.fail;
import static com.velvilix.roadwaystravel.stubserver.HomeEndpoints.ok;
import static com.velvilix.roadwaystravel.stubserver.HomeEndpoints.operator;
import static com.velvilix.roadwaystravel.stubserver.HomeEndpoints.text;

final class OperatorEndpoints {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StubServer server) {
        StubData data = server.data();
        server.on("POST", "operator/register", call -> {
            JsonObject body = call.json();
            String device = text(body, "mobileSrlNo");
            if (device.isEmpty()) {
                return fail("This device has no id.");
            }
            String mobileNo = text(body, "mobileNo");
            if (find(data, "users", "mobileNo", mobileNo) == null) {
                return fail("The number " + mobileNo + " is not registered with any operator.");
            }
            String token = String.format("%06d", RANDOM.nextInt(1000000));
            JsonArray pending = data.seed("operator").getAsJsonArray("pending");
            pending.remove(find(data, "pending", "mobileSrlNo", device));
            JsonObject waiting = new JsonObject();
            waiting.addProperty("mobileSrlNo", device);
            waiting.addProperty("mobileNo", mobileNo);
            waiting.addProperty("token", token);
            pending.add(waiting);
            JsonObject message = new JsonObject();
            message.addProperty("title", "Verification Token");
            message.addProperty("message", token);
            JsonObject push = new JsonObject();
            push.addProperty("to", device);
            push.addProperty("message", message.toString());
            data.seed("operator").getAsJsonArray("outbox").add(push);
            JsonObject answer = ok();
            answer.addProperty("message", "A verification token has been sent to this device.");
            return answer;
        });
        server.on("POST", "operator/verifyOperator", call -> {
            JsonObject body = call.json();
            JsonObject waiting = find(data, "pending", "mobileSrlNo", text(body, "mobileSrlNo"));
            if (waiting == null || !waiting.get("token").getAsString().equals(text(body, "token"))) {
                return fail("The verification token is not valid.");
            }
            data.seed("operator").getAsJsonArray("pending").remove(waiting);
            JsonArray devices = data.seed("operator").getAsJsonArray("devices");
            devices.remove(find(data, "devices", "mobileSrlNo", waiting.get("mobileSrlNo").getAsString()));
            waiting.remove("token");
            devices.add(waiting);
            JsonObject answer = ok();
            answer.addProperty("message", "Verified.");
            return answer;
        });
        server.on("GET", "configure/startup/", call -> {
            JsonObject user = userOf(data, call.rest());
            if (user == null) {
                return fail("This device is not registered. Please log in again.");
            }
            JsonObject answer = ok();
            JsonArray operators = new JsonArray();
            for (JsonElement id : user.getAsJsonArray("operators")) {
                operators.add(operator(data, id.getAsString()).deepCopy());
            }
            answer.add("operators", operators);
            answer.add("roles", user.get("roles"));
            for (Map.Entry<String, JsonElement> setting : user.getAsJsonObject("settings").entrySet()) {
                answer.add(setting.getKey(), setting.getValue());
            }
            return answer;
        });
        server.on("POST", "operator/trips", call -> {
            JsonObject body = call.json();
            String operatorId = text(body, "operatorId");
            if (!worksFor(userOf(data, text(body, "mobileSrlNo")), operatorId)) {
                return fail("You have no access to the trips of operator " + operatorId + ".");
            }
            JsonArray trips = new JsonArray();
            for (String tripId : data.tripsOn(LocalDate.parse(text(body, "date"), StubData.DATE), Integer.valueOf(operatorId))) {
                trips.add(trip(server, tripId));
            }
            JsonObject answer = ok();
            answer.add("trips", trips);
            return answer;
        });
        server.on("GET", "operatorControl/fcmHistory/", call -> {
            JsonObject user = userOf(data, call.rest());
            if (user == null) {
                return fail("This device is not registered. Please log in again.");
            }
            JsonArray detail = new JsonArray();
            for (JsonElement element : data.seed("operator").getAsJsonArray("notifications")) {
                JsonObject notification = element.getAsJsonObject();
                if (worksFor(user, notification.get("operatorId").getAsString())) {
                    JsonObject row = new JsonObject();
                    row.add("sent_date", notification.get("sent_date"));
                    row.add("title", notification.get("title"));
                    row.addProperty("body", notification.get("body").toString());
                    detail.add(row);
                }
            }
            JsonObject answer = ok();
            answer.add("detail", detail);
            return answer;
        });
        server.on("GET", "operatorControl/paymentLogReport/", call -> {
            JsonArray detail = new JsonArray();
            for (JsonElement element : data.seed("operator").getAsJsonArray("paymentLogs")) {
                if (element.getAsJsonObject().get("operatorId").getAsString().equals(call.rest())) {
                    detail.add(element);
                }
            }
            if (detail.size() == 0) {
                return fail("No QR payment has been received yet.");
            }
            JsonObject answer = ok();
            answer.add("detail", detail);
            return answer;
        });
    }

    /** A running trip as the operator screens read it (OpTripDto), its seats as they are now. */
    private static JsonObject trip(StubServer server, String tripId) {
        StubData data = server.data();
        JsonObject template = data.templateOfTrip(tripId);
        JsonObject trip = new JsonObject();
        trip.addProperty("id", tripId);
        trip.addProperty("route", template.get("from").getAsString() + " - " + template.get("to").getAsString());
        trip.add("busType", template.get("busType"));
        trip.add("operator", template.get("busName"));
        trip.add("busNo", template.get("busNo"));
        trip.addProperty("date", data.dateOfTrip(tripId).format(StubData.DATE));
        String faceImage = template.get("faceImage").getAsString();
        trip.addProperty("faceImage", faceImage.isEmpty() ? "" : server.imageUrl(faceImage));
        trip.add("departureTime", template.get("departureTime"));
        boolean multiPrice = template.get("multiPrice").getAsBoolean();
        StringBuilder prices = new StringBuilder();
        for (JsonElement price : template.getAsJsonArray("ticketPriceList")) {
            prices.append(prices.length() > 0 ? "," : "").append(price.getAsJsonObject().get("priceInRs").getAsString());
        }
        trip.addProperty("ticketPrice", multiPrice ? prices.toString() : template.get("ticketPrice").getAsString());
        trip.addProperty("multiDetail", String.valueOf(multiPrice));
        trip.add("inputTypeCode", template.get("inputTypeCode"));
        JsonObject grid = SeatEndpoints.layout(data, tripId, "");
        trip.add("noOfColumn", grid.get("noOfColumn"));
        int total = 0, booked = 0;
        for (JsonElement seat : grid.getAsJsonArray("seatLayout")) {
            total += "na".equals(seat.getAsJsonObject().get("displayName").getAsString()) ? 0 : 1;
            booked += "Yes".equals(seat.getAsJsonObject().get("bookingStatus").getAsString()) ? 1 : 0;
        }
        trip.addProperty("totalSeat", total);
        trip.addProperty("bookedSeat", booked);
        trip.add("seatLayout", grid.get("seatLayout"));
        for (String list : List.of("pickupPoint", "dropPoint", "midPoint", "ticketPriceList", "passengerDetail")) {
            trip.add(list, template.get(list).deepCopy());
        }
        return trip;
    }

    /** The operator user signed in on a device, or null when the device is not signed in. */
    private static JsonObject userOf(StubData data, String device) {
        JsonObject signedIn = find(data, "devices", "mobileSrlNo", device);
        return signedIn == null ? null : find(data, "users", "mobileNo", signedIn.get("mobileNo").getAsString());
    }

    private static boolean worksFor(JsonObject user, String operatorId) {
        if (user != null) {
            for (JsonElement id : user.getAsJsonArray("operators")) {
                if (id.getAsString().equals(operatorId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The entry of a list in the seed "operator" whose key has this value, or null. */
    private static JsonObject find(StubData data, String list, String key, String value) {
        for (JsonElement element : data.seed("operator").getAsJsonArray(list)) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
