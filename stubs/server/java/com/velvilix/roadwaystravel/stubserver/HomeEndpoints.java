/*
 * Part of the stub server (see StubServer): the endpoints the app calls at start and on the
 * customer home screen (version check, slider images, routes), and the images the answers name.
 */
package com.velvilix.roadwaystravel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.TreeSet;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class HomeEndpoints {
    static void register(StubServer server) {
        StubData data = server.data();
        server.on("GET", "configure/getVersion/", call -> {
            JsonObject answer = ok();
            answer.addProperty("version", data.seed("home").get("version").getAsString());
            return answer;
        });
        server.on("GET", "configure/sliderImage/", call -> {
            if (operator(data, call.rest()) == null) {
                return fail("No operator " + call.rest());
            }
            JsonArray images = new JsonArray();
            for (JsonElement name : data.seed("home").getAsJsonArray("sliderImages")) {
                images.add(server.imageUrl(name.getAsString()));
            }
            JsonObject answer = ok();
            answer.add("detail", images);
            return answer;
        });
        server.on("GET", "booking/routes/", call -> {
            if (operator(data, call.rest()) == null) {
                return fail("No operator " + call.rest());
            }
            TreeSet<String> places = new TreeSet<>();
            for (JsonElement element : data.seed("trips").getAsJsonArray("templates")) {
                JsonObject template = element.getAsJsonObject();
                if (template.get("operatorId").getAsString().equals(call.rest())) {
                    places.add(template.get("from").getAsString());
                    places.add(template.get("to").getAsString());
                }
            }
            JsonArray routes = new JsonArray();
            places.forEach(routes::add);
            JsonObject answer = ok();
            answer.add("routes", routes);
            return answer;
        });
        server.on("GET", "images/", call -> new StubServer.Raw(200, "image/png", png(call.rest().hashCode())));
    }

    static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        answer.addProperty("message", "Success");
        return answer;
    }

    static JsonObject fail(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 0);
        answer.addProperty("message", message);
        return answer;
    }

    /** A field of a request body as text; "" when it is missing or null. */
    static String text(JsonObject object, String key) {
        return text(object, key, "");
    }

    /** A field of a request body as text; otherwise when it is missing or null. */
    static String text(JsonObject object, String key, String otherwise) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : otherwise;
    }

    /** The seeded operator with this id, or null. */
    static JsonObject operator(StubData data, String id) {
        for (JsonElement element : data.operators()) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** A 64x40 PNG of one solid colour, the colour taken from the seed. */
    private static byte[] png(int seed) {
        int width = 64, height = 40;
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0; y < height; y++) {
            int row = y * (1 + width * 3);
            for (int x = 0; x < width; x++) {
                raw[row + 1 + x * 3] = (byte) (seed >> 16);
                raw[row + 2 + x * 3] = (byte) (seed >> 8);
                raw[row + 3 + x * 3] = (byte) seed;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(type.getBytes());
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
