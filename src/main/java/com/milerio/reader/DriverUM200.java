/*
 * Drives a UM200 reader over the DriverM60 protocol, adding commands for per-antenna RF output,
 * antenna count, antenna check and a diagnosis read. Each command method takes m_syncLock, flushes
 * the shared pbSnd and pbRecv buffers, writes the command code and its arguments, calls
 * transceive, then parses pbRecv and unlocks on every return path. Opening or closing the RF
 * transmitter first asks DetectAntennaCount for the count, then switches each antenna in turn,
 * releasing the lock between requests.
 */
package com.milerio.reader;

import com.milerio.basetype.UINT16;
import com.milerio.basetype.UINT32;

import java.util.HashMap;
import java.util.Map;

/**
 * @ingroup READER
 * @brief UM200读写器驱动类
 */
public class DriverUM200 extends DriverM60 
{
	/**
	 * Command codes, each written as the first field of its request and passed as reqCmd to
	 * transceive.
	 */
	char UM200_CMD_RFOUTPUT = 0x31 ;
	char UM200_CMD_GETANTENNACNT = 0X32;
	char UM200_CMD_ANTCHECK = 0X33;
	char UM200_CMD_DETECT_TEMPERATURE = 0X34;
	
  public DriverUM200() 
  {
	defaultInventoryTimeout = 15000;
  }

  @Override
  public String GetDeviceName()
  {
    return "UM200";
  }

  @Override
  public int OpenRFTransmitter() 
  {
    int iret = 0;
    int[] mCount = new int[1];
    mCount[0] = 0 ;
    iret = DetectAntennaCount(mCount);
    if(iret != 0)
    {
      return iret ;
    }

    // Antenna numbers start at 1, so a count of 4 switches antennas 1 to 4; a count of 0 sends
    // nothing and returns 0.
    for(int i =1;i <= mCount[0] ;i++)
    {
      iret = RFTransmitterOperate((byte)1,(byte)i);
      if(iret != 0)
      {
        return iret ;
      }
    }
    return 0 ;
  }

  @Override
  public int CloseRFTransmitter() 
  {
	    int iret = 0;
	    int[] mCount = new int[1];
	    mCount[0] = 0 ;
	    iret = DetectAntennaCount(mCount);
	    if(iret != 0)
	    {
	      return iret ;
	    }

	    for(int i =1;i <= mCount[0] ;i++)
	    {
	      iret = RFTransmitterOperate((byte)0,(byte)i);
	      if(iret != 0)
	      {
	        return iret ;
	      }
	    }
	  
	  return 0 ;

  }

  @Override
  public int DetectAntennaCount(int[] mCount) 
  {
    int iret = 0;

    m_syncLock.lock();  
    pbSnd.flush();
    pbRecv.flush();
    pbSnd.WriteData(UM200_CMD_GETANTENNACNT);
    iret = transceive(UM200_CMD_GETANTENNACNT, pbSnd, pbRecv, 1000,false);
    if(iret != 0)
    {
      m_syncLock.unlock();
      return iret;
    }
    
    // An empty reply is a short response and returns -12 without touching mCount.
    if(pbRecv.readable_length() < 1)
    {
      iret = -12 ;
      m_syncLock.unlock();
      return iret;
    }
    mCount[0] = pbRecv.ReadData();

    m_syncLock.unlock();
    return 0;
  }

  @Override 
  public int RFTransmitterOperate(byte opt,byte ant) 
  {
	  
	    int iret = 0;
	    
	    m_syncLock.lock();
	    pbSnd.flush();
	    pbRecv.flush();
	    pbSnd.WriteData(UM200_CMD_RFOUTPUT);
	    // The request body is the option byte then the antenna number; the reply payload is not
	    // examined.
	    pbSnd.WriteData(opt);
	    pbSnd.WriteData(ant);
	    iret = transceive(UM200_CMD_RFOUTPUT, pbSnd, pbRecv, 1000,false);
	    if(iret != 0)
	    {
	      m_syncLock.unlock();
	      return iret;
	    }

	    m_syncLock.unlock();
	    return 0;
	  

  }

