/*
 * Opens an M201 reader over USB HID under Robolectric, and checks device enumeration and
 * permission handling. A shadow UsbDeviceConnection turns each OUT bulk transfer into a call to
 * the simulated reader and queues the answer as 64-byte IN reports, which IN transfers drain in
 * order. Before each test, the link and queue are reset and an HID device with one IN and one OUT
 * interrupt endpoint is attached with permission granted. The static link and queue are reset
 * because the shadow reads them rather than any per-test field.
 */
package com.milerio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import readersim.Link;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OpenUsbHidTest.LinkedConnection.class)
public class OpenUsbHidTest {
    /**
     * Robolectric's connection, carrying HID reports ([n][n bytes]) by endpoint direction: an OUT
     * report goes to the stand-in, its answer comes back in IN reports.
     */
    @Implements(UsbDeviceConnection.class)
    public static class LinkedConnection extends ShadowUsbDeviceConnection {
        static Link link;
        /**
         * Pending IN reports in arrival order, shared by every connection and therefore cleared in
         * attachReader.
         */
        static final ArrayDeque<byte[]> reports = new ArrayDeque<>();

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint ep, byte[] buf, int off, int len, int timeout) {
            if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                // An OUT report is [n][n bytes]: buf[off] gives the payload length, and the
                // payload starts at off + 1.
                byte[] answer = link.receive(Arrays.copyOfRange(buf, off + 1, off + 1 + buf[off]), buf[off]);
                // Splits the answer into chunks of up to 63 bytes, each in a 64-byte report led by
                // its length. For example, a 100-byte answer gives reports of 63 and 37 bytes.
                for (int i = 0; i < answer.length; i += 63) {
                    byte[] report = new byte[64];
                    report[0] = (byte) Math.min(63, answer.length - i);
                    System.arraycopy(answer, i, report, 1, report[0]);
                    reports.add(report);
                }
                // The whole buffer counts as sent, whatever the payload length.
                return len;
            }
            byte[] report = reports.poll();
            if (report == null)
                return -1; // timeout
            // Copies at most len bytes, so a buffer shorter than the 64-byte report receives only
            // its first part.
            System.arraycopy(report, 0, buf, off, Math.min(len, report.length));
            return Math.min(len, report.length);
        }

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint ep, byte[] buf, int len, int timeout) {
            // The form without an offset starts at offset 0.
            return bulkTransfer(ep, buf, 0, len, timeout);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private UsbDevice device;

    @Before
    public void attachReader() {
        LinkedConnection.link = Inventories.twoTags();
        LinkedConnection.reports.clear();
        UsbInterface hid = new UsbInterface(0, 0, "HID", UsbConstants.USB_CLASS_HID, 0, 0);
        // 0x81 has the USB IN direction bit set and 0x02 does not, so the connection can route
        // each transfer by direction.
        hid.setEndpoints(new Parcelable[] { new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1) });
        UsbConfiguration config = new UsbConfiguration(1, "HID", 0x80, 50);
        config.setInterfaces(new Parcelable[] { hid });
        device = new UsbDevice.Builder("/dev/bus/usb/001/002", 65534, 145, 0, 0, 0, "maker", "RFID reader",
                "1.00", new UsbConfiguration[] { config }, "0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        // true grants the app permission for this device.
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
    }

    @Test
    public void opensOverUsbHid() {
        // One device is counted, and Description=0 then opens it by that index.
        assertEquals(1, ADReaderInterface.EnumerateUsb(context));
        ADReaderInterface reader = new ADReaderInterface();
        assertEquals(0, reader.RDR_Open("RDType=M201;CommType=USB;Description=0"));
        StringBuffer info = new StringBuffer();
        assertEquals(0, reader.RDR_GetReaderInfor(info));
        assertEquals("11.04:690201:0000000001", info.toString());
        assertEquals(List.of(Inventories.UID1, Inventories.UID2), Inventories.uids(reader));
        assertEquals(0, reader.RDR_Close());
    }

    @Test
    public void enumeratesTheReaderAndItsPermission() {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // With permission revoked, the device is still enumerated. Index 1 and an empty
        // description name no device, so they give an empty string or false.
        shadowOf(manager).revokePermission(device, context.getPackageName());
        assertEquals(1, ADReaderInterface.EnumerateUsb(context));
        assertEquals(device.toString(), ADReaderInterface.GetUsbDescription(0));
        assertEquals("", ADReaderInterface.GetUsbDescription(1));
        assertFalse(ADReaderInterface.HasUsbPermission(""));
        // The request returns true for the enumerated index 0 and false for the missing index 1.
        assertTrue(ADReaderInterface.RequestUsbPermission("0"));
        assertFalse(ADReaderInterface.RequestUsbPermission("1"));
        shadowOf(manager).addOrUpdateUsbDevice(device, true); // the user grants it
        // The permission is re-read from the manager, so the grant made after enumeration is seen
        // without enumerating again.
        assertTrue(ADReaderInterface.HasUsbPermission("0"));
    }
}
