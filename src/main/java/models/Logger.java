/*
 * Pairs an entity name with an endpoint; the constructor parses the string and throws
 * MalformedURLException when it is not a valid URL.
 */
package models;

import java.net.MalformedURLException;
import java.net.URL;

public class Logger {

    private final String entity;
    private final URL url;

    public Logger(String entity, String url) throws MalformedURLException {
        this.entity = entity;
        this.url = new URL(url);
    }

    public String getEntity() {
        return entity;
    }

    public URL getURL() {
        return url;
    }
}
