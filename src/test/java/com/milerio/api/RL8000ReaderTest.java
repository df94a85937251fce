/*
 * Tests the reader-level calls of ADReaderInterface against a simulated RL8000 with no tags. The
 * calls cover reader info, RF on and off, configuration blocks, outputs, and the block sequence of
 * the link. Each test opens a fresh connection in open() through conn(), and checks the
 * simulator's public fields such as rfOn, config, saved, outputs and resyncs.
 */
package com.milerio.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import readersim.SimServer;
import readersim.rl8000.RL8000Reader;

@RunWith(RobolectricTestRunner.class)
public class RL8000ReaderTest {
    private final RL8000Reader sim = new RL8000Reader();
    private SimServer server;
    private final ADReaderInterface reader = new ADReaderInterface();

    @Before
    public void open() throws Exception {
        server = SimServer.tcp(sim, 0);
        assertEquals(0, reader.RDR_Open(conn()));
    }

    /**
     * Connection string for the port the server reports, reused when a test reopens the reader.
     */
    private String conn() {
        return "RDType=RL8000;CommType=NET;RemoteIP=127.0.0.1;RemotePort=" + server.port();
    }

    @After
    public void close() {
        reader.RDR_Close();
        server.close();
    }

    @Test
    public void readsInfoAndSwitchesRf() {
        StringBuffer info = new StringBuffer();
        assertEquals(0, reader.RDR_GetReaderInfor(info));
        assertEquals("01.07:118000:0000000008", info.toString());
        assertEquals(0, reader.RDR_OpenRFTransmitter());
        assertTrue(sim.rfOn);
        assertEquals(0, reader.RDR_CloseRFTransmitter());
        assertEquals(false, sim.rfOn);
        assertEquals(0, reader.RDR_SetAcessAntenna((byte) 1));
        assertTrue(reader.RDR_IsAirProtocolSupport(2));
    }

    @Test
    public void idleTimeCloseRfSetsAndSavesConfigBlock2AndFactoryDefaultsClearIt() {
        // Byte 1 of config block 2 is planted to show that writing the block keeps it.
        sim.config[2][1] = 0x55;
        assertEquals(0, reader.RDR_IdleTimeCloseRF(true));
        // Setting idle close writes 1 into byte 0 of block 2 and saves the whole block.
        assertEquals(1, sim.saved[2][0]);
        assertEquals(0x55, sim.saved[2][1]);
        assertEquals(0, reader.RDR_IdleTimeCloseRF(false));
        assertEquals(0, sim.saved[2][0]);
        // Config blocks are read into 14-byte buffers.
        byte[] cfg = new byte[14];
        assertEquals(0, reader.RDR_ReadCfgBlock(2, cfg));
        assertEquals(0x55, cfg[1]);
        assertEquals(0, reader.RDR_LoadFactoryDefault());
        assertEquals(0, sim.config[2][1]);
    }

    @Test
    public void setsOutputs() {
        Object ops = reader.RDR_CreateSetOutputOperations();
        assertEquals(0, reader.RDR_AddOneOutputOperation(ops, (byte) 1, (byte) 3, 5, 1500, 0));
        assertEquals(0, reader.RDR_AddOneOutputOperation(ops, (byte) 2, (byte) 1, 0, 300, 0));
        assertEquals(0, reader.RDR_SetOutput(ops));
        // The simulator records 15 for 1500 and 3 for 300, a hundredth of the value passed.
        assertArrayEquals(new int[] { 3, 5, 15 }, sim.outputs.get(1));
        assertArrayEquals(new int[] { 1, 0, 3 }, sim.outputs.get(2));
        // An operation list with nothing added is refused with -24.
        assertEquals(-24, reader.RDR_SetOutput(reader.RDR_CreateSetOutputOperations()));
    }

    @Test
    public void reopeningResyncsTheBlockSequence() {
        StringBuffer info = new StringBuffer();
        assertEquals(0, reader.RDR_GetReaderInfor(info)); // the reader's next I-block would carry N(S) 1
        reader.RDR_Close();
        // a new connection starts at N(S) 0 on both sides only because it resyncs first
        assertEquals(0, reader.RDR_Open(conn()));
        // One resync came at the first open and one at the reopen.
        assertEquals(2, sim.resyncs);
        assertEquals(0, reader.RDR_GetReaderInfor(info));
    }

    @Test
    public void aReplyWithABadCrcTimesOutAndPutsTheSequenceOutOfStepOnce() {
        sim.spoilNextCrc = true;
        // The reply is spoiled but the command has run, so RF is on although the call returns -5.
        assertEquals(-5, reader.RDR_OpenRFTransmitter());
        assertTrue(sim.rfOn);
        assertEquals(-1, reader.RDR_CloseRFTransmitter()); // answered with N(S) 1 where 0 is awaited
        // After that single mismatch the sequence is back in step.
        assertEquals(0, reader.RDR_CloseRFTransmitter());
        assertEquals(false, sim.rfOn);
    }
}
