package com.jaltatia.wearablecamera.app.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jaltatia.wearablecamera.TestDevices;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.update.IntObjectHolder;
import com.jaltatia.wearablecamera.update.ObjectHolder;
import com.jaltatia.wearablecamera.update.ServiceMessage;
import com.jaltatia.wearablecamera.update.TaskMessage;
import com.jaltatia.wearablecamera.update.UpdateHelper;
import com.jaltatia.wearablecamera.update.UpdateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;
import standin.update.StandInUpdateServer;

/**
 * Update downloads through DownloadService, asked for the way the update screens ask (requests 27,
 * 22, 21, 23, 25 through UpdateHelper's dispatcher), with the service's events and replies taken
 * from the default EventBus.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private final byte[] apk = StandInUpdateServer.filler(256 * 1024, 5);
    private final List<IntObjectHolder> results = new CopyOnWriteArrayList<>();
    private final List<ServiceMessage> events = new CopyOnWriteArrayList<>();
    private StandInUpdateServer server;
    private ServiceController<DownloadService> service;
    private UpdateHelper updates;

    @Before
    public void setUp() throws Exception {
        server = StandInUpdateServer.start(0);
        server.setApp(2, "9.0", apk, "Faster");
        Context app = WearableCameraApplication.getInstance();
        // The app binds the service itself (request 27); Robolectric hands its connection this binder.
        service = Robolectric.buildService(DownloadService.class).create();
        shadowOf(WearableCameraApplication.getInstance()).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.get().onBind(null));
        updates = WearableCameraApplication.getInstance().getDeviceManager();
        EventBus.getDefault().register(this);
        request(27, null, 9);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        service.destroy();
        server.stop();
    }

    public void onEvent(IntObjectHolder result) {
        results.add(result);
    }

    public void onEvent(ObjectHolder event) {
        events.add((ServiceMessage) event.value);
    }

    @Test
    public void downloadReportsProgressCompletesAndResumesWherePaused() throws Exception {
        server.setRate(64 * 1024);
        UpdateInfo info = startAppDownload();
        TestDevices.waitFor(() -> progress() >= 20, 20);
        request(23, info, -1);
        TestDevices.waitFor(() -> has(2), 10);
        ServiceMessage paused = request(21, info, 6);
        assertEquals(4, paused.state);
        int pausedAt = paused.progress;
        assertTrue(pausedAt >= 20 && pausedAt < 100);

        events.clear();
        server.setRate(0);
        request(25, info, -1);
        TestDevices.waitFor(() -> has(4), 20);
        long resumedFrom = Long.parseLong(server.lastRange().replaceAll("\\D", ""));
        assertTrue(resumedFrom >= apk.length / 100L * pausedAt);
        assertTrue(events.stream().filter(e -> e.state == 6).allMatch(e -> e.progress >= pausedAt));
        assertEquals(100, progress());
        UpdateInfo saved = updates.getByHwId("app");
        assertEquals(-1, saved.taskId);
        assertArrayEquals(apk, Files.readAllBytes(new File(saved.downloadedFilePath).toPath()));
    }

    @Test
    public void losingTheNetworkPausesARunningDownload() {
        server.setRate(32 * 1024);
        UpdateInfo info = startAppDownload();
        TestDevices.waitFor(() -> progress() > 0, 20);
        Context app = WearableCameraApplication.getInstance();

        // Another network going while Wi-Fi stays up changes nothing.
        app.sendBroadcast(connectivity(ConnectivityManager.TYPE_MOBILE));
        ShadowLooper.idleMainLooper();
        assertEquals(2, request(21, info, 6).state);

        app.sendBroadcast(connectivity(ConnectivityManager.TYPE_WIFI));
        TestDevices.waitFor(() -> has(2), 10);
        assertEquals(4, request(21, info, 6).state);

        events.clear();
        request(25, info, -1);
        TestDevices.waitFor(() -> has(1), 10);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        TestDevices.waitFor(() -> has(2), 10);
        assertEquals(4, request(21, info, 6).state);
    }

    @Test
    public void downloadOfAMissingFileReportsAnError() {
        UpdateInfo info = new UpdateInfo();
        info.hwId = "app";
        info.appUrl = server.fileUrl("missing.apk");
        request(22, info, 8);
        TestDevices.waitFor(() -> has(5), 10);
        assertEquals(-2, events.stream().filter(e -> e.state == 5).findFirst().get().errorCode);
    }

    /** The app update as the check leaves it, queued for download; its task id is set. */
    private UpdateInfo startAppDownload() {
        UpdateInfo info = new UpdateInfo();
        info.hwId = "app";
        info.updateType = "app";
        info.appUrl = server.fileUrl("app-9.0.apk");
        long taskId = request(22, info, 8).taskIdLong;
        assertTrue(taskId > 0);
        info.taskId = taskId;
        return info;
    }

    private static Intent connectivity(int type) {
        NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0,
                true, NetworkInfo.State.DISCONNECTED);
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, lost);
    }

    private boolean has(int state) {
        return events.stream().anyMatch(e -> e.state == state);
    }

    private int progress() {
        return events.stream().filter(e -> e.state == 6).mapToInt(e -> e.progress).max().orElse(0);
    }

    /** Sends a request and, unless code is -1, waits for its reply with that code. */
    private ServiceMessage request(int type, UpdateInfo info, int code) {
        results.clear();
        TaskMessage task = new TaskMessage();
        task.type = type;
        task.arg = 5;
        task.info = info;
        updates.manager.handler.dispatchRequest(task);
        if (code == -1) {
            return null;
        }
        TestDevices.waitFor(() -> results.stream().anyMatch(r -> r.code == code), 20);
        ServiceMessage reply = (ServiceMessage) results.stream().filter(r -> r.code == code).findFirst().get().data;
        assertEquals(5, reply.taskId);
        return reply;
    }
}
