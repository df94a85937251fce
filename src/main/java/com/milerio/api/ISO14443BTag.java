package com.milerio.api;

/**
 * Filled by ISO14443BInterface; tagData stays null when the report has no readable data.
 */
public class ISO14443BTag {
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
	 * Meta data flags.
	 */
	public long metaFlags = 0;
	/**
	 * Tag data.
	 */
	public byte[] tagData = null;

	public ISO14443BTag() {
	}
}
