/*
 * STAND-IN (tests and README runs only, not app code): the stand-in update servers of the app,
 * one small HTTP server on 127.0.0.1 answering from the versions and files it holds
 * (the formats that update/UpdateCheckThread and com.jaltatia.download.DownloadTask read):
 *   POST (any path)              app-version check: {"method":"getNewestAppVersion",...} ->
 *                                {"error_code":0,"result":{versionCode,versionName,appUrl,size,versionLog}}
 *   GET  ...?hardwareId=H&sysVersion=V   firmware check, text: 0|date|version|x|size|url|log when it
 *                                holds a newer firmware for H, 104 when V is the newest, 103 for an unknown H
 *   GET  /files/<name>           the files, with Range (206, Content-Range, Content-Length)
 * Start: StandInUpdateServer.start(port) in a test (0 = any port), or
 * `java standin.update.StandInUpdateServer [--port N] [--app CODE:NAME[:FILE]] [--firmware HWID:VERSION[:FILE]]...`
 */
package standin.update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandInUpdateServer {
    /** One version the server offers: the app ("app") or a firmware (by hardware id). */
    static final class Release {
        final String version;
        final int versionCode;
        final String file;
        final String log;

        Release(String version, int versionCode, String file, String log) {
            this.version = version;
            this.versionCode = versionCode;
            this.file = file;
            this.log = log;
        }
    }

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin-update");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, Release> releases = new LinkedHashMap<>();
    private volatile boolean malformed;
    private volatile int bytesPerSecond;
    private final AtomicInteger requests = new AtomicInteger();
    private volatile String lastRange;

    private StandInUpdateServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StandInUpdateServer start(int port) throws IOException { return new StandInUpdateServer(port); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public int port() { return server.getAddress().getPort(); }

    /** http://127.0.0.1:PORT, the base of every URL below. */
    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    /** URL for the app-version POST (any path is answered). */
    public String appCheckUrl() { return baseUrl() + "/app"; }

    /** URL for the firmware GET, before "?hardwareId=..." (any path is answered). */
    public String firmwareCheckUrl() { return baseUrl() + "/MobileSystemUpdate/FirmwareUpdate/Systemupdate.aspx"; }

    public String fileUrl(String name) { return baseUrl() + "/files/" + name; }

    /** Offers an app of versionCode/versionName, served as app-<versionName>.apk. */
    public synchronized void setApp(int versionCode, String versionName, byte[] apk, String log) {
        String name = "app-" + versionName + ".apk";
        files.put(name, apk);
        releases.put("app", new Release(versionName, versionCode, name, log));
    }

    /** Offers a firmware for hwId, served as <hwId>-<version>.bin. */
    public synchronized void setFirmware(String hwId, String version, byte[] file, String log) {
        String name = hwId + "-" + version + ".bin";
        files.put(name, file);
        releases.put(hwId, new Release(version, 0, name, log));
    }

    /** When true, every check reply is cut short (malformed). */
    public void setMalformed(boolean on) { malformed = on; }

    /** Limits file downloads to this many bytes per second (0 = no limit), so a test can pause mid-way. */
    public void setRate(int bps) { bytesPerSecond = bps; }

    public int requests() { return requests.get(); }

    /** The Range header of the latest file request (null if none). */
    public String lastRange() { return lastRange; }

    /** Deterministic filler bytes, for a file nobody supplied. */
    public static byte[] filler(int size, int seed) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) { b[i] = (byte) (i * 31 + seed); }
        return b;
    }

    private void handle(HttpExchange ex) throws IOException {
        requests.incrementAndGet();
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            if (ex.getRequestMethod().equals("POST")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                send(ex, 200, "application/json", cut(appCheck(body)));
            } else if (path.startsWith("/files/")) {
                byte[] data;
                synchronized (this) { data = files.get(path.substring(7)); }
                if (data == null) {
                    send(ex, 404, "text/plain", "no such file");
                } else {
                    sendFile(ex, data);
                }
            } else if (query != null && query.contains("hardwareId=")) {
                Map<String, String> q = new LinkedHashMap<>();
                for (String kv : query.split("&")) {
                    String[] p = kv.split("=", 2);
                    q.put(p[0], p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
                }
                send(ex, 200, "text/plain", cut(firmwareCheck(q.get("hardwareId"), q.getOrDefault("sysVersion", ""))));
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (IOException e) {
            // client went away
        } finally {
            ex.close();
        }
    }

    private String cut(String reply) { return malformed ? reply.substring(0, Math.min(reply.length(), 6)) : reply; }

    private synchronized String appCheck(String body) {
        Release app = releases.get("app");
        if (!body.contains("getNewestAppVersion")) { return "{\"error_code\":1,\"msg\":\"unknown method\"}"; }
        if (app == null) { return "{\"error_code\":2,\"msg\":\"no app version\"}"; }
        return "{\"error_code\":0,\"result\":{\"versionCode\":" + app.versionCode + ",\"versionName\":\"" + app.version
                + "\",\"appUrl\":\"" + fileUrl(app.file) + "\",\"size\":\"" + files.get(app.file).length
                + "\",\"versionLog\":\"" + app.log.replace("\"", "'") + "\"}}";
    }

    private synchronized String firmwareCheck(String hwId, String sysVersion) {
        Release fw = releases.get(hwId);
        if (fw == null) { return "103|"; }
        if (compareVersions(fw.version, sysVersion) <= 0) { return "104|"; }
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        return "0|" + date + "|" + fw.version + "|x|" + files.get(fw.file).length + "|" + fileUrl(fw.file) + "|" + fw.log;
    }

    /** Dotted versions part by part, numbers as numbers (1.0.10 is after 1.0.9), other parts as text. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            int c = p.matches("\\d{1,18}") && q.matches("\\d{1,18}") ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
            if (c != 0) { return c; }
        }
        return 0;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
    }

    /** 200 with the whole file, or 206 from the start of "Range: bytes=a-[b]", throttled if setRate. */
    private void sendFile(HttpExchange ex, byte[] data) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        lastRange = range;
        long from = 0;
        long to = data.length - 1;
        int status = 200;
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.trim().startsWith("bytes=")) {
            String[] ab = range.trim().substring(6).split("-", 2);
            from = ab[0].trim().isEmpty() ? 0 : Long.parseLong(ab[0].trim());
            if (ab.length > 1 && !ab[1].trim().isEmpty()) { to = Math.min(to, Long.parseLong(ab[1].trim())); }
            if (from >= data.length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        ex.sendResponseHeaders(status, to - from + 1);
        OutputStream out = ex.getResponseBody();
        int chunk = 8192;
        for (long at = from; at <= to; at += chunk) {
            int n = (int) Math.min(chunk, to + 1 - at);
            out.write(data, (int) at, n);
            out.flush();
            int bps = bytesPerSecond;
            if (bps > 0) {
                try {
                    Thread.sleep(n * 1000L / bps);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 0;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port")) { port = Integer.parseInt(args[++i]); }
        }
        StandInUpdateServer s = start(port);
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--app") || args[i].equals("--firmware")) {
                String[] p = args[i + 1].split(":", 3);
                byte[] data = p.length > 2 ? Files.readAllBytes(Path.of(p[2])) : filler(256 * 1024, i);
                if (args[i].equals("--app")) {
                    s.setApp(Integer.parseInt(p[0]), p[1], data, "Stand-in app " + p[1] + "<br>Fixes");
                } else {
                    s.setFirmware(p[0], p[1], data, "Stand-in firmware " + p[1] + "<br>Fixes");
                }
                i++;
            }
        }
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("stand-in update server on " + s.baseUrl() + ": app check POST " + s.appCheckUrl()
                + ", firmware check GET " + s.firmwareCheckUrl() + "?hardwareId=..&sysVersion=..");
        Thread.currentThread().join();
    }
}
