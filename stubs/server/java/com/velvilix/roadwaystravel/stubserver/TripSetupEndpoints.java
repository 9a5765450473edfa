/*
 * Part of the stub server (see StubServer): the endpoints of the operator trip setup, staff and
 * reports. Bus names, bus types, staff, bus numbers, reviews and the cancel history live in the
 * seed tripsetup.json; a trip's bus name, type and number are its template's (trips.json), so a
 * change shows on every screen that lists the trip. Reports and seat changes work on the trips,
 * seats and tickets of StubData.
 */
package com.velvilix.roadwaystravel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.velvilix.roadwaystravel.stubserver.HomeEndpoints.fail;
import static com.velvilix.roadwaystravel.stubserver.HomeEndpoints.ok;
import static com.velvilix.roadwaystravel.stubserver.HomeEndpoints.text;

final class TripSetupEndpoints {
    private static final int BUS_NAME = 1, BUS_TYPE = 2, STAFF_TYPE = 3, STAFF_MEMBER = 4;
    /** The app sends picked dates unpadded ("2024-3-5") and typed ones padded; both parse. */
    private static final DateTimeFormatter ANY_DATE = DateTimeFormatter.ofPattern("yyyy-M-d");

    static void register(StubServer server) {
        StubData data = server.data();

        server.on("POST", "operatorControl/dataTypeList", call -> {
            JsonObject body = call.json();
            JsonObject template = templateOf(data, text(body, "tripId"));
            if (template == null) {
                return fail("No trip " + text(body, "tripId"));
            }
            int operatorId = template.get("operatorId").getAsInt();
            JsonArray detail = new JsonArray();
            switch (body.get("typeId").getAsInt()) {
                case BUS_NAME:
                    for (JsonObject name : list(data, "busNames")) {
                        if (name.get("operatorId").getAsInt() == operatorId) {
                            detail.add(pair(name.get("id").getAsInt(), name.get("detail").getAsString()));
                        }
                    }
                    break;
                case BUS_TYPE:
                    for (JsonObject type : list(data, "busTypes")) {
                        detail.add(pair(type.get("id").getAsInt(), type.get("detail").getAsString()));
                    }
                    break;
                case STAFF_TYPE:
                    for (JsonObject type : list(data, "staffTypes")) {
                        detail.add(pair(type.get("id").getAsInt(), type.get("detail").getAsString()));
                    }
                    break;
                case STAFF_MEMBER:
                    List<Integer> onTrip = staffIds(data, text(body, "tripId"), template);
                    for (JsonObject member : list(data, "staff")) {
                        if (member.get("operatorId").getAsInt() == operatorId && !onTrip.contains(member.get("id").getAsInt())) {
                            detail.add(staffJson(member));
                        }
                    }
                    break;
                default:
                    return fail("Unknown type " + body.get("typeId"));
            }
            JsonObject answer = ok();
            answer.add("detail", detail);
            return answer;
        });

        server.on("POST", "operatorControl/updateTrip", call -> {
            JsonObject body = call.json();
            String tripId = text(body, "tripId");
            JsonObject template = templateOf(data, tripId);
            if (template == null) {
                return fail("No trip " + tripId);
            }
            for (JsonElement element : body.getAsJsonArray("changesDetail")) {
                JsonObject change = element.getAsJsonObject();
                int typeId = change.get("typeId").getAsInt();
                if (typeId == STAFF_MEMBER) {
                    List<Integer> ids = staffIds(data, tripId, template);
                    for (JsonElement id : change.getAsJsonArray("detailId")) {
                        JsonObject member = byId(list(data, "staff"), id.getAsInt());
                        if (member == null || member.get("operatorId").getAsInt() != template.get("operatorId").getAsInt()) {
                            return fail("No staff member " + id);
                        }
                        if (!ids.contains(id.getAsInt())) {
                            ids.add(id.getAsInt());
                        }
                    }
                    setStaffIds(data, tripId, template, ids);
                } else if (typeId == BUS_NAME || typeId == BUS_TYPE) {
                    JsonElement detailId = change.get("detailId");
                    JsonObject chosen = detailId == null || detailId.isJsonNull() ? null
                            : byId(list(data, typeId == BUS_NAME ? "busNames" : "busTypes"), detailId.getAsInt());
                    if (chosen == null) {
                        return fail("Nothing to set: " + detailId);
                    }
                    setBus(template, typeId, chosen);
                } else {
                    return fail("Unknown type " + typeId);
                }
            }
            return ok();
        });

        server.on("POST", "operatorControl/newDataType", call -> {
            JsonObject body = call.json();
            JsonObject template = templateOf(data, text(body, "tripId"));
            if (template == null) {
                return fail("No trip " + text(body, "tripId"));
            }
            int typeId = body.get("typeId").getAsInt();
            JsonObject made = new JsonObject();
            String name;
            if (typeId == BUS_NAME) {
                name = body.get("detail").getAsString().trim();
                made.addProperty("operatorId", template.get("operatorId").getAsInt());
            } else if (typeId == BUS_TYPE) {
                JsonObject detail = body.getAsJsonObject("detail");
                name = detail.get("name").getAsString().trim();
                JsonArray amenities = new JsonArray();
                for (JsonElement amenity : detail.getAsJsonArray("amenities")) {
                    if (!amenity.getAsString().trim().isEmpty()) {
                        amenities.add(amenity.getAsString().trim());
                    }
                }
                made.add("amenities", amenities);
            } else if (typeId == STAFF_MEMBER) {
                JsonObject detail = body.getAsJsonObject("detail");
                name = detail.get("name").getAsString().trim();
                if (detail.get("staffTypeId") == null || byId(list(data, "staffTypes"), detail.get("staffTypeId").getAsInt()) == null) {
                    return fail("Please choose the staff type");
                }
                made.addProperty("operatorId", template.get("operatorId").getAsInt());
                made.addProperty("phoneNo", detail.get("phoneNo").getAsString());
                made.addProperty("staffTypeId", detail.get("staffTypeId").getAsInt());
            } else {
                return fail("Unknown type " + typeId);
            }
            if (name.isEmpty()) {
                return fail("The name is required");
            }
            String listName = typeId == BUS_NAME ? "busNames" : typeId == BUS_TYPE ? "busTypes" : "staff";
            made.addProperty("id", nextId(list(data, listName)));
            made.addProperty(typeId == STAFF_MEMBER ? "name" : "detail", name);
            data.seed("tripsetup").getAsJsonArray(listName).add(made);
            if (typeId != STAFF_MEMBER) {
                setBus(template, typeId, made);
            }
            JsonObject answer = ok();
            answer.addProperty("id", made.get("id").getAsInt());
            answer.addProperty("detail", name);
            return answer;
        });

        server.on("GET", "operatorControl/tripStaff/", call -> {
            JsonObject template = templateOf(data, call.rest());
            if (template == null) {
                return fail("No trip " + call.rest());
            }
            JsonObject answer = ok();
            answer.add("detail", staffOf(data, call.rest(), template, false));
            return answer;
        });

        server.on("POST", "operator/tripStaff", call -> {
            JsonObject body = call.json();
            int operatorId = body.get("operatorId").getAsInt();
            JsonArray buses = new JsonArray();
            for (String tripId : data.tripsOn(LocalDate.parse(text(body, "date"), ANY_DATE), operatorId)) {
                JsonObject template = data.templateOfTrip(tripId);
                JsonObject bus = new JsonObject();
                bus.addProperty("busName", template.get("busName").getAsString() + " (" + template.get("busNo").getAsString() + ")");
                bus.addProperty("route", route(template));
                bus.addProperty("depTime", template.get("departureTime").getAsString());
                bus.addProperty("busType", template.get("busType").getAsString());
                bus.add("staffDetail", staffOf(data, tripId, template, true));
                buses.add(bus);
            }
            JsonObject answer = ok();
            answer.add("detail", buses);
            return answer;
        });

        server.on("GET", "operator/busNoSetup/", call -> {
            int operatorId = Integer.parseInt(call.rest());
            JsonArray numbers = new JsonArray();
            for (JsonObject number : list(data, "busNumbers")) {
                if (number.get("operatorId").getAsInt() == operatorId) {
                    JsonObject bean = new JsonObject();
                    bean.addProperty("id", number.get("id").getAsInt());
                    bean.addProperty("busno", busNo(data, number));
                    numbers.add(bean);
                }
            }
            if (numbers.size() == 0) {
                JsonObject answer = choices(data);
                answer.addProperty("code", 2);
                return answer;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 1);
            answer.add("busNoList", numbers);
            return answer;
        });

        server.on("GET", "operator/addNewBusNo/", call -> {
            if (HomeEndpoints.operator(data, call.rest()) == null) {
                return SeatEndpoints.fail("No operator " + call.rest());
            }
            return choices(data);
        });

        server.on("POST", "operator/busNoAction", call -> {
            JsonObject body = call.json();
            int operatorId = body.get("operatorId").getAsInt();
            int action = body.get("actionIndex").getAsInt();
            JsonArray numbers = data.seed("tripsetup").getAsJsonArray("busNumbers");
            JsonObject number = action == 1 ? new JsonObject() : byId(list(data, "busNumbers"), body.get("busMasterId").getAsInt());
            if (number == null || (action != 1 && number.get("operatorId").getAsInt() != operatorId)) {
                return SeatEndpoints.fail("No such bus number");
            }
            if (action == 3) {
                numbers.remove(number);
                return SeatEndpoints.success("Bus number removed");
            }
            String no = text(body, "busNo").trim();
            if (no.isEmpty() || byId(list(data, "zones"), body.get("zoneId").getAsInt()) == null
                    || byId(list(data, "lots"), body.get("lotId").getAsInt()) == null
                    || byId(list(data, "vTypes"), body.get("vTypeId").getAsInt()) == null) {
                return SeatEndpoints.fail("Please fill in every part of the bus number");
            }
            JsonObject changed = new JsonObject();
            changed.addProperty("operatorId", operatorId);
            changed.addProperty("zoneId", body.get("zoneId").getAsInt());
            changed.addProperty("lotId", body.get("lotId").getAsInt());
            changed.addProperty("vTypeId", body.get("vTypeId").getAsInt());
            changed.addProperty("no", no);
            String text = busNo(data, changed);
            for (JsonObject other : list(data, "busNumbers")) {
                if (other != number && other.get("operatorId").getAsInt() == operatorId && busNo(data, other).equalsIgnoreCase(text)) {
                    return SeatEndpoints.fail("The bus number " + text + " already exists");
                }
            }
            if (action == 1) {
                changed.addProperty("id", nextId(list(data, "busNumbers")));
                numbers.add(changed);
                return SeatEndpoints.success("Bus number added");
            }
            if (action != 2) {
                return SeatEndpoints.fail("Unknown action " + action);
            }
            String old = busNo(data, number);
            for (Map.Entry<String, JsonElement> field : changed.entrySet()) {
                number.add(field.getKey(), field.getValue());
            }
            for (JsonElement element : data.seed("trips").getAsJsonArray("templates")) {
                JsonObject template = element.getAsJsonObject();
                if (template.get("busNo").getAsString().equals(old)) {
                    template.addProperty("busNo", text);
                }
            }
            return SeatEndpoints.success("Bus number changed");
        });

        server.on("POST", "operator/updateTripBusNo", call -> {
            JsonObject body = call.json();
            JsonObject template = templateOf(data, text(body, "tripId"));
            JsonObject number = byId(list(data, "busNumbers"), body.get("busNoId").getAsInt());
            if (template == null || number == null || number.get("operatorId").getAsInt() != template.get("operatorId").getAsInt()) {
                return SeatEndpoints.fail("No such trip or bus number");
            }
            String text = busNo(data, number);
            for (JsonElement element : data.seed("trips").getAsJsonArray("templates")) {
                if (element != template && element.getAsJsonObject().get("busNo").getAsString().equals(text)) {
                    return SeatEndpoints.fail("The bus number is set to another bus");
                }
            }
            template.addProperty("busNo", text);
            return SeatEndpoints.success("Bus number set");
        });

        server.on("POST", "operator/bookedReport", call -> {
            String tripId = text(call.json(), "id");
            if (data.templateOfTrip(tripId) == null) {
                return SeatEndpoints.fail("No trip " + tripId);
            }
            JsonArray report = new JsonArray();
            for (StubData.Ticket ticket : data.tickets(tripId)) {
                if (ticket.booked) {
                    JsonObject passenger = passenger(ticket);
                    JsonObject row = new JsonObject();
                    row.addProperty("seat", String.join(",", ticket.seats));
                    row.addProperty("bookedBy", issuer(ticket));
                    List<String> who = new ArrayList<>();
                    for (String key : new String[]{"name", "phone"}) {
                        if (!text(passenger, key).isEmpty()) {
                            who.add(text(passenger, key));
                        }
                    }
                    row.addProperty("passenger", String.join("-", who));
                    row.addProperty("pickupPoint", text(passenger, "pickup"));
                    row.addProperty("passengerType", text(passenger, "passengerType"));
                    row.addProperty("ticketId", ticket.serial);
                    row.addProperty("remark", text(passenger, "remark"));
                    row.addProperty("issuedDate", text(passenger, "issuedDate"));
                    row.addProperty("totalAmt", String.valueOf(amount(ticket)));
                    row.addProperty("esewaFlg", ticket.details.has("refId"));
                    report.add(row);
                }
            }
            JsonObject answer = SeatEndpoints.success("Success");
            answer.add("report", report);
            return answer;
        });

        server.on("POST", "operator/updateTxnSeats", call -> {
            JsonObject body = call.json();
            StubData.Ticket ticket = data.ticket(text(body, "ticketSrlNo"));
            if (ticket == null || !ticket.booked) {
                return SeatEndpoints.fail("No ticket " + text(body, "ticketSrlNo"));
            }
            List<String> seats = new ArrayList<>();
            body.getAsJsonArray("seat").forEach(seat -> seats.add(seat.getAsString()));
            if (seats.isEmpty()) {
                return SeatEndpoints.fail("Please select the new seats");
            }
            try {
                data.moveSeats(ticket, seats);
            } catch (IllegalArgumentException e) {
                return SeatEndpoints.fail(e.getMessage());
            }
            return SeatEndpoints.success("Seats updated");
        });

        server.on("POST", "operator/tktCancelReport", call -> {
            JsonObject body = call.json();
            int status = body.get("detailStatus").getAsInt();
            LocalDate from = status > 1 ? LocalDate.parse(text(body, "fromDate"), ANY_DATE) : null;
            LocalDate to = status > 1 ? LocalDate.parse(text(body, "toDate"), ANY_DATE) : null;
            LocalDate today = LocalDate.now();
            JsonArray report = new JsonArray();
            for (JsonObject cancelled : list(data, "cancellations")) {
                if (cancelled.get("operatorId").getAsInt() != body.get("operatorId").getAsInt()) {
                    continue;
                }
                LocalDate issued = today.plusDays(cancelled.get("issuedDay").getAsInt());
                LocalDate cancel = today.plusDays(cancelled.get("cancelDay").getAsInt());
                LocalDate chosen = status == 2 ? cancel : issued;
                if (status > 1 && (chosen.isBefore(from) || chosen.isAfter(to))) {
                    continue;
                }
                JsonObject row = new JsonObject();
                for (String key : new String[]{"seat", "passenger", "totalAmt", "bookedBy", "ticketId", "canceledBy"}) {
                    row.add(key, cancelled.get(key));
                }
                row.addProperty("tripDate", today.plusDays(cancelled.get("tripDay").getAsInt()).format(StubData.DATE));
                row.addProperty("issuedDate", issued.format(StubData.DATE) + " " + cancelled.get("issuedTime").getAsString());
                row.addProperty("cancelDate", cancel.format(StubData.DATE) + " " + cancelled.get("cancelTime").getAsString());
                report.add(row);
            }
            JsonObject answer = SeatEndpoints.success("Success");
            answer.add("report", report);
            return answer;
        });

        server.on("POST", "operatorControl/opReport", call -> {
            JsonObject body = call.json();
            int operatorId = body.get("opId").getAsInt();
            LocalDate from = LocalDate.parse(text(body, "fromDate"), ANY_DATE);
            LocalDate to = LocalDate.parse(text(body, "toDate"), ANY_DATE);
            if (to.isBefore(from)) {
                return fail("The From date is after the To date");
            }
            JsonArray detail = new JsonArray();
            for (LocalDate date = from; !date.isAfter(to); date = date.plusDays(1)) {
                for (String tripId : data.tripsOn(date, operatorId)) {
                    Map<String, JsonObject> byIssuer = new LinkedHashMap<>();
                    for (StubData.Ticket ticket : data.tickets(tripId)) {
                        if (!ticket.booked) {
                            continue;
                        }
                        JsonObject row = byIssuer.get(issuer(ticket));
                        if (row == null) {
                            row = new JsonObject();
                            row.addProperty("trip_date", date.format(StubData.DATE));
                            row.addProperty("route", route(data.templateOfTrip(tripId)));
                            row.addProperty("issued_by", issuer(ticket));
                            row.addProperty("total_tkt", 0);
                            row.addProperty("total_amt", 0L);
                            byIssuer.put(issuer(ticket), row);
                            detail.add(row);
                        }
                        row.addProperty("total_tkt", row.get("total_tkt").getAsInt() + 1);
                        row.addProperty("total_amt", row.get("total_amt").getAsLong() + amount(ticket));
                    }
                }
            }
            JsonObject answer = ok();
            answer.add("detail", detail);
            return answer;
        });

        server.on("POST", "operatorControl/opRemark", call -> {
            int operatorId = call.json().get("opId").getAsInt();
            JsonArray detail = new JsonArray();
            for (JsonObject review : list(data, "reviews")) {
                if (review.get("operatorId").getAsInt() == operatorId) {
                    JsonObject row = new JsonObject();
                    row.add("id", review.get("id"));
                    row.add("review", review.get("review"));
                    row.add("status", review.get("status"));
                    detail.add(row);
                }
            }
            JsonObject answer = ok();
            answer.add("detail", detail);
            return answer;
        });

        server.on("POST", "operatorControl/updateRemarkSeen", call -> {
            JsonObject review = byId(list(data, "reviews"), call.json().get("id").getAsInt());
            if (review == null) {
                return fail("No review " + call.json().get("id"));
            }
            review.addProperty("status", true);
            return ok();
        });
    }

