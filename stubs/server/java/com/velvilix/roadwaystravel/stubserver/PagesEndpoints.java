/*
 * Part of the stub server (see StubServer): the endpoints of the customer pages: ticket mail, complaint, about us, operator contacts.
 * Complaints and sent mails are kept in the "pages" seed's complaints and mails lists.
 */
package com.velvilix.roadwaystravel.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.velvilix.roadwaystravel.stubserver.HomeEndpoints.text;

final class PagesEndpoints {
    static void register(StubServer server) {
        StubData data = server.data();
        server.on("POST", "generic/ticketMail", call -> {
            JsonObject body = call.json();
            String email = text(body, "emailAddress");
            String serial = text(body, "ticketSerailNumber");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) {
                return HomeEndpoints.fail("Invalid email address.");
            }
            StubData.Ticket ticket = data.ticket(serial);
            if (ticket == null || !ticket.booked) {
                return HomeEndpoints.fail("No issued ticket " + serial + ".");
            }
            JsonObject mail = new JsonObject();
            mail.addProperty("to", email);
            mail.addProperty("ticket", serial);
            data.seed("pages").getAsJsonArray("mails").add(mail);
            JsonObject answer = HomeEndpoints.ok();
            answer.addProperty("message", "Ticket " + serial + " has been sent to " + email + ".");
            return answer;
        });
        // Answers status "success" or "failed" as text, the form the complaint screen reads.
        server.on("POST", "generic/customerReview", call -> {
            JsonObject body = call.json();
            JsonObject answer = new JsonObject();
            for (String key : new String[]{"name", "mobileNumber", "category", "review"}) {
                if (text(body, key).trim().isEmpty()) {
                    answer.addProperty("status", "failed");
                    answer.addProperty("message", "The " + key + " is missing.");
                    return answer;
                }
            }
            if (!text(body, "mobileNumber").trim().matches("\\d{10}")) {
                answer.addProperty("status", "failed");
                answer.addProperty("message", "Invalid mobile number.");
                return answer;
            }
            data.seed("pages").getAsJsonArray("complaints").add(body);
            answer.addProperty("status", "success");
            answer.addProperty("message", "Thank you, " + text(body, "name") + ". Your complaint has been received; we will call you on "
                    + text(body, "mobileNumber") + ".");
            return answer;
        });
        server.on("GET", "configure/aboutUs/", call -> {
            JsonElement page = data.seed("pages").getAsJsonObject("aboutUs").get(call.rest());
            if (HomeEndpoints.operator(data, call.rest()) == null || page == null) {
                return HomeEndpoints.fail("No about page for operator " + call.rest());
            }
            JsonObject answer = HomeEndpoints.ok();
            answer.add("aboutUs", page);
            return answer;
        });
        server.on("GET", "configure/operatorContact/", call -> {
            JsonElement contacts = data.seed("pages").getAsJsonObject("contacts").get(call.rest());
            if (HomeEndpoints.operator(data, call.rest()) == null || contacts == null) {
                return HomeEndpoints.fail("No contacts for operator " + call.rest());
            }
            JsonObject answer = HomeEndpoints.ok();
            answer.add("detail", contacts);
            return answer;
        });
    }
}
