/*
 * Drives an M60 UHF reader over TCP against an M60Reader simulation served by SimServer on the
 * port it reports. The tests cover reader info, outputs, power, inventory with metadata and
 * embedded access, connected access with passwords, paging of reports, a lost reply and the
 * bookcase inventory. The Before method builds a fresh simulation, server and open reader for each
 * test, and the After method closes them, so no tag state leaks between tests. Assertions check
 * return codes and out values, then inspect the simulation's fields (tags, outputs, config, stop
 * trigger) to see what the frames actually changed.
 */
package com.milerio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.milerio.utility.BookCaseTagDataReport;

import readersim.Hex;
import readersim.SimServer;
import readersim.m60.M60Reader;

/** RDType M60 over NET: ModbusTcp frames to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class M60NetTest {
    private M60Reader sim;
    private SimServer server;
    private final ADReaderInterface reader = new ADReaderInterface();

    @Before
    public void open() throws Exception {
        sim = UhfSim.reader("M60", true);
        server = SimServer.tcp(sim, 0);
        assertEquals(0, reader.RDR_Open("RDType=M60;CommType=NET;RemoteIP=127.0.0.1;RemotePort=" + server.port()));
    }

    @After
    public void close() {
        // Close must succeed in every test, so a test that leaves the connection broken fails
        // here.
        assertEquals(0, reader.RDR_Close());
        server.close();
    }

    @Test
    public void readsInfoAndSetsOutput() {
        StringBuffer info = new StringBuffer();
        assertEquals(0, reader.RDR_GetReaderInfor(info));
        assertEquals("01.05:690600:0000000007", info.toString());
        Object outs = reader.RDR_CreateSetOutputOperations();
        // The operation is only queued in outs, and RDR_SetOutput sends it. The simulation keeps
        // the four values after the output number, as the next test checks.
        assertEquals(0, reader.RDR_AddOneOutputOperation(outs, (byte) 1, (byte) 3, 5, 100, 200));
        assertEquals(0, reader.RDR_SetOutput(outs));
    }

    @Test
    public void setsTwoOutputsTogether() {
        Object outs = reader.RDR_CreateSetOutputOperations();
        assertEquals(0, reader.RDR_AddOneOutputOperation(outs, (byte) 1, (byte) 1, 0, 500, 0));
        assertEquals(0, reader.RDR_AddOneOutputOperation(outs, (byte) 2, (byte) 3, 10, 200, 300));
        assertEquals(0, reader.RDR_SetOutput(outs));
        // Both operations travel in one SetOutput, and each output number keys its own four stored
        // values.
        assertEquals("[1, 0, 500, 0] [3, 10, 200, 300]", Arrays.toString(sim.outputs.get(1)) + " " + Arrays.toString(sim.outputs.get(2)));
    }

    @SuppressWarnings("deprecation")
    @Test
    public void setsAndGetsUhfPower() {
        assertEquals(0, reader.uhf_SetReadPower(1, 300));
        assertEquals(0, reader.uhf_SetWritePower(3, 250));
        Integer read = new Integer(0), write = new Integer(0);
        assertEquals(0, reader.uhf_GetReadPower(1, read));
        assertEquals(0, reader.uhf_GetWritePower(3, write));
        assertEquals(300, read.intValue());
        assertEquals(250, write.intValue());
        // 300 is 0x012C, stored low byte first as 2C01 at offset 0 of config[3]. 250 is 0x00FA,
        // stored as FA00 at offset 6 of config[5].
        assertEquals("2C01", Hex.encode(sim.config[3], 0, 2));
        assertEquals("FA00", Hex.encode(sim.config[5], 6, 2));
    }

    @Test
    public void inventoriesWithMetadataAndReadsTid() {
        Object params = reader.RDR_CreateInvenParamSpecList();
        // Trigger 3 and timeout 2000 must reach the reader unchanged, as sim.stopTrigger and
        // sim.stopTimeout show.
        assertEquals(0, ADReaderInterface.RDR_SetInvenStopTrigger(params, (byte) 3, 2000, 0));
        Object aip = ISO18000p6CInterface.ISO18000p6C_CreateInvenParam(params, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 4);
        ISO18000p6CInterface.ISO18000p6C_SetInvenMetaDataFlags(aip, 0x01 | 0x04 | 0x08 | 0x20); // EPC, freq, RSSI, data
        ISO18000p6CInterface.ISO18000p6C_SetInvenReadParam(aip, (byte) 2, 0, (byte) 6); // TID words 0-5
        // The inventory uses antennas 1 to 3, and report i comes from antenna i + 1.
        assertEquals(0, reader.RDR_TagInventory((byte) 1, new byte[] { 1, 2, 3 }, 0, params));
        assertEquals(3, sim.stopTrigger);
        assertEquals(2000, sim.stopTimeout);
        List<Object> reps = UhfSim.reports(reader);
        assertEquals(3, reps.size());
        String[] epcs = { UhfSim.EPC1, UhfSim.EPC2, UhfSim.EPC3 };
        for (int i = 0; i < 3; i++) {
            long[] ant = { 0 }, n = { 64 };
            byte[] d = new byte[64];
            assertEquals(0, ISO18000p6CInterface.ISO18000p6C_ParseTagReport(reps.get(i), null, null, ant, null, d, n));
            assertEquals(i + 1, ant[0]);
            assertEquals(2 + 16 + 4 + 1 + 12, n[0]); // bits, CRC PC EPC, freq, RSSI, TID
            // The report data is laid out as the bit length in bytes 0 and 1, then CRC, PC and the
            // EPC at bytes 6 to 17, the frequency at 18 to 21, RSSI at 22 and the 12-byte TID at
            // 23 to 34. The unsigned first byte is 128, the bit count of the 12-byte EPC.
            assertEquals(128, d[0] & 0xFF);
            assertEquals(epcs[i], Hex.encode(d, 6, 12));
            assertEquals("310C0E00", Hex.encode(d, 18, 4)); // 920625 kHz
            // RSSI is one signed byte, compared directly with the tag's configured value.
            assertEquals(sim.tags.get(i).rssi, d[22]);
            assertEquals(Hex.encode(sim.tags.get(i).banks[2], 0, 12), Hex.encode(d, 23, 12));
        }
    }

    @Test
    public void connectsReadsWritesLocksKillsAndDisconnects() {
        // Access uses antennas 1 and 2, and the second simulated tag is the one accessed below.
        assertEquals(0, reader.RDR_SetMultiAccessAntennas(new byte[] { 1, 2 }, 2));
        sim.tags.get(1).banks[0][3] = 0x21; // kill password 00000021
        ISO18000p6CInterface tag = new ISO18000p6CInterface();
        byte[] epc = UhfSim.reported(sim, 1);
        // The tag accepts access password 0x11223344, while 0x99999999 in the later tests is
        // refused. Connect succeeds with either password, because the password is checked only on
        // access.
        assertEquals(0, tag.ISO18000p6C_Connect(reader, 0, epc, epc.length, 0x11223344L));
        byte[] data = new byte[16];
        long[] n = { 16 };
        assertEquals(0, tag.ISO18000p6C_Read((byte) 3, 0, 4, data, n));
        assertEquals("1112131415161718", Hex.encode(data, 0, (int) n[0]));
        // Writes BEEF to word 1, and the read shows that only bytes 2 and 3 changed.
        assertEquals(0, tag.ISO18000p6C_Write((byte) 3, 1, 1, Hex.decode("BEEF"), 2));
        // The previous read left its returned length, 8, in n, so n is reset to the buffer size.
        n[0] = 16;
        assertEquals(0, tag.ISO18000p6C_Read((byte) 3, 0, 4, data, n));
        assertEquals("1112BEEF15161718", Hex.encode(data, 0, (int) n[0]));
        assertEquals(0, tag.ISO18000p6C_Lock((char) 0x002, (char) 0x002)); // user memory: write needs the password
        assertTrue(sim.tags.get(1).pwdLocked[4]);
        // Kill uses the password 0x21 planted above and marks the tag killed.
        assertEquals(0, tag.ISO18000p6C_Kill(0x21, (byte) 0));
        assertTrue(sim.tags.get(1).killed);
        assertEquals(0, tag.ISO18000p6C_Disconnect());
        // After Disconnect, the interface refuses access with -3.
        assertEquals(-3, tag.ISO18000p6C_Read((byte) 3, 0, 4, data, n));
    }

    @Test
    public void runsEmbeddedWriteLockAndKillInInventory() {
        Object params = reader.RDR_CreateInvenParamSpecList();
        Object aip = ISO18000p6CInterface.ISO18000p6C_CreateInvenParam(params, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 4);
        ISO18000p6CInterface.ISO18000p6C_SetInvenMetaDataFlags(aip, 0x01);
        // Sets up an embedded write of CAFEF00D to words 0 and 1 of bank 3, plus a lock, both run
        // on each tag found. Their results come back inside the tag report.
        ISO18000p6CInterface.ISO18000p6C_CreateTAWrite(aip, (byte) 3, 0, 2, Hex.decode("CAFEF00D"), 4);
        ISO18000p6CInterface.ISO18000p6C_CreateTALock(aip, (char) 0x002, (char) 0x002);
        assertEquals(0, reader.RDR_TagInventory((byte) 1, new byte[] { 1 }, 0, params));
        List<Object> reps = UhfSim.reports(reader);
        assertEquals(1, reps.size());
        assertEquals(UhfSim.EPC1, UhfSim.epc(reps.get(0)));
        assertEquals(0, ISO18000p6CInterface.ISO18000p6C_CheckTAWriteResult(reps.get(0)));
        assertEquals(0, ISO18000p6CInterface.ISO18000p6C_CheckTALockResult(reps.get(0)));
        // No kill was requested in this inventory, so checking its result returns -24.
        assertEquals(-24, ISO18000p6CInterface.ISO18000p6C_CheckTAKillResult(reps.get(0)));
        // Words 0 and 1 are replaced, and words 2 and 3 keep 05060708.
        assertEquals("CAFEF00D05060708", UhfSim.user(sim, 0));
        assertTrue(sim.tags.get(0).pwdLocked[4]);

        params = reader.RDR_CreateInvenParamSpecList();
        aip = ISO18000p6CInterface.ISO18000p6C_CreateInvenParam(params, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 4);
        // A second inventory carries only an embedded kill, and 0xBEEF is accepted as the first
        // tag's kill password.
        ISO18000p6CInterface.ISO18000p6C_CreateTAKill(aip, 0xBEEF, (byte) 0);
        assertEquals(0, reader.RDR_TagInventory((byte) 1, new byte[] { 1 }, 0, params));
        assertEquals(0, ISO18000p6CInterface.ISO18000p6C_CheckTAKillResult(UhfSim.reports(reader).get(0)));
        // The killed tag is the only one on antenna 1 and no longer answers, so a plain inventory
        // yields no reports.
        assertEquals(0, reader.RDR_TagInventory((byte) 1, new byte[] { 1 }, 0, null));
        assertEquals(0, reader.RDR_GetTagReportCount());
    }

    @Test
    public void wrongPasswordFailsTheAccess() {
        // Antenna 2 alone reaches the second tag.
        assertEquals(0, reader.RDR_SetMultiAccessAntennas(new byte[] { 2 }, 1));
        ISO18000p6CInterface tag = new ISO18000p6CInterface();
        byte[] epc = UhfSim.reported(sim, 1);
        assertEquals(0, tag.ISO18000p6C_Connect(reader, 0, epc, epc.length, 0x99999999L));
        // With the wrong password, the read is refused with -1.
        assertEquals(-1, tag.ISO18000p6C_Read((byte) 3, 0, 4, new byte[16], new long[] { 16 }));

        Object params = reader.RDR_CreateInvenParamSpecList();
        Object aip = ISO18000p6CInterface.ISO18000p6C_CreateInvenParam(params, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 4);
        // The same wrong password in an embedded write still lets the inventory return 0, but the
        // report carries -1 and user memory is unchanged.
        ISO18000p6CInterface.ISO18000p6C_SetInvenAccessPassword(aip, 0x99999999L);
        ISO18000p6CInterface.ISO18000p6C_CreateTAWrite(aip, (byte) 3, 0, 1, Hex.decode("0000"), 2);
        assertEquals(0, reader.RDR_TagInventory((byte) 1, new byte[] { 2 }, 0, params));
        assertEquals(-1, ISO18000p6CInterface.ISO18000p6C_CheckTAWriteResult(UhfSim.reports(reader).get(0)));
        assertEquals("1112131415161718", UhfSim.user(sim, 1));
    }

    @Test
    public void refusedWriteLockAndKillReturnTheirError() {
        assertEquals(0, reader.RDR_SetMultiAccessAntennas(new byte[] { 2 }, 1));
        ISO18000p6CInterface tag = new ISO18000p6CInterface();
        byte[] epc = UhfSim.reported(sim, 1);
        assertEquals(0, tag.ISO18000p6C_Connect(reader, 0, epc, epc.length, 0x99999999L));
        // Write, lock and kill each return -1, and none of them changes the tag's memory, lock or
        // killed state.
        assertEquals(-1, tag.ISO18000p6C_Write((byte) 3, 0, 1, Hex.decode("0000"), 2));
        assertEquals(-1, tag.ISO18000p6C_Lock((char) 0x002, (char) 0x002));
        assertEquals(-1, tag.ISO18000p6C_Kill(0x21, (byte) 0));
        assertEquals("1112131415161718", UhfSim.user(sim, 1));
        assertFalse(sim.tags.get(1).pwdLocked[4] || sim.tags.get(1).killed);
    }

    @Test
    public void pullsTheReportsLeftInTheReader() {
        // With one report per reply, the API must fetch the reports still held in the reader to
        // list all three EPCs in order.
        sim.maxReportsPerReply = 1;
        assertEquals(0, reader.RDR_TagInventory((byte) 1, new byte[] { 1, 2, 3 }, 0, null));
        assertEquals(Arrays.asList(UhfSim.EPC1, UhfSim.EPC2, UhfSim.EPC3), UhfSim.epcs(reader));
    }

    @Test
    public void dropsAReplyWithABadCrc() {
        // Only the next reply is corrupted: the first call returns -5 and the following one
        // succeeds, so the link recovers.
        sim.corruptNextReply = true;
        assertEquals(-5, reader.RDR_GetReaderInfor(new StringBuffer()));
        assertEquals(0, reader.RDR_GetReaderInfor(new StringBuffer()));
    }

    @Test
    public void inventoriesTheBooksOfCaseZero() {
        // Binds case 0 to antennas 1 to 3, and the inventory's array names case 0.
        assertEquals(0, reader.UHFBookCase_BindCaseWithAntenna(0, new byte[] { 1, 2, 3 }));
        assertEquals(0, reader.UHFBookCase_InitShelf((byte) 0));
        assertEquals(0, reader.UHFBookcase_inventory((byte) 0, (byte) 1, new byte[] { 0 }, 0, null));
        List<Object> reps = UhfSim.reports(reader);
        assertEquals(3, reps.size());
        for (Object rep : reps) {
            long[] caseNo = { -1 };
            // caseNo starts at -1, so a report that never set it would fail the check.
            ISO18000p6CInterface.ISO18000p6C_ParseTagReportV2(rep, null, null, caseNo, new byte[16], new long[] { 16 });
            assertEquals(0, caseNo[0]);
        }
    }

    @Test
    public void shelvesBooksByCaseAndInventoriesTheCases() {
        // Binds case 1 to antennas 1 and 2, and case 2 to antenna 3.
        assertEquals(0, reader.UHFBookCase_BindCaseWithAntenna(1, new byte[] { 1, 2 }));
        assertEquals(0, reader.UHFBookCase_BindCaseWithAntenna(2, new byte[] { 3 }));
        sim.tags.get(1).rssi = -90; // outside the case: below the floor of -80
        assertEquals(0, reader.UHFBookCase_InitShelf((byte) 0));
        List<BookCaseTagDataReport> shelf = new ArrayList<>();
        reader.UHFBookcase_GetInitShelfTagData(shelf);
        // Only two books are shelved: tag 0 in case 1 and tag 2 in case 2. getEpc puts 8 hex
        // digits (4 bytes) before the EPC, just as the parsed EPC below starts at offset 4.
        assertEquals(2, shelf.size());
        assertEquals(UhfSim.EPC1, shelf.get(0).getEpc().substring(8));
        assertEquals(1, shelf.get(0).getCaseNo());
        // -45 is the strongest RSSI recorded for tag 0 while shelving.
        assertEquals(-45, shelf.get(0).getMaxRSSI());
        assertEquals(UhfSim.EPC3, shelf.get(1).getEpc().substring(8));
        assertEquals(2, shelf.get(1).getCaseNo());

        reader.UHFBookcase_min_rssi(-95); // tag 2 now counts as a book put into case 1
        reader.UHFBookcase_offset_rssi(10);
        sim.tags.get(0).rssi = -60; // tag 1 reads 15 below its shelved RSSI: taken out
        // Reports tag 1 in case 1 and tag 2 in case 2. Tag 0, now -60, is 15 below its shelved -45
        // while the offset allows only 10, so it is absent.
        assertEquals(0, reader.UHFBookcase_inventory((byte) 0, (byte) 1, new byte[] { 1, 2 }, 0, null));
        List<Object> reps = UhfSim.reports(reader);
        assertEquals(2, reps.size());
        long[] caseNo = { 0 };
        byte[] epc = new byte[16];
        ISO18000p6CInterface.ISO18000p6C_ParseTagReportV2(reps.get(0), null, null, caseNo, epc, new long[] { 16 });
        assertEquals(UhfSim.EPC2, Hex.encode(epc, 4, 12));
        assertEquals(1, caseNo[0]);
        ISO18000p6CInterface.ISO18000p6C_ParseTagReportV2(reps.get(1), null, null, caseNo, epc, new long[] { 16 });
        assertEquals(UhfSim.EPC3, Hex.encode(epc, 4, 12));
        assertEquals(2, caseNo[0]);

        assertEquals(0, reader.UHFBookCase_ClearBindCaseAntenna());
        // With all bindings cleared, case 1 has no antennas: its inventory fails with -3 and the
        // binding map no longer holds case 1.
        assertEquals(-3, reader.UHFBookcase_inventory((byte) 0, (byte) 1, new byte[] { 1 }, 0, null));
        assertFalse(reader.GetReader().caseBindAnts.containsKey(1));
    }
}
