/*
 * STAND-IN (tests and README runs only, not app code): the UDP discovery answer of the stand-in
 * camera/dock (the probe of the app's device/DeviceDiscoverer). Listens on <host>:9998; a valid
 * probe (14-byte header, version 1, type 0, magic E1 2B 83 C7, RFC 1071 checksum 0 over the packet)
 * gets a reply with the seq echoed and TLVs 5 wlanMac, 6 model, 7 devType (2 camera, 3 dock),
 * 8 lanIp, 12 protocolVersion ("TPWP/1.0" TCP camera, "TPWP/2.0" HTTP camera or dock), 13 bleMac.
 */
package standin.camera;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

final class Discovery implements AutoCloseable {
    static final int HEADER = 14;
    private final StandInCamera cam;
    private final DatagramSocket socket;

    Discovery(StandInCamera cam) throws IOException {
        this.cam = cam;
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName(cam.host), StandInCamera.DISCOVERY_PORT));
        Thread t = new Thread(this::run, "standin-discovery");
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void close() { socket.close(); }

    /** RFC 1071 Internet checksum of the first len bytes (as DeviceDiscoverer.checksum). */
    static char checksum(byte[] p, int len) {
        long sum = 0;
        for (int i = 0; i < len; i += 2) { sum += ((p[i] & 0xff) << 8) | (i + 1 < len ? p[i + 1] & 0xff : 0); }
        while ((sum >> 16) != 0) { sum = (sum & 0xffff) + (sum >> 16); }
        return (char) (~sum & 0xffff);
    }

    private void run() {
        byte[] buf = new byte[1500];
        while (!socket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                byte[] p = java.util.Arrays.copyOf(in.getData(), in.getLength());
                if (p.length < HEADER || p[0] != 1 || p[1] != 0 || (p[4] & 0xff) != 0xE1 || (p[5] & 0xff) != 0x2B
                        || (p[6] & 0xff) != 0x83 || (p[7] & 0xff) != 0xC7 || checksum(p, p.length) != 0) {
                    System.err.println("stand-in: discovery ignored a bad probe of " + p.length + " bytes");
                    continue;
                }
                byte[] reply = reply(p[12], p[13]);
                socket.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
            } catch (IOException e) {
                if (socket.isClosed()) { return; }
            }
        }
    }

    byte[] reply(byte seqHi, byte seqLo) {
        String[] parts = cam.host.split("\\.");
        String mac = String.format("02:%%02X:%02X:%02X:%02X:%02X", cam.kind.ordinal(),
                Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        tlv(body, 5, String.format(mac, 0).getBytes(StandardCharsets.US_ASCII));
        tlv(body, 6, (cam.kind == StandInCamera.Kind.DOCK ? "DK-200" : "WC-100").getBytes(StandardCharsets.US_ASCII));
        tlv(body, 7, new byte[]{(byte) (cam.kind == StandInCamera.Kind.DOCK ? 3 : 2)});
        tlv(body, 8, cam.host.getBytes(StandardCharsets.US_ASCII));
        tlv(body, 12, (cam.kind == StandInCamera.Kind.TCP ? "TPWP/1.0" : "TPWP/2.0").getBytes(StandardCharsets.US_ASCII));
        tlv(body, 13, String.format(mac, 1).getBytes(StandardCharsets.US_ASCII));
        byte[] b = body.toByteArray();
        byte[] p = new byte[HEADER + b.length];
        p[0] = 1;
        p[1] = 1;
        p[2] = HEADER;
        p[4] = (byte) 0xE1;
        p[5] = 0x2B;
        p[6] = (byte) 0x83;
        p[7] = (byte) 0xC7;
        p[10] = (byte) (b.length >> 8);
        p[11] = (byte) b.length;
        p[12] = seqHi;
        p[13] = seqLo;
        System.arraycopy(b, 0, p, HEADER, b.length);
        char cs = checksum(p, p.length);
        p[8] = (byte) (cs >> 8);
        p[9] = (byte) cs;
        return p;
    }

    private static void tlv(ByteArrayOutputStream out, int type, byte[] value) {
        out.write(type >> 8);
        out.write(type);
        out.write(value.length >> 8);
        out.write(value.length);
        out.write(value, 0, value.length);
    }
}
