package com.velvenia.support;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

/**
 * Files the tests feed to the connector and its stand-ins.
 */
public final class TestFiles {
    private TestFiles() {
    }

    /**
     * A 200 x 300 JPEG page, black in its top third and white below, so a turn shows.
     */
    public static byte[] pageWithDarkTop() throws IOException {
        // TYPE_INT_RGB starts all black, so the white fill has to come before the dark band.
        BufferedImage image = new BufferedImage(200, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 200, 300);
        graphics.setColor(Color.BLACK);
        // This paints rows 0 to 99 of 300. After a quarter turn clockwise the page is 300 x 200
        // and the dark band sits on the right edge.
        graphics.fillRect(0, 0, 200, 100);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpeg", out);
        return out.toByteArray();
    }

    /**
     * A PDF of the given number of empty pages.
     */
    public static byte[] blankPdf(int pages) throws IOException {
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // A zero or negative count saves a PDF with no pages.
            for (int page = 0; page < pages; page++) {
                document.addPage(new PDPage());
            }
            document.save(out);
            return out.toByteArray();
        }
    }
}
