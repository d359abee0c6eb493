/*
 * Configures tinylog in code. Noisy third-party packages are raised to warn or error, and two
 * rolling-file writers in the application's logs folder record info and above in one shared
 * format. A console writer is added depending on environment and platform. These settings take
 * effect only if applied before tinylog's first log call.
 */
package com.velvenia.logging;

import com.velvenia.environment.DevEnvironment;
import com.velvenia.utils.ApplicationFolder;
import com.sun.jna.Platform;

import java.nio.file.Path;

import org.tinylog.configuration.Configuration;

public class TinyLogConfig {

  private static final String FILE_FORMAT = "{date:dd-MM-yyyy HH:mm:ss} [{level}]: {message}";

  public static void setupLogging() {
    ApplicationFolder applicationFolder = new ApplicationFolder();
    Path logFolder = applicationFolder.createDirectory(Path.of("logs"));
    String logFolderPath = logFolder.toString();

    Configuration.set("level@org.apache.activemq", "warn");
    Configuration.set("level@org.flywaydb.core", "error");
    Configuration.set("level@javax.jmdns", "error");

    // The first writer keeps one file with no backups, started afresh at each startup or once it
    // passes 10 MB.
    Configuration.set("writer", "rolling file");
    Configuration.set("writer.backups", "0");
    Configuration.set("writer.policies", "startup, size: 10mb");
    Configuration.set("writer.file", Path.of(logFolderPath, "velvenia-cloud-connector.log").toString());
    Configuration.set("writer.level", "info");
    Configuration.set("writer.format", FILE_FORMAT);

    // The second writer rolls at startup, at midnight or at 1 MB, and keeps 10 backups whose names
    // include the date.
    Configuration.set("writer2", "rolling file");
    Configuration.set("writer2.policies", "startup, daily: 00:00, size: 1mb");
    Configuration.set("writer2.backups", "10");
    Configuration.set("writer2.file", Path.of(logFolderPath, "velvenia-cloud-connector_{date}.log").toString());
    Configuration.set("writer2.level", "info");
    Configuration.set("writer2.format", FILE_FORMAT);

    // Development gets a debug-level console with class, method and line. Other non-Windows
    // systems get an info-level console in the file format, and Windows outside development gets
    // no console writer.
    if (DevEnvironment.IS_DEVELOPMENT_ENV) {
      Configuration.set("writer3", "console");
      Configuration.set("writer3.level", "debug");
      Configuration.set("writer3.format", "{date:dd-MM-yyyy HH:mm:ss} [{level}]:{class}.{method}():{line}   \t{message}");
    } else if (!Platform.isWindows()) {
      Configuration.set("writer3", "console");
      Configuration.set("writer3.level", "info");
      Configuration.set("writer3.format", FILE_FORMAT);
    }
  }
}
