/*
 * Opens an M201 reader over Bluetooth under Robolectric, first by address and then by bonded
 * device name, and lists the bonded devices. A shadow socket passes each write to a simulated
 * two-tag reader and feeds the answer back into the socket's input stream, so the library sees a
 * request-reply device. Before each test, the simulation is renewed and one bonded device named
 * RFID-M201 is registered.
 */
package com.milerio.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import readersim.Link;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OpenBluetoothTest.LinkedSocket.class)
public class OpenBluetoothTest {
    /** Robolectric's socket, whose written bytes go to the stand-in and whose answer it reads. */
    @Implements(BluetoothSocket.class)
    public static class LinkedSocket extends ShadowBluetoothSocket {
        /**
         * Static because Robolectric creates the shadow itself. bondReader sets it before any
         * socket connects.
         */
        static Link link;

        @Implementation
        @Override
        protected void connect() throws IOException {
            super.connect();
            // The feeder pushes bytes into the stream that the library reads as the socket's
            // input.
            PipedOutputStream feeder = getInputStreamFeeder();
            // Each written chunk goes whole to the link, and its answer is fed back before write
            // returns, so the reply is ready by the time the library reads.
            setOutputStream(new PipedOutputStream() {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    feeder.write(link.receive(Arrays.copyOfRange(b, off, off + len), len));
                }
            });
        }
    }

    private static final String ADDR = "00:11:22:33:44:55";

    @Before
    public void bondReader() {
        LinkedSocket.link = Inventories.twoTags();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(ADDR);
        // Opening with Name=RFID-M201 finds the device among the bonded ones by this name.
        shadowOf(device).setName("RFID-M201");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    @Test
    public void opensByAddressAndByBondedName() {
        ADReaderInterface reader = new ADReaderInterface();
        assertEquals(0, reader.RDR_Open("RDType=M201;CommType=BLUETOOTH;Addr=" + ADDR));
        StringBuffer info = new StringBuffer();
        assertEquals(0, reader.RDR_GetReaderInfor(info));
        assertEquals("11.04:690201:0000000001", info.toString());
        assertEquals(List.of(Inventories.UID1, Inventories.UID2), Inventories.uids(reader));
        assertEquals(0, reader.RDR_Close());

        ShadowBluetoothDevice.reset(); // Robolectric hands out one socket until reset; a closed one stays closed
        assertEquals(0, reader.RDR_Open("RDType=M201;CommType=BLUETOOTH;Name=RFID-M201"));
        assertEquals(0, reader.RDR_Close());
        // A name matching no bonded device makes the open fail with -3.
        assertEquals(-3, reader.RDR_Open("RDType=M201;CommType=BLUETOOTH;Name=RFID-M202"));
        ShadowBluetoothAdapter.setIsBluetoothSupported(false); // a device without a Bluetooth adapter
        // The same name that opened earlier fails with -3 once the adapter reports that Bluetooth
        // is unsupported.
        assertEquals(-3, reader.RDR_Open("RDType=M201;CommType=BLUETOOTH;Name=RFID-M201"));
    }

    @Test
    public void listsBondedDevices() {
        // The single bonded device is returned with the name and address set up in bondReader.
        ArrayList<BluetoothCfg> paired = ADReaderInterface.GetPairBluetooth();
        assertEquals(1, paired.size());
        assertEquals("RFID-M201", paired.get(0).GetName());
        assertEquals(ADDR, paired.get(0).GetAddr());
    }
}
