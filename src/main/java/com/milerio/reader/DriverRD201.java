/*
 * Reuses DriverM201 unchanged except for its device name and default inventory timeout.
 */
package com.milerio.reader;

public class DriverRD201 extends DriverM201{
    public DriverRD201(){
        defaultInventoryTimeout = 30*1000;
    }
    @Override
    public String GetDeviceName(){
        return "RD201";
    }

}
