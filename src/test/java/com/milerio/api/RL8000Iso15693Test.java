package com.milerio.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import readersim.Hex;
import readersim.Iso15693Tag;
import readersim.SimServer;
import readersim.rl8000.RL8000Reader;

@RunWith(RobolectricTestRunner.class)
public class RL8000Iso15693Test {
    private static final byte[] UID = Hex.decode("E004010012345678");
    private final RL8000Reader sim = new RL8000Reader();
    private final Iso15693Tag tag = Iso15693Tag.parse("uid=E004010012345678,dsfid=11,afi=07,data=0102030405060708");
    private SimServer server;
    private final ADReaderInterface reader = new ADReaderInterface();
    private final ISO15693Interface t = new ISO15693Interface();

    @Before
    public void open() throws Exception {
        sim.iso15693.add(Iso15693Tag.parse("uid=E004010099999999"));
        sim.iso15693.add(tag);
        server = SimServer.tcp(sim, 0);
        assertEquals(0, reader.RDR_Open("RDType=RL8000;CommType=NET;RemoteIP=127.0.0.1;RemotePort=" + server.port()));
    }

    @After
    public void close() {
        reader.RDR_Close();
        server.close();
    }

    @Test
    public void readsSystemInfoAndBlocksAndWritesBlocks() {
        assertEquals(0, t.ISO15693_Connect(reader, 0, (byte) 1, UID));
        byte[] uid = new byte[8], dsfid = new byte[1], afi = new byte[1], ic = new byte[1];
        long[] bsize = new long[1], nblk = new long[1];
        assertEquals(0, t.ISO15693_GetSystemInfo(uid, dsfid, afi, bsize, nblk, ic));
        assertArrayEquals(UID, uid);
        assertEquals(0x11, dsfid[0]);
        assertEquals(0x07, afi[0]);
        assertEquals(4, bsize[0]);
        assertEquals(28, nblk[0]);

        assertEquals(0, t.ISO15693_WriteMultipleBlocks(2, 2, Hex.decode("A1A2A3A4B1B2B3B4")));
        assertArrayEquals(Hex.decode("B1B2B3B4"), tag.blocks[3]);
        long[] nRead = new long[1], bytes = new long[1];
        byte[] buf = new byte[16];
        assertEquals(0, t.ISO15693_ReadMultiBlocks(false, 0, 4, nRead, buf, bytes));
        assertEquals(4, nRead[0]);
        assertEquals(16, bytes[0]);
        assertEquals("0102030405060708A1A2A3A4B1B2B3B4", Hex.encode(buf, 0, 16));
        assertEquals(0, t.ISO15693_Disconnect());
    }

    @Test
    public void lockedBlocksAfiAndDsfidRefuseWrites() {
        assertEquals(0, t.ISO15693_Connect(reader, 0, (byte) 1, UID));
        assertEquals(0, t.ISO15693_LockMultipleBlocks(1, 1));
        assertTrue(tag.locked[1]);
        assertEquals(-17, t.ISO15693_WriteMultipleBlocks(1, 1, Hex.decode("00000000")));
        assertEquals(0x12, reader.RDR_GetReaderLastReturnError());
        long[] nRead = new long[1], bytes = new long[1];
        byte[] buf = new byte[10];
        assertEquals(0, t.ISO15693_ReadMultiBlocks(true, 0, 2, nRead, buf, bytes));
        assertEquals("00010203040105060708", Hex.encode(buf, 0, 10)); // security status, data

        assertEquals(0, t.ISO15693_WriteAFI((byte) 0x42));
        assertEquals(0, t.ISO15693_WriteDSFID((byte) 0x24));
        assertEquals(0x42, tag.afi);
        assertEquals(0x24, tag.dsfid);
        assertEquals(0, t.ISO15693_LockAFI());
        assertEquals(0, t.ISO15693_LockDSFID());
        assertEquals(-17, t.ISO15693_WriteAFI((byte) 1));
        assertEquals(-17, t.ISO15693_WriteDSFID((byte) 1));
        assertEquals(0x24, tag.dsfid);
    }

    @Test
    public void selectedTagTakesEasCommandsUntilReset() {
        assertEquals(0, t.ISO15693_Connect(reader, 0, (byte) 2, UID));
        assertTrue(tag.selected);
        byte[] flag = new byte[1];
        assertEquals(0, t.NXPICODESLI_EASCheck(flag));
        assertEquals(0, flag[0]);
        assertEquals(0, t.NXPICODESLI_EableEAS());
        assertEquals(0, t.NXPICODESLI_EASCheck(flag));
        assertEquals(1, flag[0]);
        assertEquals(0, t.NXPICODESLI_DisableEAS());
        assertFalse(tag.eas);
        assertEquals(0, t.ISO15693_Reset());
        assertFalse(tag.selected);
        assertEquals(-17, t.NXPICODESLI_EableEAS()); // nothing is selected now
    }

    @Test
    public void transparentTransceiveReadsAndWritesABlock() {
        byte[] uidLsb = tag.uidLsbFirst();
        byte[] rx = new byte[16];
        long[] n = { rx.length };
        byte[] read = cat(new byte[] { 0x22, 0x20 }, uidLsb, new byte[] { 1 });
        assertEquals(0, ISO15693Interface.ISO15693_TransparentTransceive(reader.GetReader(), (byte) 3, (byte) 1,
                (byte) 1, read, read.length, 5, rx, n, 100));
        assertEquals("0005060708", Hex.encode(rx, 0, (int) n[0]));

        byte[] write = cat(new byte[] { 0x22, 0x21 }, uidLsb, Hex.decode("01CAFEBABE"));
        n[0] = rx.length;
        assertEquals(0, ISO15693Interface.ISO15693_TransparentTransceive(reader.GetReader(), (byte) 3, (byte) 1,
                (byte) 1, write, write.length, 1, rx, n, 100));
        assertEquals(1, n[0]);
        assertArrayEquals(Hex.decode("CAFEBABE"), tag.blocks[1]);
    }

    private static byte[] cat(byte[]... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] p : parts)
            out.write(p, 0, p.length);
        return out.toByteArray();
    }
}
