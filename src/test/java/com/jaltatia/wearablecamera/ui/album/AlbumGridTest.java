package com.jaltatia.wearablecamera.ui.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.TestDevices;
import com.jaltatia.wearablecamera.ui.view.AlbumListItem;
import com.jaltatia.wearablecamera.ui.view.ListDialog;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.camera.StandInCamera;

/** The album grid and categories of a connected stand-in HTTP camera, and editing: select, lock, delete. */
@RunWith(RobolectricTestRunner.class)
public class AlbumGridTest {

    private StandInCamera cam;
    private ActivityController<AlbumActivity> album;
    private ActivityController<AlbumPageActivity> page;

    @Before
    public void setUp() throws Exception {
        cam = StandInCamera.start(StandInCamera.Kind.HTTP, "127.0.0.15");
        TestDevices.pointWifiAt(cam);
        TestDevices.connect(cam);
    }

    @After
    public void tearDown() {
        if (page != null) {
            page.pause().stop().destroy();
        }
        if (album != null) {
            album.pause().stop().destroy();
        }
        TestDevices.disconnect();
        if (cam != null) {
            cam.stop();
        }
    }

    /** Opens the album and waits for the grid's first load; returns the grid fragment. */
    public static AlbumGridFragment openGrid(ActivityController<AlbumActivity> album) {
        AlbumGridFragment grid = (AlbumGridFragment) album.get().getFragmentManager().findFragmentByTag("grid");
        TestDevices.waitFor(() -> grid.items != null && grid.items.size() > 0 && grid.pendingAction == 0, 20);
        return grid;
    }

    /** The uris the grid shows, in grid order. */
    public static List<String> uris(AlbumGridFragment grid) {
        List<String> out = new ArrayList<>();
        for (Object o : grid.items) {
            out.add(((AlbumItem) o).media.uri);
        }
        return out;
    }

    /** Uris oldest first, as the grid shows them. */
    private static List<String> oldestFirst(List<String> newestFirst) {
        List<String> l = new ArrayList<>(newestFirst);
        Collections.reverse(l);
        return l;
    }

    /** What the grid shows from a position on: each date header's title, then each cell's uri. */
    private static List<String> shown(StickyGridHeadersGridView cells, int from) {
        List<String> out = new ArrayList<>();
        for (int i = from; i < cells.getCount(); i++) {
            Object item = cells.getAdapter().getItem(i);
            Object header = item == null ? cells.getAdapter().getView(i, null, cells).getTag() : null;
            if (item != null) {
                out.add(((AlbumItem) item).media.uri);
            } else if (header instanceof View) {
                out.add(((TextView) ((View) header).findViewById(R.id.header)).getText().toString());
            }
        }
        return out;
    }

