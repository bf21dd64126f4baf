/*
 * Encodes two frames with AnimatedGifEncoder into memory and reads them back with the JDK's GIF
 * reader, checking frame count, pixels, delays and looping. The first frame must come back
 * exactly. The second only has to come back within a tolerance, because it holds more colours than
 * one frame's palette can. setRepeat is called before start, and each setDelay before the addFrame
 * it belongs to.
 */
package com.welbelia.daynight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

@RunWith(RobolectricTestRunner.class)
public class AnimatedGifEncoderTest {

    @Test
    public void framesDecodeWithTheirColoursAndDelaysAndPlayOnceHasNoLoop() throws Exception {
        // frame 1: random pixels of 200 colours (fit the table exactly; the LZW table fills and
        // restarts many times); frame 2: a gradient of 65536 colours that must be reduced
        Random random = new Random(1);
        Set<Integer> colourSet = new LinkedHashSet<>();
        while (colourSet.size() < 200) {
            int k = random.nextInt(32768);
            // Spreads the 15 bits of k into three 5-bit channels placed in the top of each byte,
            // so every colour has its low three bits zero; k = 32767 gives 0xfff8f8f8. The set
            // keeps drawing until 200 distinct colours exist.
            colourSet.add(0xff000000 | (k >> 10) << 19 | (k >> 5 & 31) << 11 | (k & 31) << 3);
        }
        Integer[] colours = colourSet.toArray(new Integer[0]);
        int[] noise = new int[300 * 200];
        for (int i = 0; i < noise.length; i++) {
            noise[i] = colours[random.nextInt(colours.length)];
        }
        int[] gradient = new int[256 * 256];
        for (int i = 0; i < gradient.length; i++) {
            // Red follows the column and green the row, with blue fixed, so each of the 256 × 256
            // pixels has its own colour.
            gradient[i] = 0xff000000 | (i & 255) << 16 | (i >> 8) << 8 | 0x80;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        // -1 asks for no repetition, which the check below reads as the absence of an
        // ApplicationExtension block in every frame's metadata.
        encoder.setRepeat(-1);
        encoder.setDelay(100);
        encoder.start(out);
        encoder.addFrame(Bitmap.createBitmap(noise, 300, 200, Bitmap.Config.ARGB_8888));
        encoder.setDelay(2000);
        encoder.addFrame(Bitmap.createBitmap(gradient, 256, 256, Bitmap.Config.ARGB_8888));
        encoder.finish();

        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(out.toByteArray()))) {
            reader.setInput(in);
            assertEquals(2, reader.getNumImages(true));
            BufferedImage first = reader.read(0);
            assertEquals(300, first.getWidth());
            for (int i = 0; i < noise.length; i++) {
                // The comparison is exact: getRGB returns opaque ARGB, which matches the 0xff
                // alpha every noise colour carries.
                assertEquals(noise[i], first.getRGB(i % 300, i / 300));
            }
            BufferedImage second = reader.read(1);
            int worst = 0;
            for (int i = 0; i < gradient.length; i++) {
                int a = gradient[i], b = second.getRGB(i & 255, i >> 8);
                // Shifts 0, 8 and 16 pick blue, green and red; the largest difference on any
                // channel of any pixel may be at most 16.
                for (int s = 0; s <= 16; s += 8) {
                    worst = Math.max(worst, Math.abs((a >> s & 255) - (b >> s & 255)));
                }
            }
            assertTrue("largest channel error " + worst, worst <= 16);
            for (int i = 0; i < 2; i++) {
                Element meta = (Element) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                // GIF delays are stored in hundredths of a second, so 100 ms reads back as 10 and
                // 2000 ms as 200.
                assertEquals(i == 0 ? "10" : "200",
                        ((Element) meta.getElementsByTagName("GraphicControlExtension").item(0)).getAttribute("delayTime"));
                assertEquals(0, meta.getElementsByTagName("ApplicationExtension").getLength());
            }
        }
    }
}
