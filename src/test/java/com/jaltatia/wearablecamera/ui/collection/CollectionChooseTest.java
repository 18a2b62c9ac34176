/*
 * Drives the collection chooser in MainActivity against a DOCK StandInCamera that holds two
 * collections. The one test waits for both rows, opens "Camera A" and checks that the album grid
 * lists that collection's items, then long-presses "Camera B", confirms, and waits until both the
 * dock and the list drop it. setUp connects to the dock before any activity is built; tearDown
 * destroys the album, then the main screen, before disconnecting and stopping the dock.
 */
package com.jaltatia.wearablecamera.ui.collection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.TestDevices;
import com.jaltatia.wearablecamera.core.download.MediaCollection;
import com.jaltatia.wearablecamera.ui.album.AlbumActivity;
import com.jaltatia.wearablecamera.ui.album.AlbumGridTest;
import com.jaltatia.wearablecamera.ui.live.MainActivity;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;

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
import java.util.Collections;
import java.util.List;

import standin.camera.StandInCamera;

/** A dock's collections in the chooser (MainActivity): list, open, delete. */
@RunWith(RobolectricTestRunner.class)
public class CollectionChooseTest {

    /**
     * Assigned only once start returns; if start throws, it stays null and tearDown skips stop.
     */
    private StandInCamera dock;
    private ActivityController<MainActivity> main;
    /**
     * Built only when the test opens a collection, and set back to null once that album is closed,
     * so tearDown never destroys it a second time.
     */
    private ActivityController<AlbumActivity> album;

    @Before
    public void setUp() throws Exception {
        dock = StandInCamera.start(StandInCamera.Kind.DOCK, "127.0.0.25");
        TestDevices.pointWifiAt(dock);
        TestDevices.connect(dock);
    }

    @After
    public void tearDown() {
        if (album != null) {
            album.pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
        TestDevices.disconnect();
        if (dock != null) {
            dock.stop();
        }
    }

    /**
     * Finds a row by collection name instead of assuming an order: with two rows, "Camera B" may
     * sit at 0 or 1. A missing name fails the test with an AssertionError naming it.
     */
    private int row(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((MediaCollection) list.getItemAtPosition(i)).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void collectionsAreListedOpenedAndDeleted() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", "normal");
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        CollectionChooseFragment chooser = (CollectionChooseFragment) main.get().getFragmentManager()
                .findFragmentByTag(CollectionChooseFragment.TAG);
        ListView list = chooser.getView().findViewById(R.id.collection_list);
        // The second argument of waitFor is in seconds, so the list has up to 20 s to fill from
        // the dock.
        TestDevices.waitFor(() -> list.getCount() == 2, 20);

        // Open Camera A: the album lists that collection's items.
        int a = row(list, "Camera A");
        // A fresh row view from the adapter is passed in, with the position doubling as the item
        // id, so the click reaches the list's item-click listener.
        list.performItemClick(list.getAdapter().getView(a, null, list), a, a);
        // Under Robolectric the started activity is only recorded, so its intent is read back here
        // and the album is built from it by hand.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), opened.getComponent().getClassName());
        album = Robolectric.buildActivity(AlbumActivity.class, opened).setup();
        List<String> expected = new ArrayList<>(dock.mediaUris(StandInCamera.COLLECTION_A));
        // The grid lists items in the opposite order to mediaUris, so the expected list is
        // reversed before comparing.
        Collections.reverse(expected);
        assertEquals(expected, AlbumGridTest.uris(AlbumGridTest.openGrid(album)));
        album.pause().stop().destroy();
        album = null;

        // Long-press Camera B and confirm: the dock no longer holds it, nor does the list.
        int b = row(list, "Camera B");
        // The long-click listener is called directly; it shows a TPAlertDialog whose second button
        // confirms the deletion.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(b, null, list), b, b);
        ((TPAlertDialog) ShadowDialog.getLatestDialog()).getSecondButton().performClick();
        // Both sides are awaited: the dock's collection set must lose B, and the list must drop to
        // one row.
        TestDevices.waitFor(() -> !dock.collections().contains(StandInCamera.COLLECTION_B) && list.getCount() == 1, 20);
        assertEquals("Camera A", ((MediaCollection) list.getItemAtPosition(0)).getName());
    }
}
