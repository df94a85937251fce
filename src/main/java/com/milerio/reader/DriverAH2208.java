/*
 * Reports the device name AH2208; all other behavior comes from DriverM201.
 */
package com.milerio.reader;

public class DriverAH2208 extends DriverM201 {
    @Override
    public String GetDeviceName() {
        return "AH2208";
    }
}
