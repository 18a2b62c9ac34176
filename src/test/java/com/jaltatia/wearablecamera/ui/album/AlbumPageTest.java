package com.jaltatia.wearablecamera.ui.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.TestDevices;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;
import com.jaltatia.wearablecamera.ui.view.LoadingDialog;
import com.jaltatia.wearablecamera.ui.view.ThrottledClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.camera.StandInCamera;

/** The page viewer (AlbumPageActivity) opened from the grid of a stand-in HTTP camera, and a TCP camera's video. */
@RunWith(RobolectricTestRunner.class)
public class AlbumPageTest {

    private StandInCamera cam;
    private ActivityController<AlbumActivity> album;
    private ActivityController<AlbumPageActivity> page;
    private AlbumViewPagerFragment pager;

    @Before
    public void setUp() throws Exception {
        start(StandInCamera.Kind.HTTP);
    }

    /** Starts the stand-in camera of this kind on 127.0.0.15, connects it and opens the album. */
    private void start(StandInCamera.Kind kind) throws Exception {
        cam = StandInCamera.start(kind, "127.0.0.15");
        TestDevices.pointWifiAt(cam);
        TestDevices.connect(cam);
        album = Robolectric.buildActivity(AlbumActivity.class).setup();
    }

    @After
    public void tearDown() {
        if (page != null) {
            page.pause().stop().destroy();
        }
        album.pause().stop().destroy();
        TestDevices.disconnect();
        if (cam != null) {
            cam.stop();
        }
    }

    /** Taps grid cell `position` (oldest first: image, image, video, burst, ...) and opens the viewer. */
    private void openPage(int position) {
        AlbumGridTest.openGrid(album).onItemClick(null, null, position, position);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(position, intent.getIntExtra("img_position", -1));
        page = Robolectric.buildActivity(AlbumPageActivity.class, intent).setup();
        pager = (AlbumViewPagerFragment) page.get().getFragmentManager().findFragmentByTag(AlbumViewPagerFragment.TAG);
        TestDevices.waitFor(() -> pager.pagerAdapter != null && pageView(position) != null, 20);
        assertEquals(cam.mediaUris().get(8 - position), page.get().getCurrentMediaInfo().uri);
    }

