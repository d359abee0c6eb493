package com.velvenia.print.winspool;

import com.velvenia.print.winspool.api.JobUpdate;
import com.sun.jna.platform.win32.Winspool.PRINTER_NOTIFY_INFO_DATA;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

/**
 * Bridges callback-driven notifications into a Flowable, buffering updates when subscribers lag.
 */
public class UpdateEmitter<UpdateType extends JobUpdate<?>> {

  private final Flowable<UpdateType> flowable;
  private final UpdateBuilder<UpdateType> updateBuilder;
  private final Subject<UpdateType> emitter = PublishSubject.create();

  public UpdateEmitter(UpdateBuilder<UpdateType> updateBuilder) {
    this.updateBuilder = updateBuilder;
    // The subject exists from construction and passes each update to every current subscriber;
    // an update with no subscriber yet is dropped. BUFFER keeps every update in memory for a
    // lagging subscriber rather than dropping any.
    flowable = emitter.toFlowable(BackpressureStrategy.BUFFER);
  }

  public void addUpdate(PRINTER_NOTIFY_INFO_DATA update) {
      // Conversion runs on the caller's thread, and an exception from it propagates to the caller.
      emitter.onNext(updateBuilder.build(update));
  }

  public Flowable<UpdateType> getFlowable() {
      return flowable;
  }

}
