package com.milerio.api;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import readersim.Hex;
import readersim.SimServer;
import readersim.handheld.Hdt01Reader;

/** The HDT01 handheld over NET: scan key, power and device modes, its HF and QR code records. */
@RunWith(RobolectricTestRunner.class)
public class Hdt01Test {
    static final String UID = "E004010012345678", BARCODE = Hex.encode("6901234567892".getBytes(), 0, 13);
    static final String QR = Hex.encode("HDT01-QR-42".getBytes(), 0, 11);

    static ADReaderInterface open(SimServer server) {
        ADReaderInterface reader = new ADReaderInterface();
        assertEquals(0, reader.RDR_Open("RDType=HDT01;CommType=NET;RemoteIP=127.0.0.1;RemotePort=" + server.port()));
        return reader;
    }

    @Test
    public void keyPowerDeviceAndScanModes() throws Exception {
        Hdt01Reader sim = new Hdt01Reader();
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = open(server);
            byte[] b = { 0 }, type = { 9 };
            sim.key(true);
            assertEquals(0, reader.PDA_GetScanKeyState(b));
            assertEquals(1, b[0]);
            b[0] = 1;
            assertEquals(0, reader.PDA_LowPowerConsumption(b));
            assertEquals(1, b[0]);
            assertEquals(1, sim.handheld.lowPower);
            sim.handheld.deviceMode = 2; // not mode 4: no tag type follows
            assertEquals(0, reader.PDA_GetDeviceStatus(b, type));
            assertEquals(2, b[0]);
            assertEquals(9, type[0]);
            assertEquals(0, reader.PDA_SetActiveMode());
            assertEquals(1, sim.cfg.get(6)[4]);
            assertEquals("report interval", 1, sim.cfg.get(10)[6]);
            assertEquals(0, reader.PDA_SetHostMode());
            assertEquals(0, sim.cfg.get(6)[4]);
            // the HDT01 has no scan mode query and no active scan of its own
            assertEquals(-4, reader.PDA_GetScanMode(b));
            assertEquals(-4, reader.PDA_StartActiveScan(k -> { }));
            assertEquals(0, reader.RDR_Close());
        }
    }

    @Test
    public void fetchesAndParsesHfAndQrRecords() throws Exception {
        Hdt01Reader sim = new Hdt01Reader();
        sim.handheld.store("uid=" + UID + ",barcode=" + BARCODE, "qrcode=" + QR);
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = open(server);
            List<Object> r = Hdt01UhfTest.records(reader, Hdt01UhfTest.ALL);
            assertEquals(2, r.size());
            byte[] flag = { 0 }, buf = new byte[64];
            long[] len = { 0 };
            assertEquals("08" + UID + "0D" + BARCODE, Hdt01UhfTest.parsed(reader.PDA_ParseHFRecord(r.get(0), flag, buf, len), buf, len));
            assertEquals((byte) 0xC0, flag[0]);
            assertEquals("0B" + QR, Hdt01UhfTest.parsed(reader.PDA_ParseQRCodeRecord(r.get(1), buf, len), buf, len));
            assertEquals(-3, reader.PDA_ParseHFRecord(r.get(1), flag, buf, len));
            assertEquals(-3, reader.PDA_ParseUHFRecord(r.get(0), flag, buf, len));
            assertEquals(0, reader.RDR_Close());
        }
    }

    @Test
    public void clearsRamAndFlash() throws Exception {
        Hdt01Reader sim = new Hdt01Reader();
        sim.handheld.store("uid=" + UID);
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = open(server);
            assertEquals(0, reader.RDR_BuffMode_ClearRecords());
            assertEquals(0, Hdt01UhfTest.records(reader, Hdt01UhfTest.ALL).size());
            assertEquals(1, sim.handheld.flash.size());
            assertEquals(0, reader.RDR_BuffMode_FlashEmpty());
            assertEquals(0, sim.handheld.flash.size());
            assertEquals(0, reader.RDR_Close());
        }
    }

    @Test
    public void fetchesRecordsAfterAFieldOver127Bytes() throws Exception {
        Hdt01Reader sim = new Hdt01Reader();
        byte[] q = new byte[130];
        java.util.Arrays.fill(q, (byte) 'Q');
        String longQr = Hex.encode(q, 0, q.length);
        sim.handheld.store("qrcode=" + longQr, "uid=" + UID);
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = open(server);
            List<Object> r = Hdt01UhfTest.records(reader, Hdt01UhfTest.ALL);
            assertEquals(2, r.size());
            byte[] flag = { 0 }, buf = new byte[256];
            long[] len = { 0 };
            assertEquals("82" + longQr, Hdt01UhfTest.parsed(reader.PDA_ParseQRCodeRecord(r.get(0), buf, len), buf, len));
            assertEquals("08" + UID, Hdt01UhfTest.parsed(reader.PDA_ParseHFRecord(r.get(1), flag, buf, len), buf, len));
            assertEquals(0, reader.RDR_Close());
        }
    }
}
