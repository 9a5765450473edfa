package com.velvilix.roadwaystravel.utilities;

/**
 * Printer command bytes shared by the ticket printers.
 */
public class AppTexts {
    /**
     * Line feed: prints the buffer and moves the paper one line.
     */
    public static final byte[] FEED_LINE = {10};
}
