/*
 * Inventory parameters for ISO18000-6C (AIP type 4): a Select filter, session and Q settings, an
 * optional read of a memory bank during inventory, a metadata option and an access password. The
 * three groups are inner classes, and the enable flags say whether the select, read and metadata
 * parts apply.
 */
package com.milerio.spec;

import com.milerio.transport.BufferPack;

public class SpecAIPInvenParamISO180006C extends SpecAirProtocInvenParam
{
	/**
	 * Non-static inner class, so it can only be created through an instance of the enclosing
	 * class, as the constructor does.
	 */
	public class ISO18000p6CSelectParam
	{
		public byte m_target;
		public byte	m_action;
		public byte m_memBank;                       //!< EPC, TID, User
		public long	m_pointer;                       //!< unit: bit
		/**
		 * Mask buffer created with size 256; m_maskBitsLen counts bits, so for example a 12-bit
		 * mask spans 2 bytes.
		 */
		public BufferPack	m_maskBits;                      //!< mask
		public int	m_maskBitsLen;                //!< unit: bit
		public byte m_truncate;
		
		public ISO18000p6CSelectParam()
		{
			m_target=0;                    
			m_action=0;                    
			m_memBank=1;//1 EPC   2 TID     
			m_pointer=0;                   
			m_maskBits = new BufferPack(256);                   
			m_maskBitsLen=0;              
			m_truncate=0;                
		}
	}
	public class ISO18000p6CProtocParam
	{
		public byte	m_session;                        //!< 0~3
		public byte	m_Q;                              //!< Q
		public byte m_selType; 
		public byte m_Target;
		public ISO18000p6CProtocParam()
		{
			m_session=0;                      
			m_Q=-1;                            
			m_selType=0;               
			m_Target=0;              
		}
	}
	public class ISO18000p6CInvenReadParam
	{
		public byte	 m_MemBank;                       //!< EPC, TID, User
		public long	 m_WordPtr;                       //!< word unit
		public long	 m_WordCount;                     //!< word unit
		public ISO18000p6CInvenReadParam()
		{
		    // The read bank defaults to 2, which the select comment above labels TID.
		    m_MemBank=2;                    
		    m_WordPtr=0;  
		    m_WordCount=0;                  
		}
	}
	
	public boolean m_enSelectParam;                   //!< flag indicate whether use the select param
	public ISO18000p6CSelectParam m_selectParam;                    //!< select param

	public ISO18000p6CProtocParam m_protoParam;                     //!< EPC basic param

	public boolean m_enInventoryRead;                 //!< flag indicate whether read tag's bank
	public ISO18000p6CInvenReadParam m_readParam;                   //!< command param

	public boolean m_enMetaData;	                    //!< flag indicate whether return META data

    public long m_metaDataOption;                 //!< MetaData Option

	public long m_accessPwd;                      //!< tag's access password
	
	static public SpecAIPInvenParamISO180006C create(){return new SpecAIPInvenParamISO180006C();}
	
	/**
	 * Package-private, so code outside this package gets instances through create().
	 */
	SpecAIPInvenParamISO180006C()
	{
		m_aipType = 4;                  
		m_accessPwd = 0;                
		m_enSelectParam = false;        
		m_enInventoryRead = false;  
		m_enMetaData = false;           
		m_metaDataOption = 0x0;

		// All three groups are allocated here, so these fields are non-null even when their enable
		// flags are false.
		m_selectParam = new ISO18000p6CSelectParam();                      
		m_protoParam = new ISO18000p6CProtocParam();                        
		m_readParam = new ISO18000p6CInvenReadParam();                      
	}
	

	

}
