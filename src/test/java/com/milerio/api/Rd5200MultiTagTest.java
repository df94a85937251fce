/*
 * Runs reader jobs that touch several simulated ISO15693 tags in one request, then checks the
 * results for each tag. threeTags builds a sim with three tags on different antennas. Each test
 * opens a driver on a TCP sim server and queues work in a set. After one job call, results are
 * read back from the set: per tag by seeking, per group and UID for relocation, and per entry
 * index for the exist check. The read helper is also used by Rd5200TagAccessTest.
 */
package com.milerio.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.milerio.iso15693.tagaccess.SpecReadMultipleBlocks;
import com.milerio.spec.ISO15693TagDataReport;
import com.milerio.spec.SpecMultipleAccessTagSet;

import readersim.Hex;
import readersim.Iso15693Tag;
import readersim.SimServer;
import readersim.rd5200.Rd5200Reader;

/** RD5200 jobs on several tags at once: multiple-tag access, relocation, check tag exist. */
@RunWith(RobolectricTestRunner.class)
public class Rd5200MultiTagTest {
    /**
     * UIDs most significant byte first, the same form as in the sim's tag specs; the relocation
     * calls get them through lsbFirst, while the exist check takes them as they are.
     */
    static final byte[] A = Hex.decode("E004010000000001"), B = Hex.decode("E004010000000002"),
            C = Hex.decode("E004010000000003");

    /**
     * Returns a reversed copy of a UID, so E004010000000001 becomes 01000000000104E0; the input
     * array is not changed.
     */
    static byte[] lsbFirst(byte[] uid) {
        byte[] r = new byte[uid.length];
        for (int i = 0; i < uid.length; i++)
            r[i] = uid[uid.length - 1 - i];
        return r;
    }

    /**
     * Tag A is on antenna 1 with no rssi given. B is on antennas 2 and 3 with rssi 40 and 70, and
     * its block 1 is locked. C is on antenna 4 with rssi 65. sim.tags keeps the add order, so
     * index 0 is A and index 1 is B.
     */
    static Rd5200Reader threeTags() {
        Rd5200Reader sim = Rd5200ReaderTest.rd5200();
        sim.add("uid=E004010000000001,ant=1,data=1111111122222222");
        sim.add("uid=E004010000000002,ant=2+3,rssi=40+70,data=3333333344444444,locked=1");
        sim.add("uid=E004010000000003,ant=4,rssi=65");
        return sim;
    }

    /** Tag A on antenna 1 reads blocks 0-1 and writes block 1; tag B inherits all of it. */
    static SpecMultipleAccessTagSet readAndWrite(ADReaderInterface reader) {
        // Tag A gets type 1, antennas 1 and 2, a read of two blocks from block 0 and a four-byte
        // write to block 1; B is added with only its three flags set, yet the test later finds
        // both commands among its results.
        SpecMultipleAccessTagSet set = reader.CreateMultipleAccessTagSet(false, false, false, 0);
        assertEquals(0, ISO15693Interface.ISO15693_AddNewAccessTag(set, (byte) 1, A, false, false, false));
        assertEquals(0, reader.RDR_SetLastATagTagType(set, 1));
        assertEquals(0, reader.RDR_SetLastATagAntennas(set, new byte[] { 1, 2 }, (byte) 2));
        assertEquals(0, reader.RDR_AddLastATagAccessCommand(set, ISO15693Interface.ISO15693_CreateTAReadMultipleBlocks(null, false, 0, 2)));
        assertEquals(0, reader.RDR_AddLastATagAccessCommand(set,
                ISO15693Interface.ISO15693_CreateTAWriteMultipleBlocks(null, 1, 1, Hex.decode("55667788"), 4)));
        assertEquals(0, ISO15693Interface.ISO15693_AddNewAccessTag(set, (byte) 1, B, true, true, true));
        return set;
    }

    /**
     * Parses a read result into "count:hex". len goes in as the 16-byte capacity and comes back as
     * the number of bytes filled, so two 4-byte blocks give "2:1111111122222222".
     */
    static String read(Object cmd) {
        byte[] buf = new byte[16];
        long[] n = new long[1], len = { buf.length };
        assertEquals(0, ISO15693Interface.ISO15693_ParseReadMultiBlocksResult((SpecReadMultipleBlocks) cmd, n, buf, len));
        return n[0] + ":" + Hex.encode(buf, 0, (int) len[0]);
    }

