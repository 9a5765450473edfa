/*
 * Part of the stub server (see StubServer): the endpoints of the operator offline mode: offline start-up and upload.
 * A trip goes offline with its seats as they stand (a held or booked seat shows "Yes"); the
 * upload books the seats sold offline on the same StubData trip, one booked ticket per passenger.
 */
package com.velvilix.roadwaystravel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class OfflineEndpoints {
    static void register(StubServer server) {
        StubData data = server.data();

        // The trip's grid; this endpoint answers with an int status.
        server.on("GET", "configure/offlineStartup/", call -> {
            String tripId = call.rest();
            if (data.templateOfTrip(tripId) == null) {
                return HomeEndpoints.fail("No trip " + tripId);
            }
            JsonObject answer = SeatEndpoints.layout(data, tripId, "Trip ready for offline booking.");
            answer.addProperty("status", 1);
            return answer;
        });

        // All or none: a seat sold online meanwhile (or twice offline) refuses the whole upload.
        server.on("POST", "operator/offlineBook", call -> {
            JsonObject body = call.json();
            String tripId = body.has("id") ? body.get("id").getAsString() : null;
            if (data.templateOfTrip(tripId) == null) {
                return SeatEndpoints.fail("No trip " + tripId);
            }
            JsonArray passengers = body.has("passengerDetail") ? body.getAsJsonArray("passengerDetail") : new JsonArray();
            List<String> layout = data.layout(tripId);
            Set<String> wanted = new HashSet<>();
            for (JsonElement element : passengers) {
                for (JsonElement seat : element.getAsJsonObject().getAsJsonArray("seat")) {
                    String name = seat.getAsString();
                    if (!layout.contains(name) || "na".equals(name) || !wanted.add(name)
                            || data.seatState(tripId, name) != StubData.SeatState.FREE) {
                        return SeatEndpoints.fail("Seat " + name + " is no longer available.");
                    }
                }
            }
            for (JsonElement element : passengers) {
                JsonObject detail = element.getAsJsonObject();
                List<String> seats = new ArrayList<>();
                detail.getAsJsonArray("seat").forEach(seat -> seats.add(seat.getAsString()));
                StubData.Ticket ticket = data.queue(tripId, seats, false);
                JsonObject passenger = new JsonObject();
                passenger.add("name", detail.get("name"));
                passenger.add("phone", detail.get("contactNumber"));
                passenger.add("drop", detail.get("dropPoint"));
                passenger.addProperty("amount", seats.size() * (detail.get("price").getAsDouble() - detail.get("discount").getAsDouble()));
                passenger.addProperty("bookedBy", "Offline");
                ticket.details.add("passenger", passenger);
                ticket.details.addProperty("mobileSrlNo", body.has("mobileSrlNo") ? body.get("mobileSrlNo").getAsString() : "");
                data.book(ticket);
            }
            return SeatEndpoints.success(passengers.size() + " offline booking(s) saved.");
        });
    }
}
