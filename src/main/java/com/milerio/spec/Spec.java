package com.milerio.spec;

/*a spec is a node of a doubly linked list*/

public class Spec 
{
	/**
	 * Both links start null, so a new node is unlinked.
	 */
	public Spec m_next;
	public Spec m_prev;
		
	public Spec()
	{
		m_next = null;
		m_prev = null;	
	} 
}
