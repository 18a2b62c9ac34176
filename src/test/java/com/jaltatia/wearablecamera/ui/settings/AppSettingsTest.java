package com.jaltatia.wearablecamera.ui.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.TestDevices;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.app.service.DownloadService;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.TaskPair;
import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.device.DeviceStorage;
import com.jaltatia.wearablecamera.ui.onboard.OnboardActivity;
import com.jaltatia.wearablecamera.ui.settings.update.UpdateFragment;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;
import com.jaltatia.wearablecamera.update.UpdateCheckThread;
import com.jaltatia.wearablecamera.utils.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.camera.StandInCamera;
import standin.update.StandInUpdateServer;

/** Issue 10: app settings' versions and update check, and the firmware update screen. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    private static final String APP_URL = UpdateCheckThread.appCheckUrl;
    private static final String FIRMWARE_URL = UpdateCheckThread.firmwareCheckUrl;

    private StandInUpdateServer server;
    private StandInCamera cam;
    private DevInfo camera;
    private ServiceController<DownloadService> downloads;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInUpdateServer.start(0);
        UpdateCheckThread.appCheckUrl = server.appCheckUrl();
        UpdateCheckThread.firmwareCheckUrl = server.firmwareCheckUrl();
        cam = StandInCamera.start(StandInCamera.Kind.HTTP, "127.0.0.17");
        TestDevices.pointWifiAt(cam);
        DeviceContext device = TestDevices.connect(cam);
        // In the history as a successful connect leaves it.
        camera = device.getDeviceBean();
        new DeviceStorage().saveDevice(camera);
        new DeviceStorage().updateDevice(camera);
        // The app binds its download service; Robolectric hands the connection the service's binder.
        downloads = Robolectric.buildService(DownloadService.class).create();
        shadowOf(WearableCameraApplication.getInstance()).setComponentNameAndServiceForBindService(
                new ComponentName(WearableCameraApplication.getInstance(), DownloadService.class),
                downloads.get().onBind(null));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) {
            c.get().finish();
            c.pause().stop().destroy();
        }
        downloads.destroy();
        TestDevices.disconnect();
        cam.stop();
        server.stop();
        UpdateCheckThread.appCheckUrl = APP_URL;
        UpdateCheckThread.firmwareCheckUrl = FIRMWARE_URL;
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The camera's battery, once the app's 10 s status poll has reported it. */
    private void batteryAt(DeviceContext device, int percent) {
        cam.setBattery(percent, false);
        TestDevices.waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            TaskPair status = (TaskPair) device.getStickyEvent(TaskPair.class);
            return status != null && status.second.getPriority() == percent;
        }, 10);
    }

    @Test
    public void appSettingsShowVersionsAndACheckFindsTheNewerApp() {
        Activity a = launch(AppSettingActivity.class, new Intent());
        String installed = CommonUtils.getVersionName(a);
        TestDevices.waitFor(() -> text(a, R.id.setting_app_camera_version_tv).length() > 0, 20);
        assertEquals(installed, text(a, R.id.setting_app_app_version_tv));
        assertEquals(cam.swVersion(), text(a, R.id.setting_app_camera_version_tv));
        assertEquals("", text(a, R.id.setting_app_dock_version_tv));

        // Offline: an alert, no check.
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        a.findViewById(R.id.setting_app_app_version_linear).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof TPAlertDialog);
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(0, server.requests());

        // The server's app is the installed one: "latest version".
        TestDevices.pointWifiAt(cam);
        server.setApp(CommonUtils.getVersionCode(a), installed, StandInUpdateServer.filler(4096, 1), "Same");
        a.findViewById(R.id.setting_app_app_version_linear).performClick();
        TestDevices.waitFor(() -> server.requests() == 1 && ShadowToast.getLatestToast() != null, 20);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv);
        assertEquals(a.getString(R.string.setting_err_latest_version), toast.getText().toString());

        server.setApp(CommonUtils.getVersionCode(a) + 1, "9.0", StandInUpdateServer.filler(4096, 1), "Faster");
        a.findViewById(R.id.setting_app_app_version_linear).performClick();
        TestDevices.waitFor(() -> a.getFragmentManager().findFragmentByTag(UpdateFragment.TAG) != null
                && a.findViewById(R.id.setting_update_version_tv) != null
                && text(a, R.id.setting_update_version_tv).equals("9.0"), 20);
        assertEquals("Faster", text(a, R.id.setting_update_description_tv));
        assertEquals(a.getString(R.string.setting_update_title_app), text(a, R.id.appsetting_title_tv));
    }

    @Test
    public void updateScreenDownloadsTheFirmwareAndInstallsItOnTheCamera() {
        byte[] firmware = StandInUpdateServer.filler(256 * 1024, 3);
        server.setFirmware(camera.hwId, "1.0.1", firmware, "Fixes");
        server.setRate(64 * 1024);
        // Downloads run with the phone on its home network, the camera left.
        TestDevices.disconnect();
        TestDevices.pointWifiAt("HomeNet", "127.0.0.1");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // App settings: the camera row's check finds the firmware and opens its update page.
        Activity a = launch(AppSettingActivity.class, new Intent());
        TestDevices.waitFor(() -> text(a, R.id.setting_app_camera_version_tv).length() > 0, 20);
        a.findViewById(R.id.setting_app_camera_version_linear).performClick();
        TestDevices.waitFor(() -> a.findViewById(R.id.setting_update_version_tv) != null
                && text(a, R.id.setting_update_version_tv).equals("1.0.1"), 20);
        assertEquals("Fixes", text(a, R.id.setting_update_description_tv));

        // Download, once the page has its download service (the button then shows the size):
        // progress on the button and the bar, then the step of joining the camera.
        TestDevices.waitFor(() -> text(a, R.id.setting_update_button).contains("（"), 20);
        a.findViewById(R.id.setting_update_button).performClick();
        ProgressBar bar = a.findViewById(R.id.setting_update_progressBar);
        TestDevices.waitFor(() -> bar.getProgress() >= 20 && text(a, R.id.setting_update_button).contains("%"), 20);
        // A tap pauses the download; the next continues it from where it stopped.
        a.findViewById(R.id.setting_update_button).performClick();
        TestDevices.waitFor(() -> text(a, R.id.setting_update_button).equals("Paused, tap to continue"), 10);
        int pausedAt = bar.getProgress();
        a.findViewById(R.id.setting_update_button).performClick();
        TestDevices.waitFor(() -> bar.getProgress() > pausedAt, 20);
        assertTrue(Long.parseLong(server.lastRange().replaceAll("\\D", "")) >= firmware.length / 100L * pausedAt);
        String connect = a.getString(R.string.setting_update_connect_device);
        TestDevices.waitFor(() -> text(a, R.id.setting_update_button).equals(connect), 30);

        // Back on the camera, its settings mark the downloaded firmware; its update page installs it.
        TestDevices.pointWifiAt(cam);
        DeviceContext device = TestDevices.connect(cam);
        Activity c = launch(CameraSettingActivity.class, new Intent());
        TestDevices.waitFor(() -> c.findViewById(R.id.setting_device_upgrade_linear).isEnabled(), 20);
        assertTrue(c.findViewById(R.id.setting_camera_fw_update_tv).isShown());
        c.findViewById(R.id.setting_device_upgrade_linear).performClick();
        String install = c.getString(R.string.setting_update_install_firmware);
        TestDevices.waitFor(() -> text(c, R.id.setting_update_button).equals(install), 20);
        // Below 50 % the camera is not sent the package.
        batteryAt(device, 30);
        c.findViewById(R.id.setting_update_button).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv);
        assertEquals("Camera battery is below 50%, please charge it before updating", toast.getText().toString());
        assertTrue(cam.uploadedFiles().isEmpty());
        batteryAt(device, 90);
        c.findViewById(R.id.setting_update_button).performClick();
        TestDevices.waitFor(() -> cam.installedFirmware() != null, 60);
        assertArrayEquals(firmware, cam.uploadedFiles().get(cam.installedFirmware()));
        assertEquals("1.0.1", cam.swVersion());
        // 10 s after the install reply the upload-done dialog leads back to onboarding.
        TestDevices.waitFor(() -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return ShadowDialog.getLatestDialog() instanceof TPAlertDialog && ShadowDialog.getLatestDialog().isShowing();
        }, 30);
        ((TPAlertDialog) ShadowDialog.getLatestDialog()).getFirstButton().performClick();
        assertEquals(OnboardActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
    }
}
