// Stand-in for the two update servers the app fetches from: update.example on port 80 (device
// firmware list, /firmware/update_ver.txt) and soft.vendor.example on port 81 over HTTPS (app
// self-update, /customer/test/KV8/version.txt and the apk). It serves the files under stubs/www by
// their URL path on 127.0.0.1:80 and :81; stubs/hosts points both host names at 127.0.0.1 (surefire
// runs with -Djdk.net.hosts.file=stubs/hosts). Port 81 uses the key the build makes in
// target/update.p12, which the tests' JVM trusts (-Djavax.net.ssl.trustStore).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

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
                InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
                HttpServer server = port == 81 ? HttpsServer.create(address, 0) : HttpServer.create(address, 0);
                if (port == 81) {
                    ((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(tls()));
                }
                server.createContext("/", UpdateServer::serve);
                server.start();
            } catch (BindException e) {
                continue;
            }
        }
        started = true;
    }

    static SSLContext tls() throws IOException {
        try {
            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get("target/update.p12"))) {
                keys.load(in, password);
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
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
