package com.jaltatia.wearablecamera.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.TestDevices;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.ui.onboard.OnboardActivity;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;
import com.jaltatia.wearablecamera.ui.view.TPModeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.camera.StandInCamera;

/** The live screen of a connected stand-in camera: preview, capture, mode switch, status. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

    /**
     * The TCP test swaps in a new camera here, so tearDown stops whichever one is current.
     */
    private StandInCamera cam;
    private DeviceContext device;
    private ActivityController<MainActivity> activity;
    /**
     * Set by open; view, state and pickMode dereference it, so they work only after open.
     */
    private LiveViewFragment live;

    @Before
    public void setUp() throws Exception {
        cam = StandInCamera.start(StandInCamera.Kind.HTTP, "127.0.0.14");
        cam.setFreeSpaceKb(2048L * 100); // 100 photos or 200 s of video left
        cam.setBattery(50, false);
        TestDevices.pointWifiAt(cam);
        device = TestDevices.connect(cam);
    }

    /** Opens the main screen from onboarding, in the mode the screen was last left in (null: none). */
    private void open(String lastMode) {
        // With null, no mode is stored and the screen opens in record mode, which
        // mainScreenShowsBatteryRemainingAndPlaysPreview asserts.
        if (lastMode != null) {
            device.getExtras().putString("mode", lastMode);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("type", "normal");
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // In the wait that follows, the live-client count is required only for cameras other than
        // TCP; a TCP camera passes that clause as it stands.
        live = (LiveViewFragment) activity.get().getFragmentManager().findFragmentByTag(LiveViewFragment.TAG);
        // Ready once the preview plays: the player reads the stand-in's live stream and decodes it.
        TestDevices.waitFor(() -> live.controller.strategy instanceof MainLiveMode
                && (cam.kind() == StandInCamera.Kind.TCP || cam.liveClients() > 0)
                && live.getVideoView().isPlaying() && view(R.id.liveview_main_imgvu).isEnabled(), 20);
    }

    @After
    public void tearDown() {
        // Null when a test fails before open builds the activity.
        if (activity != null) {
            activity.pause().stop().destroy();
        }
        TestDevices.disconnect();
        if (cam != null) {
            cam.stop();
        }
    }

    /**
     * The generic return type is fixed by the caller's variable, so a wrong view type fails with a
     * ClassCastException at the call site.
     */
    private <T extends View> T view(int id) {
        return live.getView().findViewById(id);
    }

    private LiveState state() {
        // Read through the controller's current strategy, so after a mode switch it reflects the
        // new strategy's model.
        return live.controller.strategy.getModel().currentState;
    }

    /** Taps the mode item with this value; a capture mode is set on the camera, then the screen is ready again. */
    private void pickMode(int listId, String value) {
        TPModeLayout list = view(listId);
        list.findViewWithTag(value).performClick();
        // Only the capture-mode strip waits for the camera here; a tap in the item list returns at
        // once, so its callers wait for the setting themselves.
        if (listId == R.id.liveview_mode_list) {
            TestDevices.waitFor(() -> value.equals(cam.setting("capture_mode")), 10);
            try {
                // The timeout's AssertionError is replaced by one carrying the current state, to
                // show where the screen got stuck.
                TestDevices.waitFor(() -> state().isStopped() && !state().isWaiting()
                        && view(R.id.liveview_main_imgvu).isEnabled(), 10);
            } catch (AssertionError e) {
                throw new AssertionError("screen still locked after switching mode (" + state() + ")");
            }
        }
    }

    /** Taps the shutter once the screen allows it. */
    private void shutter() {
        TestDevices.waitFor(() -> view(R.id.liveview_main_imgvu).isEnabled(), 10);
        view(R.id.liveview_main_imgvu).performClick();
    }

    private void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        // A single event at (1, 1) with no meta state; it is recycled after dispatch to return it
        // to the MotionEvent pool.
        MotionEvent e = MotionEvent.obtain(now, now, action, 1, 1, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void mainScreenShowsBatteryRemainingAndPlaysPreview() {
        open(null);
        ImageView battery = view(R.id.liveview_battery_imgvu);
        TextView info = view(R.id.liveview_info_tv);
        // 50 % gives icon (50 + 4) / 8 - 1 = 5; record mode shows the 200 s of video left.
        TestDevices.waitFor(() -> battery.getVisibility() == View.VISIBLE
                && shadowOf(battery.getDrawable()).getCreatedFromResId() == R.drawable.icon_liveview_battery_5, 15);
        // 00:03:20 is the 200 s left (3 × 60 + 20), with 00:00:00 recorded so far.
        TestDevices.waitFor(() -> "00:00:00/00:03:20".equals(info.getText().toString()), 10);
        assertEquals("record", cam.setting("capture_mode"));
    }

    @Test
    public void tcpCameraPreviewPlaysOverRtspPastTheEndOfItsClip() throws Exception {
        // The HTTP camera from setUp is disconnected and stopped first, so the TCP camera can
        // start on the same address.
        TestDevices.disconnect();
        cam.stop();
        cam = StandInCamera.start(StandInCamera.Kind.TCP, "127.0.0.14");
        TestDevices.pointWifiAt(cam);
        device = TestDevices.connect(cam);
        open(null);
        // rtsp://127.0.0.14/live: the position is that of the frames decoded, past the stand-in's 2 s clip
        // only while it loops the clip for the watching player.
        TestDevices.waitFor(() -> live.getVideoView().getCurrentPosition() > 3000, 15);
        assertTrue(live.getVideoView().isPlaying());
    }

    @Test
    public void shutterStartsAndStopsAVideo() {
        open(null);
        // Snapshot of the item list; each capture test expects exactly one more item afterwards.
        List<String> before = cam.mediaUris();
        // The screen opens in record mode: the first tap starts recording, the second stops it.
        shutter();
        TestDevices.waitFor(() -> "record".equals(cam.taskType()) && "running".equals(cam.taskStatus())
                && state().isConnecting(), 10);
        shutter();
        // Stopping ends the task; the new item is then at index 0, where the next line looks for
        // it.
        TestDevices.waitFor(() -> cam.mediaUris().size() == before.size() + 1 && state().isStopped(), 10);
        assertTrue(cam.mediaUris().get(0).contains("-video-"));
    }

    @Test
    public void shutterTakesAPhoto() {
        open("single");
        List<String> before = cam.mediaUris();
        shutter();
        TestDevices.waitFor(() -> cam.mediaUris().size() == before.size() + 1 && state().isStopped(), 10);
        assertTrue(cam.mediaUris().get(0).contains("-image-"));
    }

    @Test
    public void longPressTakesABurstUntilTheShutterIsLetGo() {
        open("single");
        List<String> before = cam.mediaUris();
        View shutter = view(R.id.liveview_main_imgvu);
        // A down with no up holds the shutter, which starts a burst task instead of a single
        // photo.
        touch(shutter, MotionEvent.ACTION_DOWN);
        TestDevices.waitFor(() -> "burst".equals(cam.taskType()) && "running".equals(cam.taskStatus())
                && state().isConnecting(), 10);
        // Waits until the state has counted at least two switches before release; the burst item
        // is then expected to hold two or more shots.
        TestDevices.waitFor(() -> state().switchCount >= 2, 10);
        touch(shutter, MotionEvent.ACTION_UP);
        TestDevices.waitFor(() -> cam.mediaUris().size() == before.size() + 1, 10);
        String burst = cam.mediaUris().get(0);
        assertTrue(burst.contains("-burst-"));
        assertTrue(cam.item("", burst).members.size() >= 2);
    }

    @Test
    public void shutterInTimeLapseModeMakesOneTimeLapseItem() {
        open("elapsed");
        List<String> before = cam.mediaUris();
        shutter();
        TestDevices.waitFor(() -> "elapsed".equals(cam.taskType()) && "running".equals(cam.taskStatus())
                && state().isConnecting(), 10);
        shutter();
        TestDevices.waitFor(() -> cam.mediaUris().size() == before.size() + 1 && state().isStopped(), 10);
        assertTrue(cam.mediaUris().get(0).contains("-elapsed-"));
    }

    @Test
    public void modeStripSwitchesTheCameraToPhotos() {
        open(null);
        pickMode(R.id.liveview_mode_list, "single");
        // Photo mode shows photos taken / left: 4 photos and a burst of 5.
        TextView info = view(R.id.liveview_info_tv);
        TestDevices.waitFor(() -> "9/100".equals(info.getText().toString()), 10);
    }

    @Test
    public void timeLapseIntervalPickerSetsInterval() {
        open("elapsed");
        // The stored mode "elapsed" reaches the camera during open, before any tap.
        assertEquals("elapsed", cam.setting("capture_mode"));
        TextView timing = view(R.id.liveview_timing_tv);
        // The interval is shown in seconds with an "s" suffix: 5 before the pick, 10 after.
        assertEquals("5s", timing.getText().toString());
        timing.performClick();
        assertEquals(View.VISIBLE, view(R.id.liveview_mode_item_list).getVisibility());
        pickMode(R.id.liveview_mode_item_list, "10");
        // The interval setting is compared as a Long, so the expected value is boxed as one.
        TestDevices.waitFor(() -> Long.valueOf(10).equals(cam.setting("elapsed_frame_interval")), 10);
        assertEquals("10s", timing.getText().toString());
        // Once an interval is picked, the item list gives way to the mode strip again.
        assertEquals(View.VISIBLE, view(R.id.liveview_mode_list).getVisibility());
    }

    @Test
    public void overheatShowsWarningAndLostConnectionReturnsToOnboarding() {
        open(null);
        cam.setTemperature(70);
        // The battery is polled every 10 s.
        TestDevices.waitFor(() -> shownText(R.string.device_temperature_exception) != null, 15);
        // The overheat warning is dismissed through its first button before the connection is cut.
        shownText(R.string.device_temperature_exception).getFirstButton().performClick();

        cam.stop();
        TestDevices.waitFor(() -> shownText(R.string.lost_connect) != null, 15);
        TPAlertDialog dialog = shownText(R.string.lost_connect);
        dialog.getFirstButton().performClick();
        // The onboarding activity is only recorded as started, so its intent is read from the
        // activity's shadow.
        Intent next = shadowOf(activity.get()).getNextStartedActivity();
        assertEquals(OnboardActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The showing alert dialog whose message is this string, or null. */
    private TPAlertDialog shownText(int resId) {
        String want = activity.get().getString(resId);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // ShadowDialog keeps every dialog ever shown, so isShowing drops those already
            // dismissed.
            if (d instanceof TPAlertDialog && d.isShowing()) {
                // The null check skips alert dialogs that have no message view.
                TextView msg = d.findViewById(R.id.dialog_msg_tv);
                if (msg != null && want.equals(msg.getText().toString())) {
                    return (TPAlertDialog) d;
                }
            }
        }
        return null;
    }
}
