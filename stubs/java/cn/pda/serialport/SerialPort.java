/*
 * Stand-in for cn.pda.serialport.SerialPort, a handheld vendor's serial library that no registry
 * serves. The serial part is real: port number n opens the device path of the system property
 * "serialport.<n>" (default /dev/ttyS<n>), set raw at the given baud rate with stty, so a
 * pseudo-terminal joined to the reader stand-in works. The power and GPIO calls drive a handheld's
 * pins: here they are a plain stand-in that does nothing.
 */
package cn.pda.serialport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
    private FileInputStream in;
    private FileOutputStream out;

    public SerialPort() {
    }

    public SerialPort(int port, int baudrate, int flags) throws SecurityException, IOException {
        String path = System.getProperty("serialport." + port, "/dev/ttyS" + port);
        File dev = new File(path);
        if (!dev.canRead() || !dev.canWrite())
            throw new IOException("cannot open " + path);
        try {
            if (new ProcessBuilder("stty", "-F", path, "raw", "-echo", String.valueOf(baudrate))
                    .inheritIO().start().waitFor() != 0)
                throw new IOException("stty failed on " + path);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        in = new FileInputStream(dev);
        out = new FileOutputStream(dev);
    }

    public boolean IsDevOK() {
        return in != null;
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public void close(int port) {
        try {
            if (in != null)
                in.close();
            if (out != null)
                out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        in = null;
        out = null;
    }

    public void rfid_poweron() {
    }

    public void rfidPoweron() {
    }

    public void rfidPoweroff() {
    }

    public void power3v3on() {
    }

    public void power3v3off() {
    }

    public void power_5Von() {
    }

    public void power_5Voff() {
    }

    public void setGPIOhigh(int gpio) {
    }

    public void setGPIOlow(int gpio) {
    }
}
