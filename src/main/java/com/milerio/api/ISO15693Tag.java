package com.milerio.api;

import com.milerio.utility.TagDataReport;

/**
 * Result holder for ISO 15693 tags; uid is preallocated at 8 bytes.
 */
public class ISO15693Tag extends TagDataReport {
	/**
	 * AIP type.
	 */
	public long aip_id = 0;
	/**
	 * Tag type.
	 */
	public long tag_id = 0;
	/**
	 * Antenna ID.
	 */
	public long ant_id = 0;
	/**
	 * DSFID value.
	 */
	public byte dsfid = 0;
	/**
	 * UID.
	 */
	public byte[] uid = new byte[8];
	/**
	 * Received signal strength
	 */
	public long rssi = 0;

	public ISO15693Tag() {
	}
}
