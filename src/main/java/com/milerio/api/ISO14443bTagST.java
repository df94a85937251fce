/*
 * Receives one ST ISO 14443B tag read, filled by ISO14443bInterfaceST.
 */
package com.milerio.api;

public class ISO14443bTagST
{
  public long aip_id = 0L;
  public long tag_id = 0L;
  public long ant_id = 0L;
  public byte chip_id = 0;
 
  public byte[] tagData = null;

  public ISO14443bTagST()
  {
  }
}
