/*
 * Encodes Bitmaps into a GIF89a stream in three phases: start writes the signature, each addFrame
 * reduces its frame to at most 256 colours and writes its blocks, and finish writes the trailer
 * and flushes. The screen header and the optional loop block are written with the first frame, so
 * setRepeat must be called before that frame, and the first frame's size becomes the screen size.
 * setDelay affects only frames added later. writeLzw shares the bit buffer and sub-block fields
 * with putCode, putByte and flushBlock, and resets them for every frame.
 */
package com.welbelia.daynight;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;

/**
 * Writes an animated GIF89a: each frame gets its own 256 colour table from a median-cut
 * reduction of that frame and LZW-compressed pixels. Write errors come as UncheckedIOException.
 */
public class AnimatedGifEncoder {
    /**
     * The stream is flushed by finish but never closed here.
     */
    private OutputStream mOut;
    private int mDelayCS = 0; // frame delay in 1/100 s
    private int mRepeat = -1;
    /**
     * True from start until the first frame has written the screen header.
     */
    private boolean mFirstFrame;
    // LZW output: codes packed LSB first into sub-blocks of up to 255 bytes
    private int mBits, mBitCount, mCodeSize, mBlockLength;
    /**
     * Byte 0 holds the sub-block length and bytes 1..255 hold the data, which is why putByte
     * pre-increments the index.
     */
    private final byte[] mBlock = new byte[256];

    /**
     * Delay of the frames added after this call.
     */
    public void setDelay(int ms) {
        // Rounded to centiseconds: 125 ms gives 12.5, which rounds to 13, and anything below 5 ms
        // gives 0.
        mDelayCS = Math.round(ms / 10f);
    }

    /**
     * 0 loops forever, n > 0 repeats n times, -1 plays once (no loop extension).
     */
    public void setRepeat(int repeat) {
        mRepeat = repeat;
    }

    public void start(OutputStream out) {
        mOut = out;
        mFirstFrame = true;
        // Must come before addFrame, because write uses mOut, which is set here.
        write("GIF89a".getBytes());
    }

    public void addFrame(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        // 3 bytes for each of 256 entries; entries with no box stay zero.
        byte[] palette = new byte[768];
        byte[] indices = reduceColours(argb, palette);

        if (mFirstFrame) {
            // logical screen without a global colour table
            write(new byte[]{(byte) width, (byte) (width >> 8), (byte) height, (byte) (height >> 8), 0, 0, 0});
            // The loop block is written once, directly after the screen descriptor, with its count
            // little-endian.
            if (mRepeat >= 0) {
                write(new byte[]{0x21, (byte) 0xff, 11});
                write("NETSCAPE2.0".getBytes());
                write(new byte[]{3, 1, (byte) mRepeat, (byte) (mRepeat >> 8), 0});
            }
            mFirstFrame = false;
        }
        // graphic control extension with the delay, then the image descriptor with a local
        // colour table of 256 entries
        write(new byte[]{0x21, (byte) 0xf9, 4, 0, (byte) mDelayCS, (byte) (mDelayCS >> 8), 0, 0,
                0x2c, 0, 0, 0, 0, (byte) width, (byte) (width >> 8), (byte) height, (byte) (height >> 8),
                (byte) 0x87});
        // Always 768 bytes, matching the 256-entry local table declared just before.
        write(palette);
        writeLzw(indices);
    }

