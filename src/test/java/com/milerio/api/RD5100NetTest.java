/*
 * Runs the RD5100 API over TCP against an Ssr100Reader holding four tags on antennas 1, 1, 2 and
 * 3, reconnected for each test. The tests cover reader info, the RF field, inventory limited to
 * chosen antennas, and ISO 15693 tag commands through an ISO15693Interface connected to one UID.
 * They also cover transparent frames sent straight to a tag, outputs and noise sampling. Reader
 * statuses come back as -17, with the status readable from RDR_GetReaderLastReturnError, and a
 * damaged report gives -18.
 */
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
import readersim.ssr100.Ssr100Reader;

/** RD5100 on the network (SSR100 messages) against the reader stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RD5100NetTest {
    private static final String UID1 = "E004010012345678";
    private final Ssr100Reader sim = new Ssr100Reader();
    private SimServer server;
    private final ADReaderInterface reader = new ADReaderInterface();

    @Before
    public void open() throws Exception {
        // The 32 data bytes fill blocks 0 to 7 at the block size of 4 reported below; later blocks
        // read as zero.
        sim.addTag(1, Iso15693Tag.parse("uid=" + UID1 + ",dsfid=11,afi=07,data=00112233445566778899AABBCCDDEEFF"
                + "0102030405060708090A0B0C0D0E0F10"));
        sim.addTag(1, Iso15693Tag.parse("uid=E004010087654321,dsfid=22"));
        sim.addTag(2, Iso15693Tag.parse("uid=E0040100AABBCCDD,dsfid=33"));
        sim.addTag(3, Iso15693Tag.parse("uid=E004010055555555"));
        server = SimServer.tcp(sim, 0);
        assertEquals(0, reader.RDR_Open("RDType=RD5100;CommType=NET;RemoteIP=127.0.0.1;RemotePort=" + server.port()));
    }

    @After
    public void close() {
        reader.RDR_Close();
        server.close();
    }

    private ISO15693Interface connect(String uid) {
        ISO15693Interface tag = new ISO15693Interface();
        // Each tag command in a test goes through this connection to the one UID until Disconnect.
        assertEquals(0, tag.ISO15693_Connect(reader, 1, (byte) 1, Hex.decode(uid)));
        return tag;
    }

    @Test
    public void readsReaderInfo() {
        StringBuffer info = new StringBuffer();
        assertEquals(0, reader.RDR_GetReaderInfor(info));
        assertEquals("02.05:680530:0000012345", info.toString());
    }

    @Test
    public void switchesRfOnAndOffAndReportsReaderStatus() {
        assertEquals(0, reader.RDR_OpenRFTransmitter((byte) 2));
        assertTrue(sim.rfOn);
        assertEquals(2, sim.rfAntenna);
        assertEquals(0, reader.RDR_CloseRFTransmitter());
        assertFalse(sim.rfOn);
        assertEquals(-17, reader.RDR_OpenRFTransmitter((byte) 9));
        assertEquals(Ssr100Reader.STA_BAD_PARAMS, reader.RDR_GetReaderLastReturnError());
    }

    @Test
    public void inventoryReportsTheTagsOfTheSelectedAntennas() {
        // Two reports per message means the three matching tags need two messages.
        sim.reportsPerMessage = 2;
        Object params = ADReaderInterface.RDR_CreateInvenParamSpecList();
        ISO15693Interface.ISO15693_CreateInvenParam(params, (byte) 0, false, (byte) 0, (byte) 0);
        // Only antennas 1 and 2 are asked for, so the tag on antenna 3 is left out of the three
        // reports.
        assertEquals(0, reader.RDR_TagInventory((byte) 1, new byte[] { 1, 2 }, 0, params));
        assertEquals(3, reader.RDR_GetTagReportCount());
        StringBuilder got = new StringBuilder();
        long[] aip = new long[1], type = new long[1], ant = new long[1], len = new long[1];
        byte[] dsfid = new byte[1], uid = new byte[8];
        for (Object r = reader.RDR_GetTagDataReport((byte) 1); r != null; r = reader.RDR_GetTagDataReport((byte) 2)) {
            assertEquals(0, ISO15693Interface.ISO15693_ParseTagDataReport(r, aip, type, ant, dsfid, uid, len));
            // aip, type and ant print in decimal and dsfid as two hex digits, so DSFID 0x11
            // appears as 11.
            got.append(String.format("%d %d %d %02X %s;", aip[0], type[0], ant[0], dsfid[0], Hex.encode(uid, 0, 8)));
        }
        assertEquals("1 1 1 11 " + UID1 + ";1 1 1 22 E004010087654321;1 1 2 33 E0040100AABBCCDD;", got.toString());

        sim.damageReportCrc = true;
        // With the report check spoiled by the simulated reader, the same inventory now fails with
        // -18.
        assertEquals(-18, reader.RDR_TagInventory((byte) 1, new byte[] { 1, 2 }, 0, params));
    }

    @Test
    public void readsWritesAndLocksBlocks() {
        ISO15693Interface tag = connect(UID1);
        byte[] uid = new byte[8], dsfid = new byte[1], afi = new byte[1], ic = new byte[1];
        long[] bsize = new long[1], count = new long[1];
        assertEquals(0, tag.ISO15693_GetSystemInfo(uid, dsfid, afi, bsize, count, ic));
        // Block size 4 and block count 28 print in decimal, next to the DSFID 0x11 and AFI 0x07
        // from setup.
        assertEquals(UID1 + " 11 07 4 28", String.format("%s %02X %02X %d %d", Hex.encode(uid, 0, 8), dsfid[0], afi[0], bsize[0], count[0]));

        long[] nRead = new long[1], nBytes = new long[1];
        byte[] data = new byte[40];
        // Ten blocks from block 0 give 40 bytes: the 32 setup bytes, then two zero blocks.
        assertEquals(0, tag.ISO15693_ReadMultiBlocks(false, 0, 10, nRead, data, nBytes));
        assertEquals(10, nRead[0]);
        assertEquals("00112233445566778899AABBCCDDEEFF0102030405060708090A0B0C0D0E0F100000000000000000",
                Hex.encode(data, 0, 40));

        // Blocks 2 and 3 take the eight bytes, four bytes each.
        assertEquals(0, tag.ISO15693_WriteMultipleBlocks(2, 2, Hex.decode("CAFEBABEDEADBEEF")));
        assertEquals(0, tag.ISO15693_ReadMultiBlocks(false, 2, 2, nRead, data, nBytes));
        assertEquals("CAFEBABEDEADBEEF", Hex.encode(data, 0, 8));

        assertEquals(0, tag.ISO15693_LockMultipleBlocks(2, 1));
        assertTrue(sim.tags.get(0).locked[2]);
        // Block 2 is now locked, so the write is refused and the reader status is STA_LOCKED.
        assertEquals(-17, tag.ISO15693_WriteMultipleBlocks(2, 1, Hex.decode("01020304")));
        assertEquals(Ssr100Reader.STA_LOCKED, reader.RDR_GetReaderLastReturnError());
        assertEquals(0, tag.ISO15693_Disconnect());
    }

    @Test
    public void readEndingAtTheLastBlockReturnsTheBlocksRead() {
        ISO15693Interface tag = connect(UID1);
        long[] nRead = new long[1], nBytes = new long[1];
        byte[] data = new byte[40];
        // Blocks 20 to 27 exist, 28 blocks in all, so a request for ten stops after eight, and 8 ×
        // 4 gives 32 bytes.
        assertEquals(0, tag.ISO15693_ReadMultiBlocks(false, 20, 10, nRead, data, nBytes));
        assertEquals(8, nRead[0]);
        assertEquals(32, nBytes[0]);
    }

    @Test
    public void writesAndLocksAfiAndDsfid() {
        ISO15693Interface tag = connect("E004010087654321");
        // The second tag from setup, the one connect addresses here.
        Iso15693Tag t = sim.tags.get(1);
        assertEquals(0, tag.ISO15693_WriteAFI((byte) 0x42));
        assertEquals(0, tag.ISO15693_WriteDSFID((byte) 0x5A));
        assertEquals(0x42, t.afi);
        assertEquals(0x5A, t.dsfid);
        assertEquals(0, tag.ISO15693_LockAFI());
        assertEquals(0, tag.ISO15693_LockDSFID());
        assertTrue(t.afiLocked && t.dsfidLocked);
        // The AFI is locked, so writing it again gives -17.
        assertEquals(-17, tag.ISO15693_WriteAFI((byte) 1));
        t.quiet = true;
        // Reset must clear the quiet flag set directly on the simulated tag.
        assertEquals(0, tag.ISO15693_Reset());
        assertFalse(t.quiet);
    }

    @Test
    public void switchesEasOfAnIcodeSli() {
        ISO15693Interface tag = connect("E004010087654321");
        byte[] flag = new byte[1];
        assertEquals(0, tag.NXPICODESLI_EableEAS());
        assertEquals(0, tag.NXPICODESLI_EASCheck(flag));
        assertEquals(1, flag[0]);
        assertEquals(0, tag.NXPICODESLI_DisableEAS());
        assertEquals(0, tag.NXPICODESLI_EASCheck(flag));
        assertEquals(0, flag[0]);
        assertEquals(0, tag.NXPICODESLI_LockEAS());
        // After LockEAS the EAS setting can no longer change, so enabling it gives -17.
        assertEquals(-17, tag.NXPICODESLI_EableEAS());
    }

    @Test
    public void transparentTransceiveReachesTheTag() {
        String addr = "22";
        byte[] uidLsb = sim.tags.get(0).uidLsbFirst();
        byte[] rx = new byte[16];
        long[] n = new long[1];
        // An addressed ISO 15693 read-single-block request: flags 22, command 20, the UID with its
        // least significant byte first, then block 1.
        byte[] read = Hex.decode(addr + "20" + Hex.encode(uidLsb, 0, 8) + "01");
        assertEquals(0, ISO15693Interface.ISO15693_TransparentTransceive(reader.GetReader(), (byte) 0, (byte) 1, (byte) 1,
                read, read.length, 5, rx, n, 20));
        // The five-byte reply, matching the 5 passed above, is a 00 flags byte followed by block
        // 1, whose bytes 44556677 come from the setup data.
        assertEquals("0044556677", Hex.encode(rx, 0, (int) n[0]));
        // Write single block, command 21, puts A1B2C3D4 into block 5; its reply is the single 00
        // byte.
        byte[] write = Hex.decode(addr + "21" + Hex.encode(uidLsb, 0, 8) + "05A1B2C3D4");
        assertEquals(0, ISO15693Interface.ISO15693_TransparentTransceive(reader.GetReader(), (byte) 0, (byte) 1, (byte) 1,
                write, write.length, 1, rx, n, 20));
        assertEquals("00", Hex.encode(rx, 0, (int) n[0]));
        assertArrayEquals(Hex.decode("A1B2C3D4"), sim.tags.get(0).blocks[5]);
    }

    @Test
    public void rfWithoutAntennaTransparentWriteModeAndNoOutputs() {
        assertEquals(0, reader.RDR_OpenRFTransmitter());
        assertTrue(sim.rfOn);
        assertEquals(1, sim.rfAntenna);
        byte[] write = Hex.decode("2221" + Hex.encode(sim.tags.get(0).uidLsbFirst(), 0, 8) + "06A1B2C3D4");
        // Differs from the earlier transparent write only in its second argument, 1, and must
        // still write block 6 on the tag.
        assertEquals(0, ISO15693Interface.ISO15693_TransparentTransceive(reader.GetReader(), (byte) 1, (byte) 1, (byte) 1,
                write, write.length, 1, new byte[16], new long[1], 20));
        assertArrayEquals(Hex.decode("A1B2C3D4"), sim.tags.get(0).blocks[6]);
        // Passing null operations gives -3 rather than throwing.
        assertEquals(-3, reader.RDR_SetOutput(null));
        assertEquals(0, reader.RDR_CloseRFTransmitter());
    }

    @Test
    public void setsOutputs() {
        // This reader reports two outputs, and output 2 is named Relay 1.
        assertEquals(2, reader.RDR_GetOutputCount());
        StringBuffer name = new StringBuffer();
        assertEquals(0, reader.RDR_GetOutputName((byte) 2, name));
        assertEquals("Relay 1", name.toString());
        Object ops = reader.RDR_CreateSetOutputOperations();
        reader.RDR_AddOneOutputOperation(ops, (byte) 1, (byte) 1, 0, 0, 0);
        reader.RDR_AddOneOutputOperation(ops, (byte) 2, (byte) 3, 2, 5, 5);
        assertEquals(0, reader.RDR_SetOutput(ops));
        // The simulated reader keeps each output's mode by output number, indexed from 1.
        assertEquals(1, sim.outputMode[1]);
        assertEquals(3, sim.outputMode[2]);
    }

    @Test
    public void detectsNoise() {
        // Raw samples are i × 6 for i from 0 to 149.
        sim.noise = new int[150];
        for (int i = 0; i < sim.noise.length; i++)
            sim.noise[i] = i * 6;
        assertTrue(reader.RDR_IsSupportNoiseDetect());
        int[] volt = new int[150], size = { 150 };
        assertEquals(0, reader.RDR_DetectNoise(volt, size));
        assertEquals(150, size[0]);
        for (int i = 0; i < 150; i++)
            assertEquals(i * 6 * 3300 / 1024, volt[i]);
    }
}
