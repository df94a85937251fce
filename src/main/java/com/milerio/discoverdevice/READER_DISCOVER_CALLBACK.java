/*
 * Callback receiving each found device's details as text, and IP-change outcomes.
 */
package com.milerio.discoverdevice;

public interface READER_DISCOVER_CALLBACK {

	void NewDeviceFind(String type, String ip, String mac, String version);
	void NewIPSetResult(boolean b);
}
