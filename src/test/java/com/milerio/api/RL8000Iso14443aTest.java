/*
 * Drives the ISO14443A calls of the SDK against a simulated RL8000 reader served over a local TCP
 * socket, with four tags from the Classic, Ultralight and Desfire simulator classes in the field.
 * open() configures and adds the tag fixtures before the server starts, and then connects the
 * reader. Each test connects to one tag by UID through the shared ISO14443AInterface and issues
 * tag commands. It checks return codes and the reader's last error, and it reads the simulated
 * tag's fields directly. Failed tag operations return -17 here, and their cause is read back with
 * RDR_GetReaderLastReturnError.
 */
package com.milerio.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.l0.L0_PICC_NTAG21x;
import com.milerio.reader.DriverRL8000;
import com.milerio.transport.BufferPack;

import readersim.Hex;
import readersim.SimServer;
import readersim.rl8000.Desfire;
import readersim.rl8000.MifareClassic;
import readersim.rl8000.RL8000Reader;
import readersim.rl8000.TagError;
import readersim.rl8000.Ultralight;

@RunWith(RobolectricTestRunner.class)
public class RL8000Iso14443aTest {
    /**
     * Key A and key B for sector 1 of the Classic fixture, which holds blocks 4 to 7, so the tests
     * authenticate on block 4 and then use blocks 5 and 6.
     */
    private static final byte[] KEY_A = Hex.decode("A0A1A2A3A4A5"), KEY_B = Hex.decode("B0B1B2B3B4B5");
    /**
     * Key of the ulc fixture; the tests expect ULTRALIGHT_Authenticate to fail with AUTH_FAILED
     * for any other 16 bytes.
     */
    private static final byte[] UL_KEY = Hex.decode("49454D4B41455242214E4143554F5946");
    /**
     * JUnit builds a new instance for every test, so the simulator, its tags and the interfaces
     * below start fresh each time.
     */
    private final RL8000Reader sim = new RL8000Reader();
    private final MifareClassic classic = new MifareClassic(Hex.decode("A1B2C3D4"));
    /**
     * ulc and ntag share the Ultralight simulator class; they differ in their constructor
     * arguments and in the fields set in open().
     */
    private final Ultralight ulc = new Ultralight(Hex.decode("04112233445566"), 48);
    private final Ultralight ntag = new Ultralight(Hex.decode("04AABBCCDDEEFF"), 45);
    /**
     * The number is the application the Desfire test selects, sent in its command low byte first
     * as 56 34 12.
     */
    private final Desfire desfire = new Desfire(Hex.decode("04010203040506"), 0x123456);
    private SimServer server;
    private final ADReaderInterface reader = new ADReaderInterface();
    private final ISO14443AInterface t = new ISO14443AInterface();

    @Before
    public void open() throws Exception {
        classic.setKeys(1, KEY_A, KEY_B);
        ulc.key = UL_KEY;
        // Pages from 0x20 on need authentication, which is why the write to page 0x20 fails until
        // ULTRALIGHT_Authenticate succeeds.
        ulc.protectFrom = 0x20;
        ntag.version = Hex.decode("0004040201000F03");
        ntag.signature = Hex.decode("000102030405060708090A0B0C0D0E0F101112131415161718191A1B1C1D1E1F");
        ntag.counter = 0x010203;
        ntag.pwd = 0x12345678L;
        ntag.pack = 0xABCD;
        // From page 4 on, writes to ntag need the password, so the first write to page 4 fails
        // with NOT_AUTHENTICATED.
        ntag.protectFrom = 4;
        // File 1 of the Desfire tag; the plain read returns its first 4 bytes and the encrypted
        // read returns bytes 4 to 15.
        desfire.files.put(1, Hex.decode("DE5F12E0112233445566778899AABBCC"));
        sim.iso14443a.add(classic);
        sim.iso14443a.add(ulc);
        sim.iso14443a.add(ntag);
        sim.iso14443a.add(desfire);
        // All tags must be added before this, and the reader dials whatever port server.port()
        // reports.
        server = SimServer.tcp(sim, 0);
        assertEquals(0, reader.RDR_Open("RDType=RL8000;CommType=NET;RemoteIP=127.0.0.1;RemotePort=" + server.port()));
    }

