package com.jaltatia.wearablecamera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.jaltatia.wearablecamera.app.UserInfo;
import com.jaltatia.wearablecamera.app.UserSession;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.core.beans.DeviceType;
import com.jaltatia.wearablecamera.device.DeviceLoader;
import com.jaltatia.wearablecamera.device.LoadResult;
import com.jaltatia.wearablecamera.device.WifiDeviceManager;

import de.greenrobot.event.EventBus;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.camera.StandInCamera;

/**
 * Shared test support: joins the app to a running stand-in device the way the app does after
 * discovery, points Robolectric's Wi-Fi shadows at a device, and waits while idling the main looper.
 * Starts nothing itself; stop the stand-in and call {@link #disconnect()} in the test's @After.
 */
public final class TestDevices {

    /** Phone Wi-Fi MAC the app sends as login user name. */
    public static final String PHONE_MAC = "02:11:22:33:44:55";

    private TestDevices() {
    }

    /** The DevInfo discovery builds from the stand-in's reply (type, lanIp, wlanMac, bleMac). */
    public static DevInfo devInfo(StandInCamera cam) {
        DeviceType type = cam.kind() == StandInCamera.Kind.TCP ? DeviceType.DEV_TYPE_CAMERA_TCP
                : cam.kind() == StandInCamera.Kind.HTTP ? DeviceType.DEV_TYPE_CAMERA_HTTP
                : DeviceType.DEV_TYPE_SMART_CHARGER;
        String[] p = cam.host().split("\\.");
        String mac = String.format("02:%%02X:%02X:%02X:%02X:%02X", cam.kind().ordinal(),
                Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]));
        DevInfo devInfo = new DevInfo(type, cam.host(), String.format(mac, 0), String.format(mac, 1));
        // As TaskDispatcher does after discovery.
        devInfo.ssid = cam.wifiSsid();
        devInfo.connected = true;
        return devInfo;
    }

    /**
     * Loads the device through DeviceLoader (DeviceContextFactory + initDevice, as TaskDispatcher's
     * connect request does), waits until its session is ready and makes it the current account of
     * the app's UserSession (created with the default user if there is none). Fails the test if the
     * load fails.
     */
    public static DeviceContext connect(StandInCamera cam) {
        freshMainThreadPoster();
        WearableCameraApplication app = WearableCameraApplication.getInstance();
        if (app.getUserSession() == null) {
            app.setUserSession(new UserSession(new UserInfo("user1", "root", System.currentTimeMillis())));
        }
        final DevInfo devInfo = devInfo(cam);
        final AtomicReference<LoadResult> result = new AtomicReference<>();
        // The loader blocks its thread until the LoadingEvent, so it runs off the main thread.
        Thread loader = new Thread(() -> result.set(new DeviceLoader().loadDevice(devInfo)), "test-loader");
        loader.start();
        waitFor(() -> result.get() != null, 40);
        LoadResult load = result.get();
        if (load.devContext == null || load.event.errno != 0) {
            if (load.devContext != null) {
                load.devContext.deinit();
            }
            throw new AssertionError("device load failed: " + load);
        }
        DeviceContext device = load.devContext;
        waitFor(device::isSessionReady, 10);
        app.getUserSession().setAccount(device);
        return device;
    }

    /**
     * Robolectric drops the messages a test leaves on the main looper. A main-thread post of the
     * app's default EventBus caught that way leaves the bus's poster waiting for a message that
     * never comes, and no later test would get main-thread events: each connect gives the bus a
     * fresh poster.
     */
    public static void freshMainThreadPoster() {
        try {
            Constructor<?> poster = Class.forName("de.greenrobot.event.HandlerPoster")
                    .getDeclaredConstructor(EventBus.class, Looper.class, int.class);
            poster.setAccessible(true);
            Field field = EventBus.class.getDeclaredField("mainThreadPoster");
            field.setAccessible(true);
            field.set(EventBus.getDefault(), poster.newInstance(EventBus.getDefault(), Looper.getMainLooper(), 10));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Detaches and deinits the current account (the app's logout), if any, and lets the Wi-Fi
     * manager go with the test's app: the next test's app makes its own.
     */
    public static void disconnect() {
        WearableCameraApplication app = WearableCameraApplication.getInstance();
        if (app != null) {
            app.logout();
        }
        releaseWifiManager();
    }

    /**
     * Releases the Wi-Fi manager; one left by an earlier test's app (whose receiver this app can't
     * unregister) is dropped, so that the next getInstance makes a manager of the current app.
     */
    public static void releaseWifiManager() {
        try {
            WifiDeviceManager.getInstance().release();
        } catch (IllegalArgumentException receiverOfAnEarlierApp) {
            try {
                Field instance = WifiDeviceManager.class.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Points the Wi-Fi shadows at the device: connected (COMPLETED) to its SSID, phone MAC
     * {@link #PHONE_MAC} and IP 127.0.0.1, DHCP gateway = the device's host, Wi-Fi network CONNECTED.
     */
    public static void pointWifiAt(StandInCamera cam) {
        pointWifiAt(cam.wifiSsid(), cam.host());
    }

    public static void pointWifiAt(String ssid, String host) {
        Context context = WearableCameraApplication.getInstance();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setMacAddress(PHONE_MAC);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setNetworkId(1);
        try {
            shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(wifiManager).setWifiState(WifiManager.WIFI_STATE_ENABLED);
        shadowOf(wifiManager).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = ipToInt(host);
        dhcp.ipAddress = ipToInt("127.0.0.1");
        shadowOf(wifiManager).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** Address with its first byte in the low bits, as DhcpInfo holds it. */
    private static int ipToInt(String host) {
        String[] p = host.split("\\.");
        return Integer.parseInt(p[0]) | Integer.parseInt(p[1]) << 8 | Integer.parseInt(p[2]) << 16
                | Integer.parseInt(p[3]) << 24;
    }

    /**
     * Polls until the condition holds, idling the main looper between polls; fails after the given
     * seconds. Each poll moves Robolectric's (paused) clock on by the real time waited, so delayed
     * posts (the device monitor's 1 s polls, timeouts) come due as they would on a phone.
     */
    public static void waitFor(BooleanSupplier condition, double seconds) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        long last = System.nanoTime();
        while (true) {
            long now = System.nanoTime();
            ShadowLooper.idleMainLooper((now - last) / 1000000, TimeUnit.MILLISECONDS);
            last += (now - last) / 1000000 * 1000000;
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("condition not met within " + seconds + " s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
