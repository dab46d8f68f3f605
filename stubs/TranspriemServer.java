// Stand-in for the two outside servers of transpriem-logger: the token provider and the Transpriem
// log service. Not the real services: a small working replacement on loopback, listening where
// src/main/resources/transpriem-logger.properties points and accepting its credentials.
// Start it from the project root: java stubs/TranspriemServer.java

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TranspriemServer {

    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        try (InputStream input = new FileInputStream("src/main/resources/transpriem-logger.properties")) {
            settings.load(input);
        }
        URL tokensUrl = new URL(settings.getProperty("TOKENS_PROVIDER_URL"));
        URL loggerUrl = new URL(settings.getProperty("TRANSPRIEM_LOGGER_URL"));
        String basicAuth = "Basic " + Base64.getEncoder().encodeToString(String.format("%s:%s",
                settings.getProperty("TOKENS_USER_NAME"), settings.getProperty("TOKENS_PASSWORD")).getBytes(StandardCharsets.UTF_8));
        Set<String> issued = ConcurrentHashMap.newKeySet();
        AtomicInteger entries = new AtomicInteger();

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), loggerUrl.getPort()), 0);
        server.createContext(tokensUrl.getPath() + "/", exchange -> {
            if (!basicAuth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"tokens\"");
                reply(exchange, 401, "");
                return;
            }
            String token = UUID.randomUUID().toString();
            issued.add(token);
            reply(exchange, 200, String.format("{\"type\":\"Bearer\",\"token\":\"%s\"}", token));
        });
        server.createContext(loggerUrl.getPath(), exchange -> {
            String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            if (!"PUT".equals(exchange.getRequestMethod()) || !authorization.startsWith("Bearer ")
                    || !issued.contains(authorization.substring("Bearer ".length()))) {
                reply(exchange, 401, "");
                return;
            }
            System.out.println(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply(exchange, 201, String.format("{\"entry\":%d}", entries.incrementAndGet()));
        });
        server.start();
        System.out.printf("Token provider on %s, log service on %s%n", tokensUrl, loggerUrl);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
