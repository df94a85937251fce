/*
 * Exercises reader-level jobs on the M201 family through a simulated reader from P1TestBase:
 * opening each type, error codes for a dead port and a stopped server, and RF on and off. They
 * also cover power and overflow time, config blocks, login passwords, noise detection and
 * diagnosis. Most tests start the simulator with two tags and set simulator fields such as the
 * product or password before the reader opens. Results are checked both through the API outputs
 * and against the simulator's own state, such as savedConfig, rfOn and passwordLogin. The RPAN
 * tests start a simulator with its own config layout and read results back through several output
 * forms of the getters.
 */
package com.milerio.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import readersim.p1.P1Reader;

@RunWith(RobolectricTestRunner.class)
public class M201ReaderJobsTest extends P1TestBase {
    @Test
    public void opensEachM201FamilyTypeReadsInfoAndCloses() throws Exception {
        startTwoTags();
        // Each row pairs a type with the product code the simulator reports, which reappears in
        // the middle of the info string "11.04:<product>:0000000001".
        String[][] types = { { "M201", "690201" }, { "RD201", "680201" }, { "RPAN", "200001" }, { "TPAD", "690201" } };
        for (String[] t : types) {
            sim.product = hex(t[1]);
            open(t[0]);
            assertTrue(reader.isReaderOpen());
            StringBuffer info = new StringBuffer();
            assertEquals(0, reader.RDR_GetReaderInfor(info));
            assertEquals("11.04:" + t[1] + ":0000000001", info.toString());
            assertEquals(0, reader.RDR_Close());
        }
    }

    @Test
    public void wrongPortAndStoppedReaderGiveErrorCodes() throws Exception {
        int freePort;
        // Binding port 0 and closing at once leaves a port with no listener, so the open fails
        // with -2 and the reader stays closed.
        try (ServerSocket s = new ServerSocket(0)) {
            freePort = s.getLocalPort();
        }
        long t0 = System.currentTimeMillis();
        assertEquals(-2, reader.RDR_Open("RDType=M201;CommType=NET;RemoteIP=127.0.0.1;RemotePort=" + freePort));
        assertFalse(reader.isReaderOpen());

        startTwoTags();
        open("M201");
        // Stopping the server after a good open makes the next call fail with -2. The 3-second
        // bound covers both failures, so neither may wait out a long timeout.
        server.close();
        assertEquals(-2, reader.RDR_GetReaderInfor(new StringBuffer()));
        assertTrue(System.currentTimeMillis() - t0 < 3000);
    }

    @Test
    public void rfTransmitterOnAndOff() throws Exception {
        startTwoTags();
        open("M201");
        assertEquals(0, reader.RDR_CloseRFTransmitter());
        assertFalse(sim.rfOn);
        // With the transmitter off, an inventory still returns 0 but finds no tags. Turning it
        // back on brings both tags back.
        assertEquals(0, reader.RDR_TagInventory((byte) 1, null, 0, null));
        assertEquals(0, reader.RDR_GetTagReportCount());
        assertEquals(0, reader.RDR_OpenRFTransmitter());
        assertTrue(sim.rfOn);
        assertEquals(0, reader.RDR_TagInventory((byte) 1, null, 0, null));
        assertEquals(2, reader.RDR_GetTagReportCount());
    }

    @Test
    public void rfPowerAndOverflowTimeSetAndGet() throws Exception {
        startTwoTags();
        open("M201");
        byte[] power = new byte[1];
        assertEquals(0, reader.RDR_GetRFPower(power));
        // Power 4 and overflow time 10 are the simulator's starting values.
        assertEquals(4, power[0]);
        assertEquals(0, reader.RDR_SetRFPower((byte) 6));
        assertEquals(0, reader.RDR_GetRFPower(power));
        assertEquals(6, power[0]);
        // Setting power also saves it: savedConfig holds 6 for block 1 afterwards.
        assertEquals(6, sim.savedConfig.get(1)[0]);

        int[] time = new int[1];
        assertEquals(0, reader.RDR_GetOverflowTime(time));
        assertEquals(10, time[0]);
        assertEquals(0, reader.RDR_SetOverflowTime(200));
        assertEquals(0, reader.RDR_GetOverflowTime(time));
        assertEquals(200, time[0]);
    }

    @Test
    public void idleTimeRfCloseAndFactoryDefault() throws Exception {
        startTwoTags();
        open("M201");
        byte[] cfg = new byte[8];
        assertEquals(0, reader.RDR_IdleTimeCloseRF(true));
        assertEquals(0, reader.RDR_ReadCfgBlock(3, cfg));
        // Idle-time RF close shows as bit 2 (mask 4) of byte 0 in config block 3, read back after
        // enabling and after disabling.
        assertEquals(4, cfg[0] & 4);
        assertEquals(0, reader.RDR_IdleTimeCloseRF(false));
        assertEquals(0, reader.RDR_ReadCfgBlock(3, cfg));
        assertEquals(0, cfg[0] & 4);

        assertEquals(0, reader.RDR_SetRFPower((byte) 2));
        // The factory default brings power back to 4 after it was set to 2.
        assertEquals(0, reader.RDR_LoadFactoryDefault());
        byte[] power = new byte[1];
        assertEquals(0, reader.RDR_GetRFPower(power));
        assertEquals(4, power[0]);
    }

