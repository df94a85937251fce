/*
 * Tests the reader API's LS405 gate driver against a simulated gate served over UDP on a free
 * port. Each test gets a fresh gate and reader: setup opens the reader against the server, and
 * teardown closes both. Tests seed the simulator's public fields (counters, passing lists, config
 * blocks, buffered reports), call the API, and then check either the values returned through the
 * one-element output arrays or the state the simulator recorded. The last test reads the host's
 * UDP socket table to confirm that closing the reader releases its socket.
 */
package com.milerio.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static readersim.lsg.P4Device.bcd;

import java.nio.file.Files;
import java.util.Arrays;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import readersim.Hex;
import readersim.SimServer;
import readersim.lsg.LS405Gate;
import readersim.lsg.P4Device;

@RunWith(RobolectricTestRunner.class)
public class LS405GateTest {
    private final LS405Gate gate = new LS405Gate();
    private SimServer server;
    private final ADReaderInterface reader = new ADReaderInterface();

    @Before
    public void open() throws Exception {
        // Port 0 lets the system pick a free port; server.port() supplies the real one for the
        // connection string.
        server = SimServer.udp(gate, 0);
        assertEquals(0, reader.RDR_Open("RDType=LS405;CommType=NET;RemoteIP=127.0.0.1;RemotePort=" + server.port()));
    }

    @After
    public void close() {
        reader.RDR_Close();
        server.close();
    }

    @Test
    public void countsResetsAndReversesPassings() {
        gate.in = 1234;
        // 70000 does not fit in 16 bits, so the out counter checks that the driver keeps wider
        // counts intact.
        gate.out = 70000;
        long[] in = new long[1], out = new long[1];
        assertEquals(0, reader.RDR_GetPassingCounter(in, out));
        assertEquals(1234, in[0]);
        assertEquals(70000, out[0]);
        // Mask 0x01 resets only the in counter; the out count still reads 70000 afterwards.
        assertEquals(0, reader.RDR_ResetPassingCounter(0x01));
        assertEquals(0, reader.RDR_GetPassingCounter(in, out));
        assertEquals(0, in[0]);
        assertEquals(70000, out[0]);
        assertEquals(0, reader.RDR_ReverseInOutDirection());
        assertTrue(gate.reversed);
    }

    @Test
    public void fetchesTodayAndHistoryPassings() {
        gate.today.add(new LS405Gate.Today(0, 12, bcd("240315081500")));
        gate.today.add(new LS405Gate.Today(1, 300, bcd("240315091500")));
        gate.history.add(new LS405Gate.Day(500, 480, bcd("240314")));
        // The fetch pulls the gate's today list into the reader. Getting a report with 1 returns
        // the first, and with 2 the next. A further 2 past the end gives null.
        assertEquals(0, reader.RDR_FetchTodayPassingData((byte) 0, (byte) 1));
        byte[] dir = new byte[1], time = new byte[6];
        long[] count = new long[1];
        assertEquals(0, reader.RDR_ParseTodayPassingReport(reader.RDR_GetTodayPassingReport((byte) 1), dir, count, time));
        assertEquals(0, dir[0]);
        assertEquals(12, count[0]);
        // The six time bytes come back equal to what the gate stored, with no conversion.
        assertArrayEquals(bcd("240315081500"), time);
        assertEquals(0, reader.RDR_ParseTodayPassingReport(reader.RDR_GetTodayPassingReport((byte) 2), dir, count, time));
        assertEquals(1, dir[0]);
        assertEquals(300, count[0]);
        assertNull(reader.RDR_GetTodayPassingReport((byte) 2));

        assertEquals(0, reader.RDR_FetchHistoryPassingData((byte) 0, (byte) 1));
        long[] in = new long[1], out = new long[1];
        byte[] date = new byte[3];
        assertEquals(0, reader.RDR_ParseHistoryPassingReport(reader.RDR_GetHistoryPassingReport((byte) 1), in, out, date));
        assertEquals(500, in[0]);
        assertEquals(480, out[0]);
        assertArrayEquals(bcd("240314"), date);
    }

    @Test
    public void readsInfraredCountersAndCover() {
        // Three counters are stored but num asks for two, so only the first two are copied and num
        // reports 2 filled. The status call still reports all three infrared channels.
        gate.irCounters = new long[] { 5, 70000, 3 };
        gate.irCover = 0x05;
        long[] counters = new long[2], num = { 2 };
        assertEquals(0, reader.LSG_GetInfraredCounter((byte) 1, counters, num));
        assertEquals(2, num[0]);
        assertArrayEquals(new long[] { 5, 70000 }, counters);
        byte[] irNum = new byte[1], cover = new byte[1];
        assertEquals(0, reader.LSG_GetInfraredStatus(irNum, cover));
        assertEquals(3, irNum[0]);
        assertEquals(0x05, cover[0]);
    }

