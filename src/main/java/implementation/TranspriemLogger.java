/*
 * Sends Logback events to a remote HTTP endpoint as JSON PUT requests. The constructor sets up the
 * level-to-type mapping and a TokenProviderManager. It then builds an HttpClient that sends a JSON
 * Content-Type by default and registers this object as its first request interceptor. Through that
 * interceptor, process adds an Authorization header with a freshly fetched token to each request,
 * and addLog only builds the body and executes the request.
 */
package implementation;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import interfaces.ITokenProviderManager;
import interfaces.ITranspriemLogger;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import models.Logger;
import models.Token;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class TranspriemLogger implements ITranspriemLogger, HttpRequestInterceptor {

    /**
     * This fixed value is sent as "logger_type" in every request body.
     */
    private final String loggerType = "services";
    private Logger logger;
    private Map<Level, String> logTypeMapping = new HashMap<>();
    private ITokenProviderManager tokenProviderManager;
    private HttpClient httpClient;

    public TranspriemLogger(Logger logger) {
        this.logger = logger;
        this.mappingLogTypes();
        this.tokenProviderManager = new TokenProviderManager();
        this.httpClient = HttpClientBuilder.create()
                .addInterceptorFirst(this)
                .setDefaultHeaders(Collections.singletonList(new BasicHeader("Content-Type", "application/json")))
                .build();
    }

    /**
     * Only ERROR maps to "ERROR". TRACE, DEBUG, INFO and WARN are all sent as "INFO".
     */
    private void mappingLogTypes(){
        this.logTypeMapping.put(Level.INFO, "INFO");
        this.logTypeMapping.put(Level.TRACE, "INFO");
        this.logTypeMapping.put(Level.DEBUG, "INFO");
        this.logTypeMapping.put(Level.WARN, "INFO");
        this.logTypeMapping.put(Level.ERROR, "ERROR");
    }

    /**
     * For example, a WARN event from logger "app.Main" with message "x" gives logger_type
     * "services", log_type "INFO", module "app.Main" and data "x". Key order follows the HashMap,
     * not insertion.
     */
    private String getEventRequestBody(ILoggingEvent log) throws JsonProcessingException {
        Map<String, String> data = new HashMap<>();
        data.put("logger_type", loggerType);
        data.put("log_type", getLogType(log));
        data.put("module", log.getLoggerName());
        data.put("data", log.getFormattedMessage());
        return new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(data);
    }

    private String getLogType(ILoggingEvent log) {
        // Any level not in the map also falls back to "INFO".
        return this.logTypeMapping.getOrDefault(log.getLevel(), "INFO");
    }

    /**
     * The client calls this before sending each request, so every log entry triggers its own token
     * request. The header value is the Token's toString.
     */
    public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
        Token token = tokenProviderManager.getTokenWithDefaultCredentials(logger);
        request.addHeader(new BasicHeader("Authorization", token.toString()));
    }

    @Override
    public void addLog(ILoggingEvent log) {
        try {
            HttpPut request = new HttpPut(logger.getURL().toURI());
            StringEntity entity = new StringEntity(getEventRequestBody(log), StandardCharsets.UTF_8);
            request.setEntity(entity);
            // Consuming the entity releases the connection for reuse. URISyntaxException and
            // IOException are ignored, so those failures do not reach the caller.
            EntityUtils.consume(this.httpClient.execute(request).getEntity());
        } catch (URISyntaxException | IOException ignored) {
        }
    }
}