    @Test
    public void configBlocksReadWriteSave() throws Exception {
        startTwoTags();
        open("M201");
        byte[] data = hex("A1A2A3A4A5A6A7A8");
        assertEquals(0, reader.RDR_WriteConfigBlock(5, data, 8, 0));
        byte[] back = new byte[8];
        assertEquals(0, reader.RDR_ReadCfgBlock(5, back));
        assertArrayEquals(data, back);
        // Writing alone does not save: block 5 appears in savedConfig only after
        // RDR_SaveConfigBlock.
        assertFalse(sim.savedConfig.containsKey(5));
        assertEquals(0, reader.RDR_SaveConfigBlock(5));
        assertArrayEquals(data, sim.savedConfig.get(5));

        // Block 99 is refused with -17, and the device status is STA_PARAMETER.
        assertEquals(-17, reader.RDR_ReadCfgBlock(99, back));
        assertEquals(P1Reader.STA_PARAMETER, reader.RDR_GetReaderLastReturnError());
    }

    @Test
    public void overflowTimeReadsBackInTheLongForm() throws Exception {
        startTwoTags();
        open("M201");
        assertEquals(0, reader.RDR_SetOverflowTime(200));
        long[] time = new long[1];
        // The long[] overload returns the same 200 that the int[] form would.
        assertEquals(0, reader.RDR_GetOverflowTime(time));
        assertEquals(200, time[0]);
    }

    @Test
    public void rpanPowerAndOverflowTimeInTheArrayForms() throws Exception {
        start(new P1Reader().withRpanConfig());
        sim.product = hex("200001");
        open("RPAN");
        assertEquals(0, reader.RDR_SetRFPower((byte) 5));
        assertEquals(0, reader.RDR_SetOverflowTime(77));
        byte[] power = new byte[1];
        int[] time = new int[1];
        long[] longTime = new long[1];
        assertEquals(0, reader.RDR_GetRFPower(power));
        assertEquals(0, reader.RDR_GetOverflowTime(time));
        assertEquals(0, reader.RDR_GetOverflowTime(longTime));
        assertArrayEquals(new long[] { 5, 77, 77 }, new long[] { power[0], time[0], longTime[0] });
    }

    @Test
    public void rpanConfigBlocksPowerOverflowAndFactoryDefault() throws Exception {
        start(new P1Reader().withRpanConfig());
        sim.product = hex("200001");
        open("RPAN");
        byte[] cfg = new byte[14];
        assertEquals(0, reader.RDR_ReadCfgBlock(7, cfg));
        cfg[13] = 0x5A;
        assertEquals(0, reader.RDR_WriteConfigBlock(7, cfg, 14, 0xFFFF));
        assertEquals(0, reader.RDR_SaveConfigBlock(7));
        // On RPAN, saving block 7 stores it in savedConfig under 0x87, that is 7 | 0x80.
        assertEquals(0x5A, sim.savedConfig.get(0x87)[13]);

        Byte power = new Byte((byte) 0);
        assertEquals(0, reader.RDR_SetRFPower((byte) 5));
        assertEquals(0, reader.RDR_GetRFPower(power));
        assertEquals(5, power.byteValue());
        Integer time = new Integer(0);
        assertEquals(0, reader.RDR_SetOverflowTime(77));
        assertEquals(0, reader.RDR_GetOverflowTime(time));
        assertEquals(77, time.intValue());

        assertEquals(0, reader.RDR_LoadFactoryDefault());
        assertEquals(0, reader.RDR_GetRFPower(power));
        assertEquals(4, power.byteValue());
    }

    @Test
    public void loginEnablePasswordLoginAndUpdatePassword() throws Exception {
        startTwoTags();
        sim.password = hex("3132333435363738");
        open("M201");
        byte[] pwd = hex("3132333435363738"), wrong = new byte[8], newPwd = hex("0102030405060708");
        assertEquals(0, reader.RDR_Login(pwd));
        // A wrong password gives -17 with STA_PASSWORD as the device status.
        assertEquals(-17, reader.RDR_Login(wrong));
        assertEquals(P1Reader.STA_PASSWORD, reader.RDR_GetReaderLastReturnError());
        assertEquals(0, reader.RDR_EnablePasswordLogin(pwd, true));
        assertTrue(sim.passwordLogin);
        assertEquals(0, reader.RDR_UpdateLoginPassword(pwd, newPwd));
        assertEquals(0, reader.RDR_Login(newPwd));
        assertEquals(-17, reader.RDR_Login(pwd));
        // After the update, the old password fails both for login and for turning password login
        // off.
        assertEquals(-17, reader.RDR_EnablePasswordLogin(pwd, false));
    }

    @Test
    public void noiseDetectionAndDiagnosis() throws Exception {
        startTwoTags();
        sim.noise = new int[40];
        for (int i = 0; i < 40; i++)
            sim.noise[i] = 100 * i + 1;
        open("M201");
        assertTrue(reader.RDR_IsSupportNoiseDetect());
        int[] voltage = new int[64];
        int[] count = { 64 };
        assertEquals(0, reader.RDR_DetectNoise(voltage, count));
        assertEquals(40, count[0]);
        for (int i = 0; i < 40; i++)
            assertEquals((int) ((100 * i + 1) * 3.22265625), voltage[i]);

        long[] val = new long[1];
        assertEquals(0, reader.RDR_DiagnosisReader((byte) 0, val));
        // Diagnosis items 0 and 2 return the simulator's values unchanged.
        assertEquals(sim.diagnosis[0], val[0]);
        assertEquals(0, reader.RDR_DiagnosisReader((byte) 2, val));
        assertEquals(sim.diagnosis[2], val[0]);
    }
}
