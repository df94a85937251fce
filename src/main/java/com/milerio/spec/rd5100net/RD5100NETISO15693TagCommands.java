package com.milerio.spec.rd5100net;

import com.milerio.api.GFunction;
import com.milerio.iso15693.tagaccess.SpecGetSysInfor;
import com.milerio.iso15693.tagaccess.SpecLockMultipleBlocks;
import com.milerio.iso15693.tagaccess.SpecReadMultipleBlocks;
import com.milerio.iso15693.tagaccess.SpecWriteAFI;
import com.milerio.iso15693.tagaccess.SpecWriteDSFID;
import com.milerio.iso15693.tagaccess.SpecWriteMultipleBlocks;
import com.milerio.l0.L0_ISO15693_PICC;
import com.milerio.l0.L0_ISO15693_PICC_HANDLE;
import com.milerio.l0.L0_PICC;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.reader.DriverRD5100Net;
import com.milerio.spec.SpecConnPrmsISO15693;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecManageGPO;
import com.milerio.spec.SpecPresentPassword;
import com.milerio.spec.SpecReadConfiguration;
import com.milerio.spec.SpecReadDynamicConfiguration;
import com.milerio.spec.SpecReadSingleBlock;
import com.milerio.spec.SpecTagAccess;
import com.milerio.spec.SpecWriteConfiguration;
import com.milerio.spec.SpecWriteDynamicConfiguration;
import com.milerio.spec.SpecWriteSingleBlock;
import com.milerio.transport.BufferPack;
import com.milerio.utility.TagOperateHandle;

public class RD5100NETISO15693TagCommands {
	
	public static int TagAccess(L0_PICC_HANDLE h, SpecTagAccess tagAccess){
		int iret = -3;
		
		if (tagAccess.m_AccessCode == 0L) {
			iret = CmdReset(h, tagAccess);
		} else if (tagAccess.m_AccessCode == 7L) {
			iret = CmdGetSysinfo(h, tagAccess);
		} else if (tagAccess.m_AccessCode == 1L) {
			iret = CmdReadMultiBlks(h, tagAccess);
		} else if (tagAccess.m_AccessCode == 2L) {
			iret = CmdWriteMultiBlksUnlimited(h, tagAccess);
		} else if (tagAccess.m_AccessCode == 9L) {
			iret = CmdLockMultiBlksUnlimited(h, tagAccess);
		} else if (tagAccess.m_AccessCode == 5L) {
			iret = CmdWriteDSFID(h, tagAccess);
		} else if (tagAccess.m_AccessCode == 6L) {
			iret = CmdLockDSFID(h, tagAccess);
		} else if (tagAccess.m_AccessCode == 3L) {
			iret = CmdWriteAFI(h, tagAccess);
		} else if (tagAccess.m_AccessCode == 4L) {
			iret = CmdLockAFI(h, tagAccess);
		}else if (tagAccess.m_AccessCode == 160L)
		{
			iret = RD5100NETTagIcodesliCommands.CmdEnableEAS(h, tagAccess);
		}

		else if (tagAccess.m_AccessCode == 161L)
		{
			iret = RD5100NETTagIcodesliCommands.CmdDisableEAS(h, tagAccess);
		}

		else if (tagAccess.m_AccessCode == 162L)
		{
			iret = RD5100NETTagIcodesliCommands.CmdLockEAS(h, tagAccess);
		}

		else if (tagAccess.m_AccessCode == 166L)
		{
			iret = RD5100NETTagIcodesliCommands.CmdEASCheck(h, tagAccess);
		}
		
		return iret;
	}
	
	public static int Connect(L0_PICC picc, SpecConnectParams Params, TagOperateHandle hOut) {
		int iret = -1;
		SpecConnPrmsISO15693 iso15693prm = (SpecConnPrmsISO15693)Params;
		byte[] uid = new byte[8];
		
		byte addr_mode = iso15693prm.m_AddrMode;
		if (addr_mode == 1)
		{
			System.arraycopy(iso15693prm.m_UID, 0, uid, 0, 8);
			//UID数组逆转一次
			GFunction.BytesReverse(uid, 8);
		}
		else if (addr_mode == 0)
		{
			
		}
		else if (addr_mode == 2)
		{
			iret = -4;
		    return iret;
		}
		else
		{
			iret = -4;
			return iret;
		}

		L0_ISO15693_PICC_HANDLE h = L0_ISO15693_PICC_HANDLE.Create();
		if (h != null) {
			h.m_picc = picc;
			h.m_AddressMode = addr_mode;
			System.arraycopy(uid, 0, h.m_uid, 0, 8);
		}
		
		hOut.setTagHandle(h);
		iret = 0;
		
		return iret;
	}
	
