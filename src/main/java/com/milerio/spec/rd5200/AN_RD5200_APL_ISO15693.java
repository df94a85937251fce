/*
 * Builds RD5200 reader frames for ISO15693 inventory and turns tag replies back into results.
 * Inventory holds the driver's sync lock while it fills the driver's send buffer with a header, a
 * flag byte, an antenna selection, encoded air-protocol parameters and an optional stop timeout,
 * then passes the buffer to the driver's InventoryTransceive. EncodeInvenParam serializes the AFI,
 * slot, read and embedded-access options, and writes each queued tag access as opcode, length byte
 * and parameters using three encoders tried in turn. The three Decode methods check bit 0 of the
 * status and fill the response fields of the matching access object.
 */
package com.milerio.spec.rd5200;

import com.milerio.api.GFunction;
import com.milerio.basetype.UINT32;
import com.milerio.def.RFIDCOM_ICODE_SLI;
import com.milerio.def.TAG_CMD_CODING;
import com.milerio.iso15693.tagaccess.SpecCustomCommand;
import com.milerio.iso15693.tagaccess.SpecDestroy;
import com.milerio.iso15693.tagaccess.SpecEASAlaram;
import com.milerio.iso15693.tagaccess.SpecEASCheck;
import com.milerio.iso15693.tagaccess.SpecEnablePrivacy;
import com.milerio.iso15693.tagaccess.SpecGetBlockSecureSta;
import com.milerio.iso15693.tagaccess.SpecGetNxpSysInfo;
import com.milerio.iso15693.tagaccess.SpecGetRandomAndSetPwd;
import com.milerio.iso15693.tagaccess.SpecGetSysInfor;
import com.milerio.iso15693.tagaccess.SpecLockMultipleBlocks;
import com.milerio.iso15693.tagaccess.SpecLockPageProtection;
import com.milerio.iso15693.tagaccess.SpecLockPassword;
import com.milerio.iso15693.tagaccess.SpecPasswordProtect;
import com.milerio.iso15693.tagaccess.SpecPresetCounter;
import com.milerio.iso15693.tagaccess.SpecProtectPage;
import com.milerio.iso15693.tagaccess.SpecReadMultipleBlocks;
import com.milerio.iso15693.tagaccess.SpecReadSignature;
import com.milerio.iso15693.tagaccess.SpecWriteAFI;
import com.milerio.iso15693.tagaccess.SpecWriteDSFID;
import com.milerio.iso15693.tagaccess.SpecWriteEASID;
import com.milerio.iso15693.tagaccess.SpecWriteMultipleBlocks;
import com.milerio.iso15693.tagaccess.SpecWritePassword;
import com.milerio.reader.DriverRD5200;
import com.milerio.spec.SpecAIPInvenParamISO15693;
import com.milerio.spec.SpecAirProtocInvenParam;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecReadSingleBlock;
import com.milerio.spec.SpecTagAccess;
import com.milerio.spec.SpecWriteSingleBlock;
import com.milerio.spec.m201.AN_M201_APL_ISO15693;
import com.milerio.spec.tagaccess.CIT83128_TA_SpecActAu;
import com.milerio.spec.tagaccess.CIT83128_TA_SpecGetPara;
import com.milerio.spec.tagaccess.FM13HF_SpecCustomPadIOOff;
import com.milerio.transport.BufferPack;

/**
 * Extends the M201 ISO15693 layer: it overrides Inventory and EncodeInvenParam for the RD5200
 * frame layout and adds per-family encoders and decoders for tag access commands.
 */
public class AN_RD5200_APL_ISO15693  extends AN_M201_APL_ISO15693 
{

	/**
	 * Factory that returns a fresh instance on each call, so no instance shares the
	 * iso15693InvenParam field with another.
	 */
	public static AN_RD5200_APL_ISO15693 create()
	{
		return new AN_RD5200_APL_ISO15693();
	}
	
