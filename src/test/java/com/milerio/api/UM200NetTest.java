/*
 * Runs the SDK's ADReaderInterface in UM200 mode against a simulated M60-family reader served over
 * a loopback TCP SimServer. open builds the simulator with its modbus flag set, starts the server
 * and opens the SDK on the server's port. close shuts the SDK connection and then the server. Each
 * test calls SDK methods, then checks the simulator's public fields or status codes directly.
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

import readersim.SimServer;
import readersim.m60.M60Reader;

/** RDType UM200 over NET: its RF, antenna and diagnosis commands. */
@RunWith(RobolectricTestRunner.class)
public class UM200NetTest {
    private M60Reader sim;
    private SimServer server;
    private final ADReaderInterface reader = new ADReaderInterface();

    @Before
    public void open() throws Exception {
        sim = UhfSim.reader("UM200", true);
        // Port 0 lets the system pick a free port, which server.port() reads back for the
        // connection string.
        server = SimServer.tcp(sim, 0);
        assertEquals(0, reader.RDR_Open("RDType=UM200;CommType=NET;RemoteIP=127.0.0.1;RemotePort=" + server.port()));
    }

    @After
    public void close() {
        assertEquals(0, reader.RDR_Close());
        server.close();
    }

    @Test
    public void switchesRfAndDetectsAntennas() {
        int[] count = { 0 };
        // The one-element array serves as an out parameter for the antenna count.
        assertEquals(0, reader.RDR_DetectAntennaCount(count));
        assertEquals(4, count[0]);
        // The first argument 1 switches the transmitter on and 0 (at 45) switches it off. The
        // second argument is the antenna number, which indexes sim.rfOn directly.
        assertEquals(0, reader.RDR_RFTransmitterOperate((byte) 1, (byte) 2));
        assertTrue(sim.rfOn[2]);
        assertEquals(0, reader.RDR_RFTransmitterOperate((byte) 0, (byte) 2));
        assertFalse(sim.rfOn[2]);
        assertEquals(0, reader.RDR_OpenRFTransmitter()); // each of the antennas the reader counts
        assertTrue(sim.rfOn[1] && sim.rfOn[4]);
        // Antenna 3 is disconnected before detection.
        sim.antennaConnected[3] = false;
        byte[] rst = new byte[5], sta = new byte[5];
        // Antennas 1 to 4 each get rst 1, and the out-of-range antenna 9 gets 0. sta is 1 only at
        // index 2, which is antenna 3, the one disconnected.
        assertEquals(0, reader.RDR_DetectAntenna((byte) 0, 5, new byte[] { 1, 2, 3, 4, 9 }, rst, sta, null, null));
        assertArrayEquals(new byte[] { 1, 1, 1, 1, 0 }, rst);
        assertArrayEquals(new byte[] { 0, 0, 1, 0, 0 }, sta);
    }

    @Test
    public void readsDiagnosis() {
        long[] val = { 0 };
        // Item 0 gives 365 from the simulator as built. Item 1 follows sim.temperature, so setting
        // it to 412 shows that the value comes from the reader.
        assertEquals(0, reader.RDR_DiagnosisReader((byte) 0, val));
        assertEquals(365, val[0]);
        sim.temperature = 412;
        assertEquals(0, reader.RDR_DiagnosisReader((byte) 1, val));
        assertEquals(412, val[0]);
    }

    @Test
    public void returnsTheReadersErrorStatus() {
        // Antenna 9 is out of range. The SDK returns -17 and keeps the reader's own status, which
        // RDR_GetReaderLastReturnError gives back.
        assertEquals(-17, reader.RDR_RFTransmitterOperate((byte) 1, (byte) 9));
        assertEquals(M60Reader.STA_BAD_PARAMETER, reader.RDR_GetReaderLastReturnError());
    }
}
