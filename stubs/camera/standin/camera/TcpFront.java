/*
 * STAND-IN (tests and README runs only, not app code): the ports of the stand-in TCP camera.
 * 7878: JSON commands, one object after another with no delimiter (split by counting braces), each
 * answered by one compact JSON object; nothing is ever sent unasked. 8787: file data; after a
 * download command (268435717) the bytes follow on the latest data connection, and after a firmware
 * put (268435725) the camera reads `size` bytes from it and checks the MD5 at put-done (268435726).
 */
package standin.camera;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class TcpFront implements AutoCloseable {
    private final StandInCamera cam;
    private final ServerSocket commands;
    private final ServerSocket data;
    private final List<Socket> sockets = new ArrayList<>();
    private Socket dataSocket;
    private final Object uploadLock = new Object();
    private String uploadName;
    private String uploadMd5;
    private boolean uploadDone;
    private volatile boolean open = true;

    TcpFront(StandInCamera cam) throws IOException {
        this.cam = cam;
        commands = bind(StandInCamera.COMMAND_PORT);
        data = bind(StandInCamera.DATA_PORT);
        thread("standin-tcp-accept", () -> acceptCommands());
        thread("standin-data-accept", () -> acceptData());
    }

    private ServerSocket bind(int port) throws IOException {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new java.net.InetSocketAddress(InetAddress.getByName(cam.host), port));
        return s;
    }

    private static void thread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void close() throws IOException {
        open = false;
        commands.close();
        data.close();
        synchronized (sockets) {
            for (Socket s : sockets) { s.close(); }
        }
    }

    private void acceptCommands() {
        while (open) {
            try {
                Socket s = commands.accept();
                synchronized (sockets) { sockets.add(s); }
                thread("standin-tcp", () -> serve(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads brace-balanced JSON objects and answers each. */
    private void serve(Socket s) {
        try (s; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            int depth = 0;
            boolean inString = false;
            boolean escape = false;
            int c;
            while ((c = in.read()) >= 0) {
                if (depth == 0 && c != '{') {
                    continue; // whitespace between objects
                }
                buf.write(c);
                if (inString) {
                    if (escape) {
                        escape = false;
                    } else if (c == '\\') {
                        escape = true;
                    } else if (c == '"') {
                        inString = false;
                    }
                    continue;
                }
                if (c == '"') {
                    inString = true;
                } else if (c == '{') {
                    depth++;
                } else if (c == '}' && --depth == 0) {
                    String text = buf.toString(StandardCharsets.UTF_8);
                    buf.reset();
                    Map<String, Object> reply;
                    try {
                        reply = cam.tcp(Json.parseObject(text), this);
                    } catch (IllegalArgumentException e) {
                        reply = new java.util.LinkedHashMap<>(Map.of("msg_id", 0L, "rval", -1L));
                    }
                    out.write(Json.write(reply).getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            }
        } catch (IOException e) {
            // connection closed
        } finally {
            synchronized (sockets) { sockets.remove(s); }
        }
    }

    private void acceptData() {
        while (open) {
            try {
                Socket s = data.accept();
                synchronized (sockets) { sockets.add(s); }
                synchronized (this) {
                    dataSocket = s;
                    notifyAll();
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    /** The latest data connection, waiting up to 5 s for one. */
    private synchronized Socket dataSocket() throws IOException {
        long end = System.currentTimeMillis() + 5000;
        while ((dataSocket == null || dataSocket.isClosed()) && System.currentTimeMillis() < end) {
            try {
                wait(200);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        if (dataSocket == null || dataSocket.isClosed()) { throw new IOException("no data connection"); }
        return dataSocket;
    }

    /** Writes len bytes from off on the data connection (in the background, after the reply). */
    void send(byte[] bytes, int off, int len) {
        thread("standin-data-send", () -> {
            try {
                OutputStream out = dataSocket().getOutputStream();
                out.write(bytes, off, len);
                out.flush();
            } catch (IOException e) {
                System.err.println("stand-in: data send failed: " + e);
            }
        });
    }

    /** Reads size bytes of the file name from the data connection (in the background). */
    void receive(String name, int size, String md5) {
        synchronized (uploadLock) {
            uploadName = name;
            uploadMd5 = md5;
            uploadDone = false;
        }
        thread("standin-data-receive", () -> {
            byte[] got = null;
            try {
                got = dataSocket().getInputStream().readNBytes(size);
            } catch (IOException e) {
                System.err.println("stand-in: data receive failed: " + e);
            }
            synchronized (uploadLock) {
                if (got != null && got.length == size && StandInCamera.md5(got).equalsIgnoreCase(md5)) {
                    cam.uploads.put(name, got);
                }
                uploadDone = true;
                uploadLock.notifyAll();
            }
        });
    }

    /** Waits up to 10 s for the put of name; true if all bytes came and the MD5 matched. */
    boolean received(String name) {
        synchronized (uploadLock) {
            long end = System.currentTimeMillis() + 10000;
            while (!uploadDone && name.equals(uploadName) && System.currentTimeMillis() < end) {
                try {
                    uploadLock.wait(200);
                } catch (InterruptedException e) {
                    return false;
                }
            }
            return uploadDone && name.equals(uploadName) && cam.uploads.containsKey(name)
                    && StandInCamera.md5(cam.uploads.get(name)).equalsIgnoreCase(uploadMd5);
        }
    }
}
