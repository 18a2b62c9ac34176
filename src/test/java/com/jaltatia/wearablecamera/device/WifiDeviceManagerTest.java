package com.jaltatia.wearablecamera.device;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import standin.camera.StandInCamera;
import standin.camera.StandInCamera.Kind;

/**
 * UDP discovery's refusal of a broken reply (the screens' tests reach scan, join and discovery of
 * each kind of device; no device sends a broken reply there).
 */
@RunWith(RobolectricTestRunner.class)
public class WifiDeviceManagerTest {

    private static final String HOST = "127.0.0.12";

    private StandInCamera cam;

    @After
    public void tearDown() {
        if (cam != null) {
            cam.stop();
        }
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
        assertNotNull(DiscoverPacket.parse(reply, 0x1234));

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
