package com.velvenia;

import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.velvenia.environment.Environment;
import com.velvenia.logging.Log;
import com.velvenia.logging.TinyLogConfig;
import com.velvenia.service.Service;
import com.velvenia.utils.json.JsonKeyValuePair;

import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

/**
 * Root module and top-level service; configure runs while the injector is built, before run.
 */
public class VelveniaConnector extends AbstractModule implements Service {
  @Inject private PrintConnector printConnector;

  @Override
  public void configure() {
    // Logging is set up inside configure so it is ready before any bound service is created.
    TinyLogConfig.setupLogging();

    install(new PrintConnector());
  }

  @Override
  public void run() {
    // Handlers are installed before startup so a failure during printConnector.run still triggers
    // stopWithError.
    setupUncaughtExceptionHandler();
    setupRxJavaErrorHandler();

    try {
      Log.info("connector_started");

      Environment.logInfo();

      printConnector.run();

    } catch (Throwable error) {
      // A startup failure is logged and stops the connector without a restart.
      Log.error(error, "connector_could_not_start");

      stop();
    }
  }

  @Override
  public void stop() {
    printConnector.stop();
  }

  /*
   * UncaughtExceptions can occur in both Thread and ExecutorService. ExecutorService
   * threads are wrapped by a Thread so UncaughtExceptionThread will also catch exceptions
   * in ExecutorService (with a few exceptions).
   */
  private void stopWithError() {
    try {
      printConnector.stopAux();
    } catch (PrintConnector.AlreadyStopping ignored) {
      // A stop is already in progress; no restart from here
      return;
    } catch (Throwable ignored) {
      /*
       * We are already stopping due to a fatal error,
       * and failing to shut down will be too late to save us.
       */
    }

    // Reached after a clean stop or a failed one, but never when another stop is already underway.
    Environment.restartConnector(1);
  }

  private void setupUncaughtExceptionHandler() {
    Thread.setDefaultUncaughtExceptionHandler(
        (t, e) -> {
          Log.error(e, "uncaught_exception", JsonKeyValuePair.kv("threadName", t.getName()));

          stopWithError();
        });
  }

  private void setupRxJavaErrorHandler() {
    RxJavaPlugins.setErrorHandler(
        error -> {
          // A CompositeException is split so each inner error is logged on its own.
          if (error instanceof CompositeException compositeException) {
            for (Throwable throwable : compositeException.getExceptions()) {
              Log.error(throwable, "connector_fatal_error");
            }
          } else {
            Log.error(error, "connector_unknown_fatal_error");
          }

          stopWithError();
        });
  }
}
