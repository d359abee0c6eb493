/*
 * Names the single fixed queue "track-printer-tasks" for TrackPrinter messages, and reports that
 * class as its element type.
 */
package com.velvenia.print.queue;

import com.google.inject.Singleton;
import com.velvenia.print.model.TrackPrinter;
import com.velvenia.queue.Queue;

@Singleton
public class TrackPrinterQueue implements Queue<TrackPrinter> {

  @Override
  public String getName() {
    return "track-printer-tasks";
  }

  @Override
  public Class<TrackPrinter> getType() {
    return TrackPrinter.class;
  }
}
