/*
 * Stand-in for the b2b server, which can't be had here: the JDK's HTTP server on this machine,
 * serving the two paths that src/main/java/.../network/Api.java names.
 * Run from the project's root: java stubs/b2b/B2bServer.java [port]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class B2bServer {
    private static final List<String> deviceInfos = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path version = Path.of("stubs/b2b/SellerVersion.json");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/wp-json/himart/v1/android/custom", exchange -> {
            if (!exchange.getRequestMethod().equals("POST")) {
                answer(exchange, 405, "{}");
                return;
            }
            String deviceInfo = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int kept;
            synchronized (deviceInfos) {
                deviceInfos.add(deviceInfo);
                kept = deviceInfos.size();
            }
            System.out.println("b2b: device info received: " + deviceInfo);
            answer(exchange, 200, "{\"message\":\"device info " + kept + " kept\"}");
        });
        server.createContext("/version/seller_primary/SellerVersion.json",
                exchange -> answer(exchange, 200, Files.readString(version)));
        server.start();
        System.out.println("b2b: serving on http://127.0.0.1:" + port + "/");
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
