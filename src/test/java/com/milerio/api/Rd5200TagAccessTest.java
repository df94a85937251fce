/*
 * Drives ISO15693Interface tag commands through a simulated RD5200 reader. Plain ISO15693 block,
 * AFI, DSFID, select and reset commands are covered, along with the NXPICODESLI_, ST25DV04K_ and
 * FM13HF_ commands for other tag types. Each test adds one tag from a spec string, sometimes
 * adjusting its extra state through sim.ops or sim.st25dv. It opens the driver with
 * Rd5200InventoryTest.open and connects an ISO15693Interface by tag type, mode and UID. Connect
 * has to come first, since later calls on the interface take no reader or UID. Checks compare
 * return codes, the reader's last error, and fields of the sim's tag.
 */
package com.milerio.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.milerio.spec.SpecMultipleAccessTagSet;

import readersim.Hex;
import readersim.Iso15693Tag;
import readersim.SimServer;
import readersim.rd5200.Rd5200Reader;
import readersim.rd5200.TagOps;

/** ISO15693Interface tag access on an RD5200 (P2 AA 35, one tag). */
@RunWith(RobolectricTestRunner.class)
public class Rd5200TagAccessTest {
    /**
     * Most significant byte first, the same form as the uid in the sim specs.
     */
    static final byte[] UID = Hex.decode("E004010012345678");

