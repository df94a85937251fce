/*
 * Drives ISO 15693 tag operations through a DriveM201 reader: system information, multi-block
 * read, write and lock, DSFID and AFI write and lock, and EAS control. Public methods take a
 * generic handle, cast it to the ISO 15693 handle and its reader, and usually cast the access
 * object to a request-specific Spec class. They build a BufferPack frame and call transceive once
 * per reader command, returning 0 on success, a nonzero transceive result unchanged, -3 for a
 * missing argument or a start block past capacity, and -12 for a short or unexpected reply. Frames
 * open with a char command code that is also passed to transceive, then the handle's address mode
 * byte and, when that mode is 1, its 8-byte UID; the EAS commands put two fixed bytes before the
 * address mode. The Unlimited methods split large requests into chunks through private helpers
 * that clamp ranges to the block capacity of the handle's m_picc and pass back how many blocks
 * they handled through Byte out-parameters.
 */
package com.milerio.spec;

import com.milerio.api.GFunction;
import com.milerio.reader.DriveM201;
import com.milerio.transport.BufferPack;
import com.milerio.transport.NdkSupport;

public class AN_M201_ISO15693PICCAccess
{
	
	/**
	 * Sends one get-system-information command and fills SpecGetSysInfor only after both reply
	 * checks pass, so on any nonzero return the access object is unchanged.
	 */
	public static int CmdGetSysinfo(L0_PICC_HANDLE h,SpecTagAccess TagAccess){
		
		L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h;
		DriveM201 pReader = (DriveM201)h.m_reader;
		SpecGetSysInfor pAccess =(SpecGetSysInfor)TagAccess;
		
		int timeout = 500;	// ms
		int iret;
		BufferPack snd_packet;
		BufferPack recv_packet;
		byte option_flag;
		
		if(h == null || TagAccess == null)
			{return -3;}
		
		snd_packet = new BufferPack(1024);
		recv_packet = new BufferPack(1024);
		
		
		snd_packet.WriteData((char)0x2BF0);	// Command Code
		snd_packet.WriteData(handle.m_AddressMode);
		if(handle.m_AddressMode == 1){	// addressed by UID
			snd_packet.WriteData(handle.m_uid,0,8);
		}
		
		iret = pReader.transceive((char)0x2BF0,
									 snd_packet,
									 recv_packet,
									 timeout,
									 false);
		if(iret != 0)
			{return iret;}
	
		// Response Flag
		if(recv_packet.readable_length() < 1)
			{
			iret = -12;
			return iret;
			}
		option_flag = recv_packet.ReadData();	// Get Flag
		// The first reply byte must equal 0x0F; any other value returns -12 before the rest of the
		// reply is examined.
		if(option_flag != (byte)0x0F)
			{
			iret = -12;
			return iret;
			}
		
		// Thirteen bytes are exactly what the parse below consumes: 8 UID bytes, DSFID, AFI, block
		// count, block size and IC reference. Any extra trailing bytes are ignored.
		if(recv_packet.readable_length() < 13)
			{
			iret = -12;
			return iret;
			}
		
		// response UID
		recv_packet.ReadData(pAccess.m_respUID,8);
		// Reverses the whole m_respUID array, which lines up with the 8 bytes just read only when
		// that array is 8 long.
		GFunction.BytesReverse(pAccess.m_respUID, pAccess.m_respUID.length); 	// LSB to MSB
		
		pAccess.m_respDSFID = recv_packet.ReadData();	// next byte is DSFID
		pAccess.m_respAFI = recv_packet.ReadData();		// next byte is AFI
		pAccess.m_respTotalBlockNum = recv_packet.ReadData() & 0xFF;		// number of total block is N1. Actual number of total block is N1 + 1.
		// Example: a raw count byte 0x3F gives 63 + 1 = 64 blocks. Masking before the increment
		// keeps raw values above 0x7F positive, so 0xFF gives 256.
		pAccess.m_respTotalBlockNum++;
		// Computed in int and then narrowed to a byte, so a raw 0x03 gives 4-byte blocks.
		pAccess.m_respSizeOfBlock = (byte)(recv_packet.ReadData() + 1);	// N2 is block size. actual size is N2 + 1.
		pAccess.m_respICRef = recv_packet.ReadData();				// IC reference
		
		
		return 0;
		}
	
	
	
