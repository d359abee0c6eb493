/*
 * Builds the IPP media-col collection entirely in the constructor from a page size, a margin
 * choice and the printer's capabilities. The size is written in the unit fixed by SCALE, and the
 * margins are zeroed only for borderless output. A media source is added based on the
 * make-and-model string. getAttribute then wraps the finished collection.
 */
package com.velvenia.print.ipp.convert;

import com.hp.jipp.encoding.Attribute;
import com.hp.jipp.encoding.KeywordOrName;
import com.hp.jipp.model.MediaCol;
import com.hp.jipp.model.Types;
import com.velvenia.print.models.Margins;
import com.velvenia.print.models.MediaSize;
import com.velvenia.print.models.PrinterCapabilities;

public class MediaColAttribute implements ModelAttribute<MediaCol> {

	/**
	 * Width and height are both requested in this one unit, so the two dimensions always agree in
	 * scale.
	 */
	private static final MediaSize.Scale SCALE = MediaSize.Scale.CENTI_MILLI_METRES;
	private final MediaCol mediaCol;
	
	public MediaColAttribute(MediaSize model, Margins margins, PrinterCapabilities capabilities) {
		mediaCol = new MediaCol();
		
		final var mediaSize = new MediaCol.MediaSize();
		mediaSize.setXDimension(model.getWidth(SCALE));
		mediaSize.setYDimension(model.getHeight(SCALE));
		mediaCol.setMediaSize(mediaSize);
		
		// Any other Margins value leaves all four margin members unset rather than set to some
		// value.
		if (margins == Margins.BORDERLESS) {
			setZeroMargins();
		}
		
		// HP printers get an explicit automatic media source
		if (capabilities.makeAndModel().startsWith("HP ")) {
			// The prefix test is case-sensitive and includes the space.
			mediaCol.setMediaSource(new KeywordOrName("auto"));
		}
	}
	
	private void setZeroMargins() {
		mediaCol.setMediaBottomMargin(0);
		mediaCol.setMediaTopMargin(0);
		mediaCol.setMediaLeftMargin(0);
		mediaCol.setMediaRightMargin(0);
	}
	
	@Override
	public Attribute<MediaCol> getAttribute() {
		return Types.mediaCol.of(mediaCol);
	}
}
