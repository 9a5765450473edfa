/*
 * Part of the stub server (see StubServer): the endpoints of the operator seat booking: refresh, book, passengerInfo, cancelQueue, cancel, ticket PDF.
 * They work on StubData's trips, seats and tickets, the same seats the customer side books. A seat
 * held by a ticket (queued or booked) shows as booked ("Yes"), sold online when a customer holds it.
 */
package com.velvilix.roadwaystravel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static com.velvilix.roadwaystravel.stubserver.HomeEndpoints.text;

final class SeatEndpoints {
    static void register(StubServer server) {
        StubData data = server.data();

        server.on("POST", "operator/refresh", call -> {
            String tripId = text(call.json(), "id");
            if (data.templateOfTrip(tripId) == null) {
                return fail("No trip " + tripId);
            }
            return layout(data, tripId, "Seats loaded.");
        });

        // Queues the seats for a new ticket; bookStatus 2 (passenger details skipped) books them at once.
        server.on("POST", "operator/book", call -> {
            JsonObject body = call.json();
            String tripId = text(body, "id");
            if (data.templateOfTrip(tripId) == null) {
                return fail("No trip " + tripId);
            }
            List<String> seats = new ArrayList<>();
            if (body.has("seat")) {
                body.getAsJsonArray("seat").forEach(seat -> seats.add(seat.getAsString()));
            }
            if (seats.isEmpty()) {
                return fail("Please select at least one seat.");
            }
            StubData.Ticket ticket;
            try {
                ticket = data.queue(tripId, seats, false);
            } catch (IllegalArgumentException e) {
                return fail(e.getMessage());
            }
            ticket.details.addProperty("mobileSrlNo", text(body, "mobileSrlNo"));
            if (body.has("bookStatus") && body.get("bookStatus").getAsInt() == 2) {
                ticket.details.addProperty("skipDetails", true);
                data.book(ticket);
            }
            JsonObject answer = success("Seat(s) queued.");
            answer.addProperty("ticketSrlNo", ticket.serial);
            return answer;
        });

        // Books a queued ticket's seats for the passenger and answers with the new layout.
        server.on("POST", "operator/passengerInfo", call -> {
            JsonObject body = call.json();
            String tripId = text(body, "id");
            JsonObject template = data.templateOfTrip(tripId);
            StubData.Ticket ticket = data.ticket(text(body, "ticketSrlNo"));
            if (template == null || ticket == null || !ticket.tripId.equals(tripId) || ticket.byCustomer) {
                return fail("No queued ticket " + text(body, "ticketSrlNo") + " on this trip.");
            }
            if (ticket.booked) {
                return fail("Ticket " + ticket.serial + " is already booked.");
            }
            JsonObject mid = point(template, "midPoint", body, "midPointId");
            JsonObject pickup = point(template, "pickupPoint", body, "pickupPointId");
            JsonObject drop = point(template, "dropPoint", body, "dropPointId");
            if (mid == null && (pickup == null || drop == null)) {
                return fail("Please select both Pickup and Drop Points or a Mid Point.");
            }
            JsonArray rows = null;
            for (String key : new String[]{"passengerTypeDetail", "passengerPriceDetail", "passengerFullDetail"}) {
                if (body.has(key)) {
                    rows = body.getAsJsonArray(key);
                }
            }
            double amount;
            if (rows != null && template.get("multiPrice").getAsBoolean()) {
                JsonArray prices = priceList(template, mid, pickup, drop);
                amount = 0;
                for (JsonElement row : rows) {
                    JsonObject price = byId(prices, text(row.getAsJsonObject(), "id"));
                    if (price == null) {
                        return fail("Please select a passenger type for seat " + text(row.getAsJsonObject(), "seat") + ".");
                    }
                    amount += price.get("priceInRs").getAsDouble();
                }
            } else {
                amount = (number(body, "priceDefined") - number(body, "discount")) * ticket.seats.size();
            }
            JsonObject basic = body.has("passengerBasicDetail") && body.get("passengerBasicDetail").isJsonObject()
                    ? body.getAsJsonObject("passengerBasicDetail") : new JsonObject();
            JsonObject passenger = new JsonObject();
            passenger.addProperty("name", text(basic, "passengerName"));
            passenger.addProperty("phone", text(basic, "phoneNo"));
            passenger.addProperty("pickup", mid != null
                    ? mid.get("pointFrom").getAsString() + " - " + mid.get("pointTo").getAsString()
                    : pickup.get("pointAddress").getAsString());
            passenger.addProperty("drop", mid != null ? "" : drop.get("pointAddress").getAsString());
            passenger.addProperty("amount", amount);
            passenger.addProperty("bookedBy", text(basic, "agent").isEmpty() ? "Counter" : text(basic, "agent"));
            passenger.addProperty("remark", text(basic, "remark"));
            passenger.addProperty("ticketNo", text(basic, "ticketNo"));
            ticket.details.add("passenger", passenger);
            if (rows != null) {
                ticket.details.add("passengers", rows);
            }
            data.book(ticket);
            return layout(data, tripId, "Seat(s) booked successfully.");
        });

        // Drops the ticket that operator/book made, before its passenger was given.
        server.on("POST", "operator/cancelQueue", call -> {
            JsonObject body = call.json();
            StubData.Ticket ticket = data.ticket(text(body, "ticketSrlNo"));
            if (ticket == null || !ticket.tripId.equals(text(body, "id")) || ticket.byCustomer
                    || ticket.details.has("passenger")) {
                return HomeEndpoints.fail("No queued ticket " + text(body, "ticketSrlNo") + " to cancel.");
            }
            data.release(ticket);
            return HomeEndpoints.ok();
        });

        // Frees booked or queued seats, given as "A1,B2".
        server.on("POST", "operator/cancel", call -> {
            JsonObject body = call.json();
            String tripId = text(body, "id");
            if (data.templateOfTrip(tripId) == null) {
                return fail("No trip " + tripId);
            }
            List<String> seats = new ArrayList<>();
            for (String seat : text(body, "seats").split(",")) {
                if (!seat.trim().isEmpty()) {
                    seats.add(seat.trim());
                }
            }
            if (seats.isEmpty()) {
                return fail("Please select at least one seat.");
            }
            for (String seat : seats) {
                if (data.seatState(tripId, seat) == StubData.SeatState.FREE) {
                    return fail("Seat " + seat + " is not booked.");
                }
            }
            data.free(tripId, seats);
            return layout(data, tripId, "Seat(s) freed.");
        });

        server.on("GET", "operatorControl/pdfDownload/", call -> {
            StubData.Ticket ticket = data.ticket(call.rest());
            if (ticket == null || !ticket.booked) {
                return new StubServer.Raw(404, "application/json", "{\"status\":0,\"message\":\"No such ticket\"}".getBytes(StandardCharsets.UTF_8));
            }
            return new StubServer.Raw(200, "application/pdf", pdf(ticketLines(data, ticket)));
        });
    }