	public static int Disconnect(L0_PICC_HANDLE h) {
		return 0;
	}
	

	
	private static int CmdReadMultiBlks(L0_PICC_HANDLE h, SpecTagAccess tagAccess){
		int iret1 = -1;
		
		if(h == null || tagAccess == null) {
			return -3;
		}
		
		SpecReadMultipleBlocks pAccess = (SpecReadMultipleBlocks)tagAccess;
		
		boolean read_sec = false;
		int blkno = 0;
		int num_of_blks = 0;
		int numToRead = 0;
		int totalNumRead = 0;
		
		blkno = pAccess.m_reqStartAddr;
		num_of_blks = pAccess.m_reqNumBlkToRead;
		read_sec = pAccess.m_reqReadSecSta;
		
		int numRead[] = new int[1];
		
		BufferPack datablocks = new BufferPack(1024);
		
		while(num_of_blks > 0) {
			numToRead = num_of_blks;
			if(numToRead > 8)
				numToRead = 8;
			numRead[0] = 0;
			iret1 = CmdReadMultiBlks(h, read_sec, blkno, numToRead, datablocks, numRead);
			if(iret1 != 0){
				return iret1;
			}
			
			blkno += numRead[0];
			num_of_blks -= numRead[0];
			totalNumRead += numRead[0];
			
			if(numRead[0] < numToRead)
				break;
			if(blkno >= ((L0_ISO15693_PICC)h.m_picc).GetBlocksCapacity())
				break;
		}
		
		pAccess.m_respNumRead = totalNumRead;
		pAccess.m_respBlocksData.WriteData(datablocks);
		
		return 0;
	}
	
	//每次最多读取8块
	//这里读取到数组里，把读到的Block数也传出
	private static int CmdReadMultiBlks(L0_PICC_HANDLE h,boolean readSec,int blkno, int num_of_blks,BufferPack datablocks,int[] numRead) {
		int iret1 = -1;
		DriverRD5100Net prdr = (DriverRD5100Net)h.m_reader;
		L0_ISO15693_PICC picc = (L0_ISO15693_PICC)h.m_picc;
		L0_ISO15693_PICC_HANDLE hPICC = (L0_ISO15693_PICC_HANDLE)h;
		
		//地址预先检测
		if((blkno < 0) || (blkno >= picc.GetBlocksCapacity()))
		{
			iret1 = -3;
			return iret1;
		}
		
		if(blkno + num_of_blks > picc.GetBlocksCapacity())
			num_of_blks = (int) (picc.GetBlocksCapacity() - blkno);
		
		if(num_of_blks > 8) {
			num_of_blks = 8;
		}
		
		prdr.m_syncLock.lock();
		BufferPack snd_packet = prdr.pbSend;
		BufferPack recv_packet = prdr.pbSend;
		
		snd_packet.flush();
		recv_packet.flush();
		snd_packet.WriteData(prdr.GetCurrentAccessAntenna());
		snd_packet.WriteData((byte)picc.GetHardId());
		snd_packet.WriteData('\u0006');
		snd_packet.WriteData(hPICC.m_AddressMode);
		snd_packet.WriteData(hPICC.m_uid, 0, 8);
		snd_packet.WriteData((byte)5);
		snd_packet.WriteData((byte)(readSec ? 0x01 : 0x00));
		snd_packet.WriteData((char)blkno);
		snd_packet.WriteData((char)num_of_blks);
		
		iret1 = prdr.TagAccessTransceive(snd_packet, recv_packet);
		if(iret1 != 0)
		{
			prdr.m_syncLock.unlock();
			return iret1;
		}

		int block_s = (int) (picc.GetBlockSize() + 1);
		
		if(recv_packet.readable_length() < 3) {
			iret1 = -12;
			prdr.m_syncLock.unlock();
			return iret1;
		}
		byte[] recvBuffer = new byte[recv_packet.readable_length()];
		recv_packet.ReadData(recvBuffer, recvBuffer.length);
		
		if(recvBuffer[0] != (byte)block_s) {
			iret1 = -12;
			prdr.m_syncLock.unlock();
			return iret1;
		}
		
		int blockNumRead, b0, b1;
		b0 = recvBuffer[1];
		b1 = recvBuffer[2];
		if(b0 < 0)
			b0 += 256;
		if(b1 < 0)
			b1 += 256;
		blockNumRead = b0 + (b1 * 256);
		
		
		if(recvBuffer.length-3 < blockNumRead * block_s) {
			iret1 = -12;
			prdr.m_syncLock.unlock();
			return iret1;
		}
		
		if(numRead != null)
		{
			numRead[0] = blockNumRead;
		}
		
		for(int i1=0;i1<blockNumRead;i1++) {
			datablocks.WriteData(recvBuffer, 3 + i1 * block_s + 1, (int) picc.GetBlockSize());
		}
		
		iret1 = 0;

		prdr.m_syncLock.unlock();
		
		return iret1;
	}
	
