/*
 * Resolves process-wide settings once, when the class loads. These include the build version, OS
 * facts, service URIs, stored credentials, the machine id from the OS provider, and the local host
 * name and address. Each service URI comes from an environment variable if one is set; otherwise
 * it is built from a base domain chosen by a stored flag. Static fields initialize in textual
 * order, so env must stay above every field that uses it. MACHINE_ID is the only value that
 * changes afterwards.
 */
package com.velvenia.environment;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.velvenia.logging.Log;
import com.velvenia.utils.ReflectionUtils;
import com.velvenia.utils.json.JsonKeyValuePair;
import com.sun.jna.Platform;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.Optional;

import org.apache.commons.io.IOUtils;

public class Environment {

    /**
     * Loaded from the classpath resource "version" and trimmed. If the read fails, class
     * initialization fails.
     */
    public static final String VERSION = getVersion();

    public static final String PROFILE_NAME = "velvenia-cloud-connector";

    public static final String OS_NAME = System.getProperty("os.name");

    public static final String OS_VERSION = System.getProperty("os.version");

    public static final String JVM_ARCH = Platform.ARCH;

    /**
     * Static initializers run top to bottom. Moving this below the URI or stored-value fields
     * would leave env null when they run.
     */
    private static final OsEnvironment env = OsEnvironmentState.PROVIDER;

    public static final URI WEBSOCKET_URI = getWebsocketUri();

    public static final URI AUTH_URI = getAuthUri();

    public static final URI FILES_URI = getFilesUri();

    public static final URI PREVIEW_URI = getPreviewUri();

    /**
     * Unlike the service URIs, these defaults are fixed and do not depend on the beast flag.
     */
    public static final URI MICROSOFT_LOGIN_URI = getEnvUri("MICROSOFT_LOGIN_URL")
            .orElse(toUri("https://login.microsoftonline.com"));

    public static final URI MICROSOFT_GRAPH_URI = getEnvUri("MICROSOFT_GRAPH_URL")
            .orElse(toUri("https://graph.microsoft.com/v1.0"));

    public static final Path APPLICATION_DIRECTORY = env.getApplicationDirectory();

    public static final String GHOSTSCRIPT_EXECUTABLE = env.getGhostScriptExecutablePath();

    public static final String OS_ARCH = getCanonicalArch(env.getOsArch());

    public static final JsonObject OS_EXTRA_INFO = env.getExtraOsInfo();

    public static final String SERVER_NAME;

    public static final String SERVER_ADDRESS;

    public static final Optional<String> CONNECTOR_ID = env.getStoredValue(StoredValue.CONNECTOR_ID);

    public static final Optional<String> API_KEY = env.getStoredValue(StoredValue.API_KEY);

    public static final Optional<String> API_KEY_ID = env.getStoredValue(StoredValue.API_KEY_ID);

    /**
     * Not final, because updateMachineId replaces it after persisting the new id.
     */
    private static Optional<String> MACHINE_ID = env.getStoredValue(StoredValue.MACHINE_ID);

    static {
        // A failed host lookup leaves both values null instead of failing class initialization.
        String serverName = null;
        String serverAddress = null;
        try {
            InetAddress localAddress = Inet4Address.getLocalHost();
            serverName = localAddress.getHostName();
            serverAddress = localAddress.getHostAddress();
        } catch (UnknownHostException ignored) {
        }
        SERVER_NAME = serverName;
        SERVER_ADDRESS = serverAddress;
    }

    private Environment() {}

    public static String getApplicationId() {
        return env.getApplicationId();
    }

    public static Optional<String> getMachineId() {
        return MACHINE_ID;
    }

    public static void updateMachineId(String machineId) {
        // Allowed only when no machine id was loaded or set earlier. The id is persisted first,
        // and the cached value is updated after that.
        MACHINE_ID.ifPresentOrElse((currentMachineId) -> {
            throw new IllegalStateException("Tried to set new machineId with one already present.");
        }, () -> {
            env.updateMachineId(machineId);
            MACHINE_ID = Optional.of(machineId);
        });
    }

