/*
 * Parses a GIF87a/89a byte array into a list of frames in one pass, keeping each frame's position,
 * size, colour table, graphic-control values and raw LZW data without decoding any pixels. Pixels
 * are decoded only when a frame is asked for: getNextFrame replays frames onto one shared ARGB
 * canvas, starting after the last one drawn, or from frame 0 after a wrap, and applies each
 * earlier frame's disposal first. Callers must call read, then advance before the first
 * getNextFrame, because currentFrame starts at -1. The canvas, the saved pre-frame copy and
 * renderedFrame carry over between calls; read resets both frame indexes.
 */
package com.melvaro.minecraftpe.minecraftpeservers.gif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Decodes a GIF87a/89a image into frames, as GifImageView animates them: read the bytes, advance
 * to a frame, then take its bitmap and delay.
 */
public class GifDecoder {

    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;

    /**
     * The 12-bit code table size, so codes never grow past 12 bits.
     */
    private static final int MAX_CODES = 4096;

    private static final class Frame {
        int x, y, width, height;
        boolean interlaced;
        int[] colourTable;
        /**
         * -1 means the frame has no transparent colour; pixel indexes are 0..255, so -1 never
         * matches one.
         */
        int transparentIndex = -1;
        int disposal;
        int delay;
        int minCodeSize;
        byte[] imageData;
    }

    /**
     * position is the single read cursor that readByte, readShort and readSubBlocks all advance.
     */
    private byte[] data;
    private int position;
    private int width, height;
    private final ArrayList<Frame> frames = new ArrayList<Frame>();
    /**
     * Stays -1 until the first advance.
     */
    private int currentFrame = -1;

    // The picture as it is seen after the last rendered frame, and before it for disposal 3.
    private int[] canvas;
    private int[] beforeLastFrame;
    /**
     * Index of the last frame drawn into canvas; -1 means nothing has been drawn, so the next call
     * replays from frame 0.
     */
    private int renderedFrame = -1;

    /**
     * Reads the whole GIF; returns STATUS_OK, or STATUS_FORMAT_ERROR with the frames read so far.
     */
    public int read(byte[] bytes) {
        data = bytes;
        position = 0;
        frames.clear();
        currentFrame = -1;
        renderedFrame = -1;
        try {
            // Fewer than 6 bytes, or a null array, throws here and ends up in the catch below as
            // STATUS_FORMAT_ERROR.
            String signature = new String(bytes, 0, 6, "US-ASCII");
            if (!signature.equals("GIF87a") && !signature.equals("GIF89a")) {
                return STATUS_FORMAT_ERROR;
            }
            position = 6;
            // Screen width and height, each a little-endian 16-bit value.
            width = readShort();
            height = readShort();
            int packed = readByte();
            readByte(); // background colour index: disposal 2 clears to transparent instead
            readByte(); // pixel aspect ratio
            // Bit 7 flags a global table, and the low 3 bits n give 2 << n entries, so n = 0 gives
            // 2 entries and n = 7 gives 256.
            int[] globalTable = (packed & 0x80) != 0 ? readColourTable(2 << (packed & 7)) : null;

            // control collects graphic-control values until the next image descriptor, which takes
            // it over as its frame while a fresh one starts, so a control extension applies only
            // to the image after it.
            Frame control = new Frame();
            while (true) {
                int block = readByte();
                if (block == 0x2C) {
                    Frame frame = control;
                    control = new Frame();
                    frame.x = readShort();
                    frame.y = readShort();
                    frame.width = readShort();
                    frame.height = readShort();
                    int imagePacked = readByte();
                    frame.interlaced = (imagePacked & 0x40) != 0;
                    // A local table, when flagged, replaces the global one for this frame only.
                    frame.colourTable = (imagePacked & 0x80) != 0 ? readColourTable(2 << (imagePacked & 7)) : globalTable;
                    frame.minCodeSize = readByte();
                    frame.imageData = readSubBlocks();
                    // Neither a local nor a global table: the read stops, and the frames already
                    // added stay.
                    if (frame.colourTable == null) {
                        return STATUS_FORMAT_ERROR;
                    }
                    frames.add(frame);
                } else if (block == 0x21) {
                    int label = readByte();
                    if (label == 0xF9) {
                        readByte(); // block size, always 4
                        int controlPacked = readByte();
                        control.disposal = (controlPacked >> 2) & 7;
                        // Delay is stored in hundredths of a second; for example, 5 becomes 50 ms.
                        control.delay = readShort() * 10;
                        int transparent = readByte();
                        // The transparent index counts only when bit 0 of the packed byte is set.
                        control.transparentIndex = (controlPacked & 1) != 0 ? transparent : -1;
                    }
                    // For 0xF9 this reads just the terminating zero block after the 4 bytes read
                    // above. For any other extension it skips all of its data.
                    readSubBlocks();
                } else if (block == 0x3B) {
                    // 0x3B is the trailer, which ends the file.
                    break;
                } else {
                    return STATUS_FORMAT_ERROR;
                }
            }
        } catch (Exception e) {
            // Reading past the end of the array also lands here; frames added before that point
            // are kept.
            return STATUS_FORMAT_ERROR;
        }
        return STATUS_OK;
    }

