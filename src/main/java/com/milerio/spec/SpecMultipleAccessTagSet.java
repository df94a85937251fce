/*
 * Holds up to 15 SpecMultipleAccessTag entries in a head-pushed linked list and numbers each by
 * arrival order in m_TagIndex. The newest tag is the head, so the SetLastATag and AddLastATag
 * methods act on the most recently added tag. pCurrentAccess is a cursor that starts on the first
 * tag added and is moved by SeekAccessTag. When a new tag sets an inherit flag, AddAccessTag first
 * copies antennas, tag type or commands from the previous tag.
 */
package com.milerio.spec;

public class SpecMultipleAccessTagSet extends Spec {
	
	SpecMultipleAccessTag  pMultipleAccess;

	public static SpecMultipleAccessTagSet Create()
	{
		SpecMultipleAccessTagSet instance = new SpecMultipleAccessTagSet();
		return instance;
	}
	
	public SpecMultipleAccessTagSet()
	{
		pMultipleAccess = null;
		pCurrentAccess = null;
		m_TagCount = 0;
		bDefaultAnt      = false;
		bAllAnt          = false;
		bAntDelay     	 = false;
		
		mAntDelayTime    = 0;
		
		MAX_TAG_COUNT = 15;
	}	
	
	public boolean bDefaultAnt;
	public boolean bAllAnt;
	public boolean bAntDelay;
	public long    mAntDelayTime;	
	public int AddAccessTag( SpecMultipleAccessTag p)
	{
		// A sixteenth tag is refused with -9.
		if( m_TagCount >= MAX_TAG_COUNT )
		{
			return -9;
		}
		
		if( p.inheritAnt || p.inheritTagType || p.inhertCmdSet )
		{
			// Inheriting needs an earlier tag, so a first tag with any inherit flag set gets -3.
			if( m_TagCount <=0 )
			{
				return -3;
			}
			
			SpecMultipleAccessTag lastTag = this.pMultipleAccess;
			if( lastTag == null )
			{
				return -3;
			}
			
			if( p.inheritAnt )
			{				
				// Only the previous tag's first mAntennaCout antenna bytes are copied.
				System.arraycopy(lastTag.mAntennas, 0, p.mAntennas, 0, lastTag.mAntennaCout);
				p.mAntennaCout = lastTag.mAntennaCout;
			}
			
			
  		   if( p.inheritTagType)
		   {  				   
			  p.aip_type = lastTag.aip_type; 
			  p.mTagType = lastTag.mTagType;
		   }
		   	 
		   if( p.inhertCmdSet )
		   {
			   // Each command is rebuilt through CreateInstance, so p gets its own nodes carrying
			   // the access code rather than sharing lastTag's links. AddCommand then sets each
			   // new node's error code to -17.
			   p.DeleteAllCommand();
			   lastTag.MoveFirstCommand();
			   SpecTagAccess pCommand = lastTag.GetCurrentCommand();
			   while( pCommand != null )
			   {
				   p.AddCommand(pCommand.CreateInstance());
				   if( lastTag.MoveNextCommand() == false )
				   {
					   break;
				   }
				   pCommand = lastTag.GetCurrentCommand();
			   }
			   // Both tags' cursors are left on their first command.
			   lastTag.MoveFirstCommand();	
			   
			   p.MoveFirstCommand();
		   }			   					
		}
		
		p.m_next = pMultipleAccess;	
		pMultipleAccess = p;
		// Indexes count from 0, so the third tag added gets index 2.
		p.m_TagIndex = m_TagCount;
		m_TagCount ++;	
		
		// Only the first tag added becomes current; later adds leave the cursor where it is.
		if( pCurrentAccess == null )
		{
			pCurrentAccess = p;
		}
		
		return 0;
	}
	
	public void  DeleteAllTag()
	{
		SpecMultipleAccessTag p = pMultipleAccess;
		SpecMultipleAccessTag q = null;
		while( p != null )
		{
			q = (SpecMultipleAccessTag)p.m_next;
			p = q;
		}
		pMultipleAccess = null;
		pCurrentAccess = null;
		m_TagCount = 0;
	}
	
	public SpecMultipleAccessTag GetAccessTag(int idx)
	{
		SpecMultipleAccessTag p = pMultipleAccess;
		while( p != null )
		{
			if(p.m_TagIndex == idx )
			{
				return p;
			}
			p = (SpecMultipleAccessTag)p.m_next;
		}
		return null;
	}	
	public int GetTagCount()
	{
		return m_TagCount;
	}
	
	public int SetLastATagTagType(long TagType)
	{
		if( pMultipleAccess == null )
		{
			return -3;
		}
		pMultipleAccess.mTagType = TagType;
		return 0;
	}

				
	public int SetLastATagAntennas(byte []ant,byte  antCnt)
	{
		if( pMultipleAccess == null )
		{
			return -3;
		}
		pMultipleAccess.mAntennaCout = antCnt;
		// antCnt bytes are copied, so ant must hold at least that many.
		System.arraycopy(ant, 0, pMultipleAccess.mAntennas, 0, antCnt);
		
		return 0;
	}
	
	public int AddLastATagAccessCommand(SpecTagAccess hCommand)
	{
		if( pMultipleAccess == null )
		{
			return -3;
		}		
		return pMultipleAccess.AddCommand(hCommand);
	}
	
	
	/**
	 * When the index is found, the cursor moves there and 0 is returned. Otherwise -3 is returned
	 * and the cursor is unchanged.
	 */
	public int  SeekAccessTag(int idx)
	{
		SpecMultipleAccessTag p = pMultipleAccess;
		while( p != null )
		{
			if( p.m_TagIndex == idx )
			{						
				pCurrentAccess = p;
				return 0;
			}
			p = (SpecMultipleAccessTag)p.m_next;
		}
		return -3;
	}
	
	public SpecMultipleAccessTag GetCurrentAccessTag()
	{
		return pCurrentAccess;
	}
	
	int m_TagCount = 0;
	
	int MAX_TAG_COUNT;
	
	SpecMultipleAccessTag  pCurrentAccess = null;
}
