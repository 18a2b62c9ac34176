package com.jaltatia.wearablecamera.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltatia.wearablecamera.TestDevices;
import com.jaltatia.wearablecamera.command.CameraCommands;
import com.jaltatia.wearablecamera.command.WifiChannel;
import com.jaltatia.wearablecamera.core.beans.Setting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.camera.StandInCamera;
import standin.camera.StandInCamera.Kind;

/**
 * Device contexts against the stand-in: the TCP camera's init, set and logout; refused commands
 * and ended sessions of both kinds.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceContextTest {

    private final List<StandInCamera> cams = new ArrayList<>();
    private final List<DeviceContext> devices = new ArrayList<>();

    @After
    public void tearDown() {
        for (DeviceContext d : devices) {
            d.deinit();
        }
        for (StandInCamera c : cams) {
            try {
                // lets the queued logout reach the device before it goes
                TestDevices.waitFor(() -> c.tokens().isEmpty(), 2);
            } catch (AssertionError ignored) {
            }
            c.stop();
        }
    }

    /** Stand-in on host, Wi-Fi pointed at it, context made by the factory and initialised. */
    private DeviceContext connect(Kind kind, String host) throws Exception {
        StandInCamera cam = StandInCamera.start(kind, host);
        cams.add(cam);
        TestDevices.pointWifiAt(cam);
        DeviceContext device = TestDevices.connect(cam);
        devices.add(device);
        return device;
    }

    /** Collects the device's CommandEvents (posted on the command thread). */
    public static class Events {
        final List<CommandEvent> got = new ArrayList<>();

        public synchronized void onEvent(CommandEvent e) {
            got.add(e);
        }

        synchronized CommandEvent find(int requestId) {
            for (CommandEvent e : got) {
                if (e.requestId == requestId) {
                    return e;
                }
            }
            return null;
        }
    }

    /** Notes a change to an invalid session, as the screens' session listeners hear it. */
    public static class SessionChanges {
        volatile boolean dropped;

        public void onEvent(SessionChangedEvent e) {
            dropped |= !e.newSession.isValid();
        }
    }

    private static CommandEvent setValue(DeviceContext device, String key, Object value) {
        Events events = new Events();
        device.registerListener(events);
        int id = device.getSystemModule().setValue(key, value, DeviceContext.nextRequestId());
        TestDevices.waitFor(() -> events.find(id) != null, 20);
        device.unregisterListener(events);
        return events.find(id);
    }

    /** The screens' tests set an HTTP camera's settings and log it out; none does so for the TCP camera. */
    @Test
    public void tcpCameraInitsAndChangesASetting() throws Exception {
        DeviceContext device = connect(Kind.TCP, "127.0.0.11");
        StandInCamera cam = cams.get(0);
        // login: one token handed out, the session holds it
        assertEquals(1, cam.tokens().size());
        assertTrue(device.getSession().isValid());
        // clock sent at init
        long clock = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(cam.clock()).getTime();
        assertTrue(cam.clock(), Math.abs(clock - System.currentTimeMillis()) < 60000);
        // device info and settings read from the device
        DeviceProfiler profiler = device.getSystemModule().getQueue();
        assertEquals("1.0.0", profiler.getDeviceInfo().swVersion);
        Setting setting = profiler.getValue("system_type");
        assertEquals("NTSC", setting.getValue());

        // change one setting: the device holds it, the Setting commits it on the reply
        final int[] result = {Integer.MIN_VALUE};
        assertTrue(setting.selectAndApply("PAL", r -> result[0] = r));
        TestDevices.waitFor(() -> result[0] != Integer.MIN_VALUE, 20);
        assertEquals(0, result[0]);
        assertEquals("PAL", cam.setting("system_type"));
        assertEquals("PAL", setting.getValue());

        // deinit logs the camera out before the executor stops
        devices.remove(device);
        device.deinit();
        TestDevices.waitFor(() -> cam.tokens().isEmpty(), 10);
    }

    @Test
    public void negativeRvalReachesTheCallerAsError() throws Exception {
        DeviceContext http = connect(Kind.HTTP, "127.0.0.11");
        DeviceContext tcp = connect(Kind.TCP, "127.0.0.21");
        String[] keys = {"television_system", "system_type"};
        DeviceContext[] ds = {http, tcp};
        for (int i = 0; i < 2; i++) {
            Object before = cams.get(i).setting(keys[i]);
            CommandEvent e = setValue(ds[i], keys[i], "secam");
            assertEquals(68, e.command);
            assertEquals(16, e.errorCode);
            assertEquals(-1, e.data);
            assertEquals(before, cams.get(i).setting(keys[i]));
            // an ordinary error leaves the session in place
            assertTrue(ds[i].isSessionReady());
        }
    }

    @Test
    public void invalidTokenEndsTheSession() throws Exception {
        DeviceContext http = connect(Kind.HTTP, "127.0.0.11");
        DeviceContext tcp = connect(Kind.TCP, "127.0.0.21");
        String[] keys = {"television_system", "system_type"};
        String[] values = {"pal", "PAL"};
        DeviceContext[] ds = {http, tcp};
        for (int i = 0; i < 2; i++) {
            DeviceContext d = ds[i];
            SessionChanges changes = new SessionChanges();
            d.registerListener(changes);
            cams.get(i).invalidateTokens();
            // the status poll (1 s) meets rval -4 and the session is dropped
            TestDevices.waitFor(() -> changes.dropped, 10);
            d.unregisterListener(changes);
            assertFalse(d.isSessionReady());
            // later commands are dropped without reaching the device
            CommandEvent e = setValue(d, keys[i], values[i]);
            assertEquals(64, e.errorCode);
            assertFalse(values[i].equals(cams.get(i).setting(keys[i])));
        }
    }

    /**
     * A TCP camera that sends a status message (msg_id 268435456) ahead of its first reply, and one
     * right behind its second reply in the same write: each command goes out once and gets its
     * own reply.
     */
    @Test
    public void tcpCommandsGoOutOnceAndGetTheirRepliesPastStatusMessages() throws Exception {
        String status = "{\"msg_id\":268435456}";
        List<String> got = new ArrayList<>();
        try (ServerSocket port = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.31"))) {
            Thread camera = new Thread(() -> {
                try (Socket s = port.accept()) {
                    InputStream in = s.getInputStream();
                    OutputStream out = s.getOutputStream();
                    StringBuilder command = new StringBuilder();
                    for (int c; (c = in.read()) >= 0; ) {
                        command.append((char) c);
                        if (c == '}') {
                            String id = command.toString().replaceAll(".*\"msg_id\":(\\d+).*", "$1");
                            command.setLength(0);
                            String reply = "{\"rval\":0,\"msg_id\":" + id + ",\"param\":5}";
                            synchronized (got) {
                                got.add(id);
                            }
                            if (got.size() == 1) {
                                out.write(status.getBytes());
                                out.flush();
                                Thread.sleep(300);
                                out.write(reply.getBytes());
                            } else {
                                out.write((reply + status).getBytes());
                            }
                            out.flush();
                        }
                    }
                } catch (Exception ignored) {
                }
            });
            camera.start();
            WifiChannel channel = new WifiChannel();
            channel.setEndpoint("127.0.0.31", port.getLocalPort());
            channel.connect();
            Session session = new CameraCommands().openSession(channel);
            assertEquals("5", session.toString());
            assertEquals(0, CameraCommands.checkToken(channel, session));
            channel.disconnect();
            camera.join(5000);
        }
        assertEquals(List.of("257", "268435461"), got);
    }
}
