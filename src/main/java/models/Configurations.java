package models;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Configurations extends Properties {

    /***
     * Loads settings from a properties file on the classpath
     *
     * @param fileName properties file name
     * @return Configurations, empty when the file can't be read
     */
    public static Configurations buildFrom(String fileName) {
        Configurations configurations = new Configurations();
        try (InputStream input = Configurations.class.getClassLoader().getResourceAsStream(fileName)) {
            // getResourceAsStream gives null for a missing file; the result then stays empty.
            if (input != null) {
                configurations.load(input);
            }
        } catch (IOException ignored) {
        }
        // Read errors are swallowed too, so absent keys give null from getProperty.
        return configurations;
    }
}