	// Read one or more blocks. less than specified number of blocks read may occur.
		static public int ReadMultipleBlocksUnlimited32B(L0_PICC_HANDLE h,SpecTagAccess TagAccess)
		{
			// Reads in chunks of up to 32 blocks through CmdReadMultiBlks2, advancing the start
			// block by what each chunk actually returned. It stops when the request is met, a
			// chunk comes back short, or the next block reaches capacity. Example: 70 blocks from
			// block 0 on a 64-block tag sends 32, then 32, and stops at block 64 with
			// m_respNumRead 64.
			int iret;
			byte blkno;
			int num_of_blks;
			boolean read_sec;
			Byte numRead = new Byte((byte)0);
			int total_num_read;
			BufferPack datablocks;
			// CmdReadMultiBlks2 never writes this array, so it stays zero.
			byte[] respuid = new byte[8];
			// All chunks append to this one buffer, which is copied into m_respBlocksData only
			// after every chunk succeeds. An error partway through returns without touching any
			// response field.
			datablocks = new BufferPack(1024);
			
			SpecReadMultipleBlocks pAccess = (SpecReadMultipleBlocks)TagAccess;
			
			if(h == null || TagAccess == null)
				{return -3;}
			
			// Start and count are taken as unsigned bytes, so one call covers at most 255 blocks.
			// blkno stays a byte and is masked with 0xFF where it is compared.
			blkno = (byte)(pAccess.m_reqStartAddr & 0xFF);
			num_of_blks = pAccess.m_reqNumBlkToRead & 0xFF;
			read_sec = pAccess.m_reqReadSecSta;
			
			total_num_read = 0;

			while(num_of_blks > 0)
				{
				byte numToRead;
				
				numToRead = (byte)Math.min(num_of_blks, 32);
				if(numToRead > 32)
					{numToRead = 32;}
					
				// A fresh Byte is passed on each pass. The helper hands its block count back
				// through NdkSupport.SetByteValue on this object, and the loop then reads it.
				numRead = new Byte((byte)0);
				iret = CmdReadMultiBlks2(h,read_sec,blkno,numToRead,numRead,datablocks,respuid);
				if(iret != 0)
					{return iret;}
				
				blkno += numRead;
				num_of_blks  -= numRead;
				total_num_read += numRead;
				// A short chunk ends the loop even when blocks are still requested. m_respNumRead
				// then tells the caller how many blocks arrived.
				if(numRead < numToRead)
					{break;}
				// Stops once the next start block is at or past capacity, because the helper would
				// reject it with -3.
				if((blkno & 0xFF) >= ((L0_ISO15693_PICC)h.m_picc).GetBlocksCapacity())
					{break;}
					
				}
			
			// Process return data
			pAccess.m_respNumRead = total_num_read;
			// WriteData appends, so anything already in m_respBlocksData stays in front of the new
			// blocks.
			pAccess.m_respBlocksData.WriteData(datablocks);
			return 0;

			
		}
	
