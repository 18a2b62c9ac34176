/*
 * STAND-IN (tests and README runs only, not app code): the stand-in wearable camera and dock.
 * One small server on this machine that answers what the app asks of a device (the formats of
 * httpdevice/CameraJsonClient, command/CameraCommands and device/DeviceDiscoverer), keeping real
 * state from what it is told:
 *   kind HTTP: UDP discovery on 9998 (devType 2, "TPWP/2.0") + JSON POST, /download, /upload,
 *              /playback and the live /camera stream, all on port 9999;
 *   kind TCP:  UDP discovery (devType 2, "TPWP/1.0") + JSON commands on 7878, file data on 8787,
 *              RTSP on 554 (stubs/camera/rtsp_server.py): /live and each video at its file path;
 *   kind DOCK: UDP discovery (devType 3, "TPWP/2.0") + the HTTP commands plus collections.
 * Start: StandInCamera.start(Kind) in a test, or `java standin.camera.StandInCamera http|tcp|dock`.
 */
package standin.camera;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandInCamera {
    public enum Kind { HTTP, TCP, DOCK }

    public static final int HTTP_PORT = 9999;
    public static final int COMMAND_PORT = 7878;
    public static final int DATA_PORT = 8787;
    public static final int DISCOVERY_PORT = 9998;
    public static final int RTSP_PORT = 554;
    /** Collections the dock holds at start (base64 of "Camera A" and "Camera B"). */
    public static final String COLLECTION_A = b64("Camera A");
    public static final String COLLECTION_B = b64("Camera B");

    final Kind kind;
    final String host;
    private final Random random = new Random();
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "standin-timer");
        t.setDaemon(true);
        return t;
    });
    private final List<AutoCloseable> fronts = new ArrayList<>();

    // Settings: option lists, defaults, current values; "system" keys go by the 0x0100000x ids.
    private final Map<String, List<Object>> options = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Set<String> systemKeys = new LinkedHashSet<>();
    // Sessions, device, Wi-Fi, firmware.
    private final Set<String> tokens = new LinkedHashSet<>();
    private String swVersion = "1.0.0", wifiSsid, wifiPassword, clock = "", installedFirmware;
    private int wifiRestarts, restarts, heldFiles;
    private boolean wifiSetUp = true, holdFiles;
    final Map<String, byte[]> uploads = Collections.synchronizedMap(new LinkedHashMap<>());
    // Battery and storage.
    private int batteryPercent = 80, temperature = 30;
    private boolean charging;
    private final long totalKb = 8L * 1024 * 1024;
    private Long freeKbOverride;
    // Media: collection ("" = the camera's own album) to items, newest last.
    private final Map<String, List<Item>> media = new LinkedHashMap<>();
    private int nextNumber = 1;
    // The one task the device runs (idle at start).
    private Task task = new Task();
    private int nextSession = 1;
    private Process rtsp;
    final AtomicInteger liveClients = new AtomicInteger();

    /** One media item; a burst set holds its shots in members. */
    public static final class Item {
        public final String uri, type, collection, fileName;
        public final long created;
        public boolean locked;
        public int duration;
        byte[] orig, screen, thumb; // JPEGs, or TS / raw H.264 for videos
        public final List<Item> members = new ArrayList<>();

        Item(String uri, String type, String collection, long created, String fileName) {
            this.uri = uri;
            this.type = type;
            this.collection = collection;
            this.created = created;
            this.fileName = fileName;
        }

        boolean isVideo() { return !type.equals("image") && !type.equals("burst"); }
    }

    static final class Task {
        String type = "idle", status = "", owner = "", uri = "", collection = "";
        int session, count, duration, lastError;
        long start;
        boolean lowQuality, loop;
    }

    private StandInCamera(Kind kind, String host) {
        this.kind = kind;
        this.host = host;
    }

    public static StandInCamera start(Kind kind) throws IOException { return start(kind, "127.0.0.1"); }

    /** Starts the device on host (any 127.x.y.z address works on Linux, e.g. a dock beside a camera). */
    public static StandInCamera start(Kind kind, String host) throws IOException {
        StandInCamera cam = new StandInCamera(kind, host);
        cam.resetSettings();
        cam.resetWifi();
        cam.makeDefaultMedia();
        try {
            cam.fronts.add(new Discovery(cam));
            if (kind == Kind.TCP) {
                cam.fronts.add(new TcpFront(cam));
                cam.startRtsp();
            } else {
                cam.fronts.add(new HttpFront(cam));
            }
        } catch (IOException | RuntimeException e) {
            cam.stop();
            throw e;
        }
        return cam;
    }

    /** Closes every port and thread of this device. */
    public void stop() {
        for (AutoCloseable f : fronts) {
            try {
                f.close();
            } catch (Exception ignored) {
            }
        }
        fronts.clear();
        timer.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java standin.camera.StandInCamera http|tcp|dock [host]");
            System.exit(2);
        }
        StandInCamera cam = start(Kind.valueOf(args[0].toUpperCase(Locale.ROOT)), args.length > 1 ? args[1] : "127.0.0.1");
        Runtime.getRuntime().addShutdownHook(new Thread(cam::stop));
        System.out.println("stand-in " + cam.kind + " on " + cam.host + (cam.kind == Kind.TCP
                ? " ports 7878 (commands), 8787 (data), 554 (RTSP)" : " port 9999") + ", discovery udp 9998; media: " + cam.mediaUris());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- state for tests

    public Kind kind() { return kind; }
    public String host() { return host; }
    public synchronized Object setting(String key) { return values.get(key); }
    /** Sets a value directly (no check against the options). */
    public synchronized void putSetting(String key, Object value) { values.put(key, value); }
    /** Uris of the camera's own album ("" collection), newest first. */
    public List<String> mediaUris() { return mediaUris(""); }

    public synchronized List<String> mediaUris(String collection) {
        List<String> out = new ArrayList<>();
        for (Item it : sorted(collection)) { out.add(it.uri); }
        return out;
    }
    /** The item (or burst shot) with this uri in collection, or null. */
    public synchronized Item item(String collection, String uri) { return find(collection, uri); }

    public synchronized List<String> collections() {
        List<String> out = new ArrayList<>(media.keySet());
        out.remove("");
        return out;
    }

    /** Adds an item of type image, video, burst, elapsed or loop; returns its uri. */
    public synchronized String addMedia(String collection, String type) {
        return add(collection, type, System.currentTimeMillis(), 3).uri;
    }
    public synchronized String wifiSsid() { return wifiSsid; }
    public synchronized String wifiPassword() { return wifiPassword; }
    public synchronized int wifiRestarts() { return wifiRestarts; }
    /** A new camera's Wi-Fi is not set up yet: it reports no network name until one is set. */
    public synchronized void setWifiSetUp(boolean setUp) { wifiSetUp = setUp; }

    /** Files received by PUT /upload (HTTP) or the put on the data port (TCP), by name. */
    public Map<String, byte[]> uploadedFiles() {
        synchronized (uploads) { return new LinkedHashMap<>(uploads); }
    }
    public synchronized String installedFirmware() { return installedFirmware; }
    public synchronized int restarts() { return restarts; }
    public synchronized String swVersion() { return swVersion; }

    public synchronized void setBattery(int percent, boolean isCharging) {
        batteryPercent = percent;
        charging = isCharging;
    }
    /** Degrees C; at 60 and above the battery reports overheat, at 0 and below cold. */
    public synchronized void setTemperature(int celsius) { temperature = celsius; }
    /** Free space in KB (null = total minus what the media take). */
    public synchronized void setFreeSpaceKb(Long kb) { freeKbOverride = kb; }
    public synchronized String clock() { return clock; }
    public synchronized Set<String> tokens() { return new LinkedHashSet<>(tokens); }
    /** Ends every session: the next command with an old token gets rval -4. */
    public synchronized void invalidateTokens() { tokens.clear(); }
    public synchronized String taskType() { return task.type; }
    public synchronized String taskStatus() { return task.status; }
    /** Clients now reading the live /camera stream. */
    public int liveClients() { return liveClients.get(); }
    /** While held, full-size file downloads over HTTP wait before their answer, as on a slow link. */
    public synchronized void holdFiles(boolean hold) { holdFiles = hold; notifyAll(); }
    /** Downloads now waiting on the hold. */
    public synchronized int heldFiles() { return heldFiles; }

    /** Waits while downloads of full-size files (path without -thumb or -screen) are held. */
    synchronized void awaitFile(String path) throws InterruptedException {
        if (!holdFiles || path.endsWith("-thumb") || path.endsWith("-screen")) { return; }
        heldFiles++;
        try {
            while (holdFiles) { wait(); }
        } finally {
            heldFiles--;
        }
    }

    // ---------------------------------------------------------------- settings

    private void def(boolean system, String key, Object dflt, Object... opts) {
        List<Object> l = new ArrayList<>(List.of(opts));
        options.put(key, l);
        defaults.put(key, dflt);
        if (system) { systemKeys.add(key); }
    }

    private static Map<String, Object> size(long w, long h) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("width", w);
        m.put("height", h);
        return m;
    }

    private synchronized void resetSettings() {
        options.clear();
        defaults.clear();
        systemKeys.clear();
        if (kind == Kind.HTTP) {
            def(false, "capture_mode", "single", "single", "burst", "record", "elapsed");
            def(false, "preview_mode", "single", "single", "burst", "record", "elapsed");
            def(false, "live_preview", "single", "single", "burst", "record", "elapsed");
            def(false, "video_resolution", size(1920, 1080), size(1920, 1080), size(1280, 720), size(848, 480));
            def(false, "television_system", "ntsc", "ntsc", "pal");
            def(false, "photometry_type", "center", "center", "average", "spot");
            def(false, "calib_warp", "off", "on", "off");
            def(false, "video_timestamp", "off", "on", "off");
            def(false, "photo_timestamp", "off", "on", "off");
            def(false, "elapsed_frame_interval", 5L, 1L, 2L, 5L, 10L, 30L, 60L);
            def(false, "burst_frame_rate", 5L, 3L, 5L, 10L);
            def(false, "burst_num", 30L, 10L, 20L, 30L);
            def(false, "burst_time", 3000L, 1000L, 2000L, 3000L);
            def(true, "loop_record", "off", "on", "off");
            def(true, "battery_support", true, true);
        } else if (kind == Kind.TCP) {
            def(false, "capture_mode", "single", "single", "burst", "record", "elapsed");
            def(false, "preview_mode", "single", "single", "burst", "record", "elapsed");
            def(false, "live_preview_mode", "single", "single", "burst", "record", "elapsed");
            def(false, "video_resolution", "1920x1080 30P 16:9", "1920x1080 30P 16:9", "1280x720 60P 16:9", "848x480 30P 16:9");
            def(false, "system_type", "NTSC", "NTSC", "PAL");
            def(false, "meter_mode", "meter_center", "meter_center", "meter_average", "meter_spot");
            def(false, "calib_warp", "off", "on", "off");
            def(false, "photo_stamp", "off", "off", "date_time");
            def(false, "video_stamp", "off", "off", "date_time");
            def(false, "elapse_interval", "5", "1", "2", "5", "10", "30", "60");
            def(false, "record_loop", "off", "on", "off");
            def(false, "burst_type", "5", "3", "5", "10");
            def(false, "battery_support", "true", "true");
            def(false, "default_setting", "off", "on", "off");
            def(false, "camera_clock", "");
        } else {
            def(true, "battery_support", false, false);
        }
        values.clear();
        values.putAll(defaults);
    }

    private static String form(Object v) { return v instanceof String ? (String) v : Json.write(v); }

    /** Stores value for key if it is one of the options; returns the rval. */
    private int setSetting(String key, Object value) {
        List<Object> opts = options.get(key);
        if (opts == null) { return -1; }
        if (kind == Kind.TCP && key.equals("default_setting") && "on".equals(value)) {
            resetSettings();
            resetWifi();
            restart();
            return 0;
        }
        if (opts.isEmpty()) { // free-form value (camera_clock)
            values.put(key, value);
            if (key.equals("camera_clock")) { clock = String.valueOf(value); }
            return 0;
        }
        for (Object o : opts) {
            if (form(o).equals(form(value))) {
                values.put(key, o);
                return 0;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- Wi-Fi, sessions, firmware

    private void resetWifi() {
        String tail = String.format("%04d", Math.abs(host.hashCode()) % 10000);
        wifiSsid = (kind == Kind.DOCK ? "ACME_Dock_" : "ACME_CAM_") + tail;
        wifiPassword = "12345678";
    }

    private void restart() {
        restarts++;
        tokens.clear();
    }

    private String newToken() {
        String t = kind == Kind.TCP ? String.valueOf(1 + random.nextInt(1_000_000))
                : Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        tokens.add(t);
        return t;
    }

    /** Installs an uploaded firmware: task "update" runs 2 s, shows finished 2 s, then the device restarts. */
    private int upgrade(String name, String owner, Map<String, Object> reply) {
        if (name == null || !uploads.containsKey(name) || isRunning()) { return -1; }
        Task t = newTask("update", owner);
        t.uri = name;
        timer.schedule(() -> {
            synchronized (this) { t.status = "finished"; }
        }, 2, TimeUnit.SECONDS);
        timer.schedule(() -> {
            synchronized (this) {
                installedFirmware = name;
                int dot = swVersion.lastIndexOf('.');
                try {
                    swVersion = swVersion.substring(0, dot + 1) + (Integer.parseInt(swVersion.substring(dot + 1)) + 1);
                } catch (NumberFormatException e) {
                    swVersion = swVersion + ".1";
                }
                restart();
            }
        }, 4, TimeUnit.SECONDS);
        reply.put("wait_time", 5L);
        return 0;
    }

    // ---------------------------------------------------------------- media

    static String b64(String s) { return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)); }

    static String unb64(Object s) {
        return new String(Base64.getMimeDecoder().decode(String.valueOf(s)), StandardCharsets.UTF_8);
    }

    private void makeDefaultMedia() {
        long now = System.currentTimeMillis();
        long day = 24L * 3600 * 1000;
        if (kind == Kind.DOCK) {
            media.put("", new ArrayList<>());
            for (String c : new String[]{COLLECTION_A, COLLECTION_B}) {
                add(c, "image", now - day, 0);
                add(c, "video", now - day / 2, 0);
                add(c, "image", now - 3600_000, 0);
            }
            return;
        }
        String[] types = {"image", "image", "video", "burst", "image", "video", "elapsed", "loop", "image"};
        for (int k = 0; k < types.length; k++) { add("", types[k], now - day + k * 3 * 3600_000L, 5); }
    }

    private static int number(String uri) {
        String[] p = uri.split("-");
        try {
            return p.length > 2 ? Integer.parseInt(p[2].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Item add(String coll, String type, long created, int shots) {
        int n = nextNumber++;
        String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(created));
        String uri = date + "-" + type + "-" + String.format(type.equals("burst") ? "%08d" : "%04d", n);
        String ext = type.equals("image") ? ".JPG" : type.equals("burst") ? "" : ".TS";
        String prefix = type.equals("image") ? "IMG_" : type.equals("burst") ? "BUR_" : type.equals("loop") ? "LOOP_"
                : type.equals("elapsed") ? "LAPSE_" : "VID_";
        Item it = new Item(uri, type, coll, created, prefix + String.format("%04d", n) + ext);
        if (type.equals("burst")) {
            for (int s = 1; s <= Math.max(1, shots); s++) {
                String no = String.format("%04d", s);
                Item m = new Item(uri + "-" + no, "burst", coll, created + s * 100L, "BUR_" + String.format("%04d", n) + "_" + no + ".JPG");
                photo(m);
                it.members.add(m);
            }
        } else if (type.equals("image")) {
            photo(it);
        } else {
            Map<String, byte[]> v = MediaFiles.videos();
            it.orig = v.get("orig.ts");
            it.screen = v.get("screen.h264");
            it.thumb = v.get("thumb.h264");
            it.duration = 2;
        }
        media.computeIfAbsent(coll, c -> new ArrayList<>()).add(it);
        mount(it);
        return it;
    }

    /**
     * Starts the RTSP server of the TCP camera on host, port 554 (Debian's python3, which has gi),
     * and serves the videos made so far; stop() ends it.
     */
    private synchronized void startRtsp() throws IOException {
        Process p = new ProcessBuilder("/usr/bin/python3", "stubs/camera/rtsp_server.py", host, String.valueOf(RTSP_PORT),
                MediaFiles.folder().resolve("live.h264").toString()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        fronts.add(() -> {
            p.destroy();
            p.waitFor();
        });
        if (!"ready".equals(new BufferedReader(new InputStreamReader(p.getInputStream())).readLine())) {
            throw new IOException("no RTSP server on " + host + ":" + RTSP_PORT);
        }
        rtsp = p;
        for (List<Item> l : media.values()) {
            for (Item it : l) { mount(it); }
        }
    }

    /** Serves a video at the path the app plays it from: its file path (the app changes only .MP4 names). */
    private void mount(Item it) {
        if (rtsp == null || !it.isVideo()) { return; }
        try {
            rtsp.getOutputStream().write(("/DCIM/" + it.fileName + " "
                    + MediaFiles.folder().resolve("screen.mp4") + "\n").getBytes(StandardCharsets.UTF_8));
            rtsp.getOutputStream().flush();
        } catch (IOException e) {
            System.err.println("stand-in: RTSP mount failed: " + e);
        }
    }

    private static void photo(Item it) {
        it.orig = MediaFiles.jpeg(it.uri, 640, 480);
        it.screen = MediaFiles.jpeg(it.uri, 320, 240);
        it.thumb = MediaFiles.jpeg(it.uri, 160, 120);
    }

    /** Items of a collection, newest (highest number) first, optionally of the given types only. */
    private List<Item> sorted(String coll, String... types) {
        List<Item> out = new ArrayList<>();
        List<String> want = List.of(types);
        for (Item it : media.getOrDefault(coll, List.of())) {
            if (want.isEmpty() || want.contains(it.type)) { out.add(it); }
        }
        out.sort((a, b) -> Integer.compare(number(b.uri), number(a.uri)));
        return out;
    }

    private Item find(String coll, String uri) {
        for (Item it : media.getOrDefault(coll, List.of())) {
            if (it.uri.equals(uri)) { return it; }
            for (Item m : it.members) {
                if (m.uri.equals(uri)) { return m; }
            }
        }
        return null;
    }

    private Item burstOf(String coll, Item member) {
        for (Item it : media.getOrDefault(coll, List.of())) {
            if (it.members.contains(member)) { return it; }
        }
        return null;
    }

    private long sizeOf(Item it) {
        if (it.members.isEmpty()) { return it.orig.length; }
        long s = 0;
        for (Item m : it.members) { s += m.orig.length; }
        return s;
    }

    private long screenSizeOf(Item it) { return it.members.isEmpty() ? it.screen.length : it.members.get(0).screen.length; }

    private long freeKb() {
        if (freeKbOverride != null) { return freeKbOverride; }
        long used = 0;
        for (List<Item> l : media.values()) {
            for (Item it : l) { used += sizeOf(it); }
        }
        return totalKb - used / 1024;
    }

    private Map<String, Object> counts(String coll, List<String> types) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String t : types) {
            long n = 0;
            if (t.equals("total_photos")) {
                for (Item it : media.getOrDefault(coll, List.of())) { n += it.type.equals("image") ? 1 : it.members.size(); }
            } else {
                n = sorted(coll, t).size();
            }
            m.put(t, n);
        }
        return m;
    }

    /** File bytes for a download path "[collection/]uri[-thumb|-screen]", or null. */
    public synchronized byte[] content(String path) {
        String quality = path.endsWith("-thumb") ? "thumb" : path.endsWith("-screen") ? "screen" : "orig";
        if (!quality.equals("orig")) { path = path.substring(0, path.lastIndexOf('-')); }
        int slash = path.lastIndexOf('/');
        Item it = find(slash < 0 ? "" : path.substring(0, slash), path.substring(slash + 1));
        if (it == null) { return null; }
        if (!it.members.isEmpty()) { it = it.members.get(0); }
        return quality.equals("thumb") ? it.thumb : quality.equals("screen") ? it.screen : it.orig;
    }

    /** MPEG-TS for GET /playback/[collection/]uri-screen, or null if that is no video. */
    public synchronized byte[] playback(String path) {
        if (!path.endsWith("-screen")) { return null; }
        path = path.substring(0, path.length() - 7);
        int slash = path.lastIndexOf('/');
        Item it = find(slash < 0 ? "" : path.substring(0, slash), path.substring(slash + 1));
        return it != null && it.isVideo() ? MediaFiles.videos().get("screen.ts") : null;
    }

    private Map<String, Object> detail(Item it, boolean tcp) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uri", it.uri);
        long secs = it.created / 1000;
        if (tcp) {
            String t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(it.created));
            m.put("create_time", t);
            m.put("modified_time", t);
            m.put("taken_date", t);
        } else {
            m.put("create_time", secs);
            m.put("modified_time", secs);
            m.put("taken_date", secs);
        }
        m.put("resolution", it.isVideo() ? "320x240" : "640x480");
        m.put("orientation", 0L);
        m.put("size", it.members.isEmpty() ? (long) it.orig.length : sizeOf(it));
        m.put("mime_type", it.isVideo() ? "video/mp2t" : "image/jpeg");
        m.put("duration", (long) it.duration);
        m.put("screen_size", screenSizeOf(it));
        m.put("frame_rate", it.isVideo() ? 15L : 0L);
        m.put("collection", it.collection);
        m.put("count", (long) it.members.size());
        m.put("filepath", "/DCIM/" + it.fileName);
        m.put("filename", it.fileName);
        m.put("locked", it.locked);
        return m;
    }

    /** Lock/unlock (lock = true/false) or delete (lock = null) each uri; returns the fail list. */
    private List<Object> group(String coll, List<Object> uris, Boolean lock) {
        List<Object> fails = new ArrayList<>();
        for (Object u : uris) {
            String uri = String.valueOf(u);
            Item it = find(coll, uri);
            String reason = it == null ? "EC_NOT_EXISTED" : (lock == null && it.locked) ? "EC_LOCKED" : null;
            if (reason == null && lock != null) {
                it.locked = lock;
            } else if (reason == null) {
                Item parent = burstOf(coll, it);
                if (parent != null) {
                    parent.members.remove(it);
                    if (parent.members.isEmpty()) { media.get(coll).remove(parent); }
                } else {
                    media.get(coll).remove(it);
                }
            }
            if (reason != null) {
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("uri", uri);
                f.put("reason", reason);
                fails.add(f);
            }
        }
        return fails;
    }

    private void format(String coll) {
        if (kind == Kind.DOCK && !coll.isEmpty()) {
            media.remove(coll);
        } else if (media.containsKey(coll)) {
            media.get(coll).clear();
        }
    }

    // ---------------------------------------------------------------- tasks

    private boolean isRunning() { return "running".equals(task.status); }

    private Task newTask(String type, String owner) {
        Task t = new Task();
        t.type = type;
        t.status = "running";
        t.session = nextSession++;
        t.owner = owner;
        t.start = System.currentTimeMillis();
        task = t;
        return t;
    }

    /** Starts a capture or format task; returns the rval (-1 busy or unknown mode, -12 no space). */
    private int startTask(String type, String owner, String coll, Map<String, Object> reply) {
        if (isRunning()) { return -1; }
        if (type.equals("format")) {
            Task t = newTask("format", owner);
            t.collection = coll;
            format(coll);
            timer.schedule(() -> {
                synchronized (this) { t.status = "finished"; }
            }, 500, TimeUnit.MILLISECONDS);
        } else {
            List<Object> modes = options.get("capture_mode");
            if (modes == null || !modes.contains(type)) { return -1; }
            if (freeKb() <= 0) { return -12; }
            Task t = newTask(type, owner);
            t.loop = type.equals("record") && "on".equals(values.get(kind == Kind.TCP ? "record_loop" : "loop_record"));
            String mediaType = type.equals("single") ? "image" : type.equals("record") ? (t.loop ? "loop" : "video") : type;
            int n = nextNumber;
            String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            t.uri = date + "-" + mediaType + "-" + String.format(mediaType.equals("burst") ? "%08d" : "%04d", n);
            if (type.equals("single")) { timer.schedule(() -> finish(t, 1), 300, TimeUnit.MILLISECONDS); }
        }
        reply.put(kind == Kind.TCP ? "seq" : "session_id", (long) task.session);
        reply.put("uri", task.uri);
        return 0;
    }

    /** Interval between shots (ms) of a running burst or time-lapse. */
    private long shotInterval(Task t) {
        if (t.type.equals("burst")) {
            return 1000L / Long.parseLong(String.valueOf(values.getOrDefault(kind == Kind.TCP ? "burst_type" : "burst_frame_rate", 5)));
        }
        Object iv = values.getOrDefault(kind == Kind.TCP ? "elapse_interval" : "elapsed_frame_interval", 5);
        return 1000L * Long.parseLong(String.valueOf(iv));
    }

    private void live(Task t) {
        if (!isRunning() || task != t) { return; }
        long ms = System.currentTimeMillis() - t.start;
        t.duration = (int) (ms / 1000);
        if (t.type.equals("burst") || t.type.equals("elapsed")) { t.count = (int) (ms / shotInterval(t)) + 1; }
    }

    private synchronized void finish(Task t, int count) {
        if (task != t || !isRunning()) { return; }
        live(t);
        String mediaType = t.type.equals("single") ? "image" : t.type.equals("record") ? (t.loop ? "loop" : "video") : t.type;
        Item it = add(t.collection, mediaType, System.currentTimeMillis(), Math.min(30, Math.max(1, count)));
        if (it.isVideo()) { it.duration = Math.max(1, t.duration); }
        t.uri = it.uri;
        t.count = t.type.equals("single") ? 1 : count;
        t.status = "finished";
    }

    private int stopTask(long session, Object count) {
        if (!isRunning() || task.session != session || task.type.equals("single") || task.type.equals("update")
                || task.type.equals("format")) {
            return -1;
        }
        live(task);
        finish(task, count != null ? (int) num(count) : task.type.equals("elapsed") || task.type.equals("burst") ? task.count : 1);
        return 0;
    }

    private Map<String, Object> poll(boolean tcp) {
        live(task);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("owner_token", tcp ? (Object) (task.owner.isEmpty() ? 0L : Long.parseLong(task.owner)) : task.owner);
        m.put(tcp ? "seq" : "session_id", (long) task.session);
        m.put("type", task.type);
        m.put("status", task.status);
        m.put("count", (long) task.count);
        m.put("duration", (long) task.duration);
        m.put("uri", task.uri);
        m.put("last_error", tcp ? (Object) (task.lastError == -12 ? "EC_SPACE" : task.lastError == -13 ? "EC_MEMORY" : "EC_NONE")
                : (Object) (long) task.lastError);
        m.put("loop_record", task.loop ? "on" : "off");
        if (!tcp) {
            m.put("collection", task.collection);
            m.put("output_low_quality", task.lowQuality);
        }
        return m;
    }

    // ---------------------------------------------------------------- helpers

    static long num(Object o) {
        if (o instanceof Number) { return ((Number) o).longValue(); }
        try {
            return Long.parseLong(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(Object o, String dflt) { return o == null ? dflt : String.valueOf(o); }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) { return o instanceof List ? (List<Object>) o : new ArrayList<>(); }

    private Map<String, Object> battery(boolean tcp) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("percent", (long) batteryPercent);
        if (tcp) {
            m.put("charging", charging);
            m.put("temperature", temperature >= 60 || temperature <= 0 ? "Exception" : "Normal");
        } else {
            m.put("charging", charging ? "charging" : "discharging");
            m.put("online", charging ? "online" : "offline");
            m.put("health", temperature >= 60 ? "overheat" : temperature <= 0 ? "cold" : "good");
        }
        return m;
    }

    private Map<String, Object> wifi() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("mode", "ap");
        m.put("ssid", b64(wifiSetUp ? wifiSsid : ""));
        m.put("passwd", b64(wifiPassword));
        m.put("ip", host);
        m.put("mask", "255.0.0.0");
        m.put("dhcp", "on");
        m.put("channel", 6L);
        m.put("max_sta", 4L);
        return m;
    }

    private void setWifi(Map<?, ?> m) {
        if (m.get("ssid") != null) {
            wifiSsid = unb64(m.get("ssid"));
            wifiSetUp = true;
        }
        if (m.get("passwd") != null) { wifiPassword = unb64(m.get("passwd")); }
    }

    // ---------------------------------------------------------------- HTTP commands (port 9999)

    /** Answers one JSON command of the HTTP camera or dock: {seq, token, msg_id, ...} to {msg_id, rval, ...}. */
    @SuppressWarnings("unchecked")
    synchronized Map<String, Object> http(Map<String, Object> req) {
        long id = num(req.get("msg_id"));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("msg_id", id);
        if (req.containsKey("seq")) { r.put("seq", req.get("seq")); }
        String token = str(req.get("token"), null);
        if (id != 0x20000001L && (token == null || !tokens.contains(token))) {
            r.put("rval", -4L);
            return r;
        }
        String coll = str(req.get("collection"), "");
        String type = str(req.get("type"), "");
        int rv = 0;
        switch ((int) id) {
            case 0x20000001: // login
                r.put("token", newToken());
                break;
            case 0x20000002: // logout
                tokens.remove(token);
                break;
            case 0x2000000D: // clock
                clock = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(num(req.get("system_time")) * 1000))
                        + " " + str(req.get("time_zone"), "");
                break;
            case 0x20000009: // device info
                r.put("product_model", kind == Kind.DOCK ? "DK-200" : "WC-100");
                r.put("product_name", kind == Kind.DOCK ? "Stand-in Dock" : "Stand-in Camera");
                r.put("product_id", kind == Kind.DOCK ? 2L : 1L);
                r.put("hw_id", kind == Kind.DOCK ? "DK200-HW1" : "WC100-HW1");
                r.put("hw_version", "1.0");
                r.put("sw_version", swVersion);
                break;
            case 0x10000003: // get Wi-Fi
                r.putAll(wifi());
                break;
            case 0x10000004: // set Wi-Fi
                setWifi(req);
                break;
            case 0x10000001: // restart (applies Wi-Fi)
                wifiRestarts++;
                restart();
                r.put("wait_time", 3L);
                break;
            case 0x08000001: case 0x01000001: // options
            case 0x08000002: case 0x01000002: // current values
                boolean system = (id & 0x01000000L) != 0;
                boolean opts = (id & 0xF) == 1;
                for (String k : options.keySet()) {
                    if (systemKeys.contains(k) == system) { r.put(k, opts ? options.get(k) : values.get(k)); }
                }
                break;
            case 0x08000003: case 0x01000003: // set setting
                rv = setSetting(type, req.get("param"));
                break;
            case 0x20000008: // reset or firmware upgrade
                if (type.equals("reset")) {
                    resetSettings();
                    resetWifi();
                    restart();
                } else if (type.equals("upgrade")) {
                    rv = upgrade(str(req.get("param"), null), token, r);
                } else {
                    rv = -1;
                }
                break;
            case 0x20000014: // task poll
                r.putAll(poll(false));
                break;
            case 0x2000000E: // battery
                r.putAll(battery(false));
                break;
            case 0x20000012: // start task / format
                rv = startTask(type, token, coll, r);
                if (rv == 0 && !type.equals("format")) {
                    task.collection = coll;
                    task.lowQuality = "true".equals(str(req.get("output_low_quality"), ""));
                }
                break;
            case 0x20000013: // stop task
                rv = stopTask(num(req.get("session_id")), req.get("count"));
                break;
            case 0x04000001: { // collections
                List<Object> l = new ArrayList<>();
                for (String c : collections()) { l.add(new LinkedHashMap<>(Map.of("name", c))); }
                r.put("list", l);
                break;
            }
            case 0x04000002: { // media counts
                List<String> types = new ArrayList<>();
                for (Object o : list(req.get("types"))) { types.add(String.valueOf(o)); }
                if (types.isEmpty()) { types.addAll(List.of("image", "video", "burst", "elapsed", "loop", "total_photos")); }
                r.putAll(counts(coll, types));
                break;
            }
            case 0x0400000B: // remaining capacity
                r.put("photo_count", Math.max(0, freeKb() / 2048));
                r.put("video_duration", Math.max(0, freeKb() / 1024));
                break;
            case 0x04000005: { // space
                String f = String.valueOf(list(req.get("fields")).isEmpty() ? "free" : list(req.get("fields")).get(0));
                r.put(f.equals("total") ? "total" : "free", f.equals("total") ? totalKb : Math.max(0, freeKb()));
                break;
            }
            case 0x04000006: { // album page
                List<String> types = new ArrayList<>();
                for (Object o : list(req.get("types"))) { types.add(String.valueOf(o)); }
                r.put("list", page(coll, str(req.get("last_uri"), ""), (int) num(req.get("count")), types, false));
                r.put("collection", coll);
                break;
            }
            case 0x04000007: { // burst shots
                List<Object> l = shots(coll, str(req.get("last_uri"), ""), (int) num(req.get("count")), false);
                if (l == null) {
                    rv = -1;
                } else {
                    r.put("list", l);
                    r.put("collection", coll);
                }
                break;
            }
            case 0x04000008: { // media detail
                Item it = find(coll, str(req.get("uri"), ""));
                if (it == null) {
                    rv = -1;
                } else {
                    r.putAll(detail(it, false));
                }
                break;
            }
            case 0x04000009: // lock / unlock
            case 0x0400000A: { // delete
                Boolean lock = id == 0x0400000AL ? null : (Boolean) type.equals("lock");
                List<Object> fails = group(coll, list(req.get("uri_list")), lock);
                rv = fails.size();
                r.put("fail_list", fails);
                break;
            }
            default:
                rv = -1;
        }
        r.put("rval", (long) rv);
        return r;
    }

    private List<Object> page(String coll, String lastUri, int count, List<String> types, boolean tcp) {
        int after = lastUri.isEmpty() ? Integer.MAX_VALUE : number(lastUri);
        List<Object> out = new ArrayList<>();
        for (Item it : sorted(coll, types.toArray(new String[0]))) {
            if (number(it.uri) >= after || out.size() >= Math.max(count, 1)) { continue; }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("uri", it.uri);
            if (tcp) { m.put("modified_time", detail(it, true).get("modified_time")); }
            m.put("locked", it.locked);
            m.put("size", sizeOf(it));
            m.put("screen_size", screenSizeOf(it));
            if (it.type.equals("burst")) {
                m.put("count", (long) it.members.size());
            } else if (it.isVideo()) {
                m.put("duration", (long) it.duration);
            }
            out.add(m);
        }
        return out;
    }

    /** Shots of the burst named by the first three dash parts of lastUri, after the shot in part 4. */
    private List<Object> shots(String coll, String lastUri, int count, boolean tcp) {
        String[] p = lastUri.split("-");
        if (p.length < 3) { return null; }
        Item burst = find(coll, p[0] + "-" + p[1] + "-" + p[2]);
        if (burst == null || burst.members.isEmpty()) { return null; }
        int after = p.length > 3 ? (int) num(p[3]) : 0;
        List<Object> out = new ArrayList<>();
        for (Item m : burst.members) {
            int no = (int) num(m.uri.substring(m.uri.lastIndexOf('-') + 1));
            if (no <= after || out.size() >= Math.max(count, 1)) { continue; }
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("no", tcp ? (Object) (long) no : (Object) String.format("%04d", no));
            if (tcp) { e.put("modified_time", detail(m, true).get("modified_time")); }
            e.put("filename", m.fileName);
            e.put("size", (long) m.orig.length);
            e.put("screen_size", (long) m.screen.length);
            out.add(e);
        }
        return out;
    }

    // ---------------------------------------------------------------- TCP commands (port 7878)

    /** Answers one JSON command of the TCP camera ({token, msg_id, ...} to {msg_id, rval, ...}); data goes through front. */
    synchronized Map<String, Object> tcp(Map<String, Object> req, TcpFront front) {
        long id = num(req.get("msg_id"));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("msg_id", id);
        String token = str(req.get("token"), "0");
        if (id != 257 && !tokens.contains(token)) {
            r.put("rval", -4L);
            return r;
        }
        String type = str(req.get("type"), "");
        int rv = 0;
        switch ((int) id) {
            case 257: // login
                r.put("param", Long.parseLong(newToken()));
                break;
            case 258: // logout
                tokens.remove(token);
                break;
            case 2: // set setting (and camera_clock)
                rv = setSetting(type, str(req.get("param"), ""));
                r.put("type", type);
                break;
            case 3: { // current values
                List<Object> l = new ArrayList<>();
                for (Map.Entry<String, Object> e : values.entrySet()) {
                    l.add(new LinkedHashMap<>(Map.of(e.getKey(), String.valueOf(e.getValue()))));
                }
                r.put("param", l);
                break;
            }
            case 0x1000020B: { // setting options
                Map<String, Object> p = new LinkedHashMap<>();
                for (String k : options.keySet()) {
                    Map<String, Object> o = new LinkedHashMap<>();
                    o.put("permission", options.get(k).isEmpty() ? "readonly" : "settable");
                    o.put("options", options.get(k));
                    p.put(k, o);
                }
                r.put("param", p);
                break;
            }
            case 0x10000207: // device info
                r.put("name", "Stand-in Camera");
                r.put("description", "TCP stand-in camera");
                r.put("product_id", 1L);
                r.put("vendor_id", 1L);
                r.put("hw_id", "WC100-HW0");
                r.put("hw_version", "1.0");
                r.put("sw_version", swVersion);
                break;
            case 0x10000203: // get Wi-Fi
                r.put("param", wifi());
                break;
            case 0x10000204: // set Wi-Fi
                if (req.get("param") instanceof Map) {
                    setWifi((Map<?, ?>) req.get("param"));
                } else {
                    rv = -1;
                }
                break;
            case 0x601: // restart to apply Wi-Fi
                wifiRestarts++;
                restart();
                r.put("wait_time", 3L);
                break;
            case 0x10000303: // task poll
                r.putAll(poll(true));
                break;
            case 0x10000301: // start task
                rv = startTask(type, token, "", r);
                rv = rv == -12 ? -17 : rv;
                break;
            case 0x10000302: // stop task
                rv = stopTask(num(req.get("seq")), req.get("count"));
                break;
            case 259: case 260: // live preview on / off
                break;
            case 0x10000004: // battery
                r.putAll(battery(true));
                break;
            case 0x1000010C: // remaining capacity
                r.put("photo_count", Math.max(0, freeKb() / 2048));
                r.put("video_duration", Math.max(0, freeKb() / 1024));
                break;
            case 0x10000106: { // counts
                List<String> types = type.equals("all") || type.isEmpty()
                        ? List.of("image", "video", "burst", "elapsed", "loop", "total_photos") : List.of(type.split("\\|"));
                r.putAll(counts("", types));
                break;
            }
            case 5: // space
                r.put("param", type.equals("total") ? totalKb : Math.max(0, freeKb()));
                break;
            case 4: // format
                format("");
                break;
            case 0x10000103: { // album page
                String filter = str(req.get("filter"), "");
                List<String> types = filter.isEmpty() || filter.equals("all") ? List.of() : List.of(filter.split("\\|"));
                r.put("list", page("", str(req.get("last_uri"), ""), (int) num(req.get("count")), types, true));
                break;
            }
            case 0x10000109: { // burst shots
                String lastUri = str(req.get("last_uri"), "");
                List<Object> l = shots("", lastUri, (int) num(req.get("count")), true);
                if (l == null) {
                    rv = -1;
                } else {
                    String[] p = lastUri.split("-");
                    r.put("dir", "/DCIM/" + p[0] + "-" + p[1] + "-" + p[2]);
                    r.put("list", l);
                }
                break;
            }
            case 0x10000104: { // media detail
                Item it = find("", str(req.get("uri"), ""));
                if (it == null) {
                    rv = -1;
                } else {
                    r.putAll(detail(it, true));
                }
                break;
            }
            case 0x10000102: { // md5 of the original
                Item it = find("", str(req.get("uri"), ""));
                if (it == null || it.orig == null) {
                    rv = -1;
                } else {
                    r.put("md5sum", md5(it.orig));
                }
                break;
            }
            case 0x1000010B: // lock / unlock
            case 0x10000107: { // delete
                Boolean lock = id == 0x10000107L ? null : (Boolean) type.equals("lock");
                List<Object> fails = group("", list(req.get("uri_list")), lock);
                r.put("success", fails.isEmpty() ? "all" : "partial");
                r.put("fail_list", fails);
                break;
            }
            case 261: // open data channel
                break;
            case 0x10000105: { // download: size, rem_size, then the bytes on the data port
                byte[] data = content(str(req.get("uri"), ""));
                if (data == null) {
                    rv = -1;
                    break;
                }
                long offset = Math.min(num(req.get("offset")), data.length);
                long fetch = num(req.get("fetch_size"));
                long rem = fetch > 0 ? Math.min(fetch, data.length - offset) : data.length - offset;
                r.put("size", (long) data.length);
                r.put("rem_size", rem);
                front.send(data, (int) offset, (int) rem);
                break;
            }
            case 0x1000010D: // firmware put: the bytes follow on the data port
                front.receive(str(req.get("filename"), ""), (int) num(req.get("size")), str(req.get("md5sum"), ""));
                r.put("filename", str(req.get("filename"), ""));
                break;
            case 0x1000010E: // firmware put done
                rv = front.received(str(req.get("filename"), "")) ? 0 : -1;
                break;
            case 0x10000003: // firmware upgrade
                rv = upgrade(str(req.get("filename"), null), token, r);
                break;
            case 0x10000005: // check token
                break;
            default:
                rv = -1;
        }
        r.put("rval", (long) rv);
        return r;
    }

    static String md5(byte[] data) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) { b.append(String.format("%02x", x)); }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