	/**
	 * Last ISO15693 parameter set that was sent with an inventory. It is passed to
	 * InventoryTransceive, and it keeps its value on calls that send no AIParam block.
	 */
	SpecAIPInvenParamISO15693 iso15693InvenParam = null;
	/**
	 * Sends one inventory request and returns the driver's result, -3 when the parameters are not
	 * ISO15693, or the EncodeInvenParam error code. The frame order is header, PID, flag byte,
	 * antenna block, AIParam block, then stop timeout. The flag bits match the INVEN_FLAG_*
	 * constants, and the reader relies on them to know which optional blocks follow.
	 */
	@Override
	public int Inventory(byte AIType,int mTimeout, SpecAirProtocInvenParam AIPInvnParm,SpecInvenParamSet otherParams)
	{
		// The unchecked cast requires m_reader to be an RD5200 driver.
		DriverRD5200 prdr = (DriverRD5200) m_reader;

		int iret = 0;
		// The lock guards the shared send buffer, and each return path below unlocks it before
		// leaving.
		prdr.m_syncLock.lock();
		// Clears data left over from earlier frames, so the header is the first thing in the
		// buffer.
		prdr.pbSnd.flush();
		
		//ISO15693
		if (AIPInvnParm instanceof SpecAIPInvenParamISO15693)
		{
			byte flag = 0;

			// Frame header written as a two-byte char value.
			prdr.pbSnd.WriteData((char)0x31AA);

			//1.PID
			prdr.pbSnd.WriteData(prdr.GetPID());
			
			//2,Work Mode Flag
			if(AIType == 0x02)
			{
				// AIType 2 sets only the continue bit, so no AIParam block and no stop timeout are
				// sent for it.
				flag = 0x01;
			} 
			else if(AIType == 0x01 || AIType == 0x03)
			{
				// AIType 1 and 3 build the flag from the optional blocks that are present. Any
				// other AIType leaves the flag at zero.
				if(prdr.Ant != null) flag |= 0x02;
				// This test always passes here, because the instanceof check above has already
				// ruled out null, so AIType 1 and 3 always carry AIParam.
				if(AIPInvnParm != null) flag |= 0x04;	//ProArgs
				if(otherParams.m_StopTrigger.m_enable)	flag |= 0x08;
				// The same flag is used for both types, so the 0x10 bit is the only difference
				// between AIType 3 and AIType 1.
				if(AIType == 0x03)flag |= 0x10;//upload tag log flag
			}
				
			prdr.pbSnd.WriteData(flag);
				
			//3,Inventory Antenna
			if (prdr.Ant != null)
			{
				// Bitmap buffer. Antenna n sets bit (n-1)%8 of byte (n+7)/8-1, so antenna 1 is bit
				// 0 of byte 0 and antenna 9 is bit 0 of byte 1.
				byte[] AntennaCfg = new byte[16];
				byte[] AntennaCopy = new byte[64];
				// The compact bitmap form is tried only when the antenna numbers are in
				// non-decreasing order, because the last entry must then be the highest antenna.
				boolean bSort = true;
				// A single antenna is sent as one byte with its number in the low bits under the
				// 0xC0 marker. For example, antenna 3 gives 0xC3.
				if(prdr.Ant.length == 1)
					prdr.pbSnd.WriteData((byte)(0xC0 | prdr.Ant[0]));
				else if(prdr.Ant.length > 1)
				{
					for(int i=0;i<prdr.Ant.length - 1;i++)
					{
						if(prdr.Ant[i] > prdr.Ant[i+1])
						{
							bSort = false;
							break;
						}
					}
					// For a sorted list, the bitmap is sized by the highest antenna number rather
					// than by the number of antennas.
					if(bSort)
					{
						System.arraycopy(prdr.Ant, 0, AntennaCopy, 0, prdr.Ant.length);
						// Bytes needed for a bitmap that reaches the highest antenna. For example,
						// Ant={1,2,3,9} gives (9+7)/8 = 2.
						final byte  antennaCfgSize = (byte)((AntennaCopy[prdr.Ant.length - 1] + 7)/8);
						// Send a bitmap of antennas when it is shorter than the plain list
						if(antennaCfgSize < (prdr.Ant.length))
						{
							// The counter is a byte, which is enough here because the list was
							// copied into a 64-byte array.
							byte i;
							for(i=0;i<prdr.Ant.length;i++)
							{
								AntennaCfg[(AntennaCopy[i]+7)/8-1] |= 1<<((AntennaCopy[i]-1)%8);
							}
							// Bitmap form: the highest antenna number comes first and tells the
							// reader how many bitmap bytes follow. {1,2,3,9} sends 9, 0x07, 0x01,
							// which is three bytes where the plain list would need five.
							prdr.pbSnd.WriteData(AntennaCopy[prdr.Ant.length - 1]);
							prdr.pbSnd.WriteData(AntennaCfg,0,antennaCfgSize);
						}
						else
						{
							// List form: 0x80 ORed with the count, then the raw numbers. {3,20}
							// needs a 3-byte bitmap, which is not shorter than 2 entries, so it
							// sends 0x82, 3, 20.
							prdr.pbSnd.WriteData((byte)(0x80 | prdr.Ant.length));
							prdr.pbSnd.WriteData(prdr.Ant, 0, prdr.Ant.length);
						}
					}
					else
					{
						// An unsorted list always uses the list form, so the bitmap path never
						// sees a highest antenna that is not last.
						prdr.pbSnd.WriteData((byte)(0x80 | prdr.Ant.length));
						prdr.pbSnd.WriteData(prdr.Ant, 0, prdr.Ant.length);
					}
				}
			}
				
			// The AIParam block is present only when bit 0x04 was set above, so in practice only
			// for AIType 1 and 3.
			if((flag & 0x04) > 0)	//AIParam
			{
				//4,Inventory AIParam
				prdr.pbSnd.WriteData((byte)1);	// AIP，0x01：ISO15693 ,ISO18000-3
				// The parameters are encoded into a separate pack so that an encoding error
				// returns before anything partial reaches the send buffer.
				BufferPack pack = new BufferPack(1024);
				iret = EncodeInvenParam(AIPInvnParm, pack);
				if(iret != 0) {
					prdr.m_syncLock.unlock();
					return iret;
				}
				prdr.pbSnd.WriteData(pack.GetReadtableBuffer(), 0, pack.readable_length());
				// Remembered so that InventoryTransceive can parse any inventory-read data against
				// the same settings.
				iso15693InvenParam = (SpecAIPInvenParamISO15693) AIPInvnParm;
			}
			if((flag & 0x08) > 0)
			{
				// The stop-trigger timeout is sent as a four-byte int after the optional blocks.
				prdr.pbSnd.WriteData((int)otherParams.m_StopTrigger.m_timeout);
				// The receive wait is the reader's own stop time plus 200, so the host keeps
				// listening past the moment the reader stops. For example, a timeout of 5000 gives
				// a wait of 5200.
				mTimeout = (int)(otherParams.m_StopTrigger.m_timeout + 200);
			}
			
			iret = prdr.InventoryTransceive(prdr.pbSnd, mTimeout, iso15693InvenParam);
			prdr.m_syncLock.unlock();
			return iret;
		}
		prdr.m_syncLock.unlock();
		return -3;
	}

