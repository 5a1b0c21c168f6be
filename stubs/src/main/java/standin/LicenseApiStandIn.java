// Stand-in for the ObteVan licence/telemetry API (api_url, e.g. https://licensing.example/api/obtevan): refuses every licence, accepts telemetry.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class LicenseApiStandIn {
    static final String REFUSAL = "{\"valid\":false,\"sessionsRemaining\":0,\"message\":\"not valid\"}";

    private LicenseApiStandIn() {}

    // Binds 127.0.0.1:port (0 = any free port); the bound port is server.getAddress().getPort().
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", LicenseApiStandIn::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("[licence-api] " + path + " " + body);
            // Any request other than a POST to a path ending in /events gets this refusal with
            // status 200, whatever its method, path or body, so the client never sees an HTTP
            // error here.
            String answer = REFUSAL;
            if ("POST".equals(exchange.getRequestMethod()) && path.endsWith("/events")) {
                System.out.println("[licence-api] event: " + body);
                answer = "{\"ok\":true}";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    // Usage: LicenseApiStandIn [port]
    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("[licence-api] listening on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
