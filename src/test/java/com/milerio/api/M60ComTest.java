/*
 * Runs a single M60 UHF session over a pseudo-terminal opened by SimServer. The session
 * inventories three tags while the reader returns only one report per reply, reads inventory data
 * from the second report, then connects to a tag to write and read user memory. It ends by
 * corrupting one reply.
 */
package com.milerio.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import readersim.Hex;
import readersim.SimServer;
import readersim.m60.M60Reader;

/** RDType M60 over COM (a pseudo-terminal): the serial 0x05 frames of the inventory and access. */
@RunWith(RobolectricTestRunner.class)
public class M60ComTest {
    @Test
    public void readsATagSplitsTheInventoryAndDropsABadCrcOverSerial() throws Exception {
        M60Reader sim = UhfSim.reader("M60", false);
        // With one report per reply, the inventory of three tags spans several replies, yet the
        // report count must still reach 3.
        sim.maxReportsPerReply = 1;
        try (SimServer server = SimServer.pty(sim)) {
            ADReaderInterface reader = new ADReaderInterface();
            assertEquals(0, reader.RDR_Open("RDType=M60;CommType=COM;COMName=" + server.path() + ";BaudRate=115200;Frame=8N1;BusAddr=255"));
            Object params = reader.RDR_CreateInvenParamSpecList();
            Object aip = ISO18000p6CInterface.ISO18000p6C_CreateInvenParam(params, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 4);
            ISO18000p6CInterface.ISO18000p6C_SetInvenMetaDataFlags(aip, 0x01 | 0x20);
            // Adds a read of bank 3 from word 2 for 2 words, so each report carries 4 user bytes
            // after the EPC. Of the user data 1112131415161718, these are 15161718.
            ISO18000p6CInterface.ISO18000p6C_SetInvenReadParam(aip, (byte) 3, 2, (byte) 2);
            assertEquals(0, reader.RDR_TagInventory((byte) 1, new byte[] { 1, 2, 3 }, 0, params));
            assertEquals(3, reader.RDR_GetTagReportCount());
            byte[] d = new byte[64];
            long[] n = { 64 };
            // The first fetch uses 1 and the next uses 2, so the second call yields the second
            // tag's report.
            Object second = reader.RDR_GetTagDataReport((byte) 1);
            second = reader.RDR_GetTagDataReport((byte) 2);
            assertEquals(0, ISO18000p6CInterface.ISO18000p6C_ParseTagReport(second, null, null, null, null, d, n));
            // The EPC starts 6 bytes into the parsed data, and the rest of the n[0] bytes are the
            // EPC followed by the 4 user bytes.
            assertEquals(UhfSim.EPC2 + "15161718", Hex.encode(d, 6, (int) n[0] - 6));

            assertEquals(0, reader.RDR_SetAcessAntenna((byte) 1));
            ISO18000p6CInterface tag = new ISO18000p6CInterface();
            byte[] epc = UhfSim.reported(sim, 0);
            assertEquals(0, tag.ISO18000p6C_Connect(reader, 0, epc, epc.length, 0));
            // Writes word 0 of bank 3, so the two-word read returns A5A5 followed by the tag's
            // unchanged word 1, 0304.
            assertEquals(0, tag.ISO18000p6C_Write((byte) 3, 0, 1, Hex.decode("A5A5"), 2));
            // n is both input and output: the previous call left a returned length in it, so it is
            // reset to the buffer limit before the read.
            n[0] = 8;
            assertEquals(0, tag.ISO18000p6C_Read((byte) 3, 0, 2, d, n));
            assertEquals("A5A50304", Hex.encode(d, 0, (int) n[0]));
            sim.corruptNextReply = true; // a 0x05 frame with a bad CRC is dropped: no answer
            // With the only answer dropped, the call returns -5.
            assertEquals(-5, reader.RDR_GetReaderInfor(new StringBuffer()));
            assertEquals(0, reader.RDR_Close());
        }
    }
}
