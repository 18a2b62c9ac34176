package com.jaltatia.wearablecamera.device;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.core.beans.DeviceType;
import com.jaltatia.wearablecamera.utils.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * Finds the device on the joined Wi-Fi: sends a UDP probe to the DHCP gateway and parses the
 * reply with {@link DiscoverPacket}.
 * <p>
 * Probe and reply share a 14-byte big-endian header: [0] version 1, [1] 0 probe / 1 reply,
 * [2] header length 14, [3] 0, [4..7] magic E1 2B 83 C7, [8..9] checksum, [10..11] body length,
 * [12..13] low 16 bits of seq. The probe has no body.
 */
public class DeviceDiscoverer {

    private static final String TAG = DeviceDiscoverer.class.getSimpleName();

    /** UDP port the device listens on. */
    static final int PORT = 9998;

    static final int HEADER_LENGTH = 14;

    /** Receive timeout of one try, in ms. */
    static final int TIMEOUT = 1000;

    static final int TRIES = 3;

    /** Local sequence number; each probe takes the next one. */
    private int seq = 0;

    public DeviceDiscoverer() {
    }

    /**
     * Blocks for up to TRIES * TIMEOUT ms.
     * 
     * @return the device that answered, or null if none answered with a valid reply.
     */
    public DevInfo discover() {
        DatagramSocket socket = null;
        try {
            WifiManager wifiManager = (WifiManager) WearableCameraApplication.getInstance()
                    .getSystemService(Context.WIFI_SERVICE);
            // DhcpInfo holds the address with its first byte in the low bits.
            int gateway = wifiManager.getDhcpInfo().gateway;
            InetAddress address = InetAddress.getByAddress(new byte[] { (byte) gateway,
                    (byte) (gateway >> 8), (byte) (gateway >> 16), (byte) (gateway >> 24) });

            socket = new DatagramSocket();
            socket.setSoTimeout(TIMEOUT);
            for (int i = 0; i < TRIES; i++) {
                int localSeq = ++seq;
                byte[] probe = buildProbe(localSeq);
                socket.send(new DatagramPacket(probe, probe.length, address, PORT));

                byte[] buf = new byte[1500];
                DatagramPacket reply = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(reply);
                } catch (java.net.SocketTimeoutException e) {
                    Logger.warn(TAG, "no reply from " + address);
                    continue;
                }

                DiscoverPacket packet = DiscoverPacket.parse(
                        Arrays.copyOf(buf, reply.getLength()), localSeq);
                if (packet != null && packet.isValid()) {
                    DeviceType type = packet.getDeviceType();
                    if (type != null) {
                        return new DevInfo(type, packet.lanIp, packet.wlanMac, packet.bleMac);
                    }
                }
                Logger.warn(TAG, "invalid reply " + packet);
            }
        } catch (Exception e) {
            Logger.error(TAG, "discover failed", e);
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        return null;
    }

    /**
     * Header only, with the checksum computed over the packet with bytes 8..9 zero.
     */
    static byte[] buildProbe(int seq) {
        byte[] p = new byte[HEADER_LENGTH];
        p[0] = 1;
        p[1] = 0;
        p[2] = HEADER_LENGTH;
        p[3] = 0;
        p[4] = (byte) 0xE1;
        p[5] = (byte) 0x2B;
        p[6] = (byte) 0x83;
        p[7] = (byte) 0xC7;
        p[12] = (byte) (seq >> 8);
        p[13] = (byte) seq;
        char sum = checksum(p, p.length);
        p[8] = (byte) (sum >> 8);
        p[9] = (byte) sum;
        return p;
    }

    /**
     * RFC 1071 Internet checksum over the first len bytes: the ones' complement of the ones'
     * complement sum of the big-endian 16-bit words, a last odd byte padded with 0. Over a packet
     * that carries its own checksum the result is 0.
     */
    public static char checksum(byte[] p, int len) {
        int sum = 0;
        for (int i = 0; i < len; i += 2) {
            int word = (p[i] & 0xff) << 8;
            if (i + 1 < len) {
                word |= p[i + 1] & 0xff;
            }
            sum += word;
            sum = (sum & 0xffff) + (sum >>> 16);
        }
        return (char) (~sum & 0xffff);
    }
}