	private static int CmdGetSysinfo(L0_PICC_HANDLE h, SpecTagAccess tagAccess){
		DriverRD5100Net prdr = (DriverRD5100Net)h.m_reader;
		L0_ISO15693_PICC_HANDLE hPICC = (L0_ISO15693_PICC_HANDLE)h;
		L0_PICC picc = (L0_PICC)h.m_picc;
		
		if(h == null || tagAccess == null) {
			return -3;
		}
		SpecGetSysInfor pAccess = (SpecGetSysInfor)tagAccess;
		
		int iret1 = -1;
		
		prdr.m_syncLock.lock();
		BufferPack snd_packet = prdr.pbSend;
		BufferPack recv_packet = prdr.pbRecv;
		
		snd_packet.flush();
		recv_packet.flush();
		snd_packet.WriteData(prdr.GetCurrentAccessAntenna());
		snd_packet.WriteData((byte)picc.GetHardId());
		snd_packet.WriteData('\f');
		snd_packet.WriteData(hPICC.m_AddressMode);
		snd_packet.WriteData(hPICC.m_uid, 0, 8);
		snd_packet.WriteData((byte)0X00);
		
		iret1 = prdr.TagAccessTransceive(snd_packet, recv_packet);
		if(iret1 != 0)
		{
			prdr.m_syncLock.unlock();
			return iret1;
		}
		//把数据存到返回数据接口中
		if(recv_packet.readable_length() < 15) {
			iret1 = -12;
			prdr.m_syncLock.unlock();
			return iret1;
		}
		byte[] recvBuffer = new byte[recv_packet.readable_length()];
		recv_packet.ReadData(recvBuffer, recvBuffer.length);

		int tmppos = 1;
		System.arraycopy(recvBuffer, tmppos, pAccess.m_respUID, 0, 8);
		tmppos+=8;
		GFunction.BytesReverse(pAccess.m_respUID, 8);
		pAccess.m_respDSFID = recvBuffer[tmppos];
		tmppos+=1;
		pAccess.m_respAFI = recvBuffer[tmppos];
		tmppos+=1;
		pAccess.m_respSizeOfBlock = recvBuffer[tmppos];
		tmppos+=1;
		int b0,b1;
		b0 = recvBuffer[tmppos];
		tmppos+=1;
		b1 = recvBuffer[tmppos];
		tmppos+=1;
		
		if(b0 < 0)
			b0 += 256;
		if(b1 < 0)
			b1 += 256;
		
		pAccess.m_respTotalBlockNum = b0 + 256 * b1;
		
		pAccess.m_respICRef = recvBuffer[tmppos];
		
		iret1 = 0;
		prdr.m_syncLock.unlock();

		return iret1;
	}
	
	private static int CmdWriteSingleBlk(L0_PICC_HANDLE h, int blkno, byte[] blockdata, int nSize, int[] bytesWritten) {
		
		DriverRD5100Net prdr = (DriverRD5100Net)h.m_reader;
		L0_ISO15693_PICC_HANDLE hPICC = (L0_ISO15693_PICC_HANDLE)h;
		L0_ISO15693_PICC picc = (L0_ISO15693_PICC)h.m_picc;
		
		byte[] oneblock = new byte[8];
		
		int iret = -1;
		//地址预先检测
		if((blkno < 0) || (blkno >= picc.GetBlocksCapacity()))
		{
			iret = -3;
			return iret;
		}
		int nCopy = (int) picc.GetBlockSize();
		if (nCopy > 8)
			nCopy = 8;

		if (nCopy > nSize)
			nCopy = nSize;
		System.arraycopy(blockdata, 0, oneblock, 0, nCopy);
		
		prdr.m_syncLock.lock();
		BufferPack snd_packet = prdr.pbSend;
		BufferPack recv_packet = prdr.pbRecv;
		
		snd_packet.flush();
		recv_packet.flush();
		snd_packet.WriteData(prdr.GetCurrentAccessAntenna());
		snd_packet.WriteData((byte)picc.GetHardId());
		snd_packet.WriteData('\u0004');
		snd_packet.WriteData(hPICC.m_AddressMode);
		snd_packet.WriteData(hPICC.m_uid, 0, 8);
		snd_packet.WriteData((byte)(2 + picc.GetBlockSize()));
		snd_packet.WriteData((char)blkno);
		snd_packet.WriteData(oneblock,0,(int) picc.GetBlockSize());//Wdata
		
		iret = prdr.TagAccessTransceive(snd_packet, recv_packet);
		if(iret != 0)
		{
			prdr.m_syncLock.unlock();
			return iret;
		}
		
		if(bytesWritten != null)
		{
			bytesWritten[0] = nCopy;
		}
		
		iret = 0;
		
		prdr.m_syncLock.unlock();
		
		return iret;
	}
	
	private static int CmdLockMultiBlksUnlimited(L0_PICC_HANDLE h, SpecTagAccess tagAccess){
		
		int iret = -1;
		
		int blkno = 0;
		int blknum = 0;
		
		if(h == null || tagAccess == null) {
			return -3;
		}
		
		SpecLockMultipleBlocks pAccess = (SpecLockMultipleBlocks)tagAccess;
		
		blkno = pAccess.m_reqStartBlock;
		blknum = pAccess.m_reqNumOfBlock;
		while (blknum > 0)
		{
			iret = CmdLockBlock(h, blkno);
			if (iret != 0)
			{
				return iret;
			}
			blkno++;
			blknum--;
		}
		iret = 0;

		return iret;
	}
	
