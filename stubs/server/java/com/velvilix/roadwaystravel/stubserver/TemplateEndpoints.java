/*
 * Part of the stub server (see StubServer): the endpoints of the operator templates, users and roles.
 * Templates are the ones of trips.json; extending one adds running dates (so trips appear on those
 * dates) and takes the edited fields into the template. Users (contacts), role profiles, routes,
 * the list of rights and the uploaded images live in templates.json. A user's number is how the
 * user signs in: the operator users of the seed "operator" (what startup gives a device) follow
 * the contacts with that number, their operators and the rights of their role profiles.
 */
package com.velvilix.roadwaystravel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static com.velvilix.roadwaystravel.stubserver.HomeEndpoints.fail;
import static com.velvilix.roadwaystravel.stubserver.HomeEndpoints.ok;
import static com.velvilix.roadwaystravel.stubserver.HomeEndpoints.operator;
import static com.velvilix.roadwaystravel.stubserver.HomeEndpoints.text;

final class TemplateEndpoints {
    /** DataTypeEnum values served by configure/utilData. */
    private static final int ROUTE = 6, OPERATOR_CONTACT_ROLE = 11;
    /** ActionEnum values of opContactAction. */
    private static final int REMOVE = 1, RESET_OPERATOR_CONTACT = 2;

