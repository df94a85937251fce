/*
 * Raises three pins in order through NdkSupport before opening the serial port, and lowers them
 * again before disconnecting; all other behavior is inherited from DriverM201.
 */
package com.milerio.reader;

import android.util.Log;

import com.milerio.transport.NdkSupport;

public class DriverAH2209 extends DriverM201 {

    private static final String TAG = "DriverAH2209";

    @Override
    public int OpenCom(String sPath, int m_baud, String sFrame, byte DeviceID) {
        //AH2209打开连接需要上下电
        //STEP 1:拉高BOOST引脚
        int rtn = NdkSupport.AH2209Boostup();
        // A negative pin result stops the sequence at once and is returned as is, so the port is
        // never opened and pins already raised stay raised.
        if (rtn < 0) {
            Log.i(TAG, "AH2209Boostup Failed");
            return rtn;
        }
        //STEP 2:拉高APINT引脚
        rtn = NdkSupport.AH2209Apintup();
        if (rtn < 0) {
            Log.i(TAG, "AH2209Apintup Failed");
            return rtn;
        }
        //STEP 3:拉高MULTI引脚
        rtn = NdkSupport.AH2209Multiup();
        if (rtn < 0) {
            Log.i(TAG, "AH2209Multiup Failed");
            return rtn;
        }

        // 打开串口
        int iret = m_transport.connectCom(sPath, m_baud, sFrame, DeviceID);
        // The half-second pause follows only a successful connect.
        if (iret == 0) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        return iret;
    }

    @Override
    public int Close() {
        // AH2209退出时,需要上下电
        //拉低BOOST引脚
        int rtn = NdkSupport.AH2209Boostdown();
        // Failures while lowering pins are only logged; the disconnect still runs and its result
        // alone is returned.
        if (rtn < 0) {
            Log.i(TAG, "AH2209Boostdown Failed");
        }
        //拉低APINT引脚
        rtn = NdkSupport.AH2209Apintdown();
        if (rtn < 0) {
            Log.i(TAG, "AH2209Apintdown Failed");
        }
        //拉低MULTI引脚
        rtn = NdkSupport.AH2209Multidown();
        if (rtn < 0) {
            Log.i(TAG, "AH2209Multidown Failed");
        }

        // 关闭串口
        int iret = m_transport.disConnect();
        return iret;
    }
}
