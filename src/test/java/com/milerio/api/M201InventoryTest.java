/*
 * Checks ISO 15693 inventory through the reader API on the M201 family, with P1TestBase supplying
 * the simulator, the reader, the open helper and the two stock tags. Each inventory leaves reports
 * in the reader, which reports() drains and turns into "UID/dsfid" strings. The tests cover a
 * continued inventory that reports only newly arrived tags, an AFI-filtered inventory, and reply
 * time on two other reader types. A presence check reports per UID whether that tag is in the
 * simulator's field.
 */
package com.milerio.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import readersim.Iso15693Tag;

@RunWith(RobolectricTestRunner.class)
public class M201InventoryTest extends P1TestBase {
    /** Walks the reports with RDR_GetTagDataReport and parses each as an app does: "UID/dsfid". */
    private List<String> reports() {
        List<String> out = new ArrayList<>();
        // A request with 1 fetches the first report and with 2 each following one; the loop ends
        // when null comes back.
        for (Object r = reader.RDR_GetTagDataReport((byte) 1); r != null; r = reader.RDR_GetTagDataReport((byte) 2)) {
            long[] aip = new long[1], tagId = new long[1], ant = new long[1], uidLen = new long[1];
            byte[] dsfid = new byte[1], uid = new byte[8];
            assertEquals(0, ISO15693Interface.ISO15693_ParseTagDataReport(r, aip, tagId, ant, dsfid, uid, uidLen));
            assertEquals(1, aip[0]);
            assertEquals(1, tagId[0]); // NXP ICODE SLI, from the UID
            assertEquals(1, ant[0]);
            out.add(hex(uid, (int) uidLen[0]) + "/" + String.format("%02X", dsfid[0]));
        }
        return out;
    }

    @Test
    public void inventoryNewContinuedAndWithAfi() throws Exception {
        startTwoTags();
        open("M201");
        assertEquals(0, reader.RDR_TagInventory((byte) 1, new byte[] { 1 }, 0, null));
        assertEquals(2, reader.RDR_GetTagReportCount());
        assertEquals(List.of(UID1 + "/11", UID2 + "/22"), reports());

        sim.tags.add(Iso15693Tag.parse("uid=E004010055667788,dsfid=33"));
        // A continued inventory (2) after the first run reports only the tag added since, not UID1
        // and UID2 again.
        assertEquals(0, reader.RDR_TagInventory((byte) 2, new byte[] { 1 }, 0, null));
        assertEquals(List.of("E004010055667788/33"), reports());

        Object params = ADReaderInterface.RDR_CreateInvenParamSpecList();
        ISO15693Interface.ISO15693_CreateInvenParam(params, (byte) 1, true, (byte) 0x09, (byte) 0);
        // With the AFI parameter list attached, only UID2 is reported, so the parameter reaches
        // the simulator as a filter.
        assertEquals(0, reader.RDR_TagInventory((byte) 1, new byte[] { 1 }, 0, params));
        assertEquals(1, reader.RDR_GetTagReportCount());
        assertEquals(List.of(UID2 + "/22"), reports());
        assertNull(reader.RDR_GetTagDataReport((byte) 2));
    }

    @Test
    public void inventoryOnRd201AndTpadAnswersPromptly() throws Exception {
        startTwoTags();
        for (String type : new String[] { "RD201", "TPAD" }) {
            open(type);
            long t0 = System.currentTimeMillis();
            assertEquals(0, reader.RDR_TagInventory((byte) 1, new byte[] { 1 }, 0, null));
            assertEquals(List.of(UID1 + "/11", UID2 + "/22"), reports());
            // Each inventory plus report walk must finish within two seconds, so the test fails if
            // the driver waits out a long timeout before returning.
            assertEquals(true, System.currentTimeMillis() - t0 < 2000);
            assertEquals(0, reader.RDR_Close());
        }
    }

    @Test
    public void detectTagsTellsWhichAreInTheField() throws Exception {
        startTwoTags();
        open("M201");
        byte[][] uids = { hex(UID1), hex("E004010099999999"), hex(UID2) };
        boolean[] found = new boolean[3];
        assertEquals(0, reader.RDR_DetectTags(new int[] { 1, 1, 1 }, uids, found));
        assertArrayEquals(new boolean[] { true, false, true }, found);
        // After the first tag is removed from the simulator, its flag turns false on the next
        // detection. The unknown UID is false both times.
        sim.tags.remove(0);
        assertEquals(0, reader.RDR_DetectTags(new int[] { 1, 1, 1 }, uids, found));
        assertArrayEquals(new boolean[] { false, false, true }, found);
    }
}