    @Test
    public void switchesAlarmsInConfigBlocks() {
        // Byte 2 is preset to 0x7F to show the switches touch only their own bytes. EAS enable
        // sets byte 5 of block 0x25, and disabling it clears the byte again. Between them, the AFI
        // and DSFID switches set byte 1 there and byte 7 of block 0x26. The 0x7F survives in the
        // saved copy.
        gate.cfg[0x25][2] = 0x7F;
        assertEquals(0, reader.LSG_EASAlarmEnable(true));
        assertEquals(0, reader.LSG_AFIAlarmEnable(true, 1));
        assertEquals(0, reader.LSG_DSFIDAlarmEnable(true, 2));
        assertArrayEquals(new byte[] { 0, 1, 0x7F, 0, 0, 1, 0, 0 }, gate.saved[0x25]);
        assertEquals(1, gate.saved[0x26][7]);
        assertEquals(0, reader.LSG_EASAlarmEnable(false));
        assertEquals(0, gate.saved[0x25][5]);
    }

    @Test
    public void setsAndReadsClockAndOutputs() {
        assertEquals(0, reader.RDR_SetSysTime(2025, 6, 30, 23, 59, 58));
        StringBuffer time = new StringBuffer();
        assertEquals(0, reader.RDR_GetSysTime(time));
        assertEquals("2025-06-30 23:59:58", time.toString());
        Object ops = reader.RDR_CreateSetOutputOperations();
        // Outputs 1 and 3 are switched on, and the gate ends with bitmask 0x05: bit 0 for output 1
        // plus bit 2 for output 3 (0x01 | 0x04).
        reader.RDR_AddOneOutputOperation(ops, (byte) 1, (byte) 1, 1, 500, 500);
        reader.RDR_AddOneOutputOperation(ops, (byte) 3, (byte) 1, 1, 500, 500);
        assertEquals(0, reader.RDR_SetOutput(ops));
        assertEquals(0x05, gate.outputs);
    }

    @Test
    public void fetchesBufferedReadsAndInfo() {
        byte[] card = Hex.decode("E004010012345678"), time = bcd("240315101530");
        // After the fetch the gate's report list is empty, so records are removed from the gate
        // once read. The raw data expected below is two leading bytes, the six time bytes, the UID
        // length 8, and then the UID.
        gate.reports.add(new P4Device.Report(0x12, card, 1, time));
        assertEquals(0, reader.RDR_BuffMode_FetchRecords((byte) 1));
        assertEquals(1, reader.RDR_GetTagReportCount());
        assertTrue(gate.reports.isEmpty());
        byte[] raw = new byte[32];
        int[] n = new int[1];
        assertEquals(0, ADReaderInterface.RDR_ParseTagDataReportRaw(reader.RDR_GetTagDataReport((byte) 1), raw, n));
        assertArrayEquals(P4Device.concat(new byte[] { 0x12, 1 }, time, new byte[] { 8 }, card), Arrays.copyOf(raw, n[0]));
        StringBuffer info = new StringBuffer();
        assertEquals(0, reader.RDR_GetReaderInfor(info));
        assertEquals("01.04:474026:000000042A", info.toString());
    }

    @Test
    public void refusedRequestGivesDeviceStatus() {
        // Month 13 is refused. The call returns -17, the device's own status is available from
        // RDR_GetReaderLastReturnError, and the gate clock keeps its initial value.
        assertEquals(-17, reader.RDR_SetSysTime(2025, 13, 1, 0, 0, 0));
        assertEquals(P4Device.STA_BAD_PARAMETER, reader.RDR_GetReaderLastReturnError());
        assertArrayEquals(bcd("20240101000000"), gate.clock);
    }

    @Test
    public void closeReleasesTheSocket() throws Exception {
        assertTrue(udpSocketTo(server.port()));
        assertEquals(0, reader.RDR_Close());
        assertFalse(udpSocketTo(server.port()));
    }

    /** Whether this machine has a UDP socket connected to 127.0.0.1:port. */
    private static boolean udpSocketTo(int port) throws Exception {
        String remote = String.format("0100007F:%04X", port);
        for (String line : Files.readAllLines(Paths.get("/proc/net/udp")))
            if (line.trim().split("\\s+")[2].equals(remote))
                return true;
        return false;
    }
}
