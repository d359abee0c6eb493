/*
 * Stand-in for the mediautil JPEG transformer (not served by any registry), with only what the
 * connector calls: read a JPEG, its width and height, and rotate it by a quarter, half or three
 * quarter turn clockwise. It decodes with ImageIO, turns the pixels and encodes a new JPEG, so
 * unlike the library it re-compresses the image.
 */
package mediautil.image.jpeg;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class LLJTran {
    public static final int NONE = 0;
    public static final int ROT_90 = 5;
    public static final int ROT_180 = 6;
    public static final int ROT_270 = 7;

    private final InputStream input;
    private BufferedImage image;

    public LLJTran(InputStream input) {
        this.input = input;
    }

    /**
     * Reads and decodes the whole image; the flag is accepted for the callers' sake.
     */
    public void read(boolean readAll) throws LLJTranException {
        try {
            image = ImageIO.read(input);
        } catch (IOException e) {
            throw new LLJTranException("Can't read the JPEG", e);
        }
        if (image == null) {
            throw new LLJTranException("Not a JPEG image");
        }
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    /**
     * Writes the image turned clockwise by the given transform as a JPEG; the options are not used.
     */
    public void transform(OutputStream output, int transform, int options) throws IOException {
        ImageIO.write(rotate(transform), "jpeg", output);
    }

    private BufferedImage rotate(int transform) {
        if (transform == NONE) {
            return image;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        boolean quarterTurn = transform == ROT_90 || transform == ROT_270;
        int type = image.getType() == BufferedImage.TYPE_BYTE_GRAY ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB;
        BufferedImage rotated = new BufferedImage(quarterTurn ? height : width, quarterTurn ? width : height, type);
        Graphics2D graphics = rotated.createGraphics();
        switch (transform) {
            case ROT_90 -> {
                graphics.translate(height, 0);
                graphics.rotate(Math.PI / 2);
            }
            case ROT_180 -> {
                graphics.translate(width, height);
                graphics.rotate(Math.PI);
            }
            case ROT_270 -> {
                graphics.translate(0, width);
                graphics.rotate(-Math.PI / 2);
            }
            // Codes 1 to 4 throw here. The library uses them for flips and transposes and carries
            // them out.
            default -> throw new IllegalArgumentException("Unknown transform: " + transform);
        }
        graphics.drawImage(image, 0, 0, null);
        graphics.dispose();
        return rotated;
    }
}
