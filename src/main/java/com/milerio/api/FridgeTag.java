package com.milerio.api;

import com.milerio.utility.TagDataReport;

/**
 * The default constructor gives a 32-byte uid; create() sizes it to the requested length instead.
 */
public class FridgeTag extends TagDataReport {
	/**
	 * DSFID value.
	 */
	public byte dsfid = 0;
	/**
	 * UID.
	 */
	public byte[] uid = new byte[32];
	public byte sta = 0;

	public FridgeTag() {
	}

	/**
	 * Create a FridgeTag object with specified UID length.
	 * @param uidlength		UID length; 8 is used if not positive.
	 * @return the new tag
	 */
	public static FridgeTag create(int uidlength)
	{
		FridgeTag tag = new FridgeTag();
		if(uidlength<=0)
			tag.uid=new byte[8];
		else
			tag.uid = new byte[uidlength];
		return tag;
	}
}