    @Test
    public void accessesIso15693Tag() throws Exception {
        Rd5200Reader sim = Rd5200ReaderTest.rd5200();
        // The twelve data bytes fill blocks 0 to 2 at four bytes each. locked=5 locks block 5,
        // which no write in this test touches.
        Iso15693Tag t = sim.add("uid=E004010012345678,dsfid=11,afi=22,data=0102030405060708090A0B0C,locked=5");
        // ic is kept in the sim's extra state for the tag, not in the spec string.
        sim.ops.extra(t).ic = 0x01;
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = Rd5200InventoryTest.open(server);
            ISO15693Interface tag = new ISO15693Interface();
            // Type 1 and mode 1; every later call on tag works on this UID through this reader.
            assertEquals(0, tag.ISO15693_Connect(reader, 1, (byte) 1, UID));

            byte[] uid = new byte[8], dsfid = new byte[1], afi = new byte[1], ic = new byte[1];
            long[] bsize = new long[1], nblocks = new long[1];
            assertEquals(0, tag.ISO15693_GetSystemInfo(uid, dsfid, afi, bsize, nblocks, ic));
            assertArrayEquals(UID, uid);
            // dsfid and afi print as hex and match the spec values 11 and 22. The ic byte matches
            // the 0x01 set above, and the tag reports 28 blocks of 4 bytes.
            assertEquals("11 22 4 28 1", Integer.toHexString(dsfid[0]) + " " + Integer.toHexString(afi[0]) + " "
                    + bsize[0] + " " + nblocks[0] + " " + ic[0]);

            // Start block 3 with count 2, so the eight bytes fill blocks 3 and 4.
            assertEquals(0, tag.ISO15693_WriteMultipleBlocks(3, 2, Hex.decode("A1A2A3A4B1B2B3B4")));
            byte[] buf = new byte[32];
            long[] nread = new long[1], nbytes = new long[1];
            // Four blocks from block 1 give 16 bytes: blocks 1 and 2 from the spec data, then
            // blocks 3 and 4 as just written.
            assertEquals(0, tag.ISO15693_ReadMultiBlocks(false, 1, 4, nread, buf, nbytes));
            assertEquals(4, nread[0]);
            assertEquals("05060708090A0B0CA1A2A3A4B1B2B3B4", Hex.encode(buf, 0, (int) nbytes[0]));

            // Start 6 with count 2 locks blocks 6 and 7.
            assertEquals(0, tag.ISO15693_LockMultipleBlocks(6, 2));
            assertTrue(t.locked[6] && t.locked[7]);
            assertEquals(0, tag.ISO15693_WriteAFI((byte) 0x33));
            assertEquals(0, tag.ISO15693_LockAFI());
            // select mode: the tag is selected first (P1), then addressed as the selected one
            ISO15693Interface selected = new ISO15693Interface();
            assertEquals(0, selected.ISO15693_Connect(reader, 1, (byte) 2, UID));
            assertTrue(t.selected);
            // DSFID and its lock go through the selected connection, while AFI and its lock went
            // through the addressed one; the sim tag shows all four changes below.
            assertEquals(0, selected.ISO15693_WriteDSFID((byte) 0x44));
            assertEquals(0, selected.ISO15693_LockDSFID());
            assertEquals("33 44 true true", Integer.toHexString(t.afi) + " " + Integer.toHexString(t.dsfid) + " "
                    + t.afiLocked + " " + t.dsfidLocked);
            // Reset takes the tag out of the selected state.
            assertEquals(0, selected.ISO15693_Reset());
            assertEquals(false, t.selected);
            assertEquals(0, tag.ISO15693_Disconnect());
        }
    }

    @Test
    public void systemInfoOfATagWithMoreThan128Blocks() throws Exception {
        Rd5200Reader sim = Rd5200ReaderTest.rd5200();
        // 200 is above 127, so a count read as a signed byte would come out as -56 and fail the
        // check.
        sim.add("uid=E004010012345678,blocks=200");
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = Rd5200InventoryTest.open(server);
            ISO15693Interface tag = new ISO15693Interface();
            assertEquals(0, tag.ISO15693_Connect(reader, 1, (byte) 1, UID));
            long[] nblocks = new long[1];
            assertEquals(0, tag.ISO15693_GetSystemInfo(new byte[8], new byte[1], new byte[1], new long[1], nblocks, new byte[1]));
            assertEquals(200, nblocks[0]);
        }
    }

    @Test
    public void tagErrorStatusAndAbsentTag() throws Exception {
        Rd5200Reader sim = Rd5200ReaderTest.rd5200();
        Iso15693Tag t = sim.add("uid=E004010012345678,locked=5");
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = Rd5200InventoryTest.open(server);
            ISO15693Interface tag = new ISO15693Interface();
            assertEquals(0, tag.ISO15693_Connect(reader, 1, (byte) 1, UID));
            // a locked block refuses the write: the tag's error code becomes the last reader error
            assertEquals(-17, tag.ISO15693_WriteMultipleBlocks(5, 1, Hex.decode("01020304")));
            assertEquals(0x12, reader.RDR_GetReaderLastReturnError());
            // The refused write leaves the sim tag's block 5 unwritten.
            assertArrayEquals(new byte[4], t.blocks[5]);
            // a tag not in the field gives no result for the command
            ISO15693Interface gone = new ISO15693Interface();
            // Connecting to a UID that no tag has still returns 0; the failure only appears with
            // the first command sent.
            assertEquals(0, gone.ISO15693_Connect(reader, 1, (byte) 1, Hex.decode("E004010000000099")));
            assertEquals(-17, gone.ISO15693_WriteDSFID((byte) 1));
        }
    }

    @Test
    public void accessesOnAllAntennas() throws Exception {
        Rd5200Reader sim = Rd5200ReaderTest.rd5200();
        sim.add("uid=E004010012345678,ant=2,data=0102030405060708");
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = Rd5200InventoryTest.open(server);
            // all antennas (FLAG bit 6): the antenna list still follows the flag
            SpecMultipleAccessTagSet set = reader.CreateMultipleAccessTagSet(false, true, false, 0);
            assertEquals(0, ISO15693Interface.ISO15693_AddNewAccessTag(set, (byte) 1, UID, false, false, false));
            assertEquals(0, reader.RDR_SetLastATagTagType(set, 1));
            // The tag is on antenna 2, and the list names just that antenna with count 1.
            assertEquals(0, reader.RDR_SetLastATagAntennas(set, new byte[] { 2 }, (byte) 1));
            assertEquals(0, reader.RDR_AddLastATagAccessCommand(set, ISO15693Interface.ISO15693_CreateTAReadMultipleBlocks(null, false, 0, 2)));
            assertEquals(0, reader.RDR_AccessMultipleTags(set));
            assertEquals(0, reader.RDR_SeekAccessTag(set, 0));
            // Reuses the multi-tag read helper: two 4-byte blocks from block 0 of the tag's spec
            // data.
            assertEquals("2:0102030405060708", Rd5200MultiTagTest.read(reader.RDR_GetTagAccessCommand(set, (byte) 1)));
        }
    }

    @Test
    public void runsNxpIcodeCommands() throws Exception {
        Rd5200Reader sim = Rd5200ReaderTest.rd5200();
        // type=10 matches the type passed to connect; with 80 blocks the counter ends up in block
        // 79.
        Iso15693Tag t = sim.add("uid=E004010012345678,blocks=80,type=10");
        TagOps.Extra nxp = sim.ops.extra(t);
        // Passwords are keyed by id: 0x10 is used for the EAS/AFI steps below and 0x04 for
        // privacy.
        Arrays.fill(nxp.signature, (byte) 0x5A);
        nxp.passwords.put(0x10, 0x01020304L);
        nxp.passwords.put(0x04, 0x0A0B0C0DL);
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = Rd5200InventoryTest.open(server);
            // an ICODE SLIX2: connecting sets bytes 2-3 of the reader's config block 2 to 4, 2
            ISO15693Interface tag = new ISO15693Interface();
            assertEquals(0, tag.ISO15693_Connect(reader, 10, (byte) 1, UID));
            // Only the first four bytes of config block 2 are compared.
            assertEquals("00000402", Hex.encode(sim.cfg.get(2), 0, 4));

            byte[] flag = new byte[1];
            assertEquals(0, tag.NXPICODESLI_EableEAS());
            // EASCheck writes 1 into flag[0] after enabling and 0 after disabling.
            assertEquals(0, tag.NXPICODESLI_EASCheck(flag));
            assertEquals(1, flag[0]);
            assertEquals(0, tag.NXPICODESLI_DisableEAS());
            assertEquals(0, tag.NXPICODESLI_EASCheck(flag));
            assertEquals(0, flag[0]);
            // The written EAS id lands in the sim's extra state for the tag.
            assertEquals(0, tag.NXPICODESLI_WriteEASID(0x1234));
            assertEquals(0x1234, nxp.easId);
            assertEquals(0, tag.NXPICODESLI_LockEAS());

            assertEquals(0, tag.NXPICODESLI_ProtectPage((byte) 2, (byte) 0x11));
            assertEquals(0, tag.NXPICODESLI_LockPageProtection((byte) 2));
            byte[] pp = new byte[1], cond = new byte[1], lock = new byte[1];
            long[] features = new long[1];
            assertEquals(0, tag.NXPICODESLI_GetNxpSysInfo(pp, cond, lock, features));
            // pp and cond echo the page 2 and condition 0x11 set above; lock and features are
            // compared as the sim reports them.
            assertEquals("2 11 a f", pp[0] + " " + Integer.toHexString(cond[0]) + " " + Integer.toHexString(lock[0])
                    + " " + Long.toHexString(features[0]));
            byte[] sig = new byte[32];
            // The 32 bytes read must equal the sim's signature, filled with 0x5A above.
            assertEquals(0, tag.NXPICODESLI_ReadSignature(sig));
            assertArrayEquals(nxp.signature, sig);

            // the EAS/AFI password is presented, then changed and locked
            assertEquals(0, tag.NXPICODESLI_GetRandomAndSetPassword((byte) 0x10, 0x01020304L));
            assertEquals(0, tag.NXPICODESLI_WritePassword((byte) 0x10, 0x11223344L));
            assertEquals(0x11223344L, (long) nxp.passwords.get(0x10));
            assertEquals(0, tag.NXPICODESLI_PasswordProtect((byte) 1));
            assertEquals(0, tag.NXPICODESLI_LockPassword((byte) 0x10));
            // After the lock, any write to password id 0x10 is refused with -17.
            assertEquals(-17, tag.NXPICODESLI_WritePassword((byte) 0x10, 0));
            assertEquals(0, tag.NXPICODESLI_Enable64BitPwd());
            assertTrue(nxp.pwd64);

            // the counter lives in the last block
            assertEquals(0, tag.NXPICODESLI_PresetCounter(0x0102, false));
            assertEquals(0, tag.NXPICODESLI_IncrementCounter());
            byte[] buf = new byte[4];
            assertEquals(0, tag.ISO15693_ReadMultiBlocks(false, 79, 1, new long[1], buf, new long[1]));
            assertEquals("03010000", Hex.encode(buf, 0, 4));

            // privacy with a wrong password is refused; with the right one the tag goes silent
            assertEquals(-17, tag.NXPICODESLI_EnblePrivacy(0x0A0B0C0EL));
            assertEquals(0, tag.NXPICODESLI_EnblePrivacy(0x0A0B0C0DL));
            // The silent tag is not reported, so the inventory succeeds with zero reports.
            assertEquals(0, reader.RDR_TagInventory((byte) 1, null, 0, null));
            assertEquals(0, reader.RDR_GetTagReportCount());
        }
    }

    @Test
    public void st25dv04kWriteOfDataShorterThanItsBlocks() throws Exception {
        Rd5200Reader sim = Rd5200ReaderTest.rd5200();
        Iso15693Tag t = sim.add("uid=E002230012345678,type=20");
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = Rd5200InventoryTest.open(server);
            ISO15693Interface tag = new ISO15693Interface();
            assertEquals(0, tag.ISO15693_Connect(reader, 20, (byte) 1, Hex.decode("E002230012345678")));
            // Six bytes for two 4-byte blocks: block 2 takes A1A2A3A4, and block 3 takes B1B2 with
            // its last two bytes left zero.
            assertEquals(0, tag.ISO15693_WriteMultipleBlocks(2, 2, Hex.decode("A1A2A3A4B1B2")));
            assertArrayEquals(Hex.decode("B1B20000"), t.blocks[3]);
        }
    }

    @Test
    public void runsSt25dv04kCommands() throws Exception {
        Rd5200Reader sim = Rd5200ReaderTest.rd5200();
        Iso15693Tag t = sim.add("uid=E002230012345678,data=0102030405060708,type=20");
        // Password 0 is stored in the sim's ST25DV register state for this tag.
        sim.st25dv.regs(t).passwords.put(0, Hex.decode("0011223344556677"));
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = Rd5200InventoryTest.open(server);
            ISO15693Interface tag = new ISO15693Interface();
            assertEquals(0, tag.ISO15693_Connect(reader, 20, (byte) 1, Hex.decode("E002230012345678")));

            assertEquals(0, tag.ISO15693_WriteMultipleBlocks(2, 2, Hex.decode("A1A2A3A4B1B2B3B4")));
            byte[] buf = new byte[16];
            long[] nread = new long[1], nbytes = new long[1];
            assertEquals(0, tag.ISO15693_ReadMultiBlocks(false, 1, 3, nread, buf, nbytes));
            // Block 1 comes from the spec data, and blocks 2 and 3 as just written.
            assertEquals("3:05060708A1A2A3A4B1B2B3B4", nread[0] + ":" + Hex.encode(buf, 0, (int) nbytes[0]));
            assertEquals(0, tag.ISO15693_LockMultipleBlocks(2, 2));
            assertTrue(t.locked[2] && t.locked[3]);

            // a static register takes a write only after password 0 is presented
            byte[] value = new byte[1];
            // The ST25DV04K_ calls return the tag's status code itself, not -17: 0x12 for the
            // refused register write and 0x0F for a password other than the stored one.
            assertEquals(0x12, tag.ST25DV04K_WriteConfiguration((byte) 0x04, (byte) 0x5A));
            assertEquals(0x0F, tag.ST25DV04K_PresentPassword((byte) 0, new byte[8]));
            assertEquals(0, tag.ST25DV04K_PresentPassword((byte) 0, Hex.decode("0011223344556677")));
            // With password 0 presented, the same write now succeeds and reads back as 0x5A.
            assertEquals(0, tag.ST25DV04K_WriteConfiguration((byte) 0x04, (byte) 0x5A));
            assertEquals(0, tag.ST25DV04K_ReadConfiguration((byte) 0x04, value));
            assertEquals(0x5A, value[0]);
            // Dynamic register 0x02 is written and read back the same way, here after password 0
            // has been presented.
            assertEquals(0, tag.ST25DV04K_WriteDynamicConfiguration((byte) 0x02, (byte) 0x21));
            assertEquals(0, tag.ST25DV04K_ReadDynamicConfiguration((byte) 0x02, value));
            assertEquals(0x21, value[0]);
            assertEquals(0, tag.ST25DV04K_ManageGPO((byte) 0x80));
            assertEquals(0x80, sim.st25dv.regs(t).gpo);
            // quiet is set directly on the sim tag so that Reset has a state to clear.
            t.quiet = true;
            assertEquals(0, tag.ISO15693_Reset());
            assertEquals(false, t.quiet);
        }
    }

    @Test
    public void setsFm13hfPadIo() throws Exception {
        Rd5200Reader sim = Rd5200ReaderTest.rd5200();
        Iso15693Tag t = sim.add("uid=E01D000012345678,type=17");
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = Rd5200InventoryTest.open(server);
            // The tag is found by inventory first, and its reported type and UID are passed to
            // connect, so both come in the form the report gives them.
            assertEquals(0, reader.RDR_TagInventory((byte) 1, null, 0, null));
            long[] aip = new long[1], type = new long[1], ant = new long[1], rssi = new long[1], cnt = new long[1], len = new long[1];
            byte[] uid = new byte[8];
            ISO15693Interface.ISO15693_ParseTagDataReportEx(reader.RDR_GetTagDataReport((byte) 1), aip, type, ant,
                    new byte[1], rssi, cnt, uid, len);
            ISO15693Interface tag = new ISO15693Interface();
            assertEquals(0, tag.ISO15693_Connect(reader, type[0], (byte) 1, uid));
            // The sim stores both bytes, in order, in padIo.
            assertEquals(0, tag.FM13HF_PadIOOnOff((byte) 0x12, (byte) 0x34));
            assertArrayEquals(new int[] { 0x12, 0x34 }, sim.ops.extra(t).padIo);
        }
    }
}
