package com.jaltatia.wearablecamera.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.jaltatia.wearablecamera.TestDevices;
import com.jaltatia.wearablecamera.app.UserInfo;
import com.jaltatia.wearablecamera.app.UserSession;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.core.beans.DeviceType;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.camera.StandInCamera;
import standin.camera.StandInCamera.Kind;

/** Issue 4: scan, connect and UDP discovery through WifiDeviceManager and TaskDispatcher. */
@RunWith(RobolectricTestRunner.class)
public class WifiDeviceManagerTest {

    static final String HOST = "127.0.0.12";

    private StandInCamera cam;
    private WifiDeviceManager manager;
    private DeviceContext loaded;
    private final Requests requests = new Requests();

    /** Keeps the last state of each request, as the screens see it on the default bus. */
    public static class Requests {
        final Map<Long, DevRequest> finished = new ConcurrentHashMap<>();

        public void onEvent(RequestChangedEvent e) {
            if (e.request.getStatus() == RequestStatus.FINISHED) {
                finished.put(e.request.getId(), e.request);
            }
        }

        DevRequest await(Long id) {
            TestDevices.waitFor(() -> finished.containsKey(id), 30);
            return finished.get(id);
        }
    }

    @Before
    public void setUp() {
        WearableCameraApplication app = WearableCameraApplication.getInstance();
        app.setUserSession(new UserSession(new UserInfo("user1", "root", System.currentTimeMillis())));
        EventBus.getDefault().register(requests);
        TestDevices.releaseWifiManager();
        manager = WifiDeviceManager.getInstance();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(requests);
        manager.release();
        if (loaded != null) {
            loaded.deinit();
        }
        if (cam != null) {
            cam.stop();
        }
    }

    static void sendWifiState(NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
        WearableCameraApplication.getInstance().sendBroadcast(intent);
    }

    @Test
    public void joiningTheWifiDiscoversEachKindAndSavesIt() throws Exception {
        DeviceType[] types = { DeviceType.DEV_TYPE_CAMERA_HTTP, DeviceType.DEV_TYPE_CAMERA_TCP,
                DeviceType.DEV_TYPE_SMART_CHARGER };
        Kind[] kinds = { Kind.HTTP, Kind.TCP, Kind.DOCK };
        for (int k = 0; k < kinds.length; k++) {
            cam = StandInCamera.start(kinds[k], HOST);
            TestDevices.pointWifiAt(cam);
            String mac = TestDevices.devInfo(cam).deviceId;
            // The phone joins the camera's Wi-Fi: WifiStateReceiver starts the discovery and
            // WifiDeviceManager saves what it finds (request type 5).
            sendWifiState(NetworkInfo.State.DISCONNECTED);
            sendWifiState(NetworkInfo.State.CONNECTED);
            TestDevices.waitFor(() -> savedRequest(mac) != null, 30);
            DevRequest save = savedRequest(mac);
            assertEquals(ResultCode.SUCCESS, save.resultCode);
            DevInfo found = (DevInfo) save.getResult();
            assertEquals(types[k], found.type);
            assertEquals(HOST, found.ip);
            assertEquals(cam.wifiSsid(), found.ssid);
            cam.stop();
            cam = null;
        }

        // Listed by the dispatcher (type 11) and stored in the provider (a new storage reads rows).
        List listed = (List) requests.await(manager.getWifiInfo()).getResult();
        List stored = new DeviceStorage().loadDevices();
        for (List devices : new List[] { listed, stored }) {
            assertEquals(3, devices.size());
            DeviceType[] got = new DeviceType[3];
            for (Object o : devices) {
                DevInfo d = (DevInfo) o;
                int k = Arrays.asList(types).indexOf(d.type);
                got[k] = d.type;
                assertTrue(d.ssid, d.ssid.startsWith(k == 2 ? "ACME_Dock_" : "ACME_CAM_"));
            }
            assertArrayEquals(types, got);
        }
    }

