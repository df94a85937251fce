/*
 * Inventories every air protocol at once on an RL8000Reader over TCP, then parses each report with
 * the parser for its protocol. Setup places two ISO 15693 tags, two ISO 14443A tags, two ISO
 * 14443B tags with AFI 0x30 and 0x40, and a third 14443B tag built with true that parses as ST.
 * One test filters by AFI and expects five reports. The other uses default parameters with 40 more
 * ISO 15693 tags and expects every tag.
 */
package com.milerio.api;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import readersim.Hex;
import readersim.Iso15693Tag;
import readersim.SimServer;
import readersim.rl8000.Iso14443bTag;
import readersim.rl8000.MifareClassic;
import readersim.rl8000.RL8000Reader;
import readersim.rl8000.Ultralight;

@RunWith(RobolectricTestRunner.class)
public class RL8000InventoryTest {
    private final RL8000Reader sim = new RL8000Reader();
    private SimServer server;
    private final ADReaderInterface reader = new ADReaderInterface();

    @Before
    public void open() throws Exception {
        sim.iso15693.add(Iso15693Tag.parse("uid=E004010012345678,dsfid=11,afi=07"));
        sim.iso15693.add(Iso15693Tag.parse("uid=E004011087654321,dsfid=22,afi=05"));
        sim.iso14443a.add(new MifareClassic(Hex.decode("A1B2C3D4")));
        sim.iso14443a.add(new Ultralight(Hex.decode("04112233445566"), 16));
        Iso14443bTag b = new Iso14443bTag(Hex.decode("5012345678000000007181"), false);
        b.afi = 0x30;
        sim.iso14443b.add(b);
        Iso14443bTag other = new Iso14443bTag(Hex.decode("50CCDDEEFF000000007181"), false);
        other.afi = 0x40;
        sim.iso14443b.add(other);
        sim.iso14443b.add(new Iso14443bTag(Hex.decode("D00233AABBCCDDEE"), true));
        server = SimServer.tcp(sim, 0);
        assertEquals(0, reader.RDR_Open("RDType=RL8000;CommType=NET;RemoteIP=127.0.0.1;RemotePort=" + server.port()));
    }

    @After
    public void close() {
        reader.RDR_Close();
        server.close();
    }

    /**
     * Asks for the first report with 1 and each next one with 2, until null.
     */
    private List<Object> reports() {
        List<Object> l = new ArrayList<>();
        for (Object r = reader.RDR_GetTagDataReport((byte) 1); r != null; r = reader.RDR_GetTagDataReport((byte) 2))
            l.add(r);
        return l;
    }

    @Test
    public void inventoriesEachAirProtocolAndParsesItsReports() {
        Object params = ADReaderInterface.RDR_CreateInvenParamSpecList();
        // The true flag with 0x07 turns on AFI filtering, leaving out the 15693 tag whose AFI is
        // 0x05.
        ISO15693Interface.ISO15693_CreateInvenParam(params, (byte) 0, true, (byte) 0x07, (byte) 0);
        ISO14443AInterface.ISO14443A_CreateInvenParam(params, (byte) 0);
        // Keeps the 14443B tag with AFI 0x30 and drops the one with 0x40.
        ISO14443BInterface.ISO14443B_CreateInvenParam(params, (byte) 0, (byte) 0x30, (byte) 0);
        ISO14443bInterfaceST.ISO14443B_CreateInvenParam(params, (byte) 0, (byte) 0, (byte) 0);
        assertEquals(0, reader.RDR_TagInventory((byte) 1, null, 0, params));
        assertEquals(5, reader.RDR_GetTagReportCount());
        List<String> found = new ArrayList<>();
        ISO15693Tag v = new ISO15693Tag();
        ISO14443ATag a = new ISO14443ATag();
        ISO14443BTag b = new ISO14443BTag();
        ISO14443bTagST st = new ISO14443bTagST();
        // Each report is tried against the parsers in turn; the first parser that returns 0 names
        // its protocol.
        for (Object r : reports()) {
            if (ISO15693Interface.ISO15693_ParseTagDataReport(r, v) == 0)
                found.add("15693 " + Hex.encode(v.uid, 0, 8) + " dsfid " + v.dsfid + " type " + v.tag_id + " ant " + v.ant_id);
            else if (ISO14443AInterface.ISO14443A_ParseTagDataReport(r, a) == 0)
                found.add("A " + Hex.encode(a.uid, 0, a.uid.length) + " type " + a.tag_id);
            else if (ISO14443BInterface.ISO14443B_ParseTagDataReport(r, b) == 0)
                found.add("B " + Hex.encode(b.tagData, 0, b.tagData.length) + " aip " + b.aip_id);
            else if (ISO14443bInterfaceST.ISO14443B_ParseTagDataReport(r, st) == 0)
                found.add("ST " + Hex.encode(st.tagData, 0, st.tagData.length) + " aip " + st.aip_id);
        }
        // Sorting removes any dependence on the order the reports arrive in.
        java.util.Collections.sort(found);
        assertEquals(java.util.Arrays.asList(
                "15693 E004010012345678 dsfid 17 type 1 ant 1", // ICODE SLI, AFI 07 only
                "A 04112233445566 type 1", // Ultralight
                "A A1B2C3D4 type 2", // Mifare S50
                "B 5012345678000000007181 aip 3", // AFI 30 only
                "ST D00233AABBCCDDEE aip 6"), found);
    }

    @Test
    public void defaultParametersFindEveryTagAndPullWhatOneAnswerCannotHold() {
        // Adds forty tags whose last UID byte runs from 00 to 27 hex, for 42 ISO 15693 tags in
        // all.
        for (int i = 0; i < 40; i++)
            sim.iso15693.add(Iso15693Tag.parse(String.format("uid=E0040100AA0000%02X", i)));
        assertEquals(0, reader.RDR_TagInventory((byte) 1, null, 0, null));
        // 47 = 42 ISO 15693 + 2 ISO 14443A + 2 ISO 14443B, with no AFI filter now dropping the
        // 0x40 tag, + 1 ST tag.
        assertEquals(47, reader.RDR_GetTagReportCount());
        java.util.Set<String> uids = new java.util.TreeSet<>();
        ISO15693Tag v = new ISO15693Tag();
        for (Object r : reports())
            if (ISO15693Interface.ISO15693_ParseTagDataReport(r, v) == 0)
                uids.add(Hex.encode(v.uid, 0, 8));
        // Counting distinct UIDs checks that every ISO 15693 tag was reported; E0040100AA000027 is
        // the last one added, i = 39.
        assertEquals(42, uids.size());
        assertEquals(true, uids.contains("E0040100AA000027"));
    }
}
