package com.milerio.api;

import java.util.ArrayList;
import java.util.List;

import readersim.Hex;
import readersim.m60.M60Reader;
import readersim.m60.Uhf6cTag;

/** Shared by the M60-family tests: the stand-in's tags and what an app reads from the reports. */
final class UhfSim {
    static final String EPC1 = "E20000171111111111111111";
    static final String EPC2 = "E20000172222222222222222";
    static final String EPC3 = "E20000173333333333333333";

    private UhfSim() {
    }

    /** Tag 1 on antenna 1 (open), tag 2 on antenna 2 (access password 11223344), tag 3 on antenna 3. */
    static M60Reader reader(String model, boolean modbus) {
        M60Reader sim = new M60Reader(model, modbus);
        sim.tags.add(Uhf6cTag.parse("epc=" + EPC1 + ",tid=E2801105200011110000AAAA,user=0102030405060708,kpwd=0000BEEF,ant=1,rssi=-45"));
        sim.tags.add(Uhf6cTag.parse("epc=" + EPC2 + ",user=1112131415161718,apwd=11223344,ant=2,rssi=-60"));
        sim.tags.add(Uhf6cTag.parse("epc=" + EPC3 + ",ant=3,rssi=-70"));
        return sim;
    }

    static List<Object> reports(ADReaderInterface reader) {
        List<Object> l = new ArrayList<>();
        for (Object o = reader.RDR_GetTagDataReport((byte) 1); o != null; o = reader.RDR_GetTagDataReport((byte) 2))
            l.add(o);
        return l;
    }

    /** The EPC a report carries (it holds StoredCRC and PC first). */
    static String epc(Object report) {
        byte[] b = new byte[64];
        long[] n = { b.length };
        if (ISO18000p6CInterface.ISO18000p6C_ParseTagReportV2(report, null, null, null, b, n) != 0)
            return null;
        return Hex.encode(b, 4, (int) n[0] - 4);
    }

    static List<String> epcs(ADReaderInterface reader) {
        List<String> l = new ArrayList<>();
        for (Object o : reports(reader))
            l.add(epc(o));
        return l;
    }

    /** StoredCRC, PC and EPC of a tag, as the reader reports them and ISO18000p6C_Connect takes them. */
    static byte[] reported(M60Reader sim, int i) {
        return sim.tags.get(i).epcReport();
    }

    static String user(M60Reader sim, int i) {
        byte[] b = sim.tags.get(i).banks[3];
        return Hex.encode(b, 0, 8);
    }
}
