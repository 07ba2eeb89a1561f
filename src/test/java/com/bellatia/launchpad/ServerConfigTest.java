/*
 * Exercises ServerConfig from three sides: loading from a file or a Properties table, the chained
 * setters with their live watch-directory view, and validate. The props helper builds tables from
 * key, value pairs. assertInvalid pins both the exception type and the exact message, so these
 * tests fix validate's wording and the order of its checks. The SSL test reuses one mutated
 * config, so its statements must run in the written order.
 */
package com.bellatia.launchpad;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerConfigTest {

    /**
     * JUnit gives each test a fresh temporary directory and removes it afterwards; only the
     * file-loading test writes into it.
     */
    @TempDir
    Path dir;

    /**
     * Reads pairs two at a time as key then value, so props("a", "1", "b", "2") sets a=1 and b=2;
     * an odd count fails on the last key with an index error.
     */
    private static Properties props(String... pairs) {
        Properties props = new Properties();
        for (int i = 0; i < pairs.length; i += 2) {
            props.setProperty(pairs[i], pairs[i + 1]);
        }
        return props;
    }

    private static void assertInvalid(ServerConfig config, String message) {
        assertEquals(message, assertThrows(IllegalStateException.class, config::validate).getMessage());
    }

    @Test
    void loadsFromFileByStringAndPath() throws IOException {
        Path file = dir.resolve("application.properties");
        Files.writeString(file, "server.port=9090\nserver.context.path=/app\n");

        // Both overloads, by String and by Path, must yield the same settings from one file, so
        // the loop runs the same checks on each result.
        for (ServerConfig config : List.of(ServerConfig.loadFromFile(file.toString()), ServerConfig.loadFromFile(file))) {
            assertEquals(9090, config.getPort());
            assertEquals("/app", config.getContextPath());
        }
        // A missing file must surface as IOException, the type ShowConfig catches.
        assertThrows(IOException.class, () -> ServerConfig.loadFromFile(dir.resolve("missing.properties")));
    }

    @Test
    void loadsEachKeyIntoItsOwnField() {
        // Every key gets a distinct value, so a key read into the wrong field shows up as a
        // mismatch below.
        ServerConfig config = ServerConfig.loadFromProperties(props(
                "server.port", "1", "server.shutdown.port", "2", "server.ssl.port", "3",
                "server.ssl.enabled", "true", "server.ssl.keystore", "ks.jks",
                "server.ssl.keystore.password", "ksp", "server.ssl.key.password", "kmp",
                "server.context.path", "/ctx", "server.threads.min", "4", "server.threads.max", "5",
                "server.idle.timeout", "6", "server.temp.directory", "tmp", "server.resource.base", "web",
                "server.gzip.enabled", "false", "server.accesslog.enabled", "false",
                "server.accesslog.path", "access.log", "server.health.enabled", "false",
                "server.health.path", "/up", "server.dev.mode", "true", "server.dev.watch.directories", "a,b"));

        assertEquals(1, config.getPort());
        assertEquals(2, config.getShutdownPort());
        assertEquals(3, config.getSslPort());
        assertTrue(config.isSslEnabled());
        assertEquals("ks.jks", config.getKeystorePath());
        assertEquals("ksp", config.getKeystorePassword());
        assertEquals("kmp", config.getKeyManagerPassword());
        assertEquals("/ctx", config.getContextPath());
        assertEquals(4, config.getMinThreads());
        assertEquals(5, config.getMaxThreads());
        assertEquals(6, config.getIdleTimeout());
        assertEquals("tmp", config.getTempDirectory());
        assertEquals("web", config.getResourceBase());
        assertFalse(config.isGzipEnabled());
        assertFalse(config.isAccessLogEnabled());
        assertEquals("access.log", config.getAccessLogPath());
        assertFalse(config.isHealthEndpointEnabled());
        assertEquals("/up", config.getHealthEndpointPath());
        assertTrue(config.isDevMode());
        assertEquals(List.of("a", "b"), config.getWatchDirectories());
    }

    @Test
    void absentKeysAndDefaultsTableKeepFieldDefaults() {
        Properties defaults = props("server.port", "9999", "server.dev.mode", "true");
        // The values live only in the defaults table of the wrapping Properties, and the
        // assertions require the loader to ignore them and keep the field defaults.
        ServerConfig config = ServerConfig.loadFromProperties(new Properties(defaults));

        assertEquals(ServerConfig.DEFAULT_PORT, config.getPort());
        assertFalse(config.isDevMode());
        assertTrue(config.isGzipEnabled());
        assertNull(config.getKeystorePath());
        assertTrue(config.getWatchDirectories().isEmpty());
    }

    @Test
    void parsesBooleansListsAndNumbersStrictly() {
        // Case is ignored for true, while yes and 1 give false without an error; gzip defaults to
        // true, so its false result shows that a present but unrecognised value still overrides
        // the default.
        assertTrue(ServerConfig.loadFromProperties(props("server.dev.mode", "TRUE")).isDevMode());
        assertFalse(ServerConfig.loadFromProperties(props("server.gzip.enabled", "yes")).isGzipEnabled());
        assertFalse(ServerConfig.loadFromProperties(props("server.health.enabled", "1")).isHealthEndpointEnabled());

        // Entries are trimmed and blank ones dropped, so " src, ,web " yields just src and web.
        assertEquals(List.of("src", "web"), ServerConfig.loadFromProperties(
                props("server.dev.watch.directories", " src, ,web ")).getWatchDirectories());

        // A bad number fails during loading itself, not later in validate.
        assertThrows(NumberFormatException.class,
                () -> ServerConfig.loadFromProperties(props("server.threads.max", "many")));
    }

    @Test
    void chainsSettersAndShowsLaterWatchDirectories() {
        ServerConfig config = new ServerConfig().setPort(8081).setSslEnabled(true).addWatchDirectory("src");
        // watched is taken before web is added yet must show it, so the getter returns a read-only
        // live view rather than a snapshot.
        List<String> watched = config.getWatchDirectories();
        config.addWatchDirectory("web");

        assertEquals(8081, config.getPort());
        assertTrue(config.isSslEnabled());
        assertEquals(List.of("src", "web"), watched);
        assertThrows(UnsupportedOperationException.class, () -> watched.add("other"));
    }

    @Test
    void validatesDefaultsAndCompleteSsl() {
        // SSL passes with just a keystore path and password; the key manager password is not
        // required.
        assertDoesNotThrow(new ServerConfig()::validate);
        assertDoesNotThrow(new ServerConfig().setSslEnabled(true)
                .setKeystorePath("ks.jks").setKeystorePassword("secret")::validate);
    }

    @Test
    void rejectsPortsOutsideRange() {
        // Ports 1 to 65535 are accepted, with both bounds included.
        assertInvalid(new ServerConfig().setPort(0), "Invalid HTTP port: 0");
        assertInvalid(new ServerConfig().setPort(65536), "Invalid HTTP port: 65536");
        assertDoesNotThrow(new ServerConfig().setPort(1)::validate);
        assertDoesNotThrow(new ServerConfig().setPort(65535)::validate);
        // The first failing check wins.
        assertInvalid(new ServerConfig().setPort(0).setMinThreads(0), "Invalid HTTP port: 0");
    }

    @Test
    void checksSslSettingsOnlyWhenEnabled() {
        // Each setter returns this same object, so every call below changes ssl itself. The resets
        // after each group restore a valid value, so the next check is the first to fail.
        ServerConfig ssl = new ServerConfig().setSslEnabled(true).setKeystorePath("ks.jks").setKeystorePassword("secret");

        assertInvalid(ssl.setSslPort(0), "Invalid SSL port: 0");
        assertInvalid(ssl.setSslPort(65536), "Invalid SSL port: 65536");
        ssl.setSslPort(ServerConfig.DEFAULT_SSL_PORT);
        // A blank path counts as unset, just like null.
        assertInvalid(ssl.setKeystorePath(" "), "SSL is enabled but keystore path is not set");
        assertInvalid(ssl.setKeystorePath(null), "SSL is enabled but keystore path is not set");
        ssl.setKeystorePath("ks.jks");
        assertInvalid(ssl.setKeystorePassword(""), "SSL is enabled but keystore password is not set");
        assertInvalid(ssl.setKeystorePassword(null), "SSL is enabled but keystore password is not set");

        // With SSL off, the SSL port is not checked at all.
        assertDoesNotThrow(new ServerConfig().setSslPort(0)::validate);
    }

    @Test
    void checksThreadCounts() {
        // Min threads must be at least 1, and max may equal min but not fall below it.
        assertInvalid(new ServerConfig().setMinThreads(0), "Min threads must be at least 1");
        assertInvalid(new ServerConfig().setMinThreads(10).setMaxThreads(9), "Max threads must be >= min threads");
        assertDoesNotThrow(new ServerConfig().setMinThreads(10).setMaxThreads(10)::validate);
    }
}