    /** Uris oldest first with a "yyyy-MM-dd" header before each date's first one. */
    private static List<String> withHeaders(List<String> uris) {
        List<String> out = new ArrayList<>();
        String date = null;
        for (String u : uris) {
            if (!u.split("-")[0].equals(date)) {
                date = u.split("-")[0];
                out.add(date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8));
            }
            out.add(u);
        }
        return out;
    }

    /** Taps row `row` of the list dialog on top. */
    static void tapDialogRow(int row) {
        ListDialog dialog = (ListDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listview);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    @Test
    public void gridShowsDatesLoadsOlderOnPullAndCountsPerCategory() {
        // The default album spans yesterday and today. Today's items are made 59, so the first
        // load's second full page of 30 reaches into yesterday and is cut back to today.
        String today = cam.mediaUris().get(0).split("-")[0];
        int yesterdays = 0;
        for (String u : cam.mediaUris()) {
            yesterdays += u.startsWith(today) ? 0 : 1;
        }
        int added = 50 + yesterdays;
        for (int i = 0; i < added; i++) {
            cam.addMedia("", "image");
        }
        List<String> all = cam.mediaUris();
        List<String> todays = new ArrayList<>();
        for (String u : all) {
            if (u.startsWith(today)) {
                todays.add(u);
            }
        }
        // A finger on the screen: the window is in touch mode, where the grid selects no row.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        album = Robolectric.buildActivity(AlbumActivity.class).setup();
        AlbumGridFragment grid = openGrid(album);
        StickyGridHeadersGridView cells = (StickyGridHeadersGridView) grid.gridView.getContentView();
        // A full first page goes on paging within its date only.
        assertEquals(withHeaders(oldestFirst(todays)), shown(cells, 0));

        // At the top, a pull down past half the header brings yesterday's items above, under their
        // own header, and the rows on screen stay in place.
        cells.setSelection(0);
        ShadowLooper.idleMainLooper();
        String onTop = shown(cells, cells.getFirstVisiblePosition()).get(0);
        long t = SystemClock.uptimeMillis();
        grid.gridView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 410; y += 20) {
            grid.gridView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        grid.gridView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 410, 0));
        TestDevices.waitFor(() -> grid.pendingAction == 0, 20);
        ShadowLooper.idleMainLooper();
        assertEquals(withHeaders(oldestFirst(all)), shown(cells, 0));
        assertEquals(onTop, shown(cells, cells.getFirstVisiblePosition()).get(0));

        // A video cell shows a frame decoded from the video's thumbnail, at the cell's size
        // (79 px: 4 columns in 320 px), in place of the loading image.
        int video = 0;
        while (cells.getAdapter().getItem(video) == null || !((AlbumItem) cells.getAdapter().getItem(video)).media.uri.contains("-video-")) {
            video++;
        }
        ImageView thumb = cells.getAdapter().getView(video, null, cells).findViewById(R.id.grid_item);
        TestDevices.waitFor(() -> shadowOf(thumb.getDrawable()).getCreatedFromResId() == -1, 20);
        Bitmap frame = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        assertEquals("79x79", frame.getWidth() + "x" + frame.getHeight());

        album.get().findViewById(R.id.top_file).performClick();
        TestDevices.waitFor(() -> album.get().getFragmentManager().findFragmentByTag("categroy") != null, 5);
        AlbumCategoryFragment categories = (AlbumCategoryFragment) album.get().getFragmentManager().findFragmentByTag("categroy");
        TestDevices.waitFor(() -> categories.categories != null && categories.categories.size() == 5
                && ((AlbumSection) categories.categories.get(4)).mediaItems != null, 20);
        String[] types = {"image", "video", "burst", "elapsed", "loop"};
        int[] counts = {4 + added, 2, 1, 1, 1};
        for (int i = 0; i < 5; i++) {
            AlbumSection section = (AlbumSection) categories.categories.get(i);
            assertEquals(types[i], section.date);
            assertEquals(String.valueOf(counts[i]), section.key);
            // Each category shows previews of its own type.
            assertTrue(section.mediaItems[0].uri.contains("-" + types[i] + "-"));
        }
    }

    @Test
    public void selectedItemsAreLockedDeletedAndUnlockedOnTheCamera() {
        album = Robolectric.buildActivity(AlbumActivity.class).setup();
        AlbumGridFragment grid = openGrid(album);
        List<String> shown = uris(grid);
        String a = shown.get(0), b = shown.get(1), c = shown.get(2);

        grid.onItemLongClick(null, null, 2, 2);
        album.get().findViewById(R.id.edit_btn_lock).performClick();
        TestDevices.waitFor(() -> cam.item("", c).locked && ((AlbumItem) grid.items.get(2)).media.locked
                && album.get().findViewById(R.id.edit_bottom_navigator).getVisibility() == View.GONE, 20);

        // a, b and the locked c selected: "Delete only the 2 unlocked items" keeps c.
        grid.onItemLongClick(null, null, 0, 0);
        grid.onItemClick(null, null, 1, 1);
        grid.onItemClick(null, null, 2, 2);
        album.get().findViewById(R.id.edit_btn_delete).performClick();
        tapDialogRow(2);
        TestDevices.waitFor(() -> grid.items.size() == 7 && grid.pendingAction == 0, 20);
        assertEquals("Deleted", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString());
        assertFalse(cam.mediaUris().contains(a));
        assertFalse(cam.mediaUris().contains(b));
        assertEquals(oldestFirst(cam.mediaUris()), uris(grid));

        // c is now first: select it again and unlock it.
        grid.onItemLongClick(null, null, 0, 0);
        album.get().findViewById(R.id.edit_btn_lock).performClick();
        TestDevices.waitFor(() -> !cam.item("", c).locked, 20);
    }

    @Test
    public void gridWithAllItemsDeletedShowsItsEmptyView() {
        album = Robolectric.buildActivity(AlbumActivity.class).setup();
        AlbumGridFragment grid = openGrid(album);
        grid.onItemLongClick(null, null, 0, 0);
        for (int i = 1; i < grid.items.size(); i++) {
            grid.onItemClick(null, null, i, i);
        }
        album.get().findViewById(R.id.edit_btn_delete).performClick();
        tapDialogRow(1);
        TestDevices.waitFor(() -> cam.mediaUris().isEmpty() && grid.items.isEmpty() && grid.pendingAction == 0, 20);
        ShadowLooper.idleMainLooper();
        // The grid's place on screen shows the empty album's text.
        View empty = ((StickyGridHeadersGridView) grid.gridView.getContentView()).getEmptyView();
        assertTrue(empty.getGlobalVisibleRect(new Rect()));
        assertEquals("No photos or videos yet", ((TextView) ((ViewGroup) empty).getChildAt(1)).getText().toString());
    }

    @Test
    public void viewedItemIsLockedThenDeletedThroughTheLockedDialog() {
        album = Robolectric.buildActivity(AlbumActivity.class).setup();
        AlbumGridFragment grid = openGrid(album);
        String uri = uris(grid).get(0);
        grid.onItemClick(null, null, 0, 0);
        page = Robolectric.buildActivity(AlbumPageActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        View lock = page.get().findViewById(R.id.edit_btn_lock);
        TestDevices.waitFor(() -> lock.getTag() != null, 20);
        lock.performClick();
        TestDevices.waitFor(() -> cam.item("", uri).locked && lock.getTag().equals(R.drawable.btn_album_unlock), 20);

        page.get().findViewById(R.id.edit_btn_delete).performClick();
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        assertEquals("This item is locked. Unlock and delete it?", ((AlbumListItem) rows.getAdapter().getItem(0)).text);
        tapDialogRow(1);
        AlbumViewPagerFragment pager = (AlbumViewPagerFragment) page.get().getFragmentManager().findFragmentByTag(AlbumViewPagerFragment.TAG);
        TestDevices.waitFor(() -> cam.item("", uri) == null && pager.mediaList.size() == 8, 20);
    }
}