    @After
    public void close() {
        // The reader is closed before the server it talks to.
        reader.RDR_Close();
        server.close();
    }

    @Test
    public void mifareClassicBlocksAndValueBlock() {
        assertEquals(0, t.MFCL_Connect(reader, (byte) 0, classic.uid));
        // Key type 0 goes with KEY_A; the next test shows key type 1 failing with KEY_A and
        // passing with KEY_B.
        assertEquals(0, t.MFCL_Authenticate((byte) 4, (byte) 0, KEY_A));
        byte[] data = Hex.decode("00112233445566778899AABBCCDDEEFF");
        assertEquals(0, t.MFCL_WriteBlock((byte) 5, data));
        byte[] blk = new byte[16];
        assertEquals(0, t.MFCL_ReadBlock((byte) 5, blk));
        assertArrayEquals(data, blk);

        assertEquals(0, t.MFCL_FormatValueBlock((byte) 6, 1000));
        assertEquals(0, t.MFCL_Increment((byte) 6, 234));
        assertEquals(0, t.MFCL_Decrement((byte) 6, 34));
        assertEquals(0, t.MFCL_Restore((byte) 6));
        assertEquals(0, t.MFCL_ReadBlock((byte) 6, blk));
        // Trace: 1000 + 234 - 34 = 1200 = 0x04B0, stored low byte first as B0040000, then its
        // bitwise inverse, then again plain, then block address 06 and its inverse twice; Restore
        // leaves the stored value as it was.
        assertEquals("B0040000" + "4FFBFFFF" + "B0040000" + "06F906F9", Hex.encode(blk, 0, 16)); // 1200
        assertEquals(0, t.ISO14443A_Disconnect());
    }

    @Test
    public void mifareClassicRefusesAWrongKeyAndUnauthenticatedOrNonValueBlocks() {
        assertEquals(0, t.MFCL_Connect(reader, (byte) 0, classic.uid));
        assertEquals(-17, t.MFCL_Authenticate((byte) 4, (byte) 1, KEY_A));
        assertEquals(TagError.AUTH_FAILED, reader.RDR_GetReaderLastReturnError());
        // The failed authentication leaves the tag unauthenticated, so even the read is refused.
        assertEquals(-17, t.MFCL_ReadBlock((byte) 5, new byte[16]));
        assertEquals(TagError.NOT_AUTHENTICATED, reader.RDR_GetReaderLastReturnError());
        assertEquals(0, t.MFCL_Authenticate((byte) 4, (byte) 1, KEY_B));
        // Block 5 is authenticated but not formatted as a value block, so the simulator refuses
        // Increment with NOT_VALUE_BLOCK.
        assertEquals(-17, t.MFCL_Increment((byte) 5, 1));
        assertEquals(TagError.NOT_VALUE_BLOCK, reader.RDR_GetReaderLastReturnError());
        // A separate interface object tries a UID no tag in the field has, and the reader reports
        // STA_NO_TAG.
        assertEquals(-17, new ISO14443AInterface().MFCL_Connect(reader, (byte) 0, Hex.decode("01020304")));
        assertEquals(RL8000Reader.STA_NO_TAG, reader.RDR_GetReaderLastReturnError());
    }