	/**
	 * Writes the ISO15693 inventory options into pack: a flag byte, then the AFI, slot, read and
	 * write sections in flag-bit order. It returns 0, -3 when spec is null, or -9 when more than
	 * MAX_INVEN_WRITE_CMD_CNT accesses are queued. On -9 the pack is left partly written, and
	 * Inventory discards it.
	 */
	@Override
	public int EncodeInvenParam(final SpecAirProtocInvenParam spec, BufferPack pack)
	{
		// The cast passes null through, so the null check that follows still works.
		SpecAIPInvenParamISO15693 iso15693Spec = (SpecAIPInvenParamISO15693)spec;
		if (iso15693Spec == null)
		{
			return -3;
		}

		byte flag = 0;
		if (iso15693Spec.m_enableAFI) flag |= ISO15693_INVEN_FLAG_AFI_EN;
		// Only 1 and 16 slots enable the slot section. Any other slotType leaves the reader's
		// default slot setting unchanged.
		if ((iso15693Spec.m_slotType == 1)||(iso15693Spec.m_slotType == 16)) flag |= ISO15693_INVEN_FLAG_SLOT_EN;
		if (iso15693Spec.m_enInventoryRead) flag |= ISO15693_INVEN_FLAG_READ_EN;
		if (iso15693Spec.m_accessSet.GetCount() > 0) flag |= ISO15693_INVEN_FLAG_WRITE_EN;
		
		pack.WriteData(flag);

		if ((flag & ISO15693_INVEN_FLAG_AFI_EN)> 0)
		{
			pack.WriteData(iso15693Spec.m_AFI);
		}

		if ((flag & ISO15693_INVEN_FLAG_SLOT_EN)> 0)
		{
			byte slot = 0;
			switch (iso15693Spec.m_slotType)
			{
			case 1:
				slot = 0;
				break;
			case 16:
				slot = 1;
				break;
			default:
				break;
			}
			pack.WriteData(slot);
		}
		

		if ((flag & ISO15693_INVEN_FLAG_READ_EN)> 0)
		{
			// Only the first entry of each read array is sent: the start as a two-byte char and
			// the length as one byte.
			pack.WriteData((char)iso15693Spec.m_readParam.startByte[0]);

			pack.WriteData((byte)iso15693Spec.m_readParam.bytestToRead[0]);
		}

		if ((flag & ISO15693_INVEN_FLAG_WRITE_EN) > 0)
		{
		
			if (iso15693Spec.m_accessSet.GetCount() > MAX_INVEN_WRITE_CMD_CNT)
			{
				return -9;
			}

			// The count byte comes before the commands, and the reader uses it to know how many
			// opcode/length records follow.
			pack.WriteData((byte)iso15693Spec.m_accessSet.GetCount());

			// Walks the singly linked access list through m_next until null, in list order.
			for (SpecTagAccess p = iso15693Spec.m_accessSet.m_TagAccessList; p != null; p = (SpecTagAccess)p.m_next)
			{
				// Each access gets its own scratch pack, which is then appended to the main pack.
				BufferPack t_pack = new BufferPack(256);
				All_EncodeTagAccessSpec(p, t_pack);
				pack.WriteData(t_pack);
			}
		}

		return 0;
	}

	/**
	 * Returns true as soon as one encoder recognizes the access code.
	 */
	private boolean All_EncodeTagAccessSpec(SpecTagAccess access,BufferPack pack)
	{
		boolean ret = false;
		// The standard ISO15693 codes are tried first, the ICODE SLI codes next and the FM13HF
		// codes last, so the sets of access codes must not overlap.
		if(ISO15693_EncodeTagAccessSpec(access, pack)) return true;
		if(ICODESLI_EncodeTagAccessSpec(access, pack)) return true;
		if(FM13HF_EncodeTagAccessSpec(access, pack)) return true;
		return ret;
	}
	
