package com.velvenia.print;

import com.velvenia.device.physical.PhysicalDevice;
import com.velvenia.print.postprocessing.PrepareDocumentTask;
import com.velvenia.print.submission.SubmitDocumentsTask;
import com.velvenia.print.tracking.TrackPrinterTask;

/**
 * Creates the tasks of the print pipeline; submission is bound to one physical device, the other
 * tasks are not.
 */
public interface PrintTaskFactory {

  /**
   * Create a new prepare document task.
   *
   * @return prepare document task.
   */
  PrepareDocumentTask createPrepareDocumentTask();

  /**
   * Create a new submit documents task for the provided device.
   *
   * @param device device to use.
   * @return task to submit print documents.
   */
  SubmitDocumentsTask createSubmitDocumentsTask(PhysicalDevice device);

  /**
   * Create a new printer tracking task.
   *
   * @return printer tracking task.
   */
  TrackPrinterTask createTrackPrinterTask();
}
