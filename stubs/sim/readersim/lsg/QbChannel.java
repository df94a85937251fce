/*
 * Part of the reader stand-in: a QB channel (an LSG control center that also reads tags, commands
 * 0xNNac). Init sets its read options; while a read runs (ReadBegin .. ReadEnd) each tag in its
 * field gives one read record with the direction the read began with; GetData returns them.
 * Diagnosis answers its status word (mode 0) or its 8-byte diagnosis items (mode 1).
 */
package readersim.lsg;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import readersim.Hex;

public class QbChannel extends LsgControlCenter {
    /** Tag UIDs in the channel's field. */
    public final List<byte[]> field = new ArrayList<>();
    public int sid = 1;
    public boolean exitStart, eas, afi, reading;
    public int dbOff, dbNum, afiReturn, afiBorrow, rfPower, rfFreq, direction;
    public long diagStatus;
    public final List<byte[]> diagItems = new ArrayList<>();

    public QbChannel() {
        product = Hex.decode("900025");
        on(0x01ac, this::init);
        on(0x02ac, p -> {
            int dir = p.u8();
            if (reading || dir > 3)
                throw new Refused(STA_NOT_ALLOWED);
            reading = true;
            direction = dir;
            for (byte[] uid : field)
                alarms.add(new Alarm(sid, clock.clone(), 0, direction, uid, null));
            return new byte[0];
        });
        on(0x03ac, p -> {
            if (!reading)
                throw new Refused(STA_NOT_ALLOWED);
            reading = false;
            return new byte[0];
        });
        on(0x0caa, p -> {
            int mode = p.u8();
            if (mode == 0)
                return le(diagStatus, 4);
            if (mode != 1)
                throw new Refused(STA_BAD_PARAMETER);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(diagItems.size());
            for (byte[] item : diagItems)
                b.write(item, 0, 8);
            return b.toByteArray();
        });
    }

    /** 01 item_count {id len data}: item 1 flags [db_off16 db_num][afi_borrow afi_return], item 2 power freq. */
    private byte[] init(Params p) {
        if (p.u8() != 1)
            throw new Refused(STA_BAD_PARAMETER);
        for (int n = p.u8(); n > 0; n--) {
            int id = p.u8(), len = p.u8();
            if (id == 1) {
                int flags = p.u8();
                if (len != 1 + ((flags & 0x02) != 0 ? 3 : 0) + ((flags & 0x08) != 0 ? 2 : 0))
                    throw new Refused(STA_BAD_PARAMETER);
                exitStart = (flags & 0x01) != 0;
                eas = (flags & 0x04) != 0;
                afi = (flags & 0x08) != 0;
                dbOff = (flags & 0x02) != 0 ? p.u16() : 0;
                dbNum = (flags & 0x02) != 0 ? p.u8() : 0;
                afiBorrow = afi ? p.u8() : 0;
                afiReturn = afi ? p.u8() : 0;
            } else if (id == 2 && len == 2) {
                rfPower = p.u8();
                rfFreq = p.u8();
            } else {
                throw new Refused(STA_BAD_PARAMETER);
            }
        }
        return new byte[0];
    }
}
