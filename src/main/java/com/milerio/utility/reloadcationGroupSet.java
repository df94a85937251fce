/*
 * Keeps an ordered list of groups. addRelocateGroup builds a group from antennas and UIDs and
 * appends it only if AddTags succeeds, returning -3 otherwise. Groups and their tags are then read
 * back by index.
 */
package com.milerio.utility;

import java.util.ArrayList;
import java.util.List;

public class reloadcationGroupSet {

	public List<reloadcationGroup> pSet;
	
	public reloadcationGroupSet(){
		this.pSet = new ArrayList<reloadcationGroup>();
	}
	
	public static reloadcationGroupSet Create() {
		return new reloadcationGroupSet();
	}
	
	public int addRelocateGroup(byte[] ants, List<byte[]> uids) {
		reloadcationGroup tags = new reloadcationGroup();
		if (tags.AddTags(ants, uids) != 0)
			return -3;
		pSet.add(tags);
		return 0;
	}
	
	/**
	 * Only an index at or past the end yields null; a negative index goes to List.get, which
	 * throws.
	 */
	public reloadcationGroup getReloadcationGroup(int idx) {
		if (idx >= pSet.size())
			return null;
		return pSet.get(idx);
	}
	
	public int getGroupSize() {
		return pSet.size();
	}
	
	/**
	 * Writes the chosen tag's antenna byte to ant[0] and its long signal value, cast to int, to
	 * rssi[0]. Returns -3 for a null or empty output array or an index past the end, else 0.
	 */
	public int GetRelocateResult(int gIdx, int uIdx, byte [] ant, int [] rssi)
	{
		reloadcationGroup group = null;
		reloadcationTagInfor tag = null;

		if (ant == null || ant.length == 0) {
			return -3;
		}
		if (rssi == null || rssi.length == 0) {
			return -3;
		}
		if (gIdx >= pSet.size()) {
			return -3;
		}
		group = pSet.get(gIdx);
		if (uIdx >= group.tags.size()) {
			return -3;
		}
		tag = group.tags.get(uIdx);
		ant[0] = tag.ant;
		rssi[0] = (int) tag.m_rssi;
		return 0;
		
	}
}
