package com.milerio.l0;

import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.spec.SpecTagAccessSet;
import com.milerio.transport.BufferPack;
import com.milerio.utility.TagOperateHandle;

/**
 * One tag type within an air protocol. m_apl and m_reader are untyped; NTAG21x casts m_reader to
 * ADReader before use.
 */
public abstract class L0_PICC {
	
	public L0_PICC()
	{
	}
	
	public Object m_apl = null;	
	
	public Object m_reader = null;
	
	public abstract long GetId();
	public abstract String GetName();
	public abstract String GetDesc();
	
	public abstract boolean Identify(L0_IdentifyData pIdfData);
	
	/**
	 * Default 0; GetPiccByHardId(0) matches every PICC that keeps this default.
	 */
	public long GetHardId() {return 0;};
	
	public abstract int Connect(SpecConnectParams Params, TagOperateHandle hOut);
	public abstract int Disconnect(L0_PICC_HANDLE h);
	public abstract int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess);


	/*
	 * Encode TagAccess protoc to binary data
	 * @param[in] tagAccessSet The tagAccess command set to be executed
	 * @param[out] pbData encoded binary data
	 */
	public void EncodeTagAccessSetSpec(SpecTagAccessSet tagAccessSet, BufferPack pbData) {
	}
	
	/*
	 * Encode TagAccess protoc to binary data
	 * @param[in] pCommand The tagAccess command to be executed
	 * @param[in] commandParameters TagAccess Command parameters 
	 * @return true if encode success, otherwise fail
	 */	
	public boolean EncodeTagAccessSpec(SpecTagAccess pCommand, BufferPack commandParameters) {
		// Default encodes nothing and reports failure.
		return false;
	}
	
	
	/*
	 * Decode TagAccess protoc to a tagAccess command
	 * @param[in] src binary tagAccess command data
	 * @param[in] opc
	 * @param[in] sta
	 * @param[out] pAccess
	 */
	public int DecodeTagAccessSpec(BufferPack src, char opc, long sta, SpecTagAccess pAccess) {
		//! There is no DecodeTagAccessSpec() implemented so far. The default return value is -4.
		return -4;
	}

};
