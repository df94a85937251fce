package com.milerio.l0;

import java.util.Vector;

/**
 * Registry of air protocol layers, kept in registration order; every lookup skips null entries.
 */
public class L0_RFID {
    private Vector<L0_APL> m_aplList = new Vector<L0_APL>();

    /**
     * Ignores a null apl and any apl whose GetId() is already registered, so the first layer
     * registered for an id stays.
     */
    public void RegisterAPL(L0_APL apl) {
        if (apl == null)
            return;
        int i = 0;
        for (i = 0; i < m_aplList.size(); ++i) {
            L0_APL p = m_aplList.get(i);
            if (p == null)
                continue;
            if (p.GetId() == apl.GetId()) {

                break;
            }
        }
        // i reaches size() only when the loop found no matching id.
        if (i >= m_aplList.size())
            m_aplList.add(apl);
    }

    /**
     * Get supported air protocol layer by index.
     *
     * @param index: Specify air protocol layer which you want to get.
     * @return The APL instance found by index, NULL if not found.
     */
    L0_APL GetAPLByIndex(long index) {
        if (index >= m_aplList.size()) return null;
        return m_aplList.get((int) index);
    }

    public L0_APL GetAPL(long Id) {
        L0_APL p = null;
        int i = 0;
        for (i = 0; i < m_aplList.size(); ++i) {
            p = m_aplList.get(i);
            if (p == null)
                continue;
            if (p.GetId() == Id)
                return p;
        }
        return null;
    }

    /**
     * Get APL by hard id.
     *
     * @param hardID: Identify value what you want to match.
     * @return APL object found to match, NULL if not found.
     */
    public L0_APL GetAPLByHardID(long hardID) {

        // If several layers share a hard id, the first one in registration order is returned.
        for (int i = 0; i < m_aplList.size(); ++i) {
            L0_APL p = m_aplList.get(i);
            if (p == null)
                continue;
            if (p.GetHardId() == hardID)
                return p;
        }

        return null;
    }

    /**
     * Release all supported air protocol layer.
     */
    public void ReleaseRegisAPL() {
        m_aplList.clear();
    }


}
