/*
 * Opens an RD201 reader over TCP to a simulated P1Reader listening on the port that SimServer
 * reports, reads the reader's identity string and closes the reader. The try-with-resources block
 * closes the server only after the reader is closed.
 */
package com.milerio.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import readersim.SimServer;
import readersim.p1.P1Reader;

@RunWith(RobolectricTestRunner.class)
public class OpenNetTest {
    @Test
    public void opensOverNetAndReadsInfo() throws Exception {
        P1Reader sim = new P1Reader();
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = new ADReaderInterface();
            assertEquals(0, reader.RDR_Open("RDType=RD201;CommType=NET;RemoteIP=127.0.0.1;RemotePort=" + server.port()));
            StringBuffer info = new StringBuffer();
            assertEquals(0, reader.RDR_GetReaderInfor(info));
            // This is the identity string that the COM, Bluetooth and USB tests also expect from
            // their P1Reader simulations.
            assertEquals("11.04:690201:0000000001", info.toString());
            assertEquals(0, reader.RDR_Close());
        }
    }
}