	/**
	 * Writes one ISO15693 access as opcode, a length byte counting the parameter bytes that
	 * follow, then the parameters. Char casts write two-byte fields, as the lengths show: read
	 * single block is 1 flag byte + 2 address bytes = 3. Returns false for codes it does not
	 * handle.
	 */
	public boolean ISO15693_EncodeTagAccessSpec(SpecTagAccess access,BufferPack pack)
	{
		if(access.m_AccessCode == 0L)
		{
			pack.WriteData(TAG_CMD_ISO15693_RESET);
			pack.WriteData((byte)0);
		}
		else if(access.m_AccessCode == 10L)
		{
			SpecReadSingleBlock p = (SpecReadSingleBlock)access;
			
			pack.WriteData(TAG_CMD_ISO15693_READ_SINGLE_BLOCK);
			pack.WriteData((byte)3);
			pack.WriteData((byte)(p.m_reqReadSecSta?1:0));
			pack.WriteData((char)p.m_reqStartAddr);
		}
		else if(access.m_AccessCode == 11L)
		{
			SpecWriteSingleBlock p = (SpecWriteSingleBlock)access;
			pack.WriteData(TAG_CMD_ISO15693_WRITE_SINGLE_BLOCK);
			// The length covers the 2-byte start block plus the block data. For example, one
			// 4-byte block gives 6.
			pack.WriteData((byte)(2 + p.m_reqBlocksData.readable_length()));
			pack.WriteData((char)p.m_reqStartBlock);
			pack.WriteData(p.m_reqBlocksData);
		}
		else if(access.m_AccessCode == 1L)
		{
			SpecReadMultipleBlocks p = (SpecReadMultipleBlocks)access;
			
			pack.WriteData(TAG_CMD_ISO15693_READ_MULTIPLE_BLOCKS);
			pack.WriteData((byte)5);
			pack.WriteData((byte)(p.m_reqReadSecSta?1:0));
			pack.WriteData((char)p.m_reqStartAddr);
			pack.WriteData((char)p.m_reqNumBlkToRead);
		}
		else if(access.m_AccessCode == 2L)
		{
			SpecWriteMultipleBlocks p = (SpecWriteMultipleBlocks)access;
			pack.WriteData(TAG_CMD_ISO15693_WRITE_MULTIPLE_BLOCKS);
			// The length covers 2 bytes for the start, 2 bytes for the count, and the data, so two
			// 4-byte blocks give 12.
			pack.WriteData((byte)(4 + p.m_reqBlocksData.readable_length()));
			pack.WriteData((char)p.m_reqStartBlock);
			pack.WriteData((char)p.m_reqNumOfBlockToWrite);
			pack.WriteData(p.m_reqBlocksData);
		}
		else if(access.m_AccessCode == 9L)
		{
			SpecLockMultipleBlocks p = (SpecLockMultipleBlocks)access;
			
			pack.WriteData(TAG_CMD_ISO15693_LOCK_MULTIPLE_BLOCKS);
			pack.WriteData((byte)4);
			pack.WriteData((char)p.m_reqStartBlock);
			pack.WriteData((char)p.m_reqNumOfBlock);
		}
		else if(access.m_AccessCode == 3L)
		{
			SpecWriteAFI p = (SpecWriteAFI)access;
			pack.WriteData(TAG_CMD_ISO15693_WRITE_AFI);
			pack.WriteData((byte)1);
			pack.WriteData(p.m_AFI);
		}
		else if(access.m_AccessCode == 4L)
		{
			pack.WriteData(TAG_CMD_ISO15693_LCOK_AFI);
			pack.WriteData((byte)0);
		}
		else if(access.m_AccessCode == 5L)
		{
			SpecWriteDSFID p = (SpecWriteDSFID)access;
			pack.WriteData(TAG_CMD_ISO15693_WRITE_DSFID);
			pack.WriteData((byte)1);
			pack.WriteData(p.m_DSFID);
		}
		else if(access.m_AccessCode == 6L)
		{
			pack.WriteData(TAG_CMD_ISO15693_LOCK_DSFID);
			pack.WriteData((byte)0);
		}
		else if(access.m_AccessCode == 7L)
		{
			pack.WriteData(TAG_CMD_ISO15693_GET_SYSTEM_INFO);
			pack.WriteData((byte)0);
		}
		else if(access.m_AccessCode == 8L)
		{
			SpecGetBlockSecureSta p = (SpecGetBlockSecureSta)access;
			
			pack.WriteData(TAG_CMD_ISO15693_GET_MULTIPLE_BLOCKS_STATUS);
			pack.WriteData((byte)4);
			pack.WriteData((char)p.m_reqStartAddr);
			pack.WriteData((char)p.m_reqNumBlocks);
		}
		else if(access.m_AccessCode == 14L)
		{
			// Embedded custom command. The mode bits decide which optional fields follow the mode
			// and receive-count fields.
			SpecCustomCommand p = (SpecCustomCommand)access;
			
			int reqSize = p.m_reqData.readable_length();
			boolean bM302 = false;
			boolean bEWT = false;

			// Base length 4 plus the payload. Mode bit 0 alone adds the one-byte 302 field, and
			// bits 0 and 1 together add the two-byte EWT field instead. For example, mode 0x03
			// with a 3-byte payload gives 4+3+2 = 9.
			byte msgLen = (byte)(4 + reqSize);
			if(((p.m_mode & 0x01) > 0) && ((p.m_mode & 0x02) == 0))
			{
				bM302 = true;
				msgLen ++;
			}
			if(((p.m_mode & 0x01) > 0) && ((p.m_mode & 0x02) > 0))
			{
				bEWT = true;
				msgLen += 2;
			}
			
			pack.WriteData(TAG_CMD_EMBEDDED_CUSTOM);
			pack.WriteData(msgLen);
			pack.WriteData(p.m_mode); 
			pack.WriteData(p.m_recvCount);
			if(bM302)
			    pack.WriteData(p.m_302);
			if(bEWT)
			{
			    pack.WriteData((char)p.m_ewt);
			}
			pack.WriteData(p.m_command);
			// The payload size is sent as its own byte just before the payload bytes.
			pack.WriteData((byte)reqSize);
			if (reqSize > 0)
				pack.WriteData(p.m_reqData.GetReadtableBuffer(), 0, reqSize);
		}
		else
			return false;
		return true;
	}
	
