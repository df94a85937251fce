/*
 * Part of the reader stand-in: the K71V1 handheld's own system, as an app's Context meets it. Its
 * keys broadcast android.rfid.FUN_KEY with the key code (134 is the scan key) under keyExtra and
 * keydown. Its barcode scanner service takes the SDK's com.milerio.SCAN_INIT, SET_SCAN_MODE (mode),
 * SCAN_CMD and CLOSE_SCAN; while it runs in mode 0, a scan (the scan key pressed, or SCAN_CMD)
 * reads the code in view and broadcasts it as com.milerio.SCAN, its bytes in "data".
 */
package readersim.handheld;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class K71V1System extends BroadcastReceiver {
    public static final int KEY_SCAN = 134;
    private final Context ctx;
    /** The name of the key code extra this system's build uses ("keyCode" or "keycode"). */
    public String keyExtra = "keyCode";
    public boolean scannerOn;
    public int scanMode = -1;
    /** The code in the scanner's view (null: none). */
    public byte[] inView;

    public K71V1System(Context ctx) {
        this.ctx = ctx;
        IntentFilter f = new IntentFilter();
        for (String a : new String[] { "SCAN_INIT", "SET_SCAN_MODE", "SCAN_CMD", "CLOSE_SCAN" })
            f.addAction("com.milerio." + a);
        ctx.registerReceiver(this, f, Context.RECEIVER_EXPORTED);
    }

    /** A key pressed (down) or let go; the scan key pressed also scans. */
    public void key(int code, boolean down) {
        ctx.sendBroadcast(new Intent("android.rfid.FUN_KEY").putExtra(keyExtra, code).putExtra("keydown", down));
        if (code == KEY_SCAN && down)
            scan();
    }

    private void scan() {
        if (scannerOn && scanMode == 0 && inView != null)
            ctx.sendBroadcast(new Intent("com.milerio.SCAN").putExtra("data", inView));
    }

    @Override
    public void onReceive(Context c, Intent i) {
        switch (i.getAction()) {
        case "com.milerio.SCAN_INIT":
            scannerOn = true;
            break;
        case "com.milerio.SET_SCAN_MODE":
            scanMode = i.getIntExtra("mode", -1);
            break;
        case "com.milerio.SCAN_CMD":
            scan();
            break;
        default:
            scannerOn = false;
            break;
        }
    }
}
