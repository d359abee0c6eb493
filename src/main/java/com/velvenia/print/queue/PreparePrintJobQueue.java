/*
 * Names the single fixed queue "prepare-printjob-tasks" for PreparePrintJob messages, and reports
 * that class as its element type so entries can be typed.
 */
package com.velvenia.print.queue;

import com.google.inject.Singleton;
import com.velvenia.print.model.PreparePrintJob;
import com.velvenia.queue.Queue;

@Singleton
public class PreparePrintJobQueue implements Queue<PreparePrintJob> {
  @Override
  public String getName() {
    return "prepare-printjob-tasks";
  }

  @Override
  public Class<PreparePrintJob> getType() {
    return PreparePrintJob.class;
  }
}
