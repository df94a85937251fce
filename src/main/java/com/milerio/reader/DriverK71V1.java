/*
 * Drives a K71V1 reader on top of the DriverUM200 protocol: it opens the serial link, checks the
 * identity the reader reports, and maps read and write power onto bytes of configuration block 8.
 * It also talks to the device through Android broadcasts. A key receiver records the state of key
 * code 134 for GetScanKeyState. A nested scan controller starts the barcode service and forwards
 * barcode bytes to a BarcodeScanEvent listener. Both receivers are created lazily by the register
 * methods, and Close unregisters both before disconnecting the transport.
 */
package com.milerio.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.pda.serialport.SerialPort;

import com.milerio.transport.BufferPack;
import com.milerio.transport.CommTransport;
import com.milerio.transport.NdkSupport;

/**
 * K71V1 driver with barcode scan and function key support.
 */
public class DriverK71V1 extends DriverUM200 {
    /**
     * Receives the raw data bytes of each non-empty barcode broadcast.
     */
    public interface BarcodeScanEvent {
        int onReceiveBarcode(byte[] barcode);
    }
    public interface KeyScanEvent {
        int onKeycodeStatusChanged(int keycode, boolean value);
    }

    public BufferPack pbSnd = new BufferPack(512);
    public BufferPack pbRecv = new BufferPack(50*1024);

    private KeyReceiver keyReceiver  = null;
    Context context = null;
    /**
     * Created on the first registerBarcodeScanBrodcast call and cleared by Close; while it is
     * non-null, later registrations only swap the listener.
     */
    K71V1ScanControl scanBarcodeControl = null;
    /**
     * Last state of key code 134: 1 while held down and 0 after release. It starts at 0 and is
     * copied out by GetScanKeyState.
     */
    private byte handleKeyStatus;
    public DriverK71V1(){
        defaultInventoryTimeout = 1500;
        // CommTransport is required here because OpenCom casts m_transport to reach
        // connectK71V1Com.
        m_transport = new CommTransport();
    }

    @Override
    public int OpenCom(String sPath, int m_baud, String sFrame, byte addr) {
        SerialPort mPort = new SerialPort();
        // Drives GPIO 7 low through the SerialPort helper before the transport is connected.
        mPort.setGPIOlow(7);
        int iret = ((CommTransport) m_transport).connectK71V1Com(13, m_baud, 0, addr);
        if(iret == 0) {
            try {
                // Gives the reader a short pause before the first command; an interrupt just ends
                // the pause early.
                Thread.sleep(100);
            }catch (InterruptedException ie){}
            StringBuffer sf = new StringBuffer();
            iret = this.GetReaderInfor(sf);
            if(iret == 0){
                // The reader info is split on ':' and its second field must be one of three
                // accepted codes. Any other reader is closed and -17 is returned, so a caller gets
                // 0 only for a recognised device.
                String[] info = sf.toString().split(":");
                if(info[1].equals("690600")|| info[1].equals("900003") || info[1].equals("900007")){
                    return 0;
                }else{
                    this.Close();
                    return -17;
                }
            }
            // Reached only when GetReaderInfor fails: the link is dropped and that error code is
            // returned.
            m_transport.disConnect();
        }
        return iret;
    }
    @Override
    public int registerKeyScanBrodcast(Context ctx){
        // Registers once; repeated calls return 0 without replacing the receiver or the stored
        // Context.
        if(keyReceiver == null) {
            this.context = ctx;
            registerReceiver(context);
        }
        return 0;
    }

    @Override
    public int registerBarcodeScanBrodcast(Context ctx,BarcodeScanEvent barcodeScanEvent){
        if(scanBarcodeControl == null) {
            // The Context is stored only when no key receiver exists yet, so Close keeps
            // unregistering the key receiver from the Context it was registered with.
            if(keyReceiver == null) this.context = ctx;
            scanBarcodeControl = new K71V1ScanControl(ctx,barcodeScanEvent);
        }else{
            // A repeat call keeps the existing broadcast receiver and only replaces the listener,
            // so one controller serves every call.
            scanBarcodeControl.barcodeScanEvent = barcodeScanEvent;
        }
        return 0;
    }

    private void registerReceiver(Context context) {
        keyReceiver = new KeyReceiver() ;
        IntentFilter filter = new IntentFilter();
        // Both action names are listened for, so either form of function-key broadcast updates
        // handleKeyStatus.
        filter.addAction("android.rfid.FUN_KEY");
        filter.addAction("android.intent.action.FUN_KEY");
        context.registerReceiver(keyReceiver, filter);
    }

    private void unregisterReceiver(Context context) {
        if (keyReceiver != null) {
            context.unregisterReceiver(keyReceiver);
            keyReceiver = null;
        }
    }
    @Override
    public String GetDeviceName(){
        return "K71V1";
    }

    @Override
    public int Close(){
        // Receivers are released before the transport, and each is nulled, so a later register
        // call creates fresh ones.
        if(keyReceiver != null) {
            unregisterReceiver(this.context);
        }
        if(scanBarcodeControl != null){
            scanBarcodeControl.close();
            scanBarcodeControl = null;
        }
        return m_transport.disConnect();
    }


    private class KeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The key code is read under both extra spellings; 0 from the first means it is
            // absent, so the second is tried. A missing keydown extra counts as a release.
            int keyCode = intent.getIntExtra("keyCode", 0);
            if (keyCode == 0) {
                keyCode = intent.getIntExtra("keycode", 0);
            }
            boolean keyDown = intent.getBooleanExtra("keydown", false);