    public void finish() {
        write(new byte[]{0x3b});
        try {
            mOut.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Median cut over a 15 bit colour histogram: the box with the widest channel range is split
     * at the pixel-weighted median until there are 256 boxes; each box's colour is the mean of
     * its pixels. Fills the palette and returns the palette index of every pixel.
     */
    private static byte[] reduceColours(int[] argb, byte[] palette) {
        // Histogram keyed by 5 bits per channel; the sums keep full 8-bit values, so each box mean
        // is exact and not rounded to the 5-bit grid.
        int[] count = new int[32768];
        long[] sum = new long[3 * 32768];
        for (int c : argb) {
            // Alpha is dropped. For 0xFF336699: red 51>>3 = 6, green 102>>3 = 12, blue 153>>3 =
            // 19, giving key 6<<10 | 12<<5 | 19 = 6547.
            int k = (c >> 9 & 0x7c00) | (c >> 6 & 0x3e0) | (c >> 3 & 0x1f);
            count[k]++;
            sum[3 * k] += c >> 16 & 0xff;
            sum[3 * k + 1] += c >> 8 & 0xff;
            sum[3 * k + 2] += c & 0xff;
        }
        int n = 0;
        // bins lists the used keys in ascending order. Box i is the slice lo[i]..hi[i] of it, and
        // a split only reorders entries inside that slice.
        int[] bins = new int[32768];
        for (int k = 0; k < 32768; k++) {
            if (count[k] > 0) {
                bins[n++] = k;
            }
        }
        int[] lo = new int[256], hi = new int[256], range = new int[256], shift = new int[256];
        // Box 0 starts with every used key; an image of a single colour has n = 1, range 0, and
        // the loop below stops at once.
        hi[0] = n;
        measure(bins, lo, hi, range, shift, 0);
        int boxes = 1;
        while (boxes < 256) {
            int best = 0;
            for (int i = 1; i < boxes; i++) {
                if (range[i] > range[best]) {
                    best = i;
                }
            }
            // Because best has the widest range, a range of 0 means no box can be split any
            // further, so fewer than 256 boxes may remain.
            if (range[best] == 0) {
                break; // every box holds one colour
            }
            int from = lo[best], to = hi[best], s = shift[best];
            long[] keys = new long[to - from];
            long total = 0;
            for (int j = from; j < to; j++) {
                // The chosen channel's 5-bit value sits above the 15-bit key, so sorting orders
                // the keys by that channel, with ties kept in key order.
                keys[j - from] = ((long) (bins[j] >> s & 31) << 15) | bins[j];
            }
            Arrays.sort(keys);
            for (int j = from; j < to; j++) {
                bins[j] = (int) (keys[j - from] & 0x7fff);
                total += count[bins[j]];
            }
            // split is one past the first entry whose running pixel count reaches half the box.
            // Counts 5, 1, 1 (total 7) give split = from + 1. The loop stops before the last
            // entry, so both halves keep at least one key.
            int split = to - 1;
            long acc = 0;
            for (int j = from; j < to - 1; j++) {
                acc += count[bins[j]];
                if (2 * acc >= total) {
                    split = j + 1;
                    break;
                }
            }
            // The upper half becomes the new box at index boxes and the lower half keeps index
            // best; both need measure again.
            lo[boxes] = split;
            hi[boxes] = to;
            hi[best] = split;
            measure(bins, lo, hi, range, shift, best);
            measure(bins, lo, hi, range, shift, boxes);
            boxes++;
        }
        // map sends a histogram key to its box index; keys that never occur stay 0 but no pixel
        // looks them up.
        byte[] map = new byte[32768];
        for (int i = 0; i < boxes; i++) {
            long pixels = 0, r = 0, g = 0, b = 0;
            for (int j = lo[i]; j < hi[i]; j++) {
                int k = bins[j];
                map[k] = (byte) i;
                pixels += count[k];
                r += sum[3 * k];
                g += sum[3 * k + 1];
                b += sum[3 * k + 2];
            }
            if (pixels > 0) {
                // Mean per channel: a box of 3 pixels whose red values sum to 300 gets red 100.
                palette[3 * i] = (byte) (r / pixels);
                palette[3 * i + 1] = (byte) (g / pixels);
                palette[3 * i + 2] = (byte) (b / pixels);
            }
        }
        byte[] indices = new byte[argb.length];
        for (int p = 0; p < argb.length; p++) {
            int c = argb[p];
            indices[p] = map[(c >> 9 & 0x7c00) | (c >> 6 & 0x3e0) | (c >> 3 & 0x1f)];
        }
        return indices;
    }

    /**
     * Finds the channel (bit shift 10 red, 5 green, 0 blue) with the widest range in box i.
     */
    private static void measure(int[] bins, int[] lo, int[] hi, int[] range, int[] shift, int i) {
        // Channels are tried blue, green, red, and only a strictly larger spread replaces the
        // current one, so ties go to blue. A box whose keys are all equal keeps range 0 and its
        // old shift.
        range[i] = 0;
        for (int s = 0; s <= 10; s += 5) {
            int min = 31, max = 0;
            for (int j = lo[i]; j < hi[i]; j++) {
                int v = bins[j] >> s & 31;
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
            if (max - min > range[i]) {
                range[i] = max - min;
                shift[i] = s;
            }
        }
    }

    /**
     * Codes 0 to 255 are the palette indices, 256 clears and 257 ends, so new strings start at
     * 258. The 8192-slot open-addressing table maps (prefix, next index) pairs to codes. It holds
     * at most 3838 entries before a clear, so it is never more than half full.
     */
    private void writeLzw(byte[] indices) {
        final int clear = 256, end = 257, tableSize = 8192;
        int[] keys = new int[tableSize];
        int[] codes = new int[tableSize];
        Arrays.fill(keys, -1);
        write(new byte[]{8}); // minimum code size
        mBits = 0;
        mBitCount = 0;
        mBlockLength = 0;
        mCodeSize = 9;
        int next = end + 1;
        putCode(clear);
        // Reads indices[0] directly, so a frame needs at least one pixel.
        int prefix = indices[0] & 0xff;
        for (int p = 1; p < indices.length; p++) {
            // prefix stays below 4096, so key fits in 20 bits and never equals the empty marker
            // -1.
            int key = prefix << 8 | (indices[p] & 0xff);
            // The unsigned shift keeps the top 13 bits of the 32-bit product, which is a slot in
            // 0..8191.
            int h = (key * 0x9e3779b1 >>> 19);
            // Linear probing: move to the next slot, wrapping, until the key or an empty slot is
            // found.
            while (keys[h] != -1 && keys[h] != key) {
                h = (h + 1) & (tableSize - 1);
            }
            // The current string plus this index is already known, so the match grows without
            // writing anything.
            if (keys[h] == key) {
                prefix = codes[h];
                continue;
            }
            // Writes the longest known match before recording its one-index extension.
            putCode(prefix);
            if (next < 4096) {
                keys[h] = key;
                codes[h] = next++;
                // Width grows once next passes the limit: when next becomes 513, later codes use
                // 10 bits. Because entries stop at 4096, the width never goes past 12.
                if (next > 1 << mCodeSize) {
                    mCodeSize++;
                }
            } else {
                // table full: start a new one
                putCode(clear);
                Arrays.fill(keys, -1);
                next = end + 1;
                mCodeSize = 9;
            }
            // The index that broke the match starts the next string.
            prefix = indices[p] & 0xff;
        }
        putCode(prefix);
        putCode(end);
        // Fewer than 8 leftover bits are padded with zero high bits into one last byte.
        if (mBitCount > 0) {
            putByte(mBits);
        }
        flushBlock();
        write(new byte[]{0}); // block terminator
    }

    private void putCode(int code) {
        // Codes are packed LSB first: a 9-bit code placed above 3 pending bits makes 12, so one
        // byte is written and 4 bits stay.
        mBits |= code << mBitCount;
        mBitCount += mCodeSize;
        while (mBitCount >= 8) {
            putByte(mBits);
            mBits >>>= 8;
            mBitCount -= 8;
        }
    }

    private void putByte(int b) {
        // A sub-block that reaches 255 data bytes is written at once.
        mBlock[++mBlockLength] = (byte) b;
        if (mBlockLength == 255) {
            flushBlock();
        }
    }

    private void flushBlock() {
        // Empty blocks are skipped, since a zero length byte is the terminator that ends the image
        // data.
        if (mBlockLength > 0) {
            mBlock[0] = (byte) mBlockLength;
            write(Arrays.copyOf(mBlock, mBlockLength + 1));
            mBlockLength = 0;
        }
    }

    /**
     * Turns IOException into an unchecked exception, so the public methods declare no throws
     * clause.
     */
    private void write(byte[] bytes) {
        try {
            mOut.write(bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