    /** The template a trip id or a template id names, or null. */
    private static JsonObject templateOf(StubData data, String tripOrTemplateId) {
        JsonObject template = data.templateOfTrip(tripOrTemplateId);
        return template != null ? template : data.template(tripOrTemplateId);
    }

    private static void setBus(JsonObject template, int typeId, JsonObject chosen) {
        if (typeId == BUS_NAME) {
            template.addProperty("busName", chosen.get("detail").getAsString());
        } else {
            template.addProperty("busType", chosen.get("detail").getAsString());
            template.add("amenities", chosen.get("amenities").deepCopy());
        }
    }

    /** The staff ids on a trip: its own list once changed, else its template's. */
    private static List<Integer> staffIds(StubData data, String tripOrTemplateId, JsonObject template) {
        JsonObject setup = data.seed("tripsetup");
        JsonArray ids = setup.getAsJsonObject("tripStaff").getAsJsonArray(tripOrTemplateId);
        if (ids == null) {
            ids = setup.getAsJsonObject("templateStaff").getAsJsonArray(template.get("templateId").getAsString());
        }
        List<Integer> list = new ArrayList<>();
        if (ids != null) {
            ids.forEach(id -> list.add(id.getAsInt()));
        }
        return list;
    }

    private static void setStaffIds(StubData data, String tripOrTemplateId, JsonObject template, List<Integer> ids) {
        JsonArray array = new JsonArray();
        ids.forEach(array::add);
        boolean isTemplate = template.get("templateId").getAsString().equals(tripOrTemplateId);
        data.seed("tripsetup").getAsJsonObject(isTemplate ? "templateStaff" : "tripStaff").add(tripOrTemplateId, array);
    }

