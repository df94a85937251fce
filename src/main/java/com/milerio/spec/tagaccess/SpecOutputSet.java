/*
 * Keeps a singly linked list of SpecOutputRecord objects through their m_next links. The list head
 * is m_outputSet, which is null while the list is empty.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.Spec;
import com.milerio.spec.SpecOutputRecord;

public class SpecOutputSet extends Spec {
    public static SpecOutputSet create() {
        return new SpecOutputSet();
    }

    /**
     * Prepends a record and returns 0, or returns -3 for null. For example, adding A then B gives
     * B→A. Adding the same record twice in a row makes its m_next point to itself.
     */
    public int AddOutputOperation(SpecOutputRecord pRec) {
        if (pRec == null) return -3;
        pRec.m_next = m_outputSet;
        m_outputSet = pRec;

        return 0;
    }
    public SpecOutputRecord m_outputSet;
}
