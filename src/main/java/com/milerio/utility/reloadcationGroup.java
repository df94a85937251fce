/*
 * Pairs a copied list of antenna bytes with a list of tag entries built from 8-byte UIDs.
 */
package com.milerio.utility;

import java.util.ArrayList;
import java.util.List;

public class reloadcationGroup {
	public byte [] antennas;
	public List<reloadcationTagInfor> tags;

	public reloadcationGroup()
	{
		antennas = null;
		tags = new	ArrayList<reloadcationTagInfor>();
	}

	/**
	 * Returns 3 on null input or at the first UID that SetUID rejects; antennas is already
	 * replaced and tags added before the failure remain in the list.
	 */
	public int AddTags(byte [] ants, List<byte[]>uids)
	{
		if(ants == null || uids == null)
			return 3;
		antennas = new byte[ants.length];
		System.arraycopy(ants, 0, antennas, 0, ants.length);
		for(int i=0; i<uids.size(); i++)
		{
			reloadcationTagInfor tag = new reloadcationTagInfor();
			if(0 != tag.SetUID(uids.get(i)))
				return 3;
			tags.add(tag);
		}
		return 0;
	}
}