	/**
	 * Encodes the ICODE SLI and EAS accesses in the same opcode, length and parameter layout.
	 * Codes 163 and 166 both send the EAS check opcode; they differ only in how the reply is
	 * decoded.
	 */
	public boolean ICODESLI_EncodeTagAccessSpec(SpecTagAccess pAccess, BufferPack frm)
	{
		if(pAccess.m_AccessCode == 160L)
		{
			frm.WriteData(TAG_CMD_ISO15693_ENABLE_EAS);
			frm.WriteData((byte)0);
		}
		else if(pAccess.m_AccessCode == 161L)
		{
			frm.WriteData(TAG_CMD_ISO15693_DISABLE_EAS);
			frm.WriteData((byte)0);
		}
		else if(pAccess.m_AccessCode == 162L)
		{
			frm.WriteData(TAG_CMD_ISO15693_LOCK_EAS);
			frm.WriteData((byte)0);
		}
		else if(pAccess.m_AccessCode == 166L)
		{
			frm.WriteData(TAG_CMD_ISO15693_EAS_CHECK);
			frm.WriteData((byte)0);
		}
		else if(pAccess.m_AccessCode == 172L)
		{
			SpecGetRandomAndSetPwd p = (SpecGetRandomAndSetPwd)pAccess;
			frm.WriteData(TAG_CMD_ICODESLI_SET_PASSWORD);
			// Length 6 is the password number, a zero byte, and 4 password bytes.
			frm.WriteData((byte)6);
			frm.WriteData(p.m_reqPwdNo);
			frm.WriteData((byte)0);
			frm.WriteData(p.m_reqPwd);
		}
		else if(pAccess.m_AccessCode == 169L)
		{
			SpecWritePassword p = (SpecWritePassword)pAccess;
			frm.WriteData(TAG_CMD_ICODESLI_WRITE_PASSWORD);
			// Length 5 is the password number plus 4 password bytes, with no zero byte between
			// them, unlike set password.
			frm.WriteData((byte)5);
			frm.WriteData(p.m_reqPwdNo);
			frm.WriteData(p.m_reqPwd);
		}
		else if(pAccess.m_AccessCode == 170L)
		{
			SpecLockPassword p = (SpecLockPassword)pAccess;
			frm.WriteData(TAG_CMD_ICODESLI_LOCK_PASSWORD);
			frm.WriteData((byte)1);
			frm.WriteData(p.m_reqPwdNo);
		}
		else if(pAccess.m_AccessCode == 171L)
		{
			SpecPasswordProtect p = (SpecPasswordProtect)pAccess;
			frm.WriteData(TAG_CMD_ICODESLI_PASSWORD_PROTECT);
			frm.WriteData((byte)1);
			frm.WriteData(p.m_reqBandType);
		}
		else if(pAccess.m_AccessCode == 173L)
		{
			SpecWriteEASID p = (SpecWriteEASID)pAccess;
			frm.WriteData(TAG_CMD_ICODESLI_WRITE_EAS_ID);
			frm.WriteData((byte)4);
			frm.WriteData((long)p.m_reqEASID);
		}
		else if(pAccess.m_AccessCode == 174L)
		{
			frm.WriteData(TAG_CMD_ICODESLI_GET_NXP_SYS_INFOR);
			frm.WriteData((byte)0);
		}
		else if(pAccess.m_AccessCode == 175L)
		{
			frm.WriteData(TAG_CMD_ICODESLI_READ_SIGNATURE);
			frm.WriteData((byte)0);
		}
		else if(pAccess.m_AccessCode == 176L)
		{
			frm.WriteData(TAG_CMD_ICODESLI_ENABLE_64BIT_PWD);
			frm.WriteData((byte)0);
		}
		else if(pAccess.m_AccessCode == 177L)
		{
			SpecProtectPage p = (SpecProtectPage)pAccess;
			frm.WriteData(TAG_CMD_ICODESLI_PROTECT_PAGE);
			// Length 3 is the two-byte page pointer plus one condition byte.
			frm.WriteData((byte)3);
			frm.WriteData((char)p.m_reqPPPointer);
			frm.WriteData(p.m_reqPPCondition);
		}
		else if(pAccess.m_AccessCode == 178L)
		{
			SpecLockPageProtection p = (SpecLockPageProtection)pAccess;
			frm.WriteData(TAG_CMD_ICODESLI_LOCK_PAGE_PROTECTION);
			frm.WriteData((byte)2);
			frm.WriteData((char)p.m_reqPageAddr);
		}
		else if(pAccess.m_AccessCode == 179L)
		{
			SpecDestroy p = (SpecDestroy)pAccess;
			frm.WriteData(TAG_CMD_ICODESLI_DESTROY);
			// Destroy and enable privacy share a layout: a zero byte followed by the 4-byte
			// password.
			frm.WriteData((byte)5);
			frm.WriteData((byte)0);
			frm.WriteData(p.m_reqPwd);
		}
		else if(pAccess.m_AccessCode == 180L)
		{
			SpecEnablePrivacy p = (SpecEnablePrivacy)pAccess;
			frm.WriteData(TAG_CMD_ICODESLI_ENABLE_PRIVACY);
			frm.WriteData((byte)5);
			frm.WriteData((byte)0);
			frm.WriteData(p.m_reqPwd);
		}
		else if(pAccess.m_AccessCode == 181L)
		{
			SpecPresetCounter p = (SpecPresetCounter)pAccess;
			frm.WriteData(TAG_CMD_ICODESLI_PRESET_COUNTER);
			// Length 3 is the two-byte initial counter value plus a flag byte for read password
			// protection.
			frm.WriteData((byte)3);
			frm.WriteData((char)p.m_reqInitCnt);
			frm.WriteData((byte)(p.m_reqReadPwdProtect?1:0));
		}
		else if(pAccess.m_AccessCode == 182L)
		{
			frm.WriteData(TAG_CMD_ICODESLI_INCREMENT_COUNTER);
			frm.WriteData((byte)0);
		}
		else if(pAccess.m_AccessCode == 163L)
		{
			frm.WriteData(TAG_CMD_ISO15693_EAS_CHECK);
			frm.WriteData((byte)0);
		}
		else
			return false;
		return true;
	}
	
	/**
	 * Encodes the CIT83128 and FM13HF accesses. The access codes are compared as long values,
	 * while the opcodes written are the one-byte-range char constants.
	 */
	public boolean FM13HF_EncodeTagAccessSpec(SpecTagAccess pAccess, BufferPack frm)
	{
		if(pAccess.m_AccessCode == TAG_CMD_CODING.CIT83128_ACC_GETSECPARA)
		{
			CIT83128_TA_SpecGetPara pCit83128SpecGetPara = (CIT83128_TA_SpecGetPara)pAccess;
			frm.WriteData(TAG_CMD_CIT83128_GET_SEC_PARA);
			// Declared length 2, then the two parameter bytes: a fixed 4 and the read-special-byte
			// flag.
			frm.WriteData((byte)2);
			frm.WriteData((byte)4);
			frm.WriteData((byte)(pCit83128SpecGetPara.m_reqReadSpecByte?1:0));
		}
		else if(pAccess.m_AccessCode == TAG_CMD_CODING.CIT83128_ACC_ACTAU)
		{
			CIT83128_TA_SpecActAu pCit83128SpecActAu = (CIT83128_TA_SpecActAu)pAccess;
			frm.WriteData(TAG_CMD_CIT83128_ACT_AU);
			frm.WriteData((byte)4);
			frm.WriteData(pCit83128SpecActAu.m_reqRR);
		}
		else if(pAccess.m_AccessCode == FM13HF_CMD_PAD_IO_ONFF)
		{
			FM13HF_SpecCustomPadIOOff pFm13hfSpecCustomPadIOOff = (FM13HF_SpecCustomPadIOOff)pAccess;
			frm.WriteData(TAG_CMD_FM13HF_PAD_IO_ONFF);
			frm.WriteData((byte)2);
			frm.WriteData(pFm13hfSpecCustomPadIOOff.m_ledCfg1);
			frm.WriteData(pFm13hfSpecCustomPadIOOff.m_ledCfg2);
		}
		else
			return false;
		return true;
	}
	
