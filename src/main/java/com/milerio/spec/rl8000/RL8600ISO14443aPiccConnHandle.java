/*
 * Connection handle for ISO 14443A tags holding the reader connection id byte, starting at 0;
 * transceive frames and disconnect send this id to the reader.
 */
package com.milerio.spec.rl8000;

import com.milerio.l0.L0_ISO14443A_PICC_HANDLE;

public class RL8600ISO14443aPiccConnHandle extends L0_ISO14443A_PICC_HANDLE 
{
    public byte m_conn_id;
      
    public RL8600ISO14443aPiccConnHandle() { m_conn_id = 0; }
    
    public static RL8600ISO14443aPiccConnHandle Create() { return new RL8600ISO14443aPiccConnHandle(); }     
}
