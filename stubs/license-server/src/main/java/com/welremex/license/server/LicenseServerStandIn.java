/*
 * Stand-in for Welremex's license server, which is not available here.
 * It listens on port 8090 (or the port given as first argument), where ispe.license.server-url points by default,
 * and refuses every activation: status 403 with the reason as text.
 */
package com.welremex.license.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenseServerStandIn {

    private static final String REASON = "this is a stand-in license server, it activates no license";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            byte[] body = REASON.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(403, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("License server stand-in on port " + port + ": refuses every activation");
    }
}