    public void advance() {
        if (frames.size() > 0) {
            // Wraps to 0 after the last frame; with no frames, currentFrame stays -1.
            currentFrame = (currentFrame + 1) % frames.size();
        }
    }

    public int getFrameCount() {
        return frames.size();
    }

    /**
     * The delay of the current frame in milliseconds.
     */
    public int getNextDelay() {
        if (currentFrame < 0 || currentFrame >= frames.size()) {
            // Returns 0 before the first advance.
            return 0;
        }
        return frames.get(currentFrame).delay;
    }

    /**
     * The current frame as it is seen: drawn over the frames before it, after their disposal.
     */
    public Bitmap getNextFrame() {
        if (currentFrame < 0 || frames.isEmpty()) {
            return null;
        }
        // Reallocated only when a new read changed the screen size; otherwise the canvas is
        // reused.
        if (canvas == null || canvas.length != width * height) {
            canvas = new int[width * height];
        }
        // The canvas cannot be wound back, so asking for the same or an earlier frame restarts
        // from frame 0. With 3 frames, after the wrap current is 0 and rendered is 2, so only
        // frame 0 is drawn again.
        if (currentFrame <= renderedFrame) {
            renderedFrame = -1;
        }
        while (renderedFrame < currentFrame) {
            renderedFrame++;
            renderFrame(renderedFrame);
        }
        // A new bitmap is built from the canvas on each call.
        return Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
    }

    private void renderFrame(int index) {
        // Frame 0 starts from a canvas of 0, which is fully transparent in ARGB.
        if (index == 0) {
            Arrays.fill(canvas, 0);
        } else {
            Frame previous = frames.get(index - 1);
            // The previous frame's disposal runs before this frame is drawn. Disposal 2 clears its
            // rectangle to transparent, and disposal 3 restores the canvas saved just before it
            // was drawn.
            if (previous.disposal == 2) {
                fillRect(previous, 0);
            } else if (previous.disposal == 3 && beforeLastFrame != null) {
                System.arraycopy(beforeLastFrame, 0, canvas, 0, canvas.length);
            }
        }
        Frame frame = frames.get(index);
        if (frame.disposal == 3) {
            // Saved after the previous disposal has been applied, so the next frame can restore
            // the picture as it was before this one.
            beforeLastFrame = canvas.clone();
        }
        byte[] pixels = decodeImageData(frame);
        // pass, step and line give the screen row for the next decoded row of an interlaced frame;
        // pass 0 starts at row 0 with step 8.
        int pass = 0, step = 8, line = 0;
        for (int row = 0; row < frame.height; row++) {
            int targetRow = row;
            if (frame.interlaced) {
                // Rows come in four passes: every 8th from 0, every 8th from 4, every 4th from 2,
                // every 2nd from 1.
                while (line >= frame.height) {
                    // A loop, not a single check, because a short frame can leave whole passes
                    // empty. For height 3, pass 0 gives row 0, pass 1 would start at 4 and is
                    // skipped, pass 2 gives row 2, and pass 3 gives row 1.
                    pass++;
                    step = pass == 1 ? 8 : pass == 2 ? 4 : 2;
                    line = pass == 1 ? 4 : pass == 2 ? 2 : 1;
                }
                targetRow = line;
                line += step;
            }
            drawRow(frame, pixels, row, targetRow);
        }
    }

