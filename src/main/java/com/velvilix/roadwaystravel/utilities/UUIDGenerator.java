/*
 * Hashes a random UUID joined with the nanosecond clock using SHA-256, and returns the first 16 of
 * the 32 digest bytes as 32 lowercase hex characters.
 */
package com.velvilix.roadwaystravel.utilities;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Makes the device id written to the device-id file when no IMEI is used.
 */
public class UUIDGenerator {

    public static String generateUniqueKeys() throws NoSuchAlgorithmException, UnsupportedEncodingException {
        String seed = UUID.randomUUID().toString() + System.nanoTime();
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            // %02x prints a byte as two digits even when it is negative, so the length stays
            // fixed.
            hex.append(String.format("%02x", digest[i]));
        }
        return hex.toString();
    }
}
