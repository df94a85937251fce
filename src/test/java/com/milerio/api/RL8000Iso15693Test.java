/*
 * Tests the ISO15693 calls of the SDK against a simulated RL8000 reader over a local TCP socket.
 * Two tags are in the field for every test, and single tests add tags for the NXPICODESLI_
 * commands. Each test connects to one tag by UID through ISO15693Interface, sends commands, and
 * checks return codes, the reader's last error and the simulated tag's public fields. Some tests
 * change simulator state partway through, such as a stored password or the unlocked field, to
 * build the case they check next.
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
import readersim.rl8000.RL8000Reader;
import readersim.rl8000.TagError;

@RunWith(RobolectricTestRunner.class)
public class RL8000Iso15693Test {
    /**
     * UID of the tag most tests connect to; connecting by UID picks it out of the two tags in the
     * field.
     */
    private static final byte[] UID = Hex.decode("E004010012345678");
    private final RL8000Reader sim = new RL8000Reader();
    /**
     * Eight data bytes fill blocks 0 and 1; GetSystemInfo later reports 4-byte blocks and 28 of
     * them for this tag.
     */
    private final Iso15693Tag tag = Iso15693Tag.parse("uid=E004010012345678,dsfid=11,afi=07,data=0102030405060708");
    private SimServer server;
    private final ADReaderInterface reader = new ADReaderInterface();
    private final ISO15693Interface t = new ISO15693Interface();

    @Before
    public void open() throws Exception {
        // A second tag in the field means commands must reach the right tag by UID, and
        // inventories see both.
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
        // Each output is a one-element array that the call fills.
        assertEquals(0, t.ISO15693_GetSystemInfo(uid, dsfid, afi, bsize, nblk, ic));
        assertArrayEquals(UID, uid);
        assertEquals(0x11, dsfid[0]);
        assertEquals(0x07, afi[0]);
        assertEquals(4, bsize[0]);
        assertEquals(28, nblk[0]);

        // Two 4-byte blocks from block 2 take the 8 bytes, so block 3 gets the second half.
        assertEquals(0, t.ISO15693_WriteMultipleBlocks(2, 2, Hex.decode("A1A2A3A4B1B2B3B4")));
        assertArrayEquals(Hex.decode("B1B2B3B4"), tag.blocks[3]);
        long[] nRead = new long[1], bytes = new long[1];
        byte[] buf = new byte[16];
        // Four blocks without security status give 16 bytes: blocks 0 and 1 from the parsed data,
        // then blocks 2 and 3 just written.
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
        assertEquals(TagError.LOCKED, reader.RDR_GetReaderLastReturnError());
        long[] nRead = new long[1], bytes = new long[1];
        byte[] buf = new byte[10];
        assertEquals(0, t.ISO15693_ReadMultiBlocks(true, 0, 2, nRead, buf, bytes));
        // With security status each block takes 5 bytes, a status byte and the data: 00 for block
        // 0, then 01 for block 1 locked above, so 2 blocks fill 10 bytes.
        assertEquals("00010203040105060708", Hex.encode(buf, 0, 10)); // security status, data

        assertEquals(0, t.ISO15693_WriteAFI((byte) 0x42));
        assertEquals(0, t.ISO15693_WriteDSFID((byte) 0x24));
        assertEquals(0x42, tag.afi);
        assertEquals(0x24, tag.dsfid);
        assertEquals(0, t.ISO15693_LockAFI());
        assertEquals(0, t.ISO15693_LockDSFID());
        // Once AFI and DSFID are locked their writes fail, and the stored DSFID stays 0x24.
        assertEquals(-17, t.ISO15693_WriteAFI((byte) 1));
        assertEquals(-17, t.ISO15693_WriteDSFID((byte) 1));
        assertEquals(0x24, tag.dsfid);
    }

    @Test
    public void selectedTagTakesEasCommandsUntilReset() {
        // Mode 2 leaves the tag selected, and the EAS commands below then reach it by selection.
        assertEquals(0, t.ISO15693_Connect(reader, 0, (byte) 2, UID));
        assertTrue(tag.selected);
        byte[] flag = new byte[1];
        assertEquals(0, t.NXPICODESLI_EASCheck(flag));
        // EAS starts off, so the first check reports 0.
        assertEquals(0, flag[0]);
        assertEquals(0, t.NXPICODESLI_EableEAS());
        assertEquals(0, t.NXPICODESLI_EASCheck(flag));
        assertEquals(1, flag[0]);
        assertEquals(0, t.NXPICODESLI_DisableEAS());
        assertFalse(tag.eas);
        // Reset clears the selection, and the EAS command after it has no tag to reach.
        assertEquals(0, t.ISO15693_Reset());
        assertFalse(tag.selected);
        assertEquals(-17, t.NXPICODESLI_EableEAS()); // nothing is selected now
    }

    @Test
    public void transparentTransceiveReadsAndWritesABlock() {
        // The UID goes into raw frames low byte first.
        byte[] uidLsb = tag.uidLsbFirst();
        byte[] rx = new byte[16];
        long[] n = { rx.length };
        // Flags 0x22 and READ SINGLE BLOCK (0x20) for block 1, with 5 answer bytes expected.
        byte[] read = cat(new byte[] { 0x22, 0x20 }, uidLsb, new byte[] { 1 });
        assertEquals(0, ISO15693Interface.ISO15693_TransparentTransceive(reader.GetReader(), (byte) 3, (byte) 1,
                (byte) 1, read, read.length, 5, rx, n, 100));
        // The answer is flags byte 00 followed by block 1, which holds the last four parsed data
        // bytes.
        assertEquals("0005060708", Hex.encode(rx, 0, (int) n[0]));

        // WRITE SINGLE BLOCK (0x21) for block 1; the answer is the single flags byte.
        byte[] write = cat(new byte[] { 0x22, 0x21 }, uidLsb, Hex.decode("01CAFEBABE"));
        n[0] = rx.length;
        assertEquals(0, ISO15693Interface.ISO15693_TransparentTransceive(reader.GetReader(), (byte) 3, (byte) 1,
                (byte) 1, write, write.length, 1, rx, n, 100));
        assertEquals(1, n[0]);
        assertArrayEquals(Hex.decode("CAFEBABE"), tag.blocks[1]);
    }

    @Test
    public void slixPasswordsGuardAfiAndEas() {
        Iso15693Tag slix = Iso15693Tag.parse("uid=E004011011223344");
        sim.iso15693.add(slix);
        // Password 0x10 of the new tag is set on the simulator side; reader key slot 2 holds the
        // same value low byte first.
        sim.icode(slix).pwd[0x10] = 0xCAFE0001L;
        sim.keys.put(2, Hex.decode("0100FECA"));
        assertEquals(0, t.ISO15693_Connect(reader, 7, (byte) 1, slix.uid));
        int[] random = new int[2];
        assertEquals(0, t.NXPICODESLI_GetRandomNum(random));
        // SetPassword takes the random number just fetched; a wrong password is refused with
        // AUTH_FAILED and the stored one is accepted.
        assertEquals(-17, t.NXPICODESLI_SetPassword((byte) 0x10, random[0], 0xCAFE0002L));
        assertEquals(TagError.AUTH_FAILED, reader.RDR_GetReaderLastReturnError());
        assertEquals(0, t.NXPICODESLI_SetPassword((byte) 0x10, random[0], 0xCAFE0001L));
        assertEquals(0, t.NXPICODESLI_PasswordProtect((byte) 0));
        // The password written here replaces the stored one, which the later part has to set back.
        assertEquals(0, t.NXPICODESLI_WritePassword((byte) 0x10, 0x12345678L));
        assertEquals(0x12345678L, sim.icode(slix).pwd[0x10]);
        assertEquals(0, t.NXPICODESLI_LockPassword((byte) 0x10));
        // After LockPassword the password can no longer be written and the reader reports LOCKED.
        assertEquals(-17, t.NXPICODESLI_WritePassword((byte) 0x10, 1));
        assertEquals(TagError.LOCKED, reader.RDR_GetReaderLastReturnError());
        assertEquals(0, t.NXPICODESLI_LockEAS());
        // After LockEAS the EAS enable command fails.
        assertEquals(-17, t.NXPICODESLI_EableEAS());

        sim.icode(slix).unlocked = 0; // as after a power cycle: AFI is password protected now
        // With the tag no longer unlocked, the AFI write is refused with NOT_AUTHENTICATED.
        assertEquals(-17, t.ISO15693_WriteAFI((byte) 9));
        assertEquals(TagError.NOT_AUTHENTICATED, reader.RDR_GetReaderLastReturnError());
        // Sets the password back to the value that reader key 2 holds, since WritePassword changed
        // it.
        sim.icode(slix).pwd[0x10] = 0xCAFE0001L;
        assertEquals(0, reader.RDR_SelectAuthKey((byte) 2)); // the reader's key 2
        // The password argument 0 is given, and the reader's selected key 2 supplies the password
        // that unlocks AFI writes.
        assertEquals(0, t.NXPICODESLI_GetRandomAndSetPassword((byte) 0x10, 0));
        assertEquals(0, t.ISO15693_WriteAFI((byte) 9));
        assertEquals(9, slix.afi);
    }

    @Test
    public void slix2PageProtectionCounterPrivacyAndDestroy() {
        // Eighty blocks make block 79 the last one, where the counter is read back below.
        Iso15693Tag slix2 = Iso15693Tag.parse("uid=E004010811223344,blocks=80");
        sim.iso15693.add(slix2);
        readersim.rl8000.Icode ic = sim.icode(slix2);
        // Passwords 1, 2, 4 and 8 are used below as 0x11 and 0x22 to allow page protection, 0x44
        // for privacy and 0x88 for destroy.
        ic.pwd[1] = 0x11;
        ic.pwd[2] = 0x22;
        ic.pwd[4] = 0x44;
        ic.pwd[8] = 0x88;
        ic.featureFlags = 0x0F0A0B0CL;
        ic.signature[31] = 0x5A;
        assertEquals(0, t.ISO15693_Connect(reader, 10, (byte) 1, slix2.uid));
        assertEquals(0, t.NXPICODESLI_WriteEASID(0x1234));
        assertEquals(0x1234, ic.easId);
        // Page protection is refused until passwords 1 and 2 have been given.
        assertEquals(-17, t.NXPICODESLI_ProtectPage((byte) 0x10, (byte) 0x11));
        assertEquals(0, t.NXPICODESLI_GetRandomAndSetPassword((byte) 1, 0x11));
        assertEquals(0, t.NXPICODESLI_GetRandomAndSetPassword((byte) 2, 0x22));
        assertEquals(0, t.NXPICODESLI_ProtectPage((byte) 0x10, (byte) 0x11));
        assertEquals(0, t.NXPICODESLI_LockPageProtection((byte) 0x10));
        assertEquals(0, t.NXPICODESLI_Enable64BitPwd());
        byte[] ptr = new byte[1], cond = new byte[1], lock = new byte[1];
        long[] features = new long[1];
        // ptr and cond come back as set by ProtectPage, lock reads 2 after LockPageProtection, and
        // features echoes featureFlags.
        assertEquals(0, t.NXPICODESLI_GetNxpSysInfo(ptr, cond, lock, features));
        assertEquals(0x10, ptr[0]);
        assertEquals(0x11, cond[0]);
        assertEquals(2, lock[0]);
        assertEquals(0x0F0A0B0CL, features[0]);
        byte[] sig = new byte[32];
        assertEquals(0, t.NXPICODESLI_ReadSignature(sig));
        assertArrayEquals(ic.signature, sig);

        // Block 79 then holds 0x0105 low byte first in its first two bytes, with 00 and 01 after
        // it.
        assertEquals(0, t.NXPICODESLI_PresetCounter(0x0105, true));
        long[] nRead = new long[1], bytes = new long[1];
        byte[] buf = new byte[4];
        assertEquals(0, t.ISO15693_ReadMultiBlocks(false, 79, 1, nRead, buf, bytes));
        assertEquals("05010001", Hex.encode(buf, 0, 4));

        // Only the stored privacy password 4, 0x44, is accepted.
        assertEquals(-17, t.NXPICODESLI_EnblePrivacy(0x45));
        assertEquals(0, t.NXPICODESLI_EnblePrivacy(0x44));
        assertEquals(0, reader.RDR_TagInventory((byte) 1, null, 0, null));
        // Three tags are in the field, so a count of 2 shows that exactly one stays silent.
        assertEquals(2, reader.RDR_GetTagReportCount()); // the tag in privacy mode keeps quiet
        // Destroy takes password 8; afterwards the tag no longer answers GetSystemInfo.
        assertEquals(0, t.NXPICODESLI_Destroy(0x88));
        assertEquals(-17, t.ISO15693_GetSystemInfo(new byte[8], new byte[1], new byte[1], new long[1], new long[1],
                new byte[1]));
    }

    /**
     * Joins the parts in order into one array for raw frames.
     */
    private static byte[] cat(byte[]... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] p : parts)
            out.write(p, 0, p.length);
        return out.toByteArray();
    }
}