    @Test
    public void ultralightPagesLockBitsAndKey() {
        assertEquals(0, t.ULTRALIGHT_Connect(reader, ulc.uid));
        // Two pages from page 4 take 8 bytes, and the last argument gives that length.
        assertEquals(0, t.ULTRALIGHT_WriteMultiplePages(4, 2, Hex.decode("0102030405060708"), 8));
        byte[] buf = new byte[8];
        long[] n = new long[1];
        // n receives the number of bytes read, 4 for each page.
        assertEquals(0, t.ULTRALIGHT_ReadMultiplePages(4, 2, buf, n));
        assertEquals(8, n[0]);
        assertEquals("0102030405060708", Hex.encode(buf, 0, 8));

        assertEquals(0, t.ULTRALIGHT_LockPage(5)); // page 8
        // The simulator keeps the lock state in byte 3 of page 2.
        assertEquals(1, ulc.pages[2][3]);
        assertEquals(-17, t.ULTRALIGHT_WriteMultiplePages(8, 1, new byte[4], 4));
        assertEquals(TagError.LOCKED, reader.RDR_GetReaderLastReturnError());

        assertEquals(-17, t.ULTRALIGHT_WriteMultiplePages(0x20, 1, new byte[4], 4));
        assertEquals(TagError.NOT_AUTHENTICATED, reader.RDR_GetReaderLastReturnError());
        assertEquals(-17, t.ULTRALIGHT_Authenticate(new byte[16]));
        assertEquals(TagError.AUTH_FAILED, reader.RDR_GetReaderLastReturnError());
        // After authentication the same protected page 0x20 can be written.
        assertEquals(0, t.ULTRALIGHT_Authenticate(UL_KEY));
        assertEquals(0, t.ULTRALIGHT_WriteMultiplePages(0x20, 1, Hex.decode("CAFEBABE"), 4));
        byte[] newKey = Hex.decode("00112233445566778899AABBCCDDEEFF");
        assertEquals(0, t.ULTRALIGHT_UpdatePassword(newKey));
        // UpdatePassword replaces the key held by the simulated tag.
        assertArrayEquals(newKey, ulc.key);
    }

    @Test
    public void ntag21xVersionSignatureCounterAndPassword() {
        assertEquals(0, t.NTAG21x_Connect(reader, ntag.uid));
        byte[] ver = new byte[8], sig = new byte[32];
        assertEquals(0, t.NTAG21x_GetVersion(ver));
        assertArrayEquals(ntag.version, ver);
        assertEquals(0, t.NTAG21x_ReadSig(sig));
        assertArrayEquals(ntag.signature, sig);
        Long counter = Long.valueOf(1L << 40); // a box of its own: the SDK writes the result into it
        // 1 << 40 does not fit in the 24-bit counter set in open(), so reading 0x010203 afterwards
        // shows that the call replaced the boxed value.
        assertEquals(0, t.NTAG21x_ReadCnt(counter));
        assertEquals(0x010203L, counter.longValue());

        assertEquals(-17, t.NTAG21x_WriteMultiplePages(4, 1, Hex.decode("11223344"), 4));
        assertEquals(TagError.NOT_AUTHENTICATED, reader.RDR_GetReaderLastReturnError());
        // The PACK box may be null; a wrong password still fails with AUTH_FAILED.
        assertEquals(-17, t.NTAG21x_Authenticate(0x11111111L, null));
        assertEquals(TagError.AUTH_FAILED, reader.RDR_GetReaderLastReturnError());
        Long pack = Long.valueOf(1L << 41);
        assertEquals(0, t.NTAG21x_Authenticate(0x12345678L, pack));
        // The boxed Long receives the PACK that the tag returns after a correct password.
        assertEquals(0xABCDL, pack.longValue());
        assertEquals(0, t.NTAG21x_WriteMultiplePages(4, 1, Hex.decode("11223344"), 4));
        byte[] buf = new byte[8];
        Long n = Long.valueOf(buf.length + 1000); // the read limit, in a box of its own
        // Two pages of 4 bytes give 8: page 3 still reads zeros and page 4 holds the bytes just
        // written, and n drops from the limit to the count read.
        assertEquals(0, t.NTAG21x_ReadMultiplePages(3, 2, buf, n));
        assertEquals(8L, n.longValue());
        assertEquals("0000000011223344", Hex.encode(buf, 0, 8));
        // The same read goes straight through the low-level tag handle behind the interface and
        // also fills its boxed count with 8.
        L0_PICC_HANDLE h = t.GetTagOperateHandle().getTagHandle();
        Long m = Long.valueOf(1L << 42);
        assertEquals(0, ((L0_PICC_NTAG21x) h.m_picc).ReadMultiplePages(h, 3, 2, buf, m));
        assertEquals(8L, m.longValue());
    }

