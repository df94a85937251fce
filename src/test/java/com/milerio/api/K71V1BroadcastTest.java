package com.milerio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.os.Looper;

import com.milerio.reader.DriverK71V1;

import readersim.SimServer;
import readersim.handheld.K71V1System;
import readersim.m60.M60Reader;

/** K71V1 over COM (port 13): the handheld's key and barcode broadcasts reaching the SDK. */
@RunWith(RobolectricTestRunner.class)
public class K71V1BroadcastTest {
    interface Job {
        void run(ADReaderInterface reader, K71V1System system) throws Exception;
    }

    static void withK71V1(Job job) throws Exception {
        M60Reader sim = new M60Reader("UM200", false);
        sim.product = new byte[] { 0x69, 0x06, 0x00 };
        try (SimServer server = SimServer.pty(sim)) {
            System.setProperty("serialport.13", server.path());
            ADReaderInterface reader = new ADReaderInterface();
            assertEquals(0, reader.RDR_Open("RDType=K71V1;CommType=COM;COMName=ttyS13;BaudRate=115200;Frame=8N1;BusAddr=255"));
            job.run(reader, new K71V1System(RuntimeEnvironment.getApplication()));
        } finally {
            System.clearProperty("serialport.13");
        }
    }

    static DriverK71V1.BarcodeScanEvent into(List<String> codes) {
        return b -> {
            codes.add(new String(b));
            return 0;
        };
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void barcodesReachTheScanEvent() throws Exception {
        withK71V1((reader, system) -> {
            Context ctx = RuntimeEnvironment.getApplication();
            List<String> codes = new ArrayList<>(), later = new ArrayList<>();
            assertEquals(0, reader.PDA_registerBarcodeScanBrodcast(ctx, into(codes)));
            idle();
            assertTrue(system.scannerOn);
            assertEquals(0, system.scanMode);
            system.inView = "6901234567892".getBytes();
            system.key(K71V1System.KEY_SCAN, true);
            idle();
            assertEquals(List.of("6901234567892"), codes);
            // an empty read is not passed on; a second registration replaces the event
            system.inView = new byte[0];
            system.key(K71V1System.KEY_SCAN, true);
            assertEquals(0, reader.PDA_registerBarcodeScanBrodcast(ctx, into(later)));
            system.inView = "QR:HDT".getBytes();
            system.key(K71V1System.KEY_SCAN, true);
            idle();
            assertEquals(List.of("6901234567892"), codes);
            assertEquals(List.of("QR:HDT"), later);
            assertEquals(0, reader.RDR_Close());
            idle();
            assertFalse(system.scannerOn);
        });
    }

    @Test
    public void scanKeyStateFollowsKeyBroadcasts() throws Exception {
        withK71V1((reader, system) -> {
            byte[] state = { 0 };
            assertEquals(0, reader.PDA_registerKeyScanBrodcast(RuntimeEnvironment.getApplication()));
            system.keyExtra = "keycode";
            system.key(K71V1System.KEY_SCAN, true);
            idle();
            assertEquals(0, reader.PDA_GetScanKeyState(state));
            assertEquals(1, state[0]);
            system.key(135, false); // another key leaves the scan key's state
            idle();
            assertEquals(0, reader.PDA_GetScanKeyState(state));
            assertEquals(1, state[0]);
            system.key(K71V1System.KEY_SCAN, false);
            idle();
            assertEquals(0, reader.PDA_GetScanKeyState(state));
            assertEquals(0, state[0]);
            assertEquals(0, reader.RDR_Close());
        });
    }
}
