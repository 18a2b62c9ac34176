package com.jaltatia.wearablecamera.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaltatia.wearablecamera.TestDevices;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.device.DeviceStorage;
import com.jaltatia.wearablecamera.utils.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;
import standin.camera.StandInCamera;
import standin.update.StandInUpdateServer;

/**
 * Update checks against the stand-in update server and the firmware upload and install to the
 * stand-in camera, through UpdateHelper → RequestDispatcher → ServiceHandler, with the results
 * taken from the default EventBus.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatePipelineTest {

    private static final String APP_URL = UpdateCheckThread.appCheckUrl;
    private static final String FIRMWARE_URL = UpdateCheckThread.firmwareCheckUrl;

    private static final String OLD = "1.0.0";
    private static final String NEW = "1.0.1";

    private final List<IntObjectHolder> results = new CopyOnWriteArrayList<>();
    private StandInUpdateServer server;
    private StandInCamera cam;
    private UpdateHelper updates;

    @Before
    public void setUp() throws Exception {
        server = StandInUpdateServer.start(0);
        UpdateCheckThread.appCheckUrl = server.appCheckUrl();
        UpdateCheckThread.firmwareCheckUrl = server.firmwareCheckUrl();
        cam = StandInCamera.start(StandInCamera.Kind.HTTP, "127.0.0.13");
        cam.setSwVersion(OLD);
        cam.setUpgradeVersion(NEW);
        updates = WearableCameraApplication.getInstance().getDeviceManager();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        TestDevices.disconnect();
        cam.stop();
        server.stop();
        UpdateCheckThread.appCheckUrl = APP_URL;
        UpdateCheckThread.firmwareCheckUrl = FIRMWARE_URL;
    }

    public void onEvent(IntObjectHolder result) {
        results.add(result);
    }

    @Test
    public void checkFindsNewerAppAndFirmwareAndNoneWhenVersionsMatch() {
        DevInfo camera = pairCamera();
        int installed = CommonUtils.getVersionCode(WearableCameraApplication.getInstance());
        server.setApp(installed + 1, "9.0", StandInUpdateServer.filler(4096, 1), "Faster");
        server.setFirmware(camera.hwId, NEW, StandInUpdateServer.filler(8192, 2), "Fixes<br>More");

        Map<Integer, ServiceMessage> found = checkAll();
        assertTrue(found.get(1).flag);
        assertEquals(installed + 1, found.get(1).info.versionCode);
        assertEquals(server.fileUrl("app-9.0.apk"), found.get(1).info.appUrl);
        assertTrue(found.get(2).flag);
        assertEquals(NEW, found.get(2).info.versionName);
        assertEquals("Fixes\nMore", found.get(2).info.versionLog);
        assertEquals(server.fileUrl(camera.hwId + "-" + NEW + ".bin"), found.get(2).info.appUrl);
        assertFalse(found.get(3).flag);
        assertEquals(NEW, updates.getByHwId(camera.hwId).versionName);

        server.setApp(installed, "1.0", StandInUpdateServer.filler(4096, 1), "Same");
        server.setFirmware(camera.hwId, OLD, StandInUpdateServer.filler(8192, 2), "Same");
        found = checkAll();
        assertFalse(found.get(1).flag);
        assertEquals(0, found.get(1).info.errorCode);
        assertFalse(found.get(2).flag);
        assertEquals(104, found.get(2).info.errorCode);
        assertNull(updates.getByHwId(camera.hwId).versionName);
    }

    @Test
    public void malformedReplyIsAnErrorNotAnUpdate() {
        DevInfo camera = pairCamera();
        server.setApp(CommonUtils.getVersionCode(WearableCameraApplication.getInstance()) + 1, "9.0",
                StandInUpdateServer.filler(4096, 1), "Faster");
        server.setFirmware(camera.hwId, NEW, StandInUpdateServer.filler(8192, 2), "Fixes");
        server.setMalformed(true);

        Map<Integer, ServiceMessage> found = checkAll();
        for (int code = 1; code <= 2; code++) {
            assertFalse(found.get(code).flag);
            assertEquals(-1, found.get(code).info.errorCode);
        }
        assertNull(updates.getByHwId(camera.hwId).versionName);
        assertEquals(0, updates.getByHwId("app").versionCode);
    }

    @Test
    public void firmwareUploadAndInstallReachTheCamera() throws Exception {
        DeviceContext device = TestDevices.connect(cam);
        byte[] firmware = StandInUpdateServer.filler(64 * 1024, 3);
        UpdateInfo info = new UpdateInfo();
        info.updateType = "firmware_cam";
        info.appUrl = server.fileUrl("camera-" + NEW + ".bin");
        info.downloadedFilePath = CommonUtils.getFirmwareFilePath(WearableCameraApplication.getInstance(), info.appUrl);
        Files.write(new File(info.downloadedFilePath).toPath(), firmware);
        updates.manager.device = device;

        // Installing what the camera never took fails without touching it.
        assertEquals(-1, request(32, info, 21).errorCode);
        assertNull(cam.installedFirmware());

        assertEquals(0, request(31, info, 20).errorCode);
        assertEquals(1, cam.uploadedFiles().size());
        String name = cam.uploadedFiles().keySet().iterator().next();
        assertArrayEquals(firmware, cam.uploadedFiles().get(name));

        assertEquals(0, request(32, info, 21).errorCode);
        TestDevices.waitFor(() -> name.equals(cam.installedFirmware()), 10);
        assertEquals(1, cam.restarts());
        assertEquals(NEW, cam.swVersion());
    }

    /**
     * Connects the camera and stores it as the user's paired camera, with the hardware id and
     * version of its device-info reply (kept by the app in the system module's profile, not in the
     * device bean: reported to the lead).
     */
    private DevInfo pairCamera() {
        DeviceContext device = TestDevices.connect(cam);
        DevInfo camera = device.getDeviceBean();
        // saved, then updated with what the load read, as TaskDispatcher does on connect
        DeviceStorage storage = new DeviceStorage();
        storage.saveDevice(camera);
        storage.updateDevice(camera);
        return camera;
    }

    /** The startup check of app, camera and dock; results by code (1 app, 2 camera, 3 dock). */
    private Map<Integer, ServiceMessage> checkAll() {
        results.clear();
        updates.startTask(4, 0);
        TestDevices.waitFor(() -> results.size() >= 3, 20);
        Map<Integer, ServiceMessage> found = new HashMap<>();
        for (IntObjectHolder result : results) {
            found.put(result.code, (ServiceMessage) result.data);
        }
        return found;
    }

    private ServiceMessage request(int type, UpdateInfo info, int code) {
        results.clear();
        TaskMessage task = new TaskMessage();
        task.type = type;
        task.arg = 7;
        task.info = info;
        updates.manager.handler.dispatchRequest(task);
        TestDevices.waitFor(() -> results.stream().anyMatch(r -> r.code == code), 60);
        ServiceMessage reply = (ServiceMessage) results.stream().filter(r -> r.code == code).findFirst().get().data;
        assertEquals(7, reply.taskId);
        return reply;
    }
}
