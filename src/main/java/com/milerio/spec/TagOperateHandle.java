/*
 * Mutable holder for one L0_PICC_HANDLE, which is null until setTagHandle is called.
 */
package com.milerio.spec;

public class TagOperateHandle {
	
	private L0_PICC_HANDLE hTag;
	public TagOperateHandle(){ hTag = null;}
	public L0_PICC_HANDLE getTagHandle() {return hTag;}
	public void setTagHandle(L0_PICC_HANDLE hTag) { this.hTag = hTag; }
}
