package com.jaltatia.wearablecamera.core.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.jaltatia.wearablecamera.TestDevices;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.camera.StandInCamera;
import standin.camera.StandInCamera.Kind;

/** Issue 4: downloading camera media to the phone, as AlbumDownloadFragment requests it. */
@RunWith(RobolectricTestRunner.class)
public class MediaDownloadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInCamera cam;
    private DeviceContext device;
    private DownloadManager scheduler;
    private final Tasks tasks = new Tasks();
    private File dir;
    private String uri;

    /** The tasks the download screen is told about (StateEvent). */
    public static class Tasks extends StateListener {
        final List<DownloadTask> added = new CopyOnWriteArrayList<>();

        @Override
        public void onEventMainThread(StateEvent event) {
            if (!added.contains(event.task)) {
                added.add(event.task);
            }
        }

        DownloadTask first() {
            TestDevices.waitFor(() -> !added.isEmpty(), 10);
            return added.get(0);
        }
    }

    @Before
    public void setUp() throws Exception {
        cam = StandInCamera.start(Kind.HTTP, "127.0.0.12");
        TestDevices.pointWifiAt(cam);
        device = TestDevices.connect(cam);
        // Free space on the phone's storage, which the download checks first.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        dir = folder.newFolder("media");
        for (String u : cam.mediaUris()) {
            if (u.contains("-image-")) {
                uri = u;
            }
        }
        scheduler = device.getStorageModule().getDispatcher().manager;
        scheduler.registerStateListener(tasks);
    }

    @After
    public void tearDown() {
        TestDevices.disconnect();
        cam.stop();
        ShadowStatFs.reset();
    }

    /** The album item as the list gives it (uri only); the download asks for its details. */
    private void requestDownload() throws Exception {
        ArrayList requests = new ArrayList();
        requests.add(DownloadRequest.createSingle(new MediaInfo(uri), 1, dir.getPath()));
        scheduler.reportTasks(1, requests);
    }

    private void assertSaved() {
        File saved = new File(dir, cam.item("", uri).fileName);
        assertEquals(1, dir.list().length);
        assertEquals(cam.content(uri).length, saved.length());
    }

    @Test
    public void downloadSavesTheServedFileAndScansIt() throws Exception {
        WearableCameraApplication app = WearableCameraApplication.getInstance();
        requestDownload();
        DownloadTask task = tasks.first();
        TestDevices.waitFor(() -> task.getState() == DownloadState.COMPLETED, 20);
        assertSaved();
        Uri file = Uri.fromFile(new File(dir, cam.item("", uri).fileName));
        boolean scanned = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && file.equals(i.getData());
        }
        assertTrue(scanned);
        // The keep-alive service runs while the download does, and stops after it.
        TestDevices.waitFor(() -> scheduler.getActiveCount() == 0, 5);
        String service = DownloadProcessor.DummyService.class.getName();
        assertEquals(service, shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(service, shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void downloadPausesWhileTheCameraIsBusy() throws Exception {
        // An earlier transfer holds the storage thread, so the download waits in the queue.
        CountDownLatch gate = new CountDownLatch(1);
        device.getStorageModule().getDownloadExecutor().execute(() -> {
            try {
                gate.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        requestDownload();
        DownloadTask task = tasks.first();

        // The camera starts recording; the monitor's task poll (every 1 s) reports it.
        device.getCameraModule().scheduleNamed("record", DeviceContext.nextRequestId());
        TestDevices.waitFor(() -> "running".equals(cam.taskStatus()), 10);
        TestDevices.waitFor(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(300));
            return task.getKind() == 1;
        }, 15);
        gate.countDown();
        TestDevices.waitFor(() -> task.getState() == DownloadState.PAUSED, 10);
        assertEquals(0, dir.list().length);

        // The recording ends, and the download goes on.
        device.getCameraModule().scheduleInfo(device.getDeviceMonitor().getDeviceInfo());
        TestDevices.waitFor(() -> "finished".equals(cam.taskStatus()), 10);
        TestDevices.waitFor(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(300));
            return task.getState() == DownloadState.COMPLETED;
        }, 20);
        assertSaved();
        // The paused run and the resumed one each gave back their keep-alive reference.
        TestDevices.waitFor(() -> scheduler.getActiveCount() == 0, 5);
    }
}
