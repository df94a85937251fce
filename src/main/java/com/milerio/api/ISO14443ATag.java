package com.milerio.api;

/**
 * Plain result holder; uid stays null until something assigns it.
 */
public class ISO14443ATag {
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
	 * UID.
	 */
	public byte[] uid = null;

	public ISO14443ATag() {
	}
}
