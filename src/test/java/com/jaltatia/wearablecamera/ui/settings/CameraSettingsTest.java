package com.jaltatia.wearablecamera.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.TestDevices;
import com.jaltatia.wearablecamera.ui.live.MainActivity;
import com.jaltatia.wearablecamera.ui.onboard.OnboardActivity;
import com.jaltatia.wearablecamera.ui.view.LoadingDialog;
import com.jaltatia.wearablecamera.ui.view.SlipButton;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.camera.StandInCamera;
import standin.camera.StandInCamera.Kind;

/** The camera and dock settings pages against the stand-in as the current account. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {

    private final List<StandInCamera> cams = new ArrayList<>();
    /**
     * Set only by show; it stays null when a test fails before a screen is built, which is why
     * tearDown checks for null.
     */
    private ActivityController<CameraSettingActivity> screen;
    private StandInCamera cam;

    @After
    public void tearDown() {
        // The dock test destroys its MainActivity itself, because only this settings controller is
        // ended here.
        if (screen != null) {
            screen.get().finish();
            screen.pause().stop().destroy();
        }
        // also releases the Wi-Fi manager, which stops the reconnects that reset and Wi-Fi changes start
        TestDevices.disconnect();
        for (StandInCamera c : cams) {
            c.stop();
        }
    }

    /** The stand-in as the current account and its settings screen open on the page list. */
    private CameraSettingActivity open(Kind kind, String host) throws Exception {
        connect(kind, host);
        return show(new Intent());
    }

    /** Starts the stand-in and makes it the current account. */
    private void connect(Kind kind, String host) throws Exception {
        cam = StandInCamera.start(kind, host);
        cams.add(cam);
        TestDevices.pointWifiAt(cam);
        TestDevices.connect(cam);
    }

    /** The settings screen, started by the given intent. */
    private CameraSettingActivity show(Intent intent) {
        // setup() takes the activity through create, start and resume; the idle below then runs
        // the main-looper tasks already due, so the first values are on the page before any
        // assertion.
        screen = Robolectric.buildActivity(CameraSettingActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return screen.get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Advancing the looper clock by one second also runs work the click posted with a delay,
        // such as a page switch.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean loadingShown() {
        // Only the newest dialog is checked, so an alert opened after a loading dialog makes this
        // return false even if the loading dialog is still up.
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof LoadingDialog && d.isShowing();
    }

    private static TPAlertDialog confirm() {
        // The cast below depends on this wait, which ends only once the newest dialog is a
        // TPAlertDialog that is showing; the limit given is 5.
        TestDevices.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TPAlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5);
        return (TPAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A finger slides the switch to its right (on) or left (off) end. */
    private static void slide(SlipButton sb, boolean on) {
        long t = SystemClock.uptimeMillis();
        // The down and up events share downTime t, with the up 50 ms later and no move events
        // between them. For on, the up lands at x 10000, far to the right; for off it lands at x
        // 0.
        sb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        sb.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, on ? 10000 : 0, 1, 0));
    }

    /** The reset reply: 10 s later the loading closes and onboarding starts afresh. */
    private static void assertRestartsToOnboarding(CameraSettingActivity a) {
        // Waits (limit 20) until the activity reports its dialog blocked; the loading dialog must
        // already be showing at that point.
        TestDevices.waitFor(a::isDialogBlocked, 20);
        assertTrue(loadingShown());
        // Moves the looper clock on 10 s so the delayed step runs: the loading closes and the
        // onboarding intent is recorded.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertFalse(loadingShown());
        // Takes the next recorded start intent; if nothing was started it is null and the next
        // line fails with a NullPointerException.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OnboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /** What the activity's back does on a phone: the sub-page pops and the list refreshes. */
    private static void backToList(Activity a) {
        // popBackStackImmediate returns false when nothing is on the back stack, so the assert
        // also proves that a sub-page was open.
        assertTrue(a.getFragmentManager().popBackStackImmediate());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void pageShowsTheCameraValuesAndAChosenResolutionReachesIt() throws Exception {
        CameraSettingActivity a = open(Kind.HTTP, "127.0.0.17");
        assertEquals("1920x1080", text(a, R.id.setting_capture_resolution_tv));
        assertEquals("ntsc", text(a, R.id.setting_capture_mode_tv));
        assertEquals("Center", text(a, R.id.setting_camera_measurement_tv));
        assertEquals(cam.wifiSsid(), text(a, R.id.setting_camera_wifi_tv));

        // firmware on the page (after the update check), model and name on the device info page
        TestDevices.waitFor(() -> text(a, R.id.setting_camera_fwver_tv).length() > 0, 20);
        assertEquals(cam.swVersion(), text(a, R.id.setting_camera_fwver_tv));
        click(a, R.id.setting_device_info_linear);
        assertEquals("02:00:00:00:00:11", text(a, R.id.device_mac_address_tv));
        // This is the model Discovery.reply reports for any kind other than DOCK.
        assertEquals("WC-100", text(a, R.id.device_product_type_tv));
        assertEquals("Stand-in Camera", text(a, R.id.device_product_name_tv));
        backToList(a);

        click(a, R.id.setting_capture_resolution_linear);
        ListView choices = a.findViewById(R.id.lv_choose_setting);
        // Three resolutions are offered; position 1 is 1280x720, which performItemClick picks with
        // position 1 and id 1.
        assertEquals(3, choices.getAdapter().getCount());
        assertEquals("1280x720", choices.getAdapter().getItem(1));
        choices.performItemClick(null, 1, 1);
        assertTrue(loadingShown());
        TestDevices.waitFor(() -> !loadingShown(), 20);
        // 1280L, not 1280, because assertEquals(Object, Object) uses equals, and a Long never
        // equals an Integer.
        assertEquals(1280L, ((Map<?, ?>) cam.setting("video_resolution")).get("width"));
        assertEquals(720L, ((Map<?, ?>) cam.setting("video_resolution")).get("height"));
        backToList(a);
        // The list shows the new resolution only after the return from the sub-page.
        assertEquals("1280x720", text(a, R.id.setting_capture_resolution_tv));
    }

    @Test
    public void timestampSwitchReachesTheCameraAndClosesLoading() throws Exception {
        CameraSettingActivity a = open(Kind.HTTP, "127.0.0.17");
        SlipButton stamp = a.findViewById(R.id.setting_capture_timestamp_btn);
        SlipButton calib = a.findViewById(R.id.setting_camera_adjust_btn);
        slide(stamp, true);
        assertTrue(loadingShown());
        TestDevices.waitFor(() -> !loadingShown(), 20);
        assertEquals("on", cam.setting("video_timestamp"));
        assertEquals("on", cam.setting("photo_timestamp"));
        assertTrue(stamp.isChecked());

        // Calibration excludes the timestamps: asked first; declined, the switch goes back.
        slide(calib, true);
        TPAlertDialog ask = confirm();
        ask.getFirstButton().performClick();
        assertFalse(calib.isChecked());
        assertEquals("off", cam.setting("calib_warp"));
        slide(calib, true);
        confirm().getSecondButton().performClick();
        TestDevices.waitFor(() -> !loadingShown(), 20);
        assertEquals("on", cam.setting("calib_warp"));
        assertEquals("off", cam.setting("video_timestamp"));
        assertTrue(calib.isChecked());
        assertFalse(stamp.isChecked());
    }

    @Test
    public void storageShowsTheSpaceAndFormatEmptiesTheAlbum() throws Exception {
        CameraSettingActivity a = open(Kind.HTTP, "127.0.0.17");
        // 1024 × 1024 kB is 1 GB free out of the 8.00 G total, so the page must show 1.00 G free
        // and 8.00 − 1.00 = 7.00 G used.
        cam.setFreeSpaceKb(1024L * 1024);
        click(a, R.id.setting_camera_storage_linear);
        // The used-space field is waited on explicitly, since it may still be empty when the
        // loading dialog closes.
        TestDevices.waitFor(() -> !loadingShown() && text(a, R.id.storage_used_space_tv).length() > 0, 20);
        assertEquals("8.00 G", text(a, R.id.storage_total_space_tv));
        assertEquals("1.00 G", text(a, R.id.storage_free_space_tv));
        assertEquals("7.00 G", text(a, R.id.storage_used_space_tv));

        // Null drops the 1 GB figure set above; the final wait expects free space after the format
        // to equal the 8.00 G total.
        cam.setFreeSpaceKb(null);
        click(a, R.id.storage_format_sdcard);
        confirm().getSecondButton().performClick();
        TestDevices.waitFor(() -> cam.mediaUris().isEmpty(), 20);
        TestDevices.waitFor(() -> !loadingShown()
                && text(a, R.id.storage_free_space_tv).equals("8.00 G"), 20);
    }

    @Test
    public void resetRestoresTheDefaultsAndReturnsToOnboarding() throws Exception {
        CameraSettingActivity a = open(Kind.TCP, "127.0.0.17");
        assertEquals("Center", text(a, R.id.setting_camera_measurement_tv));
        // PAL is set first so that reading NTSC later proves the reset rewrote the default, rather
        // than finding the starting value.
        cam.putSetting("system_type", "PAL");
        click(a, R.id.setting_device_reset_linear);
        confirm().getSecondButton().performClick();
        TestDevices.waitFor(() -> "NTSC".equals(cam.setting("system_type")), 20);
        // Exactly one restart: a repeated reset request would make this 2.
        assertEquals(1, cam.restarts());
        assertRestartsToOnboarding(a);
    }

    @Test
    public void wifiNameAndPasswordReachTheCameraWhichRestartsItsWifi() throws Exception {
        CameraSettingActivity a = open(Kind.HTTP, "127.0.0.17");
        click(a, R.id.setting_camera_wifi_linear);
        EditText ssid = a.findViewById(R.id.setting_wifi_ssid_et);
        EditText pwd = a.findViewById(R.id.setting_wifi_pwd_et);
        assertEquals(cam.wifiSsid(), ssid.getText().toString());
        ssid.setText("ACME_CAM_Office");
        pwd.setText("secret123");
        click(a, R.id.nvg_fin_tv);
        // Saving asks for confirmation; the second button sends the new credentials.
        confirm().getSecondButton().performClick();
        TestDevices.waitFor(() -> cam.wifiRestarts() == 1, 20);
        assertEquals("ACME_CAM_Office", cam.wifiSsid());
        assertEquals("secret123", cam.wifiPassword());
    }

    @Test
    public void dockChargerPageOpensFromTheCollectionsAndResets() throws Exception {
        connect(Kind.DOCK, "127.0.0.27");
        // The dock becomes the current account before MainActivity is built, so its collections
        // list loads from the dock.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("type", "normal")).setup();
        ListView collections = main.get().findViewById(R.id.collection_list);
        // The options button is clicked only after the list holds both entries from the dock.
        TestDevices.waitFor(() -> collections.getCount() == 2, 20);
        click(main.get(), R.id.nvg_opt_img);
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        // Destroyed here by hand, since tearDown ends only the settings screen held in screen.
        main.pause().stop().destroy();
        assertEquals(CameraSettingActivity.class.getName(), next.getComponent().getClassName());
        // The settings screen is built from the exact intent MainActivity started, so whatever
        // that intent carries opens the dock page.
        CameraSettingActivity a = show(next);
        assertEquals("Dock settings", text(a, R.id.nvg_title_tv));
        assertEquals(cam.wifiSsid(), text(a, R.id.setting_charger_wifi_tv));
        TestDevices.waitFor(() -> text(a, R.id.setting_dock_fwver_tv).equals(cam.swVersion()), 20);
        click(a, R.id.setting_device_reset_linear);
        confirm().getSecondButton().performClick();
        TestDevices.waitFor(() -> cam.restarts() == 1, 20);
        assertRestartsToOnboarding(a);
    }
}