	// up to 32 blocks per command
	private static int CmdReadMultiBlks2(L0_PICC_HANDLE h,boolean read_sec, byte blkno, byte num_of_blks, Byte numBlksRead, BufferPack dataBlock, byte[] respUID)
	{
		// Sends one read command for up to 32 blocks and appends the returned data to dataBlock.
		// Unlike CmdReadMultiBlks, it takes the block size from the first reply byte instead of
		// the tag object and parses no UID, so respUID is left alone.
		L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h;
		DriveM201 pReader = (DriveM201)h.m_reader;
		
		int timeout = 2000;
		int iret;
		BufferPack snd_packet;
		BufferPack recv_packet;
		// Widened copies that are made unsigned below, so a start byte of 0xF0 compares as 240
		// rather than -16.
		long blkNoTmp = blkno;
		long num_of_blksTmp = num_of_blks;
		int blocksSize;	// number of bytes of data of all blocks.
		byte DB_N; // number of data blocks
		byte DB_SIZE; // data block size
		
		if(blkNoTmp < 0)
			{blkNoTmp += 0x100;}
		
		if(num_of_blksTmp < 0)
			{num_of_blksTmp += 0x100;}
		
		snd_packet = new BufferPack(1024);
		recv_packet = new BufferPack(1024);
		
		long tagCapacity = ((L0_ISO15693_PICC)h.m_picc).GetBlocksCapacity();
		// Returns -3 without sending anything when the start block is at or past capacity.
		if(blkNoTmp >= tagCapacity)
			{
			iret = -3;
			return iret;
			}
		
		// Trims the count so the read ends at the last block. For example, start 50, count 32 and
		// capacity 64 give 14.
		if(blkNoTmp + num_of_blksTmp > tagCapacity)
			{num_of_blks = (byte)(tagCapacity - blkNoTmp);}	// read to last block
			
		
		

		snd_packet.WriteData((char)0x20F0);
		
		snd_packet.WriteData(handle.m_AddressMode);
		if(handle.m_AddressMode == 1){	// addressed by UID
			snd_packet.WriteData(handle.m_uid,0,8);
		}
		
		snd_packet.WriteData(blkno);
		snd_packet.WriteData((byte)(num_of_blks - 1));	// * REMEMBER, the number of blocks to read is always one less. *
		
		iret = pReader.transceive((char)0x20F0,
									 snd_packet,
									 recv_packet,
									 timeout,
									 false);
		if(iret != 0)
			{return iret;}
	
		if(recv_packet.readable_length() < 1)
		{
			iret = -12;
			return iret;
		}
		
		// parse response data
		DB_SIZE = recv_packet.ReadData();	// data block size minus one, without sec byte
		DB_SIZE ++;
		DB_SIZE ++;	// Data Block Size + 1(sec byte)
		// Raw size bytes 0x7E to 0xFE wrap DB_SIZE to zero or below and are rejected here. This
		// also keeps the division below from dividing by zero.
		if(DB_SIZE <= 0)
			{
			iret = -12;	// block size out of range
			return iret;
			}
		// The block count comes from how many whole records remain, not from the request. For
		// example, 40 bytes with DB_SIZE 5 give 8 blocks, and a trailing partial record is
		// ignored.
		DB_N = (byte)(recv_packet.readable_length() / DB_SIZE);
		blocksSize = DB_SIZE * DB_N;
		
		// With read_sec set, all DB_N records are copied with their status bytes from the readable
		// part of recv_packet. Otherwise each record is read in full, its first byte is dropped,
		// and DB_SIZE - 1 data bytes are kept.
		if(!read_sec)	// don't need sec byte yet
			{
			byte block[] = new byte[DB_SIZE];
			for(int i = 0; i < DB_N; i++) 
			{
				recv_packet.ReadData(block,DB_SIZE);
				dataBlock.WriteData(block, 1, DB_SIZE -1);
			}
			}
		else
			{dataBlock.WriteData(recv_packet.GetReadtableBuffer(), 0, blocksSize);}
		
		// The caller compares this count with what it asked for to decide whether to continue.
		NdkSupport.SetByteValue(numBlksRead, DB_N);
		return 0;
		}


	// Read one or more blocks. less than specified number of blocks read may occur.
		static public int ReadMultipleBlocksUnlimited8B(L0_PICC_HANDLE h,SpecTagAccess TagAccess)
		{
			// Uses the same chunking as ReadMultipleBlocksUnlimited32B, but with at most 8 blocks
			// per command through CmdReadMultiBlks. respuid receives the UID from each reply; only
			// the last one remains, and it is not passed on.
			int iret;
			byte blkno;
			int num_of_blks;
			boolean read_sec;
			Byte numRead = new Byte((byte)0);
			int total_num_read;
			BufferPack datablocks;
			byte[] respuid = new byte[8];
			datablocks = new BufferPack(1024);
			
			SpecReadMultipleBlocks pAccess = (SpecReadMultipleBlocks)TagAccess;
			
			if(h == null || TagAccess == null)
				{return -3;}
			
			blkno = (byte)(pAccess.m_reqStartAddr & 0xFF);
			num_of_blks = pAccess.m_reqNumBlkToRead & 0xFF;
			read_sec = pAccess.m_reqReadSecSta;
			
			total_num_read = 0;

			while(num_of_blks > 0)
				{
				byte numToRead;
				
				numToRead = (byte)Math.min(num_of_blks, 8);
				if(numToRead > 8)
					{numToRead = 8;}
					
				numRead = new Byte((byte)0);
				iret = CmdReadMultiBlks(h,read_sec,blkno,numToRead,numRead,datablocks,respuid);
				if(iret != 0)
					{return iret;}
				
				blkno += numRead;
				num_of_blks  -= numRead;
				total_num_read += numRead;
				if(numRead < numToRead)
					{break;}
				if((blkno & 0xFF) >= ((L0_ISO15693_PICC)h.m_picc).GetBlocksCapacity())
					{break;}
					
				}
			
			// Process return data
			pAccess.m_respNumRead = total_num_read;
			pAccess.m_respBlocksData.WriteData(datablocks);
			return 0;

			
		}

