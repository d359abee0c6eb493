package com.velvenia.print;

import com.velvenia.print.media.MediaWithData;
import com.velvenia.print.models.PrintJobRequest;

/** A print job request together with its media. */
public record PrintJobRequestWithMedia(PrintJobRequest request, MediaWithData media) {}
