// Stand-in for Restlet 2 (not served by any reachable registry): an HTTP server on localhost,
// through the JDK's com.sun.net.httpserver, that hands each request to a restlet.
package org.restlet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.representation.StringRepresentation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class Server {

    private final int port;
    private HttpServer httpServer;

    /** Only HTTP is served. */
    public Server(Protocol protocol, int port) {
        this.port = port;
    }

    /** The port served; after start, the one actually bound (port 0 binds a free one). */
    public int getPort() {
        return httpServer == null ? port : httpServer.getAddress().getPort();
    }

    void start(final Restlet target) throws IOException {
        // Binds only localhost, whereas Restlet's Server given just a protocol and a port listens
        // on all interfaces.
        httpServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        httpServer.createContext("/", exchange -> serve(target, exchange));
        httpServer.start();
    }

    void stop() {
        if (httpServer != null) {
            httpServer.stop(0);
        }
    }

    private static void serve(Restlet target, HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        Request request = new Request(exchange.getRequestMethod(), new Reference(exchange.getRequestURI().getRawPath()
                + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery())),
                new StringRepresentation(body.toString("UTF-8"), null));
        Response response = new Response();
        if (!target.handle(request, response)) {
            response.setStatus(Status.CLIENT_ERROR_NOT_FOUND);
        }
        byte[] out = response.getEntity() == null ? new byte[0] : response.getEntity().getText().getBytes(StandardCharsets.UTF_8);
        if (response.getEntity() != null && response.getEntity().getMediaType() != null) {
            exchange.getResponseHeaders().set("Content-Type", response.getEntity().getMediaType().getName() + "; charset=UTF-8");
        }
        exchange.sendResponseHeaders(response.getStatus().getCode(), out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