	private static int CmdLockBlock(L0_PICC_HANDLE h, int blkno) {
		DriverRD5100Net prdr = (DriverRD5100Net)h.m_reader;
		L0_ISO15693_PICC_HANDLE hPICC = (L0_ISO15693_PICC_HANDLE)h;
		L0_ISO15693_PICC picc = (L0_ISO15693_PICC)h.m_picc;
		//地址预先检测
		int iret = -1;
		if((blkno < 0) || (blkno >= picc.GetBlocksCapacity()))
		{
			iret = -3;
			return iret;
		}

		{
			prdr.m_syncLock.lock();
			BufferPack snd_packet = prdr.pbSend;
			BufferPack recv_packet = prdr.pbRecv;
			
			snd_packet.flush();
			recv_packet.flush();
			snd_packet.WriteData(prdr.GetCurrentAccessAntenna());
			snd_packet.WriteData((byte)picc.GetHardId());
			snd_packet.WriteData('\u0005');
			snd_packet.WriteData(hPICC.m_AddressMode);
			snd_packet.WriteData(hPICC.m_uid, 0, 8);
			snd_packet.WriteData((byte)2);
			snd_packet.WriteData((char)blkno);
			
			iret = prdr.TagAccessTransceive(snd_packet, recv_packet);
			
			prdr.m_syncLock.unlock();
			
			if (iret != 0)
			{
				return iret;
			}
			
			
		}	
		
		iret = 0;
		
		return iret;
	}
	
	private static int CmdWriteMultiBlksUnlimited(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		int iret = 0;
		
		int blkno = 0;
		int blkNum = 0;
		
		if(h == null || tagAccess == null) {
			return -3;
		}
		
		SpecWriteMultipleBlocks pAccess = (SpecWriteMultipleBlocks)tagAccess;

		blkno = pAccess.m_reqStartBlock;
		blkNum = pAccess.m_reqNumOfBlockToWrite;
		byte[] pdata = pAccess.m_reqBlocksData.GetBuffer();
		int dataSize = pdata.length;
		
		int idx = 0;
		
		int[] bytesWritten = new int[1];
		
		while (blkNum > 0 && dataSize > 0)
		{
			byte[] current = new byte[dataSize];
			System.arraycopy(pdata, idx, current, 0, dataSize);

			bytesWritten[0] = 0;
			iret = CmdWriteSingleBlk(h, blkno, current, dataSize, bytesWritten);
			if (iret != 0)
			{
				return iret;
			}

			blkno++;
			blkNum--;
			dataSize -= bytesWritten[0];
			idx += bytesWritten[0];
		}
		
		iret = 0;
		
		return iret;
	}
	
	private static int CmdWriteAFI(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		DriverRD5100Net prdr = (DriverRD5100Net)h.m_reader;
		L0_ISO15693_PICC_HANDLE hPICC = (L0_ISO15693_PICC_HANDLE)h;
		L0_ISO15693_PICC picc = (L0_ISO15693_PICC)h.m_picc;
		
		if(h == null || tagAccess == null) {
			return -3;
		}
		
		int  iret = -1;
		SpecWriteAFI pAccess = (SpecWriteAFI)tagAccess;

		prdr.m_syncLock.lock();
		BufferPack snd_packet = prdr.pbSend;
		BufferPack recv_packet = prdr.pbRecv;
		
		snd_packet.flush();
		recv_packet.flush();
		snd_packet.WriteData(prdr.GetCurrentAccessAntenna());
		snd_packet.WriteData((byte)picc.GetHardId());
		snd_packet.WriteData('\b');
		snd_packet.WriteData(hPICC.m_AddressMode);
		snd_packet.WriteData(hPICC.m_uid, 0, 8);
		snd_packet.WriteData((byte)1);
		snd_packet.WriteData(pAccess.m_AFI);
		
		iret = prdr.TagAccessTransceive(snd_packet, recv_packet);

		prdr.m_syncLock.unlock();
		
		if (iret != 0)
		{
			return iret;
		}
		
		iret = 0;
		
		return iret;
		
	}
	
	private static int CmdWriteDSFID(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		DriverRD5100Net prdr = (DriverRD5100Net)h.m_reader;
		L0_ISO15693_PICC_HANDLE hPICC = (L0_ISO15693_PICC_HANDLE)h;
		L0_ISO15693_PICC picc = (L0_ISO15693_PICC)h.m_picc;
		
		if(h == null || tagAccess == null) {
			return -3;
		}
		
		int  iret = -1;
		SpecWriteDSFID pAccess = (SpecWriteDSFID)tagAccess;

		prdr.m_syncLock.lock();
		BufferPack snd_packet = prdr.pbSend;
		BufferPack recv_packet = prdr.pbRecv;
		
		snd_packet.flush();
		recv_packet.flush();
		snd_packet.WriteData(prdr.GetCurrentAccessAntenna());
		snd_packet.WriteData((byte)picc.GetHardId());
		snd_packet.WriteData('\n');
		snd_packet.WriteData(hPICC.m_AddressMode);
		snd_packet.WriteData(hPICC.m_uid, 0, 8);
		snd_packet.WriteData((byte)1);
		snd_packet.WriteData(pAccess.m_DSFID);
		
		iret = prdr.TagAccessTransceive(snd_packet, recv_packet);

		prdr.m_syncLock.unlock();
		
		if (iret != 0)
		{
			return iret;
		}
		
		iret = 0;
		
		return iret;	
	}
	
