/*
 * Sends a bitmap to an ESC/POS printer as a single raster command, with all the work done inside
 * the constructor. fitToPaper first narrows a wide picture, and raster then packs its pixels into
 * bits behind the command header. For a header the write is bracketed by centre and left
 * alignment. A failed write switches the status views to the broken-connection image and text and
 * rethrows.
 */
package com.velvilix.roadwaystravel.utilities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilix.roadwaystravel.R;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Prints a bitmap on an ESC/POS printer as one raster image (GS v 0), black where the picture is
 * dark, and shows the outcome in the dialog's status views. A header is centred on the paper; any
 * picture wider than the paper is scaled down to fit.
 */
public class PrintUtil {
    private static final int PAPER_WIDTH_DOTS = 384;
    static final byte[] ALIGN_LEFT = {0x1B, 0x61, 0};
    private static final byte[] ALIGN_CENTER = {0x1B, 0x61, 1};

    public PrintUtil(boolean isHeader, OutputStream outputStream, ImageView statusImage, TextView statusText, Bitmap bitmap) throws IOException {
        statusText.setText("Printing...");
        try {
            if (isHeader) {
                outputStream.write(ALIGN_CENTER);
            }
            outputStream.write(raster(fitToPaper(bitmap)));
            // Alignment goes back to left so that whatever prints after the header is not centred
            // as well.
            if (isHeader) {
                outputStream.write(ALIGN_LEFT);
            }
        } catch (IOException e) {
            statusImage.setImageResource(R.drawable.connection_broken);
            statusText.setText(statusText.getContext().getString(R.string.connectionFailed));
            throw e;
        }
    }

    private static Bitmap fitToPaper(Bitmap bitmap) {
        if (bitmap.getWidth() <= PAPER_WIDTH_DOTS) {
            return bitmap;
        }
        // The height keeps the aspect ratio in integer arithmetic, so 800×200 becomes 384×96;
        // Math.max keeps a very flat picture at least one row tall.
        int height = Math.max(1, bitmap.getHeight() * PAPER_WIDTH_DOTS / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, PAPER_WIDTH_DOTS, height, false);
    }

    static byte[] raster(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each row is padded to whole bytes: a width of 10 needs 2 bytes with the last 6 bits left
        // white, and 384 needs 48.
        int bytesPerRow = (width + 7) / 8;
        byte[] command = new byte[8 + bytesPerRow * height];
        command[0] = 0x1D;
        command[1] = 0x76;
        command[2] = 0x30;
        // Mode 0, normal scale; the next four bytes give the row width in bytes and the height in
        // rows, each low byte first.
        command[3] = 0;
        command[4] = (byte) (bytesPerRow & 0xFF);
        command[5] = (byte) ((bytesPerRow >> 8) & 0xFF);
        command[6] = (byte) (height & 0xFF);
        command[7] = (byte) ((height >> 8) & 0xFF);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                // Weighted brightness from 0 to 255, with green weighing most; a pixel prints
                // black only if it is mostly opaque and darker than mid grey, so transparent areas
                // stay blank.
                int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                if (Color.alpha(pixel) > 127 && luminance < 128) {
                    // Bits run from the leftmost pixel in the high bit: x=9 sets 0x40 in byte 1 of
                    // its row.
                    command[8 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return command;
    }
}
