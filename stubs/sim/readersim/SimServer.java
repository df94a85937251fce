/*
 * Part of the reader stand-in: serves a Link on this machine, over TCP or UDP on 127.0.0.1, or
 * on a pseudo-terminal that Debian's socat joins to the TCP side (for CommType COM).
 */
package readersim;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;

public final class SimServer implements AutoCloseable {
    private final Link link;
    private ServerSocket tcp;
    private DatagramSocket udp;
    private volatile Socket client;
    private volatile SocketAddress udpPeer;
    private Process socat;
    private String ptyPath;

    private SimServer(Link link) {
        this.link = link;
    }

    /** Listens on 127.0.0.1 at an ephemeral port (port 0) or the given one. */
    public static SimServer tcp(Link link, int port) throws IOException {
        SimServer s = new SimServer(link);
        s.tcp = new ServerSocket(port, 4, InetAddress.getLoopbackAddress());
        Thread t = new Thread(s::acceptLoop, "readersim-tcp");
        t.setDaemon(true);
        t.start();
        return s;
    }

    public static SimServer udp(Link link, int port) throws IOException {
        SimServer s = new SimServer(link);
        s.udp = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        Thread t = new Thread(s::udpLoop, "readersim-udp");
        t.setDaemon(true);
        t.start();
        return s;
    }

    /** A pseudo-terminal whose other end is this device; path() is what the SDK opens. */
    public static SimServer pty(Link link) throws IOException {
        SimServer s = tcp(link, 0);
        File f = File.createTempFile("readersim-pty", "");
        f.delete();
        s.ptyPath = f.getPath();
        s.socat = new ProcessBuilder("socat", "PTY,raw,echo=0,link=" + s.ptyPath,
                "TCP:127.0.0.1:" + s.port()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; i < 100 && (s.client == null || !new File(s.ptyPath).exists()); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        if (!new File(s.ptyPath).exists()) {
            s.close();
            throw new IOException("socat made no pseudo-terminal");
        }
        return s;
    }

    public int port() {
        return tcp != null ? tcp.getLocalPort() : udp.getLocalPort();
    }

    public String path() {
        return ptyPath;
    }

    /** Sends bytes the device pushes on its own (not as an answer). */
    public synchronized void push(byte[] data) throws IOException {
        if (udp != null && udpPeer != null)
            udp.send(new DatagramPacket(data, data.length, udpPeer));
        else {
            Socket c = client;
            if (c != null)
                c.getOutputStream().write(data);
        }
    }

    private void acceptLoop() {
        while (!tcp.isClosed()) {
            try (Socket s = tcp.accept()) {
                client = s;
                s.setTcpNoDelay(true);
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    byte[] reply = answer(buf, n);
                    if (reply.length > 0)
                        synchronized (this) {
                            out.write(reply);
                        }
                }
            } catch (IOException e) {
                // connection ended or server closed
            }
            client = null;
        }
    }

    private void udpLoop() {
        byte[] buf = new byte[4096];
        while (!udp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                udpPeer = p.getSocketAddress();
                byte[] reply = answer(buf, p.getLength());
                if (reply.length > 0)
                    udp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
            } catch (IOException e) {
                // socket closed
            }
        }
    }

    private byte[] answer(byte[] data, int len) {
        synchronized (link) {
            return link.receive(data, len);
        }
    }

    @Override
    public void close() {
        try {
            if (socat != null)
                socat.destroy();
            Socket c = client;
            if (c != null)
                c.close();
            if (tcp != null)
                tcp.close();
            if (udp != null)
                udp.close();
        } catch (IOException e) {
            // already closed
        }
        if (ptyPath != null)
            new File(ptyPath).delete();
    }
}
