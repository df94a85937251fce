/*
 * Shared setup for tests that talk to a P1Reader over TCP. start loads tag specs into the
 * simulated reader and serves it on a free port. open connects the shared reader through a NET
 * connection string for the given reader type, and tearDown closes whatever was opened.
 */
package com.milerio.api;

import static org.junit.Assert.assertEquals;

import org.junit.After;

import readersim.Iso15693Tag;
import readersim.SimServer;
import readersim.p1.P1Reader;

/** Starts the M201-family reader stand-in with two ICODE SLI tags and opens it over NET. */
abstract class P1TestBase {
    static final String UID1 = "E004010012345678";
    static final String UID2 = "E0040100AABBCCDD";
    static final String DATA1 = "0102030411121314212223243132333441424344515253546162636471727374";

    P1Reader sim;
    SimServer server;
    final ADReaderInterface reader = new ADReaderInterface();

    void start(P1Reader p1, String... tags) throws Exception {
        sim = p1;
        // Each spec is a comma-separated key=value list, parsed into one tag.
        for (String t : tags)
            sim.tags.add(Iso15693Tag.parse(t));
        // Port 0 lets the server take any free port; conn reads the chosen port back through
        // server.port().
        server = SimServer.tcp(sim, 0);
    }

    void startTwoTags() throws Exception {
        start(new P1Reader(), "uid=" + UID1 + ",dsfid=11,afi=07,data=" + DATA1 + ",locked=5",
                "uid=" + UID2 + ",dsfid=22,afi=09,blocks=8");
    }

    String conn(String type) {
        return "RDType=" + type + ";CommType=NET;RemoteIP=127.0.0.1;RemotePort=" + server.port();
    }

    void open(String type) {
        assertEquals(0, reader.RDR_Open(conn(type)));
    }

    @After
    public void tearDown() {
        // Closes the reader only when GetReader returns one, and the server only if start ran, so
        // a failed setup still tears down.
        if (reader.GetReader() != null)
            reader.RDR_Close();
        if (server != null)
            server.close();
    }

    static byte[] hex(String s) {
        return readersim.Hex.decode(s);
    }

    static String hex(byte[] b, int len) {
        return readersim.Hex.encode(b, 0, len);
    }
}
