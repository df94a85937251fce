/*
 * Inherits all AH2202 driver behaviour, changing only the reported device name.
 */
package com.milerio.reader;

public class DriverAH2201 extends DriverAH2202 {
    @Override
    public String GetDeviceName() {
        return "AH2201";
    }
}
