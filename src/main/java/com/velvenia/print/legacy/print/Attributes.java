/*
 * Turns a print job request into two attribute sets for the Java print service: request-level
 * attributes (job name, user, copies) and document-level attributes (media, sides, chromaticity).
 * A Builder collects them in mutable hash sets, and build hands the builder to the private
 * constructor, which exposes only read-only views. fromRequest is the usual entry point and calls
 * every setter with values from the request's settings.
 */
package com.velvenia.print.legacy.print;

import com.velvenia.print.models.Color;
import com.velvenia.print.models.Duplex;
import com.velvenia.print.models.MediaSize;
import com.velvenia.print.models.PrintJobRequest;

import java.util.Locale;
import java.util.Objects;

import javax.print.attribute.AttributeSetUtilities;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.RequestingUserName;
import javax.print.attribute.standard.Sides;

final class Attributes {

  private final PrintRequestAttributeSet printAttributes;
  private final DocAttributeSet docAttributes;

  /**
   * Both sets are wrapped in read-only views, so code holding an Attributes cannot add or remove
   * attributes.
   */
  private Attributes(Builder builder) {
    Objects.requireNonNull(builder.printAttributes);
    Objects.requireNonNull(builder.docAttributes);
    this.printAttributes = AttributeSetUtilities.unmodifiableView(builder.printAttributes);
    this.docAttributes = AttributeSetUtilities.unmodifiableView(builder.docAttributes);
  }

  public PrintRequestAttributeSet getPrintAttributes() {
    return printAttributes;
  }

  public DocAttributeSet getDocumentAttributes() {
    return docAttributes;
  }

  public static Builder builder(String id) {
    return new Builder(id);
  }

  public static Attributes fromRequest(String id, PrintJobRequest request) {
    PrintJobRequest.Settings settings = request.settings;
    // The job name joins the request name and the id with a pipe, so name "report" and id "1234"
    // give "report|1234".
    return Attributes.builder(String.format("%s|%s", request.name, id))
        .userName(request.username)
        .copies(settings.numberOfCopies)
        .mediaSize(settings.mediaSize)
        .duplex(settings.duplex)
        .color(settings.color)
        .build();
  }

  public static final class Builder {

    private final PrintRequestAttributeSet printAttributes;
    private final DocAttributeSet docAttributes;

    /**
     * Every builder starts with a JobName in the default locale, so a job name is present even if
     * no other setter is called.
     */
    public Builder(String jobName) {
      this.printAttributes = new HashPrintRequestAttributeSet(new JobName(jobName, Locale.getDefault()));
      this.docAttributes = new HashDocAttributeSet();
    }

    public Builder userName(String userName) {
      Objects.requireNonNull(userName);
      printAttributes.add(new RequestingUserName(userName, Locale.getDefault()));
      return this;
    }

    public Builder copies(int copies) {
      // The standard Copies attribute rejects values below 1 with an IllegalArgumentException.
      printAttributes.add(new Copies(copies));
      return this;
    }

    public Builder mediaSize(MediaSize mediaSize) {
      Objects.requireNonNull(mediaSize);
      // The sizes are read in whole millimetres and matched against the standard media table,
      // which yields the closest standard media name rather than the exact dimensions.
      int width = mediaSize.getWidth(MediaSize.Scale.MILLI_METRES);
      int height = mediaSize.getHeight(MediaSize.Scale.MILLI_METRES);
      docAttributes.add(javax.print.attribute.standard.MediaSize.findMedia(width, height, javax.print.attribute.standard.MediaSize.MM));
      return this;
    }

    public Builder duplex(Duplex duplex) {
      // Each of the three known duplex modes maps to the matching Sides value.
      Sides attribute = null;
      switch (duplex) {
        case DUPLEX_NONE:
          attribute = Sides.ONE_SIDED;
          break;
        case DUPLEX_LONG_EDGE:
          attribute = Sides.TWO_SIDED_LONG_EDGE;
          break;
        case DUPLEX_SHORT_EDGE:
          attribute = Sides.TWO_SIDED_SHORT_EDGE;
          break;
      }
      docAttributes.add(attribute);
      return this;
    }

    public Builder color(Color color) {
      // A null color adds nothing, which leaves chromaticity to the printer's default;
      // STANDARD_MONOCHROME maps to MONOCHROME and every other value maps to COLOR.
      if (color != null) {
        docAttributes.add(color == Color.STANDARD_MONOCHROME
            ? Chromaticity.MONOCHROME
            : Chromaticity.COLOR);
      }
      return this;
    }

    public Attributes build() {
      return new Attributes(this);
    }
  }
}
