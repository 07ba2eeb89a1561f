/*
 * Holds the settings for an embedded HTTP server as mutable fields preset to the class constants,
 * filled either by chained setters or from a properties source. loadFromFile(String) converts its
 * argument to a Path, the Path overload reads that file into a Properties object, and
 * loadFromProperties copies each recognised key onto a fresh instance, leaving absent keys at
 * their defaults. Setters and loaders accept any value; validate() must be called afterwards to
 * reject bad ports, missing keystore settings or inconsistent thread counts. Every setter returns
 * the same instance so calls can be chained.
 */
package com.bellatia.launchpad;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Configuration for LaunchPad server.
 *
 * <p>Load from properties file:</p>
 * <pre>{@code
 * ServerConfig config = ServerConfig.loadFromFile("application.properties");
 * }</pre>
 *
 * <p>Or configure programmatically:</p>
 * <pre>{@code
 * ServerConfig config = new ServerConfig()
 *     .setPort(8080)
 *     .setSslEnabled(false);
 * }</pre>
 */
public class ServerConfig {

    /** Default port. */
    public static final int DEFAULT_PORT = 8080;

    /** Default SSL port. */
    public static final int DEFAULT_SSL_PORT = 8443;

    /** Default context path. */
    public static final String DEFAULT_CONTEXT_PATH = "/";

    /** Default minimum threads. */
    public static final int DEFAULT_MIN_THREADS = 10;

    /** Default maximum threads. */
    public static final int DEFAULT_MAX_THREADS = 200;

    /** Default idle timeout. */
    public static final int DEFAULT_IDLE_TIMEOUT = 30000;

    /** Default shutdown port. */
    public static final int DEFAULT_SHUTDOWN_PORT = 8005;

    /** Default health endpoint path. */
    public static final String DEFAULT_HEALTH_PATH = "/health";

    private int port = DEFAULT_PORT;
    private int shutdownPort = DEFAULT_SHUTDOWN_PORT;
    private int sslPort = DEFAULT_SSL_PORT;
    private boolean sslEnabled = false;
    /**
     * Starts as null, like the two password fields below; validate() demands a non-blank path and
     * keystore password only when sslEnabled is true.
     */
    private String keystorePath;
    private String keystorePassword;
    /**
     * Never examined by validate(), so it may stay null even with SSL enabled.
     */
    private String keyManagerPassword;
    private String contextPath = DEFAULT_CONTEXT_PATH;
    private int minThreads = DEFAULT_MIN_THREADS;
    private int maxThreads = DEFAULT_MAX_THREADS;
    private int idleTimeout = DEFAULT_IDLE_TIMEOUT;
    /**
     * These three String settings have no default and stay null unless a setter or a matching
     * property supplies them.
     */
    private String tempDirectory;
    private String resourceBase;
    private boolean gzipEnabled = true;
    private boolean accessLogEnabled = true;
    private String accessLogPath;
    private boolean healthEndpointEnabled = true;
    private String healthEndpointPath = DEFAULT_HEALTH_PATH;
    private boolean devMode = false;
    /**
     * Final and only ever appended to through addWatchDirectory, so entries keep insertion order
     * and duplicates are kept.
     */
    private final List<String> watchDirectories = new ArrayList<>();

    /**
     * Loads configuration from a properties file.
     *
     * @param configPath path to the properties file
     * @return the configuration
     * @throws IOException if the file cannot be read
     */
    public static ServerConfig loadFromFile(String configPath) throws IOException {
        // Paths.get can throw an unchecked InvalidPathException for a malformed string before any
        // file access happens.
        return loadFromFile(Paths.get(configPath));
    }

    /**
     * Loads configuration from a properties file.
     *
     * @param configPath path to the properties file
     * @return the configuration
     * @throws IOException if the file cannot be read
     */
    public static ServerConfig loadFromFile(Path configPath) throws IOException {
        Properties props = new Properties();
        // A missing or unreadable file surfaces as an IOException from Files.newInputStream;
        // try-with-resources closes the stream even when load fails on malformed input.
        try (InputStream is = Files.newInputStream(configPath)) {
            props.load(is);
        }
        return loadFromProperties(props);
    }

