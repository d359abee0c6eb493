/*
 * Provides the Windows environment: an application directory under APPDATA, an application id and
 * other stored values kept as string values under one HKEY_CURRENT_USER registry key, the native
 * CPU architecture, and a restart through an external helper. The id is created lazily, on the
 * first read that finds no registry value, and it persists until removeApplicationId deletes it.
 * getApplicationDirectory needs APPDATA to be set, and canProvide checks for that together with
 * the operating system.
 */
package com.velvenia.environment;

import com.google.common.base.Strings;
import com.google.gson.JsonObject;
import com.velvenia.environment.exceptions.NoApplicationIdFoundException;
import com.velvenia.logging.Log;
import com.velvenia.utils.WindowsRegistry;
import com.velvenia.utils.json.JsonKeyValuePair;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinBase;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinReg;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

class Windows implements OsEnvironment {
  private static final WindowsRegistry.RegistryKeyValuePath APPLICATION_ID_REG_KEY = new WindowsRegistry.RegistryKeyValuePath(WinReg.HKEY_CURRENT_USER, "Software\\Velvenia\\VelveniaConnector", "ApplicationId");
  /**
   * Read once at class load, and null when APPDATA is unset.
   */
  private static final String APPLICATION_DATA_PATH = System.getenv("APPDATA");

  public Windows() {
  }

  public Path getApplicationDirectory() {
    return Path.of(APPLICATION_DATA_PATH, "Velvenia", "VelveniaCloudConnector");
  }

  public String getGhostScriptExecutablePath() {
    // This path is relative, so it resolves against the process working directory.
    return "./ghostscript/gs.exe";
  }

  public String getApplicationId() {
    return WindowsRegistry.readKeyValue(APPLICATION_ID_REG_KEY).orElseGet(this::createApplicationId);
  }

  public void removeApplicationId() {
    WindowsRegistry.deleteKeyValue(APPLICATION_ID_REG_KEY);
  }

  /**
   * The UUID is returned only after the registry write succeeds; any write failure becomes
   * NoApplicationIdFoundException.
   */
  private String createApplicationId() {
    String uuid = UUID.randomUUID().toString();

    try {
      WindowsRegistry.writeKeyValue(APPLICATION_ID_REG_KEY, uuid);
      return uuid;
    } catch (Exception e) {
      throw new NoApplicationIdFoundException(e);
    }
  }

  public String getOsArch() {
    WinBase.SYSTEM_INFO systemInfo = new WinBase.SYSTEM_INFO();

    try {
      // Native info gives the hardware architecture even for a 32-bit JVM running under WOW64; a
      // RuntimeException from the JNA call yields unknown.
      Kernel32.INSTANCE.GetNativeSystemInfo(systemInfo);
    } catch (RuntimeException e) {
      return "unknown";
    }

    ProcessorArchitecture arch =
            ProcessorArchitecture.fromWORD(systemInfo.processorArchitecture.pi.wProcessorArchitecture);
    return arch.name;
  }

  public JsonObject getExtraOsInfo() {
    return new JsonObject();
  }

  private WindowsRegistry.RegistryKeyValuePath getStoredValueRegistryKey(StoredValue key) {
    // Only the first character is upper-cased, e.g. apiKey becomes ApiKey, and the value is stored
    // under the same registry key as the application id.
    String name = StringUtils.capitalize(key.name);
    return new WindowsRegistry.RegistryKeyValuePath(WinReg.HKEY_CURRENT_USER, "Software\\Velvenia\\VelveniaConnector", name);
  }

  public Optional<String> getStoredValue(StoredValue key) {
    return WindowsRegistry.readKeyValue(this.getStoredValueRegistryKey(key));
  }

  public boolean canProvide() {
    return SystemUtils.IS_OS_WINDOWS && !Strings.isNullOrEmpty(APPLICATION_DATA_PATH);
  }

  public void updateMachineId(String machineId) {
    this.writeToStoredValue(StoredValue.MACHINE_ID, machineId);
  }

  private void writeToStoredValue(StoredValue key, String value) {
    WindowsRegistry.writeKeyValue(this.getStoredValueRegistryKey(key), value);
  }

  public void updateValuesForMigration(String machineId, String connectorId, String apiKeyId, String apiKey) {
    this.writeToStoredValue(StoredValue.MACHINE_ID, machineId);
    this.writeToStoredValue(StoredValue.CONNECTOR_ID, connectorId);
    // The four writes are separate: if one throws, the values written before it stay written and
    // the later ones are skipped.
    this.writeToStoredValue(StoredValue.API_KEY, apiKey);
    this.writeToStoredValue(StoredValue.API_KEY_ID, apiKeyId);
  }

  /**
   * Tries the helper under Program Files (x86) first, then Program Files, and logs when neither
   * exists; exec does not wait for the helper, and the JVM exits with exitCode even when launching
   * fails.
   */
  public void restartConnector(int exitCode) {
    String path1 = "C:\\Program Files (x86)\\Velvenia\\VelveniaCloudConnector\\restart-connector.exe";
    String path2 = "C:\\Program Files\\Velvenia\\VelveniaCloudConnector\\restart-connector.exe";

    try {
      if (Files.exists(Path.of(path1))) {
        Runtime.getRuntime().exec(path1);
      } else if (Files.exists(Path.of(path2))) {
        Runtime.getRuntime().exec(path2);
      } else {
        Log.error("missing_resource", JsonKeyValuePair.kv("resource", "restart-connector.exe"));
      }
    } catch (IOException e) {
      Log.error(e, "restart_connector_failed");
    }

    System.exit(exitCode);
  }

  enum ProcessorArchitecture {
    PROCESSOR_ARCHITECTURE_AMD64(9, "x86-64"),
    PROCESSOR_ARCHITECTURE_ARM(5, "arm"),
    PROCESSOR_ARCHITECTURE_ARM64(12, "arm64"),
    PROCESSOR_ARCHITECTURE_IA64(6, "ia64"),
    PROCESSOR_ARCHITECTURE_INTEL(0, "x86"),
    PROCESSOR_ARCHITECTURE_UNKNOWN(65535, "unknown");

    public final int value;
    public final String name;

    private ProcessorArchitecture(int value, String name) {
      this.value = value;
      this.name = name;
    }

    /**
     * Matches the WORD's numeric value against each constant, e.g. 9 gives
     * PROCESSOR_ARCHITECTURE_AMD64, whose name is x86-64.
     */
    public static ProcessorArchitecture fromWORD(WinDef.WORD word) {
      int value = word.intValue();

      for (ProcessorArchitecture arch : values()) {
        if (arch.value == value) {
          return arch;
        }
      }

      return null;
    }
  }
}