    static void register(StubServer server) {
        StubData data = server.data();

        server.on("GET", "operatorControl/trips/template/", call -> {
            if (operator(data, call.rest()) == null) {
                return fail("No operator " + call.rest());
            }
            JsonArray templates = new JsonArray();
            for (JsonElement element : data.seed("trips").getAsJsonArray("templates")) {
                JsonObject template = element.getAsJsonObject();
                if (template.get("operatorId").getAsString().equals(call.rest())) {
                    templates.add(templateDto(data, template));
                }
            }
            JsonObject answer = ok();
            answer.add("templates", templates);
            return answer;
        });

        server.on("POST", "operatorControl/extendTrip", call -> extendTrip(data, call.json()));

        server.on("POST", "operatorControl/uploadImage", call -> {
            Part file = filePart(call.header("Content-Type"), call.body(), "file");
            if (file == null || file.content.length == 0) {
                return fail("No image file was sent.");
            }
            // The app names the file image.<templateId>.jpg
            String[] pieces = file.fileName.split("\\.");
            JsonObject template = pieces.length == 3 ? data.template(pieces[1]) : null;
            if (template == null) {
                return fail("No template for " + file.fileName);
            }
            if (!file.type.startsWith("image/") || !isImage(file.content)) {
                return fail("The file is not an image.");
            }
            String templateId = pieces[1];
            JsonObject uploads = data.seed("templates").getAsJsonObject("uploads");
            if (!uploads.has(templateId)) {
                uploads.add(templateId, new JsonArray());
            }
            JsonArray kept = uploads.getAsJsonArray(templateId);
            String name = templateId + "-" + (kept.size() + 1) + ".jpg";
            JsonObject image = new JsonObject();
            image.addProperty("name", name);
            image.addProperty("type", file.type);
            image.addProperty("data", Base64.getEncoder().encodeToString(file.content));
            kept.add(image);
            template.getAsJsonArray("imgList").add(name);
            JsonObject answer = ok();
            answer.addProperty("message", "Image " + name + " saved.");
            return answer;
        });

        server.on("GET", "configure/utilData/", call -> {
            String[] path = call.rest().split("/");
            JsonObject answer = ok();
            if (path[0].equals(String.valueOf(OPERATOR_CONTACT_ROLE))) {
                answer.add("detail", data.seed("templates").getAsJsonArray("rights").deepCopy());
            } else if (path[0].equals(String.valueOf(ROUTE)) && path.length == 2 && operator(data, path[1]) != null) {
                answer.add("detail", ofOperator(data, "routes", Integer.parseInt(path[1])));
            } else {
                return fail("No data of type " + call.rest());
            }
            return answer;
        });

        server.on("GET", "configure/opContactList/", call -> {
            if (operator(data, call.rest()) == null) {
                return fail("No operator " + call.rest());
            }
            JsonArray users = ofOperator(data, "contacts", Integer.parseInt(call.rest()));
            for (JsonElement element : users) {
                JsonObject user = element.getAsJsonObject();
                user.addProperty("verified", user.get("verified").getAsBoolean() || signedIn(data, user.get("mobile1").getAsString()));
            }
            JsonObject answer = ok();
            answer.add("detail", users);
            return answer;
        });

        server.on("POST", "configure/opContactAction", call -> {
            JsonObject body = call.json();
            JsonObject contact = byId(data, "contacts", body.get("id").getAsInt());
            if (contact == null) {
                return fail("No such user.");
            }
            int action = body.get("actionIndex").getAsInt();
            String mobile = contact.get("mobile1").getAsString();
            if (action == REMOVE) {
                data.seed("templates").getAsJsonArray("contacts").remove(contact);
                syncUser(data, mobile);
                return ok();
            } else if (action == RESET_OPERATOR_CONTACT) {
                // The number must be verified again: its devices are signed out.
                contact.addProperty("verified", false);
                JsonArray devices = data.seed("operator").getAsJsonArray("devices");
                for (int i = devices.size() - 1; i >= 0; i--) {
                    if (devices.get(i).getAsJsonObject().get("mobileNo").getAsString().equals(mobile)) {
                        devices.remove(i);
                    }
                }
                return ok();
            }
            return fail("Unknown action " + action);
        });

        server.on("POST", "operatorControl/addOpContact", call -> {
            JsonObject body = call.json();
            int opId = body.get("opId").getAsInt();
            if (operator(data, String.valueOf(opId)) == null) {
                return fail("No operator " + opId);
            }
            List<JsonObject> saved = new ArrayList<>();
            for (JsonElement element : body.getAsJsonArray("contactDetail")) {
                JsonObject detail = element.getAsJsonObject();
                String problem = checkContact(data, opId, detail);
                if (problem != null) {
                    return fail(problem);
                }
                saved.add(detail);
            }
            for (JsonObject detail : saved) {
                JsonObject contact = detail.has("id") ? byId(data, "contacts", detail.get("id").getAsInt()) : null;
                String oldMobile = contact == null ? null : contact.get("mobile1").getAsString();
                if (contact == null) {
                    contact = new JsonObject();
                    contact.addProperty("id", nextId(data, "contacts"));
                    contact.addProperty("operatorId", opId);
                    contact.addProperty("verified", false);
                    data.seed("templates").getAsJsonArray("contacts").add(contact);
                } else if (!contact.get("mobile1").getAsString().equals(detail.get("mobile1").getAsString())) {
                    contact.addProperty("verified", false);
                }
                contact.add("contact_name", detail.get("contact_name"));
                contact.add("mobile1", detail.get("mobile1"));
                contact.addProperty("mobile2", detail.has("mobile2") ? detail.get("mobile2").getAsString() : "");
                contact.add("roleProfileId", detail.get("roleProfileId"));
                JsonArray routes = new JsonArray();
                for (String route : detail.get("routeId").getAsString().split(",")) {
                    routes.add(Integer.parseInt(route.trim()));
                }
                contact.add("routeId", routes);
                syncUser(data, contact.get("mobile1").getAsString());
                if (oldMobile != null) {
                    syncUser(data, oldMobile);
                }
            }
            return ok();
        });

        server.on("GET", "operatorControl/bsopRoleProfile/", call -> {
            if (operator(data, call.rest()) == null) {
                return fail("No operator " + call.rest());
            }
            JsonObject answer = ok();
            answer.add("detail", ofOperator(data, "roleProfiles", Integer.parseInt(call.rest())));
            return answer;
        });

        server.on("POST", "operatorControl/roleProfileAction", call -> {
            JsonObject body = call.json();
            int opId = body.get("operatorId").getAsInt();
            String name = body.has("roleName") ? body.get("roleName").getAsString().trim() : "";
            if (operator(data, String.valueOf(opId)) == null) {
                return fail("No operator " + opId);
            }
            if (name.isEmpty()) {
                return fail("A role profile needs a name.");
            }
            String rights = rightsList(data, body.has("roleId") ? body.get("roleId").getAsString() : "");
            if (rights == null) {
                return fail("Unknown right in " + body.get("roleId"));
            }
            int action = body.get("actionIndex").getAsInt();
            JsonObject profile;
            if (action == 1) {
                profile = new JsonObject();
                profile.addProperty("id", nextId(data, "roleProfiles"));
                profile.addProperty("operatorId", opId);
                data.seed("templates").getAsJsonArray("roleProfiles").add(profile);
            } else if (action == 2) {
                profile = body.has("id") ? byId(data, "roleProfiles", body.get("id").getAsInt()) : null;
                if (profile == null || profile.get("operatorId").getAsInt() != opId) {
                    return fail("No such role profile.");
                }
            } else {
                return fail("Unknown action " + action);
            }
            profile.addProperty("name", name);
            profile.addProperty("role", rights);
            for (JsonElement element : data.seed("templates").getAsJsonArray("contacts")) {
                JsonObject contact = element.getAsJsonObject();
                if (contact.get("roleProfileId").getAsInt() == profile.get("id").getAsInt()) {
                    syncUser(data, contact.get("mobile1").getAsString());
                }
            }
            return ok();
        });
    }