    private void drawRow(Frame frame, byte[] pixels, int sourceRow, int targetRow) {
        // Rows below the screen are skipped whole, while columns to the right are skipped pixel by
        // pixel below.
        int y = frame.y + targetRow;
        if (y >= height) {
            return;
        }
        for (int column = 0; column < frame.width; column++) {
            int x = frame.x + column;
            int index = pixels[sourceRow * frame.width + column] & 0xff;
            // Transparent pixels leave the canvas as it was, and an index beyond the colour table
            // is ignored.
            if (x < width && index != frame.transparentIndex && index < frame.colourTable.length) {
                canvas[y * width + x] = frame.colourTable[index];
            }
        }
    }

    private void fillRect(Frame frame, int colour) {
        // The rectangle is clipped to the screen on the right and bottom.
        for (int y = frame.y; y < Math.min(height, frame.y + frame.height); y++) {
            for (int x = frame.x; x < Math.min(width, frame.x + frame.width); x++) {
                canvas[y * width + x] = colour;
            }
        }
    }

    /**
     * LZW: codes of growing width, from minCodeSize + 1 bits up to 12, with clear and end codes.
     */
    private byte[] decodeImageData(Frame frame) {
        // If the data runs short, the remaining pixels stay 0, that is, colour index 0.
        byte[] pixels = new byte[frame.width * frame.height];
        byte[] input = frame.imageData;
        // For example, minCodeSize 2 gives clear 4, end 5, first free code 6 and a starting width
        // of 3 bits.
        int clear = 1 << frame.minCodeSize;
        int end = clear + 1;
        int[] prefix = new int[MAX_CODES];
        byte[] suffix = new byte[MAX_CODES];
        byte[] stack = new byte[MAX_CODES + 1];
        // Codes below clear stand for their own single index.
        for (int code = 0; code < clear; code++) {
            suffix[code] = (byte) code;
        }
        int codeSize = frame.minCodeSize + 1;
        int next = clear + 2;
        int old = -1, first = 0;
        int bits = 0, datum = 0, in = 0, out = 0;
        while (out < pixels.length) {
            // Bytes are fed in least-significant-bit first. When input runs out, whatever has been
            // decoded so far is returned.
            while (bits < codeSize) {
                if (in >= input.length) {
                    return pixels;
                }
                datum |= (input[in++] & 0xff) << bits;
                bits += 8;
            }
            // The next code is the low codeSize bits of the buffer.
            int code = datum & ((1 << codeSize) - 1);
            datum >>>= codeSize;
            bits -= codeSize;
            if (code == clear) {
                codeSize = frame.minCodeSize + 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            if (code == end) {
                break;
            }
            // The first code after a clear is output as it is, and no table entry is added.
            if (old == -1) {
                pixels[out++] = suffix[code];
                old = first = code;
                continue;
            }
            int current = code, top = 0;
            // A code not in the table yet stands for the previous string plus that string's own
            // first index. first is pushed now so it comes out last.
            if (code >= next) {
                stack[top++] = (byte) first;
                code = old;
            }
            // Walks the prefix chain, pushing suffixes so the string ends up reversed on the
            // stack.
            while (code >= clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[top++] = (byte) first;
            // Once 4096 entries exist, no more are added and the width stays 12 until a clear.
            if (next < MAX_CODES) {
                prefix[next] = old;
                suffix[next] = (byte) first;
                next++;
                // The width grows when next reaches 2^codeSize; for example, at 3 bits, next
                // reaching 8 switches to 4 bits.
                if (next == (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            }
            old = current;
            // Popping the stack puts the string back in order; anything beyond the frame's pixel
            // count is dropped.
            while (top > 0 && out < pixels.length) {
                pixels[out++] = stack[--top];
            }
        }
        return pixels;
    }

    private int[] readColourTable(int size) {
        int[] table = new int[size];
        for (int i = 0; i < size; i++) {
            // Java evaluates the three reads left to right, as R, G, B; bytes 0x12, 0x34, 0x56
            // give opaque 0xFF123456.
            table[i] = 0xFF000000 | (readByte() << 16) | (readByte() << 8) | readByte();
        }
        return table;
    }

    private byte[] readSubBlocks() {
        ByteArrayOutputStream blocks = new ByteArrayOutputStream();
        int size;
        // A size byte of 0 ends the chain; readByte returns 0..255, so any other value is a
        // length.
        while ((size = readByte()) > 0) {
            blocks.write(data, position, size);
            position += size;
        }
        return blocks.toByteArray();
    }

    private int readByte() {
        return data[position++] & 0xff;
    }

    /**
     * Low byte first; bytes 0x40, 0x01 give 320.
     */
    private int readShort() {
        return readByte() | (readByte() << 8);
    }
}
