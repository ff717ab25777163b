/*
 * Runs a real HTTP server on the loopback address for download tests. A test registers response
 * bodies or forced status codes per path, gives url() to the code under test, and closes the
 * server at the end, for example with try-with-resources. zip() builds archive bodies in memory.
 * waitFor() keeps the Robolectric main looper turning while background downloads finish.
 */
package com.obrara.whatslov.app;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The packages server of the tests, on 127.0.0.1 (a path without a body answers 404).
 */
public class TestServer implements AutoCloseable {

    private final HttpServer server;
    /**
     * The test thread writes these maps and the server's handler thread reads them, hence
     * concurrent maps; keys are URL paths with their leading slash, such as "/packs.zip".
     */
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();

    public TestServer() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back; a backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = bodies.get(path);
            // A status set by fail() wins over the default: serve("/a", body) followed by
            // fail("/a", 500) sends 500 with that body.
            int status = statuses.getOrDefault(path, body != null ? 200 : 404);
            byte[] out = body != null ? body : new byte[0];
            // A length of -1 tells HttpServer that no body follows, so a path without a body sends
            // headers only, and the write of zero bytes below sends nothing.
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void serve(String path, String body) {
        bodies.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    public void serve(String path, byte[] body) {
        bodies.put(path, body);
    }

    public void fail(String path, int status) {
        statuses.put(path, status);
    }

    /** A zip of name / content pairs. */
    public static byte[] zip(String... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Arguments come in name/content pairs, so an odd count throws
            // ArrayIndexOutOfBoundsException at the last name; ISO-8859-1 turns each char below
            // 256 into one byte, so contents pass through as raw bytes.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.ISO_8859_1));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** Runs the main looper until the condition holds (background downloads post their end). */
    public static void waitFor(BooleanSupplier condition) {
        // The 30 s limit is wall-clock time, not the looper clock; each round runs the posted
        // tasks, then sleeps 20 ms to give the download thread time.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