    @Test
    public void selectedReaderKeyAuthenticatesNtag() {
        // Key slot 3 holds ntag's password 0x12345678 low byte first.
        sim.keys.put(3, Hex.decode("78563412"));
        assertEquals(0, t.NTAG21x_Connect(reader, ntag.uid));
        assertEquals(0, reader.RDR_SelectAuthKey((byte) 3));
        // With a reader key selected, the password argument 0 is still accepted.
        assertEquals(0, t.NTAG21x_Authenticate(0, null));
        assertEquals(0, reader.RDR_SelectAuthKey((byte) 4)); // no such key in the reader
        // Selecting an empty slot makes even the correct password fail.
        assertEquals(-17, t.NTAG21x_Authenticate(0x12345678L, null));
    }

    @Test
    public void transceivesIso14443p3FramesAndReadsTagInfo() {
        ulc.pages[4] = Hex.decode("01020304");
        assertEquals(0, t.ULTRALIGHT_Connect(reader, ulc.uid));
        byte[] rx = new byte[32];
        int[] n = { rx.length };
        // READ (0x30) of page 4 returns 16 bytes, four pages from page 4, so only the first four
        // are checked against the page planted above.
        assertEquals(0, t.ISO14443Ap3_Transceive(true, true, new byte[] { 0x30, 4 }, (byte) 2, (byte) 16, rx, n, 100));
        assertEquals(16, n[0]);
        assertEquals("01020304", Hex.encode(rx, 0, 4));
        // WRITE (0xA2) puts 0A0B0C0D into page 5, with a 1-byte answer expected.
        assertEquals(0, t.ISO14443Ap3_Transceive(true, false, Hex.decode("A2050A0B0C0D"), (byte) 6, (byte) 1, rx, n, 100));
        assertArrayEquals(Hex.decode("0A0B0C0D"), ulc.pages[5]);
        // HLTA (0x50 0x00) draws no answer from a tag, and the call returns -5.
        assertEquals(-5, t.ISO14443Ap3_Transceive(true, true, new byte[] { 0x50, 0 }, (byte) 2, (byte) 0, rx, n, 100));

        byte[] info = new byte[10];
        long[] len = { info.length };
        // Selector 0 returns the 7-byte UID, and len comes back as that length.
        assertEquals(0, reader.RDR_GetConnectedTagInfo(t, (byte) 0, info, len));
        assertEquals("04112233445566", Hex.encode(info, 0, (int) len[0]));
        // len is both the buffer size on input and the byte count on output, so it is reset after
        // the previous call shrank it to 7.
        len[0] = info.length;
        assertEquals(0, reader.RDR_GetConnectedTagInfo(t, (byte) 1, info, len));
        assertEquals("440000", Hex.encode(info, 0, (int) len[0]));
    }

    @Test
    public void desfireAnswersPlainAndEncryptedIso14443p4() {
        assertEquals(0, t.ISO14443A_Connect(reader, 0, desfire.uid, (byte) 7));
        byte[] rx = new byte[32];
        int[] n = { rx.length };
        // Selecting the application (0x5A) answers with the single status byte 00.
        assertEquals(0, t.ISO14443Ap4_Transceive(Hex.decode("5A563412"), 4, rx, n));
        assertEquals("00", Hex.encode(rx, 0, n[0]));
        n[0] = rx.length;
        // ReadData (0xBD) on file 1, offset 0, length 4, both 3 bytes low first; the answer is
        // status 00 then the file's first 4 bytes.
        assertEquals(0, t.ISO14443Ap4_Transceive(Hex.decode("BD01000000040000"), 8, rx, n));
        assertEquals("00DE5F12E0", Hex.encode(rx, 0, n[0]));

        DriverRL8000 drv = (DriverRL8000) reader.GetReader();
        BufferPack req = new BufferPack(64), resp = new BufferPack(64);
        req.WriteData(Hex.decode("BD010400000C0000"), 0, 8);
        // The driver call reads offset 4, length 12; resp holds status 00 and then bytes 4 to 15
        // of file 1 in plain form.
        assertEquals(0, drv.ISO14443P4_PICC_Encrypt_Transceive(t.GetTagOperateHandle().getTagHandle(), req, resp));
        assertEquals("00112233445566778899AABBCC", Hex.encode(resp.GetBuffer(), 0, resp.getBufferLen()));
    }
}
