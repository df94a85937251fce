package com.milerio.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static readersim.lsg.P4Device.bcd;
import static readersim.lsg.P4Device.concat;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import readersim.Hex;
import readersim.SimServer;
import readersim.lsg.G302Reader;
import readersim.lsg.P4Device;

@RunWith(RobolectricTestRunner.class)
public class G302Test {
    private final G302Reader g302 = new G302Reader();
    private final ADReaderInterface reader = new ADReaderInterface();
    private SimServer server;

    private void openCom() throws Exception {
        g302.address = 1;
        server = SimServer.pty(g302);
        assertEquals(0, reader.RDR_Open("RDType=G302;CommType=COM;COMName=" + server.path()
                + ";BaudRate=115200;Frame=8N1;BusAddr=1"));
    }

    @After
    public void close() {
        reader.RDR_Close();
        server.close();
    }

    @Test
    public void fetchesBufferedReadsOverCom() throws Exception {
        byte[] card = Hex.decode("E004010012345678"), time = bcd("240315101530");
        g302.reports.add(new P4Device.Report(0x11, card, 1, time));
        g302.reports.add(new P4Device.Report(0x21, Hex.decode("11223344"), 2, bcd("240315101600")));
        openCom();
        assertEquals(0, reader.RDR_BuffMode_FetchRecords((byte) 1));
        assertEquals(2, reader.RDR_GetTagReportCount());
        assertTrue(g302.reports.isEmpty());
        byte[] raw = new byte[32];
        int[] n = new int[1];
        assertEquals(0, ADReaderInterface.RDR_ParseTagDataReportRaw(reader.RDR_GetTagDataReport((byte) 1), raw, n));
        assertArrayEquals(concat(new byte[] { 0x11, 1 }, time, new byte[] { 8 }, card), Arrays.copyOf(raw, n[0]));
        assertEquals(0, ADReaderInterface.RDR_ParseTagDataReportRaw(reader.RDR_GetTagDataReport((byte) 2), raw, n));
        assertArrayEquals(Hex.decode("2102"), Arrays.copyOf(raw, 2));
    }

    @Test
    public void switchesInfraredAndDirectionOverCom() throws Exception {
        g302.cfg[3][1] = 0x55;
        openCom();
        assertEquals(0, reader.RDR_ControlIR(true));
        assertEquals(0, reader.RDR_ReverseInOutDirection(true));
        assertArrayEquals(new byte[] { 1, 0x55, 1, 0, 0, 0, 0, 0 }, g302.cfg[3]);
        assertEquals(0, reader.RDR_ControlIR(false));
        assertEquals(0, g302.cfg[3][0]);
    }

    @Test
    public void factoryDefaultRestoresConfigBlocks() throws Exception {
        openCom();
        assertEquals(0, reader.RDR_ControlIR(true));
        assertEquals(0, reader.RDR_LoadFactoryDefault());
        byte[] blk = Hex.decode("FFFFFFFFFFFFFFFF");
        assertEquals(0, reader.RDR_ReadCfgBlock(3, blk));
        assertArrayEquals(new byte[8], blk);
    }

    @Test
    public void setsOutputsOverCom() throws Exception {
        openCom();
        Object ops = reader.RDR_CreateSetOutputOperations();
        reader.RDR_AddOneOutputOperation(ops, (byte) 2, (byte) 1, 3, 500, 200);
        assertEquals(0, reader.RDR_SetOutput(ops));
        assertArrayEquals(new int[] { 0x02, 3, 5, 2 }, new int[] { g302.outputs, g302.outputCount,
                g302.outputActive, g302.outputInactive });
        ops = reader.RDR_CreateSetOutputOperations();
        reader.RDR_AddOneOutputOperation(ops, (byte) 1, (byte) 1, 0, 500, 200);
        assertEquals(-17, reader.RDR_SetOutput(ops));
        assertEquals(P4Device.STA_BAD_PARAMETER, reader.RDR_GetReaderLastReturnError());
        assertEquals(0x02, g302.outputs);
    }

    @Test
    public void worksOverNetWithAnEmptyBufferAndReadsInfo() throws Exception {
        server = SimServer.udp(g302, 0);
        assertEquals(0, reader.RDR_Open("RDType=G302;CommType=NET;RemoteIP=127.0.0.1;RemotePort=" + server.port()));
        assertEquals(0, reader.RDR_BuffMode_FetchRecords((byte) 0));
        assertEquals(0, reader.RDR_GetTagReportCount());
        assertNull(reader.RDR_GetTagDataReport((byte) 1));
        assertEquals(0, reader.RDR_ReverseInOutDirection(true));
        assertEquals(1, g302.cfg[3][2]);
        StringBuffer info = new StringBuffer();
        assertEquals(0, reader.RDR_GetReaderInfor(info));
        assertEquals("01.02:685422:000000302A", info.toString());
    }
}
