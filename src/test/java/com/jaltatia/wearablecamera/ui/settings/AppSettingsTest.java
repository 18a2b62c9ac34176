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
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.TestDevices;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.app.service.DownloadService;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.TaskPair;
import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.device.DeviceStorage;
import com.jaltatia.wearablecamera.ui.onboard.OnboardActivity;
import com.jaltatia.wearablecamera.ui.onboard.connect.DeviceListFragment;
import com.jaltatia.wearablecamera.ui.settings.update.UpdateFragment;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;
import com.jaltatia.wearablecamera.ui.view.UpdateDialog;
import com.jaltatia.wearablecamera.update.UpdateCheckThread;
import com.jaltatia.wearablecamera.update.UpdateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.camera.StandInCamera;
import standin.update.StandInUpdateServer;

/**
 * App settings, the update check by hand and at start with its dialog, and the install
 * of a downloaded update from its page.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    private static final String APP_URL = UpdateCheckThread.appCheckUrl;
    private static final String FIRMWARE_URL = UpdateCheckThread.firmwareCheckUrl;

    private StandInUpdateServer server;
    private StandInCamera cam;
    private DevInfo camera;
    private ServiceController<DownloadService> downloads;
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private volatile int battery = -1;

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
        // OnboardActivity turns StrictMode on for the whole (shared) process.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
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

    /** The camera's battery, once the app's 10 s status poll has reported it on the device's bus. */
    private void batteryAt(int percent) {
        cam.setBattery(percent, false);
        TestDevices.waitFor(() -> battery == percent, 15);
    }

    /** The device's status reports, heard after the install page hears them. */
    public void onEventMainThread(TaskPair status) {
        battery = status.second.getPriority();
    }

    /** By hand: versions, and the app row's check when offline, up to date and behind. */
    @Test
    public void appSettingsShowVersionsAndACheckFindsTheNewerApp() {
        Activity a = launch(AppSettingActivity.class, new Intent());
        TestDevices.waitFor(() -> text(a, R.id.setting_app_camera_version_tv).length() > 0, 20);
        assertEquals("1.0", text(a, R.id.setting_app_app_version_tv));
        assertEquals("1.0.0", text(a, R.id.setting_app_camera_version_tv));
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
        server.setApp(1, "1.0", StandInUpdateServer.filler(4096, 1), "Same");
        a.findViewById(R.id.setting_app_app_version_linear).performClick();
        TestDevices.waitFor(() -> server.requests() == 1 && ShadowToast.getLatestToast() != null, 20);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv);
        assertEquals("Already the latest version", toast.getText().toString());

        // A reply cut short is a failed check, not an update.
        server.setApp(2, "9.0", StandInUpdateServer.filler(4096, 1), "Faster");
        server.setMalformed(true);
        a.findViewById(R.id.setting_app_app_version_linear).performClick();
        TestDevices.waitFor(() -> server.requests() == 2 && ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.toast_tv)).getText().toString().equals("Update check failed"), 20);
        server.setMalformed(false);
        a.findViewById(R.id.setting_app_app_version_linear).performClick();
        TestDevices.waitFor(() -> a.getFragmentManager().findFragmentByTag(UpdateFragment.TAG) != null
                && a.findViewById(R.id.setting_update_version_tv) != null
                && text(a, R.id.setting_update_version_tv).equals("9.0"), 20);
        assertEquals("Faster", text(a, R.id.setting_update_description_tv));
        assertEquals("App update", text(a, R.id.appsetting_title_tv));
    }

    /**
     * At start: the launcher checks app, camera and dock; once the welcome video ends, its
     * dialog offers the one update found, and "Update" opens that firmware's page.
     */
    @Test
    public void startCheckOffersTheNewerFirmwareAndItsPage() {
        server.setApp(1, "1.0", StandInUpdateServer.filler(4096, 1), "Same");
        // Versions compare part by part as numbers: 1.0.10 is newer than 1.0.9.
        camera.swVersion = "1.0.9";
        new DeviceStorage().updateDevice(camera);
        server.setFirmware(camera.hwId, "1.0.10", StandInUpdateServer.filler(8192, 2), "Fixes<br>More");
        // The app starts anew (no session yet), the camera in its history.
        WearableCameraApplication.getInstance().setUserSession(null);
        DeviceListFragment.resetSplashState();
        Activity onboard = launch(OnboardActivity.class, null);
        TestDevices.waitFor(() -> ((ListView) onboard.findViewById(R.id.connect_device_list)).getAdapter().getCount() == 1, 20);
        VideoView video = onboard.findViewById(R.id.video_view);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        TestDevices.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog
                && ShadowDialog.getLatestDialog().isShowing(), 20);
        UpdateDialog offer = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals("New camera firmware is available.",
                ((TextView) offer.findViewById(R.id.dialog_msg_tv)).getText().toString());

        offer.getSecondButton().performClick();
        Intent next = shadowOf(onboard).getNextStartedActivity();
        assertEquals(AppSettingActivity.class.getName(), next.getComponent().getClassName());
        Activity a = launch(AppSettingActivity.class, next);
        TestDevices.waitFor(() -> a.findViewById(R.id.setting_update_version_tv) != null
                && text(a, R.id.setting_update_version_tv).equals("1.0.10"), 20);
        assertEquals("Fixes\nMore", text(a, R.id.setting_update_description_tv));
        assertEquals("Camera firmware update", text(a, R.id.appsetting_title_tv));
    }

    /**
     * A downloaded firmware, as the download leaves it, is installed from the camera's
     * settings once the camera's battery allows; the camera restarts on it.
     */
    @Test
    public void downloadedFirmwareIsInstalledOnTheCamera() throws Exception {
        byte[] firmware = StandInUpdateServer.filler(64 * 1024, 3);
        // As the download leaves it: the file on the phone, its record pointing at it.
        File file = new File(Environment.getExternalStorageDirectory(), "TPWearable/firmware/camera-1.0.1.bin");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), firmware);
        UpdateInfo info = new UpdateInfo();
        info.hwId = camera.hwId;
        info.updateType = "firmware_cam";
        info.versionName = "1.0.1";
        info.downloadVersionName = "1.0.1";
        info.appUrl = server.fileUrl("camera-1.0.1.bin");
        info.downloadedFilePath = file.getPath();
        info.taskId = -1;
        WearableCameraApplication.getInstance().getDeviceManager().save(info);

        // Its settings mark the downloaded firmware; its update page installs it.
        Activity c = launch(CameraSettingActivity.class, new Intent());
        TestDevices.waitFor(() -> c.findViewById(R.id.setting_device_upgrade_linear).isEnabled(), 20);
        assertTrue(c.findViewById(R.id.setting_camera_fw_update_tv).isShown());
        c.findViewById(R.id.setting_device_upgrade_linear).performClick();
        TestDevices.waitFor(() -> text(c, R.id.setting_update_button).equals("Install on device"), 20);
        // Below 50 % the camera is not sent the package.
        WearableCameraApplication.getInstance().getCurrentAccount().registerListener(this);
        batteryAt(30);
        c.findViewById(R.id.setting_update_button).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv);
        assertEquals("Camera battery is below 50%, please charge it before updating", toast.getText().toString());
        assertTrue(cam.uploadedFiles().isEmpty());
        batteryAt(90);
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

    /** A downloaded app package: its page's "Install" hands the package to the installer. */
    @Test
    public void downloadedAppIsHandedToThePackageInstaller() throws Exception {
        // As the download leaves it: the file on the phone, its record pointing at it.
        File apk = new File(Environment.getExternalStorageDirectory(), "TPWearable/firmware/com.jaltatia.wearablecamera.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), StandInUpdateServer.filler(4096, 1));
        server.setApp(2, "9.0", StandInUpdateServer.filler(4096, 1), "Faster");
        UpdateInfo info = new UpdateInfo();
        info.hwId = "app";
        info.updateType = "app";
        info.versionCode = 2;
        info.versionName = "9.0";
        info.appUrl = server.fileUrl("app-9.0.apk");
        info.downloadedFilePath = apk.getPath();
        info.taskId = -1;
        WearableCameraApplication.getInstance().getDeviceManager().save(info);

        // The app row's check opens its page, which offers the install.
        Activity a = launch(AppSettingActivity.class, new Intent());
        TestDevices.waitFor(() -> text(a, R.id.setting_app_camera_version_tv).length() > 0, 20);
        a.findViewById(R.id.setting_app_app_version_linear).performClick();
        TestDevices.waitFor(() -> a.findViewById(R.id.setting_update_button) != null
                && text(a, R.id.setting_update_button).equals("Install"), 20);
        a.findViewById(R.id.setting_update_button).performClick();
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
    }
}