	// Read one or more blocks. less than specified number of blocks read may occur.
	static public int ReadMultipleBlocksUnlimited(L0_PICC_HANDLE h,SpecTagAccess TagAccess)
	{
		// Always delegates to the 8-block variant and returns its result unchanged.
		int iret;
		
		iret = ReadMultipleBlocksUnlimited8B(h,TagAccess);
			
			return iret;
		
	}
	// up to 8 blocks per command, 5 bytes per block with sec byte
	private static int CmdReadMultiBlks(L0_PICC_HANDLE h,boolean read_sec, byte blkno, byte num_of_blks, Byte numBlksRead, BufferPack dataBlock, byte[] respUID)
		{
			// Sends one read command for up to 8 blocks. The reply must begin with an 8-byte UID,
			// a block-size byte and a count byte, and the size and count are each one less than
			// the real value. The data length is checked against the tag object's block size, not
			// the reply's size byte.
			L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h;
			DriveM201 pReader = (DriveM201)h.m_reader;
			
			int timeout = 1000;
			int iret;
			BufferPack snd_packet;
			BufferPack recv_packet;
			long blknoTmp = blkno;
			long tagCapacity;
			int blocksSize;	// number of bytes of data of all blocks.
			byte DB_N; // number of data blocks
			byte DB_SIZE; // data block size
			long tagBlkSize;
			snd_packet = new BufferPack(1024);
			recv_packet = new BufferPack(1024);
			
			// Makes the start block unsigned for the capacity test; the block size is widened the
			// same way below.
			if(blknoTmp < 0)
				{blknoTmp += 0x100;}
			
			tagCapacity = ((L0_ISO15693_PICC)h.m_picc).GetBlocksCapacity();
			tagBlkSize = ((L0_ISO15693_PICC)h.m_picc).GetBlockSize();
			
			if(blknoTmp >= tagCapacity)
				{
				iret = -3;
				return iret;
				}
			
			if(tagBlkSize < 0)
				{tagBlkSize += 0x100;}
					
			// When called from ReadMultipleBlocksUnlimited8B the count is at most 8, so the
			// non-negative branch runs. It trims the count to end at the last block: start 60,
			// count 8 and capacity 64 give 4.
			if(num_of_blks < 0)
				{
				if(blkno + num_of_blks + 0x100 > tagCapacity)
					{num_of_blks = (byte)(tagCapacity - blkno);}	// read to last block
				}
			else
				{
				if(blknoTmp + num_of_blks > tagCapacity)
					{num_of_blks = (byte)(tagCapacity - blknoTmp);}	// read to last block
				}
				
			snd_packet.WriteData((char)0x23F0);
			
			snd_packet.WriteData(handle.m_AddressMode);
			if(handle.m_AddressMode == 1){	// addressed by UID
				snd_packet.WriteData(handle.m_uid,0,8);
			}
			
			snd_packet.WriteData(blkno);
			snd_packet.WriteData((byte)(num_of_blks - 1));	// * REMEMBER, the number of blocks to read is always one less. *
			
			iret = pReader.transceive((char)0x23F0,
										 snd_packet,
										 recv_packet,
										 timeout,
										 true);
			if(iret != 0)
				{return iret;}
		
			// The 8-byte UID plus the size and count bytes must all be present before parsing
			// starts.
			if(recv_packet.readable_length() < (8+1+1))
				{
				iret = -12;
				return iret;
				}
			
			// parse response data
			DB_SIZE = 0;
			DB_N = 0;
			// The UID is copied as received, without the byte reversal done in CmdGetSysinfo.
			recv_packet.ReadData(respUID,8);
			DB_SIZE = recv_packet.ReadData();
			DB_SIZE ++;
			// A raw count of 0x07 gives 8 blocks. With a tag block size of 4, blocksSize is 8 * 5
			// = 40.
			DB_N = recv_packet.ReadData();
			DB_N ++;
			blocksSize = (int)((int)DB_N * (tagBlkSize+1));
			
			if(recv_packet.readable_length() < blocksSize)
				{
				iret = -12;	// length error or block data disordered
				return iret;
				}
			
			// Without status bytes, fixed 5-byte records are read and bytes 1 to 4 are kept. This
			// path therefore takes blocks as 4 bytes, whatever DB_SIZE or tagBlkSize hold.
			if(!read_sec)	// don't need sec byte yet
				{
				byte  block[] = new byte[5];
				for(int i = 0; i < DB_N;i++) {
					recv_packet.ReadData(block,5);
					dataBlock.WriteData(block,1,4);
				}	
				}
			else
				{dataBlock.WriteData(recv_packet.GetReadtableBuffer(), 0, blocksSize);}
			
			NdkSupport.SetByteValue(numBlksRead, DB_N);
			return 0;
			}
		
		
		
		
		/*-----------------------------------------------------------------------
		//Write Multiple Blocks.
		------------------------------------------------------------------------*/
		// Write Multiple Blocks Unlimited function
		public static int CmdWriteMultipleBlksUnlimited(L0_PICC_HANDLE h,SpecTagAccess TagAccess)
		{
			// Writes m_reqBlocksData in chunks of up to 8 blocks, each through one
			// CmdWriteMultipleBlks call that takes bytes from idx onward. It stops when the blocks
			// or the data run out, or when a chunk was clamped at capacity and wrote fewer blocks,
			// and it returns 0 in all these cases. Example: 10 blocks of 4 bytes with 40 bytes of
			// data write 8 blocks (32 bytes), then 2 blocks (8 bytes).
			int iret;
			byte blkno;
			int blkNum;
			
			SpecWriteMultipleBlocks pAccess = (SpecWriteMultipleBlocks)TagAccess;
			byte[] pdata;
			int dataSize;

			if(h == null || TagAccess == null)
				{return -3;}
			
			blkno = (byte)(pAccess.m_reqStartBlock & 0xFF);
			blkNum = pAccess.m_reqNumOfBlockToWrite & 0xFF;
			
			// The whole buffer and its length are read once; idx and dataSize then track the part
			// not yet sent.
			pdata = pAccess.m_reqBlocksData.GetBuffer();
			int idx = 0;
			dataSize = pAccess.m_reqBlocksData.getBufferLen();
			while(blkNum > 0 && dataSize > 0)
				{
				byte blksToWrite;
				Byte bytesWritten;
				Byte blocksWritten;
				
				blksToWrite = (byte)Math.min(blkNum, 8);
				if(blksToWrite > 8)
					{blksToWrite = 8;}
					
				bytesWritten = new Byte((byte)0);
				blocksWritten = new Byte((byte)0);
				iret = CmdWriteMultipleBlks(h,blkno,blksToWrite,pdata,idx,dataSize,blocksWritten,bytesWritten);
				if(iret != 0)
					{return iret;}
				
				if(blocksWritten < blksToWrite)	// less than send
					{break;}
					
				// Advancing by blksToWrite matches advancing by blocksWritten, because a short
				// write has already left the loop.
				blkno += blksToWrite;
				blkNum  -= blksToWrite;
				idx += bytesWritten;
				dataSize -= bytesWritten;
				}
							
			return 0;
			}


