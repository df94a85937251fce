/*
 * Uses a simulated RD5200 served over TCP, built and opened through helpers shared with
 * Rd5200ReaderTest, to check the path from the inventory calls through report walking and parsing.
 * uids() runs an inventory and walks the reports with RDR_GetTagDataReport, flag 1 for the first
 * and 2 for each next one until null. This lets tests check the order of reports as well as their
 * content. Each test builds its own simulator and server in try-with-resources, so the server is
 * closed even when an assertion fails.
 */
package com.milerio.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import readersim.Hex;
import readersim.SimServer;
import readersim.rd5200.Rd5200Reader;

/** RD5200 family (P2) ISO15693 inventory: reports, more reports pulled, read data, write results. */
@RunWith(RobolectricTestRunner.class)
public class Rd5200InventoryTest {
    /** Each report of the last inventory as "UID@antenna". */
    static List<String> uids(ADReaderInterface reader, byte[] ants) {
        // A null antenna list covers every antenna here; an array limits the inventory to the
        // antennas it lists.
        assertEquals(0, reader.RDR_TagInventory((byte) 1, ants, 0, null));
        List<String> r = new ArrayList<>();
        for (Object o = reader.RDR_GetTagDataReport((byte) 1); o != null; o = reader.RDR_GetTagDataReport((byte) 2)) {
            long[] aip = new long[1], type = new long[1], ant = new long[1], rssi = new long[1], cnt = new long[1], len = new long[1];
            byte[] dsfid = new byte[1], uid = new byte[8];
            assertEquals(0, ISO15693Interface.ISO15693_ParseTagDataReportEx(o, aip, type, ant, dsfid, rssi, cnt, uid, len));
            // Each entry reads as UID@antenna, the same form the tests build for their expected
            // lists.
            r.add(Hex.encode(uid, 0, 8) + "@" + ant[0]);
        }
        return r;
    }

    static ADReaderInterface open(SimServer server) {
        ADReaderInterface reader = new ADReaderInterface();
        // NET from Rd5200ReaderTest supplies the connection string up to the port.
        assertEquals(0, reader.RDR_Open("RDType=RD5200" + Rd5200ReaderTest.NET + server.port()));
        return reader;
    }

    @Test
    public void reportsMoreTagsThanOneReplyHolds() throws Exception {
        Rd5200Reader sim = Rd5200ReaderTest.rd5200();
        List<String> want = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            String uid = String.format("E0040100000000%02X", i);
            // Tag i sits on antenna i % 4 + 1, with DSFID i and RSSI 30 + i.
            sim.add("uid=" + uid + ",dsfid=" + Integer.toHexString(i) + ",ant=" + (i % 4 + 1) + ",rssi=" + (30 + i));
            want.add(uid + "@" + (i % 4 + 1));
        }
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = open(server);
            // All 20 tags come back in the order added.
            assertEquals(want, uids(reader, null));
            assertEquals(20, reader.RDR_GetTagReportCount());

            // the last report's other fields, and an inventory limited to antennas 2 and 4
            Object last = reader.RDR_GetTagDataReport((byte) 3);
            long[] aip = new long[1], type = new long[1], ant = new long[1], rssi = new long[1], cnt = new long[1], len = new long[1];
            byte[] dsfid = new byte[1], uid = new byte[8];
            ISO15693Interface.ISO15693_ParseTagDataReportEx(last, aip, type, ant, dsfid, rssi, cnt, uid, len);
            // The last tag is i = 19: DSFID 0x13 = 19, RSSI 30 + 19 = 49, and a count of 1.
            assertEquals("1 1 19 49 1", aip[0] + " " + type[0] + " " + dsfid[0] + " " + rssi[0] + " " + cnt[0]);
            List<String> two = uids(reader, new byte[] { 2, 4 });
            // Antennas 2 and 4 hold the tags with odd i, 10 of the 20, and i = 1 on antenna 2
            // comes first.
            assertEquals(10, two.size());
            assertEquals("E004010000000001@2", two.get(0));

