/*
 * Keeps a set of connected tag handles, compared by object identity. Register adds a handle only
 * if that same object is not already listed, Unregister removes and returns it, and Find tests
 * membership, all under m_listSync. A separate cursor walks the list: call LC_MoveFirst, then read
 * with LC_Get and advance with LC_MoveNext until LC_Get returns null; the cursor calls and
 * RemoveAll do not take the lock.
 */
package com.milerio.spec;

import com.milerio.l0.L0_PICC_HANDLE;

import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

public class ConnectedPICCs 
{
	private ReentrantLock m_listSync = new ReentrantLock();
	/**
	 * Index that LC_Get reads; it can reach the list size, which LC_Get treats as past the end.
	 */
	private int	m_npCursor = 0;
	private Vector<L0_PICC_HANDLE> m_RegPICCs = new Vector<L0_PICC_HANDLE>();  
		
	public ConnectedPICCs()
	{	
	}
	
	public void Register(L0_PICC_HANDLE h)
	{
		// Null handles are dropped, so the list never holds null.
		if(h == null)
			return;
		m_listSync.lock();
		boolean bFind = false;
		for(int i=0; i < m_RegPICCs.size(); i++)
		{
			L0_PICC_HANDLE p = m_RegPICCs.get(i);
			if(p == h)
			{
				bFind = true;
				break;
			}
		}
		if(!bFind)
			m_RegPICCs.add(h);
		m_listSync.unlock();
	}
	
	public L0_PICC_HANDLE Unregister(L0_PICC_HANDLE h)
	{
		L0_PICC_HANDLE result = null;
		m_listSync.lock();
		for(int j=0; j < m_RegPICCs.size(); j++)
		{
			L0_PICC_HANDLE p = m_RegPICCs.get(j);
			if(p == h)
			{
				result = p;
				m_RegPICCs.remove(j);
				break;
			}
		}
		m_listSync.unlock();
		return result;
	}
	
	public boolean Find(L0_PICC_HANDLE h)
	{
		boolean result = false;
		L0_PICC_HANDLE p = null;
		
		m_listSync.lock();
		for(int i=0; i < m_RegPICCs.size(); i++)
		{
			p = m_RegPICCs.get(i);
			if(p == h)
			{
				result = true;
				break;
			}
		}
		m_listSync.unlock();
		return result;
	}
	
	public void RemoveAll()
	{
		m_npCursor = 0;
		m_RegPICCs.clear();
	}	
	
	public boolean LC_MoveFirst()
	{
		if(m_RegPICCs.size() > 0)
		{
			m_npCursor = 0;
			return true;
		}
		else
		{
			m_npCursor = 0;
			return false;
		}
	}
	
	public boolean LC_MoveNext()
	{
		if(m_npCursor >= m_RegPICCs.size())
			return false;
		m_npCursor ++;
		return true;
	}
	
	public L0_PICC_HANDLE LC_Get()
	{
		L0_PICC_HANDLE result = null;
		if(m_npCursor >= m_RegPICCs.size())
			return null;
		result = m_RegPICCs.get(m_npCursor);
		return result;
	}
	
}
