/*
 * Exercises three native-support paths without hardware. The ISO15693 report parser must write the
 * antenna id into a Long box the caller passes, and must also accept null. Transport_TcpClient is
 * driven through connect, non-blocking receive, offset send, disconnect and a refused connect
 * against a loopback ServerSocket. The DESFire single-block cipher, chained by hand over two
 * blocks, is compared with the JCE's DESede in CBC mode, both encrypting and decrypting.
 */
package com.milerio.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.milerio.api.ISO15693Interface;
import com.milerio.encrypt.MifareDESFireKey;
import com.milerio.spec.ISO15693TagDataReport;

@RunWith(RobolectricTestRunner.class)
public class NdkSupportTest {

    @Test
    public void parserReturnsValueThroughCallersBox() {
        ISO15693TagDataReport report = ISO15693TagDataReport.create();
        report.m_AIPType = 1;
        report.m_AntID = 3;
        // The parser stores the antenna id in this very Long, as 405 checks. A new object is used
        // rather than Long.valueOf(0), which can return a shared cached instance.
        Long ant = new Long(0);
        byte[] uid = new byte[8];
        assertEquals(0, ISO15693Interface.ISO15693_FridgeParseTagDataReport(report, ant, uid));
        assertEquals(3L, ant.longValue());
        // A null box is accepted and still returns 0.
        assertEquals(0, ISO15693Interface.ISO15693_FridgeParseTagDataReport(report, (Long) null, uid));
    }

    @Test
    public void tcpClientExchangesWithLoopbackServer() throws Exception {
        // Port 0 with backlog 1 on loopback. The client's connection waits in the backlog until
        // accept at 414.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Transport_TcpClient client = new Transport_TcpClient();
            assertEquals(0, client.Connect("127.0.0.1", server.getLocalPort()));
            try (Socket peer = server.accept()) {
                byte[] buf = new byte[16];
                // Receive returns 0 when nothing has arrived instead of blocking.
                assertEquals("nothing waiting", 0, client.Receive(buf, buf.length));
                // Offset 1 and length 3 send bytes 1, 2, 3 and skip the leading 9.
                assertEquals(0, client.Send(new byte[] { 9, 1, 2, 3 }, 1, 3));
                InputStream in = peer.getInputStream();
                byte[] got = new byte[3];
                assertEquals(3, in.read(got));
                assertArrayEquals(new byte[] { 1, 2, 3 }, got);
                OutputStream out = peer.getOutputStream();
                out.write(new byte[] { 7, 8 });
                int n = 0;
                // Receive keeps returning 0 until the peer's two bytes arrive, so it is polled up
                // to 200 times.
                for (int i = 0; i < 200 && n == 0; i++)
                    n = client.Receive(buf, buf.length);
                assertEquals(2, n);
                assertEquals(7, buf[0]);
                assertEquals(8, buf[1]);
            }
            assertEquals(0, client.DisConnect());
            // Once the handle is closed, a second DisConnect fails.
            assertNotEquals("a closed handle is stale", 0, client.DisConnect());
        }
        Transport_TcpClient refused = new Transport_TcpClient();
        // Binding and then closing a server gives a port with no listener, so Connect is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            int port = closed.getLocalPort();
            closed.close();
            assertNotEquals(0, refused.Connect("127.0.0.1", port));
        }
    }

    @Test
    public void desfire3desChainsAsDESedeCbc() throws Exception {
        // Key bytes run 0x03, 0x14, 0x25 and so on, 0x11 * i + 3.
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++)
            key[i] = (byte) (0x11 * i + 3);
        byte[] keyStruct = new MifareDESFireKey().ToBytes();
        NdkSupport.mifare_desfire_3des_key_new(keyStruct, key, (byte) 0);

        byte[] plain = new byte[16];
        for (int i = 0; i < 16; i++)
            plain[i] = (byte) (i * 7);
        // Two-key 3DES as K1 K2 K1: the JCE needs 24 bytes, so the first 8 key bytes are appended
        // again as the third key.
        byte[] k3 = new byte[24];
        System.arraycopy(key, 0, k3, 0, 16);
        System.arraycopy(key, 0, k3, 16, 8);
        Cipher des = Cipher.getInstance("DESede/CBC/NoPadding");
        // A zero IV and no padding, since 16 bytes are exactly two DES blocks.
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k3, "DESede"), new IvParameterSpec(new byte[8]));
        byte[] expected = des.doFinal(plain);

        byte[] iv = new byte[8];
        byte[] sent = new byte[16];
        // The same iv array is passed to both calls. Matching CBC output shows that each call
        // leaves the last cipher block in iv for the next one.
        for (int b = 0; b < 2; b++) {
            byte[] block = java.util.Arrays.copyOfRange(plain, 8 * b, 8 * b + 8);
            NdkSupport.mifare_cypher_single_block(keyStruct, block, iv, (byte) 0, (byte) 0, 8);
            System.arraycopy(block, 0, sent, 8 * b, 8);
        }
        assertArrayEquals(expected, sent);

        // A fresh zero IV for decryption. With the flag pair 1, 1 the blocks decrypt back to the
        // plaintext, where 0, 0 encrypted them.
        iv = new byte[8];
        byte[] back = new byte[16];
        for (int b = 0; b < 2; b++) {
            byte[] block = java.util.Arrays.copyOfRange(sent, 8 * b, 8 * b + 8);
            NdkSupport.mifare_cypher_single_block(keyStruct, block, iv, (byte) 1, (byte) 1, 8);
            System.arraycopy(block, 0, back, 8 * b, 8);
        }
        assertArrayEquals(plain, back);
    }
}