	/**
	 * Decodes replies for the accesses that FM13HF_EncodeTagAccessSpec builds. Only bit 0 of sta
	 * counts as the error flag, and when it is set the method returns -17. Unknown codes return
	 * -7.
	 */
	public int FM13HF_DecodeTagAccessSpec(BufferPack src, char opc, long sta, SpecTagAccess pAccess)
	{
		byte status = (byte)(sta & 0x0001);
		if(TAG_CMD_CODING.CIT83128_ACC_GETSECPARA == pAccess.m_AccessCode)
		{
			if(status != 0)	return -17;
			CIT83128_TA_SpecGetPara pCit83128SpecGetPara = (CIT83128_TA_SpecGetPara)pAccess;
			// The reply is 4 bytes, or 5 bytes when the special byte was requested, which mirrors
			// the flag sent by the encoder.
			int blkLen = 4;
			if(pCit83128SpecGetPara.m_reqReadSpecByte)	blkLen++;
			src.ReadData(pCit83128SpecGetPara.m_respSecData, blkLen);
		}
		else if(TAG_CMD_CODING.CIT83128_ACC_ACTAU == pAccess.m_AccessCode)
		{
			if(status != 0)	return -17;
			CIT83128_TA_SpecActAu pCit83128SpecActAu = (CIT83128_TA_SpecActAu)pAccess;
			src.ReadData(pCit83128SpecActAu.m_respToken, 8);
		}
		else if(FM13HF_CMD_PAD_IO_ONFF == pAccess.m_AccessCode)
		{
			if(status != 0)	return -17;
		}
		else
			return -7;
		return 0;
	}
	
	/**
	 * Decodes ISO15693 access replies from src into the response fields of the access object. It
	 * returns -17 when bit 0 of sta is set, -27 when get-system-info data is too short, and -7 for
	 * codes it does not handle.
	 */
	public int ISO15693_DecodeTagAccessSpec(BufferPack src, char opc, long sta, SpecTagAccess pAccess)
	{
		byte status = (byte)(sta & 0x0001);
		if(0 == pAccess.m_AccessCode)
		{
			if(status != 0)	return -17;
		}
		else if(10L == pAccess.m_AccessCode)
		{
			if(status != 0)	return -17;
			SpecReadSingleBlock p = (SpecReadSingleBlock)pAccess;
			// Data is appended to m_respBlocksData, so a reused access object keeps its earlier
			// contents.
			if(src.readable_length() > 0)
			    p.m_respBlocksData.WriteData(src);
		}
		else if(11L == pAccess.m_AccessCode)
		{
			if(status != 0)	return -17;
		}
		else if(1L == pAccess.m_AccessCode)
		{
			if(status != 0)	return -17;
			SpecReadMultipleBlocks p = (SpecReadMultipleBlocks)pAccess;
			if(src.readable_length() > 0)
			{
				p.m_respBlocksData.WriteData(src);
				// Each block carries an extra security status byte when requested
				if(p.m_reqReadSecSta)
				{
					// The block count is derived from the total length, assuming 4-byte blocks
					// plus an optional security status byte each. For example, 20 bytes with
					// security status gives 4 blocks, and without it gives 5. Because the data is
					// appended, the count covers everything held so far.
					p.m_respNumRead = p.m_respBlocksData.readable_length() / 5;
				}
				else
				{
					p.m_respNumRead = p.m_respBlocksData.readable_length() / 4;
				}
			}
		}
		else if(2L == pAccess.m_AccessCode)
		{
			if(status != 0)	return -17;
		}
		else if(9L == pAccess.m_AccessCode)
		{
			if(status != 0)	return -17;
		}
		else if(3L == pAccess.m_AccessCode)
		{
			if(status != 0)	return -17;
		}
		else if(4L == pAccess.m_AccessCode)
		{
			if(status != 0)	return -17;
		}
		else if(5L == pAccess.m_AccessCode)
		{
			if(status != 0)	return -17;
		}
		else if(6L == pAccess.m_AccessCode)
		{
			if(status != 0)	return -17;
		}
		else if(7L == pAccess.m_AccessCode)
		{
			if(status != 0)	return -17;
			SpecGetSysInfor p = (SpecGetSysInfor)pAccess;
			if(src.readable_length() < 1)	return -27;
			// The info-flag byte says which optional fields follow the 8-byte UID, in the order
			// DSFID, AFI, memory size, IC reference.
			byte opt = src.ReadData();
			if(src.readable_length() < 8)	return -27;
			
			byte[] uid = new byte[8];
			src.ReadData(uid, 8);
			// The UID arrives in the opposite byte order to the one stored in m_respUID, so it is
			// reversed before the copy.
			GFunction.BytesReverse(uid, 8);
			System.arraycopy(uid, 0, p.m_respUID, 0, 8);
			
			if((opt & 0x01) > 0)
			{
				if(src.readable_length() < 1)	return -27;
				p.m_respDSFID = src.ReadData();
			}
			if((opt & 0x02) > 0)
			{
				if(src.readable_length() < 1)	return -27;
				p.m_respAFI = src.ReadData();
			}
			if((opt & 0x04) > 0)
			{
				if(src.readable_length() < 2)	return -27;
				// The tag reports the block count and block size minus one. A raw count of 0x1B
				// gives 28 blocks, and a raw size of 0x03 gives 4-byte blocks. The 0xFF mask keeps
				// counts above 127 from turning negative.
				p.m_respTotalBlockNum = src.ReadData() & 0xFF;
				p.m_respTotalBlockNum += 1;
				p.m_respSizeOfBlock = (byte)(src.ReadData() + 1);
			}
			if((opt & 0x08) > 0)
			{
				if(src.readable_length() < 1)	return -27;
				p.m_respICRef = src.ReadData();
			}
		}
		else if(8L == pAccess.m_AccessCode)
		{
			if(status != 0)	return -17;
			SpecGetBlockSecureSta p = (SpecGetBlockSecureSta)pAccess;
			p.m_respSecStaData.WriteData(src);
		}
		else if(14L == pAccess.m_AccessCode)
		{
			if(status != 0)	return -17;
			SpecCustomCommand p = (SpecCustomCommand)pAccess;
			p.m_respData.WriteData(src);
		}
		else
			return -7;
		return 0;
	}
	
