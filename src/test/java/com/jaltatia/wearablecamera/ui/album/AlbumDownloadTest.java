package com.jaltatia.wearablecamera.ui.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.TestDevices;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.download.DownloadProcessor;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import standin.camera.StandInCamera;

/** Downloading selected grid items through AlbumDownloadActivity from a stand-in HTTP camera. */
@RunWith(RobolectricTestRunner.class)
public class AlbumDownloadTest {

    private StandInCamera cam;
    private ActivityController<AlbumActivity> album;
    private ActivityController<AlbumDownloadActivity> download;
    /**
     * Single-count latch: the cancel test's blocking task waits on it until it is counted down.
     */
    private final CountDownLatch gate = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        cam = StandInCamera.start(StandInCamera.Kind.HTTP, "127.0.0.15");
        TestDevices.pointWifiAt(cam);
        TestDevices.connect(cam);
        // The phone's storage: 400 MB free (Robolectric reports none unless told).
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        album = Robolectric.buildActivity(AlbumActivity.class).setup();
    }

    @After
    public void tearDown() {
        // Releases any held download thread before the activities go, so the executor is not left
        // waiting on the latch.
        gate.countDown();
        if (download != null) {
            // Stays null if a test failed before the download page was built.
            download.pause().stop().destroy();
        }
        album.pause().stop().destroy();
        TestDevices.disconnect();
        if (cam != null) {
            cam.stop();
        }
    }

    /** Selects grid cells 0 (a photo) and 2 (a video), downloads them at full size; returns their uris. */
    private List<String> downloadPhotoAndVideo() {
        AlbumGridFragment grid = AlbumGridTest.openGrid(album);
        // A long click on cell 0 enters selection mode with it selected; the plain click on cell 2
        // adds the video.
        grid.onItemLongClick(null, null, 0, 0);
        grid.onItemClick(null, null, 2, 2);
        album.get().findViewById(R.id.edit_btn_download).performClick();
        AlbumGridTest.tapDialogRow(1); // full size
        // Robolectric records the started intent without launching it, so the page is built by
        // hand from that intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        download = Robolectric.buildActivity(AlbumDownloadActivity.class, intent).setup();
        // Read after the grid has loaded, so indexes 0 and 2 match the cells selected above.
        List<String> uris = AlbumGridTest.uris(grid);
        return List.of(uris.get(0), uris.get(2));
    }

    private List entries() {
        // The presenter's list is untyped, hence the DownloadEntry casts at each use.
        return download.get().downloadPresenter.listItems;
    }

    private File saved(String uri) {
        return new File(Environment.getExternalStorageDirectory(), "TPWearable/media/" + cam.item("", uri).fileName);
    }

    @Test
    public void twoItemsAreSavedAtTheServedSizeWithProgressAndScanned() {
        List<String> uris = downloadPhotoAndVideo();
        // Waits for both entries to reach state 4; the checks below then expect whole files.
        TestDevices.waitFor(() -> entries().size() == 2 && ((DownloadEntry) entries().get(0)).state == 4
                && ((DownloadEntry) entries().get(1)).state == 4, 30);
        List<Uri> scanned = new ArrayList<>();
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(broadcast.getAction())) {
                scanned.add(broadcast.getData());
            }
        }
        for (int i = 0; i < 2; i++) {
            DownloadEntry entry = (DownloadEntry) entries().get(i);
            long served = cam.content(uris.get(i)).length;
            assertEquals(uris.get(i), entry.download.getSourceMedia().uri);
            assertEquals(served, saved(uris.get(i)).length());
            assertEquals(served, entry.download.getTotalBytes());
            assertEquals(100, entry.download.getPercent());
            assertTrue(scanned.contains(Uri.fromFile(saved(uris.get(i))))); // the media scanner is told
        }
        assertEquals(2, download.get().downloadState); // all done: the top button is hidden
        // The keep-alive service ran while they downloaded, and stops after.
        String keepAlive = DownloadProcessor.DummyService.class.getName();
        // Each call pops the next recorded start, so the first service started must be the
        // keep-alive one.
        assertEquals(keepAlive, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        TestDevices.waitFor(() -> {
            // Each poll consumes one recorded stop, so the loop keeps taking them until the
            // keep-alive service's stop appears.
            Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
            return stopped != null && keepAlive.equals(stopped.getComponent().getClassName());
        }, 5);
    }

    @Test
    public void cancelAllStopsTheQueue() {
        // Holds the device's one download thread, so the queue is still waiting when cancelled.
        WearableCameraApplication.getInstance().getCurrentAccount().getStorageModule().getDownloadExecutor()
                .execute(() -> {
                    try {
                        gate.await();
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag the catch cleared, so the executor thread
                        // still sees it.
                        Thread.currentThread().interrupt();
                    }
                });
        List<String> uris = downloadPhotoAndVideo();
        // Two entries with downloadState 0: the queue is built but cannot start while the thread
        // is held.
        TestDevices.waitFor(() -> entries().size() == 2 && download.get().downloadState == 0, 30);
        download.get().findViewById(R.id.top_cancel_download_all).performClick();
        ((TPAlertDialog) ShadowDialog.getLatestDialog()).getSecondButton().performClick();
        // Released only after the cancel is confirmed, so the cancel reaches the entries before
        // any transfer can begin.
        gate.countDown();
        TestDevices.waitFor(() -> ((DownloadEntry) entries().get(0)).state == 2
                && ((DownloadEntry) entries().get(1)).state == 2, 30);
        // Once both entries end in state 2, the top button offers "Download all" again.
        assertEquals("Download all",
                ((TextView) download.get().findViewById(R.id.top_cancel_download_all)).getText().toString());
        for (String uri : uris) {
            // Neither item left a file in the media folder.
            assertFalse(saved(uri).exists());
        }
    }
}
