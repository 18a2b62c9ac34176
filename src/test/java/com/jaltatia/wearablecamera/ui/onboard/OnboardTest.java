/*
 * Robolectric tests that drive the app's onboarding screens against StandInCamera servers on
 * loopback hosts and a StandInUpdateServer. setUp resets statics shared across tests in the same
 * JVM and points UpdateCheckThread's static URLs at the update server. tearDown finishes every
 * activity opened through launch, stops every camera made through camera, and puts StrictMode and
 * the URLs back. The helpers play the phone's side: inRange fills the Wi-Fi scan, saved stores
 * devices as already used, joinWhenAsked answers the app's network switch, and awaitStart captures
 * the next activity the app starts. Each test combines these with view clicks, dialog buttons and
 * main-looper idling so that posted work runs.
 */
package com.jaltatia.wearablecamera.ui.onboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.TestDevices;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.core.beans.DeviceType;
import com.jaltatia.wearablecamera.device.DeviceStorage;
import com.jaltatia.wearablecamera.device.WifiDeviceManager;
import com.jaltatia.wearablecamera.ui.album.AlbumActivity;
import com.jaltatia.wearablecamera.ui.album.AlbumDownloadActivity;
import com.jaltatia.wearablecamera.ui.album.AlbumGridFragment;
import com.jaltatia.wearablecamera.ui.collection.CollectionChooseFragment;
import com.jaltatia.wearablecamera.ui.live.MainActivity;
import com.jaltatia.wearablecamera.ui.onboard.connect.DeviceListFragment;
import com.jaltatia.wearablecamera.ui.onboard.view.WifiPasswordDialog;
import com.jaltatia.wearablecamera.ui.view.RefreshGridView;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;
import com.jaltatia.wearablecamera.update.UpdateCheckThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowStatFs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.camera.StandInCamera;
import standin.camera.StandInCamera.Kind;
import standin.update.StandInUpdateServer;

