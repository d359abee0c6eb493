/*
 * Unix provider: the application directory lives under /etc/opt, and the id and config.json files
 * live under /var/opt/lib. config.json is read once into CONFIG when the class loads, and every
 * stored-value lookup uses that snapshot. Writes replace the file on disk but leave CONFIG
 * unchanged, so new values are seen only after a restart. The application id is a random UUID that
 * is written on first request and read back from its file.
 */
package com.velvenia.environment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonWriter;
import com.velvenia.environment.exceptions.NoApplicationIdFoundException;
import com.velvenia.json.Json;
import com.velvenia.logging.Log;
import com.velvenia.utils.ProcessUtils;
import com.velvenia.utils.json.JsonUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang3.SystemUtils;

class Unix implements OsEnvironment {

    private static final String VELVENIA_SUBDIRS = "velvenia/velvenia-cloud-connector";

    private static final Path APPLICATION_DIR = Path.of(getBaseConfigDir(), VELVENIA_SUBDIRS);

    private static final Path CONFIG_DIR = Path.of(getVarBaseDir(), VELVENIA_SUBDIRS);

    /**
     * For example, /var/opt/lib/velvenia/velvenia-cloud-connector/id.
     */
    private static final Path APPLICATION_ID_FILE = Path.of(CONFIG_DIR.toString(), "id");

    private static final Path CONFIG_FILE = Path.of(CONFIG_DIR.toString(), "config.json");

    private static final JsonObject CONFIG;

    static {
        // A missing, unreadable or malformed file leaves CONFIG null, which every lookup treats as
        // having no stored values.
        JsonObject config = null;
        try {
            config = JsonUtils.fromJsonString(Files.readString(CONFIG_FILE));
        } catch (Exception ignored) {}
        CONFIG = config;
    }

    private static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    private static String getBaseConfigDir() {
        return "/etc/opt/";
    }

    private static String getVarBaseDir() {
        return "/var/opt/lib/";
    }

    @Override
    public Path getApplicationDirectory() {
        return APPLICATION_DIR;
    }

    @Override
    public String getGhostScriptExecutablePath() {
        return "gs";
    }

    @Override
    public String getApplicationId() {
        try {
            this.ensureApplicationId();
            // Returns the file content as is, untrimmed. After removeApplicationId, the next call
            // writes a fresh UUID.
            return Files.readString(APPLICATION_ID_FILE);
        } catch (IOException e) {
            throw new NoApplicationIdFoundException(e);
        }
    }

    @Override
    public void removeApplicationId() {
        try {
            // A missing file is not an error, and failures to delete are ignored.
            Files.deleteIfExists(APPLICATION_ID_FILE);
        } catch (IOException ignored) {}
    }

    @Override
    public String getOsArch() {
        try {
            // Falls back to "unknown" when uname fails; Environment then passes that through
            // unchanged.
            return ProcessUtils.runAndGetOutput("uname", "-m").trim();
        } catch (RuntimeException ignored) {}
        return "unknown";
    }

    private String getGlibcVersion() {
        // Example: "glibc 2.35\n" becomes "2.35".
        return ProcessUtils.runAndGetOutput("getconf", "GNU_LIBC_VERSION").replace("glibc", "").trim();
    }

    @Override
    public JsonObject getExtraOsInfo() {
        JsonObject info = new JsonObject();

        // Each section fails on its own and is logged. osRelease is then left out, while
        // softwareVersions is always added, possibly empty.
        try {
            info.add("osRelease", Json.fromObject(SystemdOsRelease.getOsReleaseInfo()));
        } catch (Exception e) {
            Log.error(e, "Couldn't read/parse /etc/os-release");
        }

        var softwareVersions = new JsonObject();
        try {
            softwareVersions.addProperty("glibc", getGlibcVersion());
        } catch (Exception e) {
            Log.error(e, "Couldn't get glibc version");
        }
        info.add("softwareVersions", softwareVersions);

        return info;
    }

    @Override
    public Optional<String> getStoredValue(StoredValue key) {
        if (CONFIG == null) {
            return Optional.empty();
        }
        // A key that is absent, or a CONFIG that is null, gives an empty Optional.
        return Optional.ofNullable(CONFIG.get(key.name)).map(JsonElement::getAsString);
    }

    @Override
    public boolean canProvide() {
        return SystemUtils.IS_OS_UNIX;
    }

    @Override
    public void updateMachineId(String machineId) {
        // Works on a copy so CONFIG is left unchanged; with no config yet, a new one is started.
        JsonObject json = CONFIG == null ? new JsonObject() : CONFIG.deepCopy();
        // Keys already in the loaded config are kept; only machineId is added or replaced.
        json.addProperty(StoredValue.MACHINE_ID.name, machineId);
        writeConfig(json);
    }

    @Override
    public void updateValuesForMigration(String machineId, String connectorId, String apiKeyId, String apiKey) {
        // The file is rewritten with only these four keys, so any other stored key, such as beast,
        // is dropped from it.
        JsonObject json = Json.builder()
                .append(StoredValue.MACHINE_ID.name, machineId)
                .append(StoredValue.CONNECTOR_ID.name,connectorId)
                .append(StoredValue.API_KEY_ID.name,apiKeyId)
                .append(StoredValue.API_KEY.name, apiKey)
                .build();
        writeConfig(json);
    }

    private void writeConfig(JsonObject config) {
        // Creates or truncates config.json. CONFIG_DIR must already exist, and ensureApplicationId
        // creates it.
        try(
                BufferedWriter writer = Files.newBufferedWriter(CONFIG_FILE);
                JsonWriter jsonWriter = new JsonWriter(writer)
        ) {
            jsonWriter.setIndent("  ");
            Streams.write(config, jsonWriter);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void restartConnector(int exitCode) {
        // Only terminates the JVM with exitCode; nothing here starts it again.
        System.exit(exitCode);
    }

    private void ensureApplicationId() throws IOException {
        if (Files.exists(APPLICATION_ID_FILE)) {
            return;
        }

        // Creates the directory before the first write; this directory also holds config.json.
        Files.createDirectories(CONFIG_DIR);
        Files.writeString(APPLICATION_ID_FILE, generateUUID());
    }

}
