package com.velvenia.print.winspool;

import com.velvenia.print.winspool.api.JobUpdate;
import com.sun.jna.platform.win32.Winspool.PRINTER_NOTIFY_INFO_DATA;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Emitter;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;

/**
 * Bridges callback-driven notifications into a Flowable, buffering updates when subscribers lag.
 */
public class UpdateEmitter<UpdateType extends JobUpdate<?>> {

  private final Flowable<UpdateType> flowable;
  private final UpdateBuilder<UpdateType> updateBuilder;
  private Emitter<UpdateType> emitter;

  public UpdateEmitter(UpdateBuilder<UpdateType> updateBuilder) {
    this.updateBuilder = updateBuilder;
    Observable<UpdateType> observable =
    Observable.create(e -> {
      // The emitter exists only after something subscribes; addUpdate before that throws
      // NullPointerException.
      this.emitter = e;
    });
    // BUFFER keeps every update in memory rather than dropping any.
    flowable = observable.toFlowable(BackpressureStrategy.BUFFER);
  }

  public void addUpdate(PRINTER_NOTIFY_INFO_DATA update) {
      // Conversion runs on the caller's thread, and an exception from it propagates to the caller.
      emitter.onNext(updateBuilder.build(update));
  }

  public Flowable<UpdateType> getFlowable() {
      return flowable;
  }

}
