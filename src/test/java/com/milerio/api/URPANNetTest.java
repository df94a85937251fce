/*
 * Runs ADReaderInterface as UR-PAN over TCP against the simulated reader with its modbus flag
 * cleared, using the same open/close pattern as the UM200 tests. The tests check read and write
 * power against sim.config, the clock against sim.time, and an inventory whose reports span
 * several replies. The last test covers buffered records: it fetches and parses them, then checks
 * that clear and flash-empty each remove them.
 */
package com.milerio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import readersim.Hex;
import readersim.SimServer;
import readersim.m60.M60Reader;
import readersim.m60.Uhf6cTag;

/** RDType UR-PAN over NET: 0x05 frames on TCP, one antenna, power, clock and buffered records. */
@RunWith(RobolectricTestRunner.class)
public class URPANNetTest {
    private M60Reader sim;
    private SimServer server;
    private final ADReaderInterface reader = new ADReaderInterface();

    @Before
    public void open() throws Exception {
        sim = UhfSim.reader("URPAN", false);
        // UhfSim.reader spreads the tags over antennas 1 to 3. Putting all of them on antenna 1
        // lets the single-antenna inventory see all three.
        for (Uhf6cTag t : sim.tags)
            t.antennas = new int[] { 1 };
        server = SimServer.tcp(sim, 0);
        assertEquals(0, reader.RDR_Open("RDType=UR-PAN;CommType=NET;RemoteIP=127.0.0.1;RemotePort=" + server.port()));
    }

    @After
    public void close() {
        assertEquals(0, reader.RDR_Close());
        server.close();
    }

    @SuppressWarnings("deprecation")
    @Test
    public void setsAndGetsPower() {
        assertEquals(0, reader.uhfRpan_SetReadPower(30));
        assertEquals(0, reader.uhfRpan_SetWritePower(25));
        // The getters take Integer out arguments. They are built with the deprecated constructor,
        // hence the annotation at 114.
        Integer read = new Integer(0), write = new Integer(0);
        assertEquals(0, reader.uhfRpan_GetReadPower(read));
        assertEquals(0, reader.uhfRpan_GetWritePower(write));
        assertEquals(30, read.intValue());
        assertEquals(25, write.intValue());
        // The bytes are little-endian hundredths: B80B is 0x0BB8 = 3000 for power 30, and C409 is
        // 0x09C4 = 2500 for power 25.
        assertEquals("B80BC409", Hex.encode(sim.config[7], 0, 4));
    }

    @Test
    public void setsTime() {
        assertEquals(0, reader.RPAN_SetTime(2026, 12, 16, 13, 45, 30));
        // Each byte holds two decimal digits: year 2026 as 0x20 0x26, then one byte each for
        // month, day, hour, minute and second, seven bytes in all.
        assertEquals("20261216134530", Hex.encode(sim.time, 0, 7));
    }

    @Test
    public void inventoriesOverSerialFrames() {
        // With at most two reports per reply, three tags need at least two replies, so the
        // inventory must gather the continuation.
        sim.maxReportsPerReply = 2;
        StringBuffer info = new StringBuffer();
        assertEquals(0, reader.RDR_GetReaderInfor(info));
        assertTrue(info.toString().contains(":200002:"));
        assertEquals(0, reader.RDR_TagInventory((byte) 1, null, 0, null));
        assertEquals(Arrays.asList(UhfSim.EPC1, UhfSim.EPC2, UhfSim.EPC3), UhfSim.epcs(reader));
    }

    @Test
    public void fetchesAndClearsBufferedRecords() {
        sim.records.add(Hex.decode("01" + UhfSim.EPC1));
        sim.records.add(Hex.decode("02" + UhfSim.EPC2));
        assertEquals(0, reader.RDR_BuffMode_FetchRecords((byte) 0));
        List<Object> recs = UhfSim.reports(reader);
        assertEquals(2, recs.size());
        byte[] raw = new byte[32];
        int[] n = { 0 };
        assertEquals(0, ADReaderInterface.RDR_ParseTagDataReportRaw(recs.get(1), raw, n));
        assertEquals("02" + UhfSim.EPC2, Hex.encode(raw, 0, n[0]));

        assertEquals(0, reader.RDR_BuffMode_ClearRecords());
        // After ClearRecords, a fetch yields no reports.
        assertEquals(0, reader.RDR_BuffMode_FetchRecords((byte) 0));
        assertEquals(0, reader.RDR_GetTagReportCount());
        sim.records.add(Hex.decode("03" + UhfSim.EPC3));
        // FlashEmpty empties the simulator's records without any fetch.
        assertEquals(0, reader.RDR_BuffMode_FlashEmpty());
        assertTrue(sim.records.isEmpty());
    }
}
