/*
 * Tests the RPAN handheld driver against an RpanReader sim served over TCP. Covered are fetching
 * stored scan records and parsing each report to bytes, clearing records in RAM and in flash,
 * setting the clock, and the return codes for bad answers. open connects with RDType=RPAN and the
 * server's port. records drains the driver's report list after each fetch.
 */
package com.milerio.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import readersim.Hex;
import readersim.SimServer;
import readersim.handheld.RpanReader;

/** RPAN handheld over NET: its stored scan records, clearing them, its clock. */
@RunWith(RobolectricTestRunner.class)
public class RpanTest {
    static final String UID1 = "E004010012345678", UID2 = "E0040100AABBCCDD";

    /**
     * Byte 1 starts at the first report and byte 2 moves to the next, until null. Each record's
     * bytes become one hex string, so a fetch of two records gives two strings.
     */
    static List<String> records(ADReaderInterface reader) {
        List<String> l = new ArrayList<>();
        for (Object o = reader.RDR_GetTagDataReport((byte) 1); o != null; o = reader.RDR_GetTagDataReport((byte) 2)) {
            byte[] b = reader.RPAN_ParseRecord(o);
            l.add(Hex.encode(b, 0, b.length));
        }
        return l;
    }

    static ADReaderInterface open(SimServer server) {
        ADReaderInterface reader = new ADReaderInterface();
        assertEquals(0, reader.RDR_Open("RDType=RPAN;CommType=NET;RemoteIP=127.0.0.1;RemotePort=" + server.port()));
        return reader;
    }

    @Test
    public void getsAndParsesRecords() throws Exception {
        RpanReader sim = new RpanReader();
        sim.store(UID1, UID2);
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = open(server);
            assertEquals(0, reader.RPAN_GetRecord((byte) 0));
            assertEquals(List.of(UID1, UID2), records(reader));
            // After the first record is removed from the sim's RAM, the next fetch lists only the
            // other one, so reports from the earlier fetch are not kept.
            sim.ram.remove(0);
            assertEquals(0, reader.RDR_BuffMode_FetchRecords((byte) 0));
            assertEquals(List.of(UID2), records(reader));
            assertEquals(0, reader.RDR_Close());
        }
    }

    @Test
    public void clearsRecordsAndFlash() throws Exception {
        RpanReader sim = new RpanReader();
        sim.store(UID1);
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = open(server);
            assertEquals(0, reader.RPAN_ClearScanRecord());
            assertEquals(0, reader.RPAN_GetRecord((byte) 0));
            assertEquals(List.of(), records(reader));
            sim.store(UID2);
            assertEquals(0, reader.RDR_BuffMode_ClearRecords());
            assertEquals(List.of(), sim.ram);
            // Clearing records empties RAM only: flash still holds both records stored so far,
            // including the one ClearScanRecord removed, until FlashEmpty clears it.
            assertEquals(2, sim.flash.size());
            assertEquals(0, reader.RDR_BuffMode_FlashEmpty());
            assertEquals(List.of(), sim.flash);
            assertEquals(0, reader.RDR_Close());
        }
    }

    @Test
    public void setsClock() throws Exception {
        RpanReader sim = new RpanReader();
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = open(server);
            assertEquals(0, reader.RPAN_SetTime(2026, 12, 16, 13, 47, 30));
            // Each field goes out as two BCD digits and the year as two bytes, so minute 47
            // becomes byte 0x47.
            assertArrayEquals(Hex.decode("20261216134730"), sim.clock);
            assertEquals(0, reader.RDR_SetSystemTime(2027, 1, 2, 3, 4, 5));
            assertArrayEquals(Hex.decode("20270102030405"), sim.clock);
            assertEquals(0, reader.RDR_Close());
        }
    }

    /** A short record answer, a report of another kind, an answer with an error status. */
    @Test
    public void refusesBadRecordsAndErrorStatus() throws Exception {
        RpanReader sim = new RpanReader();
        // A one-byte record is too short, and fetching it returns -12.
        sim.store("01");
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = open(server);
            assertEquals(-12, reader.RPAN_GetRecord((byte) 0));
            // A report that is not an RPAN record parses to null.
            assertNull(reader.RPAN_ParseRecord(PDARecord.create()));
            // Month 13 is refused by the sim with its parameter status, which the driver returns
            // as -17 and keeps as the last error.
            assertEquals(-17, reader.RPAN_SetTime(2026, 13, 1, 0, 0, 0));
            assertEquals(RpanReader.STA_PARAMETER, reader.RDR_GetReaderLastReturnError());
            assertEquals(0, reader.RDR_Close());
        }
    }
}
