/*
 * Opens M201 and RD201 readers over a serial pseudo-terminal served by SimServer, and checks
 * reader info and the two-tag inventory. The second open shows that the bus address in the open
 * string must match the one the simulated reader answers. The serial device listing is also
 * checked against this machine's /dev.
 */
package com.milerio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import readersim.SimServer;
import readersim.p1.P1Reader;

@RunWith(RobolectricTestRunner.class)
public class OpenComTest {
    @Test
    public void opensOverComAndHonoursTheBusAddress() throws Exception {
        // One simulation serves both opens, so the address change below carries into the second
        // one.
        P1Reader sim = Inventories.twoTags();
        ADReaderInterface reader = new ADReaderInterface();
        try (SimServer pty = SimServer.pty(sim)) {
            assertEquals(0, reader.RDR_Open("RDType=M201;CommType=COM;COMName=" + pty.path()
                    + ";BaudRate=115200;Frame=8E1;BusAddr=255"));
            StringBuffer info = new StringBuffer();
            assertEquals(0, reader.RDR_GetReaderInfor(info));
            assertEquals("11.04:690201:0000000001", info.toString());
            assertEquals(List.of(Inventories.UID1, Inventories.UID2), Inventories.uids(reader));
            assertEquals(0, reader.RDR_Close());
        }
        // A pseudo-terminal keeps no parity bit, and this kernel refuses (EINVAL) a parity request
        // that changes nothing else, so the second open gets a new one. The stand-in now answers
        // only bus address 5.
        sim.address = 5;
        try (SimServer pty = SimServer.pty(sim)) {
            // BusAddr=5 matches the changed address, so the RD201 open and its inventory succeed.
            assertEquals(0, reader.RDR_Open("RDType=RD201;CommType=COM;COMName=" + pty.path()
                    + ";BaudRate=115200;Frame=8E1;BusAddr=5"));
            assertEquals(List.of(Inventories.UID1, Inventories.UID2), Inventories.uids(reader));
            assertEquals(0, reader.RDR_Close());
        }
    }

    @Test
    public void listsThisMachinesSerialDevices() {
        List<String> paths = Arrays.asList(ADReaderInterface.GetSerialPortPath());
        // Every ttyS node in /dev must be listed, and every listed path must be an existing
        // /dev/tty node, so the listing may also hold other tty devices.
        for (File node : new File("/dev").listFiles((dir, name) -> name.matches("ttyS\\d+")))
            assertTrue(node.getPath(), paths.contains(node.getPath()));
        for (String path : paths)
            assertTrue(path, path.startsWith("/dev/tty") && new File(path).exists());
    }
}
