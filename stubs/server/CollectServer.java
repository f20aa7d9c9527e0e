// Stand-in for the game maker's data-collection server, which can't be had here:
// a JDK HttpServer on 127.0.0.1 that prints each posted body on a line and keeps it.
// Run: java stubs/server/CollectServer.java [port]   (port 8088 by default)
package com.ixvovex.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CollectServer {
    private final HttpServer server;
    private final List<String> bodies = new CopyOnWriteArrayList<>();

    public CollectServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                bodies.add(body);
                System.out.println(body);
                exchange.sendResponseHeaders(204, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The bodies posted so far, in the order they came. */
    public List<String> bodies() {
        return bodies;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        CollectServer server = new CollectServer(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("CollectServer listening on http://127.0.0.1:" + server.port() + "/collect");
    }
}
