/*
 * Scan record with EPC, TID, user, QR code, UID and barcode byte arrays, each null until set, plus
 * a flag byte.
 */
package com.milerio.api;

import com.milerio.utility.TagDataReport;

public class PDARecord extends TagDataReport {
	public byte[] epc = null;
	public byte[] tid = null;
	public byte[] user = null;
	public byte[] qrcode = null;
	public byte[] uid = null;
	public byte[] barcode = null;
	public byte flag;
	
	public static PDARecord create() {
		return new PDARecord();
	}
}
