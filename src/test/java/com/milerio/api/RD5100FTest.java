/*
 * Tests the RD5100F fridge commands over a serial line against a simulated reader holding tags A
 * and C on antenna 1 and tag B on antenna 2. A list of expected tags is downloaded to the reader.
 * The fridge inventory then reports each tag with a status that compares what was found against
 * that list. A download entry the reader rejects surfaces as -17 with its status.
 */
package com.milerio.api;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import readersim.Hex;
import readersim.SimServer;
import readersim.rd5100f.Rd5100fReader;

/** RD5100F fridge reader on a serial line (T1 frames) against the reader stand-in on a pty. */
@RunWith(RobolectricTestRunner.class)
public class RD5100FTest {
    private static final String A = "E004010011111111", B = "E004010022222222", C = "E004010033333333",
            D = "E004010044444444";
    private final Rd5100fReader sim = new Rd5100fReader();
    private SimServer server;
    private final ADReaderInterface reader = new ADReaderInterface();

    @Before
    public void open() throws Exception {
        // The first argument is the antenna; tag D is never placed, so it can only show up as
        // listed but missing.
        sim.addTag(1, A);
        sim.addTag(2, B);
        sim.addTag(1, C);
        server = SimServer.pty(sim);
        assertEquals(0, reader.RDR_Open("RDType=RD5100F;CommType=COM;COMName=" + server.path()
                + ";BaudRate=115200;Frame=8N1;BusAddr=255"));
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
        assertEquals("01.02:680531:0000000007", info.toString());
    }

    @Test
    public void fridgeInventoryComparesTheTagsWithTheDownloadedList() {
        Object dn = ADReaderInterface.RDR_CreateDownloadTagsOperations();
        ADReaderInterface.RDR_AddOneDownloadTagOperation(dn, Hex.decode(A), (byte) 0, (byte) 1);
        ADReaderInterface.RDR_AddOneDownloadTagOperation(dn, Hex.decode(B), (byte) 0, (byte) 1);
        ADReaderInterface.RDR_AddOneDownloadTagOperation(dn, Hex.decode(D), (byte) 0, (byte) 3);
        assertEquals(0, reader.RDR_FridgeDownloadTag(dn, (byte) 1));
        assertEquals(3, sim.downloaded.size());

        // Three reports per message makes the four reports span two messages, so the count checks
        // that both are gathered.
        sim.perMessage = 3;
        assertEquals(0, reader.RDR_FridgeInventory((byte) 0, (byte) 0));
        assertEquals(4, reader.RDR_GetTagReportCount());
        StringBuilder got = new StringBuilder();
        long[] sta = new long[1], ant = new long[1], len = new long[1];
        byte[] uid = new byte[8];
        // Reports are read with 1 for the first and 2 for each next one, until null ends the list.
        for (Object r = reader.RDR_GetTagDataReport((byte) 1); r != null; r = reader.RDR_GetTagDataReport((byte) 2)) {
            assertEquals(0, ADReaderInterface.RDR_FridgeParseTagDataReport(r, sta, ant, uid, len));
            got.append(sta[0]).append(' ').append(ant[0]).append(' ').append(Hex.encode(uid, 0, (int) len[0])).append(';');
        }
        // Traced per tag: A, listed for antenna 1 and found there, gives 0. B, listed for 1 but
        // found on 2, gives 3 with antenna 2. C, found but not listed, gives 1. D, listed for 3
        // but absent, gives 2 with antenna 3.
        assertEquals("0 1 " + A + ";3 2 " + B + ";1 1 " + C + ";2 3 " + D + ";", got.toString());
    }

    @Test
    public void downloadRefusedByTheReaderGivesItsStatus() {
        Object dn = ADReaderInterface.RDR_CreateDownloadTagsOperations();
        // The last argument 9 makes the reader refuse the whole download.
        ADReaderInterface.RDR_AddOneDownloadTagOperation(dn, Hex.decode(A), (byte) 0, (byte) 9);
        assertEquals(-17, reader.RDR_FridgeDownloadTag(dn, (byte) 1));
        assertEquals(Rd5100fReader.STA_BAD_PARAMS, reader.RDR_GetReaderLastReturnError());
    }
}