    /** The pager's page for the item at index, once laid out. */
    private View pageView(int index) {
        ViewGroup viewPager = pager.getView().findViewById(R.id.img_viewpager);
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View v = viewPager.getChildAt(i);
            if (v.getTag() instanceof ItemTag && ((ItemTag) v.getTag()).index == index) {
                return v;
            }
        }
        return null;
    }

    /** Taps a view once its details have loaded (it then has a click listener). */
    private void tapWhenReady(View v) {
        TestDevices.waitFor(v::hasOnClickListeners, 20);
        ThrottledClickListener.lastClickTime = 0;
        v.performClick();
    }

    /** Taps the play button of the video page at index; returns the player it opens. */
    private AlbumVideoFragment playVideo(int index) {
        tapWhenReady(pageView(index).findViewById(R.id.screen_nail_video_player_imgvu));
        TestDevices.waitFor(() -> page.get().getFragmentManager().findFragmentByTag(AlbumVideoFragment.TAG) != null, 10);
        return (AlbumVideoFragment) page.get().getFragmentManager().findFragmentByTag(AlbumVideoFragment.TAG);
    }

    private String text(int id) {
        return ((TextView) page.get().findViewById(id)).getText().toString();
    }

    /** Lets the given real time pass, idling the main looper. */
    private static void idle(long ms) {
        long until = System.currentTimeMillis() + ms;
        TestDevices.waitFor(() -> System.currentTimeMillis() > until, 1 + ms / 1000.0);
    }

    @Test
    public void photoShowsWithItsInfo() {
        openPage(0);
        String uri = page.get().getCurrentMediaInfo().uri;
        ImageView photo = pageView(0).findViewById(R.id.media_sreennail);
        TestDevices.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable, 20);
        assertEquals(320, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth()); // the -screen JPEG

        page.get().findViewById(R.id.albums_navigation_item_info).performClick();
        TestDevices.waitFor(() -> text(R.id.albums_name_textvu).equals(cam.item("", uri).fileName), 20);
        assertTrue(text(R.id.albums_size_textvu).startsWith("640x480"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(cam.item("", uri).created / 1000 * 1000)),
                text(R.id.albums_time_textvu));
    }

    @Test
    public void videoPlaysPausesAndSeeksThroughItsControls() {
        openPage(6); // the time-lapse video: no audio, so the software decoder, which keeps the video's pace
        String uri = page.get().getCurrentMediaInfo().uri;
        AlbumVideoFragment player = playVideo(6);
        assertEquals("http://127.0.0.15:9999/playback/" + uri + "-screen", player.getArguments().getString("video_uri"));
        TestDevices.waitFor(() -> player.videoView.getCurrentPosition() > 0, 20);
        assertEquals(View.GONE, player.progressView.getVisibility());

        // Pause: the button turns to play and the position holds.
        ImageButton pause = player.controlPanel.findViewById(R.id.pause);
        pause.performClick();
        assertEquals(R.drawable.icon_album_media_controller_play, shadowOf(pause.getDrawable()).getCreatedFromResId());
        idle(100);
        long held = player.videoView.getCurrentPosition();
        idle(300);
        assertEquals(held, player.videoView.getCurrentPosition());

        // A tap on the thumb where it stands, before any drag: the button still shows play. The seek
        // goes on from the bar's place, and the video runs to its end (2000 ms), where it stops.
        SeekBar bar = player.controlPanel.findViewById(R.id.mediacontroller_progress);
        tapBar(bar, bar.getProgress());
        assertEquals(R.drawable.icon_album_media_controller_play, shadowOf(pause.getDrawable()).getCreatedFromResId());
        TestDevices.waitFor(() -> player.videoView.getCurrentPosition() == 2000, 10);

        // A tap in the middle of the progress bar (1000 ms of 2000, a key frame): it plays on from there.
        tapBar(bar, 500);
        TestDevices.waitFor(() -> player.videoView.getCurrentPosition() != 2000, 5);
        assertTrue("position " + player.videoView.getCurrentPosition(), player.videoView.getCurrentPosition() >= 1000);
    }

    /** A finger's tap on the progress bar where it shows this progress (of 1000). */
    private static void tapBar(SeekBar bar, int progress) {
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / 1000f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    @Test
    public void videoShowsTheErrorWhenTheCameraIsGone() {
        openPage(6);
        TestDevices.waitFor(pageView(6).findViewById(R.id.screen_nail_video_player_imgvu)::hasOnClickListeners, 20);
        cam.stop();
        AlbumVideoFragment player = playVideo(6);
        TestDevices.waitFor(() -> page.get().findViewById(R.id.video_error_text).isShown(), 10);
        assertEquals("The video cannot be played. Tap to go back.", text(R.id.video_error_text));
        assertEquals(View.GONE, player.progressView.getVisibility());
    }

    @Test
    public void tcpCameraVideoPlaysOverRtspToItsEnd() throws Exception {
        tearDown();
        start(StandInCamera.Kind.TCP);
        openPage(6); // the time-lapse video, as on the HTTP camera
        String uri = page.get().getCurrentMediaInfo().uri;
        AlbumVideoFragment player = playVideo(6);
        assertEquals("rtsp://127.0.0.15/DCIM/" + cam.item("", uri).fileName, player.getArguments().getString("video_uri"));
        // Frames decode: the clock moves while it plays. The video tells its length (2 s); at its end
        // the player stops there and shows the play button.
        TestDevices.waitFor(() -> player.videoView.getCurrentPosition() > 0 && player.videoView.getCurrentPosition() < 2000, 20);
        ImageButton pause = player.controlPanel.findViewById(R.id.pause);
        TestDevices.waitFor(() -> player.videoView.getDuration() == 2000 && player.videoView.getCurrentPosition() == 2000
                && shadowOf(pause.getDrawable()).getCreatedFromResId() == R.drawable.icon_album_media_controller_play, 20);
    }

    @Test
    public void burstOpensWithItsShots() {
        openPage(3);
        String burst = page.get().getCurrentMediaInfo().uri;
        tapWhenReady(pageView(3).findViewById(R.id.screen_nail_burst_imgvu));
        TestDevices.waitFor(() -> page.get().getFragmentManager().findFragmentByTag(AlbumPageBurstFragment.TAG) != null, 20);
        AlbumPageBurstFragment shots = (AlbumPageBurstFragment) page.get().getFragmentManager().findFragmentByTag(AlbumPageBurstFragment.TAG);
        TestDevices.waitFor(shots::isVisible, 10);
        List<String> expected = new ArrayList<>(), shown = new ArrayList<>();
        for (StandInCamera.Item shot : cam.item("", burst).members) {
            expected.add(shot.uri);
        }
        for (Object shot : shots.burstList) {
            shown.add(((MediaInfo) shot).uri);
        }
        assertEquals(expected, shown);
    }

    @Test
    public void burstWhoseShotsCannotBeFetchedShowsTheErrorAndNoSpinner() {
        openPage(3);
        View burst = pageView(3).findViewById(R.id.screen_nail_burst_imgvu);
        TestDevices.waitFor(burst::hasOnClickListeners, 20);
        cam.stop();
        tapWhenReady(burst);
        TestDevices.waitFor(() -> ShadowToast.getLatestToast() != null, 20);
        assertEquals("Could not get the burst photos",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString());
        // The spinner is gone (the lost camera's alert may stand over the page).
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof LoadingDialog && dialog.isShowing());
        }
    }
}
