package com.jaltatia.wearablecamera.ui.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.TestDevices;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;
import com.jaltatia.wearablecamera.ui.view.AlbumListItem;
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

import java.util.ArrayList;
import java.util.List;

import standin.camera.StandInCamera;

/** Issue 9: the page viewer (AlbumPageActivity) opened from the grid of a stand-in HTTP camera; issue 16: a TCP camera's video. */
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

    @Test
    public void photoShowsWithItsInfoAndVideoPlays() {
        openPage(0);
        String uri = page.get().getCurrentMediaInfo().uri;
        ImageView photo = pageView(0).findViewById(R.id.media_sreennail);
        TestDevices.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable, 20);
        assertEquals(320, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth()); // the -screen JPEG

        page.get().findViewById(R.id.albums_navigation_item_info).performClick();
        TestDevices.waitFor(() -> text(R.id.albums_name_textvu).equals(cam.item("", uri).fileName), 20);
        assertTrue(text(R.id.albums_size_textvu).startsWith("640x480"));
        assertFalse(text(R.id.albums_time_textvu).equals(page.get().getString(R.string.albums_info_loading_text)));

        ((android.support.v4.view.ViewPager) pager.getView().findViewById(R.id.img_viewpager)).setCurrentItem(2);
        TestDevices.waitFor(() -> pageView(2) != null, 20);
        MediaInfo video = page.get().getCurrentMediaInfo();
        assertTrue(video.uri.contains("-video-"));
        AlbumVideoFragment player = playVideo(2);
        assertEquals("http://127.0.0.15:9999/playback/" + video.uri + "-screen", player.getArguments().getString("video_uri"));
        TestDevices.waitFor(() -> player.videoView != null && player.videoView.getCurrentPosition() > 0, 20);
        assertEquals(View.GONE, player.progressView.getVisibility());
    }

    @Test
    public void tcpCameraVideoPlaysOverRtspToItsEnd() throws Exception {
        tearDown();
        start(StandInCamera.Kind.TCP);
        openPage(2);
        String uri = page.get().getCurrentMediaInfo().uri;
        AlbumVideoFragment player = playVideo(2);
        assertEquals("rtsp://127.0.0.15/DCIM/" + cam.item("", uri).fileName, player.getArguments().getString("video_uri"));
        // The video tells its length (2 s); at its end the player stops there and shows the play button.
        ImageButton pause = player.controlPanel.findViewById(R.id.pause);
        TestDevices.waitFor(() -> player.videoView.getDuration() == 2000 && player.videoView.getCurrentPosition() == 2000
                && shadowOf(pause.getDrawable()).getCreatedFromResId() == R.drawable.icon_album_media_controller_play, 20);
    }

    @Test
    public void burstOpensWithItsShotsThenLockedItemIsDeletedThroughTheLockedDialog() {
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
        // Back, as Activity.onBackPressed does it (Robolectric's shadow only finishes).
        page.get().getFragmentManager().popBackStackImmediate();
        TestDevices.waitFor(pager::isVisible, 10);

        page.get().findViewById(R.id.edit_btn_lock).performClick();
        TestDevices.waitFor(() -> cam.item("", burst).locked
                && page.get().findViewById(R.id.edit_btn_lock).getTag().equals(R.drawable.btn_album_unlock), 20);
        page.get().findViewById(R.id.edit_btn_delete).performClick();
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        assertEquals(page.get().getString(R.string.delete_single_confirm_ask_with_locked),
                ((AlbumListItem) rows.getAdapter().getItem(0)).text);
        AlbumGridTest.tapDialogRow(1);
        TestDevices.waitFor(() -> cam.item("", burst) == null && pager.mediaList.size() == 8, 20);
        assertFalse(cam.mediaUris().contains(burst));
    }
}
