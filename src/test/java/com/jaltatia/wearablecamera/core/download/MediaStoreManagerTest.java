package com.jaltatia.wearablecamera.core.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaltatia.wearablecamera.TestDevices;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.camera.StandInCamera;
import standin.camera.StandInCamera.Kind;

/** Issue 4: the camera album as the album screens drive it (list, lock, delete). */
@RunWith(RobolectricTestRunner.class)
public class MediaStoreManagerTest {

    private StandInCamera cam;

    @Before
    public void setUp() throws Exception {
        cam = StandInCamera.start(Kind.HTTP, "127.0.0.12");
        TestDevices.pointWifiAt(cam);
    }

    @After
    public void tearDown() {
        TestDevices.disconnect();
        cam.stop();
    }

    /** Result code of each onChanged type, as AlbumEventDispatcher receives them. */
    static final class Changes implements MediaStoreListener {
        final Map<Integer, Integer> results = new ConcurrentHashMap<>();

        @Override
        public void onChanged(int type, int err, Object payload) {
            results.put(type, err);
        }

        int await(int type) {
            TestDevices.waitFor(() -> results.containsKey(type), 20);
            return results.get(type);
        }
    }

    private static List<String> uris(List list) {
        List<String> out = new ArrayList<>();
        for (Object o : list) {
            out.add(((MediaInfo) o).uri);
        }
        return out;
    }

    @Test
    public void listLoadsThenLockAndDeleteReachTheCamera() {
        DeviceContext device = TestDevices.connect(cam);
        MediaStoreManager store = device.getStorageModule().getDownloadQueue();
        Changes changes = new Changes();
        store.addListener(changes);
        store.refresh();
        assertEquals(0, changes.await(2));
        List<String> listed = uris(store.getMediaList());
        assertEquals(new HashSet<>(cam.mediaUris()), new HashSet<>(listed));
        assertEquals(cam.mediaUris().size(), listed.size());

        List<MediaInfo> images = new ArrayList<>();
        for (Object o : store.getMediaList()) {
            if (((MediaInfo) o).uri.contains("-image-")) {
                images.add((MediaInfo) o);
            }
        }
        MediaInfo kept = images.get(0);
        MediaInfo gone = images.get(1);
        HashMap lock = new HashMap();
        lock.put(kept.uri, kept);
        store.startLockBatch(true, lock);
        assertEquals(0, changes.await(7));
        assertTrue(cam.item("", kept.uri).locked);
        assertTrue(kept.locked);

        // The camera refuses to delete the locked item: a partial result (512), and only the
        // deleted item leaves the list.
        HashMap delete = new HashMap();
        delete.put(kept.uri, kept);
        delete.put(gone.uri, gone);
        store.startRemoveBatch(delete);
        assertEquals(512, changes.await(4));
        assertNull(cam.item("", gone.uri));
        assertNotNull(cam.item("", kept.uri));
        listed = uris(store.getMediaList());
        assertFalse(listed.contains(gone.uri));
        assertTrue(listed.contains(kept.uri));
        assertEquals(cam.mediaUris().size(), listed.size());
    }
}
