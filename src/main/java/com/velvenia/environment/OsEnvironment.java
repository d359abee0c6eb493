/*
 * The per-OS services behind Environment: the application directory, the persisted application id,
 * stored settings and their updates, OS details, the Ghostscript command and ending the process.
 * canProvide tells the selector whether an implementation fits the running system.
 */
package com.velvenia.environment;

import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.Optional;

interface OsEnvironment {

    Path getApplicationDirectory();

    String getApplicationId();

    void removeApplicationId();

    String getOsArch();

    JsonObject getExtraOsInfo();

    Optional<String> getStoredValue(StoredValue key);

    boolean canProvide();

    void updateMachineId(String machineId);

    void updateValuesForMigration(String machineId, String connectorId, String apiKeyId, String apiKey);


    void restartConnector(int exitCode);

    String getGhostScriptExecutablePath();

}
