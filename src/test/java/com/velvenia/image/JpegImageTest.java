/*
 * Checks JpegImage rotation on a test page 200 wide and 300 high with a dark top edge. It also
 * checks ImageRotation arithmetic, which adds turns and wraps around a full circle.
 */
package com.velvenia.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvenia.support.TestFiles;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * Turning a scanned page: the sides swap on a quarter turn, and the turns add up around a circle.
 */
class JpegImageTest {

    @Test
    void turnsThePageClockwise() throws Exception {
        JpegImage page = new JpegImage(new ByteArrayInputStream(TestFiles.pageWithDarkTop()));
        assertEquals(200, page.getWidth());
        // A 90-degree clockwise turn swaps the sides, so 200 wide by 300 high becomes 300 wide by
        // 200 high.
        BufferedImage turned = ImageIO.read(page.getRotatedImage(ImageRotation.ROTATE_90).inputStream());
        assertEquals(300, turned.getWidth());
        assertEquals(200, turned.getHeight());
        // The low byte of getRGB is the blue channel. At x=280, near the right edge, it must be
        // dark (under 60), and at x=20 light (over 200), so the top has moved to the right.
        assertTrue((turned.getRGB(280, 100) & 0xff) < 60, "the dark top is now on the right");
        assertTrue((turned.getRGB(20, 100) & 0xff) > 200);
    }

    @Test
    void addsTurnsAroundTheCircle() {
        // 270 plus 180 is 450, which wraps to 90, and 90 plus 270 is 360, which wraps to 0.
        assertEquals(ImageRotation.ROTATE_90, ImageRotation.ROTATE_270.add(ImageRotation.ROTATE_180));
        assertEquals(ImageRotation.ROTATE_0, ImageRotation.ROTATE_90.add(ImageRotation.ROTATE_270));
        assertEquals(ImageRotation.ROTATE_180, ImageRotation.fromClockwiseDegrees(180));
    }
}
