/*
 * Runs RD5100 commands over a serial connection to an Rd5100Reader on a pseudo-terminal, opened at
 * 38400 baud with frame 8E1 before each test and closed after it. The tests read the info string
 * and switch the RF field on at a given antenna and off again. They also see an antenna refused
 * with the reader's parameter status, and drive two outputs.
 */
package com.milerio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import readersim.SimServer;
import readersim.ssr100.Rd5100Reader;

/** RD5100 on a serial line (P1 payloads in 0x05 frames) against the reader stand-in on a pty. */
@RunWith(RobolectricTestRunner.class)
public class RD5100ComTest {
    private final Rd5100Reader sim = new Rd5100Reader();
    private SimServer server;
    private final ADReaderInterface reader = new ADReaderInterface();

    @Before
    public void open() throws Exception {
        server = SimServer.pty(sim);
        assertEquals(0, reader.RDR_Open("RDType=RD5100;CommType=COM;COMName=" + server.path()
                + ";BaudRate=38400;Frame=8E1;BusAddr=255"));
    }

    @After
    public void close() {
        reader.RDR_Close();
        server.close();
    }

    @Test
    public void readsReaderInfo() {
        StringBuffer info = new StringBuffer();
        assertEquals(0, reader.RDR_GetReaderInfor(info));
        assertEquals("11.04:680530:0000000001", info.toString());
    }

    @Test
    public void switchesRfOnAtAnAntennaAndOff() {
        // Forced off first, so the next assertion proves the open command switched it on.
        sim.rfOn = false;
        assertEquals(0, reader.RDR_OpenRFTransmitter((byte) 2));
        assertTrue(sim.rfOn);
        assertEquals(2, sim.rfAntenna);
        assertEquals(0, reader.RDR_CloseRFTransmitter());
        assertFalse(sim.rfOn);
        // Antenna 9 is refused by the reader, so the call gives -17 and the reader status holds
        // STA_PARAMETER.
        assertEquals(-17, reader.RDR_OpenRFTransmitter((byte) 9));
        assertEquals(Rd5100Reader.STA_PARAMETER, reader.RDR_GetReaderLastReturnError());
    }

    @Test
    public void setsOutputs() {
        Object ops = reader.RDR_CreateSetOutputOperations();
        reader.RDR_AddOneOutputOperation(ops, (byte) 1, (byte) 1, 0, 0, 0);
        // Output 1, set with mode 1, ends on; output 2, set with mode 3 and the values 2, 5, 5,
        // ends off with the simulated reader flashing.
        reader.RDR_AddOneOutputOperation(ops, (byte) 2, (byte) 3, 2, 5, 5);
        assertEquals(0, reader.RDR_SetOutput(ops));
        assertTrue(sim.outputOn[1]);
        assertFalse(sim.outputOn[2]);
        assertTrue(sim.flashing);
    }
}
