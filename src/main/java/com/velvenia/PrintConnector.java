/*
 * Serves both as a Guice module, installing six further modules, and as the service that brings
 * the connector up and down. run initialises encryption and the Microsoft token supplier. It then
 * starts the socket service, migrates, claims the connector and fetches devices, and finally
 * starts the remaining services in a fixed order through one ServiceStartup. stopAux and stop
 * share an atomic flag, so the shutdown sequence runs at most once. stop swallows the
 * AlreadyStopping signal that repeat calls to stopAux raise.
 */
package com.velvenia;

import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.aspects.EventHandler;
import com.velvenia.device.DeviceRegistry;
import com.velvenia.encryption.EncryptionUtils;
import com.velvenia.encryption.EnvisionwarePriceSync;
import com.velvenia.encryption.KeyService;
import com.velvenia.event.EventHandlerService;
import com.velvenia.event.service.RemoteLoggingService;
import com.velvenia.event.service.TimeSyncService;
import com.velvenia.event.socket.SocketService;
import com.velvenia.heartbeat.ConnectorHeartbeat;
import com.velvenia.logging.Log;
import com.velvenia.metrics.ConnectorMetrics;
import com.velvenia.microsoft.MicrosoftAccessTokenSupplier;
import com.velvenia.microsoft.MicrosoftAuthentication;
import com.velvenia.migration.ConnectorMigration;
import com.velvenia.modules.EventModule;
import com.velvenia.modules.FileModule;
import com.velvenia.modules.OldConfigModule;
import com.velvenia.modules.ProbeModule;
import com.velvenia.modules.QueueModule;
import com.velvenia.modules.TaskModule;
import com.velvenia.print.tracking.PrinterTrackingService;
import com.velvenia.service.Service;
import com.velvenia.startup.ConnectorClaiming;
import com.velvenia.startup.ConnectorStartupUpdate;
import com.velvenia.startup.DeviceDescriptions;
import com.velvenia.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Single instance per injector, so the injected field in VelveniaConnector and other consumers share
 * one stop flag.
 */
@Singleton
public class PrintConnector extends AbstractModule implements Service {
  @Inject private TimeSyncService timeSyncService;
  @Inject private SocketService socketService;
  @Inject private EventHandlerService eventHandlerService;
  @Inject private RemoteLoggingService remoteLoggingService;
  @Inject private EventHandler eventHandler;
  @Inject private TaskRunnerService taskRunnerService;
  @Inject private PrinterTrackingService printerTrackingService;
  @Inject private ConnectorMetrics metrics;
  @Inject private KeyService keyService;
  @Inject private ConnectorMigration connectorMigration;
  @Inject private ConnectorStartupUpdate connectorStartupUpdate;
  @Inject private ConnectorClaiming connectorClaiming;
  @Inject private DeviceRegistry deviceRegistry;
  @Inject private ConnectorHeartbeat connectorHeartbeat;
  @Inject private DeviceDescriptions deviceDescriptions;
  @Inject private EnvisionwarePriceSync envisionwarePriceSync;
  @Inject private MicrosoftAuthentication microsoftAuthentication;
  /**
   * One helper serves both run and stopAux, so stopAll is called on the same helper that started
   * the services.
   */
  private final ServiceStartup serviceStartup = new ServiceStartup();

  /**
   * Becomes true on the first stopAux call and is never reset, so any later stop attempt is
   * refused.
   */
  private final AtomicBoolean isStopping = new AtomicBoolean(false);

  @Override
  public void configure() {
    install(new EventModule());
    install(new OldConfigModule());
    install(new QueueModule());
    install(new TaskModule());
    install(new FileModule());
    install(new ProbeModule());
  }

  @Override
  public void run() {
    // Done before any service below is started.
    EncryptionUtils.initialize();

    MicrosoftAccessTokenSupplier.initialize(microsoftAuthentication);

    // The socket service starts first. Migration, claiming and device fetching then run
    // synchronously before any other service is started.
    serviceStartup.start(socketService);

    connectorMigration.migrateIfNeeded();

    connectorClaiming.claimConnector();

    deviceRegistry.fetchDevices();

    // TaskRunnerService reads the registry's physical devices in startUp, so fetchDevices above
    // has to come first.
    serviceStartup.start(keyService);
    serviceStartup.start(connectorStartupUpdate);
    serviceStartup.start(taskRunnerService);

    serviceStartup.start(deviceDescriptions);
    serviceStartup.start(printerTrackingService);
    serviceStartup.start(timeSyncService);
    serviceStartup.start(remoteLoggingService);
    serviceStartup.start(eventHandlerService);
    serviceStartup.start(metrics);

    serviceStartup.start(connectorHeartbeat);

    serviceStartup.start(envisionwarePriceSync);

    Log.info("connector_services_started");
  }

  public void stopAux() throws AlreadyStopping {
    // getAndSet is atomic. When two threads stop at once, only the one that reads false runs the
    // shutdown, and the other gets AlreadyStopping.
    var wasAlreadyStopping = isStopping.getAndSet(true);
    if (wasAlreadyStopping) {
      throw new AlreadyStopping();
    }

    Log.info("connector_stopping");

    serviceStartup.stopAll();

    ThreadUtils.shutdownGlobalExecutor();

    Log.info("connector_stopped");
  }

  /**
   * For callers that don't care whether a stop is already under way: a repeated call simply
   * returns.
   */
  @Override
  public void stop() {
    try {
      stopAux();
    } catch (AlreadyStopping ignored) {
      // ignored
    }
  }

  /**
   * Checked exception used only as a signal that a stop has already begun. VelveniaConnector's
   * stopWithError relies on it to skip its restart.
   */
  public static class AlreadyStopping extends Exception {}
}
