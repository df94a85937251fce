/*
 * Abstract card type with fixed id 1 and the same fixed string for both name and description.
 */
package com.milerio.l0;

/**
 * Mifare Ultralight card.
 */

public abstract class L0_PICC_ULTRALIGHT extends L0_PICC {
    public L0_PICC_ULTRALIGHT() {
    }

    @Override
    public boolean Identify(L0_IdentifyData pIdfData) {
        // Rejects every identify data, null included, without reading it.
        return false;
    }

    @Override
    public long GetId() {
        return 1L;
    }

    @Override
    public String GetName() {
        return "Mifare Ultralight";
    }

    @Override
    public String GetDesc() {
        return "Mifare Ultralight";
    }
}
