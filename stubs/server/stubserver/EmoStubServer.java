// Stand-in for the app's backend and photo store: one small HTTP server (JDK HttpServer + Gson), in memory,
// starting empty, answering the app's calls. Run it alone or start it in-process from tests.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * The server: routes GET to the stored photos, POST /upload to the photo store and every other POST to
 * {@link Backend}, wrapping its answer in the success or error envelope. Requests are handled one at a time
 * on the server's own thread, so the stores need no locks.
 * <p>
 * Usage: {@code java -cp target/classes:<gson jar> stubserver.EmoStubServer [port]} (default 8765).
 */
public class EmoStubServer {
    public static final int DEFAULT_PORT = 8765;

    private static HttpServer server;
    private static Backend backend;
    private static PhotoStore photos;

    /** Starts the server on 127.0.0.1 with empty stores (port 0: a free port); returns the bound port. */
    public static synchronized int start(int port) {
        if (server != null) {
            return server.getAddress().getPort();
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + port, e);
        }
        int bound = server.getAddress().getPort();
        photos = new PhotoStore("http://127.0.0.1:" + bound);
        backend = new Backend(photos);
        server.createContext("/", EmoStubServer::handle);
        server.start();
        return bound;
    }

    /** Stops the server; a later start begins empty again. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The SMS code last "sent" to a phone and not yet used by a registration (for tests), or null. */
    public static String sentCode(String phone) {
        Backend b = backend;
        return b == null ? null : b.codes.get(phone);
    }

    public static void main(String[] args) {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("EmoStubServer listening on http://127.0.0.1:" + port);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] raw = ex.getRequestBody().readAllBytes();
            if ("GET".equals(ex.getRequestMethod())) {
                byte[] file = photos.file(path);
                send(ex, file == null ? 404 : 200, "image/jpeg", file == null ? new byte[0] : file);
            } else if (PhotoStore.UPLOAD.equals(path)) {
                boolean ok = photos.upload(ex.getRequestHeaders().getFirst("Content-Type"), raw);
                sendJson(ex, ok ? 200 : 403, Backend.obj("code", ok ? 200 : 403, "message", ok ? "ok" : "bad slot"));
            } else {
                JsonObject out;
                try {
                    JsonObject data = backend.call(path, ex.getRequestHeaders().getFirst("X-Kata-Token"), body(raw));
                    if (data == null) {
                        sendJson(ex, 404, Backend.obj("errno", -4, "usermsg", "no such call"));
                        return;
                    }
                    out = Backend.obj("errno", 0, "data", data);
                } catch (Backend.ApiError e) {
                    out = Backend.obj("errno", e.errno, "usermsg", e.getMessage(), "error",
                            Backend.obj("errno", e.errno, "errmsg", e.errmsg(), "usermsg", e.getMessage()));
                }
                sendJson(ex, 200, out);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** A JSON object body, or a form body (key=value&amp;...) as one of string values; empty when neither. */
    static JsonObject body(byte[] raw) {
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        JsonObject body = new JsonObject();
        if (text.startsWith("{")) {
            try {
                JsonElement e = JsonParser.parseString(text);
                return e.isJsonObject() ? e.getAsJsonObject() : body;
            } catch (RuntimeException e) {
                return body;
            }
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                body.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return body;
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