    private DevRequest savedRequest(String mac) {
        for (DevRequest r : requests.finished.values()) {
            if (r.type == 5 && r.devInfo != null && mac.equals(r.devInfo.deviceId)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Scan lists the named networks once each; connect adds a PSK profile for the camera, waits
     * until the phone is on it, discovers the device there, saves it and loads its context.
     */
    @Test
    public void scanThenConnectToTheCameraNetwork() throws Exception {
        cam = StandInCamera.start(Kind.HTTP, HOST);
        String ssid = cam.wifiSsid();
        TestDevices.pointWifiAt("HomeNet", "127.0.0.1");
        WifiManager wifi = (WifiManager) WearableCameraApplication.getInstance()
                .getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance(ssid, "02:00:00:00:00:0a", "[WPA2-PSK-CCMP][ESS]", -40, 2437),
                ShadowScanResult.newInstance("", "02:00:00:00:00:0b", "[ESS]", -60, 2412),
                ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:0c", "[WPA2-PSK-CCMP][ESS]", -50, 2412),
                ShadowScanResult.newInstance(ssid, "02:00:00:00:00:0d", "[WPA2-PSK-CCMP][ESS]", -70, 5180)));

        DevRequest scan = requests.await(manager.queryWifiState());
        assertEquals(ResultCode.SUCCESS, scan.resultCode);
        List<String> names = new ArrayList<>();
        for (Object r : (List) scan.getResult()) {
            names.add(((ScanResult) r).SSID);
        }
        assertEquals(Arrays.asList(ssid, "HomeNet"), names);

        Long id = manager.connectWifi(ssid, cam.wifiPassword());
        TestDevices.waitFor(() -> profile(wifi, ssid) != null, 25);
        assertEquals("\"" + cam.wifiPassword() + "\"", profile(wifi, ssid).preSharedKey);
        // The phone joins it: the shadows now point at the camera, and Wi-Fi reports CONNECTED.
        TestDevices.pointWifiAt(cam);
        int[] polls = { 0 };
        TestDevices.waitFor(() -> {
            if (polls[0]++ % 20 == 0) { // until connect() listens for it
                sendWifiState(NetworkInfo.State.CONNECTED);
            }
            return requests.finished.containsKey(id);
        }, 60);
        DevRequest connect = requests.finished.get(id);
        loaded = (DeviceContext) connect.getResult();
        assertEquals(ResultCode.SUCCESS, connect.resultCode);
        assertEquals(profile(wifi, ssid).networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        assertEquals(DeviceType.DEV_TYPE_CAMERA_HTTP, loaded.getDeviceBean().type);
        assertEquals(ssid, loaded.getDeviceBean().ssid);
        assertTrue(loaded.isSessionReady());
        List stored = new DeviceStorage().loadDevices();
        assertEquals(1, stored.size());
        assertEquals(ssid, ((DevInfo) stored.get(0)).ssid);
    }

    private static WifiConfiguration profile(WifiManager wifi, String ssid) {
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            if (("\"" + ssid + "\"").equals(c.SSID)) {
                return c;
            }
        }
        return null;
    }

    /** A reply whose magic, checksum, length or seq is wrong is refused; the real one parses. */
    @Test
    public void corruptRepliesAreRefused() throws Exception {
        cam = StandInCamera.start(Kind.HTTP, HOST);
        byte[] reply;
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(3000);
            byte[] probe = DeviceDiscoverer.buildProbe(0x1234);
            socket.send(new DatagramPacket(probe, probe.length, InetAddress.getByName(HOST), 9998));
            DatagramPacket in = new DatagramPacket(new byte[1500], 1500);
            socket.receive(in);
            reply = Arrays.copyOf(in.getData(), in.getLength());
        }
        DiscoverPacket good = DiscoverPacket.parse(reply, 0x1234);
        assertNotNull(good);
        assertTrue(good.isValid());
        assertEquals(DeviceType.DEV_TYPE_CAMERA_HTTP, good.getDeviceType());
        assertEquals(HOST, good.lanIp);

        byte[] badMagic = reply.clone();
        badMagic[5] ^= 0x01;
        assertNull(DiscoverPacket.parse(badMagic, 0x1234));
        byte[] badSum = reply.clone();
        badSum[20] ^= 0x40; // a byte of the body
        assertNull(DiscoverPacket.parse(badSum, 0x1234));
        byte[] tooLong = reply.clone();
        tooLong[11] += 1; // body length past the datagram's end
        assertNull(DiscoverPacket.parse(tooLong, 0x1234));
        assertNull(DiscoverPacket.parse(reply, 0x1235));
        assertNull(DiscoverPacket.parse(Arrays.copyOf(reply, 13), 0x1234));
    }
}
