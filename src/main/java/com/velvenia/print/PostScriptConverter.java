package com.velvenia.print;

import com.velvenia.environment.Environment;
import com.velvenia.friendly_ghostscript.ghostscript.GhostScript;
import com.velvenia.friendly_ghostscript.ghostscript.arguments.Device;
import com.velvenia.friendly_ghostscript.ghostscript.arguments.PaperSize;
import com.velvenia.friendly_ghostscript.util.TempFilePath;
import com.velvenia.print.media.MediaWithData;
import com.velvenia.print.media.TempFileMedia;
import com.velvenia.print.models.Media;
import com.velvenia.print.models.MediaSize;
import com.velvenia.print.models.MimeType;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public class PostScriptConverter {

  /**
   * Upper bound on one Ghostscript run, passed to every conversion so a stuck process cannot hold
   * a print job indefinitely.
   */
  private static final long GHOSTSCRIPT_TIMEOUT_SECONDS = 300;
  private static final String EXECUTABLE = Environment.GHOSTSCRIPT_EXECUTABLE;
  /**
   * One shared instance for all conversions, built once when the class loads from the configured
   * executable path.
   */
  private static final GhostScript GHOSTSCRIPT = new GhostScript(EXECUTABLE, null);

  /**
   * Converts the document to PostScript. The provided media size is used to add paper size argument
   * to Ghostscript.
   *
   * @param media The media to convert to PostScript.
   * @param mediaSize The paper size to base the PostScript on.
   * @param grayscale Whether to convert the document to grayscale.
   * @return The converted media.
   * @throws IOException if the conversion fails.
   */
  public static MediaWithData convertMediaToPostScript(
      Media media, MediaSize mediaSize, boolean grayscale) throws IOException {
    // The contents are copied to disk first because Ghostscript reads its input from a file path;
    // the copy is removed in the finally block whether conversion succeeds or throws.
    final var tempFile = writeToTempFile(media.getContents());
    try {
      final int widthMicrons = mediaSize.getWidth(MediaSize.Scale.MICRONS);
      final int heightMicrons = mediaSize.getHeight(MediaSize.Scale.MICRONS);
      // Ghostscript's paper size is derived from the requested media size in microns, so the
      // PostScript page matches the sheet the printer is asked for.
      final PaperSize paperSize = PaperSize.Companion.fromMicrons(widthMicrons, heightMicrons);
      final TempFilePath document =
          GHOSTSCRIPT.process(
              tempFile, Device.POSTSCRIPT, paperSize, null, grayscale, GHOSTSCRIPT_TIMEOUT_SECONDS);

      // The output stays in its own temp file owned by the returned media; only the input copy is
      // deleted here.
      return new TempFileMedia(document.getPath(), MimeType.POSTSCRIPT);
    } finally {
      Files.deleteIfExists(tempFile);
    }
  }

  /**
   * Returns a new temp file holding the whole stream, which is closed; on any failure, including
   * errors, the partial file is deleted before rethrowing so no temp file leaks.
   */
  private static Path writeToTempFile(InputStream inputStream) throws IOException {
    final var temp = Files.createTempFile("docprint_", "_ghostscript");
    try (inputStream; final var outputStream = new BufferedOutputStream(new FileOutputStream(temp.toFile()))) {
      inputStream.transferTo(outputStream);
      return temp;
    } catch (Throwable t) {
      Files.deleteIfExists(temp);
      // Re-throw our exception.
      throw t;
    }
  }
}