    /**
     * Loads configuration from a Properties object.
     *
     * @param props the properties
     * @return the configuration
     */
    public static ServerConfig loadFromProperties(Properties props) {
        // Starting from a new instance means any key not present keeps its class default rather
        // than becoming zero or null.
        ServerConfig config = new ServerConfig();

        // containsKey only consults this table, so keys supplied solely through a defaults
        // Properties object are ignored. A present but non-numeric value makes Integer.parseInt
        // throw an unchecked NumberFormatException that propagates out of this method.
        if (props.containsKey("server.port")) {
            config.setPort(Integer.parseInt(props.getProperty("server.port")));
        }
        if (props.containsKey("server.shutdown.port")) {
            config.setShutdownPort(Integer.parseInt(props.getProperty("server.shutdown.port")));
        }
        if (props.containsKey("server.ssl.port")) {
            config.setSslPort(Integer.parseInt(props.getProperty("server.ssl.port")));
        }
        if (props.containsKey("server.ssl.enabled")) {
            // Boolean.parseBoolean yields true only for "true" in any letter case; "yes", "1" or a
            // typo silently become false instead of raising an error.
            config.setSslEnabled(Boolean.parseBoolean(props.getProperty("server.ssl.enabled")));
        }
        if (props.containsKey("server.ssl.keystore")) {
            // String values are stored verbatim without trimming, so an empty or whitespace-only
            // keystore entry is accepted here and only rejected by validate() when SSL is enabled.
            config.setKeystorePath(props.getProperty("server.ssl.keystore"));
        }
        if (props.containsKey("server.ssl.keystore.password")) {
            config.setKeystorePassword(props.getProperty("server.ssl.keystore.password"));
        }
        if (props.containsKey("server.ssl.key.password")) {
            config.setKeyManagerPassword(props.getProperty("server.ssl.key.password"));
        }
        if (props.containsKey("server.context.path")) {
            config.setContextPath(props.getProperty("server.context.path"));
        }
        if (props.containsKey("server.threads.min")) {
            config.setMinThreads(Integer.parseInt(props.getProperty("server.threads.min")));
        }
        if (props.containsKey("server.threads.max")) {
            config.setMaxThreads(Integer.parseInt(props.getProperty("server.threads.max")));
        }
        if (props.containsKey("server.idle.timeout")) {
            config.setIdleTimeout(Integer.parseInt(props.getProperty("server.idle.timeout")));
        }
        if (props.containsKey("server.temp.directory")) {
            config.setTempDirectory(props.getProperty("server.temp.directory"));
        }
        if (props.containsKey("server.resource.base")) {
            config.setResourceBase(props.getProperty("server.resource.base"));
        }
        if (props.containsKey("server.gzip.enabled")) {
            config.setGzipEnabled(Boolean.parseBoolean(props.getProperty("server.gzip.enabled")));
        }
        if (props.containsKey("server.accesslog.enabled")) {
            config.setAccessLogEnabled(Boolean.parseBoolean(props.getProperty("server.accesslog.enabled")));
        }
        if (props.containsKey("server.accesslog.path")) {
            config.setAccessLogPath(props.getProperty("server.accesslog.path"));
        }
        if (props.containsKey("server.health.enabled")) {
            config.setHealthEndpointEnabled(Boolean.parseBoolean(props.getProperty("server.health.enabled")));
        }
        if (props.containsKey("server.health.path")) {
            config.setHealthEndpointPath(props.getProperty("server.health.path"));
        }
        if (props.containsKey("server.dev.mode")) {
            config.setDevMode(Boolean.parseBoolean(props.getProperty("server.dev.mode")));
        }
        if (props.containsKey("server.dev.watch.directories")) {
            String dirs = props.getProperty("server.dev.watch.directories");
            // Splits on commas, trims each piece and drops empty ones. For example "src, , web"
            // splits into "src", " ", " web"; trimming gives "src", "" and "web", so exactly two
            // directories are added.
            for (String dir : dirs.split(",")) {
                dir = dir.trim();
                if (!dir.isEmpty()) {
                    config.addWatchDirectory(dir);
                }
            }
        }

        return config;
    }

    // Getters and setters

    public ServerConfig setPort(int port) {
        // No range check happens here; an out-of-range port is only caught when validate() runs.
        this.port = port;
        return this;
    }

    public int getPort() {
        return port;
    }

    public ServerConfig setShutdownPort(int shutdownPort) {
        this.shutdownPort = shutdownPort;
        return this;
    }

    public int getShutdownPort() {
        return shutdownPort;
    }

    public ServerConfig setSslPort(int sslPort) {
        this.sslPort = sslPort;
        return this;
    }

    public int getSslPort() {
        return sslPort;
    }

    public ServerConfig setSslEnabled(boolean sslEnabled) {
        this.sslEnabled = sslEnabled;
        return this;
    }

    public boolean isSslEnabled() {
        return sslEnabled;
    }

    public ServerConfig setKeystorePath(String keystorePath) {
        this.keystorePath = keystorePath;
        return this;
    }

    public String getKeystorePath() {
        return keystorePath;
    }

    public ServerConfig setKeystorePassword(String keystorePassword) {
        this.keystorePassword = keystorePassword;
        return this;
    }

