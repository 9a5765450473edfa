/*
 * The stub server's memory: the seed files under resources/stubserver, loaded afresh by reset(),
 * and the state that the customer and operator sides share. Trips are made from the seeded
 * templates, one per template and running date (id "<templateId>-<yyyyMMdd>"); each trip's seats
 * are free, queued (held for a ticket that is not yet paid or confirmed) or booked, and every
 * hold or booking is a ticket with its own serial number.
 */
package com.velvilix.roadwaystravel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public final class StubData {
    public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter ID_DATE = DateTimeFormatter.ofPattern("yyyyMMdd");

    public enum SeatState {FREE, QUEUED, BOOKED}

    /** A hold or a booking of seats on one trip. */
    public static final class Ticket {
        public final String serial;
        public final String tripId;
        public final List<String> seats;
        public final boolean byCustomer;
        public boolean booked;
        /** What the booking carried: passenger name, phone, pickup, amount and the like. */
        public final JsonObject details = new JsonObject();

        Ticket(String serial, String tripId, List<String> seats, boolean byCustomer) {
            this.serial = serial;
            this.tripId = tripId;
            this.seats = seats;
            this.byCustomer = byCustomer;
        }
    }

    private final Map<String, JsonObject> seeds = new HashMap<>();
    private final Map<String, TreeSet<LocalDate>> runningDates = new HashMap<>();
    private final Map<String, Ticket> tickets = new LinkedHashMap<>();
    /** Ticket serial holding each seat, per trip id; a seat not in the map is free. */
    private final Map<String, Map<String, String>> seatTickets = new HashMap<>();
    private int serials;

    synchronized void reset() {
        seeds.clear();
        runningDates.clear();
        tickets.clear();
        seatTickets.clear();
        serials = 1000;
        LocalDate today = LocalDate.now();
        for (JsonElement element : seed("trips").getAsJsonArray("templates")) {
            JsonObject template = element.getAsJsonObject();
            TreeSet<LocalDate> dates = new TreeSet<>();
            for (int day = template.get("fromDay").getAsInt(); day <= template.get("toDay").getAsInt(); day++) {
                dates.add(today.plusDays(day));
            }
            runningDates.put(template.get("templateId").getAsString(), dates);
        }
        for (JsonElement element : seed("trips").getAsJsonArray("bookings")) {
            JsonObject booking = element.getAsJsonObject();
            String tripId = tripId(booking.get("templateId").getAsString(), today.plusDays(booking.get("day").getAsInt()));
            List<String> seats = new ArrayList<>();
            booking.getAsJsonArray("seats").forEach(seat -> seats.add(seat.getAsString()));
            Ticket ticket = queue(tripId, seats, booking.get("byCustomer").getAsBoolean());
            ticket.details.add("passenger", booking.getAsJsonObject("passenger"));
            book(ticket);
        }
    }

    /**
     * A seed file, resources/stubserver/{name}.json, as this run's mutable copy: changes made by
     * calls last until the next reset.
     */
    public synchronized JsonObject seed(String name) {
        return seeds.computeIfAbsent(name, key -> {
            try (InputStream in = StubData.class.getResourceAsStream("/stubserver/" + key + ".json")) {
                if (in == null) {
                    throw new IllegalStateException("No seed file stubserver/" + key + ".json");
                }
                return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public JsonArray operators() {
        return seed("trips").getAsJsonArray("operators");
    }

    public JsonObject template(String templateId) {
        for (JsonElement element : seed("trips").getAsJsonArray("templates")) {
            if (element.getAsJsonObject().get("templateId").getAsString().equals(templateId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The dates a template runs on; adding one makes a trip on that date. */
    public TreeSet<LocalDate> runningDates(String templateId) {
        return runningDates.computeIfAbsent(templateId, key -> new TreeSet<>());
    }

    public static String tripId(String templateId, LocalDate date) {
        return templateId + "-" + date.format(ID_DATE);
    }

    /** The template of a trip id, or null when the id names no running trip. */
    public JsonObject templateOfTrip(String tripId) {
        int dash = tripId == null ? -1 : tripId.lastIndexOf('-');
        if (dash < 0) {
            return null;
        }
        JsonObject template = template(tripId.substring(0, dash));
        return template != null && runningDates(tripId.substring(0, dash)).contains(dateOfTrip(tripId)) ? template : null;
    }

    public LocalDate dateOfTrip(String tripId) {
        return LocalDate.parse(tripId.substring(tripId.lastIndexOf('-') + 1), ID_DATE);
    }

    /** The trip ids running on a date, for one operator or (operatorId null) for all. */
    public List<String> tripsOn(LocalDate date, Integer operatorId) {
        List<String> ids = new ArrayList<>();
        for (JsonElement element : seed("trips").getAsJsonArray("templates")) {
            JsonObject template = element.getAsJsonObject();
            String templateId = template.get("templateId").getAsString();
            if ((operatorId == null || template.get("operatorId").getAsInt() == operatorId) && runningDates(templateId).contains(date)) {
                ids.add(tripId(templateId, date));
            }
        }
        return ids;
    }

    /** The seat names of a trip's layout in grid order; "na" marks a gap. */
    public List<String> layout(String tripId) {
        List<String> names = new ArrayList<>();
        templateOfTrip(tripId).getAsJsonArray("seats").forEach(seat -> names.add(seat.getAsString()));
        return names;
    }

    public SeatState seatState(String tripId, String seat) {
        String serial = seatTickets.getOrDefault(tripId, new HashMap<>()).get(seat);
        if (serial == null) {
            return SeatState.FREE;
        }
        return tickets.get(serial).booked ? SeatState.BOOKED : SeatState.QUEUED;
    }

    /** The ticket holding a seat, or null when it is free. */
    public Ticket ticketOfSeat(String tripId, String seat) {
        String serial = seatTickets.getOrDefault(tripId, new HashMap<>()).get(seat);
        return serial == null ? null : tickets.get(serial);
    }

    public Ticket ticket(String serial) {
        return serial == null ? null : tickets.get(serial);
    }

    /** The tickets of a trip in the order they were made. */
    public List<Ticket> tickets(String tripId) {
        List<Ticket> list = new ArrayList<>();
        for (Ticket ticket : tickets.values()) {
            if (ticket.tripId.equals(tripId)) {
                list.add(ticket);
            }
        }
        return list;
    }

    /**
     * Holds free seats for a new ticket. Throws IllegalArgumentException naming the first seat
     * that is not in the layout or not free, and then holds none.
     */
    public Ticket queue(String tripId, List<String> seats, boolean byCustomer) {
        List<String> layout = layout(tripId);
        for (String seat : seats) {
            if (!layout.contains(seat) || "na".equals(seat)) {
                throw new IllegalArgumentException("Seat " + seat + " is not on this bus.");
            }
            if (seatState(tripId, seat) != SeatState.FREE) {
                throw new IllegalArgumentException("Seat " + seat + " is no longer available.");
            }
        }
        Ticket ticket = new Ticket("TKT" + (++serials), tripId, new ArrayList<>(seats), byCustomer);
        tickets.put(ticket.serial, ticket);
        Map<String, String> held = seatTickets.computeIfAbsent(tripId, key -> new HashMap<>());
        for (String seat : seats) {
            held.put(seat, ticket.serial);
        }
        return ticket;
    }

    public void book(Ticket ticket) {
        ticket.booked = true;
    }

    /** Frees every seat a ticket still holds and forgets the ticket. */
    public void release(Ticket ticket) {
        free(ticket.tripId, new ArrayList<>(ticket.seats));
    }

    /** Frees booked or held seats; a ticket left with no seat is forgotten. */
    public void free(String tripId, List<String> seats) {
        Map<String, String> held = seatTickets.computeIfAbsent(tripId, key -> new HashMap<>());
        for (String seat : seats) {
            String serial = held.remove(seat);
            if (serial != null) {
                Ticket ticket = tickets.get(serial);
                ticket.seats.remove(seat);
                if (ticket.seats.isEmpty()) {
                    tickets.remove(serial);
                }
            }
        }
    }

    /** Moves a ticket to other free seats of its trip; throws as queue() does. */
    public void moveSeats(Ticket ticket, List<String> newSeats) {
        Map<String, String> held = seatTickets.computeIfAbsent(ticket.tripId, key -> new HashMap<>());
        List<String> layout = layout(ticket.tripId);
        for (String seat : newSeats) {
            if (!layout.contains(seat) || "na".equals(seat)
                    || (seatState(ticket.tripId, seat) != SeatState.FREE && !ticket.seats.contains(seat))) {
                throw new IllegalArgumentException("Seat " + seat + " is no longer available.");
            }
        }
        for (String seat : ticket.seats) {
            held.remove(seat);
        }
        ticket.seats.clear();
        ticket.seats.addAll(newSeats);
        for (String seat : newSeats) {
            held.put(seat, ticket.serial);
        }
    }
}
