/*
 * Tests the LSG control-centre driver against a simulated control centre served over TCP on a free
 * port, with a fresh simulator and reader for each test. Records sit in three reader buffers
 * selected by type: 0 for alarms, 1 for per-day totals, 2 for today's passings. A fetch moves
 * records out of the simulator's lists into these buffers, and LSG_ReadBufRecord then picks one by
 * index starting at 1 for the matching parse call. Later tests check the gate commands also
 * exercised against the LS405 simulator, passing-counter setup, detection, clock, info and config
 * blocks, including that the alarm switch saves its block.
 */
package com.milerio.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static readersim.lsg.P4Device.bcd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import readersim.Hex;
import readersim.SimServer;
import readersim.lsg.LsgControlCenter;

@RunWith(RobolectricTestRunner.class)
public class LsgControlCenterTest {
    private final LsgControlCenter center = new LsgControlCenter();
    private SimServer server;
    private final ADReaderInterface reader = new ADReaderInterface();

    @Before
    public void open() throws Exception {
        server = SimServer.tcp(center, 0);
        assertEquals(0, reader.RDR_Open("RDType=LSGControlCenter;CommType=NET;RemoteIP=127.0.0.1;RemotePort=" + server.port()));
    }

    @After
    public void close() {
        reader.RDR_Close();
        server.close();
    }

    @Test
    public void fetchesStoredDataAndAlarms() {
        center.inTotal = 1000;
        center.outTotal = 990;
        center.inDay = 40;
        center.outDay = 38;
        byte[] uid = Hex.decode("E004010012345678");
        center.alarms.add(new LsgControlCenter.Alarm(2, bcd("20240315101530"), 1, 2, uid, Hex.decode("0102")));
        // This second alarm has no UID and no user data, and it parses with flags 0.
        center.alarms.add(new LsgControlCenter.Alarm(3, bcd("20240315101600"), 2, 0, null, null));
        center.history.add(new LsgControlCenter.Day(bcd("20240314"), 500, 480));
        center.today.add(new LsgControlCenter.Passing(bcd("20240315090000"), 1, 25));
        long[] inTotal = new long[1], outTotal = new long[1], inDay = new long[1], outDay = new long[1];
        // With the first argument true, the call fills the four counter outputs. The empty-buffer
        // test passes false with null outputs and still gets 0. Afterwards the simulator's alarm,
        // history and today lists are all empty, so the fetch drains them.
        assertEquals(0, reader.LSG_FetchStoredDataAndAlaramFromGate(true, new long[] { 0x17 }, (byte) 0, inTotal,
                outTotal, inDay, outDay));
        assertArrayEquals(new long[] { 1000, 990, 40, 38 }, new long[] { inTotal[0], outTotal[0], inDay[0], outDay[0] });
        // Type 0 counts only the two alarms, not the day or passing records fetched alongside
        // them.
        assertEquals(2, reader.LSG_GetBufRecordCount((byte) 0));
        assertTrue(center.alarms.isEmpty() && center.history.isEmpty() && center.today.isEmpty());

        byte[] sid = new byte[1], date = new byte[7], type = new byte[1], tagUid = new byte[8], user = new byte[8];
        long[] flags = new long[1], uidSize = new long[1], userSize = new long[1];
        assertEquals(0, reader.LSG_ParseAlaramRecord(reader.LSG_ReadBufRecord((byte) 1, (byte) 0), sid, date, type,
                flags, tagUid, uidSize, user, userSize));
        assertEquals(2, sid[0]);
        // The fourteen stored digits come back as seven two-digit bytes, for example
        // 20240315101530 becomes 20, 24, 3, 15, 10, 15, 30.
        assertArrayEquals(new byte[] { 20, 24, 3, 15, 10, 15, 30 }, date);
        assertEquals(1, type[0]);
        // The alarm's fourth constructor value 2 appears here together with 0x04 and 0x08, which
        // accompany the UID and user data. The second alarm has 0 in that position and neither
        // field, and it gives 0.
        assertEquals(2 | 0x04 | 0x08, flags[0]);
        assertArrayEquals(uid, tagUid);
        // userSize is the length of the user bytes: 2 for 0102.
        assertEquals(2, userSize[0]);
        assertEquals(0, reader.LSG_ParseAlaramRecord(reader.LSG_ReadBufRecord((byte) 2, (byte) 0), sid, date, type,
                flags, tagUid, uidSize, user, userSize));
        assertEquals(3, sid[0]);
        assertEquals(0, flags[0]);

        byte[] day = new byte[4];
        long[] in = new long[1], out = new long[1];
        assertEquals(0, reader.LSG_ParseDayPCRecord(reader.LSG_ReadBufRecord((byte) 1, (byte) 1), day, in, out));
        assertArrayEquals(new byte[] { 20, 24, 3, 14 }, day);
        assertEquals(500, in[0]);
        assertEquals(480, out[0]);
        byte[] dir = new byte[1];
        long[] count = new long[1];
        assertEquals(0, reader.LSG_ParseRealtimePCRecord(reader.LSG_ReadBufRecord((byte) 1, (byte) 2), date, dir, count));
        assertArrayEquals(new byte[] { 20, 24, 3, 15, 9, 0, 0 }, date);
        // Passing direction 1 comes back as 0x02 in the real-time record. The today-passing report
        // in the inherited-commands test returns the same direction as 1.
        assertEquals(0x02, dir[0]);
        assertEquals(25, count[0]);
    }

