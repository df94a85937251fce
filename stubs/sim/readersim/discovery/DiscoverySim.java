/*
 * Part of the reader stand-in: the network ReaderDiscover searches, kept on this machine. It
 * binds the loopback address the run gives (e.g. 127.0.0.2, set as the SDK's readerdiscover.address)
 * at the devices' port, with SO_REUSEADDR beside the SDK's own socket on that port, and hands each
 * datagram to every device on it in turn; each answer goes back as its own datagram, to the
 * sender (broadcast way) or to the address the run gives for the SDK's multicast replies.
 */
package readersim.discovery;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

import readersim.Link;

public final class DiscoverySim implements AutoCloseable {
    public static final int BROADCAST_PORT = 6010;
    public static final int MULTICAST_PORT = 9800;

    private final DatagramSocket socket;
    private final SocketAddress replyTo;
    private final Link[] devices;

    private DiscoverySim(String host, int port, SocketAddress replyTo, Link[] devices) throws IOException {
        this.replyTo = replyTo;
        this.devices = devices;
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(host, port));
        Thread t = new Thread(this::loop, "readersim-discovery");
        t.setDaemon(true);
        t.start();
    }

    /** Devices that answer the broadcast way at host:6010, replying to the sender. */
    public static DiscoverySim broadcast(String host, NetDevice... devices) throws IOException {
        Link[] links = new Link[devices.length];
        for (int i = 0; i < devices.length; i++)
            links[i] = devices[i]::broadcast;
        return new DiscoverySim(host, BROADCAST_PORT, null, links);
    }

    /** Devices that answer the multicast way at host:9800, replying to replyTo. */
    public static DiscoverySim multicast(String host, SocketAddress replyTo, NetDevice... devices) throws IOException {
        Link[] links = new Link[devices.length];
        for (int i = 0; i < devices.length; i++)
            links[i] = devices[i]::multicast;
        return new DiscoverySim(host, MULTICAST_PORT, replyTo, links);
    }

    private void loop() {
        byte[] buf = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                SocketAddress to = replyTo != null ? replyTo : p.getSocketAddress();
                for (Link dev : devices) {
                    byte[] reply = dev.receive(buf, p.getLength());
                    if (reply.length > 0)
                        socket.send(new DatagramPacket(reply, reply.length, to));
                }
            } catch (IOException e) {
                // socket closed
            }
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
