/*
 * Drives the reader API against a simulated UHF reader through one full session: open by
 * connection string, set and read back read power, a multi-packet inventory and a scan-key
 * broadcast. The system property maps port 13 to the simulator's device path before RDR_Open runs.
 * The finally block clears it so later tests see no leftover mapping.
 */
package com.milerio.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import readersim.SimServer;
import readersim.handheld.K71V1System;
import readersim.m60.M60Reader;

/** RDType K71V1 over COM (port 13, a pseudo-terminal): serial 0x05 frames, power, scan key. */
@RunWith(RobolectricTestRunner.class)
public class K71V1ComTest {
    @SuppressWarnings("deprecation")
    @Test
    public void opensPort13AndRunsPowerMultiPacketInventoryAndScanKey() throws Exception {
        M60Reader sim = UhfSim.reader("UM200", false);
        sim.product = new byte[] { 0x69, 0x06, 0x00 };
        // The simulator sends at most two reports per reply, so the three EPCs checked after the
        // inventory arrive in more than one packet. That assertion therefore checks that the
        // driver joins the packets into one report list.
        sim.maxReportsPerReply = 2;
        sim.multiPacket = true; // reports in packets of mode 2, closed by one of mode 3
        try (SimServer server = SimServer.pty(sim)) {
            // Must be set before RDR_Open: the property keyed by port number 13 points the COMName
            // ttyS13 at the simulator's path.
            System.setProperty("serialport.13", server.path());
            ADReaderInterface reader = new ADReaderInterface();
            assertEquals(0, reader.RDR_Open("RDType=K71V1;CommType=COM;COMName=ttyS13;BaudRate=115200;Frame=8N1;BusAddr=255"));
            assertEquals(0, reader.uhf_SetReadPower(1, 27));
            Integer power = new Integer(0);
            assertEquals(0, reader.uhf_GetReadPower(1, power));
            assertEquals(27, power.intValue());
            // Checks that the value landed in the simulator's stored config, not only in what the
            // reader reports back.
            assertEquals(27, sim.config[8][2]);

            assertEquals(0, reader.RDR_TagInventory((byte) 1, new byte[] { 1, 2, 3 }, 0, null));
            assertEquals(Arrays.asList(UhfSim.EPC1, UhfSim.EPC2, UhfSim.EPC3), UhfSim.epcs(reader));

            Context ctx = RuntimeEnvironment.getApplication();
            assertEquals(0, reader.PDA_registerKeyScanBrodcast(ctx));
            ctx.sendBroadcast(new Intent("android.rfid.FUN_KEY").putExtra("keyCode", K71V1System.KEY_SCAN).putExtra("keydown", true));
            // The broadcast is queued on the main looper; idling it runs the receiver before the
            // key state is queried.
            shadowOf(Looper.getMainLooper()).idle();
            byte[] key = { 0 };
            assertEquals(0, reader.PDA_GetScanKeyState(key));
            assertEquals(1, key[0]);
            assertEquals(0, reader.RDR_Close());
        } finally {
            System.clearProperty("serialport.13");
        }
    }
}
