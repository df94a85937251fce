/*
 * Exercises the channel commands against a QbChannel served over TCP, with a fresh connection
 * opened before each test and closed after it. One test configures the channel, runs a read cycle
 * over two tags in the field and parses the two buffered records. Another reads both diagnosis
 * modes, and the last checks the error and the empty results when no read cycle was started.
 */
package com.milerio.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static readersim.lsg.P4Device.bcd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import readersim.Hex;
import readersim.SimServer;
import readersim.lsg.P4Device;
import readersim.lsg.QbChannel;

@RunWith(RobolectricTestRunner.class)
public class QbChannelTest {
    private final QbChannel channel = new QbChannel();
    private SimServer server;
    private final ADReaderInterface reader = new ADReaderInterface();

    @Before
    public void open() throws Exception {
        server = SimServer.tcp(channel, 0);
        assertEquals(0, reader.RDR_Open("RDType=QBChannel;CommType=NET;RemoteIP=127.0.0.1;RemotePort=" + server.port()));
    }

    @After
    public void close() {
        reader.RDR_Close();
        server.close();
    }

    @Test
    public void readsTagsPassingTheChannel() {
        byte[] uid1 = Hex.decode("E004010012345678"), uid2 = Hex.decode("E0040100AABBCCDD");
        channel.field.add(uid1);
        channel.field.add(uid2);
        channel.clock = bcd("20240315101530");
        // Apart from the leading 1, the numeric arguments must reach the channel fields in the
        // order passed: 4, 2, 7, 8, 8, 2.
        assertEquals(0, reader.QB_CHANNEL_Init((byte) 1, (char) 4, (byte) 2, true, true, (byte) 7, (byte) 8, (byte) 8,
                (byte) 2));
        assertTrue(channel.exitStart && channel.eas && channel.afi);
        assertArrayEquals(new int[] { 4, 2, 7, 8, 8, 2 }, new int[] { channel.dbOff, channel.dbNum, channel.afiReturn,
                channel.afiBorrow, channel.rfPower, channel.rfFreq });
        // ReadBegin then ReadEnd form one read cycle. After it, GetData(true) leaves one buffered
        // record per tag in the field, two here.
        assertEquals(0, reader.QB_CHANNEL_ReadBegin(1));
        assertEquals(0, reader.QB_CHANNEL_ReadEnd());
        assertEquals(0, reader.QB_CHANNEL_GetData(true));
        assertEquals(2, reader.QB_CHANNEL_GetBufRecordCount());
        assertTrue(channel.alarms.isEmpty());

        byte[] sid = new byte[1], date = new byte[7], type = new byte[1], uid = new byte[8], user = new byte[8];
        long[] flags = new long[1], uidSize = new long[1], userSize = new long[1];
        // Records are fetched by 1-based index; the output arrays take one sid byte, seven date
        // bytes, one type byte, an 8-byte UID and up to 8 user bytes.
        assertEquals(0, reader.QB_CHANNEL_ParseGettedData(reader.QB_CHANNEL_ReadBufRecord((byte) 1), sid, date, type,
                flags, uid, uidSize, user, userSize));
        assertEquals(1, sid[0]);
        // Each pair of BCD digits in the clock becomes one byte holding its decimal value, so the
        // digits 15 give byte 15, not 0x15.
        assertArrayEquals(new byte[] { 20, 24, 3, 15, 10, 15, 30 }, date);
        assertEquals(0, type[0]);
        assertEquals(1 | 0x04, flags[0]);
        assertArrayEquals(uid1, uid);
        assertEquals(8, uidSize[0]);
        // This shorter overload fills only the UID and user fields, reusing the arrays from the
        // first call.
        assertEquals(0, reader.QB_CHANNEL_ParseGettedData(reader.QB_CHANNEL_ReadBufRecord((byte) 2), uid, uidSize,
                user, userSize));
        assertArrayEquals(uid2, uid);
    }

    @Test
    public void diagnosesTheChannel() {
        channel.diagStatus = 0x80000001L;
        channel.diagItems.add(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });
        long[] val = new long[9];
        assertEquals(0, reader.RDR_DiagnosisReader((byte) 0, val));
        assertEquals(0x80000001L, val[0]);
        assertEquals(0, reader.RDR_DiagnosisReader((byte) 1, val));
        // Mode 1 fills nine values: one leading value, then the eight bytes of the queued item.
        assertArrayEquals(new long[] { 1, 1, 2, 3, 4, 5, 6, 7, 8 }, val);
    }

    @Test
    public void endWithoutReadAndEmptyBuffer() {
        // ReadEnd with no ReadBegin is refused by the channel, so it gives -17 and the status
        // becomes readable from the last-error call.
        assertEquals(-17, reader.QB_CHANNEL_ReadEnd());
        assertEquals(P4Device.STA_NOT_ALLOWED, reader.RDR_GetReaderLastReturnError());
        assertEquals(0, reader.QB_CHANNEL_GetData(false));
        assertEquals(0, reader.QB_CHANNEL_GetBufRecordCount());
    }
}
