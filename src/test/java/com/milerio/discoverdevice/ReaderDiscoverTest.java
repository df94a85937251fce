package com.milerio.discoverdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import readersim.discovery.DiscoverySim;
import readersim.discovery.NetDevice;

/**
 * Discovery with readerdiscover.address set to the loopback address of the simulated devices, so
 * the broadcast and multicast sends stay on this machine and no multicast group is joined.
 * Each StopSearch waits out the multicast sender's 4 s sleep; a device that speaks one way only
 * leaves the other way's set-IP waiting its full 10 s.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderDiscoverTest {
    private static final String DEVICES = "127.0.0.2";
    /** The SDK's multicast replies socket binds port 9801 on every address. */
    private static final InetSocketAddress SDK_MULTICAST = new InetSocketAddress("127.0.0.1", ReaderDiscover.MULCAST_RECV_PORT);
    private static final String A = "mac=02-00-00-00-00-0a,ip=192.168.1.10,mask=255.255.255.0,gw=192.168.1.1";
    private static final String B = "mac=02-00-00-00-00-0b,ip=192.168.1.11,mask=255.255.255.0,gw=192.168.1.1";
    private static final String FOUND_A = "02-00-00-00-00-0a 192.168.1.10 255.255.255.0 192.168.1.1";
    private static final String FOUND_B = "02-00-00-00-00-0b 192.168.1.11 255.255.255.0 192.168.1.1";

    private final Finds finds = new Finds();

    @Before
    public void pointAtDevices() {
        System.setProperty(ReaderDiscover.ADDRESS_PROPERTY, DEVICES);
        ReaderDiscover.RDRDISCV_SetEventHandler(finds);
    }

    @After
    public void clearSetting() {
        System.clearProperty(ReaderDiscover.ADDRESS_PROPERTY);
    }

    @Test
    public void broadcastFindsDevicesAndSetsIp() throws Exception {
        try (DiscoverySim sim = DiscoverySim.broadcast(DEVICES, NetDevice.parse(A), NetDevice.parse(B))) {
            findSetIpAndFindAgain();
        }
    }

    @Test
    public void multicastFindsDevicesAndSetsIp() throws Exception {
        try (DiscoverySim sim = DiscoverySim.multicast(DEVICES, SDK_MULTICAST, NetDevice.parse(A), NetDevice.parse(B))) {
            findSetIpAndFindAgain();
        }
    }

    @Test
    public void replyTooShortIsNoDevice() throws Exception {
        NetDevice faulty = NetDevice.parse("mac=02-00-00-00-00-0f,ip=192.168.1.15,mask=255.255.255.0,gw=192.168.1.1");
        faulty.lostBytes = 1;
        try (DiscoverySim b = DiscoverySim.broadcast(DEVICES, faulty, NetDevice.parse(A));
                DiscoverySim m = DiscoverySim.multicast(DEVICES, SDK_MULTICAST, faulty, NetDevice.parse(B))) {
            assertEquals(0, ReaderDiscover.RDRDISCV_Open());
            ReaderDiscover.RDRDISCV_StartSearch();
            try {
                // the faulty device answers first on each way, so once A and B are in, its replies were read
                finds.await(FOUND_A, FOUND_B);
            } finally {
                ReaderDiscover.RDRDISCV_StopSearch();
                ReaderDiscover.RDRDISCV_Close();
            }
            assertEquals(new HashSet<>(Arrays.asList(FOUND_A, FOUND_B)), finds.seen());
        }
    }

    @Test
    public void settingTheIpOfAnUnknownMacReportsFalse() throws Exception {
        try (DiscoverySim sim = DiscoverySim.multicast(DEVICES, SDK_MULTICAST, NetDevice.parse(A))) {
            assertEquals(0, ReaderDiscover.RDRDISCV_Open());
            try {
                ReaderDiscover.RDRDISCV_SetNewIp("02-00-00-00-00-0e", "192.168.1.14", "10.0.0.7", "255.0.0.0", "10.0.0.1");
                assertEquals(Boolean.FALSE, finds.setResult);
            } finally {
                ReaderDiscover.RDRDISCV_Close();
            }
        }
    }

    private void findSetIpAndFindAgain() throws Exception {
        assertEquals(0, ReaderDiscover.RDRDISCV_Open());
        ReaderDiscover.RDRDISCV_StartSearch();
        try {
            finds.await(FOUND_A, FOUND_B);
            // the search threads read the sockets the set-IP waits on, so the IP is set between searches
            ReaderDiscover.RDRDISCV_StopSearch();
            ReaderDiscover.RDRDISCV_SetNewIp("02-00-00-00-00-0b", "192.168.1.11", "10.0.0.7", "255.0.0.0", "10.0.0.1");
            assertEquals(Boolean.TRUE, finds.setResult);
            finds.clear();
            ReaderDiscover.RDRDISCV_StartSearch();
            finds.await(FOUND_A, "02-00-00-00-00-0b 10.0.0.7 255.0.0.0 10.0.0.1");
        } finally {
            ReaderDiscover.RDRDISCV_StopSearch();
            ReaderDiscover.RDRDISCV_Close();
        }
    }

    /** What the app's handler was told: each find as "mac ip mask gw", and the set-IP result. */
    private static final class Finds implements READER_DISCOVER_CALLBACK {
        private final Set<String> seen = new HashSet<>();
        volatile Boolean setResult;

        @Override
        public synchronized void NewDeviceFind(String mac, String ip, String mask, String gw) {
            seen.add(mac + " " + ip + " " + mask + " " + gw);
            notifyAll();
        }

        @Override
        public void NewIPSetResult(boolean ok) {
            setResult = ok;
        }

        synchronized void await(String... want) throws InterruptedException {
            long end = System.currentTimeMillis() + 5000;
            while (!seen.containsAll(Arrays.asList(want)) && System.currentTimeMillis() < end)
                wait(50);
            assertTrue("found " + seen, seen.containsAll(Arrays.asList(want)));
        }

        synchronized Set<String> seen() {
            return new HashSet<>(seen);
        }

        synchronized void clear() {
            seen.clear();
        }
    }
}
