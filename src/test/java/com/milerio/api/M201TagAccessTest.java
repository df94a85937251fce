/*
 * Exercises ISO 15693 tag access through an M201 reader, and once an RD201, against a simulated
 * field of tags set up by the inherited P1TestBase helpers. Covered here are connect, system info,
 * multi-block read and write, block, AFI, DSFID and EAS locks, selected mode and reset, raw
 * transceive frames, a 200-block tag and an older firmware. Each test starts the simulation and
 * opens the reader first, and the tag calls act on whatever tag the shared ISO15693Interface last
 * connected. Outcomes are checked through return codes and the reader's last error, and also
 * directly in the simulated tags held in sim.tags.
 */
package com.milerio.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import readersim.Iso15693Tag;
import readersim.p1.P1Reader;

@RunWith(RobolectricTestRunner.class)
public class M201TagAccessTest extends P1TestBase {
    /**
     * JUnit builds a new test instance for each test, so this interface and its connection never
     * carry over from one test to the next.
     */
    private final ISO15693Interface tag = new ISO15693Interface();

    /**
     * Reads n blocks from start without security status, asserts success and that exactly n blocks
     * came back, and returns the data as hex. The 256-byte buffer holds at most 64 four-byte
     * blocks, so larger reads use their own buffer.
     */
    private String read(int start, int n) {
        long[] numRead = new long[1], bytes = new long[1];
        byte[] buf = new byte[256];
        assertEquals(0, tag.ISO15693_ReadMultiBlocks(false, start, n, numRead, buf, bytes));
        assertEquals(n, numRead[0]);
        // bytes[0] is the number of bytes placed in buf, so only that prefix is encoded.
        return hex(buf, (int) bytes[0]);
    }

    /**
     * Mode 2 leaves the tag marked selected in the simulation, as selectedModeAndReset checks, and
     * mode 1 is the one the addressed-mode tests use.
     */
    private void connect(int addrMode, String uid) {
        assertEquals(0, tag.ISO15693_Connect(reader, 1, (byte) addrMode, hex(uid)));
    }

    @Test
    public void systemInfoAndBlocksInAddressedMode() throws Exception {
        startTwoTags();
        open("M201");
        connect(1, UID1);
        byte[] uid = new byte[8], dsfid = new byte[1], afi = new byte[1], ic = new byte[1];
        long[] blkSize = new long[1], blocks = new long[1];
        // Each one-element array is an out parameter that the call fills.
        assertEquals(0, tag.ISO15693_GetSystemInfo(uid, dsfid, afi, blkSize, blocks, ic));
        assertEquals(UID1, hex(uid, 8));
        assertEquals(0x11, dsfid[0]);
        assertEquals(0x07, afi[0]);
        // The tag has 28 four-byte blocks, so the write of 8 blocks from block 20 below covers 20
        // to 27 and ends exactly on the last block, with 32 bytes being 8 × 4.
        assertEquals(4, blkSize[0]);
        assertEquals(28, blocks[0]);

        assertEquals(DATA1, read(0, 8));
        // Eight bytes land in blocks 1 and 2, four per block, and the read of blocks 0 to 3 shows
        // that blocks 0 and 3 are unchanged.
        assertEquals(0, tag.ISO15693_WriteMultipleBlocks(1, 2, hex("CAFEBABEDEADBEEF")));
        assertEquals("01020304CAFEBABEDEADBEEF31323334", read(0, 4));
        assertEquals(0, tag.ISO15693_WriteMultipleBlocks(20, 8, new byte[32]));

        // Block 5 is already locked in the simulated tag, so the write returns -17 and the last
        // reader error names the locked tag.
        assertEquals(-17, tag.ISO15693_WriteMultipleBlocks(5, 1, hex("00000000")));
        assertEquals(P1Reader.STA_TAG_LOCKED, reader.RDR_GetReaderLastReturnError());
        // Locking blocks 6 and 7 makes a later write to block 7 fail in the same way.
        assertEquals(0, tag.ISO15693_LockMultipleBlocks(6, 2));
        assertEquals(-17, tag.ISO15693_WriteMultipleBlocks(7, 1, hex("00000000")));
        long[] numRead = new long[1], bytes = new long[1];
        byte[] buf = new byte[64];
        // With security status on, each block comes back as a status byte followed by four data
        // bytes. The first 32 hex digits therefore hold block 4 (00, then 41424344), block 5 (01,
        // then 51525354), block 6 (01, then 61626364) and the status of block 7 (01).
        assertEquals(0, tag.ISO15693_ReadMultiBlocks(true, 4, 4, numRead, buf, bytes));
        assertEquals("00414243440151525354016162636401", hex(buf, (int) bytes[0]).substring(0, 32));
        assertEquals(0, tag.ISO15693_Disconnect());
    }