		/**
		 * Sends one write command for up to 8 blocks, taking data from blkdata starting at
		 * byteOffset. It reports the clamped block count and the bytes copied through the two Byte
		 * out-parameters; only the transceive result is checked.
		 */
		private static int CmdWriteMultipleBlks(L0_PICC_HANDLE h,byte blkno, byte numBlks,byte[] blkdata,int byteOffset,int nSize,Byte blksWritten, Byte bytesWritten)
		{
			DriveM201 pReader = (DriveM201)h.m_reader;
			L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h;
			// The new array starts zero-filled, so when fewer than numBlks * tagBlkSize bytes
			// remain, the unfilled tail of the last block goes out as zeros. Its 64 bytes hold 8
			// blocks of up to 8 bytes each.
			byte[] eightBlocks = new byte[64];
			
			int timeout = 500;
			int iret;
			BufferPack snd_packet;
			BufferPack recv_packet;
			
			int nCopy;
			
			long tagCapacity;
			byte tagBlkSize;
			
			snd_packet = new BufferPack(1024);
			recv_packet = new BufferPack(1024);
			
			tagCapacity = ((L0_ISO15693_PICC)h.m_picc).GetBlocksCapacity();
			tagBlkSize = (byte)((L0_ISO15693_PICC)h.m_picc).GetBlockSize();
			
			if((blkno & 0xFF) >= tagCapacity)
				{
				iret = -3;
				return iret;
				}
			
			// Clamps the range to end at the last block. The reduced count comes back as
			// blksWritten, which ends the caller's loop.
			if((blkno & 0xFF) + numBlks > tagCapacity)
				{numBlks = (byte)(tagCapacity - (blkno & 0xFF));}
				
			if(numBlks > 8)
				{numBlks = 8;}	// at most 8 blocks per command
			
			// Example: 3 blocks of 4 bytes with 10 bytes left give nCopy 10, yet 12 bytes are
			// still sent.
			nCopy = numBlks * tagBlkSize;
			if(nCopy > nSize)
				{nCopy = nSize;}

			System.arraycopy(blkdata, byteOffset, eightBlocks, 0, nCopy);
			
			snd_packet.WriteData((char)0x24F0);
			
			snd_packet.WriteData(handle.m_AddressMode);
			if(handle.m_AddressMode == 1){	// addressed by UID
				snd_packet.WriteData(handle.m_uid,0,8);
			}
			
			snd_packet.WriteData(blkno);
			snd_packet.WriteData((byte)(numBlks - 1));	// number of blocks minus one
			snd_packet.WriteData(eightBlocks,0, (tagBlkSize*numBlks));
			
			
			iret = pReader.transceive((char)0x24F0,
										 snd_packet,
										 recv_packet,
										 timeout,
										 false);
			if(iret != 0)
				{return iret;}
			
			NdkSupport.SetByteValue(blksWritten, numBlks);
			NdkSupport.SetByteValue(bytesWritten, (byte)nCopy);
			return 0;
			}


