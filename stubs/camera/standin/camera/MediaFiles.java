/*
 * STAND-IN (tests and README runs only, not app code): makes the real files the stand-in camera
 * serves. JPEG photos are drawn with java.awt and written by javax.imageio; the H.264 videos are
 * made once per JVM by Debian's ffmpeg (lavfi testsrc, libx264, no B-frames, a key frame every
 * 15 frames) into a temp folder:
 *   orig.ts     320x240 MPEG-TS, 2 s at 15 fps  (original video, GET /download/<uri>)
 *   screen.h264 160x120 raw Annex-B H.264       (GET /download/<uri>-screen)
 *   thumb.h264  160x120 raw Annex-B, one IDR    (GET /download/<uri>-thumb)
 *   screen.ts   160x120 MPEG-TS                 (GET /playback/<uri>-screen)
 *   screen.mp4  160x120 MP4                     (the TCP camera's RTSP playback of a video)
 *   live.h264   320x240 raw Annex-B             (looped by GET /camera, the live view)
 */
package standin.camera;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public final class MediaFiles {
    public static final String[] VIDEO_FILES = {"orig.ts", "screen.h264", "thumb.h264", "screen.ts", "screen.mp4", "live.h264"};
    private static Map<String, byte[]> videos;
    private static Path folder;

    private MediaFiles() {
    }

    /** A JPEG of w x h showing a colour gradient (hue from the label) and the label. */
    public static byte[] jpeg(String label, int w, int h) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        float hue = (label.hashCode() & 0xff) / 255f;
        g.setPaint(new GradientPaint(0, 0, Color.getHSBColor(hue, 0.7f, 0.9f), w, h, Color.getHSBColor(hue, 0.9f, 0.3f)));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, w / 20)));
        g.drawString(label, w / 20, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The six video files above (name to bytes), made on the first call. */
    public static synchronized Map<String, byte[]> videos() {
        if (videos != null) { return videos; }
        try {
            folder = Files.createTempDirectory("standin-camera-");
            List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-nostdin", "-v", "error", "-y",
                    "-f", "lavfi", "-t", "2", "-i", "testsrc=size=320x240:rate=15"));
            String x264 = "-c:v libx264 -threads 1 -pix_fmt yuv420p -g 15 -bf 0 -preset ultrafast";
            addOutput(cmd, "", x264 + " -f mpegts", "orig.ts");
            addOutput(cmd, "-vf scale=160:120", x264 + " -f h264", "screen.h264");
            addOutput(cmd, "-vf scale=160:120 -frames:v 1", x264 + " -f h264", "thumb.h264");
            addOutput(cmd, "-vf scale=160:120", x264 + " -f mpegts", "screen.ts");
            addOutput(cmd, "-vf scale=160:120", x264 + " -f mp4", "screen.mp4");
            addOutput(cmd, "", x264 + " -tune zerolatency -f h264", "live.h264");
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
                    .redirectOutput(folder.resolve("ffmpeg.log").toFile()).start();
            if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
                throw new IOException("ffmpeg failed, see " + folder.resolve("ffmpeg.log"));
            }
            Map<String, byte[]> m = new HashMap<>();
            for (String name : VIDEO_FILES) { m.put(name, Files.readAllBytes(folder.resolve(name))); }
            for (File f : folder.toFile().listFiles()) { f.deleteOnExit(); }
            folder.toFile().deleteOnExit();
            videos = m;
            return m;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /** The temp folder the videos were written to (null before the first videos() call). */
    public static synchronized Path folder() { return folder; }

    private static void addOutput(List<String> cmd, String filter, String codec, String name) {
        cmd.add("-map");
        cmd.add("0:v");
        for (String part : (filter + " " + codec).trim().split(" +")) { cmd.add(part); }
        cmd.add(folder.resolve(name).toString());
    }
}
