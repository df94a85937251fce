package com.milerio.api;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import readersim.Hex;
import readersim.Iso15693Tag;
import readersim.p1.P1Reader;

/** The P1 stand-in with two tags, and an ISO15693 inventory run as an app runs it. */
final class Inventories {
    static final String UID1 = "E004010012345678";
    static final String UID2 = "E0040100AABBCCDD";

    private Inventories() {
    }

    static P1Reader twoTags() {
        P1Reader sim = new P1Reader();
        sim.tags.add(Iso15693Tag.parse("uid=" + UID1));
        sim.tags.add(Iso15693Tag.parse("uid=" + UID2));
        return sim;
    }

    /** Inventories on antenna 1 and returns the UIDs of the reports. */
    static List<String> uids(ADReaderInterface reader) {
        assertEquals(0, reader.RDR_TagInventory((byte) 1, new byte[] { 1 }, 0, null));
        List<String> out = new ArrayList<>();
        for (Object r = reader.RDR_GetTagDataReport((byte) 1); r != null; r = reader.RDR_GetTagDataReport((byte) 2)) {
            long[] aip = new long[1], tagId = new long[1], ant = new long[1], uidLen = new long[1];
            byte[] dsfid = new byte[1], uid = new byte[8];
            assertEquals(0, ISO15693Interface.ISO15693_ParseTagDataReport(r, aip, tagId, ant, dsfid, uid, uidLen));
            out.add(Hex.encode(uid, 0, (int) uidLen[0]));
        }
        return out;
    }
}