		/*-----------------------------------------------------------------------
		//Lock Multiple Blocks.
		------------------------------------------------------------------------*/
		private static int CmdLockMultipleBlocks(L0_PICC_HANDLE h,byte blkno, byte blknum,  Byte blkLocked)
		{
			// Sends one lock command for up to 8 blocks after the same capacity checks as the
			// write helper. blkLocked may be null; otherwise it receives the clamped count.
			L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h;
			DriveM201 pReader = (DriveM201)h.m_reader;
			
			int timeout = 500;
			int iret;
			BufferPack snd_packet;
			BufferPack recv_packet;
			
			long tagCapacity;
			
			snd_packet = new BufferPack(1024);
			recv_packet = new BufferPack(1024);
			
			tagCapacity = ((L0_ISO15693_PICC)h.m_picc).GetBlocksCapacity();

			if((blkno & 0xFF) >= tagCapacity)
				{
				iret = -3;
				return iret;
				}
			
			// For example, start 62, 8 blocks and capacity 64 lock 2 blocks.
			if((blkno & 0xFF) + blknum > tagCapacity)
				{blknum = (byte)(tagCapacity - (blkno & 0xFF));}
				
			if(blknum > 8)
				{blknum = 8;}
				
			snd_packet.WriteData((char)0x22F0);
			
			snd_packet.WriteData(handle.m_AddressMode);
			if(handle.m_AddressMode == 1){	// addressed by UID
				snd_packet.WriteData(handle.m_uid,0,8);
			}
			
			snd_packet.WriteData(blkno);
			snd_packet.WriteData((byte)(blknum - 1));	// number of blocks minus one
			
			iret = pReader.transceive((char)0x22F0,
										 snd_packet,
										 recv_packet,
										 timeout,
										 false);
			if(iret != 0)
				{return iret;}
			
			if(blkLocked != null)
				{NdkSupport.SetByteValue(blkLocked, blknum);}
			return 0;
			}


		// Lock Multiple Blocks Unlimited function
		public static int CmdLockMultipleBlocksUnlimited(L0_PICC_HANDLE h,SpecTagAccess TagAccess)
		{

			// Locks in chunks of up to 8 blocks, advancing by the count each CmdLockMultipleBlocks
			// call reports. It stops after a chunk that was clamped at capacity.
			int iret;
			byte blkno;
			int blknum;
			Byte numLocked;
			
			SpecLockMultipleBlocks pAccess = (SpecLockMultipleBlocks)TagAccess;

			if(h == null || TagAccess == null)
				{return -3;}
			
			blkno = (byte)(pAccess.m_reqStartBlock);
			blknum = (int)(pAccess.m_reqNumOfBlock & 0xFF);
			
			numLocked = new Byte((byte)0);
			while(blknum > 0)
				{
				byte blkToLock;
				
				blkToLock = (byte)Math.min(blknum, 8);
				if(blkToLock > 8)
					{blkToLock = 8;}	// at most 8 blocks per command

				numLocked = new Byte((byte)0);
				iret = CmdLockMultipleBlocks(h,blkno,blkToLock,numLocked);
				if(iret != 0)
					{return iret;}
				
				if(numLocked.byteValue() < blkToLock)	// less than send
					{break;}
					
				blkno += numLocked.byteValue();
				blknum  -= numLocked.byteValue();
				}	
			return 0;
			}


	/*-----------------------------------------------------------------------
	//Write DSFID.
	------------------------------------------------------------------------*/
		// Write DSFID function
	public static int CmdWriteDSFID(L0_PICC_HANDLE h,SpecTagAccess TagAccess)
		{
			// Sends the DSFID from SpecWriteDSFID after the address fields. The reply content is
			// ignored; only the transceive result counts.
			L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h;
			DriveM201 pReader = (DriveM201)h.m_reader;
			SpecWriteDSFID pAccess = (SpecWriteDSFID)TagAccess;
			
			int timeout = 500;
			int iret;
			BufferPack snd_packet;
			BufferPack recv_packet;
			byte dsfidVal;
			
			if(h == null || TagAccess == null)
				{return -3;}
			
			snd_packet = new BufferPack(1024);
			recv_packet = new BufferPack(1024);
			dsfidVal = pAccess.m_DSFID;

			snd_packet.WriteData((char)0x29F0);
			
			snd_packet.WriteData(handle.m_AddressMode);
			if(handle.m_AddressMode == 1){	// addressed by UID
				snd_packet.WriteData(handle.m_uid,0,8);
			}
			
			snd_packet.WriteData(dsfidVal);		// DSFID val
			
			iret = pReader.transceive((char)0x29F0,
										 snd_packet,
										 recv_packet,
										 timeout,
										 false);
			if(iret != 0)
				{return iret;}
			
			return 0;
			}

