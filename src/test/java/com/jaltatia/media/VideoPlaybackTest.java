package com.jaltatia.media;

import static com.jaltatia.wearablecamera.TestDevices.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.jaltatia.media.codec.PausablePlayback;
import com.jaltatia.wearablecamera.videoview.TPVideoView;
import com.jaltatia.wearablecamera.videoview.VideoListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.camera.MediaFiles;
import standin.camera.StandInCamera;

/**
 * The native player as the album's video page drives it: a TPVideoView playing a video of the
 * stand-in camera (/playback/&lt;uri&gt;-screen, 160x120 MPEG-TS of 2 s) with audio off.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackTest {

    private static final String HOST = "127.0.0.18";

    private final List<String> events = new CopyOnWriteArrayList<String>();
    private volatile Bitmap frame;
    private StandInCamera cam;
    private TPVideoView view;
    private HttpServer dropServer;

    @Before
    public void startCamera() throws Exception {
        cam = StandInCamera.start(StandInCamera.Kind.HTTP, HOST);
    }

    @After
    public void stopAll() {
        if (view != null) {
            view.releasePlayer();
            waitFor(() -> true, 0.1);
        }
        if (dropServer != null) {
            dropServer.stop(0);
        }
        cam.stop();
    }

    @Test
    public void playsToFramesOfItsSizeThenPausesSeeksAndCompletes() {
        String uri = elapsedVideo();
        play("http://" + HOST + ":9999/playback/" + uri + "-screen", cam.item("", uri).duration);
        waitFor(() -> events.contains("size 160x120") && events.contains("info") && view.getCurrentPosition() > 0, 10);
        view.pause();
        assertFalse(view.isPlaying());
        long duration = view.getDuration();
        assertTrue("duration " + duration, duration > 1500 && duration <= 2100);
        idle(100);
        long paused = view.getCurrentPosition();
        idle(300);
        assertEquals(paused, view.getCurrentPosition());

        // The live screen's snapshot call: the last decoded frame, at the video's own size.
        view.resumePlayback();
        waitFor(() -> frame != null, 5);
        assertEquals(160, frame.getWidth());
        assertEquals(120, frame.getHeight());

        view.seekTo(1000);
        waitFor(() -> view.getCurrentPosition() != paused, 5);
        assertTrue("position " + view.getCurrentPosition(), view.getCurrentPosition() >= 1000);
        // Frames from the seek point on (1000 ms is a key frame): the position counts from there and
        // stays within the video.
        long[] last = new long[1];
        waitFor(() -> {
            if (!events.contains("finish")) {
                last[0] = Math.max(last[0], view.getCurrentPosition());
            }
            return events.contains("finish");
        }, 10);
        assertTrue("last position " + last[0], last[0] > 1000 && last[0] <= duration);
        assertEquals(duration, view.getCurrentPosition());
        assertFalse(view.isPlaying());
        assertFalse(events.toString(), events.toString().contains("error"));
    }

    @Test
    public void missingFileAndDroppedConnectionReachTheErrorListener() throws Exception {
        play("http://" + HOST + ":9999/playback/20000101-video-0099-screen", 2);
        waitFor(() -> events.contains("error NETWORK"), 10);
        assertFalse(view.isPlaying());

        // A server that sends half the video, then drops the connection once the picture shows.
        byte[] video = MediaFiles.videos().get("screen.ts");
        CountDownLatch drop = new CountDownLatch(1);
        dropServer = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
        dropServer.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, video.length);
            OutputStream out = exchange.getResponseBody();
            out.write(video, 0, video.length / 2);
            out.flush();
            try {
                drop.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.close();
        });
        dropServer.start();
        events.clear();
        play("http://" + HOST + ":" + dropServer.getAddress().getPort() + "/playback/x-screen", 2);
        waitFor(() -> events.contains("size 160x120"), 10);
        drop.countDown();
        waitFor(() -> events.contains("error NETWORK"), 10);
        assertFalse(events.toString(), events.contains("finish"));
    }

    private static void idle(long ms) {
        long until = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() > until, 1 + ms / 1000.0);
    }

    /** An elapsed (time-lapse) video: the album plays it with audio off. */
    private String elapsedVideo() {
        for (String uri : cam.mediaUris()) {
            if (uri.contains("-elapsed-")) {
                return uri;
            }
        }
        throw new AssertionError("no elapsed video in " + cam.mediaUris());
    }

    /** As AlbumVideoFragment sets up its TPVideoView for a video without audio. */
    private void play(String url, int duration) {
        if (view == null) {
            view = new TPVideoView(RuntimeEnvironment.getApplication());
        }
        view.setHttpPlaybackDuration(duration);
        view.setVideoListener(new Recorder());
        view.setHardwareDecodeDisabled(true);
        view.initPlayer();
        view.setUseTPMediaPlayer(true);
        view.setVideoSource(url);
        view.start();
    }

    private final class Recorder implements VideoListener {
        public void onStart() { }
        public void onVideoSizeChanged(int height, int width) { events.add("size " + width + "x" + height); }
        public void onVideoFrame(Bitmap bitmap) { frame = bitmap; }
        public void onPlayerStatus(PlayError error) { events.add("error " + error); }
        public void onMediaInfo(PausablePlayback player) { events.add("info"); }
        public void onPause() { }
        public void onStop() { }
        public void onFinish() { events.add("finish"); }
    }
}
