/*
 * Powers the reader on through NativePinPower before opening the serial port and powers it off
 * after a successful disconnect; everything else comes from DriverM201.
 */
package com.milerio.reader;

import com.cynevo.devicehw.NativePinPower;

public class DriverAH2206 extends DriverM201 {

    /**
     * 打开连接
     *
     * @param sPath    连接参数，COM为串口名称
     * @param m_baud   波特率
     * @param sFrame   未使用，添0
     * @param DeviceID 未使用，填0
     */
    @Override
    public int OpenCom(String sPath, int m_baud, String sFrame, byte DeviceID) {
        //AH2206打开连接需要上下电
        int power = NativePinPower.native_power(0, 1);
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
        int iret = m_transport.connectCom(sPath, m_baud, sFrame, DeviceID);
        if (iret == 0) {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
            }
            // After a successful connect the result becomes the power call's return value, so a
            // nonzero power result is reported even though the port opened.
            iret = power;
        }
        return iret;
    }

    @Override
    public int Close() {
        //AH2206退出时,需要调用此函数
        int iret = m_transport.disConnect();
        if (iret == 0) {
            NativePinPower.native_power(0, 0);
        }
        return iret;
    }

    @Override
    public String GetDeviceName() {
        return "AH2206";
    }
}