	/**
	 * Uses the same frame as CmdWriteDSFID but with no value byte; TagAccess is not read.
	 */
	public static int CmdLockDSFID(L0_PICC_HANDLE h,SpecTagAccess TagAccess)
		{
			L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h;
			DriveM201 pReader = (DriveM201)h.m_reader;
			
			int timeout = 500;
			int iret;
			BufferPack snd_packet;
			BufferPack recv_packet;
			
			snd_packet = new BufferPack(1024);
			recv_packet = new BufferPack(1024);

			snd_packet.WriteData((char)0x2AF0);
			
			snd_packet.WriteData(handle.m_AddressMode);
			if(handle.m_AddressMode == 1){	// addressed by UID
				snd_packet.WriteData(handle.m_uid,0,8);
			}
			
			iret = pReader.transceive((char)0x2AF0,
										 snd_packet,
										 recv_packet,
										 timeout,
										 false);
			if(iret != 0)
				{return iret;}
			
			return 0;
			}

	// Write AFI function
	public static int CmdWriteAFI(L0_PICC_HANDLE h,SpecTagAccess TagAccess)
		{
			// Has the same shape as CmdWriteDSFID, carrying m_AFI from SpecWriteAFI under its own
			// command code.
			L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h;
			DriveM201 pReader = (DriveM201)h.m_reader;
			SpecWriteAFI pAccess = (SpecWriteAFI)TagAccess;
			
			int timeout = 500;
			int iret;
			BufferPack snd_packet;
			BufferPack recv_packet;
			byte afiVal;
			
			if(h == null || TagAccess == null)
				{return -3;}
			
			snd_packet = new BufferPack(1024);
			recv_packet = new BufferPack(1024);
			afiVal = pAccess.m_AFI;

			snd_packet.WriteData((char)0x27F0);
			
			snd_packet.WriteData(handle.m_AddressMode);
			if(handle.m_AddressMode == 1){	// addressed by UID
				snd_packet.WriteData(handle.m_uid,0,8);
			}	
			
			snd_packet.WriteData(afiVal);		// AFI val
			
			iret = pReader.transceive((char)0x27F0,
									 snd_packet,
									 recv_packet,
									 timeout,
									 false);
			if(iret != 0)
				{return iret;}
			
			return 0;
				
			}

	// Lock AFI function
	public static int CmdLockAFI(L0_PICC_HANDLE h,SpecTagAccess TagAccess)
		{
			// Uses the same frame as CmdWriteAFI without the value byte; TagAccess is not read.
			L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h;
			DriveM201 pReader = (DriveM201)h.m_reader;
			
			int timeout = 500;
			int iret;
			BufferPack snd_packet;
			BufferPack recv_packet;
			
			snd_packet = new BufferPack(1024);
			recv_packet = new BufferPack(1024);

			snd_packet.WriteData((char)0x28F0);
			
			snd_packet.WriteData(handle.m_AddressMode);
			if(handle.m_AddressMode == 1){	// addressed by UID
				snd_packet.WriteData(handle.m_uid,0,8);
			}	
			
			iret = pReader.transceive((char)0x28F0,
										 snd_packet,
										 recv_packet,
										 timeout,
										 false);
			if(iret != 0)
				{return iret;}
			
			return 0;
			}

	/*-----------------------------------------------------------------------
	// EAS Operate
	------------------------------------------------------------------------*/
		// Enable AFI EAS
	public static int CmdEnableEAS(L0_PICC_HANDLE h,SpecTagAccess TagAccess)
		{
			// Places the fixed bytes 4 and 1 between the command code and the address mode. Only
			// the transceive result matters.
			L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h;
			DriveM201 pReader = (DriveM201)h.m_reader;
			
			int timeout = 500;
			int iret;
			BufferPack snd_packet;
			BufferPack recv_packet;
			
			snd_packet = new BufferPack(1024);
			recv_packet = new BufferPack(1024);

			snd_packet.WriteData((char)0xA2FA);
			
			snd_packet.WriteData((byte)4);		// set len 
			snd_packet.WriteData((byte)1);		// set buf[0] ,type 0:ISO14443 AFI, 1:ISO15693 EAS
			
			snd_packet.WriteData(handle.m_AddressMode);
			if(handle.m_AddressMode == 1){	// addressed by UID
				snd_packet.WriteData(handle.m_uid,0,8);
			}	
			
			iret = pReader.transceive((char)0xA2FA,
										 snd_packet,
										 recv_packet,
										 timeout,
										 false);
			if(iret != 0)
				{return iret;}
			
			return 0;
			}

