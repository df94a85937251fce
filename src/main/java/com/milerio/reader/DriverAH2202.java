package com.milerio.reader;

import cn.pda.serialport.SerialPort;

import java.io.IOException;

/**
 * Reader that switches its own RFID power through a separate SerialPort handle before opening the
 * data port.
 */
public class DriverAH2202 extends DriverM201 {

    SerialPort mPort = null;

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
        try {
            // This port handle only drives the power lines and is closed again; the data link is
            // opened by connectCom on sPath. Power errors are printed and the connect still goes
            // ahead.
            mPort = new SerialPort(13, 38400, 0);
            mPort.power3v3on();        // 3.3v power on
            mPort.rfidPoweron();        //just only rfid power on
            mPort.close(13);
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        int iret = m_transport.connectCom(sPath, m_baud, sFrame, DeviceID);
        if (iret == 0) {
            try {
                // After a successful connect, the first command comes at least 500 ms later.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        return iret;
    }

    @Override
    public int Close() {
        //AH2202退出时,需要调用此函数
        int iret = m_transport.disConnect();
        if (iret == 0) {
            // Power is cut only when disconnect returns 0 and the power handle was created.
            if (mPort != null) {
                mPort.rfidPoweroff();        //just only rfid power off
                mPort.power3v3off();        // 3.3v power off
            }
        }
        return iret;
    }

    @Override
    public String GetDeviceName() {
        return "AH2202";
    }
}