/**
 * The app's start, adding, connecting and deleting devices, first Wi-Fi setup, the disconnect in
 * the background.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardTest {

    /**
     * Two distinct loopback addresses, so a camera and a dock started in one test listen side by
     * side.
     */
    private static final String CAM_HOST = "127.0.0.16";
    private static final String DOCK_HOST = "127.0.0.26";
    /**
     * Scan capabilities of a protected network; tests pass "[ESS]" alone for an open one, which
     * the app joins without asking for a password.
     */
    private static final String WPA2 = "[WPA2-PSK-CCMP][ESS]";
    /**
     * Read once when the class loads, before setUp overwrites the statics, so tearDown can restore
     * them for later test classes.
     */
    private static final String APP_URL = UpdateCheckThread.appCheckUrl;
    private static final String FIRMWARE_URL = UpdateCheckThread.firmwareCheckUrl;

    /**
     * Every camera created through camera(), stopped in tearDown.
     */
    private final List<StandInCamera> cams = new ArrayList<>();
    /**
     * Controllers of the activities opened through launch(), torn down in tearDown in launch
     * order.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Buffer for awaitStart; cleared on each call so an earlier start is never returned.
     */
    private final List<Intent> started = new ArrayList<>();
    private StandInUpdateServer updates;
    private WearableCameraApplication app;
    private WifiManager wifi;

    @Before
    public void setUp() throws Exception {
        app = WearableCameraApplication.getInstance();
        // The Robolectric shadow of this manager supplies scan results and the network the app
        // last enabled.
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Statics left by earlier tests in this JVM: a manager holding an earlier application's
        // receiver, a default bus whose main-thread poster lost its message when Robolectric
        // cleared the looper (it then never delivers again), and the played splash.
        TestDevices.releaseWifiManager();
        TestDevices.freshMainThreadPoster();
        DeviceListFragment.resetSplashState();
        updates = StandInUpdateServer.start(0);
        // Any update check the app makes during a test now reaches this server instead of the real
        // one.
        UpdateCheckThread.appCheckUrl = updates.appCheckUrl();
        UpdateCheckThread.firmwareCheckUrl = updates.firmwareCheckUrl();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) {
            c.get().finish();
            c.pause().stop().destroy();
        }
        // Ends the app's device session before the cameras it talks to are stopped.
        TestDevices.disconnect();
        for (StandInCamera c : cams) {
            c.stop();
        }
        updates.stop();
        // OnboardActivity turned StrictMode on for the whole (shared) process.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        // Restores the URLs captured at class load; without this the next test class would still
        // point at a stopped server.
        UpdateCheckThread.appCheckUrl = APP_URL;
        UpdateCheckThread.firmwareCheckUrl = FIRMWARE_URL;
    }

    private StandInCamera camera(Kind kind, String host) throws Exception {
        // Registered before returning so tearDown stops it even if the test fails right after.
        StandInCamera cam = StandInCamera.start(kind, host);
        cams.add(cam);
        return cam;
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume. Idling afterwards runs what
        // those callbacks posted before the caller touches the views.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    /** Networks in range with the given security, strongest first. */
    private void inRange(String capabilities, String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (int i = 0; i < ssids.length; i++) {
            // Example with two names: the first gets BSSID 02:00:00:00:01:00 and level -40 dBm,
            // the second ...:01:01 and -41 dBm, both on 2437 MHz. The earlier name is therefore
            // always the stronger one.
            results.add(ShadowScanResult.newInstance(ssids[i], "02:00:00:00:01:0" + i, capabilities, -40 - i, 2437));
        }
        shadowOf(wifi).setScanResults(results);
    }

    /** Saves the devices as a phone that used them before holds them (the app's add request). */
    private void saved(StandInCamera... devices) throws Exception {
        // Called with run(), not start(), so its work is done on this thread before any device is
        // added.
        new UserInitThread().run();
        for (StandInCamera cam : devices) {
            DevInfo info = TestDevices.devInfo(cam);
            // Stored as not connected, as a device from a past session is held.
            info.connected = false;
            WifiDeviceManager.getInstance().addDevice(info);
        }
    }

    /** Starts the launcher and waits until the device list holds n devices. */
    private OnboardActivity startApp(int devices) {
        OnboardActivity onboard = launch(OnboardActivity.class, null);
        // Both must hold: exactly n rows loaded and a user session created by the app, so a test
        // never starts on a half-initialised launcher.
        TestDevices.waitFor(() -> list(onboard).getAdapter().getCount() == devices
                && app.getUserSession() != null, 20);
        return onboard;
    }

    /** The welcome video ends, as a phone's player reports at the clip's end. */
    private static void finishWelcome(Activity onboard) {
        VideoView video = onboard.findViewById(R.id.video_view);
        // Robolectric plays no media, so the listener the activity registered is called by hand.
        // The 500 ms idle then runs the delayed steps that reveal the list.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.connect_device_list);
    }

    private static List<String> rows(Activity a) {
        ListView list = list(a);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each index, so every name
            // is read from its own view.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.item_list_content)).getText().toString());
        }
        return names;
    }

    private static int row(Activity a, String ssid) {
        int i = rows(a).indexOf(ssid);
        // Fails the test here rather than passing -1 on to a click.
        assertTrue(ssid + " listed", i >= 0);
        return i;
    }

    /**
     * The phone's part of a join: once the app enables the network named ssid (disabling others),
     * the shadows move onto it and Wi-Fi reports CONNECTED until done holds.
     */
    private void joinWhenAsked(String ssid, String host, BooleanSupplier done) {
        // One-element arrays because the lambda cannot assign captured locals; they keep their
        // values across polls.
        boolean[] joined = { false };
        int[] polls = { 0 };
        TestDevices.waitFor(() -> {
            Pair<Integer, Boolean> enabled = shadowOf(wifi).getLastEnabledNetwork();
            // second is the disableOthers flag, so only an exclusive enable counts, and joined
            // stops the lookup after the first match.
            if (!joined[0] && enabled != null && enabled.second) {
                for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
                    // WifiConfiguration keeps SSIDs in double quotes: for ssid CAM the match is
                    // against "\"CAM\"".
                    if (c.networkId == enabled.first && c.SSID.equals("\"" + ssid + "\"")) {
                        TestDevices.pointWifiAt(ssid, host);
                        joined[0] = true;
                    }
                }
            }
            // polls[0]++ is 0 on the first poll after the join, so CONNECTED is broadcast at once
            // and then on polls 20, 40 and so on while done is still false.
            if (joined[0] && polls[0]++ % 20 == 0) {
                NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
                app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                        .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
            }
            // Checked on every poll, before and after the join, and bounded by the wait's limit of
            // 60.
            return done.getAsBoolean();
        }, 60);
    }

    /** Waits for the next activity the app starts; returns its intent. */
    private Intent awaitStart(Class<?> expected) {
        started.clear();
        TestDevices.waitFor(() -> {
            // getNextStartedActivity removes the intent it returns, which is why the done
            // conditions passed to joinWhenAsked use peekNextStartedActivity and leave the start
            // for this wait.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                started.add(next);
            }
            return !started.isEmpty();
        }, 60);
        Intent intent = started.get(0);
        // Only the class name is compared; the returned intent keeps its extras for launch().
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void startsToTheSavedDevicesAfterTheWelcomeVideo() throws Exception {
        StandInCamera cam = camera(Kind.HTTP, CAM_HOST);
        StandInCamera dock = camera(Kind.DOCK, DOCK_HOST);
        saved(cam, dock);
        OnboardActivity onboard = startApp(2);
        // Right after start the welcome video covers the screen and the saved list is hidden.
        assertFalse("list hidden during the welcome video", list(onboard).isShown());
        finishWelcome(onboard);
        assertTrue(list(onboard).isShown());
        assertTrue(rows(onboard).containsAll(List.of(cam.wifiSsid(), dock.wifiSsid())));
    }

    @Test
    public void longPressDeletesASavedDevice() throws Exception {
        StandInCamera cam = camera(Kind.HTTP, CAM_HOST);
        StandInCamera dock = camera(Kind.DOCK, DOCK_HOST);
        saved(cam, dock);
        OnboardActivity onboard = startApp(2);
        finishWelcome(onboard);
        ListView list = list(onboard);
        int i = row(onboard, dock.wifiSsid());
        // Row index, not a fixed position, because the list order of the two saved devices is not
        // assumed.
        list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
        ((TPAlertDialog) ShadowDialog.getLatestDialog()).getSecondButton().performClick();
        // The row goes away asynchronously; the storage check below shows the removal was also
        // saved.
        TestDevices.waitFor(() -> rows(onboard).size() == 1, 20);
        assertEquals(cam.wifiSsid(), rows(onboard).get(0));
        List<?> stored = new DeviceStorage().loadDevices();
        assertEquals(1, stored.size());
        assertEquals(cam.wifiSsid(), ((DevInfo) stored.get(0)).ssid);
    }

    @Test
    public void tappedDockIsJoinedAndOpensOnItsCollections() throws Exception {
        StandInCamera dock = camera(Kind.DOCK, DOCK_HOST);
        saved(dock);
        inRange("[ESS]", dock.wifiSsid());
        // The phone starts on another network, so tapping the dock must switch Wi-Fi before
        // anything opens.
        TestDevices.pointWifiAt("HomeNet", "127.0.0.99");
        OnboardActivity onboard = startApp(1);
        finishWelcome(onboard);
        list(onboard).performItemClick(null, 0, 0);
        // The tap starts the join; this waits until the app has enabled the dock's network and
        // then started an activity.
        joinWhenAsked(dock.wifiSsid(), DOCK_HOST, () -> shadowOf(app).peekNextStartedActivity() != null);
        // Robolectric records the start without running it, so the captured intent is launched
        // here by hand.
        MainActivity main = launch(MainActivity.class, awaitStart(MainActivity.class));
        assertNotNull(main.getFragmentManager().findFragmentByTag(CollectionChooseFragment.TAG));
        // init set the dock's clock
        long clock = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dock.clock()).getTime();
        // The dock's clock, in its text format, must be within 60000 ms (one minute) of the
        // phone's time.
        assertTrue(dock.clock(), Math.abs(clock - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void addsTheCameraFromAnEmptyStart() throws Exception {
        StandInCamera cam = camera(Kind.TCP, CAM_HOST);
        // The camera's network is seen twice, and one network has no name: each is listed once.
        inRange(WPA2, "HomeNet", cam.wifiSsid(), "", cam.wifiSsid());
        // The current network's host is set before the launcher starts, so its first checks see a
        // reachable address.
        TestDevices.pointWifiAt("HomeNet", CAM_HOST);
        OnboardActivity onboard = startApp(0);
        finishWelcome(onboard);

        // No saved device: the wizard opens. Camera, power-on hint, network scan.
        Activity wizard = launch(WizardActivity.class, awaitStart(WizardActivity.class));
        wizard.findViewById(R.id.add_device_camera_layout).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        wizard.findViewById(R.id.hint_next_btn).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ListView networks = wizard.findViewById(R.id.scan_camera_list);
        TestDevices.waitFor(() -> networks.getAdapter().getCount() > 0, 30);
        // Five scan entries give two rows: the duplicate camera network and the unnamed network
        // are dropped.
        assertEquals(2, networks.getAdapter().getCount());
        ScanResult first = (ScanResult) networks.getAdapter().getItem(0);
        assertEquals("camera networks sort first", cam.wifiSsid(), first.SSID);

        // A protected network: the first try asks for its password.
        networks.performItemClick(null, 0, 0);
        // The dialog appears after asynchronous work, so the wait checks both its type and that it
        // is showing.
        TestDevices.waitFor(() -> ShadowDialog.getLatestDialog() instanceof WifiPasswordDialog
                && ShadowDialog.getLatestDialog().isShowing(), 30);
        WifiPasswordDialog password = (WifiPasswordDialog) ShadowDialog.getLatestDialog();
        password.getPasswordField().setText(cam.wifiPassword());
        password.findViewById(R.id.dialog_second_btn).performClick();
        joinWhenAsked(cam.wifiSsid(), CAM_HOST, () -> shadowOf(app).peekNextStartedActivity() != null);
        awaitStart(MainActivity.class);
        // The account the app opened holds the TCP camera type, matching Kind.TCP above.
        assertEquals(DeviceType.DEV_TYPE_CAMERA_TCP, app.getCurrentAccount().getDeviceBean().type);
        // WifiConfiguration stores a text passphrase in double quotes, so the expected value is
        // the password wrapped in quotes.
        String psk = "\"" + cam.wifiPassword() + "\"";
        assertTrue(wifi.getConfiguredNetworks().stream().anyMatch(c -> psk.equals(c.preSharedKey)));

        // Back to the app: the camera is in the list.
        OnboardActivity again = launch(OnboardActivity.class, null);
        // A fresh launcher reads the device the wizard saved; the list is shown at once.
        TestDevices.waitFor(() -> rows(again).contains(cam.wifiSsid()), 20);
        assertTrue(list(again).isShown());
    }

    @Test
    public void tappedNewCameraGoesThroughFirstWifiSetupToTheMainScreen() throws Exception {
        StandInCamera cam = camera(Kind.HTTP, CAM_HOST);
        // A camera whose Wi-Fi is not yet set up sends the tap to InitWifiActivity instead of the
        // main screen.
        cam.setWifiSetUp(false);
        saved(cam);
        inRange("[ESS]", cam.wifiSsid());
        TestDevices.pointWifiAt(cam);
        OnboardActivity onboard = startApp(1);
        finishWelcome(onboard);
        list(onboard).performItemClick(null, 0, 0);
        Activity setup = launch(InitWifiActivity.class, awaitStart(InitWifiActivity.class));
        EditText ssid = setup.findViewById(R.id.setting_wifi_ssid_et);
        EditText pwd = setup.findViewById(R.id.setting_wifi_pwd_et);
        TextView pwdError = setup.findViewById(R.id.setting_psw_error_tv);
        String oldSsid = cam.wifiSsid();

        // Too short: refused on the screen, nothing reaches the camera.
        ssid.setText("ACME_CAM_Home");
        // Seven characters, one below the allowed 8 to 63.
        pwd.setText("1234567");
        setup.findViewById(R.id.main_next).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, pwdError.getVisibility());
        assertEquals("The password must have 8 to 63 characters", pwdError.getText().toString());
        // The camera's SSID is unchanged, showing the refused form sent nothing.
        assertEquals(oldSsid, cam.wifiSsid());

        // Eight characters, the smallest length that passes.
        pwd.setText("abcd1234");
        // The renamed network, protected, is what the phone will see after the camera restarts its
        // Wi-Fi.
        inRange(WPA2, "ACME_CAM_Home");
        setup.findViewById(R.id.main_next).performClick();
        TestDevices.waitFor(() -> cam.wifiRestarts() == 1, 20);
        assertEquals("ACME_CAM_Home", cam.wifiSsid());
        assertEquals("abcd1234", cam.wifiPassword());

        // After the camera's wait time the phone joins the new network and the main screen opens.
        joinWhenAsked("ACME_CAM_Home", CAM_HOST, () -> shadowOf(app).peekNextStartedActivity() != null);
        awaitStart(MainActivity.class);
        // Still one restart after the join: moving the phone onto the new network does not restart
        // the camera again.
        assertEquals(1, cam.wifiRestarts());
    }

    @Test
    public void backgroundWithoutTransferDisconnectsTheCamera() throws Exception {
        StandInCamera cam = camera(Kind.HTTP, CAM_HOST);
        TestDevices.pointWifiAt(cam);
        DeviceContext device = TestDevices.connect(cam);
        // Built directly rather than through launch(), so tearDown does not handle it; the test
        // destroys it itself.
        ActivityController<OnboardActivity> screen = Robolectric.buildActivity(OnboardActivity.class).setup();

        // Back within the delay: the camera stays.
        screen.pause().stop();
        // Four seconds in the background, shorter than the disconnect delay, so coming back keeps
        // the session.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        screen.restart().resume();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertSame(device, app.getCurrentAccount());
        // One token left on the camera shows it was never logged out.
        assertEquals(1, cam.tokens().size());

        // In the background with no transfer: the session ends and the camera is logged out.
        screen.pause().stop();
        // Ten seconds in the background with nothing transferring is longer than the delay: the
        // session ends.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(app.getCurrentAccount());
        TestDevices.waitFor(() -> cam.tokens().isEmpty(), 10);
        screen.destroy();
    }

    @Test
    public void backgroundKeepsTheCameraWhileADownloadRunsAndLetsItGoAfter() throws Exception {
        StandInCamera cam = camera(Kind.HTTP, CAM_HOST);
        TestDevices.pointWifiAt(cam);
        DeviceContext device = TestDevices.connect(cam);
        // The phone's storage: 400 MB free (Robolectric reports none unless told).
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // The camera keeps file transfers from finishing, so the download stays running.
        cam.holdFiles(true);
        // The newest item, downloaded at full size from the album.
        AlbumActivity album = launch(AlbumActivity.class, null);
        RefreshGridView refresh = album.findViewById(R.id.gallary_imagine_gridview);
        GridView cells = (GridView) refresh.getContentView();
        TestDevices.waitFor(() -> cells.getCount() > 0, 20);
        AlbumGridFragment grid = (AlbumGridFragment) album.getFragmentManager().findFragmentByTag("grid");
        // A long press on the first cell enters selection mode, which the download button acts on.
        grid.onItemLongClick(null, null, 0, 0);
        album.findViewById(R.id.edit_btn_download).performClick();
        ListView sizes = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // Entry 1 of the size dialog is the full-size download.
        sizes.performItemClick(sizes.getAdapter().getView(1, null, sizes), 1, 1);
        launch(AlbumDownloadActivity.class, awaitStart(AlbumDownloadActivity.class));
        // The download has reached the camera and is being held.
        TestDevices.waitFor(() -> cam.heldFiles() == 1, 20);

        // In the background while the camera holds the download back: the camera stays until it ends.
        for (ActivityController<?> c : screens) {
            c.pause().stop();
        }
        // Ten seconds, longer than the delay the previous test showed ends the session.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertSame(device, app.getCurrentAccount());
        cam.holdFiles(false);
        // Once the held transfer is released and ends, the session closes and the camera is logged
        // out.
        TestDevices.waitFor(() -> app.getCurrentAccount() == null && cam.tokens().isEmpty(), 20);
    }
}