    public String getKeystorePassword() {
        return keystorePassword;
    }

    public ServerConfig setKeyManagerPassword(String keyManagerPassword) {
        this.keyManagerPassword = keyManagerPassword;
        return this;
    }

    public String getKeyManagerPassword() {
        return keyManagerPassword;
    }

    public ServerConfig setContextPath(String contextPath) {
        this.contextPath = contextPath;
        return this;
    }

    public String getContextPath() {
        return contextPath;
    }

    public ServerConfig setMinThreads(int minThreads) {
        this.minThreads = minThreads;
        return this;
    }

    public int getMinThreads() {
        return minThreads;
    }

    public ServerConfig setMaxThreads(int maxThreads) {
        this.maxThreads = maxThreads;
        return this;
    }

    public int getMaxThreads() {
        return maxThreads;
    }

    public ServerConfig setIdleTimeout(int idleTimeout) {
        this.idleTimeout = idleTimeout;
        return this;
    }

    public int getIdleTimeout() {
        return idleTimeout;
    }

    public ServerConfig setTempDirectory(String tempDirectory) {
        this.tempDirectory = tempDirectory;
        return this;
    }

    public String getTempDirectory() {
        return tempDirectory;
    }

    public ServerConfig setResourceBase(String resourceBase) {
        this.resourceBase = resourceBase;
        return this;
    }

    public String getResourceBase() {
        return resourceBase;
    }

    public ServerConfig setGzipEnabled(boolean gzipEnabled) {
        this.gzipEnabled = gzipEnabled;
        return this;
    }

    public boolean isGzipEnabled() {
        return gzipEnabled;
    }

    public ServerConfig setAccessLogEnabled(boolean accessLogEnabled) {
        this.accessLogEnabled = accessLogEnabled;
        return this;
    }

    public boolean isAccessLogEnabled() {
        return accessLogEnabled;
    }

    public ServerConfig setAccessLogPath(String accessLogPath) {
        this.accessLogPath = accessLogPath;
        return this;
    }

    public String getAccessLogPath() {
        return accessLogPath;
    }

    public ServerConfig setHealthEndpointEnabled(boolean healthEndpointEnabled) {
        this.healthEndpointEnabled = healthEndpointEnabled;
        return this;
    }

    public boolean isHealthEndpointEnabled() {
        return healthEndpointEnabled;
    }

    public ServerConfig setHealthEndpointPath(String healthEndpointPath) {
        this.healthEndpointPath = healthEndpointPath;
        return this;
    }

    public String getHealthEndpointPath() {
        return healthEndpointPath;
    }

    public ServerConfig setDevMode(boolean devMode) {
        this.devMode = devMode;
        return this;
    }

    public boolean isDevMode() {
        return devMode;
    }

    /**
     * No null, emptiness or duplicate check; the same path added twice appears twice in
     * getWatchDirectories().
     */
    public ServerConfig addWatchDirectory(String path) {
        watchDirectories.add(path);
        return this;
    }

    public List<String> getWatchDirectories() {
        // Returns a read-only view backed by the live list, so later addWatchDirectory calls are
        // visible through a view obtained earlier.
        return Collections.unmodifiableList(watchDirectories);
    }

    /**
     * Validates the configuration.
     *
     * @throws IllegalStateException if configuration is invalid
     */
    public void validate() {
        // Valid ports are 1 to 65535 inclusive; the default 8080 passes, while 0 or 70000 is
        // rejected.
        if (port < 1 || port > 65535) {
            throw new IllegalStateException("Invalid HTTP port: " + port);
        }
        // The SSL port and keystore settings are checked only when SSL is on, so a disabled
        // configuration may carry an invalid sslPort. shutdownPort is not checked anywhere in this
        // method.
        if (sslEnabled) {
            if (sslPort < 1 || sslPort > 65535) {
                throw new IllegalStateException("Invalid SSL port: " + sslPort);
            }
            // isBlank treats a whitespace-only value the same as a missing one.
            if (keystorePath == null || keystorePath.isBlank()) {
                throw new IllegalStateException("SSL is enabled but keystore path is not set");
            }
            if (keystorePassword == null || keystorePassword.isBlank()) {
                throw new IllegalStateException("SSL is enabled but keystore password is not set");
            }
        }
        // Checks run in order and the first failure is thrown. With min 0 and max 5 this line
        // fails first; with min 10 and max 5 the next check fails instead.
        if (minThreads < 1) {
            throw new IllegalStateException("Min threads must be at least 1");
        }
        // Equal values pass, so min 4 and max 4 is accepted as a fixed-size setting.
        if (maxThreads < minThreads) {
            throw new IllegalStateException("Max threads must be >= min threads");
        }
    }
}