    @Test
    public void bufferedRecordsCarryTheUidOnceInTheirRawData() {
        center.alarms.add(new LsgControlCenter.Alarm(2, bcd("20240315101530"), 1, 2, Hex.decode("E004010012345678"),
                Hex.decode("0102")));
        assertEquals(0, reader.RDR_BuffMode_FetchRecords((byte) 0));
        byte[] raw = new byte[64];
        int[] n = new int[1];
        assertEquals(0, ADReaderInterface.RDR_ParseTagDataReportRaw(reader.RDR_GetTagDataReport((byte) 1), raw, n));
        // The raw bytes decode as 01 02, then the time 18 03 0F 0A 0F 1E (24-03-15 10:15:30,
        // without the century byte), then UID length 08 and the UID exactly once. The user-data
        // length 02 and the bytes 0102 follow.
        assertEquals("010218030F0A0F1E08E004010012345678020102", Hex.encode(raw, 0, n[0]));
    }

    @Test
    public void setsAndFetchesPassingCounters() {
        // Index 0 sets the totals and index 1 the day counts. Fetching with 3 returns both as 100,
        // 90, 7, 5.
        assertEquals(0, reader.LSG_InitPC((byte) 0, 100, 90));
        assertEquals(0, reader.LSG_InitPC((byte) 1, 7, 5));
        long[] inTotal = new long[1], outTotal = new long[1], inDay = new long[1], outDay = new long[1];
        assertEquals(0, reader.LSG_FetchPCFromGate((byte) 3, inTotal, outTotal, inDay, outDay));
        assertArrayEquals(new long[] { 100, 90, 7, 5 }, new long[] { inTotal[0], outTotal[0], inDay[0], outDay[0] });
        // Here mask 0 clears both directions, so the sum of in and out must be 0.
        assertEquals(0, reader.RDR_ResetPassingCounter(0));
        assertEquals(0, reader.RDR_GetPassingCounter(inTotal, outTotal));
        assertEquals(0, inTotal[0] + outTotal[0]);
    }

    @Test
    public void alarmFetchesTheGatesAlarms() {
        center.alarms.add(new LsgControlCenter.Alarm(1, bcd("20240315101530"), 1, 1, Hex.decode("E0040100AABBCCDD"), null));
        // LSG_Alaram copies the alarm into buffer 0 but leaves it in the simulator, unlike the
        // stored-data fetch, which empties the list.
        assertEquals(0, reader.LSG_Alaram());
        assertEquals(1, reader.LSG_GetBufRecordCount((byte) 0));
        assertEquals(1, center.alarms.size());
    }

