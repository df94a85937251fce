/*
 * Finds USB devices with one fixed vendor and product id, asks the user for permission, opens one
 * of them and exchanges length-prefixed reports over its first interface. The static methods share
 * one device list, context and UsbManager, so ListUsbDevice must run before the permission calls
 * or Connect; the usual order is ListUsbDevice, requestUsbPermission, Connect, then Send, Receive
 * or ResetInputStream, then DisConnect. Send splits data into reports whose first byte holds the
 * payload length, and Receive unpacks the same framing from a single read.
 */
package com.milerio.transport;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class Transport_Hid implements IComm {
    // usb
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    /**
     * Static and set by ListUsbDevice, so every instance shares it; it stays null until
     * ListUsbDevice has run.
     */
    private static UsbManager manager = null;

    private static Context mContext = null;
    private UsbDeviceConnection mDeviceConnection = null;// Usb的通信链接
    private UsbEndpoint epOut = null;// 操作的端点
    private UsbEndpoint epIn = null;// 操作的端点

    /**
     * Report sizes default to 64 bytes, are replaced by the endpoints' max packet sizes on
     * Connect, and can be overridden afterwards with setReportSize.
     */
    private int mMaxInSize = 64;
    private int mMaxOutSize = 64;


    /**
     * Filled by ListUsbDevice; the device selector string passed to the other methods is an index
     * into this list.
     */
    private static Vector<UsbDevice> theUsbList = new Vector<UsbDevice>();

    static final String HIDTAG = "HIDTAG";
    private UsbInterface mInterface;

    /**
     * Rebuilds the shared list from scratch on each call and returns how many matching devices it
     * holds, or 0 when there is no USB service.
     */
    public static int ListUsbDevice(Context ctx) {
        theUsbList.clear();

        mContext = ctx;
        manager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);

        if (manager == null) {
            return 0;
        }


        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

        ArrayList<String> USBDeviceList = new ArrayList<String>(); // 存放USB设备
        while (deviceIterator.hasNext()) {
            UsbDevice device = deviceIterator.next();
            USBDeviceList.add(String.valueOf(device.getVendorId()));
            USBDeviceList.add(String.valueOf(device.getProductId()));

            // Only devices with exactly this vendor id and product id are kept; all others are
            // skipped.
            if (device.getVendorId() != 65534) {
                continue;
            }
            if (device.getProductId() != 145) {
                continue;
            }
            theUsbList.add(device);
        }

        return theUsbList.size();
    }

    public static String GetUsbDescription(int idx) {
        if (idx < 0) {
            return "";
        }

        if (idx >= theUsbList.size()) {
            return "";
        }


        return theUsbList.get(idx).toString();
    }


    /**
     * An empty selector picks the first device; any other string is parsed as a decimal index, and
     * a non-numeric string makes Integer.parseInt throw.
     */
    public static boolean requestUsbPermission(String usbDes) {
        int i = 0;
        if (theUsbList.size() <= 0) {
            return false;
        }

        UsbDevice device = null;

        if (usbDes.equals("")) {
            device = theUsbList.get(0);
        } else {
            i = Integer.parseInt(usbDes);
            if (i >= theUsbList.size()) {
                return false;
            }
            device = theUsbList.get(i);
        }

        if (device == null) {
            return false;
        }
        // 询问用户是否授予权限
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);

        // The user's answer arrives later as a broadcast with ACTION_USB_PERMISSION, so true only
        // means that the request was made, not that access was granted.
        manager.requestPermission(device, mPendingIntent); // 该代码执行后，系统弹出一个对话框，
        return true;
    }

    /**
     * Takes endpoint 1 as the output endpoint and endpoint 0 as the input endpoint, and sizes
     * reports from their max packet sizes.
     */
    private void getEndpoint(UsbDeviceConnection connection, UsbInterface intf) {
        int num = intf.getEndpointCount();

        if (intf.getEndpoint(1) != null) {
            epOut = intf.getEndpoint(1);// 取出端点
            num = epOut.getEndpointNumber();
            int dir = epOut.getDirection();
            int addr = epOut.getAddress();

            mMaxOutSize = epOut.getMaxPacketSize();
        }

        if (intf.getEndpoint(0) != null) {
            epIn = intf.getEndpoint(0);// 取出端点
            num = epIn.getEndpointNumber();
            int dir = epIn.getDirection();
            int addr = epIn.getAddress();


            mMaxInSize = epIn.getMaxPacketSize();
        }
    }

    /**
     * Only lasts until the next Connect, because getEndpoint overwrites both sizes.
     */
    public void setReportSize(int inSize, int outSize) {
        mMaxOutSize = outSize;
        mMaxInSize = inSize;
    }

    public static boolean hasUsbPermission(String usbDes) {
        int i = 0;
        if (theUsbList.size() <= 0) {
            return false;
        }

        UsbDevice device = null;

        if (usbDes.equals("")) {
            device = theUsbList.get(0);
        } else {
            i = Integer.parseInt(usbDes);
            if (i >= theUsbList.size()) {
                return false;
            }
            device = theUsbList.get(i);
        }

        if (device == null) {
            return false;
        }

        return manager.hasPermission(device);
    }


    /**
     * Returns 0 on success, -3 when the list is empty or the index is out of range, and -2 when
     * the device has no interface, has no permission, will not open or will not release its
     * interface.
     */
    public int Connect(String usbDes) {

        UsbInterface intf = null;
        UsbDeviceConnection connection = null;
        int i = 0;

        UsbDevice usbDevice = null;

        if (theUsbList.size() <= 0) {
            return -3;
        }

        if (usbDes.equals("")) {
            usbDevice = theUsbList.get(0);
        } else {
            i = Integer.parseInt(usbDes);
            if (i >= theUsbList.size()) {
                return -3;
            }
            usbDevice = theUsbList.get(i);
        }


        if (usbDevice == null) {
            return -3;
        } else {
            if (usbDevice.getInterfaceCount() <= 0) {
                return -2;
            }

            intf = usbDevice.getInterface(0);

            if (manager.hasPermission(usbDevice)) { //打开设备
                connection = manager.openDevice(usbDevice);
                if (connection == null) {
                    return -2;
                }

                // Passing true makes Android detach any kernel driver from the interface; without
                // a claim, bulk transfers on its endpoints are not allowed.
                if (connection.claimInterface(intf, true)) { // 获取设备接口，必须
                    mDeviceConnection = connection;
                    mInterface = intf;
                    getEndpoint(mDeviceConnection, mInterface);
                    return 0;
                } else {
                    // The connection is closed here so that a failed claim leaves no open handle
                    // behind.
                    connection.close();
                    mDeviceConnection = null;
                    mInterface = null;
                    return -2;
                }
            } else {
                mDeviceConnection = null;
                return -2;
            }
        }


    }

    public int DisConnect() {
        if (mDeviceConnection != null) {
            mDeviceConnection.releaseInterface(mInterface);
            mDeviceConnection.close();
            mDeviceConnection = null;
        }

        return 0;
    }

    /**
     * Loops until every byte is written, advancing the offset after partial writes. Each zero or
     * negative transfer uses up one of three retries, with a 5 ms pause, and the retries are not
     * reset after a success, so a third failure returns -1 no matter how much was sent.
     */
    private int SendRaw(byte[] buffer, int bufferLen, int mTimeout) {
        int ret, offset = 0;
        int mSendLeave = 0;

        ret = 0;
        offset = 0;
        mSendLeave = bufferLen;
        int mTryCnt = 3;
        while (mSendLeave > 0 && mTryCnt > 0) {
            ret = mDeviceConnection.bulkTransfer(epOut, buffer, offset, mSendLeave, mTimeout);

            if (ret > 0) {
                mSendLeave -= ret;
                offset += ret;
            } else {
                mTryCnt--;
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                }
                if (mTryCnt <= 0) {
                    return -1;
                }
            }
        }
        return offset;
    }

    /**
     * Reads at most one report of mMaxInSize bytes and returns a copy trimmed to the bytes
     * received, or null on timeout or error.
     */
    private byte[] ReadRaw(int mTimeout) {

        byte[] Receiveytes = new byte[mMaxInSize];
        int ret = mDeviceConnection.bulkTransfer(epIn, Receiveytes, Receiveytes.length, mTimeout);
        if (ret <= 0) {
            return null;
        } else {
            return Arrays.copyOf(Receiveytes, ret);
        }
    }



    // 写数据
    public int Send(byte[] buffer, int offset, int bytesToWrite) {

        if (offset + bytesToWrite > buffer.length) {
            return -3;
        }

        if (mDeviceConnection == null) {
            return -2;
        }


        int send = 0;
        while (bytesToWrite > 0) {
            int BatchesLen = bytesToWrite;
            // One byte of each report is reserved for the length, so with 64-byte reports a
            // 100-byte payload goes out as a 63-byte chunk and then a 37-byte chunk.
            if (BatchesLen > mMaxOutSize - 1) {
                BatchesLen = mMaxOutSize - 1;
            }


            byte[] m_HIDOutReport = new byte[mMaxOutSize];

            // first byte of each report holds the payload length
            m_HIDOutReport[0] = (byte) BatchesLen;

            System.arraycopy(buffer, offset + send, m_HIDOutReport, 1, BatchesLen);


            // Only the length byte and the payload are transferred, not the whole report; a
            // 37-byte chunk sends 38 bytes.
            int dwWritten = SendRaw(m_HIDOutReport, BatchesLen+1, 500);
            if (dwWritten <= 0) {
                return -2;
            }
            send += BatchesLen;
            bytesToWrite -= BatchesLen;


            logOut("SendToBoard", buffer);
        }

        return 0;
    }

    // 读数据
    public int Receive(byte[] bufferRead, int LenToRecv) {

        // Returns -2 when the buffer is too small or there is no connection, otherwise the number
        // of payload bytes unpacked from one report read with a 4 s timeout.
        if (bufferRead.length < LenToRecv) {
            return -2;
        }

        if (mDeviceConnection == null) {
            return -2;
        }

        byte[] m_HIDInReport = ReadRaw(4000);

        logOut("m_HIDInReport", m_HIDInReport);

        int RecvReportLen = 0;
        int mReaded = 0;
        int mBufferLen = 0;

        // Parses [length, data...] blocks while at least two bytes remain. For the report
        // [3,a,b,c,x], length 3 copies a,b,c and leaves one byte, so the loop ends and 3 is
        // returned.
        while (m_HIDInReport != null && (m_HIDInReport.length - mReaded) >= 2) {

            RecvReportLen = m_HIDInReport[mReaded];
            mReaded += 1;
            // A length that runs past the end of the report stops parsing and keeps only the bytes
            // copied so far.
            if ((RecvReportLen + mReaded) > m_HIDInReport.length) {
                break;
            }

            if (RecvReportLen > LenToRecv) {
                RecvReportLen = LenToRecv;
            }
            System.arraycopy(m_HIDInReport, mReaded, bufferRead, mBufferLen, RecvReportLen);

            mReaded += RecvReportLen;
            mBufferLen += RecvReportLen;
        }

        return mBufferLen;
    }


    /**
     * Drains stale input by reading with a 2 ms timeout until a read returns nothing.
     */
    public void ResetInputStream() {

        byte[] b;
        while (true) {
            b = ReadRaw(2);
            if (b == null) {
                break;
            }
        }


    }


    void logOut(String str, byte[] buf) {
    }

}