    @Test
    public void afiAndDsfidWriteAndLock() throws Exception {
        startTwoTags();
        open("M201");
        connect(1, UID2);
        // The second simulated tag is the one with UID2 connected above, and its fields are
        // checked directly.
        Iso15693Tag t = sim.tags.get(1);
        assertEquals(0, tag.ISO15693_WriteAFI((byte) 0x33));
        assertEquals(0, tag.ISO15693_WriteDSFID((byte) 0x44));
        byte[] dsfid = new byte[1], afi = new byte[1];
        assertEquals(0, tag.ISO15693_GetSystemInfo(new byte[8], dsfid, afi, new long[1], new long[1], new byte[1]));
        assertEquals(0x33, afi[0]);
        assertEquals(0x44, dsfid[0]);
        assertEquals(0, tag.ISO15693_LockAFI());
        assertEquals(0, tag.ISO15693_LockDSFID());
        assertTrue(t.afiLocked && t.dsfidLocked);
        // Once the locks are set, both writes return -17 and the tag keeps AFI 0x33.
        assertEquals(-17, tag.ISO15693_WriteAFI((byte) 0x01));
        assertEquals(-17, tag.ISO15693_WriteDSFID((byte) 0x01));
        assertEquals(0x33, t.afi);
    }

    @Test
    public void selectedModeAndReset() throws Exception {
        startTwoTags();
        open("M201");
        connect(2, UID1);
        // A mode-2 connect to UID1 marks the first simulated tag as selected.
        assertTrue(sim.tags.get(0).selected);
        assertEquals("11121314", read(1, 1));
        assertEquals(0, tag.ISO15693_WriteMultipleBlocks(0, 1, hex("0A0B0C0D")));
        assertArrayEquals(hex("0A0B0C0D"), sim.tags.get(0).blocks[0]);
        // Reset clears the selected state, so the interface, still in mode 2, finds no tag: the
        // next read fails and the last error is STA_NO_TAG.
        assertEquals(0, tag.ISO15693_Reset());
        assertFalse(sim.tags.get(0).selected);
        assertEquals(-17, tag.ISO15693_ReadMultiBlocks(false, 0, 1, new long[1], new byte[4], new long[1]));
        assertEquals(P1Reader.STA_NO_TAG, reader.RDR_GetReaderLastReturnError());
        // A fresh interface connecting in mode 2 to a UID that is not in the field also returns
        // -17.
        assertEquals(-17, new ISO15693Interface().ISO15693_Connect(reader, 1, (byte) 2, hex("E004010099999999")));
    }

    @Test
    public void icodeSliEas() throws Exception {
        startTwoTags();
        open("M201");
        connect(1, UID1);
        byte[] flag = new byte[1];
        assertEquals(0, tag.NXPICODESLI_EableEAS());
        // EASCheck writes 1 into flag while EAS is enabled and 0 after it is disabled. Once EAS is
        // locked, enabling it again fails with the locked-tag error.
        assertEquals(0, tag.NXPICODESLI_EASCheck(flag));
        assertEquals(1, flag[0]);
        assertEquals(0, tag.NXPICODESLI_DisableEAS());
        assertEquals(0, tag.NXPICODESLI_EASCheck(flag));
        assertEquals(0, flag[0]);
        assertEquals(0, tag.NXPICODESLI_LockEAS());
        assertEquals(-17, tag.NXPICODESLI_EableEAS());
        assertEquals(P1Reader.STA_TAG_LOCKED, reader.RDR_GetReaderLastReturnError());
    }

