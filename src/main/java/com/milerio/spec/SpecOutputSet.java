/*
 * Collects SpecOutputRecord entries in a list pushed at the head through m_next, so the newest
 * record comes first. Null is refused with -3.
 */
package com.milerio.spec;

public class SpecOutputSet extends Spec {
    public SpecOutputRecord m_outputSet;
    public static SpecOutputSet create()
    {
        return new SpecOutputSet();
    }


    public int AddOutputOperation(SpecOutputRecord p)
    {
        if( p == null )
            return -3;
        p.m_next = m_outputSet;
        m_outputSet = p;
        return 0;
    }
}
