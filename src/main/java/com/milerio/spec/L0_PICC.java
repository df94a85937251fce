/*
 * Base for a tag type: it recognises tags from identify data, connects to yield a handle, and runs
 * access and disconnect through that handle.
 */
package com.milerio.spec;

import com.milerio.transport.BufferPack;

public abstract class L0_PICC
{
	public Object m_reader = null;
	public Object m_apl = null;

	/**
	 * This default of 0 lets GetPiccByHardId(0) match any tag type that does not override it.
	 */
	public long GetHardId()
	{
		return 0;
	}

	public abstract long GetId();

	public abstract String GetName();

	public abstract String GetDesc();

	// / this function only compares identify data
	public abstract boolean Identify(L0_IdentifyData pIdfData);

	public abstract int Connect(SpecConnectParams pSpec, TagOperateHandle operHandle);

	public abstract int Disconnect(L0_PICC_HANDLE hL0picc);

	public abstract int Access(L0_PICC_HANDLE hL0picc, SpecTagAccess pSetAccessSpec);

	public void EncodeTagAccessSetSpec(SpecTagAccessSet accessSpec, BufferPack binaryData){}

}
