package com.milerio.l0;

import com.milerio.spec.SpecAirProtocInvenParam;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecTagTransc;
import com.milerio.transport.BufferPack;
import com.milerio.utility.TagDataReport;

import java.util.Vector;

/**
 * Base for one air protocol: holds the registered PICC types and matches tags against them in
 * registration order.
 */
public abstract class L0_APL {
	
	public Object m_reader = null;
	
	public abstract long GetId();
	public abstract String GetName();
	public abstract String GetDesc();
	
	public abstract int Inventory(byte AIType, int mTimeout, 
								  SpecAirProtocInvenParam AIPInvnParm, 
								  SpecInvenParamSet otherParams);
	
	// register a PICC with the APL. The APL shall register only one instance for each PICC. 
	// If more than one instance with same id are registered, only the first will be accepted by the system.
	protected Vector<L0_PICC> m_piccList = new Vector<L0_PICC>();
	public void RegisterPicc(L0_PICC picc){
		// A null PICC is ignored, so the list never gains a null entry through this method.
		if (picc == null){
			return ;
		}
		
		for (int i = 0; i < m_piccList.size(); i++){
			L0_PICC p = m_piccList.get(i);
			if (p != null && p.GetId() == picc.GetId()){
				return;
			}
		}
		m_piccList.add(picc);
	}
	
	public L0_PICC GetPicc(long Id){
		// Id 0 selects by position, not by id, and yields null on an empty list. A PICC whose own
		// id is 0 is reachable here only if it was registered first.
		if (Id == 0)
		{
			if (m_piccList.size() <= 0){
				return null;
			}
			return m_piccList.get(0); // default return the first registered PICC
		}
		
		L0_PICC result = null;
		for (int j = 0; j < m_piccList.size(); j++){
			L0_PICC p = m_piccList.get(j);
			if (p != null && p.GetId() == Id){
				result = p;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Returns the first PICC whose hardware id matches, or null. PICCs that keep the default
	 * GetHardId of 0 all match Id 0.
	 */
	public L0_PICC GetPiccByHardId(long Id){
		L0_PICC result = null;
		for (int j = 0; j < m_piccList.size(); j++){
			L0_PICC p = m_piccList.get(j);
			if (p != null && p.GetHardId() == Id){
				result = p;
				break;
			}
		}
		return result;
	}
	
	/**
	 * After this, lookups return null and IdentifyTag returns 0 until PICCs are registered again.
	 */
	public void ReleaseRegisPicc(){
		m_piccList.clear();
	}
	
	// identify a tag, return the type, 0 if no registered PICC matches
	public long IdentifyTag(L0_IdentifyData pIdfData){
		// The first registered PICC that accepts the data wins, so registration order decides
		// between overlapping matches.
		int picc_type = 0;
		for (int j = 0; j < m_piccList.size(); j++){
			L0_PICC picc = m_piccList.get(j);
			if (picc != null && picc.Identify(pIdfData)){
				picc_type = (int)picc.GetId();
				break;
			}
		}
		return picc_type;
	}
	
	/**
	 * Default encodes nothing, leaves binayData untouched and returns -1.
	 */
	public int EncodeInvenParam(SpecAirProtocInvenParam pSpec,BufferPack binayData){
		return -1;
	}
	
	public long GetHardId(){
		return 0;
	}

	/**
	 * Both decode defaults return null, meaning this protocol decodes no inventory reports.
	 */
	public TagDataReport DecodeInvenTagReport(long antID,long tagId, byte[] pReprtData, long dLen){
		return null;
	}
	
	public TagDataReport DecodeInvenTagReport(BufferPack reportdata, long nSize){
		return null;
	}

	public int Transceive(L0_PICC_HANDLE h, long accessCode, BufferPack parameters, BufferPack results){
		return -7; // by default the transceive is not supported
	}

	public int Transceive(L0_PICC_HANDLE hPICC,SpecTagTransc tagTransc ){
		return -7; // by default the transceive is not supported
	}

}