    @Test
    public void startsDetectionAndReadsItsStatus() {
        // sta starts at -1, so reading 0 proves the call wrote the status rather than leaving the
        // array untouched.
        byte[] sta = { -1 };
        assertEquals(0, reader.LSG_GetDetectStatus(sta));
        assertEquals(0, sta[0]);
        assertEquals(0, reader.LSG_StartDetect(3));
        assertEquals(0, reader.LSG_GetDetectStatus(sta));
        assertEquals(1, sta[0]);
        // The count given to LSG_StartDetect reaches the simulator unchanged.
        assertEquals(3, center.detects);
    }

    @Test
    public void setsClockAndReadsInfo() {
        assertEquals(0, reader.RDR_SetSysTime(2025, 6, 30, 23, 59, 58));
        StringBuffer text = new StringBuffer();
        assertEquals(0, reader.RDR_GetSysTime(text));
        assertEquals("2025-06-30 23:59:58", text.toString());
        text.setLength(0);
        assertEquals(0, reader.RDR_GetReaderInfor(text));
        assertEquals("02.03:474028:0000000007", text.toString());
    }

    @Test
    public void emptyRecordBufferGivesNoRecords() {
        // With nothing stored the fetch still returns 0, and each buffer type then counts 0 and
        // gives null for index 1.
        assertEquals(0, reader.LSG_FetchStoredDataAndAlaramFromGate(false, new long[] { 0x06 }, (byte) 0, null,
                null, null, null));
        for (byte type = 0; type < 3; type++) {
            assertEquals(0, reader.LSG_GetBufRecordCount(type));
            assertNull(reader.LSG_ReadBufRecord((byte) 1, type));
        }
    }

    @Test
    public void answersTheInheritedGateCommands() {
        center.today.add(new LsgControlCenter.Passing(bcd("20240315090000"), 1, 25));
        center.irCounters = new long[] { 7, 70000 };
        center.irCover = 0x02;
        assertEquals(0, reader.RDR_ReverseInOutDirection());
        assertTrue(center.reversed);
        assertEquals(0, reader.RDR_FetchTodayPassingData((byte) 0, (byte) 1));
        byte[] dir = new byte[1], time = new byte[6];
        long[] count = new long[1];
        assertEquals(0, reader.RDR_ParseTodayPassingReport(reader.RDR_GetTodayPassingReport((byte) 1), dir, count, time));
        assertEquals(1, dir[0]);
        assertEquals(25, count[0]);
        assertArrayEquals(bcd("240315090000"), time);
        long[] counters = new long[2], num = { 2 };
        assertEquals(0, reader.LSG_GetInfraredCounter((byte) 1, counters, num));
        assertArrayEquals(new long[] { 7, 70000 }, counters);
        byte[] irNum = new byte[1], cover = new byte[1];
        assertEquals(0, reader.LSG_GetInfraredStatus(irNum, cover));
        assertEquals(2, irNum[0]);
        assertEquals(0x02, cover[0]);
    }

    @Test
    public void writesReadsAndSavesConfigBlocks() {
        byte[] block = Hex.decode("0102030405060708090A0B0C0D0E"), read = new byte[14];
        assertEquals(0, reader.RDR_WriteConfigBlock(0x25, block, 14, 0xFFFF));
        // The 14-byte block reads back unchanged.
        assertEquals(0, reader.RDR_ReadCfgBlock(0x25, read));
        assertArrayEquals(block, read);
        // the alarm switch that the driver inherits sets bit 0 of byte 5 and saves the block
        assertEquals(0, reader.LSG_EASAlarmEnable(true));
        // Byte 5 held 0x06 from the block written above. The switch gives 0x06 | 0x01 = 0x07, so
        // the other bits are kept in the saved copy.
        assertEquals(0x07, center.saved[0x25][5]);
    }
}
