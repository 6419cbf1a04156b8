package com.garneno.bridge.stubs.oss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Aliyun OSS: no OSS server can be had here. Keeps objects in memory and answers
 * only what OssService reaches, path style ({@code /{bucket}/{key}}, as the SDK sends to
 * localhost or an IP): PUT stores, GET returns (query string ignored, so presigned URLs work),
 * DELETE removes. Signatures are not checked. Listens on 127.0.0.1 only.
 */
public class OssStandInServer {

    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    private final HttpServer server;

    private OssStandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts a server on the given port of 127.0.0.1; port 0 takes a free one.
     */
    public static OssStandInServer start(int port) throws IOException {
        return new OssStandInServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            // "+" is a literal plus in an OSS key, not a space
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath().replace("+", "%2B"), StandardCharsets.UTF_8);
            String objectName = path.substring(1);
            switch (exchange.getRequestMethod()) {
                case "PUT":
                    byte[] body = exchange.getRequestBody().readAllBytes();
                    objects.put(objectName, body);
                    exchange.getResponseHeaders().set("ETag", "\"" + md5Hex(body) + "\"");
                    exchange.sendResponseHeaders(200, -1);
                    break;
                case "GET":
                    byte[] stored = objects.get(objectName);
                    if (stored == null) {
                        byte[] error = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>"
                                + "<Message>The specified key does not exist.</Message></Error>").getBytes(StandardCharsets.UTF_8);
                        exchange.getResponseHeaders().set("Content-Type", "application/xml");
                        exchange.sendResponseHeaders(404, error.length);
                        exchange.getResponseBody().write(error);
                    } else {
                        exchange.sendResponseHeaders(200, stored.length == 0 ? -1 : stored.length);
                        exchange.getResponseBody().write(stored);
                    }
                    break;
                case "DELETE":
                    objects.remove(objectName);
                    exchange.sendResponseHeaders(204, -1);
                    break;
                default:
                    exchange.sendResponseHeaders(405, -1);
            }
        }
    }

    private static String md5Hex(byte[] body) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Usage: OssStandInServer [port], default 9000.
     */
    public static void main(String[] args) throws IOException {
        OssStandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 9000);
        System.out.println("OSS stand-in listening on http://127.0.0.1:" + server.getPort());
    }
}
