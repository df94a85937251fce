/*
 * Tag transceive container with a request buffer and a response buffer, each a BufferPack of
 * capacity 255.
 */
package com.milerio.spec;

import com.milerio.transport.BufferPack;

public class SpecTagTransc  extends Spec  {

	public static SpecTagTransc  Create()
	{
		return new SpecTagTransc();
	}
	
	public BufferPack m_reqData = new BufferPack( 255 );
	public BufferPack m_respData = new BufferPack( 255);

}
