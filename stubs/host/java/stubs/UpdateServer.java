// Stand-in for the two update servers the app fetches from: update.example on port 80 (device
// firmware list, /firmware/update_ver.txt) and soft.vendor.example on port 81 (app self-update,
// /customer/test/KV8/version.txt and the apk). It serves the files under stubs/www by their URL
// path on 127.0.0.1:80 and :81; stubs/hosts points both host names at 127.0.0.1 (surefire runs
// with -Djdk.net.hosts.file=stubs/hosts).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class UpdateServer {

    static final Path ROOT = Paths.get("stubs/www").toAbsolutePath().normalize();

    static boolean started;

    /**
     * Starts serving on both ports, once per JVM; a port already served on this machine is left
     * to that server.
     */
    public static synchronized void start() throws IOException {
        if (started) {
            return;
        }
        for (int port : new int[] {80, 81}) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                server.createContext("/", UpdateServer::serve);
                server.start();
            } catch (BindException e) {
                continue;
            }
        }
        started = true;
    }

    /**
     * Answers with the file at the request's path under stubs/www and its Content-Length; 404 for
     * a missing file or a path that leads out of the folder.
     */
    static void serve(HttpExchange exchange) throws IOException {
        Path file = ROOT.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (file.startsWith(ROOT) && Files.isRegularFile(file)) {
            byte[] data = Files.readAllBytes(file);
            exchange.sendResponseHeaders(200, data.length);
            exchange.getResponseBody().write(data);
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }
}