	private static int CmdLockAFI(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		DriverRD5100Net prdr = (DriverRD5100Net)h.m_reader;
		L0_ISO15693_PICC_HANDLE hPICC = (L0_ISO15693_PICC_HANDLE)h;
		L0_ISO15693_PICC picc = (L0_ISO15693_PICC)h.m_picc;
		
		if(h == null || tagAccess == null) {
			return -3;
		}

		int  iret = -1;

		prdr.m_syncLock.lock();
		BufferPack snd_packet = prdr.pbSend;
		BufferPack recv_packet = prdr.pbRecv;
		
		snd_packet.flush();
		recv_packet.flush();
		snd_packet.WriteData(prdr.GetCurrentAccessAntenna());
		snd_packet.WriteData((byte)picc.GetHardId());
		snd_packet.WriteData('\t');
		snd_packet.WriteData(hPICC.m_AddressMode);
		snd_packet.WriteData(hPICC.m_uid, 0, 8);
		snd_packet.WriteData((byte)0);
		
		iret = prdr.TagAccessTransceive(snd_packet, recv_packet);

		prdr.m_syncLock.unlock();
		
		if (iret != 0)
		{
			return iret;
		}
		
		iret = 0;
		
		return iret;	
	}
	
	public static int CmdReset(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		DriverRD5100Net prdr = (DriverRD5100Net)h.m_reader;
		L0_ISO15693_PICC_HANDLE hPICC = (L0_ISO15693_PICC_HANDLE)h;
		L0_ISO15693_PICC picc = (L0_ISO15693_PICC)h.m_picc;
		
		if(h == null || tagAccess == null) {
			return -3;
		}

		int  iret = -1;

		prdr.m_syncLock.lock();
		BufferPack snd_packet = prdr.pbSend;
		BufferPack recv_packet = prdr.pbRecv;
		
		snd_packet.flush();
		recv_packet.flush();
		snd_packet.WriteData(prdr.GetCurrentAccessAntenna());
		snd_packet.WriteData((byte)picc.GetHardId());
		snd_packet.WriteData('\u0001');
		snd_packet.WriteData((byte)0);
		snd_packet.WriteData(hPICC.m_uid, 0, 8);
		snd_packet.WriteData((byte)0);
		
		iret = prdr.TagAccessTransceive(snd_packet, recv_packet);

		prdr.m_syncLock.unlock();
		
		if (iret != 0)
		{
			return iret;
		}
		
		iret = 0;
		
		return iret;	
	}
	
	private static int CmdLockDSFID(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		DriverRD5100Net prdr = (DriverRD5100Net)h.m_reader;
		L0_ISO15693_PICC_HANDLE hPICC = (L0_ISO15693_PICC_HANDLE)h;
		L0_ISO15693_PICC picc = (L0_ISO15693_PICC)h.m_picc;
		
		if(h == null || tagAccess == null) {
			return -3;
		}

		int  iret = -1;

		prdr.m_syncLock.lock();
		BufferPack snd_packet = prdr.pbSend;
		BufferPack recv_packet = prdr.pbRecv;
		
		snd_packet.flush();
		recv_packet.flush();
		snd_packet.WriteData(prdr.GetCurrentAccessAntenna());
		snd_packet.WriteData((byte)picc.GetHardId());
		snd_packet.WriteData('\u000b');
		snd_packet.WriteData(hPICC.m_AddressMode);
		snd_packet.WriteData(hPICC.m_uid, 0, 8);
		snd_packet.WriteData((byte)0);
		
		iret = prdr.TagAccessTransceive(snd_packet, recv_packet);

		prdr.m_syncLock.unlock();
		
		if (iret != 0)
		{
			return iret;
		}
		
		iret = 0;
		
		return iret;	
	}
	
	//ST25DV 命令
	public static int ST25DV_ReadSingleBlks(L0_PICC_HANDLE h, SpecTagAccess tagAccess){
		int iret = 0;
		SpecReadSingleBlock pAccess = (SpecReadSingleBlock)tagAccess;
		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
		RD5100NET_APL_ISO15693 apl = (RD5100NET_APL_ISO15693)((AN_5100NET_PICC_ST25DV04K_JF)hpicc.m_picc).m_apl;
		DriverRD5100Net pReader = (DriverRD5100Net)h.m_reader;
		
		BufferPack snd = pReader.pbSnd;
		BufferPack recv = pReader.pbRecv;
		
		pReader.m_syncLock.lock();
		snd.flush();
		recv.flush();
		byte flag = 0;
		hpicc = (L0_ISO15693_PICC_HANDLE)h;
		flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, pAccess.m_reqReadSecSta);
		
		snd.WriteData(flag);
		
		snd.WriteData((byte)0x30);
		
		if(hpicc.m_AddressMode == 0x01)
		{
			snd.WriteData(hpicc.m_uid, 0, 8);
		}
		snd.WriteData((char)pAccess.m_reqStartAddr);
		
		iret = pReader.TransparentRead((byte)0x00, snd, recv, (char)20);
		
