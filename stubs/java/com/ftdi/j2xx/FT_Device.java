/*
 * Stand-in for FTDI's FT_Device (see D2xxManager): the bytes go to and from the device path it
 * was opened on, set raw with stty; the line settings are applied there too.
 */
package com.ftdi.j2xx;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FT_Device {
    private final String path;
    private FileInputStream in;
    private FileOutputStream out;

    FT_Device(String path) {
        this.path = path;
        try {
            stty("raw", "-echo");
            in = new FileInputStream(path);
            out = new FileOutputStream(path);
        } catch (IOException e) {
            in = null;
        }
    }

    private boolean stty(String... args) {
        String[] cmd = new String[args.length + 3];
        cmd[0] = "stty";
        cmd[1] = "-F";
        cmd[2] = path;
        System.arraycopy(args, 0, cmd, 3, args.length);
        try {
            return new ProcessBuilder(cmd).inheritIO().start().waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            return false;
        }
    }

    public boolean isOpen() {
        return in != null;
    }

    /**
     * In this stub, mask and mode are ignored and the call only reports whether the device is
     * open, unlike FTDI's driver, which sets the chip's bit mode.
     */
    public boolean setBitMode(byte mask, byte mode) {
        return isOpen();
    }

    public boolean setBaudRate(int baud) {
        return stty(String.valueOf(baud));
    }

    public boolean setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
        return stty("cs" + dataBits, stopBits == 2 ? "cstopb" : "-cstopb",
                parity == 0 ? "-parenb" : "parenb", parity == 1 ? "parodd" : "-parodd");
    }

    public boolean setFlowControl(short flow, byte xon, byte xoff) {
        return stty(flow == 0 ? "-crtscts" : "crtscts");
    }

    public int write(byte[] data, int length) {
        try {
            out.write(data, 0, length);
            return length;
        } catch (IOException e) {
            return -1;
        }
    }

    public int getQueueStatus() {
        try {
            return in.available();
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * In this stub, read blocks until length bytes or end of stream, unlike FTDI's driver, which
     * returns when its read timeout passes.
     */
    public int read(byte[] data, int length) {
        try {
            int n = 0;
            while (n < length) {
                int r = in.read(data, n, length - n);
                if (r < 0)
                    break;
                n += r;
            }
            return n;
        } catch (IOException e) {
            return -1;
        }
    }

    public void close() {
        try {
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        in = null;
    }
}