    public static void updateValuesForMigration(String machineId, String connectorId, String apiKeyId, String apiKey) {
        // Static values captured at class load, including MACHINE_ID, keep their earlier values
        // for the rest of the process.
        env.updateValuesForMigration(machineId, connectorId, apiKeyId, apiKey);
    }

    public static void removeApplicationId() {
        env.removeApplicationId();
    }

    public static void restartConnector(int exitCode) {
        // On Unix this ends the JVM with the given code.
        env.restartConnector(exitCode);
    }

    public static void logInfo() {
        logConnectorInfo();
        logSystemInfo();
        logMaxBandSize();
    }

    private static void logConnectorInfo() {
        Log.info(
                "connector_info",
                JsonKeyValuePair.kv("version", VERSION),
                JsonKeyValuePair.kv("id", CONNECTOR_ID.orElseGet(Environment::getApplicationId))
        );
    }

    private static void logSystemInfo() {
        Log.info(
                "system_info",
                JsonKeyValuePair.kv(
                        "os",
                        JsonKeyValuePair.kv("arch", OS_ARCH),
                        JsonKeyValuePair.kv("name", OS_NAME),
                        JsonKeyValuePair.kv("version", OS_VERSION),
                        JsonKeyValuePair.kv("extra", OS_EXTRA_INFO)
                ),
                JsonKeyValuePair.kv("jvmArch", JVM_ARCH)
        );
    }

    private static void logMaxBandSize() {
        // Reads a JDK-internal constant by reflection; if it can't be read, the log entry carries
        // JSON null.
        ReflectionUtils.readStaticInt("sun.print.RasterPrinterJob", "MAX_BAND_SIZE")
                .ifPresentOrElse(
                        (maxBandSize) -> Log.info("max_band_size", JsonKeyValuePair.kv("maxBandSize", maxBandSize)),
                        () -> Log.info("max_band_size", JsonKeyValuePair.kv("maxBandSize", JsonNull.INSTANCE))
                );
    }

    private static URI toUri(String uri) {
        try {
            return new URI(uri);
        } catch (URISyntaxException e) {
            // A malformed URL in an environment variable aborts class initialization.
            throw new RuntimeException(e);
        }
    }

    private static Optional<URI> getEnvUri(String key) {
        // An unset variable gives an empty Optional, so the caller's default applies.
        return Optional.ofNullable(System.getenv(key)).map(Environment::toUri);
    }

    private static URI getWebsocketUri() {
        return getEnvUri("WEBSOCKET_URL")
                .orElse(toUri("https://ws." + getBaseUri()));
    }

    private static URI getAuthUri() {
        return getEnvUri("AUTH_URL")
                .orElse(toUri("https://rest." + getBaseUri() + "/auth/v2/oauth/token"));
    }

    private static URI getFilesUri() {
        return getEnvUri("FILES_URL")
                .orElse(toUri("https://files." + getBaseUri()));
    }

    private static URI getPreviewUri() {
        return getEnvUri("PREVIEWS_URL")
                .orElse(toUri("https://previews." + getBaseUri() + "/previews"));
    }

    private static String getBaseUri() {
        return (useBeast() ? "beast." : "") + "connector-cloud.example";
    }

    private static boolean useBeast() {
        // Asks the provider on every call, so it is queried once for each URI built.
        return env.getStoredValue(StoredValue.BEAST).isPresent();
    }

    private static String getVersion() {
        try {
            return loadResource("version").trim();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String loadResource(String name) throws IOException {
        // Read through the system class loader using the platform default charset.
        return IOUtils.resourceToString(name, Charset.defaultCharset(), ClassLoader.getSystemClassLoader());
    }

    private static String getCanonicalArch(String arch) {
        // Examples: "AMD64 " becomes "x86-64", "i686" becomes "x86", and "aarch64" or "unknown"
        // pass through lowercased.
        arch = arch.toLowerCase().trim();
        switch (arch) {
            case "i386":
            case "i686":
                arch = "x86";
                break;
            case "x86_64":
            case "amd64":
                arch = "x86-64";
                break;
            default:
        }
        return arch;
    }

}
