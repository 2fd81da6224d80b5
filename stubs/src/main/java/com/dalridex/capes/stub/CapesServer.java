// Stand-in for the capes web server, which is a static file host: serves a folder over HTTP on a
// loopback port. In .json files, ${base} stands for this server's own address, so that texture URLs
// point back at it. Use: CapesServer <port> <folder>
package com.dalridex.capes.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CapesServer {
    /** The paths asked for, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final Path root;

    public CapesServer(int port, Path root) throws IOException {
        this.root = root.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** This server's address, ending in a slash. */
    public String base() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        Path file = root.resolve(path.substring(1)).normalize();
        int status = !file.startsWith(root) || !Files.exists(file) ? 404 : Files.isDirectory(file) ? 403 : 200;
        byte[] body = status == 200 ? Files.readAllBytes(file) : new byte[0];
        if (status == 200 && path.endsWith(".json")) {
            body = new String(body, StandardCharsets.UTF_8).replace("${base}", base()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        CapesServer server = new CapesServer(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Capes server at " + server.base());
    }
}