    static JsonObject success(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("message", message);
        return answer;
    }

    static JsonObject fail(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "fail");
        answer.addProperty("message", message);
        return answer;
    }

    /** A success answer with the trip's grid: noOfColumn and seatLayout. */
    static JsonObject layout(StubData data, String tripId, String message) {
        JsonObject answer = success(message);
        answer.addProperty("noOfColumn", data.templateOfTrip(tripId).get("noOfColumn").getAsInt());
        JsonArray seats = new JsonArray();
        for (String name : data.layout(tripId)) {
            StubData.Ticket ticket = "na".equals(name) ? null : data.ticketOfSeat(tripId, name);
            JsonObject seat = new JsonObject();
            seat.addProperty("displayName", name);
            seat.addProperty("bookingStatus", ticket == null ? "No" : "Yes");
            seat.addProperty("bookedByCustomer", ticket != null && ticket.byCustomer ? "Yes" : "No");
            seats.add(seat);
        }
        answer.add("seatLayout", seats);
        return answer;
    }

    private static double number(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsDouble() : 0;
    }

    private static JsonObject byId(JsonArray list, String id) {
        for (JsonElement element : list) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The template's point whose id the body names under idKey, or null. */
    private static JsonObject point(JsonObject template, String listKey, JsonObject body, String idKey) {
        return body.has(idKey) && !body.get(idKey).isJsonNull() ? byId(template.getAsJsonArray(listKey), text(body, idKey)) : null;
    }

    /** The passenger-type prices of the chosen points, as the app picks them. */
    private static JsonArray priceList(JsonObject template, JsonObject mid, JsonObject pickup, JsonObject drop) {
        if (mid != null) {
            return mid.getAsJsonArray("priceList");
        }
        if (pickup.get("routeFlg").getAsBoolean()) {
            return pickup.getAsJsonArray("priceList");
        }
        return drop.get("id").getAsInt() == 0 ? template.getAsJsonArray("ticketPriceList") : drop.getAsJsonArray("priceList");
    }

    static List<String> ticketLines(StubData data, StubData.Ticket ticket) {
        JsonObject template = data.templateOfTrip(ticket.tripId);
        JsonObject passenger = ticket.details.has("passenger") ? ticket.details.getAsJsonObject("passenger") : new JsonObject();
        List<String> lines = new ArrayList<>();
        lines.add("Ticket No.: " + ticket.serial);
        lines.add("Route: " + template.get("from").getAsString() + " - " + template.get("to").getAsString());
        lines.add("Journey Date: " + data.dateOfTrip(ticket.tripId).format(StubData.DATE));
        lines.add("Departure Time: " + template.get("departureTime").getAsString());
        lines.add("Bus: " + template.get("busType").getAsString() + ", " + template.get("busNo").getAsString());
        lines.add("Seat No.(s): " + String.join(",", ticket.seats));
        lines.add("Passenger Name: " + text(passenger, "name"));
        lines.add("Passenger Number: " + text(passenger, "phone"));
        lines.add("PickUp Point: " + text(passenger, "pickup"));
        lines.add("Total Price: Rs. " + text(passenger, "amount"));
        return lines;
    }

    /** A one-page PDF with the lines in Helvetica, one under another. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 800 Td 18 TL\n");
        for (String line : lines) {
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        text.append("ET\n");
        byte[] content = text.toString().getBytes(StandardCharsets.ISO_8859_1);
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + content.length + " >>\nstream\n" + new String(content, StandardCharsets.ISO_8859_1) + "endstream"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.size();
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            table.append(String.format("%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(out, table.toString());
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
