/*
 * Part of the stub server (see StubServer): the endpoints of the operator offline mode: offline start-up and upload.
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

        // The trip's seats as they stand when it goes offline: a seat held or booked is "Yes".
        server.on("GET", "configure/offlineStartup/", call -> {
            String tripId = call.rest();
            if (data.templateOfTrip(tripId) == null) {
                return HomeEndpoints.fail("No trip " + tripId);
            }
            JsonArray seatLayout = new JsonArray();
            for (String seat : data.layout(tripId)) {
                StubData.Ticket ticket = "na".equals(seat) ? null : data.ticketOfSeat(tripId, seat);
                JsonObject bean = new JsonObject();
                bean.addProperty("displayName", seat);
                bean.addProperty("bookingStatus", ticket == null ? "No" : "Yes");
                bean.addProperty("bookedByCustomer", ticket != null && ticket.byCustomer ? "Yes" : "No");
                seatLayout.add(bean);
            }
            JsonObject answer = HomeEndpoints.ok();
            answer.addProperty("noOfColumn", data.templateOfTrip(tripId).get("noOfColumn").getAsInt());
            answer.add("seatLayout", seatLayout);
            return answer;
        });

        // Books the seats sold offline, one ticket per passenger, all or none.
        server.on("POST", "operator/offlineBook", call -> {
            JsonObject body = call.json();
            String tripId = body.has("id") ? body.get("id").getAsString() : null;
            if (data.templateOfTrip(tripId) == null) {
                return HomeEndpoints.fail("No trip " + tripId);
            }
            JsonArray passengers = body.has("passengerDetail") ? body.getAsJsonArray("passengerDetail") : new JsonArray();
            List<String> layout = data.layout(tripId);
            Set<String> wanted = new HashSet<>();
            for (JsonElement element : passengers) {
                for (JsonElement seat : element.getAsJsonObject().getAsJsonArray("seat")) {
                    String name = seat.getAsString();
                    if (!layout.contains(name) || "na".equals(name) || !wanted.add(name)
                            || data.seatState(tripId, name) != StubData.SeatState.FREE) {
                        return HomeEndpoints.fail("Seat " + name + " is no longer available.");
                    }
                }
            }
            for (JsonElement element : passengers) {
                JsonObject detail = element.getAsJsonObject();
                List<String> seats = new ArrayList<>();
                detail.getAsJsonArray("seat").forEach(seat -> seats.add(seat.getAsString()));
                StubData.Ticket ticket = data.queue(tripId, seats, false);
                JsonObject passenger = new JsonObject();
                passenger.addProperty("name", detail.get("name").getAsString());
                passenger.addProperty("phone", detail.get("contactNumber").getAsString());
                passenger.addProperty("drop", detail.get("dropPoint").getAsString());
                passenger.addProperty("amount", seats.size() * (detail.get("price").getAsDouble() - detail.get("discount").getAsDouble()));
                passenger.addProperty("bookedBy", "Offline");
                ticket.details.add("passenger", passenger);
                data.book(ticket);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "success");
            answer.addProperty("message", passengers.size() + " offline bookings saved.");
            return answer;
        });
    }
}