    @Test
    public void accessesSeveralTagsInOneRequest() throws Exception {
        Rd5200Reader sim = threeTags();
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = Rd5200InventoryTest.open(server);
            SpecMultipleAccessTagSet set = readAndWrite(reader);
            // One call runs every queued command for both tags; everything below only reads
            // results held in the set.
            assertEquals(0, reader.RDR_AccessMultipleTags(set));

            // Seek index 0 is A, the first tag added; command 1 is its read and command 2 its
            // write, in the order they were added.
            assertEquals(0, reader.RDR_SeekAccessTag(set, 0));
            assertEquals("2:1111111122222222", read(reader.RDR_GetTagAccessCommand(set, (byte) 1)));
            Object write = reader.RDR_GetTagAccessCommand(set, (byte) 2);
            assertEquals(0, ISO15693Interface.ISO15693_ParseWriteMultipleBlocksResult(write));
            // The write must have reached the sim: tag A's block 1 now holds the written bytes.
            assertEquals("55667788", Hex.encode(sim.tags.get(0).blocks[1], 0, 4));

            // tag B's block 1 is locked: its write carries the tag's error status, its read does not
            assertEquals(0, reader.RDR_SeekAccessTag(set, 1));
            assertEquals("2:3333333344444444", read(reader.RDR_GetTagAccessCommand(set, (byte) 1)));
            // -17 marks the refused write, and the tag's own status 0x12 is kept as the reader's
            // last error; block 1 keeps its spec data.
            assertEquals(-17, ISO15693Interface.ISO15693_ParseWriteMultipleBlocksResult(reader.RDR_GetTagAccessCommand(set, (byte) 2)));
            assertEquals(0x12, reader.RDR_GetReaderLastReturnError());
            assertEquals("44444444", Hex.encode(sim.tags.get(1).blocks[1], 0, 4));
        }
    }

    @Test
    public void relocatesTagsToTheirAntenna() throws Exception {
        Rd5200Reader sim = threeTags();
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = Rd5200InventoryTest.open(server);
            List<ISO15693TagDataReport> result = new ArrayList<>();
            // Only antennas 2 and 3 are searched, so A on antenna 1 is not reported; B is seen on
            // both and comes back with antenna 3, where its rssi is 70 rather than 40.
            assertEquals(0, reader.RDR_Reloadcation(new byte[] { 2, 3 }, Arrays.asList(lsbFirst(A), lsbFirst(B)), result));
            assertEquals(1, result.size());
            assertArrayEquals(lsbFirst(B), result.get(0).m_uid);
            assertEquals(3, result.get(0).m_AntID);

            Object groups = ADReaderInterface.RDR_CreateRelocateGroupSet();
            // Each group searches its UIDs only on its own antennas: B is now limited to antennas
            // 1 and 2, so it reports antenna 2 with rssi 40.
            assertEquals(0, ADReaderInterface.RDR_AddRelocateGroup(groups, new byte[] { 1, 2 }, Arrays.asList(lsbFirst(A), lsbFirst(B))));
            assertEquals(0, ADReaderInterface.RDR_AddRelocateGroup(groups, new byte[] { 3, 4 }, Arrays.asList(lsbFirst(C))));
            assertEquals(0, reader.RDR_RelocateTags(groups));
            byte[] ant = new byte[1];
            int[] rssi = new int[1];
            String got = "";
            // Each pair is (group index, UID index within the group): A and B of group 0, then C
            // of group 1; A has no rssi in its spec and reports 50.
            for (int[] gu : new int[][] { { 0, 0 }, { 0, 1 }, { 1, 0 } }) {
                assertEquals(0, ADReaderInterface.RDR_GetRelocateResult(groups, gu[0], gu[1], ant, rssi));
                got += ant[0] + "/" + rssi[0] + " ";
            }
            assertEquals("1/50 2/40 4/65 ", got);
        }
    }

    @Test
    public void checksWhichTagsExist() throws Exception {
        Rd5200Reader sim = threeTags();
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = Rd5200InventoryTest.open(server);
            Object set = reader.RDR_CreateCheckExistTagsSet();
            // Entries with byte 1 carry an antenna list: B on antenna 3 is found with list {3}, C
            // on antenna 4 is not found with list {1}, and the last UID belongs to no tag in the
            // sim.
            assertEquals(0, reader.RDR_AddCheckExistTag(set, (byte) 0, null, (byte) 8, A));
            assertEquals(0, reader.RDR_AddCheckExistTag(set, (byte) 1, new byte[] { 3 }, (byte) 8, B));
            assertEquals(0, reader.RDR_AddCheckExistTag(set, (byte) 1, new byte[] { 1 }, (byte) 8, C));
            assertEquals(0, reader.RDR_AddCheckExistTag(set, (byte) 0, null, (byte) 8, Hex.decode("E004010000000099")));
            assertEquals(0, reader.RDR_PICC_CheckTagExist(set));
            String got = "";
            boolean[] found = new boolean[1];
            // Results are fetched by entry index in add order, each one into found[0].
            for (int i = 0; i < 4; i++) {
                assertEquals(0, reader.RDR_GetCheckTagExistResult(set, i, found));
                got += found[0] + " ";
            }
            assertEquals("true true false false ", got);
        }
    }

    @Test
    public void checksTheSameSetTwice() throws Exception {
        Rd5200Reader sim = threeTags();
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = Rd5200InventoryTest.open(server);
            Object set = reader.RDR_CreateCheckExistTagsSet();
            assertEquals(0, reader.RDR_AddCheckExistTag(set, (byte) 0, null, (byte) 8, A));
            assertEquals(0, reader.RDR_AddCheckExistTag(set, (byte) 0, null, (byte) 8, Hex.decode("E004010000000099")));
            boolean[] found = new boolean[1];
            // Both runs of the same set must give the same two answers, with index 0 still A and
            // index 1 still the absent UID.
            for (int run = 0; run < 2; run++) {
                assertEquals(0, reader.RDR_PICC_CheckTagExist(set));
                String got = "";
                for (int i = 0; i < 2; i++) {
                    assertEquals(0, reader.RDR_GetCheckTagExistResult(set, i, found));
                    got += found[0] + " ";
                }
                assertEquals("true false ", got);
            }
        }
    }
}