    /**
     * Makes the operator user with this number match its contacts: it works for their operators
     * with the rights of their role profiles together (none once no contact has the number). A
     * number that is new becomes an operator user who can sign in.
     */
    private static void syncUser(StubData data, String mobile) {
        Set<Integer> operators = new TreeSet<>();
        StringBuilder rights = new StringBuilder();
        String name = null;
        for (JsonElement element : data.seed("templates").getAsJsonArray("contacts")) {
            JsonObject contact = element.getAsJsonObject();
            if (contact.get("mobile1").getAsString().equals(mobile)) {
                operators.add(contact.get("operatorId").getAsInt());
                JsonObject profile = byId(data, "roleProfiles", contact.get("roleProfileId").getAsInt());
                rights.append(',').append(profile == null ? "" : profile.get("role").getAsString());
                name = contact.get("contact_name").getAsString();
            }
        }
        JsonObject user = null;
        for (JsonElement element : data.seed("operator").getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("mobileNo").getAsString().equals(mobile)) {
                user = element.getAsJsonObject();
            }
        }
        if (user == null) {
            if (name == null) {
                return;
            }
            user = new JsonObject();
            user.addProperty("mobileNo", mobile);
            user.addProperty("name", name);
            user.add("settings", new JsonObject());
            data.seed("operator").getAsJsonArray("users").add(user);
        }
        JsonArray ids = new JsonArray();
        operators.forEach(ids::add);
        user.add("operators", ids);
        user.addProperty("roles", rightsList(data, rights.toString()));
    }

    /** Whether a device is signed in with this number. */
    private static boolean signedIn(StubData data, String mobile) {
        for (JsonElement element : data.seed("operator").getAsJsonArray("devices")) {
            if (element.getAsJsonObject().get("mobileNo").getAsString().equals(mobile)) {
                return true;
            }
        }
        return false;
    }

    /** A trips.json template in the shape TripTemplateDTO reads. */
    private static JsonObject templateDto(StubData data, JsonObject template) {
        String templateId = template.get("templateId").getAsString();
        JsonObject dto = new JsonObject();
        dto.addProperty("templateId", templateId);
        JsonObject route = new JsonObject();
        route.addProperty("name", template.get("from").getAsString() + " - " + template.get("to").getAsString());
        dto.add("route", route);
        dto.add("busName", named(data, template, "busName", "busNames"));
        dto.add("busType", named(data, template, "busType", "busTypes"));
        dto.add("departureTime", template.get("departureTime"));
        dto.addProperty("departureStation", text(template, "departureStation", template.get("from").getAsString()));
        dto.addProperty("destinationStation", text(template, "destinationStation", template.get("to").getAsString()));
        dto.addProperty("subDescription", text(template, "subDescription", ""));
        dto.addProperty("shift", text(template, "shift", "Day"));
        LocalDate today = LocalDate.now();
        JsonArray dates = new JsonArray();
        int upcoming = 0;
        for (LocalDate date : data.runningDates(templateId)) {
            JsonObject item = new JsonObject();
            item.addProperty("date", date.format(StubData.DATE));
            item.addProperty("available", !date.isBefore(today));
            dates.add(item);
            upcoming += date.isBefore(today) ? 0 : 1;
        }
        dto.addProperty("availableTripsCount", upcoming);
        dto.add("tripAvailableDates", dates);
        JsonArray pickups = new JsonArray();
        for (JsonElement element : template.getAsJsonArray("pickupPoint")) {
            JsonObject point = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("point", point.get("pointAddress"));
            item.addProperty("time", text(point, "time", template.get("departureTime").getAsString()));
            item.add("routeFlg", point.get("routeFlg"));
            item.add("ticketPrice", point.get("price"));
            pickups.add(item);
        }
        dto.add("pickupPoints", pickups);
        JsonArray drops = new JsonArray();
        for (JsonElement element : template.getAsJsonArray("dropPoint")) {
            JsonObject point = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("point", point.get("pointAddress"));
            item.add("ticketPrice", point.get("price"));
            drops.add(item);
        }
        dto.add("dropPoints", drops);
        return dto;
    }

    /**
     * Takes the edited template fields into the template and makes it run on every date from
     * fromDate to toDate.
     */
    private static JsonObject extendTrip(StubData data, JsonObject body) {
        String templateId = text(body, "templateId", "");
        JsonObject template = data.template(templateId);
        if (template == null || !body.has("operatorId") || template.get("operatorId").getAsInt() != body.get("operatorId").getAsInt()) {
            return fail("No template " + templateId + " for this operator.");
        }
        LocalDate from, to;
        try {
            from = LocalDate.parse(text(body, "fromDate", ""), StubData.DATE);
            to = LocalDate.parse(text(body, "toDate", ""), StubData.DATE);
        } catch (DateTimeParseException e) {
            return fail("Please give the dates as yyyy-MM-dd.");
        }
        if (from.isAfter(to)) {
            return fail("The From date is after the To date.");
        }
        if (from.isBefore(LocalDate.now())) {
            return fail("Trips can't be added to past dates.");
        }
        for (String field : new String[]{"departureTime", "departureStation", "destinationStation"}) {
            if (text(body, field, "").trim().isEmpty()) {
                return fail("Please give the " + field + ".");
            }
        }
        JsonArray pickups = new JsonArray();
        JsonArray bodyPickups = body.has("pickupPoints") ? body.getAsJsonArray("pickupPoints") : new JsonArray();
        for (int i = 0; i < bodyPickups.size(); i++) {
            JsonObject point = bodyPickups.get(i).getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("id", i + 1);
            item.addProperty("pointAddress", text(point, "point", ""));
            item.addProperty("time", text(point, "time", ""));
            item.addProperty("routeFlg", point.has("routeFlg") && point.get("routeFlg").getAsBoolean());
            item.addProperty("price", point.has("ticketPrice") ? point.get("ticketPrice").getAsInt() : 0);
            item.add("priceList", new JsonArray());
            pickups.add(item);
        }
        JsonArray drops = new JsonArray();
        JsonArray bodyDrops = body.has("dropPoints") ? body.getAsJsonArray("dropPoints") : new JsonArray();
        for (int i = 0; i < bodyDrops.size(); i++) {
            JsonObject point = bodyDrops.get(i).getAsJsonObject();
            JsonObject item = new JsonObject();
            // The first drop point is the destination itself (id 0), as in the seed.
            item.addProperty("id", i == 0 ? 0 : i + 2);
            item.addProperty("pointAddress", text(point, "point", ""));
            item.addProperty("price", point.has("ticketPrice") ? point.get("ticketPrice").getAsInt() : 0);
            item.add("priceList", new JsonArray());
            drops.add(item);
        }
        if (pickups.size() == 0 || drops.size() == 0) {
            return fail("A trip needs at least one pickup point and one drop point.");
        }
        template.addProperty("departureTime", text(body, "departureTime", ""));
        template.addProperty("departureStation", text(body, "departureStation", ""));
        template.addProperty("destinationStation", text(body, "destinationStation", ""));
        template.addProperty("subDescription", text(body, "subDescription", ""));
        template.addProperty("shift", text(body, "shift", text(template, "shift", "Day")));
        if (body.has("busName") && body.get("busName").isJsonObject()) {
            template.addProperty("busName", text(body.getAsJsonObject("busName"), "name", template.get("busName").getAsString()));
        }
        if (body.has("busType") && body.get("busType").isJsonObject()) {
            template.addProperty("busType", text(body.getAsJsonObject("busType"), "name", template.get("busType").getAsString()));
        }
        template.add("pickupPoint", pickups);
        template.add("dropPoint", drops);
        TreeSet<LocalDate> running = data.runningDates(templateId);
        int added = 0;
        for (LocalDate date = from; !date.isAfter(to); date = date.plusDays(1)) {
            added += running.add(date) ? 1 : 0;
        }
        JsonObject answer = ok();
        answer.addProperty("message", "The trip runs from " + from.format(StubData.DATE) + " to " + to.format(StubData.DATE)
                + " (" + added + " new trips).");
        return answer;
    }

    /** Why a contactDetail entry can't be saved, or null when it can. */
    private static String checkContact(StubData data, int opId, JsonObject detail) {
        if (detail.has("id")) {
            JsonObject contact = byId(data, "contacts", detail.get("id").getAsInt());
            if (contact == null || contact.get("operatorId").getAsInt() != opId) {
                return "No such user.";
            }
        }
        if (text(detail, "contact_name", "").trim().isEmpty()) {
            return "A user needs a name.";
        }
        String mobile = text(detail, "mobile1", "");
        if (!mobile.matches("9[678]\\d{8}")) {
            return "Not a valid mobile number: " + mobile;
        }
        for (JsonElement element : data.seed("templates").getAsJsonArray("contacts")) {
            JsonObject other = element.getAsJsonObject();
            if (other.get("mobile1").getAsString().equals(mobile) && other.get("operatorId").getAsInt() == opId
                    && (!detail.has("id") || other.get("id").getAsInt() != detail.get("id").getAsInt())) {
                return "The number " + mobile + " belongs to another user.";
            }
        }
        JsonObject profile = detail.has("roleProfileId") ? byId(data, "roleProfiles", detail.get("roleProfileId").getAsInt()) : null;
        if (profile == null || profile.get("operatorId").getAsInt() != opId) {
            return "Please choose a role profile of this operator.";
        }
        String routes = text(detail, "routeId", "");
        if (routes.trim().isEmpty()) {
            return "Please set at least one route.";
        }
        for (String route : routes.split(",")) {
            JsonObject known = route.trim().matches("\\d+") ? byId(data, "routes", Integer.parseInt(route.trim())) : null;
            if (known == null || known.get("operatorId").getAsInt() != opId) {
                return "No route " + route + " for this operator.";
            }
        }
        return null;
    }

    /** The comma list of rights, in order and without repeats, or null if one is unknown. */
    private static String rightsList(StubData data, String ids) {
        Set<Integer> known = new TreeSet<>();
        data.seed("templates").getAsJsonArray("rights").forEach(right -> known.add(right.getAsJsonObject().get("id").getAsInt()));
        Set<Integer> rights = new LinkedHashSet<>();
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            if (!id.trim().matches("\\d+") || !known.contains(Integer.parseInt(id.trim()))) {
                return null;
            }
            rights.add(Integer.parseInt(id.trim()));
        }
        StringBuilder list = new StringBuilder();
        for (int right : new TreeSet<>(rights)) {
            list.append(list.length() == 0 ? "" : ",").append(right);
        }
        return list.toString();
    }

    /** Copies of the entries of a templates.json list that belong to an operator, without operatorId. */
    private static JsonArray ofOperator(StubData data, String list, int opId) {
        JsonArray items = new JsonArray();
        for (JsonElement element : data.seed("templates").getAsJsonArray(list)) {
            if (element.getAsJsonObject().get("operatorId").getAsInt() == opId) {
                JsonObject item = element.getAsJsonObject().deepCopy();
                item.remove("operatorId");
                items.add(item);
            }
        }
        return items;
    }

    private static JsonObject byId(StubData data, String list, int id) {
        for (JsonElement element : data.seed("templates").getAsJsonArray(list)) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static int nextId(StubData data, String list) {
        int max = 0;
        for (JsonElement element : data.seed("templates").getAsJsonArray(list)) {
            max = Math.max(max, element.getAsJsonObject().get("id").getAsInt());
        }
        return max + 1;
    }

    /** {id, name} of the template's bus name or type, the id from the trip setup list (0 if none). */
    private static JsonObject named(StubData data, JsonObject template, String field, String list) {
        JsonObject named = new JsonObject();
        named.addProperty("id", 0);
        for (JsonElement element : data.seed("tripsetup").getAsJsonArray(list)) {
            JsonObject item = element.getAsJsonObject();
            if (item.get("detail").getAsString().equals(template.get(field).getAsString())
                    && (!item.has("operatorId") || item.get("operatorId").getAsInt() == template.get("operatorId").getAsInt())) {
                named.add("id", item.get("id"));
            }
        }
        named.add("name", template.get(field));
        return named;
    }

    /** JPEG or PNG, by the bytes they start with. */
    private static boolean isImage(byte[] content) {
        boolean jpeg = content.length > 2 && (content[0] & 0xFF) == 0xFF && (content[1] & 0xFF) == 0xD8;
        boolean png = content.length > 4 && (content[0] & 0xFF) == 0x89 && content[1] == 'P' && content[2] == 'N' && content[3] == 'G';
        return jpeg || png;
    }

    /** One file of a multipart/form-data body. */
    private static final class Part {
        String fileName = "";
        String type = "";
        byte[] content = new byte[0];
    }

    /** The file part of a multipart/form-data body sent under this field name, or null. */
    private static Part filePart(String contentType, byte[] body, String field) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0 || !contentType.startsWith("multipart/form-data")) {
            return null;
        }
        byte[] delimiter = ("--" + contentType.substring(at + "boundary=".length()).trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            if (headers.contains("name=\"" + field + "\"")) {
                Part part = new Part();
                for (String line : headers.split("\r\n")) {
                    int fileName = line.indexOf("filename=\"");
                    if (fileName >= 0) {
                        part.fileName = line.substring(fileName + 10, line.indexOf('"', fileName + 10));
                    }
                    if (line.toLowerCase().startsWith("content-type:")) {
                        part.type = line.substring("content-type:".length()).trim();
                    }
                }
                int contentStart = headersEnd + 4;
                part.content = Arrays.copyOfRange(body, contentStart, next - 2);
                return part;
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
