/*
 * Part of the stub server (see StubServer): the endpoints of the customer booking: booking/trips, refresh, book, passengerInfo, paymentConfirm, cancelQueue.
 * A customer's booking is a ticket that holds its seats from book until paymentConfirm books them
 * or cancelQueue frees them; a held or booked seat shows "Yes" to every later caller.
 */
package com.velvilix.roadwaystravel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import static com.velvilix.roadwaystravel.stubserver.HomeEndpoints.fail;
import static com.velvilix.roadwaystravel.stubserver.HomeEndpoints.ok;
import static com.velvilix.roadwaystravel.stubserver.HomeEndpoints.operator;
import static com.velvilix.roadwaystravel.stubserver.HomeEndpoints.text;

final class BookingEndpoints {
    private static final String[] DETAIL_KEYS = {"passengerTypeDetail", "passengerPriceDetail", "passengerFullDetail"};

    /**
     * Registers the six handlers on the server's router. Each handler reads a JSON body, or for
     * refresh the rest of the path, and checks it. It answers fail(message) on the first problem,
     * or ok() with its fields added. The handlers share state only through the server's StubData.
     * The flow runs in order: book makes a ticket, passengerInfo fills its details, and then
     * paymentConfirm books it or cancelQueue releases it.
     */
    static void register(StubServer server) {
        StubData data = server.data();
        server.on("POST", "booking/trips", call -> {
            JsonObject body = call.json();
            String opId = text(body, "opId");
            // The operator is checked before the date is parsed. A request with both an unknown
            // operator and a bad date therefore reports only the operator.
            if (operator(data, opId) == null) {
                return fail("No operator " + opId);
            }
            LocalDate date;
            try {
                // The date must match the StubData.DATE pattern. Any other text fails, and the
                // failure echoes the raw text.
                date = LocalDate.parse(text(body, "date"), StubData.DATE);
            } catch (DateTimeParseException e) {
                return fail("Invalid date " + text(body, "date"));
            }
            JsonArray trips = new JsonArray();
            for (String tripId : data.tripsOn(date, Integer.valueOf(opId))) {
                JsonObject template = data.templateOfTrip(tripId);
                // From and to are compared without regard to case, so "pokhara" matches a
                // template's "Pokhara". Trips on the date but on another route are left out. When
                // no trip matches, the answer is still ok() with an empty trips array.
                if (template.get("from").getAsString().equalsIgnoreCase(text(body, "from"))
                        && template.get("to").getAsString().equalsIgnoreCase(text(body, "to"))) {
                    trips.add(trip(server, data, tripId, template));
                }
            }
            JsonObject answer = ok();
            answer.add("trips", trips);
            return answer;
        });
        server.on("GET", "booking/refresh/", call -> {
            // The trip id is whatever call.rest() gives for the path after the prefix. A known
            // trip answers only its current noOfColumn and seatLayout on top of ok().
            if (data.templateOfTrip(call.rest()) == null) {
                return fail("No trip " + call.rest());
            }
            return layout(data, call.rest(), ok());
        });
        server.on("POST", "booking/book", call -> {
            JsonObject body = call.json();
            String tripId = text(body, "id");
            JsonObject template = data.templateOfTrip(tripId);
            if (template == null) {
                return fail("No trip " + tripId);
            }
            List<String> seats = new ArrayList<>();
            if (body.has("seat")) {
                body.getAsJsonArray("seat").forEach(seat -> seats.add(seat.getAsString()));
            }
            // A body with no "seat" key and a body with an empty seat array both get this same
            // failure.
            if (seats.isEmpty()) {
                return fail("Please select a seat.");
            }
            StubData.Ticket ticket;
            try {
                // When queue refuses the seats it throws IllegalArgumentException. Its message
                // goes back to the app as the failure text, and no ticket is made.
                ticket = data.queue(tripId, seats, true);
            } catch (IllegalArgumentException e) {
                return fail(e.getMessage());
            }
            JsonArray boardingPoints = new JsonArray();
            // The placeholder always comes first. The template's pickup addresses follow in
            // template order, so index 0 of the app's list is never a real point.
            boardingPoints.add("--Select--");
            for (JsonElement point : template.getAsJsonArray("pickupPoint")) {
                boardingPoints.add(point.getAsJsonObject().get("pointAddress").getAsString());
            }
            JsonObject answer = ok();
            answer.addProperty("ticketSrlNo", ticket.serial);
            answer.add("boardingPoints", boardingPoints);
            return answer;
        });
        server.on("POST", "booking/passengerInfo", call -> {
            JsonObject body = call.json();
            StubData.Ticket ticket = data.ticket(text(body, "ticketSrlNo"));
            // The hold is checked before the contact number. A stale or foreign ticket therefore
            // reports the hold problem even when the contact number is also empty.
            String problem = heldProblem(ticket, text(body, "id"));
            if (problem != null) {
                return fail(problem);
            }
            JsonObject template = data.templateOfTrip(ticket.tripId);
            if (text(body, "contactNumber").isEmpty()) {
                return fail("Contact number is required.");
            }
            JsonArray passengers = new JsonArray();
            // Each key in DETAIL_KEYS that the body carries overwrites the list. If several are
            // present, the last one in DETAIL_KEYS order wins; if none is present, the list stays
            // empty.
            for (String key : DETAIL_KEYS) {
                if (body.has(key)) {
                    passengers = body.getAsJsonArray(key);
                }
            }
            String name = text(body, "name");
            // For a single-price trip the total is ticketPrice times the number of held seats, for
            // example 1200 × 3 = 3600. Passenger rows then add nothing. For a multiPrice trip the
            // total starts at 0, and each passenger row adds the priceInRs of its type, for
            // example 800 + 500 = 1300.
            double amount = template.get("multiPrice").getAsBoolean() ? 0
                    : template.get("ticketPrice").getAsDouble() * ticket.seats.size();
            for (JsonElement element : passengers) {
                JsonObject passenger = element.getAsJsonObject();
                // When the body's name is empty, the first passenger row with a non-empty name
                // supplies it. Later rows leave it unchanged.
                if (name.isEmpty()) {
                    name = text(passenger, "name");
                }
                if (template.get("multiPrice").getAsBoolean()) {
                    JsonObject price = price(template, text(passenger, "id"));
                    if (price == null) {
                        // This failure returns before anything is stored, so the ticket's details
                        // stay as they were.
                        return fail("Please select the passenger type for seat " + text(passenger, "seat") + ".");
                    }
                    amount += price.get("priceInRs").getAsDouble();
                }
            }
            JsonObject passenger = new JsonObject();
            passenger.addProperty("name", name);
            passenger.addProperty("phone", text(body, "contactNumber"));
            passenger.addProperty("email", text(body, "email"));
            passenger.addProperty("pickup", text(body, "boardingPoint"));
            passenger.addProperty("amount", amount);
            passenger.addProperty("bookedBy", "Online");
            // Each successful call replaces the stored passenger and passengers. A repeated
            // passengerInfo therefore overwrites the earlier one rather than adding to it.
            ticket.details.add("passenger", passenger);
            ticket.details.add("passengers", passengers);
            // The merchant credentials come from the "booking" seed, keyed by the template's
            // operatorId. They are handed back for the app's payment step.
            JsonObject merchant = data.seed("booking").getAsJsonObject("merchants").getAsJsonObject(template.get("operatorId").getAsString());
            JsonObject answer = ok();
            answer.add("merchant_id", merchant.get("merchant_id"));
            answer.add("merchant_secret", merchant.get("merchant_secret"));
            return answer;
        });
        server.on("POST", "booking/paymentConfirm", call -> {
            JsonObject body = call.json();
            StubData.Ticket ticket = data.ticket(text(body, "ticketSrlNo"));
            String problem = heldProblem(ticket, text(body, "id"));
            if (problem != null) {
                return fail(problem);
            }
            // Order matters here: confirming fails until passengerInfo has stored "passenger" on
            // this ticket.
            if (!ticket.details.has("passenger")) {
                return fail("Passenger details of ticket " + ticket.serial + " are missing.");
            }
            if (text(body, "refId").isEmpty()) {
                return fail("Payment reference is missing.");
            }
            ticket.details.addProperty("refId", text(body, "refId"));
            // Once booked, heldProblem reports "already booked". A second paymentConfirm or a
            // later cancelQueue on the same ticket then fails.
            data.book(ticket);
            JsonObject answer = ok();
            answer.addProperty("ticketSrlNo", ticket.serial);
            return answer;
        });
        server.on("POST", "booking/cancelQueue", call -> {
            JsonObject body = call.json();
            StubData.Ticket ticket = data.ticket(text(body, "ticketSrlNo"));
            String problem = heldProblem(ticket, text(body, "id"));
            if (problem != null) {
                return fail(problem);
            }
            // After the release, the answer carries the trip's fresh layout, so the app can redraw
            // the freed seats at once.
            data.release(ticket);
            return layout(data, ticket.tripId, ok());
        });
    }

