/*
 * Fetches an authorization token for a logger entity from a token service. The service's base URL
 * and its basic-auth user and password are read from transpriem-logger.properties. Each getToken
 * call builds its own HttpClient that offers those credentials, sends a GET to the base URL
 * followed by the entity, and turns the JSON reply's "type" and "token" fields into a Token. It
 * returns null when there is no reply body or an IOException occurs.
 */
package implementation;

import com.fasterxml.jackson.databind.ObjectMapper;

import interfaces.IApacheTokenProviderManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Map;

import models.Configurations;
import models.Credentials;
import models.Logger;
import models.Token;

import org.apache.http.HttpEntity;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class TokenProviderManager implements IApacheTokenProviderManager {

    /***
     * Get http client for user given credentials
     *
     * @param credentials User credentials
     * @return Apache http client
     */
    public CloseableHttpClient getHttpClient(Credentials credentials) {
        return HttpClientBuilder.create()
                .setDefaultCredentialsProvider(getDefaultCredentialsProvider(credentials))
                .build();
    }

    /***
     * Provides http credentials provider
     *
     * @param credentials http basic auth credentials
     * @return http credentials provider
     */
    public CredentialsProvider getDefaultCredentialsProvider(Credentials credentials) {
        CredentialsProvider provider = new BasicCredentialsProvider();
        UsernamePasswordCredentials credential = new UsernamePasswordCredentials(credentials.getUser(), credentials.getPassword());
        // AuthScope.ANY offers these credentials to any host, port or realm that challenges the
        // request.
        provider.setCredentials(AuthScope.ANY, credential);
        return provider;
    }

    /***
     * Provides token provider base url
     *
     * @return URL
     */
    public URL getTokenProviderURL() throws MalformedURLException {
        // The property is read again on every call. new URL throws MalformedURLException when the
        // value is not a valid URL.
        String url = Configurations.buildFrom("transpriem-logger.properties").getProperty("TOKENS_PROVIDER_URL");
        return new URL(url);
    }

    /***
     * Provides default token provider credentials
     *
     * @return Credentials
     */
    public Credentials getDefaultCredentials() {
        String userName = Configurations.buildFrom("transpriem-logger.properties").getProperty("TOKENS_USER_NAME");
        String password = Configurations.buildFrom("transpriem-logger.properties").getProperty("TOKENS_PASSWORD");
        return new Credentials(userName, password);
    }

    /***
     * Provides token from token provider
     *
     * @param logger Logger data
     * @return Token
     */
    public Token getToken(Logger logger, Credentials credentials) {

        try {
            URI uri = URI.create(String.format("%s/%s", getTokenProviderURL(), logger.getEntity()));
            HttpGet get = new HttpGet(uri);

            // Try-with-resources closes the response and then the client, so no connection
            // outlives this call.
            try (CloseableHttpClient httpClient = this.getHttpClient(credentials); CloseableHttpResponse response = httpClient.execute(get)) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    // The body is parsed into a raw Map. A missing "type" or "token" key gives
                    // null for that part of the Token.
                    Map responseData = new ObjectMapper().readValue(EntityUtils.toString(entity), Map.class);
                    return new Token((String) responseData.get("type"), (String) responseData.get("token"));
                }
            }
        }   catch (IOException ignored){

        }
        // Reached when the response has no entity, or after any IOException from the URL, the
        // request or the JSON parsing.
        return null;
    }

    /***
     * Provides token from token provider using default credentials
     *
     * @param logger Logger data
     * @return Token
     */
    public Token getTokenWithDefaultCredentials(Logger logger) {
        // The credentials are read from the properties file again on each call.
        return this.getToken(logger, this.getDefaultCredentials());
    }
}
