package com.milerio.api;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import readersim.SimServer;
import readersim.p1.P1Reader;

/**
 * The handhelds open their serial port after their power steps: cn.pda SerialPort (port 13 is
 * the setting serialport.13), libpinPower (AH2206), the AH2209 pins of libNdkSupport. M201 (its
 * libhf_switch_jni power-up) is OpenComTest.
 */
@RunWith(RobolectricTestRunner.class)
public class HandheldComTest {
    @After
    public void clearPort13() {
        System.clearProperty("serialport.13");
    }

    @Test
    public void handheldModelsPowerUpOpenOverComAndClose() throws Exception {
        for (String model : new String[] { "AH2201", "AH2202", "AH2206", "AH2208", "AH2209" }) {
            P1Reader sim = Inventories.twoTags();
            try (SimServer pty = SimServer.pty(sim)) {
                System.setProperty("serialport.13", pty.path());
                ADReaderInterface reader = new ADReaderInterface();
                assertEquals(model, 0, reader.RDR_Open("RDType=" + model + ";CommType=COM;COMName=" + pty.path()
                        + ";BaudRate=115200;Frame=8N1;BusAddr=255"));
                StringBuffer info = new StringBuffer();
                assertEquals(model, 0, reader.RDR_GetReaderInfor(info));
                assertEquals(model, "11.04:690201:0000000001", info.toString());
                assertEquals(model, List.of(Inventories.UID1, Inventories.UID2), Inventories.uids(reader));
                assertEquals(model, 0, reader.RDR_Close());
            }
        }
    }

    @Test
    public void ah2206OnAMissingPathReturnsTheConnectError() {
        assertEquals(-2, new ADReaderInterface().RDR_Open(
                "RDType=AH2206;CommType=COM;COMName=/dev/ttyMissing9;BaudRate=115200;Frame=8N1;BusAddr=255"));
    }

    @Test
    public void k71v1RefusesAnotherProduct() throws Exception {
        P1Reader sim = new P1Reader();
        try (SimServer pty = SimServer.pty(sim)) {
            System.setProperty("serialport.13", pty.path());
            // K71V1 always opens port 13 (COMName goes unused) and wants product 690600
            assertEquals(-17, new ADReaderInterface().RDR_Open(
                    "RDType=K71V1;CommType=COM;COMName=/dev/null;BaudRate=115200;Frame=8N1;BusAddr=255"));
        }
    }
}