		// Disable AFI EAS
	public static int CmdDisableEAS(L0_PICC_HANDLE h,SpecTagAccess TagAccess)
		{
			// Sends the same frame as CmdEnableEAS except for the command code, and returns the
			// transceive result directly.
			L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h;
			DriveM201 pReader = (DriveM201)h.m_reader;
			
			int timeout = 500;
			int iret;
			BufferPack snd_packet;
			BufferPack recv_packet;
			
			snd_packet = new BufferPack(1024);
			recv_packet = new BufferPack(1024);

			snd_packet.WriteData((char)0xA3FA);
			
			snd_packet.WriteData((byte)4);		// set len 
			snd_packet.WriteData((byte)1);		// set buf[0] ,type 0:ISO14443 AFI, 1:ISO15693 EAS
		
			snd_packet.WriteData(handle.m_AddressMode);
			if(handle.m_AddressMode == 1){	// addressed by UID
				snd_packet.WriteData(handle.m_uid,0,8);
			}
			
			iret = pReader.transceive((char)0xA3FA,
										 snd_packet,
										 recv_packet,
										 timeout,
										 false);
			return iret;
			}

		// Lock AFI EAS
	public static int CmdLockEAS(L0_PICC_HANDLE h,SpecTagAccess TagAccess)
		{
			// Sends the same frame as CmdEnableEAS except for the command code, and returns the
			// transceive result directly.
			L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h;
			DriveM201 pReader = (DriveM201)h.m_reader;
			
			int timeout = 500;
			int iret;
			BufferPack snd_packet;
			BufferPack recv_packet;
			
			snd_packet = new BufferPack(1024);
			recv_packet = new BufferPack(1024);

			snd_packet.WriteData((char)0xA4FA);
			
			snd_packet.WriteData((byte)4);		// set len 
			snd_packet.WriteData((byte)1);		// set buf[0] ,type 0:ISO14443 AFI, 1:ISO15693 EAS
		
			snd_packet.WriteData(handle.m_AddressMode);
			if(handle.m_AddressMode == 1){	// addressed by UID
				snd_packet.WriteData(handle.m_uid,0,8);
			}
			
			iret = pReader.transceive((char)0xA4FA,
										 snd_packet,
										 recv_packet,
										 timeout,
										 false);
			return iret;
			}

		// Check AFI EAS
	public static int CmdEASCheck(L0_PICC_HANDLE h,SpecTagAccess TagAccess)
		{
			// Sends the same frame as the other EAS commands, then takes the EAS flag from the
			// third reply byte. A nonzero flag also requires at least 32 more readable bytes,
			// which are checked but never read; a zero flag needs only the 3 bytes.
			L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h;
			DriveM201 pReader = (DriveM201)h.m_reader;
			byte EAS_flag;
			
			SpecEASCheck pAccess = (SpecEASCheck)TagAccess;
			
			int timeout = 500;
			int iret;
			BufferPack snd_packet;
			BufferPack recv_packet;
			
			snd_packet = new BufferPack(1024);
			recv_packet = new BufferPack(1024);

			snd_packet.WriteData((char)0xA5FA);
			
			snd_packet.WriteData((byte)4);		// set len 
			snd_packet.WriteData((byte)1);		// set buf[0] ,type 0:ISO14443 AFI, 1:ISO15693 EAS
		
			snd_packet.WriteData(handle.m_AddressMode);
			if(handle.m_AddressMode == 1){	// addressed by UID
				snd_packet.WriteData(handle.m_uid,0,8);
			}
			
			iret = pReader.transceive((char)0xA5FA,
										 snd_packet,
										 recv_packet,
										 timeout,
										 false);
			if(iret != 0)
				{return iret;}
			
			if(recv_packet.readable_length() < 3)
				{
				iret = -12;	
				return iret;
				}
			
			// skip two leading bytes
			recv_packet.ReadData();
			recv_packet.ReadData();
			
			EAS_flag = recv_packet.ReadData();
			if(EAS_flag != 0)
				{	
				if(recv_packet.readable_length() < 32L)
					{
					iret = -12;	
					return iret;
					}
				}
			
			// Written only after every check passes, so on -12 m_respFlag keeps its earlier value.
			pAccess.m_respFlag = EAS_flag;
			
			return 0;

			}
	
}
