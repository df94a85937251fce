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
}
