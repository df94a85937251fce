/*
 * Tests RD5200-family driver jobs against a simulated reader served over TCP. Covered are opening,
 * reader info, antenna and output setting, RF on/off, RF power and overflow time, tag detection,
 * RS485 nodes behind one connection, and the HDT01 product check. Each test builds a sim with
 * rd5200 and starts a SimServer on it. It then opens ADReaderInterface with an RDType, the NET
 * string and the server's port. Both return codes and the sim's state afterwards are checked.
 * rd5200 and NET are also used by the other RD5200 test classes.
 */
package com.milerio.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import readersim.SimServer;
import readersim.rd5200.Bus;
import readersim.rd5200.Rd5200Reader;

/** RD5200 family (P2) reader jobs: open, reader info, antennas, outputs, RF, RS485 nodes, HDT01. */
@RunWith(RobolectricTestRunner.class)
public class Rd5200ReaderTest {
    /**
     * Tail of the connection string; the port from server.port() is appended to it, so it has to
     * stay last.
     */
    static final String NET = ";CommType=NET;RemoteIP=127.0.0.1;RemotePort=";

    /**
     * A fresh sim whose product bytes let it open as RDType=RD5200; the info string reports them
     * as PRODT=680600, and hdt01OpensOnItsProductOnly shows that RDR_Open checks them.
     */
    static Rd5200Reader rd5200() {
        Rd5200Reader sim = new Rd5200Reader();
        sim.product = new byte[] { 0x68, 0x06, 0x00 };
        return sim;
    }