    @Test
    public void transparentTransceive() throws Exception {
        startTwoTags();
        open("M201");
        // Raw frames address the tag by its UID with the least significant byte first, taken here
        // from the first simulated tag.
        byte[] uidLsb = sim.tags.get(0).uidLsbFirst();
        byte[] rx = new byte[16];
        long[] n = new long[1];
        // The request is a two-byte header, the UID and block number 02. Its 5-byte answer is a 00
        // status byte followed by block 2's data, 21222324.
        byte[] readBlock2 = P1Reader.concat(hex("2220"), uidLsb, hex("02"));
        assertEquals(0, ISO15693Interface.ISO15693_TransparentTransceive(reader.GetReader(), (byte) 0, (byte) 1,
                (byte) 1, readBlock2, readBlock2.length, 5, rx, n, 0));
        // n[0] receives the length of the answer placed in rx.
        assertEquals("0021222324", hex(rx, (int) n[0]));

        byte[] write = P1Reader.concat(hex("2221"), uidLsb, hex("0255667788"));
        // Compared with the read, this call changes the first argument, expects an answer length
        // of 1 and passes 20 as the last argument. The single 00 byte is the success reply, and
        // the next read shows that block 2 now holds 55667788.
        assertEquals(0, ISO15693Interface.ISO15693_TransparentTransceive(reader.GetReader(), (byte) 1, (byte) 1,
                (byte) 1, write, write.length, 1, rx, n, 20));
        assertEquals("00", hex(rx, (int) n[0]));
        assertEquals(0, ISO15693Interface.ISO15693_TransparentTransceive(reader.GetReader(), (byte) 0, (byte) 1,
                (byte) 1, readBlock2, readBlock2.length, 5, rx, n, 0));
        assertEquals("0055667788", hex(rx, (int) n[0]));

        // The call still returns 0 for a command the simulated tag refuses, and the refusal
        // arrives inside the two-byte answer 0101.
        byte[] unsupported = P1Reader.concat(hex("222C"), uidLsb, hex("0000"));
        assertEquals(0, ISO15693Interface.ISO15693_TransparentTransceive(reader.GetReader(), (byte) 0, (byte) 1,
                (byte) 1, unsupported, unsupported.length, 2, rx, n, 0));
        assertEquals("0101", hex(rx, (int) n[0]));
    }

    @Test
    public void transparentWriteInMode2SendsItsFrame() throws Exception {
        startTwoTags();
        open("M201");
        // Writes block 3 with 2 as the first argument. The frame must reach the tag, shown by the
        // one-byte answer and by block 3 changing.
        byte[] write = P1Reader.concat(hex("2221"), sim.tags.get(0).uidLsbFirst(), hex("0355667788"));
        long[] n = new long[1];
        assertEquals(0, ISO15693Interface.ISO15693_TransparentTransceive(reader.GetReader(), (byte) 2, (byte) 1,
                (byte) 1, write, write.length, 1, new byte[16], n, 20));
        assertEquals(1, n[0]);
        assertArrayEquals(hex("55667788"), sim.tags.get(0).blocks[3]);
    }

    @Test
    public void tagWithMoreThan128Blocks() throws Exception {
        // Starts a single tag with 200 blocks, so counts above 128 must pass unchanged through
        // system info, write and read.
        start(new P1Reader(), "uid=" + UID1 + ",blocks=200");
        open("M201");
        connect(1, UID1);
        long[] blocks = new long[1];
        assertEquals(0, tag.ISO15693_GetSystemInfo(new byte[8], new byte[1], new byte[1], new long[1], blocks, new byte[1]));
        assertEquals(200, blocks[0]);
        byte[] data = new byte[800];
        Arrays.fill(data, (byte) 0x5A);
        // 800 bytes is 200 blocks × 4 bytes, and checking block 199 confirms that the write
        // reached the last block.
        assertEquals(0, tag.ISO15693_WriteMultipleBlocks(0, 200, data));
        assertArrayEquals(hex("5A5A5A5A"), sim.tags.get(0).blocks[199]);
        long[] numRead = new long[1], bytes = new long[1];
        byte[] buf = new byte[800];
        // One read of all 200 blocks must return every byte and report numRead as 200.
        assertEquals(0, tag.ISO15693_ReadMultiBlocks(false, 0, 200, numRead, buf, bytes));
        assertEquals(200, numRead[0]);
        assertArrayEquals(data, buf);
    }

    @Test
    public void eightBlockReadPathOnOlderRd201Firmware() throws Exception {
        startTwoTags();
        // These product and version bytes, set before open, make the simulated reader identify as
        // an older RD201.
        sim.product = hex("680201");
        sim.version = hex("1103");
        open("RD201");
        connect(1, UID1);
        // Ten blocks must still all come back: DATA1's 8 blocks followed by blocks 8 and 9, which
        // hold 16 hex zeros, that is 8 zero bytes.
        assertEquals(DATA1 + "0000000000000000", read(0, 10));
    }
}
