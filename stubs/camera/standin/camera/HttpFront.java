/*
 * STAND-IN (tests and README runs only, not app code): port 9999 of the stand-in HTTP camera and
 * dock, on the JDK's built-in HTTP server:
 *   POST (any other path)       JSON command -> JSON reply {msg_id, rval, ...}, always HTTP 200
 *   GET  /download/<path>       [collection/]uri[-thumb|-screen], with Content-Length and Range
 *   PUT  /upload/<name>         stores the body as an uploaded file, 200
 *   GET  /playback/<path>-screen MPEG-TS of the video, with Content-Length and Range
 *   GET  /camera                live view: raw H.264 Annex-B, looped at 15 pictures/s (chunked); camera only
 */
package standin.camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class HttpFront implements AutoCloseable {
    private final StandInCamera cam;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin-http");
        t.setDaemon(true);
        return t;
    });
    private volatile boolean open = true;

    HttpFront(StandInCamera cam) throws IOException {
        this.cam = cam;
        server = HttpServer.create(new InetSocketAddress(cam.host, StandInCamera.HTTP_PORT), 50);
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    @Override
    public void close() {
        open = false;
        server.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            if (method.equals("PUT") && path.startsWith("/upload/")) {
                byte[] body = ex.getRequestBody().readAllBytes();
                cam.uploads.put(ex.getRequestURI().getPath().substring(8), body);
                ex.sendResponseHeaders(200, -1);
            } else if (method.equals("POST")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Map<String, Object> reply;
                try {
                    reply = cam.http(Json.parseObject(body));
                } catch (IllegalArgumentException e) {
                    send(ex, 400, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(ex, 200, "application/json", Json.write(reply).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/download/")) {
                cam.awaitFile(path);
                byte[] data = cam.content(path.substring(10));
                if (data == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    sendRange(ex, type(data), data);
                }
            } else if (path.startsWith("/playback/")) {
                byte[] data = cam.playback(path.substring(10));
                if (data == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    sendRange(ex, "video/mp2t", data);
                }
            } else if (path.equals("/camera") && cam.kind != StandInCamera.Kind.DOCK) {
                live(ex);
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (IOException e) {
            // client went away
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt(); // stopped while a download was held
        } finally {
            ex.close();
        }
    }

    private static String type(byte[] d) {
        if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) { return "image/jpeg"; }
        return d.length > 0 && d[0] == 0x47 ? "video/mp2t" : "video/h264";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) { ex.getResponseBody().write(body); }
    }

    /** 200 with the whole file, or 206 with Content-Range for "Range: bytes=a-[b]". */
    private static void sendRange(HttpExchange ex, String type, byte[] data) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null || !range.trim().startsWith("bytes=")) {
            send(ex, 200, type, data);
            return;
        }
        // A suffix range such as "bytes=-500" is read here as bytes 0 to 500 of the file, unlike
        // RFC 9110, where it asks for the last 500 bytes.
        String[] ab = range.trim().substring(6).split("-", 2);
        long from = ab[0].isEmpty() ? 0 : Long.parseLong(ab[0].trim());
        long to = ab.length < 2 || ab[1].trim().isEmpty() ? data.length - 1 : Math.min(data.length - 1, Long.parseLong(ab[1].trim()));
        if (from >= data.length || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            ex.sendResponseHeaders(416, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        ex.sendResponseHeaders(206, to - from + 1);
        if (!ex.getRequestMethod().equals("HEAD")) { ex.getResponseBody().write(data, (int) from, (int) (to - from + 1)); }
    }

    /** The live view: the 2 s live clip over and over, one clip per 2 s, until the client or server stops. */
    private void live(HttpExchange ex) throws IOException {
        byte[] clip = MediaFiles.videos().get("live.h264");
        ex.getResponseHeaders().set("Content-Type", "video/h264");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, 0);
        cam.liveClients.incrementAndGet();
        try (OutputStream out = ex.getResponseBody()) {
            while (open) { // one NAL unit at a time, 1/15 s after each picture (slice NAL types 1 and 5)
                for (int at = 0, next; at < clip.length; at = next) {
                    next = at + 3;
                    while (next + 2 < clip.length && !(clip[next] == 0 && clip[next + 1] == 0 && clip[next + 2] == 1)) {
                        next++;
                    }
                    next = next + 2 >= clip.length ? clip.length : clip[next - 1] == 0 ? next - 1 : next;
                    out.write(clip, at, next - at);
                    int type = clip[at + (clip[at + 2] == 1 ? 3 : 4)] & 0x1f;
                    if (type == 1 || type == 5) {
                        out.flush();
                        Thread.sleep(1000 / 15);
                    }
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            cam.liveClients.decrementAndGet();
        }
    }
}
