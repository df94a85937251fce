/*
 * Describes one tag in a multi-tag access: protocol type, tag type, connect settings, an antenna
 * list defaulting to antenna 1, an 8-byte uid, and up to seven access commands. Commands form a
 * doubly linked chain through m_prev and m_next. pTagAccessCommand is a cursor on that chain,
 * which the Move methods walk and AddCommand leaves on the newly appended tail. A string-keyed map
 * also indexes each command by its insertion position, so FindCommandByIndex can fetch one without
 * moving the cursor.
 */
package com.milerio.spec;

import android.util.ArrayMap;

import com.milerio.transport.BufferPack;

import java.util.Map;

public class SpecMultipleAccessTag  extends Spec
{
	
	public byte  aip_type,connect_mode;
	public long  mTagType;
	public BufferPack connectParameters;
	/**
	 * SpecMultipleAccessTagSet.AddAccessTag reads these flags and copies antennas, tag type or
	 * commands from the previously added tag.
	 */
	public boolean inheritTagType;
	public boolean inheritAnt;
	public boolean inhertCmdSet;
	public byte []  m_uid = new byte[8];
	public static SpecMultipleAccessTag create()
	{
		return new SpecMultipleAccessTag();
	}
	
	public SpecMultipleAccessTag()
	{
		aip_type = 1;
		inheritTagType = false;
		inheritAnt = false;
		inhertCmdSet = false;		
		
		m_TagIndex = 0;
		pTagAccessCommand = null;
		
		pTagAccessCommand = null;
		m_CommandCount    = 0;
		
		mAntennaCout = 1;
		for( int i=0; i<mAntennas.length;i++)
		{
			mAntennas[i] = 0;
		}		
		// One antenna, numbered 1, matching mAntennaCout = 1 above.
		mAntennas[0] = 1;		
		
		this.bKeepCommand = false;
		connect_mode = 0;
		
		for( int i=0; i<m_uid.length;i++)
		{
			m_uid[i] = 0;
		}
		MAX_CMD_NUM = 7;
	}
	public byte []  mAntennas = new byte[128];
	public byte     mAntennaCout;
	
    private Map<String, SpecTagAccess>  m_idx_cmd = new ArrayMap<String, SpecTagAccess>();

	/**
	 * Afterwards the cursor is null and the count and map are empty, so the next AddCommand starts
	 * a new chain under key "0".
	 */
	public void DeleteAllCommand()
	{
		m_CommandCount = 0;
		
		if( !MoveFirstCommand() )
		{
			m_idx_cmd.clear();
			return ;
		}
	    while( pTagAccessCommand != null )
	    {
	    	SpecTagAccess pNext = (SpecTagAccess)(pTagAccessCommand.m_next);
	    	pTagAccessCommand = pNext;
	    }
	    pTagAccessCommand = null;	 
	    m_idx_cmd.clear();
	    
	    return ;
	}	
	
	public SpecTagAccess GetCurrentCommand()
	{		
		return pTagAccessCommand;
	}
		
	public boolean MoveFirstCommand()
	{
		if( pTagAccessCommand == null )
		{
			return false;
		}
		while( pTagAccessCommand.m_prev != null )
		{
			pTagAccessCommand = (SpecTagAccess)pTagAccessCommand.m_prev;
		}	
		
		return true;
	}
	
	/**
	 * At the tail it returns false without moving, so a loop calling it stops after the last
	 * command.
	 */
	public boolean MoveNextCommand()
	{
		if(  pTagAccessCommand == null 	 || pTagAccessCommand.m_next == null )
		{
			return false;
		}
		
		pTagAccessCommand = (SpecTagAccess)pTagAccessCommand.m_next;
		
		return (pTagAccessCommand!=null);
	}
	
	public boolean MoveLastCommand()
	{
		if( pTagAccessCommand == null )
		{
			return false;
		}
		
		while( pTagAccessCommand != null && pTagAccessCommand.m_next != null )
		{
			pTagAccessCommand = (SpecTagAccess)pTagAccessCommand.m_next;
		}	
		
		return true;
	}	
	
	
	public int GetCommandCount()
	{
		return m_CommandCount;
	}
	
	public int AddCommand( SpecTagAccess cmd )
	{
		// Once seven commands are held, further adds return -9 and change nothing.
		if( m_CommandCount >= MAX_CMD_NUM )
		{
			return -9;
		}
		
		if( pTagAccessCommand == null )
		{
			pTagAccessCommand = cmd;
		}
		else
		{
			// The cursor may sit anywhere in the chain, so it is moved to the tail before the new
			// command is linked.
			MoveLastCommand();
			pTagAccessCommand.m_next = cmd;
			cmd.m_prev               = pTagAccessCommand;
			pTagAccessCommand        = cmd;			
		}
			
		// The key is the count before the increment, so the first command is stored under "0" and
		// the second under "1".
		boolean exist = m_idx_cmd.containsKey(""+m_CommandCount);
		if( exist == false )
		{
			m_idx_cmd.put(""+m_CommandCount, cmd);
		}		

        m_CommandCount++;
        
        // This overwrites any error code the caller had set on cmd.
        cmd.m_ErrorCode = -17;  

		return 0;
	}
	
    public SpecTagAccess FindCommandByIndex(int idx)
    {
    	boolean exist = m_idx_cmd.containsKey(""+idx);
    	if( exist == true )
    	{
    		return m_idx_cmd.get(""+idx);
    	}
    	return null;
    }
	
	
	
	
	public int m_TagIndex;
	
	public SpecTagAccess    pTagAccessCommand;
	public int               m_CommandCount;
	public boolean           bKeepCommand;
	
	private int MAX_CMD_NUM;
	
	
}