    /** The staff of a trip, as the trip-staff list ({name, phoneNo, staffTypeId}) or the roster ({designation}). */
    private static JsonArray staffOf(StubData data, String tripId, JsonObject template, boolean roster) {
        JsonArray staff = new JsonArray();
        for (int id : staffIds(data, tripId, template)) {
            JsonObject member = staffJson(byId(list(data, "staff"), id));
            if (roster) {
                member.addProperty("designation", byId(list(data, "staffTypes"), member.get("staffTypeId").getAsInt()).get("detail").getAsString());
                member.remove("staffTypeId");
                member.remove("id");
            }
            staff.add(member);
        }
        return staff;
    }

    private static JsonObject staffJson(JsonObject member) {
        JsonObject row = new JsonObject();
        row.addProperty("id", member.get("id").getAsInt());
        row.addProperty("name", member.get("name").getAsString());
        row.addProperty("phoneNo", member.get("phoneNo").getAsString());
        row.addProperty("staffTypeId", member.get("staffTypeId").getAsInt());
        return row;
    }

    /** A bus number as the app shows it: zone, lot, vehicle type and number, e.g. "Ba 2 Kha 1234". */
    private static String busNo(StubData data, JsonObject number) {
        return byId(list(data, "zones"), number.get("zoneId").getAsInt()).get("code").getAsString() + " "
                + byId(list(data, "lots"), number.get("lotId").getAsInt()).get("code").getAsString() + " "
                + byId(list(data, "vTypes"), number.get("vTypeId").getAsInt()).get("code").getAsString() + " "
                + number.get("no").getAsString();
    }