	/**
	 * Decodes ICODE SLI and EAS replies using the same status and error-code rules as the ISO15693
	 * decoder.
	 */
	public int ICODESLI_DecodeTagAccessSpec(BufferPack src, char opc, long sta, SpecTagAccess pAccess)
	{
		byte status = (byte)(sta & 0x0001);
		if(160L == pAccess.m_AccessCode)
		{
			if(status != 0)	return -17;
		}
		else if(161L == pAccess.m_AccessCode)
		{
			if(status != 0)	return -17;
		}
		else if(162L == pAccess.m_AccessCode)
		{
			if(status != 0)	return -17;
		}
		else if(166L == pAccess.m_AccessCode)
		{
			SpecEASCheck p = (SpecEASCheck)pAccess;
			// EAS check never fails. A clear status bit is reported as flag 1 and a set bit as
			// flag 0, so the result is read from m_respFlag rather than from the return value.
			if(status == 0)
			    p.m_respFlag = 1;
			else
				p.m_respFlag = 0;
		}
		else if(172L == pAccess.m_AccessCode)
		{
			if(status != 0)	return -17;
		}
		else if(169L == pAccess.m_AccessCode)
		{
			if(status != 0)	return -17;
		}
		else if(170L == pAccess.m_AccessCode)
		{
			if(status != 0)	return -17;
		}
		else if(171L == pAccess.m_AccessCode)
		{
			if(status != 0)	return -17;
		}
		else if(173L == pAccess.m_AccessCode)
		{
			if(status != 0)	return -17;
		}
		else if(174L == pAccess.m_AccessCode)
		{
			if(status != 0)	return -17;
			SpecGetNxpSysInfo p = (SpecGetNxpSysInfo)pAccess;
			// Needs 7 bytes: page-protection pointer, conditions, lock bits, then 4 feature-flag
			// bytes read into a UINT32.
			if(src.readable_length() < (1 + 1 + 1 + 4))	return -27;
			p.m_respPPPointer = src.ReadData();
			p.m_respPPConditions = src.ReadData();
			p.m_respLockBits = src.ReadData();
			UINT32 t_val = new UINT32(0);
			src.ReadData(t_val);
			p.m_respFeatureFlags = t_val.getValue();
		}
		else if(175L == pAccess.m_AccessCode)
		{
			if(status != 0)	return -17;
			SpecReadSignature p = (SpecReadSignature)pAccess;
			if(src.readable_length() < 32)	return -27;
			src.ReadData(p.m_respSignature, 32);
		}
		else if(176L == pAccess.m_AccessCode)
		{
			if(status != 0)	return -17;
		}
		else if(177L == pAccess.m_AccessCode)
		{
			if(status != 0)	return -17;
		}
		else if(178L == pAccess.m_AccessCode)
		{
			if(status != 0)	return -17;
		}
		else if(179L == pAccess.m_AccessCode)
		{
			if(status != 0)	return -17;
		}
		else if(180L == pAccess.m_AccessCode)
		{
			if(status != 0)	return -17;
		}
		else if(181L == pAccess.m_AccessCode)
		{
			if(status != 0)	return -17;
		}
		else if(182L == pAccess.m_AccessCode)
		{
			if(status != 0)	return -17;
		}
		else if(163L == pAccess.m_AccessCode)
		{
			if(status != 0)	return -17;
			SpecEASAlaram p = (SpecEASAlaram)pAccess;
			// A set status bit fails first. Otherwise the response is filled with 32 bytes from
			// the RFIDCOM_ICODE_SLI.EAS_DATA table, not from src.
			p.m_respEASData.WriteData(RFIDCOM_ICODE_SLI.EAS_DATA, 0, 32);
		}
		else
			return -7;
		return 0;
	}
	
	/**
	 * Opcode for access code 14. What follows it depends on the mode bits, as built in
	 * ISO15693_EncodeTagAccessSpec.
	 */
	public static final char TAG_CMD_EMBEDDED_CUSTOM = 0x00;//Embedded command
	
	public static final char TAG_CMD_ISO15693_RESET = 0x01;//reset to Ready
	public static final char TAG_CMD_ISO15693_READ_SINGLE_BLOCK = 0x02;//read single Block
	public static final char TAG_CMD_ISO15693_WRITE_SINGLE_BLOCK = 0x03;//Write single Block
	public static final char TAG_CMD_ISO15693_READ_MULTIPLE_BLOCKS = 0x04;//Read Multiple Blocks
	public static final char TAG_CMD_ISO15693_WRITE_MULTIPLE_BLOCKS = 0x05;//Write multiple blocks
	public static final char TAG_CMD_ISO15693_LOCK_MULTIPLE_BLOCKS = 0x06;//Lock Multiple blocks
	public static final char TAG_CMD_ISO15693_WRITE_AFI = 0x07;//Write AFI
	public static final char TAG_CMD_ISO15693_LCOK_AFI = 0x08;//lock AFI
	public static final char TAG_CMD_ISO15693_WRITE_DSFID = 0x09;//write DSFID
	public static final char TAG_CMD_ISO15693_LOCK_DSFID = 0x0A;//Lock DSFID
	public static final char TAG_CMD_ISO15693_GET_SYSTEM_INFO = 0x0B;//get system information
	public static final char TAG_CMD_ISO15693_GET_MULTIPLE_BLOCKS_STATUS = 0x0C;//Get multiple blocks status
	public static final char TAG_CMD_ISO15693_ENABLE_EAS = 0x0D;//Enable the EAS mode 
	public static final char TAG_CMD_ISO15693_DISABLE_EAS = 0x0E;//Disable the EAS mode
	public static final char TAG_CMD_ISO15693_LOCK_EAS = 0x0F;//Lock the EAS mode
	public static final char TAG_CMD_ISO15693_EAS_CHECK = 0x10;//EAS check
	