            // scan handle key
            if(keyCode == 134){
                // Only key 134 changes state; broadcasts for other keys are ignored.
                if (keyDown) {
                    handleKeyStatus = 1;
                } else {
                    handleKeyStatus = 0;
                }
            }

        }

    }
    @Override
    public int GetScanKeyState(byte[] flag){
        // Copies the last recorded key state into flag[0], so flag needs a length of at least 1;
        // always returns 0.
        flag[0] = handleKeyStatus;
        return 0;
    }

    @Override
    public int SetReadPower(int ant, int power){
        // Read power lives in byte 2 of the 14-byte block 8. The block is read, byte 2 gets the
        // low eight bits of power, and the mask has only bit 2 (value 4) set so just that byte is
        // written, then the block is saved. A nonzero code from any step is returned at once and
        // skips the rest.
        final int block = 8;
        final int pos = 2;
        int iret;
        int mask=0;
        byte[] byt = new byte[14];
        iret = ReadCfgBlock(block,byt);
        if(iret!=0) return iret;

        byt[pos] = (byte)(power & 0xff);
        mask |= (1<<pos);
        iret = WriteConfigBlock(block,byt,byt.length,mask);
        if(iret!=0) return iret;

        iret = SaveConfigBlock(block);
        return iret;
    }
    @Override
    public int GetReadPower( int ant, Integer Power){
        final int block = 8;
        final int pos = 2;
        int iret;
        byte[] byt = new byte[14];
        iret = ReadCfgBlock(block,byt);
        if(iret!=0) return iret;

        // The stored byte is read as unsigned, so 0xC8 yields 200 rather than -56, and it is
        // passed back into the caller's Integer through NdkSupport.SetIntegerValue.
        long power = byt[pos]&0x0ff;
        NdkSupport.SetIntegerValue(Power, (int)power);
        return 0;
    }
    @Override
    public int SetWritePower(int ant, int power){
        final int block = 8;
        // Same read-modify-write as SetReadPower, but on byte 3 with mask bit 3 (value 8).
        final int pos = 3;
        int iret;
        int mask=0;
        byte[] byt = new byte[14];
        iret = ReadCfgBlock(block,byt);
        if(iret!=0) return iret;

        byt[pos] = (byte)(power & 0xff);
        mask |= (1<<pos);
        iret = WriteConfigBlock(block,byt,byt.length,mask);
        if(iret!=0) return iret;

        iret = SaveConfigBlock(block);
        return iret;
    }
    @Override
    public int GetWritePower(int ant, Integer Power){
        final int block = 8;
        // Reads byte 3 of block 8 as unsigned, mirroring GetReadPower.
        final int pos = 3;
        int iret;
        byte[] byt = new byte[14];
        iret = ReadCfgBlock(block,byt);
        if(iret!=0) return iret;

        long power = byt[pos]&0x0ff;
        NdkSupport.SetIntegerValue(Power, (int)power);
        return 0;
    }
    /**
     * Wraps the barcode service's broadcast actions. The constructor sends the init action,
     * selects scan mode 0 and then registers a receiver for scan results. close sends the close
     * action and unregisters that receiver. The controller holds its own Context, separate from
     * the driver's.
     */
    class K71V1ScanControl {
        private final String ACTION_SCAN_INIT = "com.milerio.SCAN_INIT";
        private final String ACTION_SCAN = "com.milerio.SCAN_CMD";
        private final static String ACTION_STOP_SCAN = "com.milerio.STOP_SCAN";
        private final String ACTION_CLOSE_SCAN = "com.milerio.CLOSE_SCAN";
        private final String ACTION_SET_SCAN_MODE = "com.milerio.SET_SCAN_MODE";
        private final String ACTION_SCAN_TIME = "com.milerio.SCAN_TIME";
        private Context context;
        private BarcodeScanEvent barcodeScanEvent = null;
        private BarcodeReiver barcodeReiver = null;

        K71V1ScanControl(Context context, BarcodeScanEvent event) {
            this.context = context;
            Intent intent = new Intent();
            intent.setAction(ACTION_SCAN_INIT);
            context.sendBroadcast(intent);
            setScanMode(0);
            barcodeScanEvent = event;
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.milerio.SCAN");
            barcodeReiver = new BarcodeReiver();
            context.registerReceiver(barcodeReiver, filter);
        }

        public void scan() {
            Intent intent = new Intent();
            intent.setAction(ACTION_SCAN);
            context.sendBroadcast(intent);
        }

        public void stopScan() {
            Intent intent = new Intent();
            intent.setAction(ACTION_STOP_SCAN);
            context.sendBroadcast(intent);
        }

        public void setScanMode(int mode) {
            Intent intent = new Intent();
            intent.setAction(ACTION_SET_SCAN_MODE);
            intent.putExtra("mode", mode);
            context.sendBroadcast(intent);
        }

        public void close(){
            Intent toKillService = new Intent();
            toKillService.setAction(ACTION_CLOSE_SCAN);
            context.sendBroadcast(toKillService);
            if (barcodeReiver != null) {
                context.unregisterReceiver(barcodeReiver);
                barcodeReiver = null;
            }
        }

        public void setTimeout(String timeout) {
            Intent intent = new Intent();
            intent.setAction(ACTION_SCAN_TIME);
            // The timeout travels as a String extra named time, not as an int.
            intent.putExtra("time", timeout);
            context.sendBroadcast(intent);
        }


        private class BarcodeReiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Results arrive as a byte array extra. A missing extra, or a zero-length array
                // that decodes to an empty string, is dropped. The listener gets the raw bytes,
                // not the decoded string.
                byte[] data = intent.getByteArrayExtra("data");
                if (data != null) {
                    String barcode = new String(data);
                    if(barcode.isEmpty()){
                        return;
                    }
                    if (barcodeScanEvent != null) barcodeScanEvent.onReceiveBarcode(data);
                }
            }
        }

    }
}
