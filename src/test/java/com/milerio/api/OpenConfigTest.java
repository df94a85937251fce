/*
 * Checks that RDR_Open rejects an open string with -3 when RDType names no known reader, and when
 * the CommType key is missing.
 */
package com.milerio.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenConfigTest {
    @Test
    public void unknownReaderTypeOrMissingCommTypeIsRejected() {
        ADReaderInterface reader = new ADReaderInterface();
        assertEquals(-3, reader.RDR_Open("RDType=NoSuchReader;CommType=NET;RemoteIP=127.0.0.1;RemotePort=1"));
        assertEquals(-3, reader.RDR_Open("RDType=M201;RemoteIP=127.0.0.1;RemotePort=1"));
    }
}
