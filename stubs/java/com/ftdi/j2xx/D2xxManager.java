/*
 * Stand-in for FTDI's Android D2XX driver (com.ftdi.j2xx), a vendor download that no registry
 * serves. The USB-serial devices it lists are the device paths in the system property
 * "ftdi.devices" (comma separated), so a pseudo-terminal on this machine plays the FTDI chip.
 */
package com.ftdi.j2xx;

import android.content.Context;

public class D2xxManager {
    public static class D2xxException extends Exception {
        public D2xxException(String msg) {
            super(msg);
        }
    }

    private static D2xxManager instance;
    private String[] paths = new String[0];

    public static synchronized D2xxManager getInstance(Context context) throws D2xxException {
        if (context == null)
            throw new D2xxException("no context");
        if (instance == null)
            instance = new D2xxManager();
        return instance;
    }

    public int createDeviceInfoList(Context context) {
        String list = System.getProperty("ftdi.devices", "");
        paths = list.isEmpty() ? new String[0] : list.split(",");
        return paths.length;
    }

    public boolean setVIDPID(int vid, int pid) {
        return vid != 0 && pid != 0;
    }

    public FT_Device openByIndex(Context context, int index) {
        if (index < 0 || index >= paths.length)
            return null;
        return new FT_Device(paths[index]);
    }
}
