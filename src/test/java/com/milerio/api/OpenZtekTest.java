/*
 * Checks that Z-TEK devices are listed from the ftdi.devices system property and opened by their
 * 1-based position in that list. The test points the property at a pty served by a two-tag
 * P1Reader. It enumerates, fails to open a position past the end of the list, then opens the first
 * device, reads its info string and inventories both tags.
 */
package com.milerio.api;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import readersim.SimServer;
import readersim.p1.P1Reader;

/** Z-TEK: FTDI's USB-serial adapter, its device list the setting ftdi.devices (stubs/java/com/ftdi). */
@RunWith(RobolectricTestRunner.class)
public class OpenZtekTest {
    @After
    public void clearDevices() {
        // Runs even when an assertion failed, so the device list cannot leak into later tests in
        // the same JVM.
        System.clearProperty("ftdi.devices");
    }

    @Test
    public void enumeratesAndOpensOverZtek() throws Exception {
        P1Reader sim = Inventories.twoTags();
        try (SimServer pty = SimServer.pty(sim)) {
            System.setProperty("ftdi.devices", pty.path());
            assertEquals(1, ADReaderInterface.EnumerateZTEK(RuntimeEnvironment.getApplication(), 0x0403, 0x6001));
            ADReaderInterface reader = new ADReaderInterface();
            // Only one device was enumerated, so position 2 is out of range and the open returns
            // -3; the following close must still return 0.
            assertEquals(-3, reader.RDR_Open("RDType=M201;CommType=Z-TEK;COMName=2;BaudRate=115200;Frame=8N1;BusAddr=255"));
            assertEquals(0, reader.RDR_Close()); // closing after a failed open
            assertEquals(0, reader.RDR_Open("RDType=M201;CommType=Z-TEK;COMName=1;BaudRate=115200;Frame=8N1;BusAddr=255"));
            StringBuffer info = new StringBuffer();
            assertEquals(0, reader.RDR_GetReaderInfor(info));
            assertEquals("11.04:690201:0000000001", info.toString());
            assertEquals(List.of(Inventories.UID1, Inventories.UID2), Inventories.uids(reader));
            assertEquals(0, reader.RDR_Close());
        }
    }
}