    /** Why a ticket can't go on as a customer's unpaid hold on this trip, or null when it can. */
    private static String heldProblem(StubData.Ticket ticket, String tripId) {
        // A ticket that belongs to another trip gets the same message as an unknown serial. The
        // caller cannot tell the two cases apart.
        if (ticket == null || !ticket.tripId.equals(tripId)) {
            return "No seats are held for this ticket.";
        }
        return ticket.booked ? "Ticket " + ticket.serial + " is already booked." : null;
    }

    /**
     * Builds one search result from the template. Most fields are copied as they stand, while
     * image names become URLs through server.imageUrl. The current seat layout is added last.
     */
    private static JsonObject trip(StubServer server, StubData data, String tripId, JsonObject template) {
        JsonObject trip = new JsonObject();
        trip.addProperty("id", tripId);
        trip.addProperty("busType", template.get("busType").getAsString());
        trip.addProperty("operator", operator(data, template.get("operatorId").getAsString()).get("name").getAsString());
        trip.addProperty("date", data.dateOfTrip(tripId).format(StubData.DATE));
        trip.addProperty("departureTime", template.get("departureTime").getAsString());
        String faceImage = template.get("faceImage").getAsString();
        // An empty faceImage stays "" rather than being turned into a URL.
        trip.addProperty("faceImage", faceImage.isEmpty() ? "" : server.imageUrl(faceImage));
        trip.add("ticketPrice", template.get("ticketPrice"));
        trip.add("rating", template.get("rating"));
        trip.add("multiPrice", template.get("multiPrice"));
        trip.add("inputTypeCode", template.get("inputTypeCode"));
        trip.add("amenities", template.get("amenities"));
        JsonArray images = new JsonArray();
        template.getAsJsonArray("imgList").forEach(name -> images.add(server.imageUrl(name.getAsString())));
        trip.add("imgList", images);
        trip.add("ticketPriceList", template.get("ticketPriceList"));
        trip.add("passengerDetail", template.get("passengerDetail"));
        return layout(data, tripId, trip);
    }

    /** Adds a trip's noOfColumn and seatLayout as they stand now. */
    private static JsonObject layout(StubData data, String tripId, JsonObject answer) {
        JsonArray seats = new JsonArray();
        for (String name : data.layout(tripId)) {
            JsonObject seat = new JsonObject();
            seat.addProperty("displayName", name);
            // Each layout entry becomes one seat object. "na" keeps bookingStatus "na", a FREE
            // seat shows "No", and every other state shows "Yes". Held and booked seats therefore
            // look the same, for example "A1" while queued and "A1" after payment.
            seat.addProperty("bookingStatus", "na".equals(name) ? "na"
                    : data.seatState(tripId, name) == StubData.SeatState.FREE ? "No" : "Yes");
            seats.add(seat);
        }
        answer.add("noOfColumn", data.templateOfTrip(tripId).get("noOfColumn"));
        answer.add("seatLayout", seats);
        return answer;
    }

    /**
     * Scans ticketPriceList for the entry whose id string equals the passenger's id. It returns
     * the first match, or null when none matches; passengerInfo reports null as an unselected
     * passenger type.
     */
    private static JsonObject price(JsonObject template, String id) {
        for (JsonElement element : template.getAsJsonArray("ticketPriceList")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
