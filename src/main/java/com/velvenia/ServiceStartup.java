package com.velvenia;

import com.google.common.util.concurrent.Service;
import com.velvenia.logging.Log;
import com.velvenia.utils.json.JsonKeyValuePair;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Starts services one at a time, each running before the next starts, and stops them in reverse
 * order.
 */
public class ServiceStartup {
  private final Deque<Service> started = new ArrayDeque<>();

  /**
   * If awaitRunning throws, the service is never pushed, so stopAll will not try to stop a service
   * that failed to start.
   */
  public synchronized void start(Service service) {
    service.startAsync().awaitRunning();
    started.push(service);
  }

  /**
   * A service that fails to stop is logged and the others are still stopped.
   */
  public synchronized void stopAll() {
    while (!started.isEmpty()) {
      // pop takes the most recently started service first, which gives the reverse of start order.
      Service service = started.pop();
      try {
        service.stopAsync().awaitTerminated();
      } catch (IllegalStateException e) {
        Log.error(e, "service_stop_failed", JsonKeyValuePair.kv("service", service.getClass().getSimpleName()));
      }
    }
  }
}
