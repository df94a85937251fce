/*
 * Plain record for one output operation: output number and mode plus frequency, active and
 * inactive values, all zero by default.
 */
package com.milerio.spec;

public class SpecOutputRecord extends Spec {
    public static SpecOutputRecord create()
    {
        return new SpecOutputRecord();
    }
    public byte outputNum = 0;
    public byte outputMode = 0;
    public int outputFrequency = 0;
    public int outputActive = 0;
    public int outputInactive = 0;
}
