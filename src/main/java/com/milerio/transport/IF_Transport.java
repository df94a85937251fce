/*
 * Base transport in which every operation fails with -4 and ioctrol does nothing, so a subclass
 * such as CommTransport overrides only the links it supports, and callers get -4 for the rest.
 */
package com.milerio.transport;

public class IF_Transport {


    /**
     * Values returned by getCommType; CommTransport returns 0 when no link matches.
     */
    public static int COMMTYPE_TCP = 1;
    public static int COMMTYPE_COM = 2;
    public static int COMMTYPE_BLUETOOTH = 3;
    public  static  int COMMTYPE_HID=4;

    /**
     * -4 is the result for any operation this base class does not implement.
     */
    public int connectBluetoolth( String BluetoolAddr) {
        return -4;
    }

    public int connectCom(String sPath,int m_baud,String sFrame,byte addr){
        return -4;
    }

    public int connectZTEK(int port,int baud,String frame,byte addr){
        return -4;
    }

    public int connectNetClent(String remoteIp, int remotePort ){
        return -4;
    }

    public int connectUsb( String usbDes){
        return -4;
    }

    public int connectUsb( String usbDes,int reportSize){
        return -4;
    }

    public int getCommType(){
        return -4;
    }

    public int disConnect() {
        return -4;
    }

    //Connection(存在Tcp、Bluetooth、Com、Hid) 实现
    public int recv(byte[] buf, int[] len, int flags) {
        return -4;
    }

    //Connection(存在Tcp、Bluetooth、Com、Hid) 实现
    public int send(byte[] buf, int size, int flags) {
        return -4;
    }

    //Connection(存在Tcp、Bluetooth、Com、Hid) 实现
    public void ioctrol(int name){

    }
}
