/*
 * Builds GIF files byte by byte and checks the decoder's frame count, delays and pixels, then
 * decodes a banner file from disk. The image helper LZW-encodes palette indices into one image
 * data block, and the tests surround those blocks with hand-written headers, control extensions
 * and descriptors.
 */
package com.melvaro.minecraftpe.minecraftpeservers.gif;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GifDecoderTest {

    private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;

    /** LZW data of minimum code size 2: a clear code before each pixel keeps every code 3 bits wide. */
    private static void image(ByteArrayOutputStream gif, int... pixels) {
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        int bits = 0, acc = 0;
        // Codes alternate clear (4) and pixel and end with end-of-information (5), the values the
        // GIF standard gives for a minimum code size of 2.
        int[] codes = new int[pixels.length * 2 + 1];
        for (int i = 0; i < pixels.length; i++) {
            codes[2 * i] = 4;
            codes[2 * i + 1] = pixels[i];
        }
        codes[codes.length - 1] = 5;
        for (int code : codes) {
            // Codes are packed least significant bit first: for pixels {1} the codes 4, 1, 5 bring
            // acc to 332 at nine bits, byte 76 is written and 1 is left, which the final write
            // flushes.
            acc |= code << bits;
            for (bits += 3; bits >= 8; bits -= 8, acc >>= 8) {
                packed.write(acc & 0xff);
            }
        }
        packed.write(acc);
        // The length is a single byte, so the data stays within 255 bytes, at most 339 pixels.
        gif.write(2);
        gif.write(packed.size());
        gif.write(packed.toByteArray(), 0, packed.size());
        gif.write(0);
    }

    private static void write(ByteArrayOutputStream gif, int... bytes) {
        for (int b : bytes) {
            gif.write(b);
        }
    }

    @Test
    public void framesHaveThePixelsAndDelaysPutIn() {
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        gif.write("GIF89a".getBytes(), 0, 6);
        write(gif, 4, 0, 4, 0, 0x81, 0, 0, 255, 0, 0, 0, 255, 0, 0, 0, 255, 255, 255, 255);
        // Frame 1: 4x4 of (x + y) % 3, 200 ms, then cleared to transparent (disposal 2).
        write(gif, 0x21, 0xF9, 4, 2 << 2, 20, 0, 0, 0, 0x2C, 0, 0, 0, 0, 4, 0, 4, 0, 0);
        int[] first = new int[16];
        for (int i = 0; i < 16; i++) {
            // Pixel i sits at x = i % 4, y = i / 4, so index 6 is at (2, 1) and takes (2 + 1) % 3
            // = 0.
            first[i] = (i % 4 + i / 4) % 3;
        }
        image(gif, first);
        // Frame 2: 2x4 at 0,0, interlaced (rows stored 0, 2, 1, 3), index 3 transparent, 70 ms.
        write(gif, 0x21, 0xF9, 4, (1 << 2) | 1, 7, 0, 3, 0, 0x2C, 0, 0, 0, 0, 2, 0, 4, 0, 0x40);
        image(gif, 0, 3, 2, 2, 1, 1, 3, 0);
        write(gif, 0x3B);

        GifDecoder decoder = new GifDecoder();
        assertEquals(GifDecoder.STATUS_OK, decoder.read(gif.toByteArray()));
        assertEquals(2, decoder.getFrameCount());

        decoder.advance();
        // Delays are stored in hundredths of a second, so 20 reads back as 200 ms.
        assertEquals(200, decoder.getNextDelay());
        Bitmap frame = decoder.getNextFrame();
        int[] colours = {RED, GREEN, BLUE};
        for (int i = 0; i < 16; i++) {
            assertEquals("pixel " + i, colours[first[i]], frame.getPixel(i % 4, i / 4));
        }

        decoder.advance();
        assertEquals(70, decoder.getNextDelay());
        frame = decoder.getNextFrame();
        // Stored rows (0, 3), (2, 2), (1, 1), (3, 0) land on rows 0, 2, 1 and 3; index 3 and the
        // uncovered columns read 0 because frame 1 was cleared to transparent.
        int[][] seen = {{RED, 0, 0, 0}, {GREEN, GREEN, 0, 0}, {BLUE, BLUE, 0, 0}, {0, RED, 0, 0}};
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 4; x++) {
                assertEquals("pixel " + x + "," + y, seen[y][x], frame.getPixel(x, y));
            }
        }
    }

    @Test
    public void compressedBannerDecodesAsDrawn() throws Exception {
        GifDecoder decoder = new GifDecoder();
        assertEquals(GifDecoder.STATUS_OK, decoder.read(Files.readAllBytes(new File("stubs/server/backend/banners/flash.gif").toPath())));
        assertEquals(2, decoder.getFrameCount());
        int[] top = {0xFFC62828, 0xFF1565C0};
        for (int f = 0; f < 2; f++) {
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            assertEquals(500, decoder.getNextDelay());
            assertEquals(top[f], frame.getPixel(119, 19));
            // Below row 20 each pixel is colour 1 + (3x + y) % 200 of a ramp: r = i, g = 255 - i, b = 7i.
            assertEquals(0xFF000000 | 56 << 16 | 199 << 8 | 136, frame.getPixel(10, 25));
        }
        // The same decoder then answers a header that is not a GIF header with a format error.
        assertEquals(GifDecoder.STATUS_FORMAT_ERROR, decoder.read("GIF00".getBytes()));
    }
}