    /** The lot, zone and vehicle type lists a bus number is made from. */
    private static JsonObject choices(StubData data) {
        JsonObject answer = SeatEndpoints.success("Success");
        answer.add("lotList", data.seed("tripsetup").getAsJsonArray("lots").deepCopy());
        answer.add("zoneList", data.seed("tripsetup").getAsJsonArray("zones").deepCopy());
        answer.add("vTypeList", data.seed("tripsetup").getAsJsonArray("vTypes").deepCopy());
        return answer;
    }

    private static String route(JsonObject template) {
        return template.get("from").getAsString() + " - " + template.get("to").getAsString();
    }

    /** What the booking of a ticket carried about its passenger. */
    private static JsonObject passenger(StubData.Ticket ticket) {
        JsonObject passenger = ticket.details.getAsJsonObject("passenger");
        return passenger == null ? new JsonObject() : passenger;
    }

    private static String issuer(StubData.Ticket ticket) {
        String bookedBy = text(passenger(ticket), "bookedBy");
        return bookedBy.isEmpty() ? (ticket.byCustomer ? "Online" : "Counter") : bookedBy;
    }

    private static long amount(StubData.Ticket ticket) {
        JsonElement amount = passenger(ticket).get("amount");
        return amount == null ? 0 : Math.round(amount.getAsDouble());
    }

    private static List<JsonObject> list(StubData data, String name) {
        List<JsonObject> list = new ArrayList<>();
        data.seed("tripsetup").getAsJsonArray(name).forEach(element -> list.add(element.getAsJsonObject()));
        return list;
    }

    private static JsonObject byId(List<JsonObject> list, int id) {
        for (JsonObject object : list) {
            if (object.get("id").getAsInt() == id) {
                return object;
            }
        }
        return null;
    }

    private static JsonObject pair(int id, String detail) {
        JsonObject pair = new JsonObject();
        pair.addProperty("id", id);
        pair.addProperty("detail", detail);
        return pair;
    }

    private static int nextId(List<JsonObject> list) {
        int max = 0;
        for (JsonObject object : list) {
            max = Math.max(max, object.get("id").getAsInt());
        }
        return max + 1;
    }
}
