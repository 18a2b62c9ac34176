package com.jaltatia.wearablecamera.app.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.TestDevices;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.ui.settings.AppSettingActivity;
import com.jaltatia.wearablecamera.update.UpdateCheckThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

import standin.update.StandInUpdateServer;

/**
 * The app update's download from its page in app settings, through DownloadService, and its
 * pause when the phone's Wi-Fi goes.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private static final String APP_URL = UpdateCheckThread.appCheckUrl;

    private final byte[] apk = StandInUpdateServer.filler(256 * 1024, 5);
    private StandInUpdateServer server;
    private ServiceController<DownloadService> service;
    private ActivityController<AppSettingActivity> screen;
    private Activity a;
    private ProgressBar bar;

    @Before
    public void setUp() throws Exception {
        server = StandInUpdateServer.start(0);
        UpdateCheckThread.appCheckUrl = server.appCheckUrl();
        server.setApp(2, "9.0", apk, "Faster");
        TestDevices.freshMainThreadPoster();
        // The phone is on its home Wi-Fi, with its storage mounted.
        TestDevices.pointWifiAt("HomeNet", "127.0.0.1");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The app binds the service itself; Robolectric hands its connection this binder.
        WearableCameraApplication app = WearableCameraApplication.getInstance();
        service = Robolectric.buildService(DownloadService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.get().onBind(null));
        // App settings: the app row's check finds the newer app and opens its update page.
        screen = Robolectric.buildActivity(AppSettingActivity.class, new Intent()).setup();
        a = screen.get();
        TextView version = a.findViewById(R.id.setting_app_app_version_tv);
        TestDevices.waitFor(() -> version.length() > 0, 20);
        a.findViewById(R.id.setting_app_app_version_linear).performClick();
        // Once the page has its download service, the button shows the size.
        TestDevices.waitFor(() -> a.findViewById(R.id.setting_update_button) != null && text().contains("（"), 20);
        bar = a.findViewById(R.id.setting_update_progressBar);
    }

    @After
    public void tearDown() {
        screen.get().finish();
        screen.pause().stop().destroy();
        service.destroy();
        server.stop();
        UpdateCheckThread.appCheckUrl = APP_URL;
    }

    private String text() {
        return ((TextView) a.findViewById(R.id.setting_update_button)).getText().toString();
    }

    private void tap() {
        a.findViewById(R.id.setting_update_button).performClick();
    }

    /**
     * A tap starts the download with progress on the button and the bar; a tap pauses it, and the
     * next asks the server for the rest only; the package lands whole and the page offers to
     * install it.
     */
    @Test
    public void pageDownloadsThePackageAndContinuesAPauseWhereItStopped() throws Exception {
        server.setRate(64 * 1024);
        tap();
        TestDevices.waitFor(() -> bar.getProgress() >= 20 && text().contains("%"), 20);
        tap();
        TestDevices.waitFor(() -> text().equals("Paused, tap to continue"), 10);
        int pausedAt = bar.getProgress();
        tap();
        TestDevices.waitFor(() -> bar.getProgress() > pausedAt, 20);
        assertTrue(Long.parseLong(server.lastRange().replaceAll("\\D", "")) >= apk.length / 100L * pausedAt);
        server.setRate(0);
        TestDevices.waitFor(() -> text().equals("Install"), 30);
        File saved = new File(Environment.getExternalStorageDirectory(), "TPWearable/firmware/com.jaltatia.wearablecamera.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    /**
     * Wi-Fi going pauses a running download (another network going does not), as does losing all
     * connectivity; a tap continues it.
     */
    @Test
    public void losingTheNetworkPausesTheDownloadAndATapContinuesIt() {
        server.setRate(32 * 1024);
        tap();
        TestDevices.waitFor(() -> bar.getProgress() > 0, 20);
        int before = bar.getProgress();
        a.sendBroadcast(lost(ConnectivityManager.TYPE_MOBILE));
        TestDevices.waitFor(() -> bar.getProgress() > before, 20);
        assertTrue(text().contains("%"));

        a.sendBroadcast(lost(ConnectivityManager.TYPE_WIFI));
        TestDevices.waitFor(() -> text().equals("Paused, tap to continue"), 10);
        int pausedAt = bar.getProgress();
        tap();
        TestDevices.waitFor(() -> bar.getProgress() > pausedAt, 20);

        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        TestDevices.waitFor(() -> text().equals("Paused, tap to continue"), 10);
    }

    /** The phone's broadcast that a network of this type disconnected. */
    private static Intent lost(int type) {
        NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0,
                true, NetworkInfo.State.DISCONNECTED);
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, lost);
    }
}
