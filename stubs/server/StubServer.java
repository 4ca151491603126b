/*
 * Stand-in for the wallpapers server (wallpapers.example) and the report server (report.example),
 * which can't be had here. /etc/hosts points both names at 127.0.0.1, where this listens on port
 * 80. Wallpapers requests get the files under the data folder (argument 1, default stubs/data);
 * a POST to the report host is recorded and printed, and a GET there lists the recorded query
 * strings, one a line.
 *
 * Run: java stubs/server/StubServer.java [data folder]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StubServer {

    public static void main(String[] args) throws IOException {
        final Path root = Paths.get(args.length > 0 ? args[0] : "stubs/data").toAbsolutePath().normalize();
        final List<String> reports = new CopyOnWriteArrayList<>();
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            final String host = exchange.getRequestHeaders().getFirst("Host");
            if (host != null && host.startsWith("report.example")) {
                if ("POST".equals(exchange.getRequestMethod())) {
                    reports.add(exchange.getRequestURI().getRawQuery());
                    System.out.println("report: " + exchange.getRequestURI().getRawQuery());
                    send(exchange, 200, new byte[0]);
                } else {
                    send(exchange, 200, String.join("\n", reports).getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            final Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (file.startsWith(root) && Files.isRegularFile(file)) {
                send(exchange, 200, Files.readAllBytes(file));
            } else {
                send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("stub server on 127.0.0.1:80 serving " + root);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
