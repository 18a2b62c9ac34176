package com.jaltatia.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The update package download under J19: progress, pause, and a resume that goes on from there. */
public class DownloaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final byte[] body = new byte[200 * 1024];
    private final List<String> ranges = new CopyOnWriteArrayList<String>();
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        new Random(7).nextBytes(body);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/fw.bin", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            exchange.sendResponseHeaders(from == 0 ? 200 : 206, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = from; i < body.length; i += 1024) {
                    out.write(body, i, Math.min(1024, body.length - i));
                    out.flush();
                    Thread.sleep(1);
                }
            } catch (InterruptedException | java.io.IOException ignored) {
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void downloadsWithProgressAndResumesAfterPause() throws Exception {
        final Downloader downloader = Downloader.getInstance(null);
        final List<Integer> progress = new CopyOnWriteArrayList<Integer>();
        final CountDownLatch paused = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        final long[] id = new long[1];
        downloader.setListener(new TaskListener() {
            public void onTaskWaiting(long taskId) { }
            public void onTaskStarted(long taskId, int p) { }
            public void onTaskCompleted(long taskId) { }
            public void onTaskError(long taskId, int errorCode) { }
            public void onTaskCancelled(long taskId) { paused.countDown(); }
            public void onTaskProgress(long taskId, int p) {
                progress.add(p);
                if (p >= 30 && paused.getCount() > 0) {
                    downloader.pauseTask(taskId);
                }
            }
            public void onTaskDone(long taskId) { done.countDown(); }
        });
        downloader.start();
        File target = new File(folder.getRoot(), "firmware/fw.bin");
        id[0] = downloader.addTask("http://127.0.0.1:" + server.getAddress().getPort() + "/fw.bin", target.getPath());

        assertTrue(paused.await(20, TimeUnit.SECONDS));
        assertFalse(target.exists());
        int pausedAt = downloader.getTask(id[0]).getProgress();
        assertTrue(pausedAt >= 30 && pausedAt < 100);

        downloader.resumeTask(id[0]);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertTrue(downloader.getTask(id[0]).isComplete());
        assertArrayEquals(body, Files.readAllBytes(target.toPath()));
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertEquals(2, ranges.size());
        assertEquals("bytes=0-", ranges.get(0));
        long resumedFrom = Long.parseLong(ranges.get(1).replaceAll("\\D", ""));
        assertTrue(resumedFrom >= body.length * 30L / 100);
        downloader.release();
    }
}
