/*
 * Part of the reader stand-in: an RS485 bus, several readers on one link. Each frame goes to the
 * reader whose bus address it carries; a frame for 0xFF (the address of a reader opened over NET)
 * goes to the first reader only, as the one the link leads to.
 */
package readersim.rd5200;

import java.io.ByteArrayOutputStream;

import readersim.Frame05;
import readersim.Link;
import readersim.p1.P1Reader;

public final class Bus implements Link {
    private final Frame05 framer = new Frame05();
    private final P1Reader[] readers;

    public Bus(P1Reader... readers) {
        this.readers = readers;
    }

    @Override
    public byte[] receive(byte[] data, int len) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Frame05.Frame f : framer.feed(data, len)) {
            for (P1Reader r : readers) {
                if (r.address == f.addr || f.addr == 0xFF && r == readers[0]) {
                    byte[] frame = Frame05.build(f.addr, f.payload);
                    byte[] reply = r.receive(frame, frame.length);
                    out.write(reply, 0, reply.length);
                    break;
                }
            }
        }
        return out.toByteArray();
    }
}