	public static final char TAG_CMD_ICODESLI_SET_PASSWORD = 0x11;//Set password
	public static final char TAG_CMD_ICODESLI_WRITE_PASSWORD = 0x12;//Write password
	public static final char TAG_CMD_ICODESLI_LOCK_PASSWORD = 0x13;//Lock password
	public static final char TAG_CMD_ICODESLI_PASSWORD_PROTECT = 0x14;//Password protect the AFI or DSFID
	public static final char TAG_CMD_ICODESLI_WRITE_EAS_ID = 0x15;//Write EAS ID
	public static final char TAG_CMD_ICODESLI_GET_NXP_SYS_INFOR = 0x16;//Get NXP system information
	public static final char TAG_CMD_ICODESLI_READ_SIGNATURE = 0x17;//Read signature
	public static final char TAG_CMD_ICODESLI_ENABLE_64BIT_PWD = 0x18;//Enable 64 bit password protection
	public static final char TAG_CMD_ICODESLI_PROTECT_PAGE = 0x19;//Program protection condition of one or more pages
	public static final char TAG_CMD_ICODESLI_LOCK_PAGE_PROTECTION = 0x1A;//Lock page protection
	public static final char TAG_CMD_ICODESLI_DESTROY = 0x1B;//Destroy
	public static final char TAG_CMD_ICODESLI_ENABLE_PRIVACY = 0x1C;//Enable privacy
	public static final char TAG_CMD_ICODESLI_PRESET_COUNTER = 0x1D;//Preset counter
	public static final char TAG_CMD_ICODESLI_INCREMENT_COUNTER = 0x1E;//Increment counter
	public static final char TAG_CMD_ICODESLI_DESTROY_L = 0x1F;//Destroy
	public static final char TAG_CMD_ICODESLI_ENABLE_PRIVACY_L = 0x20;//Enable privacy
	
	public static final char TAG_CMD_STM24LR_WRITE_SECTOR_PASSWORD = 0x21;//Custom Command: Write Sector Password
	public static final char TAG_CMD_STM24LR_LOCK_SECTOR = 0x22;//Custom Command: Lock Sector
	public static final char TAG_CMD_STM24LR_PRESENT_SECTOR_PASSWORD = 0x23;//Custom Command: Present Sector Password
	public static final char TAG_CMD_STM24LR_READ_CFG = 0x24;//Custom Command: Read Configuration
	public static final char TAG_CMD_STM24LR_WRITE_EHCFG = 0x25;//Custom Command: Write Ehcfg
	public static final char TAG_CMD_STM24LR_WRITE_DOCFG = 0x26;//Custom Command: Write Docfg
	public static final char TAG_CMD_STM24LR_SET_RSTEHEN = 0x27;//Custom Command: Set Rsteh En
	public static final char TAG_CMD_STM24LR_CHECK_EHEN = 0x28;//Custom Command: Check Eh En
	
	public static final char TAG_CMD_CIT83128_GET_SEC_PARA = 0x29;//Custom Command: Get Security Parameters
	public static final char TAG_CMD_CIT83128_ACT_AU = 0x2A;//Custom Command: Act Au
	public static final char TAG_CMD_CIT83128_INIT_MEM = 0x2B;//Custom Command: InitMem
	
	/**
	 * The value compared with m_AccessCode. TAG_CMD_FM13HF_PAD_IO_ONFF below is the opcode written
	 * to the frame for it.
	 */
	public static final long FM13HF_CMD_PAD_IO_ONFF = 0x0090000B;//Custom Command: Pad IO on/off
	public static final char TAG_CMD_FM13HF_PAD_IO_ONFF = 0x2C;//Custom Command: Pad IO on/off
	
	/**
	 * Bit values of the inventory flag byte. Inventory writes the same values as literals, so the
	 * two must stay in step.
	 */
	public static final byte INVEN_FLAG_CONTINUE = 0x01;     //flag : Continue，  Disable / Enable
	public static final byte INVEN_FLAG_ANTENNA = 0x02;     //flag : AntennaCfg，Disable / Enable
	public static final byte INVEN_FLAG_AIP = 0x04;         //flag : AIParam，   Disable / Enable
	public static final byte INVEN_FLAG_MAXTIME = 0x08;     //flag : Max-timeout，Disable / Enable
	public static final byte INVEN_FLAG_B_KEEP = 0x10;	  //flag : keep，    Disable / Enable
	
	/**
	 * Bit values of the flag byte written by EncodeInvenParam. The sections after the flag byte
	 * appear in the order of these bits.
	 */
	public static final byte ISO15693_INVEN_FLAG_AFI_EN    = 0x01;      //Enable AFI Filter When Inventory ISO15693 Tag
	public static final byte ISO15693_INVEN_FLAG_SLOT_EN   = 0x02;      //Sets The Number Of Slots When Inventory ISO15693 Tag
	public static final byte ISO15693_INVEN_FLAG_READ_EN   = 0x04;      //Enable to read a label after the get the label
	public static final byte ISO15693_INVEN_FLAG_WRITE_EN   = 0x08;      //Write the label behind the enabling tag
	
	/**
	 * EncodeInvenParam rejects more queued accesses than this with -9.
	 */
	public static final byte MAX_INVEN_WRITE_CMD_CNT			=5;

}
