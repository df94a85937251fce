/*
 * Holds fixed Bluetooth identifiers: BLE service, notify, write and version UUIDs, the classic
 * serial port UUID, and the notification descriptor.
 */
package com.zalnora.uuid;

import java.util.UUID;

public class ET10BleDeviceInfo {
    /**
     * Built on the Bluetooth base UUID with short value ffe1; the next two use ffe2 and ffe3.
     */
    public final static UUID SERVICE_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    //接收通知的特征值
    public final static UUID SERVICE_NOTIFY_UUID = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    //发送命令的特征值
    public final static UUID SERVICE_WRITE_UUID = UUID.fromString("0000ffe3-0000-1000-8000-00805f9b34fb");


    //版本信息的服务ID
    public final static UUID SERVICE_VERSION_UUID = UUID.fromString("9e5d1e47-5c13-43a0-8635-82ad38a1386f");
    //版本信息的特征值
    public final static UUID SERVICE_VERSION_CHARACT = UUID.fromString("347f7608-2e2d-47eb-913b-75d4edc4de3b");

    //经典蓝牙的服务ID
    public final static UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * A String rather than a UUID, so callers parse it with UUID.fromString before use.
     */
    public final static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
