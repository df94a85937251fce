/*
 * DriverM201-based driver with a 20000 default inventory timeout, opening HID links through
 * connectUsb.
 */
package com.milerio.reader;

/**
 * @ingroup READER
 * @brief Tpad读写器驱动类
 */
public class DriverTpad extends DriverM201 
{

  public DriverTpad() 
  {
    defaultInventoryTimeout = 20000;
  }
  
  @Override
  public int OpenHid(String usbDes)
  {
    return m_transport.connectUsb(usbDes);
  }
}
