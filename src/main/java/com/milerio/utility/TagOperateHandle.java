/*
 * Wraps one L0_PICC_HANDLE reference, null until set.
 */
package com.milerio.utility;

import com.milerio.l0.L0_PICC_HANDLE;

public class TagOperateHandle {
	private L0_PICC_HANDLE hTag = null;
	public L0_PICC_HANDLE getTagHandle() {
		return hTag;
	}

	public void setTagHandle(L0_PICC_HANDLE hTag) {
		this.hTag = hTag;
	}
}
