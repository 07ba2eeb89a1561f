/*
 * Runs ServerConfig.loadFromFile and then validate inside one try, so a read failure and a
 * validation failure each end the program with status 1 before any setting is echoed. On success
 * the program prints each getter's value after the properties key that loadFromProperties fills it
 * from. The result is a name = value listing in a fixed order.
 */
import com.bellatia.launchpad.ServerConfig;
import com.bellatia.launchpad.Version;
import java.io.IOException;

/**
 * Prints the version, then loads, validates and prints the settings of the properties file named
 * by the first argument. Exits 1 when the file can't be read or the settings are invalid.
 */
public class ShowConfig {

    /**
     * Runs the example.
     *
     * @param args the path of the properties file
     */
    public static void main(String[] args) {
        Version.print();
        ServerConfig config;
        try {
            // validate sits inside the same try, so its IllegalStateException is caught below
            // rather than escaping main.
            config = ServerConfig.loadFromFile(args[0]);
            config.validate();
        } catch (IOException e) {
            System.err.println("Cannot read " + args[0] + ": " + e);
            System.exit(1);
            // The compiler does not treat System.exit as ending the method, so this return is what
            // lets config count as definitely assigned at the first println.
            return;
        } catch (IllegalStateException e) {
            // Only the message is printed, since validate's messages already name the failing
            // setting, such as "Invalid HTTP port: 0".
            System.err.println(e.getMessage());
            System.exit(1);
            return;
        }
        System.out.println("server.port = " + config.getPort());
        System.out.println("server.shutdown.port = " + config.getShutdownPort());
        System.out.println("server.ssl.port = " + config.getSslPort());
        System.out.println("server.ssl.enabled = " + config.isSslEnabled());
        System.out.println("server.ssl.keystore = " + config.getKeystorePath());
        System.out.println("server.ssl.keystore.password = " + config.getKeystorePassword());
        System.out.println("server.ssl.key.password = " + config.getKeyManagerPassword());
        System.out.println("server.context.path = " + config.getContextPath());
        System.out.println("server.threads.min = " + config.getMinThreads());
        System.out.println("server.threads.max = " + config.getMaxThreads());
        System.out.println("server.idle.timeout = " + config.getIdleTimeout());
        System.out.println("server.temp.directory = " + config.getTempDirectory());
        System.out.println("server.resource.base = " + config.getResourceBase());
        System.out.println("server.gzip.enabled = " + config.isGzipEnabled());
        System.out.println("server.accesslog.enabled = " + config.isAccessLogEnabled());
        System.out.println("server.accesslog.path = " + config.getAccessLogPath());
        System.out.println("server.health.enabled = " + config.isHealthEndpointEnabled());
        System.out.println("server.health.path = " + config.getHealthEndpointPath());
        System.out.println("server.dev.mode = " + config.isDevMode());
        // The watch list is printed through the list's own toString rather than one entry per
        // line.
        System.out.println("server.dev.watch.directories = " + config.getWatchDirectories());
    }
}
