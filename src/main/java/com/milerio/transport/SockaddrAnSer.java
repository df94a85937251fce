/*
 * Holds a three-byte address record. Transports set nad to -1 after a successful connect, which is
 * also its initial value.
 */
package com.milerio.transport;

public class SockaddrAnSer {
	private byte sin_len = 0 ;// Sockaddr size
	private byte sin_family =0 ;// address family
	private byte nad = -1; // link-layer address in the frame

	public byte getSin_len() {
		return sin_len;
	}
	public void setSin_len(byte sin_len) {
		this.sin_len = sin_len;
	}
	public byte getSin_family() {
		return sin_family;
	}
	public void setSin_family(byte sin_family) {
		this.sin_family = sin_family;
	}
	public byte getNad() {
		return nad;
	}
	public void setNad(byte nad) {
		this.nad = nad;
	}
}
