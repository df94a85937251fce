/*
 * Drives the reader API over a link whose replies can be corrupted or withheld, and checks how
 * each failure surfaces. A status reply from the reader gives -17, with the status kept for
 * RDR_GetReaderLastReturnError. A corrupted frame is skipped when a good one follows it, while a
 * reply that is only corrupted, or missing, gives -5.
 */
package com.milerio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import readersim.p1.P1Reader;

@RunWith(RobolectricTestRunner.class)
public class P1ErrorPathsTest extends P1TestBase {
    /** A reader whose link spoils replies: a bad-CRC copy before each, or only the bad copy, or none. */
    static class FaultyLink extends P1Reader {
        /**
         * Volatile so that flags set by the test are seen inside receive; silent wins over
         * onlyNoise, which wins over noiseFirst.
         */
        volatile boolean noiseFirst, onlyNoise, silent;

        @Override
        public byte[] receive(byte[] data, int len) {
            // The simulated reader handles the command before any fault is applied, so its state
            // changes even when the reply is dropped.
            byte[] good = super.receive(data, len);
            if (silent)
                return new byte[0];
            byte[] bad = good.clone();
            if (bad.length > 0)
                bad[bad.length - 1] ^= 0x5A;
            return onlyNoise ? bad : noiseFirst ? concat(bad, good) : good;
        }
    }

    @Test
    public void readerErrorStatusGivesMinus17AndTheStatus() throws Exception {
        startTwoTags();
        sim.product = hex("200001");
        open("RPAN");
        assertEquals(-17, reader.RDR_ReadCfgBlock(7, new byte[14]));
        assertEquals(P1Reader.STA_UNKNOWN_COMMAND, reader.RDR_GetReaderLastReturnError());
        assertEquals(0, reader.RDR_OpenRFTransmitter());
        // A later successful command resets the stored reader status to 0.
        assertEquals(0, reader.RDR_GetReaderLastReturnError());
    }

    @Test
    public void frameWithBadCrcIsDropped() throws Exception {
        FaultyLink link = new FaultyLink();
        start(link);
        open("M201");
        link.noiseFirst = true;
        StringBuffer info = new StringBuffer();
        assertEquals(0, reader.RDR_GetReaderInfor(info));
        assertEquals("11.04:690201:0000000001", info.toString());
        link.onlyNoise = true;
        assertEquals(-5, reader.RDR_CloseRFTransmitter());
    }

    @Test
    public void silentReaderTimesOut() throws Exception {
        FaultyLink link = new FaultyLink();
        start(link, "uid=" + UID1);
        open("M201");
        link.silent = true;
        long t0 = System.currentTimeMillis();
        assertEquals(-5, reader.RDR_TagInventory((byte) 1, null, 50, null));
        // The 50 passed as the timeout must end the wait well within one second, and no report may
        // be left behind.
        assertTrue(System.currentTimeMillis() - t0 < 1000);
        assertEquals(0, reader.RDR_GetTagReportCount());
        link.silent = false;
        assertEquals(0, reader.RDR_TagInventory((byte) 1, null, 0, null));
        assertEquals(1, reader.RDR_GetTagReportCount());
    }
}
