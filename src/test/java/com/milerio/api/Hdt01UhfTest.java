package com.milerio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.milerio.reader.DrvierHDT01UHF;

import readersim.Hex;
import readersim.SimServer;
import readersim.handheld.Hdt01UhfReader;
import readersim.handheld.ScanRecord;

/** The HDT01UHF handheld over NET (ModbusTcp): scan key, power and device modes, its records. */
@RunWith(RobolectricTestRunner.class)
public class Hdt01UhfTest {
    static final String EPC = "E20000171111111111111111", TID = "E2801105200011110000AAAA";
    static final String QR = Hex.encode("HDT01-QR-42".getBytes(), 0, 11);
    static final byte ALL = (byte) 0xFC;

    static ADReaderInterface open(SimServer server) {
        ADReaderInterface reader = new ADReaderInterface();
        assertEquals(0, reader.RDR_Open("RDType=HDT01UHF;CommType=NET;RemoteIP=127.0.0.1;RemotePort=" + server.port()));
        return reader;
    }

    static List<Object> records(ADReaderInterface reader, byte flags) {
        assertEquals(0, reader.RDR_BuffMode_FetchRecords(flags));
        List<Object> l = new ArrayList<>();
        for (Object o = reader.RDR_GetTagDataReport((byte) 1); o != null; o = reader.RDR_GetTagDataReport((byte) 2))
            l.add(o);
        return l;
    }

    /** What a PDA_Parse* gave: the length-prefixed fields as hex. */
    static String parsed(int iret, byte[] buf, long[] len) {
        assertEquals(0, iret);
        return Hex.encode(buf, 0, (int) len[0]);
    }

    @Test
    public void keyPowerDeviceAndScanModes() throws Exception {
        Hdt01UhfReader sim = new Hdt01UhfReader(true);
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = open(server);
            byte[] b = { 0 }, type = { 0 };
            sim.key(true);
            assertEquals(0, reader.PDA_GetScanKeyState(b));
            assertEquals(1, b[0]);
            b[0] = 1;
            assertEquals(0, reader.PDA_LowPowerConsumption(b));
            assertEquals(1, b[0]);
            assertEquals(1, sim.handheld.lowPower);
            sim.handheld.deviceMode = 4;
            sim.handheld.tagType = 2;
            assertEquals(0, reader.PDA_GetDeviceStatus(b, type));
            assertEquals(4, b[0]);
            assertEquals(2, type[0]);
            assertEquals(0, reader.PDA_SetActiveMode());
            assertEquals(0, reader.PDA_GetScanMode(b));
            assertEquals(1, b[0]);
            assertEquals(0, reader.PDA_SetHostMode());
            assertEquals(0, reader.PDA_GetScanMode(b));
            assertEquals(0, b[0]);
            assertEquals(0, reader.RDR_Close());
        }
    }

    @Test
    public void fetchesAndParsesUhfAndQrRecords() throws Exception {
        Hdt01UhfReader sim = new Hdt01UhfReader(true);
        sim.handheld.store("epc=" + EPC + ",tid=" + TID, "qrcode=" + QR);
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = open(server);
            List<Object> r = records(reader, ALL);
            assertEquals(2, r.size());
            byte[] flag = { 0 }, buf = new byte[64];
            long[] len = { 0 };
            assertEquals("0C" + EPC + "0C" + TID, parsed(reader.PDA_ParseUHFRecord(r.get(0), flag, buf, len), buf, len));
            assertEquals(0x0C, flag[0]);
            assertEquals("0B" + QR, parsed(reader.PDA_ParseQRCodeRecord(r.get(1), buf, len), buf, len));
            // a record of another kind for each parser
            assertEquals(-3, reader.PDA_ParseUHFRecord(r.get(1), flag, buf, len));
            assertEquals(-3, reader.PDA_ParseQRCodeRecord(r.get(0), buf, len));
            assertEquals(-3, reader.PDA_ParseHFRecord(r.get(0), flag, buf, len));
            // asked for the EPC only: the QR record comes with no fields and is left out
            r = records(reader, DrvierHDT01UHF.RECORD_FLAG_EPC);
            assertEquals(1, r.size());
            assertEquals("0C" + EPC, parsed(reader.PDA_ParseUHFRecord(r.get(0), flag, buf, len), buf, len));
            assertEquals(0, reader.RDR_Close());
        }
    }

    @Test
    public void clearsRamAndFlash() throws Exception {
        Hdt01UhfReader sim = new Hdt01UhfReader(true);
        sim.handheld.store("epc=" + EPC);
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = open(server);
            assertEquals(0, reader.RDR_BuffMode_ClearRecords());
            assertEquals(0, records(reader, ALL).size());
            assertEquals(1, sim.handheld.flash.size());
            assertEquals(0, reader.RDR_BuffMode_FlashEmpty());
            assertEquals(0, sim.handheld.flash.size());
            assertEquals(0, reader.RDR_Close());
        }
    }

    /** Active mode: the scan key polled by the active scan (over NET and COM); a press scans the field. */
    @Test
    public void activeScanSeesTheKeyAndStoresWhatItScans() throws Exception {
        for (boolean net : new boolean[] { true, false }) {
            Hdt01UhfReader sim = new Hdt01UhfReader(net);
            sim.handheld.field.add(ScanRecord.parse("epc=" + EPC));
            try (SimServer server = net ? SimServer.tcp(sim, 0) : SimServer.pty(sim)) {
                ADReaderInterface reader = net ? open(server) : new ADReaderInterface();
                if (!net)
                    assertEquals(0, reader.RDR_Open("RDType=HDT01UHF;CommType=COM;COMName=" + server.path() + ";BaudRate=115200;Frame=8N1;BusAddr=255"));
                assertEquals(0, reader.PDA_SetActiveMode());
                LinkedBlockingQueue<Byte> keys = new LinkedBlockingQueue<>();
                assertEquals(0, reader.PDA_StartActiveScan(keys::add));
                sim.key(true);
                assertTrue(waitFor(keys, 1));
                sim.key(false);
                assertTrue(waitFor(keys, 0));
                assertEquals(0, reader.PDA_StopActiveScan());
                List<Object> r = records(reader, ALL);
                assertEquals(1, r.size());
                byte[] flag = { 0 }, buf = new byte[16];
                long[] len = { 0 };
                assertEquals("0C" + EPC, parsed(reader.PDA_ParseUHFRecord(r.get(0), flag, buf, len), buf, len));
                assertEquals(0, reader.RDR_Close());
            }
        }
    }

    @Test
    public void activeScanNotifiesAgainAfterAStopAndASecondStart() throws Exception {
        Hdt01UhfReader sim = new Hdt01UhfReader(true);
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = open(server);
            LinkedBlockingQueue<Byte> keys = new LinkedBlockingQueue<>();
            assertEquals(0, reader.PDA_StartActiveScan(keys::add));
            assertTrue(waitFor(keys, 0));
            assertEquals(0, reader.PDA_StopActiveScan());
            assertEquals(0, reader.PDA_StartActiveScan(keys::add));
            keys.clear();
            sim.key(true);
            assertTrue(waitFor(keys, 1));
            assertEquals(0, reader.PDA_StopActiveScan());
            assertEquals(0, reader.RDR_Close());
        }
    }

    static boolean waitFor(LinkedBlockingQueue<Byte> keys, int state) throws InterruptedException {
        for (Byte k; (k = keys.poll(2, TimeUnit.SECONDS)) != null;)
            if (k == state)
                return true;
        return false;
    }
}
