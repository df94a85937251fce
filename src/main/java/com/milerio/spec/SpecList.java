/*
 * Keeps Spec items in a singly linked list pushed at the head, while Get maps an insertion-order
 * index onto that reversed chain.
 */
package com.milerio.spec;

public class SpecList extends Spec
{
	public static SpecList Create()
	{
		return new SpecList();
	}
	public SpecList()
	{
		m_specs = null;
		m_count = 0;
	}
	
	public int Add(Spec spec)
	{
		// Null is rejected with -3 and leaves the count unchanged.
		if( spec==null )
			return -3;
		spec.m_next = m_specs;
		m_specs = spec;
		m_count++;
		return 0;
	}
	
	public Spec Get(int idx)
	{
		// The head is the newest item. With three items, index 0 becomes 2 here and is reached
		// after two hops, which lands on the first item added.
		idx = m_count - idx -1;
		Spec p = m_specs;
		while( p != null )
		{
			if( idx == 0 )
				return p;
			idx--;
			p = p.m_next;
		}
		return null;
	}
	
	public Spec m_specs;
	public int m_count;
}