		pReader.m_syncLock.unlock();
		
		if(iret != 0)
		{
			return iret;
		}
		
		iret = pReader.CheckTransparentReadResult(recv, 0);
		
		if(iret != 0) {
			return iret;
		}
		int readable_length = recv.readable_length();
		if(readable_length <= 0) {
			iret = -11;
			return iret;
		}
		pAccess.m_respBlocksData.WriteData(recv.GetReadtableBuffer(), 0, recv.readable_length());
		iret = 0;
		return iret;
	}
	
	public static int STDV25_WriteSingleBlks(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		int iret = 0;
		SpecWriteSingleBlock pAccess = (SpecWriteSingleBlock)tagAccess;
		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
		RD5100NET_APL_ISO15693 apl = (RD5100NET_APL_ISO15693)((AN_5100NET_PICC_ST25DV04K_JF)hpicc.m_picc).m_apl;
		DriverRD5100Net pReader = (DriverRD5100Net)h.m_reader;
		
		pReader.m_syncLock.lock();
		
		BufferPack snd = pReader.pbSnd;
		BufferPack recv = pReader.pbRecv;
		
		snd.flush();
		recv.flush();
		byte flag = 0;
		if(pAccess.m_reqBlocksData.readable_length() < 4){
			pReader.m_syncLock.unlock();
			return -3;
		}
		
		flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, false);
		
		snd.WriteData(flag);
		
		snd.WriteData((byte)0x31);
		if(hpicc.m_AddressMode == 0x01)
		{
			snd.WriteData(hpicc.m_uid, 0, 8);
		}
		snd.WriteData((char)pAccess.m_reqStartBlock);
		//仅写入4字节
		snd.WriteData(pAccess.m_reqBlocksData.GetReadtableBuffer(), 0, 4);
		
		iret = pReader.TransparentWrite((byte)0x00, snd, 50);
		
		pReader.m_syncLock.unlock();
		
		if(iret != 0)
			return iret;
		
		iret = 0;
		
		return iret;
	}
	
	public static int ST25DV_ReadMultiBlks(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		SpecReadMultipleBlocks pAccess = (SpecReadMultipleBlocks)tagAccess;
		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
		RD5100NET_APL_ISO15693 apl = (RD5100NET_APL_ISO15693)((AN_5100NET_PICC_ST25DV04K_JF)hpicc.m_picc).m_apl;
		DriverRD5100Net pReader = (DriverRD5100Net)h.m_reader;
		
		pReader.m_syncLock.lock();
		
		BufferPack snd = pReader.pbSnd;
		BufferPack recv = pReader.pbRecv;
		
		int block_size = 4;
		
		snd.flush();
		recv.flush();
		
		byte flag = 0;
		
		flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, pAccess.m_reqReadSecSta);
		
		if(pAccess.m_reqReadSecSta)
			block_size += 1;
		
		snd.WriteData(flag);
		
		snd.WriteData((byte)0x33);
		
		if(hpicc.m_AddressMode == 0x01)
		{
			snd.WriteData(hpicc.m_uid, 0, 8);
		}
		
		snd.WriteData((char)pAccess.m_reqStartAddr);
		
		snd.WriteData((char)(pAccess.m_reqNumBlkToRead - 1));
		
		int iret = pReader.TransparentRead((byte)0x00, snd, recv, (char)(10 + (10 * pAccess.m_reqNumBlkToRead)));
		
		pReader.m_syncLock.unlock();
		
		if(iret != 0)
			return iret;
		iret = pReader.CheckTransparentReadResult(recv, 0);
		if(iret != 0)
			return iret;
		
		long blockNum = recv.readable_length() / block_size;
		
		pAccess.m_respNumRead = (int) blockNum;
		
		pAccess.m_respBlocksData.WriteData(recv.GetReadtableBuffer(), 0, (int) (blockNum * block_size));
		
		iret = 0;
		
		return iret;
	}
	
	public static int ST25DV_WriteMultipleBlks(L0_PICC_HANDLE h, SpecTagAccess tagAccess){
		SpecWriteMultipleBlocks pAccess = (SpecWriteMultipleBlocks)tagAccess;
		
		if(h == null || tagAccess == null) {
			return -3;
		}
		
		long blkno = 0;
		long blkNum = 0;
		int iret = 0;
		
		blkno = pAccess.m_reqStartBlock;
		blkNum = pAccess.m_reqNumOfBlockToWrite;
		
		byte[] pdata = pAccess.m_reqBlocksData.GetReadtableBuffer();
		int dataSize = pAccess.m_reqBlocksData.readable_length();
		int idx = 0;
		
		while (blkNum > 0 && dataSize > 0)
		{
			SpecWriteSingleBlock wp = SpecWriteSingleBlock.Create();
			wp.m_reqStartBlock = blkno;
			byte[] blk = new byte[4];
			System.arraycopy(pdata, idx, blk, 0, Math.min(4, dataSize));
			wp.m_reqBlocksData.WriteData(blk, 0, 4);

			iret = STDV25_WriteSingleBlks(h, wp);
			if (iret != 0)
			{
				return iret;
			}

			blkno++;
			blkNum--;
			dataSize = dataSize - 4;
			idx += 4;
		}
		
		iret = 0;
		
		return iret;
	}
	
	public static int ST25DV_LockMutiBlks(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {

		SpecLockMultipleBlocks pAccess = (SpecLockMultipleBlocks)tagAccess;
		if(h == null || tagAccess == null) {
			return -3;
		}
		
		char blkno = (char) pAccess.m_reqStartBlock;
		char blknum = (char) pAccess.m_reqNumOfBlock;
		int iret = 0;
		
		while (blknum > 0)
		{
			iret = ST25DV_LockBlocks(h, blkno);
			if (iret != 0)
			{
				return iret;
			}
			blkno++;
			blknum--;
		}
		iret = 0;
		return iret;
	}
	
	private static int ST25DV_LockBlocks(L0_PICC_HANDLE h, char blkNum) {
		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
		RD5100NET_APL_ISO15693 apl = (RD5100NET_APL_ISO15693)((AN_5100NET_PICC_ST25DV04K_JF)hpicc.m_picc).m_apl;
		DriverRD5100Net pReader = (DriverRD5100Net)h.m_reader;
		
		pReader.m_syncLock.lock();
		
		BufferPack snd = pReader.pbSnd;
		BufferPack recv = pReader.pbRecv;
		snd.flush();
		recv.flush();
		
		byte flag = 0;
		flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, false);
		snd.WriteData(flag);
		snd.WriteData((byte)0x32);
		if(hpicc.m_AddressMode == 0x01)
		{
			snd.WriteData(hpicc.m_uid, 0, 8);
		}
		snd.WriteData(blkNum);
		
		int iret = pReader.TransparentWrite((byte)0x00, snd, 25);
		
		pReader.m_syncLock.unlock();
		
		if(iret != 0)
			return iret;
		
		iret = 0;
		
		return iret;
	}
	
	public static int ST25DV04K_ReadConfiguration(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		SpecReadConfiguration pAccess = (SpecReadConfiguration)tagAccess;
		
		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
		RD5100NET_APL_ISO15693 apl = (RD5100NET_APL_ISO15693)((AN_5100NET_PICC_ST25DV04K_JF)hpicc.m_picc).m_apl;
		DriverRD5100Net pReader = (DriverRD5100Net)h.m_reader;
		
		pReader.m_syncLock.lock();
		
		BufferPack snd = pReader.pbSnd;
		BufferPack recv = pReader.pbRecv;
		
		snd.flush();
		recv.flush();
		
		byte flag = 0;
		flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, false);
		
		snd.WriteData(flag);
		
		snd.WriteData((byte)0xA0);
		
		snd.WriteData((byte)0x02);
		
		if(hpicc.m_AddressMode == 0x01)
		{
			snd.WriteData(hpicc.m_uid, 0, 8);
		}
		
		snd.WriteData(pAccess.Pointer);
		
		int iret = pReader.TransparentRead((byte)0x00, snd, recv, (char)20);
		
		pReader.m_syncLock.unlock();
		
		if(iret != 0)
			return iret;
		
		iret = pReader.CheckTransparentReadResult(recv, 0);
		if(iret != 0)
			return iret;
		
		int readable_length = recv.readable_length();
		
		if(readable_length <= 0){
			iret = -11;
			return iret;
		}
		
		{
			pAccess.RegisterValue = recv.ReadData();	
		}
		
		iret = 0;
		
		return iret;
		
	}
	
	public static int ST25DV04K_WriteConfiguration(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		SpecWriteConfiguration pAccess = (SpecWriteConfiguration)tagAccess;
		
		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
		RD5100NET_APL_ISO15693 apl = (RD5100NET_APL_ISO15693)((AN_5100NET_PICC_ST25DV04K_JF)hpicc.m_picc).m_apl;
		DriverRD5100Net pReader = (DriverRD5100Net)h.m_reader;
		
		pReader.m_syncLock.lock();
		
		BufferPack snd = pReader.pbSnd;
		BufferPack recv = pReader.pbRecv;
		
		snd.flush();
		recv.flush();
		
		byte flag = 0;
		flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, false);
		
		snd.WriteData(flag);
		
		snd.WriteData((byte)0xA1);
		
		snd.WriteData((byte)0x02);
		
		if(hpicc.m_AddressMode == 0x01)
		{
			snd.WriteData(hpicc.m_uid, 0, 8);
		}
		
		snd.WriteData(pAccess.Pointer);
		snd.WriteData(pAccess.RegisterValue);
		
		int iret = pReader.TransparentWrite((byte)0x00, snd, 25);
		
		pReader.m_syncLock.unlock();
		
		if(iret != 0)
			return iret;
		
		iret = 0;
		
		return iret;	
	}
	
	public static int ST25DV04K_WriteDynamicConfiguration(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		SpecWriteDynamicConfiguration pAccess = (SpecWriteDynamicConfiguration)tagAccess;
		
		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
		RD5100NET_APL_ISO15693 apl = (RD5100NET_APL_ISO15693)((AN_5100NET_PICC_ST25DV04K_JF)hpicc.m_picc).m_apl;
		DriverRD5100Net pReader = (DriverRD5100Net)h.m_reader;
		
		pReader.m_syncLock.lock();
		
		BufferPack snd = pReader.pbSnd;
		BufferPack recv = pReader.pbRecv;
		
		snd.flush();
		recv.flush();
		
		byte flag = 0;
		flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, false);
		
		snd.WriteData(flag);
		
		snd.WriteData((byte)0xAE);
		
		snd.WriteData((byte)0x02);
		
		if(hpicc.m_AddressMode == 0x01)
		{
			snd.WriteData(hpicc.m_uid, 0, 8);
		}
		
		snd.WriteData(pAccess.Pointer);
		snd.WriteData(pAccess.Data);
		
		int iret = pReader.TransparentWrite((byte)0x00, snd, 25);
		
		pReader.m_syncLock.unlock();
		
		if(iret != 0)
			return iret;
		
		iret = 0;
		
		return iret;	
	}
	
	public static int ST25DV04K_PresentPassword(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		SpecPresentPassword pAccess = (SpecPresentPassword)tagAccess;
		
		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
		RD5100NET_APL_ISO15693 apl = (RD5100NET_APL_ISO15693)((AN_5100NET_PICC_ST25DV04K_JF)hpicc.m_picc).m_apl;
		DriverRD5100Net pReader = (DriverRD5100Net)h.m_reader;
		
		pReader.m_syncLock.lock();
		
		BufferPack snd = pReader.pbSnd;
		BufferPack recv = pReader.pbRecv;
		
		snd.flush();
		recv.flush();
		
		byte flag = 0;
		flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, false);
		
		snd.WriteData(flag);
		
		snd.WriteData((byte)0xB3);
		
		snd.WriteData((byte)0x02);
		
		if(hpicc.m_AddressMode == 0x01)
		{
			snd.WriteData(hpicc.m_uid, 0, 8);
		}
		
		snd.WriteData(pAccess.mPasswordIdx);
		snd.WriteData(pAccess.pwb, 0, 8);
		
		int iret = pReader.TransparentWrite((byte)0x00, snd, 50);
		
		pReader.m_syncLock.unlock();
		
		if(iret != 0)
			return iret;
		
		iret = 0;
		
		return iret;
	}
	
	public static int ST25DV04K_ReadDynamicConfiguration(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		SpecReadDynamicConfiguration pAccess = (SpecReadDynamicConfiguration)tagAccess;
		
		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
		RD5100NET_APL_ISO15693 apl = (RD5100NET_APL_ISO15693)((AN_5100NET_PICC_ST25DV04K_JF)hpicc.m_picc).m_apl;
		DriverRD5100Net pReader = (DriverRD5100Net)h.m_reader;
		
		pReader.m_syncLock.lock();
		
		BufferPack snd = pReader.pbSnd;
		BufferPack recv = pReader.pbRecv;
		
		snd.flush();
		recv.flush();
		
		byte flag = 0;
		flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, false);
		
		snd.WriteData(flag);
		
		snd.WriteData((byte)0xAD);
		
		snd.WriteData((byte)0x02);
		
		if(hpicc.m_AddressMode == 0x01)
		{
			snd.WriteData(hpicc.m_uid, 0, 8);
		}
		
		snd.WriteData(pAccess.Pointer);
		
		int iret = pReader.TransparentRead((byte)0x00, snd, recv, (char)20);
		
		pReader.m_syncLock.unlock();
		
		if(iret != 0)
			return iret;
		
		iret = pReader.CheckTransparentReadResult(recv, 0);
		if(iret != 0)
			return iret;
		
		int readable_length = recv.readable_length();
		
		if(readable_length <= 0){
			iret = -11;
			return iret;
		}
		
		{
			pAccess.Data = recv.ReadData();	
		}
		
		iret = 0;
		
		return iret;		
		
	}
	
	public static int ST25DV04K_ManageGPO(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		SpecManageGPO pAccess = (SpecManageGPO)tagAccess;
		
		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
		RD5100NET_APL_ISO15693 apl = (RD5100NET_APL_ISO15693)((AN_5100NET_PICC_ST25DV04K_JF)hpicc.m_picc).m_apl;
		DriverRD5100Net pReader = (DriverRD5100Net)h.m_reader;
		
		pReader.m_syncLock.lock();
		
		BufferPack snd = pReader.pbSnd;
		BufferPack recv = pReader.pbRecv;
		
		snd.flush();
		recv.flush();
		
		byte flag = 0;
		flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, false);
		
		snd.WriteData(flag);
		
		snd.WriteData((byte)0xA9);
		
		snd.WriteData((byte)0x02);
		
		if(hpicc.m_AddressMode == 0x01)
		{
			snd.WriteData(hpicc.m_uid, 0, 8);
		}
		
		snd.WriteData(pAccess.gpo);
		
		int iret = pReader.TransparentWrite((byte)0x00, snd, 25);
		
		pReader.m_syncLock.unlock();
		
		if(iret != 0)
			return iret;
		
		iret = 0;
		
		return iret;	
	}
}
