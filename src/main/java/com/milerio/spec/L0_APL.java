/*
 * Base for an air protocol layer: subclasses supply id, name, description and Inventory, while
 * this class keeps a list of tag types registered against it. RegisterPicc fills the list, GetPicc
 * and GetPiccByHardId look entries up, and IdentifyTag asks each entry in order whether it
 * recognises given identify data. The encode, decode and transceive methods return fixed values
 * unless a subclass overrides them.
 */
package com.milerio.spec;

import com.milerio.transport.BufferPack;

import java.util.Vector;

public abstract class L0_APL
{

	public Object m_reader = null;
	public abstract long GetId();
	public abstract String GetName();
	public abstract String GetDesc();
	
	protected Vector<L0_PICC> m_piccList = new Vector<L0_PICC>(); 
	
	public void RegisterPicc(L0_PICC picc)
	{
		if(picc == null)
			return;

		// A tag type whose id is already listed is ignored, so the first one registered wins.
		for(int i=0; i < m_piccList.size(); i++)
		{
			L0_PICC p = m_piccList.get(i);
			if(p != null && p.GetId() == picc.GetId())
			{
				return;
			}
		}
		m_piccList.add(picc);
	}
	public L0_PICC GetPicc(long Id)
	{
		// Id 0 means any: it returns the first registered tag type, or null when none is
		// registered.
		if(Id==0)
		{
			if(m_piccList.size() <= 0)
				return null;
			else
				return m_piccList.get(0);
		}
		
		L0_PICC result = null;
		
		for(int j=0; j < m_piccList.size(); j++)
		{
			L0_PICC p = m_piccList.get(j);
			if(p != null && p.GetId() == Id)
			{
				result = p;
				break;
			}
		}
		return result;
	}
	public L0_PICC GetPiccByHardId(long Id)
	{
		L0_PICC result = null;
		
		for(int j=0; j < m_piccList.size(); j++)
		{
			L0_PICC p = m_piccList.get(j);
			if(p != null && p.GetHardId() == Id)
			{
				result = p;
				break;
			}
		}
		return result;
	}
	
	public void ReleaseRegisPicc()
	{
		m_piccList.clear();
	}
	
	public long IdentifyTag(L0_IdentifyData pIdfData)
	{
		// Returns the id of the first tag type whose Identify accepts the data, or 0 when none
		// does.
		int piccType = 0;
		for(int j=0; j < m_piccList.size(); j++)
		{
			L0_PICC picc = m_piccList.get(j);
			if(picc != null && picc.Identify(pIdfData))
			{
				piccType = (int) picc.GetId();
				break;
			}
		}	
		return piccType;
	}
	
	/*将SpecAirProtocInvenParam对象转换成BufferPack对象*/
	public int EncodeInvenParam(SpecAirProtocInvenParam pSpec/*in*/, BufferPack binayData/*out*/)
	{
		return -1;
	}

	public abstract int Inventory(byte	maxLoopCnt, int	invenOption, SpecAirProtocInvenParam AIPInvnParm, SpecInvenParamSet	otherParams);
	
	public long GetHardId(){return 0;}
	public TagDataReport DecodeInvenTagReport(long antID, long tagId, byte[] pReprtData, long dLen) { return null; }
	public TagDataReport DecodeInvenTagReport(BufferPack reportdata, long nSize) { return null; }

	// default: command not supported
	public int Transceive(L0_PICC_HANDLE h, long dwIndex, BufferPack sendData, BufferPack recvData) 
	{
		return -7;
	}
	
	// default: command not supported
	public int Transceive(L0_PICC_HANDLE hPICC, SpecTagTransc tagTransc) 
	{
		return -7;
	}
}