    @Test
    public void opensAndReadsInfoAndAntennas() throws Exception {
        Rd5200Reader sim = rd5200();
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = new ADReaderInterface();
            assertEquals(0, reader.RDR_Open("RDType=RD5200" + NET + server.port()));
            StringBuffer info = new StringBuffer();
            assertEquals(0, reader.RDR_GetReaderInfor(info));
            // The expected string is the driver's text form of the sim's info answer. ANT=04
            // agrees with the four antennas counted next, and IO_OP=02 is why output 5 is refused
            // in setsOutputs.
            assertEquals("[FLA=3f00]:[PRODT=680600;FIRMV=01.02.03;HARDV=01.00.00;BASIC_SERN=0000000001]:[ANT=04]"
                    + ":[IO_IP=02;IO_OP=02]:[MUX_CNT=00;]:[Comm=0100]:[AIP_INF=0100]", info.toString());
            assertEquals(4, reader.RDR_GetAntennaInterfaceCount());
            assertEquals(0, reader.RDR_SetAcessAntenna((byte) 2));
            assertEquals(0, reader.RDR_Close());
        }
    }

    @Test
    public void setsOutputs() throws Exception {
        Rd5200Reader sim = rd5200();
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = new ADReaderInterface();
            assertEquals(0, reader.RDR_Open("RDType=RD5200" + NET + server.port()));
            Object ops = reader.RDR_CreateSetOutputOperations();
            // The sim records the mode and the three numbers that follow, in order, keyed by
            // output number, as the two array asserts below show.
            assertEquals(0, reader.RDR_AddOneOutputOperation(ops, (byte) 1, (byte) 1, 0, 500, 0));
            assertEquals(0, reader.RDR_AddOneOutputOperation(ops, (byte) 2, (byte) 3, 10, 200, 300));
            assertEquals(0, reader.RDR_SetOutput(ops));
            assertArrayEquals(new int[] { 1, 0, 500, 0 }, sim.outputs.get(1));
            assertArrayEquals(new int[] { 3, 10, 200, 300 }, sim.outputs.get(2));

            // an output the reader lacks: its error status comes back as -17 and the last error
            Object bad = reader.RDR_CreateSetOutputOperations();
            // The add result is not checked, because the failure only shows once the operations
            // are sent by RDR_SetOutput.
            reader.RDR_AddOneOutputOperation(bad, (byte) 5, (byte) 0, 0, 0, 0);
            assertEquals(-17, reader.RDR_SetOutput(bad));
            assertEquals(Rd5200Reader.STA_PARAMETER, reader.RDR_GetReaderLastReturnError());
            reader.RDR_Close();
        }
    }

    @Test
    public void switchesRf() throws Exception {
        Rd5200Reader sim = rd5200();
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = new ADReaderInterface();
            assertEquals(0, reader.RDR_Open("RDType=RD5200" + NET + server.port()));
            // Forced off first, so the open call has to change the state for the assert to pass.
            sim.rfOn = false;
            assertEquals(0, reader.RDR_OpenRFTransmitter());
            assertEquals(true, sim.rfOn);
            assertEquals(0, reader.RDR_CloseRFTransmitter());
            assertEquals(false, sim.rfOn);
            reader.RDR_Close();
        }
    }

    @Test
    public void setsRfPowerAndOverflowTime() throws Exception {
        Rd5200Reader sim = rd5200();
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = new ADReaderInterface();
            assertEquals(0, reader.RDR_Open("RDType=RD5200" + NET + server.port()));
            // the driver reads the block with AA 01 and writes its first 8 bytes with P1's F1 01
            assertEquals(0, reader.RDR_SetRFPower((byte) 3));
            // Both values read back below, so the second write must keep the power written by the
            // first in the shared block.
            assertEquals(0, reader.RDR_SetOverflowTime(77));
            byte[] power = new byte[1];
            int[] time = new int[1];
            assertEquals(0, reader.RDR_GetRFPower(power));
            assertEquals(0, reader.RDR_GetOverflowTime(time));
            assertEquals("3 77", power[0] + " " + time[0]);
            reader.RDR_Close();
        }
    }

    @Test
    public void detectsTagsThroughP1() throws Exception {
        Rd5200Reader sim = rd5200();
        sim.add("uid=E004010000000001");
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = new ADReaderInterface();
            assertEquals(0, reader.RDR_Open("RDType=RD5200" + NET + server.port()));
            boolean[] found = new boolean[2];
            // The int array holds one antenna mask per UID, and found is filled in the same order.
            // A tag added without ant sits on antenna 1, so mask 1 finds the first UID but not the
            // absent second one.
            assertEquals(0, reader.RDR_DetectTags(new int[] { 1, 1 },
                    new byte[][] { readersim.Hex.decode("E004010000000001"), readersim.Hex.decode("E004010000000002") }, found));
            assertEquals("true false", found[0] + " " + found[1]);
            reader.RDR_Close();
        }
    }

    @Test
    public void detectsTagsOnTheirAntenna() throws Exception {
        Rd5200Reader sim = rd5200();
        sim.add("uid=E004010000000001,ant=4");
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = new ADReaderInterface();
            assertEquals(0, reader.RDR_Open("RDType=RD5200" + NET + server.port()));
            // antennas as a mask: bit 0 is antenna 1, bit 3 antenna 4
            byte[] uid = readersim.Hex.decode("E004010000000001");
            boolean[] found = new boolean[2];
            // The same UID is checked under two masks: only the mask for antenna 4 finds it.
            assertEquals(0, reader.RDR_DetectTags(new int[] { 0x01, 0x08 }, new byte[][] { uid, uid }, found));
            assertEquals("false true", found[0] + " " + found[1]);
            reader.RDR_Close();
        }
    }

    @Test
    public void rs485NodesReachTheirOwnReaders() throws Exception {
        // Two sims on one Bus share the TCP connection and are told apart by address. The second
        // sim gets its own serial, so its info answer can be recognised.
        Rd5200Reader first = rd5200(), second = rd5200();
        first.address = 1;
        second.address = 2;
        second.serial = new byte[] { 0, 0, 0, 0, 0x02 };
        first.add("uid=E004010000000001");
        second.add("uid=E004010000000002,ant=3");
        try (SimServer server = SimServer.tcp(new Bus(first, second), 0)) {
            ADReaderInterface reader = new ADReaderInterface();
            assertEquals(0, reader.RDR_Open("RDType=RD5200" + NET + server.port()));
            // The node objects carry RS485 addresses 1 and 2 and run over the main reader's
            // connection; only the main reader is closed at the end.
            ADReaderInterface node1 = reader.RDR_CreateRS485Node(1), node2 = reader.RDR_CreateRS485Node(2);
            assertNotNull(node1);
            StringBuffer info = new StringBuffer();
            assertEquals(0, node2.RDR_GetReaderInfor(info));
            // Takes the 11 characters after BASIC_SERN=, which are the serial digits and the
            // closing bracket, to prove the answer came from the node at address 2.
            assertEquals("0000000002]", info.toString().split("BASIC_SERN=")[1].substring(0, 11));
            // Each node's inventory, written as UID@antenna, lists only the tag of its own sim.
            assertEquals("[E004010000000001@1]", Rd5200InventoryTest.uids(node1, null).toString());
            assertEquals("[E004010000000002@3]", Rd5200InventoryTest.uids(node2, null).toString());
            assertEquals(0, reader.RDR_Close());
        }
    }

    @Test
    public void hdt01OpensOnItsProductOnly() throws Exception {
        Rd5200Reader sim = rd5200();
        sim.product = new byte[] { 0x20, 0x00, 0x08 };
        try (SimServer server = SimServer.tcp(sim, 0)) {
            ADReaderInterface reader = new ADReaderInterface();
            // These product bytes open as HDT01. After closing, the same object is reopened
            // against the RD5200 product bytes, and RDR_Open refuses with -17.
            assertEquals(0, reader.RDR_Open("RDType=HDT01" + NET + server.port()));
            assertEquals(0, reader.RDR_Close());
            sim.product = new byte[] { 0x68, 0x06, 0x00 };
            assertEquals(-17, reader.RDR_Open("RDType=HDT01" + NET + server.port()));
        }
    }
}
