package example;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.milerio.api.ADReaderInterface;
import com.milerio.api.ISO15693Interface;

import readersim.Hex;
import readersim.Iso15693Tag;
import readersim.SimServer;
import readersim.p1.P1Reader;

/**
 * The example: the host's part of an app, run under Robolectric. It starts the reader stand-in
 * (M201 family) on 127.0.0.1 with the tags given, opens the reader with the connection string
 * given, runs an ISO15693 inventory, reads every tag's blocks, writes one block of the first tag
 * and reads it back, and closes. Everything printed is what the SDK returned.
 *
 * System properties: conn (RemotePort left out, or not a number, means an ephemeral port that
 * the stand-in picks), tags (tags separated by ';', each as "uid=E004...,dsfid=..,afi=..,bsize=4,
 * blocks=28,data=<hex>,locked=0+3"), write ("block:hex", default "0:11223344").
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderExample {
    @Test
    public void run() throws Exception {
        String conn = System.getProperty("conn", "RDType=M201;CommType=NET;RemoteIP=127.0.0.1");
        String tags = System.getProperty("tags",
                "uid=E004010012345678,dsfid=11,data=0102030405060708;uid=E0040100AABBCCDD,afi=07,blocks=8");
        String[] write = System.getProperty("write", "0:11223344").split(":");

        Matcher ip = Pattern.compile("RemoteI[Pp]=([^;]*)").matcher(conn);
        if (ip.find() && !ip.group(1).equals("127.0.0.1"))
            throw new IllegalArgumentException("the example runs against the stand-in on 127.0.0.1");
        if (!ip.reset().find())
            conn += ";RemoteIP=127.0.0.1";
        Matcher port = Pattern.compile("RemotePort=([^;]*)").matcher(conn);
        boolean fixedPort = port.find() && port.group(1).matches("\\d+");

        P1Reader sim = new P1Reader();
        if (conn.contains("RDType=RD201"))
            sim.product = Hex.decode("680201");
        else if (conn.contains("RDType=RPAN"))
            sim = new P1Reader().withRpanConfig();
        if (conn.contains("RDType=RPAN"))
            sim.product = Hex.decode("200001");
        for (String t : tags.split(";"))
            if (!t.trim().isEmpty())
                sim.tags.add(Iso15693Tag.parse(t.trim()));
        try (SimServer server = SimServer.tcp(sim, fixedPort ? Integer.parseInt(port.group(1)) : 0)) {
            if (!fixedPort)
                conn = conn.replaceAll("RemotePort=[^;]*;?", "").replaceAll(";$", "") + ";RemotePort=" + server.port();
            run(conn, Integer.parseInt(write[0]), Hex.decode(write[1]));
        }
    }

    private static void run(String conn, int writeBlock, byte[] writeData) {
        ADReaderInterface reader = new ADReaderInterface();
        int rc = reader.RDR_Open(conn);
        System.out.println("RDR_Open(\"" + conn + "\") = " + rc);
        if (rc != 0)
            return;
        StringBuffer info = new StringBuffer();
        rc = reader.RDR_GetReaderInfor(info);
        System.out.println("RDR_GetReaderInfor = " + rc + "  " + info);

        rc = reader.RDR_TagInventory((byte) 1, new byte[] { 1 }, 0, null);
        System.out.println("RDR_TagInventory = " + rc + ", tags found: " + reader.RDR_GetTagReportCount());
        String firstUid = null;
        for (Object r = reader.RDR_GetTagDataReport((byte) 1); r != null; r = reader.RDR_GetTagDataReport((byte) 2)) {
            long[] aip = new long[1], tagType = new long[1], ant = new long[1], uidLen = new long[1];
            byte[] dsfid = new byte[1], uid = new byte[8];
            ISO15693Interface.ISO15693_ParseTagDataReport(r, aip, tagType, ant, dsfid, uid, uidLen);
            String u = Hex.encode(uid, 0, (int) uidLen[0]);
            System.out.printf("  UID %s  DSFID %02X  antenna %d  %s%n", u, dsfid[0], ant[0],
                    ISO15693Interface.GetTagNameById(tagType[0]));
            if (firstUid == null)
                firstUid = u;
            readAll(reader, tagType[0], uid);
        }

        if (firstUid != null) {
            ISO15693Interface tag = new ISO15693Interface();
            rc = tag.ISO15693_Connect(reader, 1, (byte) 1, Hex.decode(firstUid));
            int w = rc == 0 ? tag.ISO15693_WriteMultipleBlocks(writeBlock, 1, writeData) : rc;
            System.out.println("ISO15693_WriteMultipleBlocks(" + firstUid + ", block " + writeBlock + ", "
                    + Hex.encode(writeData, 0, writeData.length) + ") = " + w);
            long[] n = new long[1], bytes = new long[1];
            byte[] buf = new byte[64];
            rc = tag.ISO15693_ReadMultiBlocks(false, writeBlock, 1, n, buf, bytes);
            System.out.println("  block " + writeBlock + " reads back: " + Hex.encode(buf, 0, (int) bytes[0]) + " (rc " + rc + ")");
            tag.ISO15693_Disconnect();
        }
        System.out.println("RDR_Close = " + reader.RDR_Close());
    }

    /** Connects to one tag by its UID, reads its system info and all its blocks. */
    private static void readAll(ADReaderInterface reader, long tagType, byte[] uid) {
        ISO15693Interface tag = new ISO15693Interface();
        int rc = tag.ISO15693_Connect(reader, tagType, (byte) 1, uid);
        byte[] u = new byte[8], dsfid = new byte[1], afi = new byte[1], ic = new byte[1];
        long[] blkSize = new long[1], blocks = new long[1];
        if (rc == 0)
            rc = tag.ISO15693_GetSystemInfo(u, dsfid, afi, blkSize, blocks, ic);
        if (rc != 0) {
            System.out.println("    system info failed: " + rc);
            return;
        }
        System.out.printf("    AFI %02X, %d blocks of %d bytes%n", afi[0], blocks[0], blkSize[0]);
        long[] n = new long[1], bytes = new long[1];
        byte[] buf = new byte[(int) (blocks[0] * blkSize[0])];
        rc = tag.ISO15693_ReadMultiBlocks(false, 0, (int) blocks[0], n, buf, bytes);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes[0]; i += (int) blkSize[0])
            sb.append(i == 0 ? "" : " ").append(Hex.encode(buf, i, (int) Math.min(blkSize[0], bytes[0] - i)));
        System.out.println("    blocks (rc " + rc + "): " + sb);
        tag.ISO15693_Disconnect();
    }
}