            // a stop trigger goes out with the request and the inventory still ends with the tags
            Object params = ADReaderInterface.RDR_CreateInvenParamSpecList();
            ISO15693Interface.ISO15693_CreateInvenParam(params, (byte) 0, false, (byte) 0, (byte) 0);
            assertEquals(0, ADReaderInterface.RDR_SetInvenStopTrigger(params, (byte) 0, 300, 0));
            assertEquals(0, reader.RDR_TagInventory((byte) 1, new byte[] { 1 }, 0, params));
            // Antenna 1 holds i = 0, 4, 8, 12 and 16, so 5 reports.
            assertEquals(5, reader.RDR_GetTagReportCount());
            reader.RDR_Close();
        }
    }

    @Test
    public void fridgeInventoryPullsEveryBatch() throws Exception {
        Rd5200Reader sim = Rd5200ReaderTest.rd5200();
        List<String> want = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            // UIDs step by 0x111, written as four hex digits, and the tags alternate between
            // antennas 1 and 2.
            String uid = String.format("E00401000000%04X", i * 0x111);
            sim.add("uid=" + uid + ",ant=" + (i % 2 + 1));
            want.add(uid + "@" + (i % 2 + 1));
        }
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = open(server);
            // The report walk below must yield all 25 tags in order.
            assertEquals(0, reader.RDR_FridgeInventory((byte) 0, (byte) 0));
            List<String> got = new ArrayList<>();
            for (Object o = reader.RDR_GetTagDataReport((byte) 1); o != null; o = reader.RDR_GetTagDataReport((byte) 2)) {
                long[] ant = new long[1];
                byte[] uid = new byte[8];
                assertEquals(0, ISO15693Interface.ISO15693_FridgeParseTagDataReport(o, ant, uid));
                got.add(Hex.encode(uid, 0, 8) + "@" + ant[0]);
            }
            assertEquals(want, got);
            reader.RDR_Close();
        }
    }

    @Test
    public void readsBlockDataAndReportsWriteResults() throws Exception {
        Rd5200Reader sim = Rd5200ReaderTest.rd5200();
        // The data fills blocks 0 to 2, and block 5 is locked.
        sim.add("uid=E004010012345678,data=0102030405060708090A0B0C,locked=5");
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = open(server);
            Object params = ADReaderInterface.RDR_CreateInvenParamSpecList();
            Object iso = ISO15693Interface.ISO15693_CreateInvenParam(params, (byte) 0, false, (byte) 0, (byte) 0);
            assertEquals(0, ISO15693Interface.ISO15693_SetInventoryReadParam(iso, (byte) 1, (byte) 0));
            // The area (2, 8) comes back as 8 bytes starting at byte 2 of the tag data.
            assertEquals(0, ISO15693Interface.ISO15693_AddInventoryReadBlockArea(iso, 2, 8));
            byte[] data = { 0x11, 0x22, 0x33, 0x44 };
            Object write4 = ISO15693Interface.ISO15693_CreateTAWriteMultipleBlocks(null, 4, 1, data, 4);
            // One write goes to open block 4 and one to locked block 5, so their results differ.
            Object write5 = ISO15693Interface.ISO15693_CreateTAWriteMultipleBlocks(null, 5, 1, data, 4);
            assertEquals(0, reader.RDR_AddTagAccessToInvenParam(iso, write4));
            assertEquals(0, reader.RDR_AddTagAccessToInvenParam(iso, write5));
            assertEquals(0, reader.RDR_TagInventory((byte) 1, null, 0, params));

            Object report = reader.RDR_GetTagDataReport((byte) 1);
            byte[] buf = new byte[16];
            long[] n = new long[1];
            assertEquals(0, ADReaderInterface.RDR_ParseTagDataReportBlockData(report, buf, n));
            assertArrayEquals(Hex.decode("030405060708090A"), Arrays.copyOf(buf, (int) n[0]));
            long[] ok = new long[1];
            assertEquals(0, reader.RDR_ParseTagDataReportWriteResult(report, write4, ok));
            // The write to block 4 reports 1 and the tag's block 4 holds the data afterwards; the
            // write to locked block 5 reports 0.
            assertEquals(1, ok[0]);
            assertEquals(0, reader.RDR_ParseTagDataReportWriteResult(report, write5, ok));
            assertEquals(0, ok[0]);
            assertArrayEquals(data, sim.tags.get(0).blocks[4]);
            // RD5200 reports carry their fields, not the raw record
            int[] raw = new int[1];
            assertEquals(0, ADReaderInterface.RDR_ParseTagDataReportRaw(report, new byte[32], raw));
            assertEquals(0, raw[0]);
            reader.RDR_Close();
        }
    }

    @Test
    public void relocatesTagsSeenOnAntennasOfTwoPairs() throws Exception {
        Rd5200Reader sim = Rd5200ReaderTest.rd5200();
        sim.add("uid=E004010000000001,ant=1");
        // Tags 2 and 3 are each seen on two antennas with different RSSI.
        sim.add("uid=E004010000000002,ant=2+3,rssi=40+70");
        sim.add("uid=E004010000000003,ant=3+4,rssi=60+20");
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = open(server);
            assertEquals(0, reader.RDR_TagInventoryReloaction((byte) 1, null, 0, null));
            List<String> got = new ArrayList<>();
            for (Object o = reader.RDR_GetTagDataReport((byte) 1); o != null; o = reader.RDR_GetTagDataReport((byte) 2)) {
                long[] aip = new long[1], type = new long[1], ant = new long[1], rssi = new long[1], cnt = new long[1], len = new long[1];
                byte[] uid = new byte[8];
                ISO15693Interface.ISO15693_ParseTagDataReportEx(o, aip, type, ant, new byte[1], rssi, cnt, uid, len);
                got.add(Hex.encode(uid, 0, 8) + "@" + ant[0]);
            }
            // Sorting keeps the check independent of report order.
            got.sort(null);
            // Each of the two tags is reported on the antenna where its RSSI is higher.
            assertEquals(Arrays.asList("E004010000000001@1", "E004010000000002@3", "E004010000000003@3"), got);
            reader.RDR_Close();
        }
    }

    @Test
    public void answerWithAnotherPidIsNotTaken() throws Exception {
        Rd5200Reader sim = Rd5200ReaderTest.rd5200();
        sim.add("uid=E004010000000001");
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = open(server);
            // The simulator now answers with a PID that does not match the request, so the
            // inventory gets no usable reply and returns -5.
            sim.pidSkew = 1;
            assertEquals(-5, reader.RDR_TagInventory((byte) 1, null, 200, null));
            sim.pidSkew = 0;
            // With the skew removed, the next inventory works and finds the tag.
            assertEquals(Arrays.asList("E004010000000001@1"), uids(reader, null));
            reader.RDR_Close();
        }
    }
}