  @Override
  public int DetectAntenna(byte option,int AntennaCount,byte[] AntennaID,byte[] rst,byte[] sta,int[] imp,int[] swr)
  {
	    int iret = 0;
	    int AntennaReadCount = 0 ;

	    Map<Byte,Byte>  m_antenna_sta  = new HashMap<Byte,Byte>();
	    byte AntID;
	    byte status ;
	    
	    // Every requested slot is cleared first, so an antenna absent from the reply ends with rst
	    // 0 and sta 0.
	    for(int i =0;i<AntennaCount;i++)
	    {
	      rst[i] = 0 ;
	      sta[i] = 0 ;
	    }
	    

	    m_syncLock.lock();
	    pbSnd.flush();
	    pbRecv.flush();
	    pbSnd.WriteData(UM200_CMD_ANTCHECK);
	    pbSnd.WriteData((byte)AntennaCount);
	    pbSnd.WriteData(AntennaID,0,AntennaCount);
	    iret = transceive(UM200_CMD_ANTCHECK, pbSnd, pbRecv, 10000,false);
	    if(iret != 0)
	    {
	      m_syncLock.unlock();
	      return iret;
	    }
	    
	    if(pbRecv.readable_length() < 1)
	    {
	      iret = -12 ;
	      m_syncLock.unlock();
	      return iret;
	    }
	    // The reported count is an unsigned byte, so 0xFF read as -1 becomes 255.
	    AntennaReadCount = (int)pbRecv.ReadData();	
	    if(AntennaReadCount < 0)
	    {
	      AntennaReadCount += 256;
	    }
	    
	    // Each reported entry is an antenna ID byte followed by a status byte.
	    if(pbRecv.readable_length() < 2*AntennaReadCount )
	    {
	      iret = -12 ;
	      m_syncLock.unlock();
	      return iret;
	    }
	    for(int i = 0;i<AntennaReadCount;i++)
	    {
	      AntID = pbRecv.ReadData();
	      status = pbRecv.ReadData();
	      // If the reader repeats an ID, only its first status is kept.
	      if(m_antenna_sta.containsKey(AntID) == false)
	      {
	        m_antenna_sta.put(AntID, status);
	      }
	      
	      
	    }
	    
	    Byte var;
	    for(int i = 0;i<AntennaCount;i++)
	    {
	      if(m_antenna_sta.containsKey(AntennaID[i]) == true)
	      {
	        var = m_antenna_sta.get(AntennaID[i]);
	        // Status 1 maps to sta 0 and any other status to sta 1; requested IDs {1,2} with reply
	        // pair (2,1) give rst {0,1} and sta {0,0}.
	        sta[i] = (byte) (var == 1?0:1);
	        rst[i] = 1;
	      }
	      else
	      {
	        rst[i] = 0;
	      }
	      
	    }

	    m_syncLock.unlock();
	    return 0;
  }
  
  @Override
  public int DiagnosisReader(byte mode, long[] val)
  {
	    int iret = 0;
	    m_syncLock.lock();
	    
	    pbSnd.flush();
	    pbRecv.flush();
	    pbSnd.WriteData(UM200_CMD_DETECT_TEMPERATURE);
	    pbSnd.WriteData(mode);
	    iret = transceive(UM200_CMD_DETECT_TEMPERATURE, pbSnd, pbRecv, 1000,false);
	    if(iret != 0)
	    {
	      m_syncLock.unlock();
	      return iret;
	    }
	    

	    switch(mode)
	    {
    		case 0:
    		{
    	      // Mode 0 answers with a 32-bit value; a reply shorter than 4 bytes returns -27.
    	      if(pbRecv.readable_length() < 4)
    	      {
    	        iret = -27 ;
    	        m_syncLock.unlock();
    	        return iret;
    	      }
    	      
    	      UINT32 val1 = new UINT32(0L);
    	      pbRecv.ReadData(val1);
    	      // A null val is only caught after the reply has been received and read, and then
    	      // yields -3.
    	      if(val != null)
    	      {
    	        val[0] = val1.getValue();
    	      }
    	      else 
    	      {
    	        iret = -3 ;
    	        m_syncLock.unlock();
    	        return iret;
    	      }
    		}
    		break;
    	
    		default:
    		{
    	      // Every other mode answers with a 16-bit value, needing at least 2 bytes.
    	      if(pbRecv.readable_length() < 2)
    	      {
    	        iret = -27 ;
    	        m_syncLock.unlock();
    	        return iret;
    	      }
    	      
    	      UINT16 val1 = new UINT16('\0');
    	      pbRecv.ReadData(val1);
    	      if(val != null)
    	      {
    	        val[0] = val1.getValue();
    	      }
    	      else 
    	      {
    	        iret = -3 ;
    	        m_syncLock.unlock();
    	        return iret;
    	      }
    		}
    		break;
	    	
	    }

	    m_syncLock.unlock();
	    return 0;
  }

}
