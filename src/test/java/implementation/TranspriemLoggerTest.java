/*
 * Tests the logging path end to end against an in-process HTTP server on loopback port 18089,
 * which acts as both token provider and log service. Each test gets a fresh server and empty
 * recording lists, and the server is stopped afterwards. One test logs through SLF4J and checks
 * the shipped JSON entries and their Bearer tokens. The other calls TokenProviderManager directly
 * and expects null when credentials are rejected or the server is gone.
 */
package implementation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import models.Credentials;
import models.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.slf4j.LoggerFactory;

class TranspriemLoggerTest {

    /**
     * Handlers run on the server's threads while assertions run on the test thread, so the
     * recordings use thread-safe lists.
     */
    private final List<String> issuedTokens = new CopyOnWriteArrayList<>();
    private final List<String> authorizations = new CopyOnWriteArrayList<>();
    private final List<Map<?, ?>> entries = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @BeforeEach
    void startServer() throws IOException {
        // Only this exact header value is accepted, so any other user or password gets 401.
        String basicAuth = "Basic " + Base64.getEncoder().encodeToString("test-user:test-password".getBytes());
        // Binding to the loopback address keeps the server off external interfaces.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18089), 0);
        server.createContext("/tokens/test-entity", exchange -> {
            if (!basicAuth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic");
                reply(exchange, 401, "");
                return;
            }
            // Every successful request gets a new random token, recorded so later Authorization
            // headers can be matched against it.
            String token = UUID.randomUUID().toString();
            issuedTokens.add(token);
            reply(exchange, 200, String.format("{\"type\":\"Bearer\",\"token\":\"%s\"}", token));
        });
        server.createContext("/logs", exchange -> {
            // Records the header and the JSON body of each request without checking either, so the
            // assertions decide what was correct.
            authorizations.add(exchange.getRequestHeaders().getFirst("Authorization"));
            entries.add(new ObjectMapper().readValue(exchange.getRequestBody(), Map.class));
            reply(exchange, 201, String.format("{\"entry\":%d}", entries.size()));
        });
        server.start();
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        // A length of -1 tells HttpServer there is no response body, which the empty 401 replies
        // rely on.
        exchange.sendResponseHeaders(status, body.isEmpty() ? -1 : body.length());
        exchange.getResponseBody().write(body.getBytes());
        exchange.close();
    }

    /**
     * Builds the expected entry; Map equality compares contents, so it matches the map Jackson
     * parsed regardless of map type.
     */
    private static Map<String, String> entry(String logType, String data) {
        return Map.of("logger_type", "services", "log_type", logType, "module", "shop.orders", "data", data);
    }

    @Test
    @Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void shipsEachEventWithAFreshlyIssuedToken() {
        org.slf4j.Logger log = LoggerFactory.getLogger("shop.orders");
        log.info("one");
        log.debug("two");
        // Checks that placeholder formatting and non-ASCII text survive the trip as "three три".
        log.info("three {}", "три");
        log.error("four");

        // The expected list fixes both the number of entries and their arrival order, and includes
        // the debug call.
        assertEquals(List.of(entry("INFO", "one"), entry("INFO", "two"), entry("INFO", "three три"), entry("ERROR", "four")), entries);
        // Pairs tokens with requests in order, so each request must carry the token issued just
        // before it, e.g. four tokens for four entries.
        assertEquals(issuedTokens.stream().map(token -> "Bearer " + token).collect(Collectors.toList()), authorizations);
    }

    @Test
    void getsTheIssuedTokenOrNull() throws IOException {
        TokenProviderManager manager = new TokenProviderManager();
        Logger logger = new Logger("test-entity", "http://localhost:18089/logs");

        String authorization = manager.getTokenWithDefaultCredentials(logger).toString();
        assertEquals("Bearer " + issuedTokens.get(0), authorization);
        // The wrong password makes the server answer 401, which the manager is expected to turn
        // into null.
        assertNull(manager.getToken(logger, new Credentials("test-user", "wrong")));
        server.stop(0);
        // With the server stopped the request cannot connect, and the manager is again expected to
        // return null rather than throw.
        assertNull(manager.getTokenWithDefaultCredentials(logger));
    }
}
