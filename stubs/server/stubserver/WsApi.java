package stubserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Online state over a websocket (RFC 6455, text frames) on its own port: "ws?user_id=N" marks
 * the user online until the socket closes; a text frame "ping" is answered with "pong".
 */
public class WsApi {
    private static final Pattern USER = Pattern.compile("[?&]user_id=(\\d+)");
    private final ServerSocket socket;
    private final Store store;
    private final Map<Integer, OutputStream> conns = new ConcurrentHashMap<>();

    WsApi(Store store) throws IOException {
        this.store = store;
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    Thread c = new Thread(() -> serve(s), "stub-ws");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException ignored) {
                }
            }
        }, "stub-ws-accept");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() {
        try {
            socket.close();
            for (OutputStream out : conns.values()) out.close();
        } catch (IOException ignored) {
        }
    }

    /** Sends a text frame to the user's socket; false when the user is not connected. */
    public boolean send(int userId, String text) {
        OutputStream out = conns.get(userId);
        if (out == null) return false;
        try {
            frame(out, 1, text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void serve(Socket s) {
        int userId = -1;
        OutputStream out = null;
        try (s) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            out = s.getOutputStream();
            String head = "";
            while (!head.endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) return;
                head += (char) b;
            }
            Matcher key = Pattern.compile("(?i)Sec-WebSocket-Key:\\s*(\\S+)").matcher(head);
            Matcher user = USER.matcher(head.substring(0, head.indexOf('\r')));
            if (!key.find() || !user.find()) {
                out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes());
                return;
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key.group(1) + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes()));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes());
            out.flush();
            userId = Integer.parseInt(user.group(1));
            conns.put(userId, out);
            store.online.add(userId);
            while (true) {
                int b0 = in.read();
                if (b0 < 0) return;
                int b1 = in.readUnsignedByte();
                long len = b1 & 0x7f;
                if (len == 126) len = in.readUnsignedShort();
                else if (len == 127) len = in.readLong();
                byte[] mask = new byte[4];
                // RFC 6455 has the server close the connection when a client frame is unmasked.
                // This stub reads such a frame anyway, and the all-zero mask leaves the payload
                // unchanged.
                if ((b1 & 0x80) != 0) in.readFully(mask);
                byte[] data = new byte[(int) len];
                in.readFully(data);
                for (int i = 0; i < data.length; i++) data[i] ^= mask[i % 4];
                // Unlike RFC 6455 handling, continuation frames (opcode 0) are not joined to the
                // frame they continue, and binary frames are read and dropped.
                int op = b0 & 0x0f;
                if (op == 8) {
                    frame(out, 8, data);
                    return;
                } else if (op == 9) {
                    frame(out, 10, data);
                } else if (op == 1 && new String(data, StandardCharsets.UTF_8).equals("ping")) {
                    frame(out, 1, "pong".getBytes());
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (conns.remove(userId, out)) store.online.remove(userId);
        }
    }

    private static void frame(OutputStream out, int op, byte[] data) throws IOException {
        synchronized (out) {
            out.write(0x80 | op);
            if (data.length < 126) {
                out.write(data.length);
            } else {
                out.write(126);
                out.write(data.length >> 8);
                out.write(data.length);
            }
            out.write(data);
            out.flush();
        }
    }
}
