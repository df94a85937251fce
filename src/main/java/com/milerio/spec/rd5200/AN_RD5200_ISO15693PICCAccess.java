/*
 * Performs ISO 15693 tag operations through an RD5200-family reader. Each static method takes a
 * tag handle and a request object whose fields supply the parameters and receive the results, and
 * returns 0 or a negative error code. TagAccess wraps one request in a one-tag access set for the
 * reader's batch call. The other methods build frames themselves in the reader's shared pbSnd and
 * pbRecv buffers. Some send reader commands through transceive, holding the reader's m_syncLock;
 * others send tag frames that start with a protocol flag through the application layer's
 * TransparentWrite and TransparentRead. The Unlimited helpers split multi-block work into chunks
 * of at most 8 or 32 blocks, while the ST25DV write and lock methods work one block at a time.
 */
package com.milerio.spec.rd5200;

import com.milerio.api.GFunction;
import com.milerio.basetype.UINT16;
import com.milerio.iso15693.tagaccess.SpecEASCheck;
import com.milerio.iso15693.tagaccess.SpecGetRandomAndSetPwd;
import com.milerio.iso15693.tagaccess.SpecGetSysInfor;
import com.milerio.iso15693.tagaccess.SpecLockMultipleBlocks;
import com.milerio.iso15693.tagaccess.SpecLockPassword;
import com.milerio.iso15693.tagaccess.SpecPasswordProtect;
import com.milerio.iso15693.tagaccess.SpecReadMultipleBlocks;
import com.milerio.iso15693.tagaccess.SpecWriteAFI;
import com.milerio.iso15693.tagaccess.SpecWriteDSFID;
import com.milerio.iso15693.tagaccess.SpecWriteMultipleBlocks;
import com.milerio.iso15693.tagaccess.SpecWritePassword;
import com.milerio.l0.L0_ISO15693_PICC;
import com.milerio.l0.L0_ISO15693_PICC_HANDLE;
import com.milerio.l0.L0_PICC;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.reader.DriverM201;
import com.milerio.reader.DriverRD5200;
import com.milerio.spec.SpecManageGPO;
import com.milerio.spec.SpecMultipleAccessTag;
import com.milerio.spec.SpecMultipleAccessTagSet;
import com.milerio.spec.SpecPresentPassword;
import com.milerio.spec.SpecReadConfiguration;
import com.milerio.spec.SpecReadDynamicConfiguration;
import com.milerio.spec.SpecReadSingleBlock;
import com.milerio.spec.SpecTagAccess;
import com.milerio.spec.SpecWriteConfiguration;
import com.milerio.spec.SpecWriteDynamicConfiguration;
import com.milerio.spec.SpecWriteSingleBlock;
import com.milerio.transport.BufferPack;
import com.milerio.transport.NdkSupport;

public class AN_RD5200_ISO15693PICCAccess
{

    /**
     * Runs one request against the handle's tag by placing it as the only entry of a multiple-tag
     * access set and passing that set to the reader's PICC_MutipleTagAccess. Returns -3 for a null
     * handle or request, the reader's code if the batch call fails, then the request's own
     * m_ErrorCode if that is non-zero, and otherwise 0.
     */
    public static int TagAccess(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        int iret=-1;
        SpecMultipleAccessTagSet pTagSet=SpecMultipleAccessTagSet.Create();
        SpecMultipleAccessTag pTag=SpecMultipleAccessTag.create();
        // Casting a null handle yields null without throwing, so the null test below still catches
        // it before any field is read.
        L0_ISO15693_PICC_HANDLE handle=(L0_ISO15693_PICC_HANDLE) h;
        L0_PICC picc=null;
        DriverRD5200 hReader=null;

        if(h==null || tagAccess==null){
            iret=-3;
            pTag.bKeepCommand=true;
            return iret;
        }
        // Address modes 0 to 3 pass through unchanged as the entry's connect_mode, and any other
        // value falls back to mode 1.
        switch(handle.m_AddressMode){
            case 0:
                pTag.connect_mode=0;
                break;
            case 1:
                pTag.connect_mode=1;
                break;
            case 2:
                pTag.connect_mode=2;
                break;
            case 3:
                pTag.connect_mode=3;
                break;
            default:
                pTag.connect_mode=1;
                break;
        }
        // Modes 1 and 2 need the tag's 8-byte UID. It is copied into the entry and then
        // byte-reversed there, so handle.m_uid keeps its original order for the other methods,
        // which send it unreversed.
        if (handle.m_AddressMode == 1
                || handle.m_AddressMode == 2) {
            System.arraycopy(handle.m_uid, 0, pTag.m_uid, 0, 8);
            GFunction.BytesReverse(pTag.m_uid, 8);
        }
        // The reader is cast to DriverRD5200 here, while every other method in this class casts
        // m_reader to DriverM201.
        picc=(L0_PICC)handle.m_picc;
        hReader=(DriverRD5200)handle.m_reader;

        // The three inherit flags are cleared on the new entry before it is added. The tag type
        // and antenna list for this entry are then set explicitly below.
        pTag.inheritTagType=false;
        pTag.inheritAnt=false;
        pTag.inhertCmdSet=false;
        // The entry must be added before the AddLastATag and SetLastATag calls, because those
        // calls act on the entry added most recently.
        pTagSet.AddAccessTag(pTag);
        pTagSet.AddLastATagAccessCommand(tagAccess);
        pTagSet.SetLastATagTagType(picc.GetHardId());

        // If no antennas are selected on the reader, antenna 1 is used alone. Otherwise every
        // entry of mCurrentAntennas is narrowed to a byte and passed with the list size as the
        // count; for example, antennas [1, 3] give {1, 3} and a count of 2.
        if(hReader.mCurrentAntennas.isEmpty()){
            byte[] ant=new byte[1];
            ant[0]=1;
            pTagSet.SetLastATagAntennas(ant, (byte)1);
        } else {
            byte[] pAnt = new byte[hReader.mCurrentAntennas.size()];
            for (int j = 0; j < hReader.mCurrentAntennas.size(); j++) {
                pAnt[j] = hReader.mCurrentAntennas.get(j).byteValue();
            }
            pTagSet.SetLastATagAntennas(pAnt, (byte)hReader.mCurrentAntennas.size());
        }
        // A non-zero result means the batch call itself failed. That code is returned unchanged,
        // and the request's m_ErrorCode is not consulted.
        iret=hReader.PICC_MutipleTagAccess(pTagSet);
        if(iret!=0){
            if(pTagSet!=null){
                pTag.bKeepCommand=true;
            }
            return iret;
        }
        // The batch call can succeed while the tag operation itself failed; that per-tag failure
        // is reported through the request's m_ErrorCode.
        if(tagAccess.m_ErrorCode!=0){
            iret=tagAccess.m_ErrorCode;
        }
        return iret;
    }
    /**
     * Holds the reader lock while it sends one tag frame: the protocol flag, opcode 0xB5, byte
     * 0x04, the UID in address mode 1, and m_reqPwdNo. It sends the frame through TransparentWrite
     * with 30 as the last argument and returns that call's error code, or 0.
     */
    static private int ICODESLI_LockPassword(L0_PICC_HANDLE h, SpecTagAccess tagAccess){
        int iret=-1;
        SpecLockPassword pAccess=(SpecLockPassword)tagAccess;
        DriverM201 pReader=(DriverM201)h.m_reader;
        pReader.m_syncLock.lock();
        BufferPack snd_packet=pReader.pbSnd;
        BufferPack recv_packet=pReader.pbRecv;
        L0_ISO15693_PICC_HANDLE hpicc=(L0_ISO15693_PICC_HANDLE)h;
        AN_RD5200_APL_ISO15693 apl=(AN_RD5200_APL_ISO15693)(((L0_PICC)hpicc.m_picc).m_apl);
        // FormatProtocolFlag builds the frame's first byte from the address mode and four boolean
        // options. This call sets the first two options and clears the other two.
        byte flag=apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, false);

        snd_packet.flush();
        snd_packet.WriteData(flag);
        snd_packet.WriteData((byte)0xB5);
        snd_packet.WriteData((byte)0x04);

        // Only address mode 1 adds the 8-byte UID to the frame. All other modes send the opcode
        // bytes followed directly by the payload.
        if(hpicc.m_AddressMode==1){
            // The UID goes out in the handle's byte order. TagAccess, by contrast, reverses its
            // copy.
            snd_packet.WriteData(hpicc.m_uid,0,8);
        }
        snd_packet.WriteData(pAccess.m_reqPwdNo);
        iret=apl.TransparentWrite((byte)0x00, snd_packet, 30);
        if(iret!=0){
            pReader.m_syncLock.unlock();
            return iret;
        }
        iret=0;
        pReader.m_syncLock.unlock();
        return iret;
    }
    /**
     * Uses the same frame layout and lock handling as ICODESLI_LockPassword, with opcode 0xA6. No
     * payload follows the UID, and m_reqBandType is used only to choose the last protocol-flag
     * option.
     */
    static private int ICODESLI_PasswordProtect(L0_PICC_HANDLE h, SpecTagAccess tagAccess){
        int iret=-1;
        SpecPasswordProtect pAccess=(SpecPasswordProtect)tagAccess;
        DriverM201 pReader=(DriverM201)h.m_reader;
        pReader.m_syncLock.lock();
        BufferPack snd_packet=pReader.pbSnd;
        BufferPack recv_packet=pReader.pbRecv;
        L0_ISO15693_PICC_HANDLE hpicc=(L0_ISO15693_PICC_HANDLE)h;
        AN_RD5200_APL_ISO15693 apl=(AN_RD5200_APL_ISO15693)(((L0_PICC)hpicc.m_picc).m_apl);
        boolean optionFlag=false;
        // Any positive band type turns the option flag on; zero or a negative value leaves it off.
        if(pAccess.m_reqBandType>0){
            optionFlag=true;
        }
        byte flag=apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, optionFlag);

        snd_packet.flush();
        snd_packet.WriteData(flag);
        snd_packet.WriteData((byte)0xA6);
        snd_packet.WriteData((byte)0x04);
        if(hpicc.m_AddressMode==1){
            snd_packet.WriteData(hpicc.m_uid,0,8);
        }
        iret=apl.TransparentWrite((byte)0x00, snd_packet, 30);
        if(iret!=0){
            pReader.m_syncLock.unlock();
            return iret;
        }
        iret=0;
        pReader.m_syncLock.unlock();
        return iret;
    }
    /**
     * Sends opcode 0xB4 with byte 0x04, the UID in mode 1, the password number, and then the
     * password value, all under the reader lock. Returns TransparentWrite's code, or 0.
     */
    static private int ICODESLI_WritePassword(L0_PICC_HANDLE h, SpecTagAccess tagAccess){
        int iret=-1;
        SpecWritePassword pAccess=(SpecWritePassword)tagAccess;
        DriverM201 pReader=(DriverM201)h.m_reader;
        pReader.m_syncLock.lock();
        BufferPack snd_packet=pReader.pbSnd;
        BufferPack recv_packet=pReader.pbRecv;
        L0_ISO15693_PICC_HANDLE hpicc=(L0_ISO15693_PICC_HANDLE)h;
        AN_RD5200_APL_ISO15693 apl=(AN_RD5200_APL_ISO15693)(((L0_PICC)hpicc.m_picc).m_apl);
        byte flag=apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, false);

        snd_packet.flush();
        snd_packet.WriteData(flag);
        snd_packet.WriteData((byte)0xB4);
        snd_packet.WriteData((byte)0x04);
        if(hpicc.m_AddressMode==1){
            snd_packet.WriteData(hpicc.m_uid,0,8);
        }
        snd_packet.WriteData(pAccess.m_reqPwdNo);
        // The cast to int keeps only the low 32 bits of m_reqPwd.
        snd_packet.WriteData((int)pAccess.m_reqPwd);
        iret=apl.TransparentWrite((byte)0x00, snd_packet, 30);
        if(iret!=0){
            pReader.m_syncLock.unlock();
            return iret;
        }
        iret=0;
        pReader.m_syncLock.unlock();
        return iret;
    }
    /**
     * Performs a two-step exchange. ICODESLI_GetRandom first reads a 16-bit random value from the
     * tag. An opcode 0xB3 frame then carries the password number and the password masked with that
     * random value. Any error from either step is returned at once.
     */
    static private int ICODESLI_RandomSetPassword(L0_PICC_HANDLE h, SpecTagAccess tagAccess){
        int iret=-1;
        SpecGetRandomAndSetPwd pAccess=(SpecGetRandomAndSetPwd)tagAccess;
        DriverM201 pReader=(DriverM201)h.m_reader;
        BufferPack snd_packet=pReader.pbSnd;
        BufferPack recv_packet=pReader.pbRecv;

        // This flush must come first, because ICODESLI_GetRandom appends to pbSnd without flushing
        // it.
        snd_packet.flush();
        recv_packet.flush();

        L0_ISO15693_PICC_HANDLE hpicc=(L0_ISO15693_PICC_HANDLE)h;
        AN_RD5200_APL_ISO15693 apl=(AN_RD5200_APL_ISO15693)(((L0_PICC)hpicc.m_picc).m_apl);

        byte flag=apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, false);
        UINT16 Random=new UINT16((char)0);
        // If the random value cannot be read, the method returns before any password frame is
        // built, so the tag sees no set-password request.
        iret=ICODESLI_GetRandom(h, Random);
        if(iret!=0){
            return iret;
        }
        // the password is XORed with the tag's random number repeated in both halves
        long pwd=pAccess.m_reqPwd;
        // For a random value of 0x1234 the mask is 0x12341234. A requested password of 0x11111111
        // is therefore sent as 0x03250325. Only the low 32 bits survive the int cast when the
        // password is written.
        pwd=(Random.getValue()&0x0000FFFF) | ((Random.getValue()<<16)&0xFFFF0000);
        pwd=pAccess.m_reqPwd^pwd;
        // Both buffers are flushed again to drop the random-value frame and its reply before the
        // password frame is built.
        snd_packet.flush();
        recv_packet.flush();
        snd_packet.WriteData(flag);
        snd_packet.WriteData((byte)0xB3);
        snd_packet.WriteData((byte)0x04);
        if(hpicc.m_AddressMode==1){
            snd_packet.WriteData(hpicc.m_uid,0,8);
        }
        snd_packet.WriteData(pAccess.m_reqPwdNo);
        snd_packet.WriteData((int)pwd);
        iret=apl.TransparentWrite((byte)0x00, snd_packet, 30);
        if(iret!=0){
            return iret;
        }
        iret=0;
        return iret;
    }
    /**
     * Sends opcode 0xB2 with byte 0x04 and the UID in mode 1 through TransparentRead. It then
     * calls CheckTransparentReadResult with 2 on the reply before reading the value into the
     * caller's UINT16. On any error path, random is left unwritten.
     */
    static private int ICODESLI_GetRandom(L0_PICC_HANDLE h, UINT16 random){
        int iret=-1;
        DriverM201 pReader=(DriverM201)h.m_reader;
        BufferPack snd_packet=pReader.pbSnd;
        BufferPack recv_packet=pReader.pbRecv;

        L0_ISO15693_PICC_HANDLE hpicc=(L0_ISO15693_PICC_HANDLE)h;
        AN_RD5200_APL_ISO15693 apl=(AN_RD5200_APL_ISO15693)(((L0_PICC)hpicc.m_picc).m_apl);

        byte flag=apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, false);

        // These writes are not preceded by a flush, so the frame is appended to whatever pbSnd
        // already holds. Callers must flush both buffers first.
        snd_packet.WriteData(flag);
        snd_packet.WriteData((byte)0xB2);
        snd_packet.WriteData((byte)0x04);
        if(hpicc.m_AddressMode==1){
            snd_packet.WriteData(hpicc.m_uid,0,8);
        }
        iret=apl.TransparentRead((byte)0x00, snd_packet, recv_packet, (char)20);
        if(iret!=0){
            return iret;
        }
        // The value is read only after this check passes, so a failed check leaves random
        // unchanged.
        iret=apl.CheckTransparentReadResult(recv_packet,2);
        if(iret!=0){
            return iret;
        }
        // The value comes from the current read position of pbRecv, which is positioned by the
        // check above.
        recv_packet.ReadData(random);

        iret=0;
        return iret;
    }
    /**
     * Sends reader command 0x2BF0 with the address mode, plus the UID in mode 1, under the reader
     * lock. It parses the reply into the SpecGetSysInfor response fields. The reply is rejected
     * with -12 if it is empty, if its first byte is not 0x0F, or if fewer than 13 bytes follow
     * that byte.
     */
    private static int CmdGetSysinfo(L0_PICC_HANDLE h, SpecTagAccess tagAccess){
        L0_ISO15693_PICC_HANDLE handle=(L0_ISO15693_PICC_HANDLE)h;
        DriverM201 pReader=(DriverM201)h.m_reader;
        SpecGetSysInfor pAccess=(SpecGetSysInfor)tagAccess;
        int iret=-1;
        byte option_flag;
        if(h==null || tagAccess==null){
            return -3;
        }
        pReader.m_syncLock.lock();

        pReader.pbSnd.flush();
        pReader.pbRecv.flush();
        pReader.pbSnd.WriteData((char)0x2BF0);
        pReader.pbSnd.WriteData(handle.m_AddressMode);
        if(handle.m_AddressMode==1){
            pReader.pbSnd.WriteData(handle.m_uid,0,8);
        }
        iret=pReader.transceive((char)0x2BF0, pReader.pbSnd, pReader.pbRecv, 500, false);
        if(iret!=0){
            pReader.m_syncLock.unlock();
            return iret;
        }
        if(pReader.pbRecv.readable_length()<1){
            iret=-12;
            pReader.m_syncLock.unlock();
            return iret;
        }
        // The first reply byte must equal 0x0F exactly; any other value fails with -12 before any
        // response field is touched.
        option_flag=pReader.pbRecv.ReadData();
        if(option_flag!=(byte)0x0F){
            iret=-12;
            pReader.m_syncLock.unlock();
            return iret;
        }
        // The 13 bytes are the 8-byte UID plus five single-byte fields: DSFID, AFI, block count,
        // block size and the IC reference.
        if(pReader.pbRecv.readable_length()<13){
            iret=-12;
            pReader.m_syncLock.unlock();
            return iret;
        }
        pReader.pbRecv.ReadData(pAccess.m_respUID, 8);
        // The UID is reversed in place over the full length of m_respUID, which only matches the 8
        // bytes just read when that array holds 8 bytes.
        GFunction.BytesReverse(pAccess.m_respUID, pAccess.m_respUID.length);
        pAccess.m_respDSFID=pReader.pbRecv.ReadData();
        pAccess.m_respAFI=pReader.pbRecv.ReadData();
        // The tag reports the block count minus one, so adding 1 gives the real count; for
        // example, a reported 0x1B gives 28 blocks.
        pAccess.m_respTotalBlockNum=pReader.pbRecv.ReadData();
        pAccess.m_respTotalBlockNum++;
        // Block size is also reported minus one, so 0x03 gives a 4-byte block. The byte cast wraps
        // a reported 0xFF to 0.
        pAccess.m_respSizeOfBlock=(byte)(pReader.pbRecv.ReadData()+1);
        pAccess.m_respICRef=pReader.pbRecv.ReadData();

        iret=0;
        pReader.m_syncLock.unlock();
        return iret;
    }

    /**
     * Reads m_reqNumBlkToRead blocks from m_reqStartAddr in chunks of at most 32 through
     * CmdReadMultiBlks2. Data is gathered in a local 1 KiB buffer and copied into m_respBlocksData
     * only after every chunk has succeeded. An error in any chunk returns at once and leaves both
     * response fields untouched.
     */
    private static int ReadMultipleBlocksUnlimited32B(L0_PICC_HANDLE h, SpecTagAccess tagAccess){
        int iret=-1;
        Byte numRead=new Byte((byte)0);
        byte blkno,num_of_blks,totalNumRead;
        boolean read_sec;
        byte[] respuid=new byte[8];
        BufferPack datablocks=new BufferPack(1*1024);

        SpecReadMultipleBlocks pAccess=(SpecReadMultipleBlocks)tagAccess;
        if(h==null || tagAccess==null){
            iret=-3;
            return iret;
        }

        // Start and count are kept in signed bytes. A count from 128 to 255 becomes negative, so
        // the loop does not run and 0 blocks are reported; for example, 200 becomes -56.
        blkno=(byte)(pAccess.m_reqStartAddr&0xff);
        num_of_blks=(byte)(pAccess.m_reqNumBlkToRead&0xff);
        read_sec=pAccess.m_reqReadSecSta;
        totalNumRead=0;
        byte numToRead=0;
        while(num_of_blks>0){
            numToRead=num_of_blks;
            if(numToRead>32){
                numToRead=32;
            }
            // A fresh Byte is created for each chunk because CmdReadMultiBlks2 reports its count
            // into the object it is given, through NdkSupport.SetByteValue.
            numRead=new Byte((byte)0);
            iret=CmdReadMultiBlks2(h, read_sec, blkno, numToRead, numRead, datablocks, respuid);
            if(iret!=0){
                return iret;
            }
            // All three counters advance by the count actually returned. Asking for 40 blocks
            // reads 32 and then 8. If the first chunk returns only 20, the loop stops with 20
            // read.
            blkno+=numRead;
            num_of_blks-=numRead;
            totalNumRead+=numRead;
            if(numRead<numToRead){
                break;
            }
        }
        pAccess.m_respNumRead=totalNumRead;
        pAccess.m_respBlocksData.WriteData(datablocks);
        iret=0;
        return iret;
    }
    /**
     * Sends reader command 0x20F0 with the address mode, the UID in mode 1, the start block and
     * the count minus one, holding the reader lock. It splits the reply into fixed-size records
     * and appends their data to dataBlock. The record count goes back to the caller through
     * numBlksRead. The respUID argument is not filled.
     */
    private static int CmdReadMultiBlks2(L0_PICC_HANDLE h, boolean read_sec, byte blkno, byte num_of_blks, Byte numBlksRead, BufferPack dataBlock, byte[] respUID){
        byte DB_SIZE,DB_N;
        long blkNoTmp=blkno;
        long num_of_blksTmp=num_of_blks;
        if(blkNoTmp<0){
            blkNoTmp+=256;
        }
        if(num_of_blksTmp<0){
            num_of_blksTmp+=256;
        }
        L0_ISO15693_PICC_HANDLE handle=(L0_ISO15693_PICC_HANDLE)h;
        DriverM201 pReader=(DriverM201)h.m_reader;
        int iret=-1;

        pReader.m_syncLock.lock();
        pReader.pbSnd.flush();
        pReader.pbRecv.flush();
        pReader.pbSnd.WriteData((char)0x20F0);
        pReader.pbSnd.WriteData(handle.m_AddressMode);
        if(handle.m_AddressMode==1){
            pReader.pbSnd.WriteData(handle.m_uid,0,8);
        }
        pReader.pbSnd.WriteData(blkno);
        // The reader takes the block count minus one, so a 32-block chunk is sent as 31.
        pReader.pbSnd.WriteData((byte)(num_of_blks-1));
        iret=pReader.transceive((char)0x20F0, pReader.pbSnd, pReader.pbRecv, 2000, false);
        if(iret!=0){
            pReader.m_syncLock.unlock();
            return iret;
        }
        if(pReader.pbRecv.readable_length()<1){
            iret=-12;
            pReader.m_syncLock.unlock();
            return iret;
        }
        // The first reply byte plus 2 is the size of each record. For example, a reported 3 gives
        // 5-byte records.
        DB_SIZE=pReader.pbRecv.ReadData();
        DB_SIZE++;DB_SIZE++;
        // The record count is the number of whole records left in the reply. With 5-byte records
        // and 42 remaining bytes, DB_N is 8 and the last 2 bytes are ignored.
        DB_N=(byte)(pReader.pbRecv.readable_length()/DB_SIZE);
        int blocksSize=DB_SIZE*DB_N;
        // When security status is requested, the records are copied whole, including their first
        // byte. Otherwise each record is read and its first byte is dropped, so only the block
        // data remains.
        if(read_sec){
            dataBlock.WriteData(pReader.pbRecv.GetReadtableBuffer(), 0, blocksSize);
        }else{
            // The 16-byte scratch array fits records of at most 16 bytes, which means a reported
            // size byte of at most 14.
            byte[] block=new byte[16];
            for(int i=0;i<DB_N;i++){
                pReader.pbRecv.ReadData(block, DB_SIZE);
                dataBlock.WriteData(block,1,DB_SIZE-1);
            }
        }
        // The count reaches the caller's Byte through NdkSupport, because a Java Byte parameter
        // cannot be reassigned from inside the method.
        NdkSupport.SetByteValue(numBlksRead, DB_N);

        iret=0;
        pReader.m_syncLock.unlock();
        return iret;
    }
    /**
     * Uses the same chunk loop as ReadMultipleBlocksUnlimited32B, with at most 8 blocks per chunk
     * through CmdReadMultiBlks. The per-chunk count comes back in a one-element array instead of a
     * Byte.
     */
    private static int ReadMultipleBlocksUnlimited8B(L0_PICC_HANDLE h,
                                                     SpecTagAccess tagAccess){
        int iret=-1;
        byte[] numRead=new byte[1];
        byte blkno,num_of_blks,totalNumRead;
        boolean read_sec;
        byte[] respuid=new byte[8];
        BufferPack datablocks=new BufferPack(1*1024);

        SpecReadMultipleBlocks pAccess=(SpecReadMultipleBlocks)tagAccess;
        if(h==null || tagAccess==null){
            iret=-3;
            return iret;
        }

        blkno=(byte)(pAccess.m_reqStartAddr&0xff);
        num_of_blks=(byte)(pAccess.m_reqNumBlkToRead&0xff);
        read_sec=pAccess.m_reqReadSecSta;
        totalNumRead=0;
        byte numToRead=0;
        while(num_of_blks>0){
            numToRead=num_of_blks;
            if(numToRead>8){
                numToRead=8;
            }
            // The count is reset to 0 before each chunk, so the loop always reads the value just
            // written by CmdReadMultiBlks.
            numRead[0]=0;
            iret=CmdReadMultiBlks(h, read_sec, blkno, numToRead, numRead, datablocks, respuid);
            if(iret!=0){
                return iret;
            }
            blkno+=numRead[0];
            num_of_blks-=numRead[0];
            totalNumRead+=numRead[0];
            if(numRead[0]<numToRead){
                break;
            }
        }
        pAccess.m_respNumRead=totalNumRead;
        pAccess.m_respBlocksData.WriteData(datablocks);
        iret=0;
        return iret;
    }
    /**
     * Chooses between the 32-block path, which uses reader command 0x20F0, and the 8-block path,
     * which uses 0x23F0. Both fill m_respNumRead and m_respBlocksData in the same way; they differ
     * in the reply format they parse and the number of reader round trips.
     */
    private static int ReadMultipleBlocksUnlimited(L0_PICC_HANDLE h,
                                                   SpecTagAccess tagAccess)
    {
        DriverM201 pR = (DriverM201) h.m_reader;
        int iret = 0;
        // only these product types with firmware 0x1104 or later read 32 blocks at a time
        if ((pR.m_productType == 6881793L || pR.m_productType == 6816257L) && pR.m_firmVer >= 0x1104)
        {
            iret = ReadMultipleBlocksUnlimited32B(h, tagAccess);
        } else {
            iret = ReadMultipleBlocksUnlimited8B(h, tagAccess);
        }
        return iret;
    }
    /**
     * Sends reader command 0x23F0 with the address mode, the UID in mode 1, the start block and
     * the count minus one, holding the reader lock. The reply is expected to hold the 8-byte UID,
     * a block-size byte, a block-count byte and then the block records; both bytes are reported
     * minus one. The method fails with -12 if the reply is under 10 bytes or the records are too
     * short.
     */
    private static int CmdReadMultiBlks(L0_PICC_HANDLE h, boolean read_sec,byte blkno, byte num_of_blks,byte[] numBlksRead, BufferPack dataBlock, byte[] respUID){
        L0_ISO15693_PICC_HANDLE handle=(L0_ISO15693_PICC_HANDLE)h;
        DriverM201 pReader=(DriverM201)h.m_reader;
        int iret=-1;
        byte DB_SIZE,DB_N;

        pReader.m_syncLock.lock();
        BufferPack snd_packet=pReader.pbSnd;
        BufferPack recv_packet=pReader.pbRecv;
        snd_packet.flush();
        recv_packet.flush();
        long blknoTmp=blkno,tagBlkSize;
        if(blknoTmp<0){
            blknoTmp+=256;
        }
        // A negative block size is mapped into the range 0 to 255 by adding 256; for example, -128
        // becomes 128.
        tagBlkSize=((L0_ISO15693_PICC)h.m_picc).GetBlockSize();
        if(tagBlkSize<0){
            tagBlkSize+=256;
        }
        snd_packet.WriteData((char)0x23F0);
        snd_packet.WriteData(handle.m_AddressMode);
        if(handle.m_AddressMode==1){
            snd_packet.WriteData(handle.m_uid,0,8);
        }
        snd_packet.WriteData(blkno);
        snd_packet.WriteData((byte)(num_of_blks-1));
        iret=pReader.transceive((char)0x23F0, snd_packet, recv_packet, 1000, true);
        if(iret!=0){
            pReader.m_syncLock.unlock();
            return iret;
        }
        // Ten bytes is the minimum header: 8 UID bytes plus the size byte and the count byte.
        if(recv_packet.readable_length()<10){
            iret=-12;
            pReader.m_syncLock.unlock();
            return iret;
        }
        DB_SIZE=0;
        DB_N=0;
        recv_packet.ReadData(respUID, 8);
        DB_SIZE=recv_packet.ReadData();
        DB_SIZE++;
        DB_N=recv_packet.ReadData();
        DB_N++;
        // The length needed is computed from the tag's own block size plus one byte per block, not
        // from the reply's DB_SIZE. With 4-byte blocks and DB_N of 8, 40 bytes must remain.
        int blocksSize=(int)((tagBlkSize+1)*DB_N);
        if(recv_packet.readable_length()<blocksSize){
            iret=-12;
            pReader.m_syncLock.unlock();
            return iret;
        }
        // When security status is requested, the records are copied whole. Otherwise the method
        // reads fixed 5-byte records and keeps their last 4 bytes, which fits tags with 4-byte
        // blocks.
        if(read_sec){
            dataBlock.WriteData(recv_packet.GetReadtableBuffer(), 0, blocksSize);
        }else{
            byte[] block=new byte[5];
            for(int i=0;i<DB_N;i++){
                recv_packet.ReadData(block, 5);
                dataBlock.WriteData(block,1,4);
            }
        }
        // The caller compares this count with the number it asked for in order to end its loop
        // early.
        numBlksRead[0]=DB_N;
        iret=0;
        pReader.m_syncLock.unlock();
        return iret;
    }
    /**
     * Writes m_reqNumOfBlockToWrite blocks from m_reqBlocksData, starting at m_reqStartBlock, with
     * up to 8 blocks per CmdWriteMultipleBlks call. The data offset moves forward by the bytes
     * each call used. The loop ends when blocks or data run out, on an error, or when a call
     * writes fewer blocks than asked.
     */
    private static int CmdWriteMultipleBlksUnlimited(L0_PICC_HANDLE h, SpecTagAccess tagAccess){
        SpecWriteMultipleBlocks pAccess=(SpecWriteMultipleBlocks)tagAccess;
        int iret=-1;
        byte blkno,blkNum;
        if(h==null || tagAccess==null){
            iret=-3;
            return iret;
        }
        // Start and count keep only their low 8 bits. A count from 128 to 255 becomes negative, so
        // nothing is written.
        blkno=(byte)(pAccess.m_reqStartBlock&0xff);
        blkNum=(byte)(pAccess.m_reqNumOfBlockToWrite&0xff);
        byte[] pdata=pAccess.m_reqBlocksData.GetBuffer();
        int dataSize=pAccess.m_reqBlocksData.getBufferLen();
        int idx=0;
        byte[] blocksWritten=new byte[1];
        byte[] bytesWritten=new byte[1];
        byte blksToWrite;
        // Both limits are checked, so a data buffer shorter than the block count stops the loop
        // once the data is used up.
        while(blkNum>0 && dataSize>0){
            blksToWrite=blkNum;
            if(blksToWrite>8){
                blksToWrite=8;
            }
            bytesWritten[0]=0;
            blocksWritten[0]=0;
            iret=CmdWriteMultipleBlks(h, blkno, blksToWrite, pdata, idx, dataSize, blocksWritten, bytesWritten);
            if(iret!=0){
                return iret;
            }
            if(blocksWritten[0]<blksToWrite){
                break;
            }
            // With 4-byte blocks, a request for 10 blocks with 40 bytes of data is sent as 8
            // blocks (32 bytes) and then 2 blocks (8 bytes).
            blkno+=blksToWrite;
            blkNum-=blksToWrite;
            idx+=bytesWritten[0];
            dataSize-=bytesWritten[0];
        }
        iret=0;
        return iret;
    }
    /**
     * Stages up to 8 blocks of data in a 64-byte array and sends reader command 0x24F0 with the
     * start block, the count minus one, and count × block size data bytes, holding the reader
     * lock. It reports the blocks and bytes used back through the two one-element arrays.
     */
    private static int CmdWriteMultipleBlks(L0_PICC_HANDLE h, byte blkno, byte numBlks, byte[] blkdata, int byteOffset, int nSize, byte[] blksWritten, byte[] bytesWritten){
        L0_ISO15693_PICC_HANDLE handle=(L0_ISO15693_PICC_HANDLE)h;
        DriverM201 pReader=(DriverM201)h.m_reader;
        int iret=-1;
        byte tagBlkSize;
        int nCopy;
        byte[] eightBlocks=new byte[64];

        pReader.m_syncLock.lock();
        BufferPack snd_packet=pReader.pbSnd;
        BufferPack recv_packet=pReader.pbRecv;
        snd_packet.flush();
        recv_packet.flush();
        tagBlkSize=(byte)((L0_ISO15693_PICC)h.m_picc).GetBlockSize();

        // The count is capped at 8 here as well, so this method never stages more than 8 blocks,
        // whatever the caller passes.
        if(numBlks>8){
            numBlks=8;
        }
        // nCopy is capped at nSize. For example, 3 blocks of 4 bytes with only 10 bytes left copy
        // 10 bytes, and the 2 remaining frame bytes come from the array's zero fill.
        nCopy=numBlks*tagBlkSize;
        if(nCopy>nSize){
            nCopy=nSize;
        }
        // The 64-byte staging array requires numBlks × block size to be at most 64; with 8 blocks,
        // that means blocks of at most 8 bytes.
        System.arraycopy(blkdata, byteOffset, eightBlocks, 0, nCopy);

        snd_packet.WriteData((char)0x24F0);
        snd_packet.WriteData(handle.m_AddressMode);
        if(handle.m_AddressMode==1){
            snd_packet.WriteData(handle.m_uid,0,8);
        }
        snd_packet.WriteData(blkno);
        snd_packet.WriteData((byte)(numBlks-1));
        // The frame always carries a whole number of blocks, count × block size, even when nCopy
        // is smaller.
        snd_packet.WriteData(eightBlocks, 0, tagBlkSize*numBlks);
        iret=pReader.transceive((char)0x24F0, snd_packet, recv_packet, 500, false);
        if(iret!=0){
            pReader.m_syncLock.unlock();
            return iret;
        }
        // On success, every requested block is reported as written. The reply content is not
        // inspected.
        blksWritten[0]=numBlks;
        bytesWritten[0]=(byte)nCopy;
        iret=0;
        pReader.m_syncLock.unlock();
        return iret;
    }
    /**
     * Sends reader command 0x22F0 with the address mode, the UID in mode 1, the start block and
     * the count minus one, capping the count at 8, under the reader lock. On success the method
     * stores the count in blkLocked when a Byte is passed.
     */
    private static int CmdLockMultipleBlocks(L0_PICC_HANDLE h, byte blkno,byte blknum,Byte blkLocked){
        L0_ISO15693_PICC_HANDLE handle=(L0_ISO15693_PICC_HANDLE)h;
        DriverM201 pReader=(DriverM201)h.m_reader;
        int iret=-1;

        pReader.m_syncLock.lock();
        BufferPack snd_packet=pReader.pbSnd;
        BufferPack recv_packet=pReader.pbRecv;
        snd_packet.flush();
        recv_packet.flush();
        // This cap keeps the count-minus-one byte within a range of 8 blocks per command.
        if(blknum>8){
            blknum=8;
        }
        snd_packet.WriteData((char)0x22F0);
        snd_packet.WriteData(handle.m_AddressMode);
        if(handle.m_AddressMode==1){
            snd_packet.WriteData(handle.m_uid,0,8);
        }
        snd_packet.WriteData(blkno);
        snd_packet.WriteData((byte)(blknum-1));
        iret=pReader.transceive((char)0x22F0, snd_packet, recv_packet, 500, false);
        if(iret!=0){
            pReader.m_syncLock.unlock();
            return iret;
        }
        // A null blkLocked is allowed; in that case the count is simply not reported.
        if(blkLocked!=null){
            NdkSupport.SetByteValue(blkLocked, blknum);
        }
        iret=0;
        pReader.m_syncLock.unlock();
        return iret;
    }
    /**
     * Locks m_reqNumOfBlock blocks starting at m_reqStartBlock, with up to 8 per
     * CmdLockMultipleBlocks call, and stops at the first error or the first short count.
     */
    private static int CmdLockMultipleBlocksUnlimited(L0_PICC_HANDLE h, SpecTagAccess tagAccess){
        int iret=-1;
        byte blkno,blknum;
        Byte numLocked=new Byte((byte)0);
        byte blkToLock;
        SpecLockMultipleBlocks pAccess=(SpecLockMultipleBlocks)tagAccess;
        if(h==null || tagAccess==null){
            iret=-3;
            return iret;
        }

        // Only the low 8 bits of the start and count are kept, so a count of 300 locks 44 blocks,
        // and a count from 128 to 255 locks none.
        blkno=(byte)pAccess.m_reqStartBlock;
        blknum=(byte)pAccess.m_reqNumOfBlock;
        while(blknum>0){
            blkToLock=blknum;
            if(blkToLock>8){
                blkToLock=8;
            }
            numLocked=new Byte((byte)0);
            iret=CmdLockMultipleBlocks(h, blkno, blkToLock, numLocked);
            if(iret!=0){
                return iret;
            }
            // The loop ends as soon as a call reports fewer locked blocks than it was asked to
            // lock.
            if(numLocked<blkToLock){
                break;
            }
            blkno+=numLocked;
            blknum-=numLocked;
        }
        iret=0;
        return iret;
    }
    /**
     * Sends reader command 0x29F0 with the address mode, the UID in mode 1, and the new DSFID
     * byte. The reply is not parsed, and the result is only transceive's code.
     */
    private static int CmdWriteDSFID(L0_PICC_HANDLE h, SpecTagAccess tagAccess){
        L0_ISO15693_PICC_HANDLE handle=(L0_ISO15693_PICC_HANDLE)h;
        DriverM201 pReader=(DriverM201)h.m_reader;
        SpecWriteDSFID pAccess=(SpecWriteDSFID)tagAccess;
        int iret=-1;
        if(h==null || tagAccess==null){
            iret=-3;
            return iret;
        }
        pReader.m_syncLock.lock();
        BufferPack snd_packet=pReader.pbSnd;
        BufferPack recv_packet=pReader.pbRecv;
        snd_packet.flush();
        recv_packet.flush();
        byte dsfid=0;
        char cmd=(char)0x29F0;
        dsfid=pAccess.m_DSFID;
        snd_packet.WriteData(cmd);
        snd_packet.WriteData(handle.m_AddressMode);
        if(handle.m_AddressMode==1){
            snd_packet.WriteData(handle.m_uid,0,8);
        }
        snd_packet.WriteData(dsfid);
        iret=pReader.transceive(cmd, snd_packet, recv_packet, 500, false);
        // The lock is released right after transceive and before the code is checked, so both
        // return paths leave it unlocked.
        pReader.m_syncLock.unlock();
        if(iret!=0){
            return iret;
        }
        iret=0;
        return iret;
    }
    /**
     * Sends reader command 0x2AF0 with only the address mode and, in mode 1, the UID. It releases
     * the lock before returning transceive's code, or 0.
     */
    private static int CmdLockDSFID(L0_PICC_HANDLE h, SpecTagAccess tagAccess){
        L0_ISO15693_PICC_HANDLE handle=(L0_ISO15693_PICC_HANDLE)h;
        DriverM201 pReader=(DriverM201)h.m_reader;
        int iret=-1;

        pReader.m_syncLock.lock();
        BufferPack snd_packet=pReader.pbSnd;
        BufferPack recv_packet=pReader.pbRecv;
        snd_packet.flush();
        recv_packet.flush();

        snd_packet.WriteData((char)0x2AF0);

        snd_packet.WriteData(handle.m_AddressMode);
        if(handle.m_AddressMode==1){
            snd_packet.WriteData(handle.m_uid,0,8);
        }
        iret=pReader.transceive((char)0x2AF0, snd_packet, recv_packet, 500, false);
        pReader.m_syncLock.unlock();
        if(iret!=0){
            return iret;
        }
        iret=0;
        return iret;
    }
    /**
     * Sends reader command 0x27F0 with the address mode, the UID in mode 1 and the AFI byte taken
     * from m_AFI. The lock is handled the same way as in CmdWriteDSFID.
     */
    private static int CmdWriteAFI(L0_PICC_HANDLE h, SpecTagAccess tagAccess){
        L0_ISO15693_PICC_HANDLE handle=(L0_ISO15693_PICC_HANDLE)h;
        DriverM201 pReader=(DriverM201)h.m_reader;
        SpecWriteAFI pAccess=(SpecWriteAFI)tagAccess;
        int iret=-1;

        if(h==null || tagAccess==null){
            iret=-3;
            return iret;
        }

        pReader.m_syncLock.lock();
        BufferPack snd_packet=pReader.pbSnd;
        BufferPack recv_packet=pReader.pbRecv;
        snd_packet.flush();
        recv_packet.flush();
        byte afi=pAccess.m_AFI;
        char cmd=(char)0x27F0;
        snd_packet.WriteData(cmd);
        snd_packet.WriteData(handle.m_AddressMode);
        if(handle.m_AddressMode==1){
            snd_packet.WriteData(handle.m_uid,0,8);
        }
        snd_packet.WriteData(afi);
        iret=pReader.transceive(cmd, snd_packet, recv_packet, 500, false);
        pReader.m_syncLock.unlock();
        if(iret!=0){
            return iret;
        }
        iret=0;
        return iret;
    }
    /**
     * Sends reader command 0x28F0 with the address mode and, in mode 1, the UID. Like
     * CmdLockDSFID, it sends no payload byte and does not parse the reply.
     */
    private static int CmdLockAFI(L0_PICC_HANDLE h, SpecTagAccess tagAccess){
        L0_ISO15693_PICC_HANDLE handle=(L0_ISO15693_PICC_HANDLE)h;
        DriverM201 pReader=(DriverM201)h.m_reader;

        int iret=-1;

        pReader.m_syncLock.lock();
        BufferPack snd_packet=pReader.pbSnd;
        BufferPack recv_packet=pReader.pbRecv;
        snd_packet.flush();
        recv_packet.flush();

        snd_packet.WriteData((char)0x28F0);

        snd_packet.WriteData(handle.m_AddressMode);
        if(handle.m_AddressMode==1){
            snd_packet.WriteData(handle.m_uid,0,8);
        }
        iret=pReader.transceive((char)0x28F0, snd_packet, recv_packet, 500, false);
        pReader.m_syncLock.unlock();
        if(iret!=0){
            return iret;
        }
        iret=0;
        return iret;
    }
    /**
     * Sends reader command 0xA2FA with two fixed bytes, 0x04 and 0x01, before the address mode and
     * the UID in mode 1. CmdDisableEAS, CmdLockEAS and CmdEASCheck use the same layout with
     * 0xA3FA, 0xA4FA and 0xA5FA.
     */
    private static int CmdEnableEAS(L0_PICC_HANDLE h, SpecTagAccess tagAccess){
        L0_ISO15693_PICC_HANDLE handle=(L0_ISO15693_PICC_HANDLE) h;
        DriverM201 pReader=(DriverM201) h.m_reader;
        int iret=-1;
        pReader.m_syncLock.lock();
        BufferPack snd_packet=pReader.pbSnd;
        BufferPack recv_packet=pReader.pbRecv;
        snd_packet.flush();
        recv_packet.flush();
        snd_packet.WriteData((char)0xA2FA);
        // These two fixed bytes come between the command code and the address mode in all four EAS
        // frames.
        snd_packet.WriteData((byte)0x04);
        snd_packet.WriteData((byte)0x01);
        snd_packet.WriteData(handle.m_AddressMode);
        if(handle.m_AddressMode==1){
            snd_packet.WriteData(handle.m_uid,0,8);
        }
        iret=pReader.transceive((char)0xA2FA, snd_packet, recv_packet, 500, false);
        pReader.m_syncLock.unlock();
        if(iret!=0){
            return iret;
        }
        iret=0;
        return iret;
    }
    private static int CmdDisableEAS(L0_PICC_HANDLE h, SpecTagAccess tagAccess){
        L0_ISO15693_PICC_HANDLE handle=(L0_ISO15693_PICC_HANDLE) h;
        DriverM201 pReader=(DriverM201) h.m_reader;
        int iret=-1;

        pReader.m_syncLock.lock();
        BufferPack snd_packet=pReader.pbSnd;
        BufferPack recv_packet=pReader.pbRecv;
        snd_packet.flush();
        recv_packet.flush();

        snd_packet.WriteData((char)0xA3FA);
        snd_packet.WriteData((byte)0x04);
        snd_packet.WriteData((byte)0x01);
        snd_packet.WriteData(handle.m_AddressMode);
        if(handle.m_AddressMode==1){
            snd_packet.WriteData(handle.m_uid,0,8);
        }
        iret=pReader.transceive((char)0xA3FA, snd_packet, recv_packet, 500, false);
        pReader.m_syncLock.unlock();
        if(iret!=0){
            return iret;
        }
        iret=0;
        return iret;
    }
    private static int CmdLockEAS(L0_PICC_HANDLE h, SpecTagAccess tagAccess){
        L0_ISO15693_PICC_HANDLE handle=(L0_ISO15693_PICC_HANDLE) h;
        DriverM201 pReader=(DriverM201) h.m_reader;
        int iret=-1;

        pReader.m_syncLock.lock();
        BufferPack snd_packet=pReader.pbSnd;
        BufferPack recv_packet=pReader.pbRecv;
        snd_packet.flush();
        recv_packet.flush();

        snd_packet.WriteData((char)0xA4FA);
        snd_packet.WriteData((byte)0x04);
        snd_packet.WriteData((byte)0x01);
        snd_packet.WriteData(handle.m_AddressMode);
        if(handle.m_AddressMode==1){
            snd_packet.WriteData(handle.m_uid,0,8);
        }

        iret=pReader.transceive((char)0xA4FA, snd_packet, recv_packet, 500, false);
        pReader.m_syncLock.unlock();
        if(iret!=0){
            return iret;
        }
        iret=0;
        return iret;
    }
    /**
     * Sends the 0xA5FA EAS frame and reads the flag from the reply into m_respFlag. The method
     * returns -12 and leaves m_respFlag untouched if the reply is too short.
     */
    private static int CmdEASCheck(L0_PICC_HANDLE h, SpecTagAccess tagAccess){
        L0_ISO15693_PICC_HANDLE handle=(L0_ISO15693_PICC_HANDLE) h;
        DriverM201 pReader=(DriverM201) h.m_reader;
        SpecEASCheck pAccess=(SpecEASCheck)tagAccess;
        int iret=-1;
        byte EAS_flag;

        pReader.m_syncLock.lock();
        BufferPack snd_packet=pReader.pbSnd;
        BufferPack recv_packet=pReader.pbRecv;
        snd_packet.flush();
        recv_packet.flush();

        snd_packet.WriteData((char)0xA5FA);
        snd_packet.WriteData((byte)0x04);
        snd_packet.WriteData((byte)0x01);
        snd_packet.WriteData(handle.m_AddressMode);
        if(handle.m_AddressMode==0x01){
            snd_packet.WriteData(handle.m_uid,0,8);
        }
        iret=pReader.transceive((char)0xA5FA, snd_packet, recv_packet, 500, false);
        if(iret!=0){
            pReader.m_syncLock.unlock();
            return iret;
        }
        // The reply must hold at least 3 bytes, because the flag is the third byte.
        if(recv_packet.readable_length()<3){
            iret=-12;
            pReader.m_syncLock.unlock();
            return iret;
        }
        // The first two reply bytes are read only to skip them; their values are not checked.
        recv_packet.ReadData();
        recv_packet.ReadData();
        EAS_flag=recv_packet.ReadData();
        // A non-zero flag requires at least 32 more bytes to follow, otherwise -12 is returned.
        // Those bytes are checked only for length and are never read.
        if(EAS_flag!=0 && recv_packet.readable_length()<32){
            iret=-12;
            pReader.m_syncLock.unlock();
            return iret;
        }
        pAccess.m_respFlag=EAS_flag;
        iret=0;
        pReader.m_syncLock.unlock();
        return iret;
    }


    /**
     * Sends a tag frame with opcode 0x30, the UID in mode 1, and the block address written as a
     * char, through TransparentRead with 20 as the last argument. After CheckTransparentReadResult
     * passes, every remaining reply byte is copied into m_respBlocksData. The last protocol-flag
     * option follows m_reqReadSecSta.
     */
    public static int ST25DV_ReadSingleBlks(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        int iret=0;
        SpecReadSingleBlock pAccess=(SpecReadSingleBlock) tagAccess;
        L0_ISO15693_PICC_HANDLE hpicc=(L0_ISO15693_PICC_HANDLE)h;
        // Each ST25DV method casts m_picc to AN_RD5200_PICC_ST25DV04K_JF, so it accepts only
        // handles for that tag type; any other type throws ClassCastException.
        AN_RD5200_APL_ISO15693 apl=(AN_RD5200_APL_ISO15693)((AN_RD5200_PICC_ST25DV04K_JF)(hpicc.m_picc)).m_apl;
        DriverM201 pReader=(DriverM201)h.m_reader;
        BufferPack snd=pReader.pbSnd;
        BufferPack recv=pReader.pbRecv;

        byte flag=0;
        snd.flush();
        recv.flush();
        hpicc=(L0_ISO15693_PICC_HANDLE)h;
        flag=apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, pAccess.m_reqReadSecSta);
        snd.WriteData(flag);
        snd.WriteData((byte)0x30);
        if(hpicc.m_AddressMode==1){
            snd.WriteData(hpicc.m_uid,0,8);
        }
        // Casting to char keeps the low 16 bits of m_reqStartAddr.
        snd.WriteData((char)pAccess.m_reqStartAddr);
        iret=apl.TransparentRead((byte)0x00, snd, recv, (char)20);
        if(iret!=0){
            return iret;
        }
        iret=apl.CheckTransparentReadResult(recv,0);
        if(iret!=0){
            return iret;
        }
        // A successful check with no payload bytes left is reported as -11.
        int readable_length=recv.readable_length();
        if(readable_length<=0){
            iret=-11;
            return iret;
        }

        pAccess.m_respBlocksData.WriteData(recv.GetReadtableBuffer(), 0, recv.readable_length());
        iret=0;
        return iret;
    }
    /**
     * Needs at least 4 readable bytes in m_reqBlocksData, otherwise it returns -3. It sends opcode
     * 0x31, the UID in mode 1, the block address as a char, and exactly the first 4 readable
     * bytes; any extra bytes are ignored. The frame goes through TransparentWrite with 50 as the
     * last argument.
     */
    public static int STDV25_WriteSingleBlks(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        int iret=0;
        SpecWriteSingleBlock pAccess=(SpecWriteSingleBlock) tagAccess;
        L0_ISO15693_PICC_HANDLE hpicc=(L0_ISO15693_PICC_HANDLE)h;
        AN_RD5200_APL_ISO15693 apl=(AN_RD5200_APL_ISO15693)((AN_RD5200_PICC_ST25DV04K_JF)(hpicc.m_picc)).m_apl;
        DriverM201 pReader=(DriverM201)h.m_reader;
        BufferPack snd=pReader.pbSnd;
        BufferPack recv=pReader.pbRecv;

        byte flag=0;
        snd.flush();
        recv.flush();
        // This check runs after both buffers are flushed, so an early -3 still leaves pbSnd and
        // pbRecv empty.
        if(pAccess.m_reqBlocksData.readable_length()<4){
            iret=-3;
            return iret;
        }

        flag=apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, false);
        snd.WriteData(flag);
        snd.WriteData((byte)0x31);
        if(hpicc.m_AddressMode==1){
            snd.WriteData(hpicc.m_uid,0,8);
        }
        snd.WriteData((char)pAccess.m_reqStartBlock);
        // Exactly 4 bytes are read from the current read position, which fixes the block size of
        // this path at 4 bytes.
        snd.WriteData(pAccess.m_reqBlocksData.GetReadtableBuffer(), 0, 4);
        iret=apl.TransparentWrite((byte)0x00, snd, 50);
        if(iret!=0){
            return iret;
        }
        iret=0;
        return iret;
    }
    /**
     * Sends opcode 0x33 with the start address and the count minus one, both as chars, then counts
     * whole records in the reply. Records are 4 bytes, or 5 bytes when security status is
     * requested. Only whole records are copied into m_respBlocksData, and their number goes into
     * m_respNumRead.
     */
    public static int ST25DV_ReadMultiBlks(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        SpecReadMultipleBlocks pAccess=(SpecReadMultipleBlocks)tagAccess;
        L0_ISO15693_PICC_HANDLE hpicc=(L0_ISO15693_PICC_HANDLE)h;
        AN_RD5200_APL_ISO15693 apl=(AN_RD5200_APL_ISO15693)((AN_RD5200_PICC_ST25DV04K_JF)(hpicc.m_picc)).m_apl;
        DriverM201 pReader=(DriverM201)h.m_reader;
        BufferPack snd=pReader.pbSnd;
        BufferPack recv=pReader.pbRecv;
        byte flag;
        int blockSize=4;
        snd.flush();
        recv.flush();

        int iret=0;
        flag=apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, pAccess.m_reqReadSecSta);

        // With security status, each record gains one byte, so 7 blocks return 35 bytes instead of
        // 28.
        if(pAccess.m_reqReadSecSta)
            blockSize++;
        snd.WriteData(flag);
        snd.WriteData((byte)0x33);
        if(hpicc.m_AddressMode==1){
            snd.WriteData(hpicc.m_uid,0,8);
        }
        snd.WriteData((char)pAccess.m_reqStartAddr);
        snd.WriteData((char)(pAccess.m_reqNumBlkToRead-1));
        // The last argument grows with the request as 10 + 10 × blocks; for example, 3 blocks give
        // 40.
        iret=apl.TransparentRead((byte)0x00, snd, recv, (char)(10+10*pAccess.m_reqNumBlkToRead));
        if(iret!=0){
            return iret;
        }
        iret=apl.CheckTransparentReadResult(recv,0);
        if(iret!=0){
            return iret;
        }
        // The count is rounded down to whole records. A 37-byte reply with 5-byte records gives 7
        // blocks, and the last 2 bytes are dropped.
        long  blockNum=recv.readable_length()/blockSize;
        pAccess.m_respNumRead =(int)blockNum;
        {
            pAccess.m_respBlocksData.WriteData(recv.GetReadtableBuffer(), 0, (int)blockNum*blockSize);
        }

        iret=0;
        return iret;
    }
    /**
     * Writes one 4-byte block per STDV25_WriteSingleBlks call, starting at m_reqStartBlock, until
     * the blocks or the data run out, and stops at the first error. A final partial block is
     * padded with zeros; for example, 10 bytes for 3 blocks are sent as 4, 4, and 2 bytes plus 2
     * zero bytes.
     */
    public static int ST25DV_WriteMultipleBlks(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        int iret=0;
        SpecWriteMultipleBlocks pAccess=(SpecWriteMultipleBlocks) tagAccess;
        L0_ISO15693_PICC_HANDLE hpicc=(L0_ISO15693_PICC_HANDLE)h;
        AN_RD5200_APL_ISO15693 apl=(AN_RD5200_APL_ISO15693)((AN_RD5200_PICC_ST25DV04K_JF)(hpicc.m_picc)).m_apl;
        DriverM201 pReader=(DriverM201)h.m_reader;
        BufferPack snd=pReader.pbSnd;
        BufferPack recv=pReader.pbRecv;
        snd.flush();
        recv.flush();
        if(h==null || tagAccess==null){
            iret=-3;
            return iret;
        }
        long blkno=0,blkNum=0;
        blkno=pAccess.m_reqStartBlock;
        blkNum=pAccess.m_reqNumOfBlockToWrite;
        // The data comes from the readable part of m_reqBlocksData, so bytes already consumed from
        // that buffer are not written.
        byte[] pdata=pAccess.m_reqBlocksData.GetReadtableBuffer();
        int dataSize=pAccess.m_reqBlocksData.readable_length();
        int idx=0;
        while(blkNum>0  && dataSize>0){
            // A fresh single-block request is built for each block, so its data buffer holds only
            // that block's 4 bytes.
            SpecWriteSingleBlock wp=SpecWriteSingleBlock.Create();
            wp.m_reqStartBlock=blkno;
            byte[] blk=new byte[4];
            // Math.min keeps the copy inside pdata on the last partial block, and the rest of blk
            // stays zero.
            System.arraycopy(pdata, idx, blk, 0, Math.min(4, dataSize));
            wp.m_reqBlocksData.WriteData(blk, 0, 4);

            iret=STDV25_WriteSingleBlks(h, wp);
            if(iret!=0){
                return iret;
            }
            blkno++;
            blkNum--;
            idx+=4;
            dataSize-=4;
        }

        iret=0;
        return iret;
    }
    /**
     * Locks m_reqNumOfBlock blocks one at a time through ST25DV_LockBlocks, starting at
     * m_reqStartBlock, and returns the first error it meets. Blocks locked before a failure stay
     * locked.
     */
    public static int ST25DV_LockMutiBlks(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        int iret=0;
        SpecLockMultipleBlocks pAccess=(SpecLockMultipleBlocks) tagAccess;

        if(h==null || tagAccess==null)
        {
            iret=-3;
            return iret;
        }
        // Block number and count are truncated to 16-bit chars, so the count can never be negative
        // here.
        char blkno=(char)pAccess.m_reqStartBlock;
        char blknum=(char)pAccess.m_reqNumOfBlock;

        while(blknum>0)
        {
            iret=ST25DV_LockBlocks(h, blkno);
            if(iret!=0)
                return iret;
            blkno++;
            blknum--;
        }
        iret=0;
        return iret;
    }
    /**
     * Sends one tag frame with opcode 0x32, the UID in mode 1, and the block number as a char. The
     * frame goes through TransparentWrite with 25 as the last argument.
     */
    private static int ST25DV_LockBlocks(L0_PICC_HANDLE h, char blkNum)
    {
        int iret=0;
        L0_ISO15693_PICC_HANDLE hpicc=(L0_ISO15693_PICC_HANDLE)h;
        AN_RD5200_APL_ISO15693 apl=(AN_RD5200_APL_ISO15693)(((AN_RD5200_PICC_ST25DV04K_JF)(hpicc.m_picc)).m_apl);
        DriverM201 pReader=(DriverM201)h.m_reader;
        BufferPack snd=pReader.pbSnd;
        BufferPack recv=pReader.pbRecv;
        snd.flush();
        recv.flush();

        byte flag=apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, false);
        snd.WriteData(flag);
        snd.WriteData((byte)0x32);
        if(hpicc.m_AddressMode==1){
            snd.WriteData(hpicc.m_uid,0,8);
        }
        // Written as a char, matching how the read and write methods send block addresses.
        snd.WriteData(blkNum);
        iret=apl.TransparentWrite((byte)0x00, snd, 25);
        if(iret!=0){
            return iret;
        }
        iret=0;
        return iret;
    }
    /**
     * Sends opcode 0xA0 followed by byte 0x02, the UID in mode 1, and the register Pointer. After
     * CheckTransparentReadResult passes, the first reply byte becomes RegisterValue; an empty
     * payload returns -11.
     */
    public static int ST25DV04K_ReadConfiguration(L0_PICC_HANDLE h, SpecTagAccess tagAccess){
        int iret=0;
        SpecReadConfiguration pAccess=(SpecReadConfiguration) tagAccess;

        L0_ISO15693_PICC_HANDLE hpicc=(L0_ISO15693_PICC_HANDLE)h;
        AN_RD5200_APL_ISO15693 apl=(AN_RD5200_APL_ISO15693)((AN_RD5200_PICC_ST25DV04K_JF)(hpicc.m_picc)).m_apl;
        DriverM201 pReader=(DriverM201)h.m_reader;
        BufferPack snd=pReader.pbSnd;
        BufferPack recv=pReader.pbRecv;

        snd.flush();
        recv.flush();

        byte flag=apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, false);
        snd.WriteData(flag);
        snd.WriteData((byte)0xA0);
        snd.WriteData((byte)0x02);
        if(hpicc.m_AddressMode==1){
            snd.WriteData(hpicc.m_uid,0,8);
        }
        // Pointer selects the register; only one value byte is read back.
        snd.WriteData(pAccess.Pointer);
        iret=apl.TransparentRead((byte)0x00, snd, recv, (char)20);
        if(iret!=0){
            return iret;
        }
        iret=apl.CheckTransparentReadResult(recv,0);
        if(iret!=0){
            return iret;
        }
        if(recv.readable_length()<1){
            iret=-11;
            return iret;
        }
        // Only the first payload byte is used; any further reply bytes are left unread.
        pAccess.RegisterValue=  recv.ReadData();

        iret=0;
        return iret;
    }
    /**
     * Sends opcode 0xA1 with byte 0x02, the UID in mode 1, the register Pointer and RegisterValue,
     * through TransparentWrite with 25 as the last argument. No reply is read.
     */
    public static int ST25DV04K_WriteConfiguration(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        int iret=0;
        SpecWriteConfiguration pAccess=(SpecWriteConfiguration) tagAccess;
        L0_ISO15693_PICC_HANDLE hpicc=(L0_ISO15693_PICC_HANDLE)h;
        AN_RD5200_APL_ISO15693 apl=(AN_RD5200_APL_ISO15693)(((AN_RD5200_PICC_ST25DV04K_JF)(hpicc.m_picc)).m_apl);
        DriverM201 pReader=(DriverM201)h.m_reader;
        BufferPack snd=pReader.pbSnd;
        BufferPack recv=pReader.pbRecv;
        snd.flush();
        recv.flush();

        byte flag;
        flag=apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, false);
        snd.WriteData(flag);
        snd.WriteData((byte)0xA1);
        snd.WriteData((byte)0x02);
        if(hpicc.m_AddressMode==1){
            snd.WriteData(hpicc.m_uid,0,8);
        }
        snd.WriteData(pAccess.Pointer);
        snd.WriteData(pAccess.RegisterValue);

        iret=apl.TransparentWrite((byte)0x00, snd, 25);
        if(iret!=0){
            return iret;
        }
        iret=0;
        return iret;
    }
    /**
     * Uses the same layout as ST25DV04K_WriteConfiguration, with opcode 0xAE, and carries Pointer
     * followed by Data.
     */
    public static int ST25DV04K_WriteDynamicConfiguration(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        int iret=0;
        SpecWriteDynamicConfiguration pAccess=(SpecWriteDynamicConfiguration)tagAccess;
        L0_ISO15693_PICC_HANDLE hpicc=(L0_ISO15693_PICC_HANDLE)h;
        AN_RD5200_APL_ISO15693 apl=(AN_RD5200_APL_ISO15693)(((AN_RD5200_PICC_ST25DV04K_JF)(hpicc.m_picc)).m_apl);
        DriverM201 pReader=(DriverM201)h.m_reader;
        BufferPack snd=pReader.pbSnd;
        BufferPack recv=pReader.pbRecv;
        snd.flush();
        recv.flush();

        byte flag;
        flag=apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, false);
        snd.WriteData(flag);
        snd.WriteData((byte)0xAE);
        snd.WriteData((byte)0x02);
        if(hpicc.m_AddressMode==1){
            snd.WriteData(hpicc.m_uid,0,8);
        }
        snd.WriteData(pAccess.Pointer);
        snd.WriteData(pAccess.Data);

        iret=apl.TransparentWrite((byte)0x00, snd, 25);
        if(iret!=0){
            return iret;
        }
        iret=0;
        return iret;
    }
    /**
     * Sends opcode 0xB3 with byte 0x02, the UID in mode 1, mPasswordIdx and 8 bytes from pwb,
     * through TransparentWrite with 50 as the last argument.
     */
    public static int ST25DV04K_PresentPassword(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        int iret=0;
        SpecPresentPassword pAccess=(SpecPresentPassword) tagAccess;

        L0_ISO15693_PICC_HANDLE hpicc=(L0_ISO15693_PICC_HANDLE)h;
        AN_RD5200_APL_ISO15693 apl=(AN_RD5200_APL_ISO15693)(((AN_RD5200_PICC_ST25DV04K_JF)(hpicc.m_picc)).m_apl);
        DriverM201 pReader=(DriverM201)h.m_reader;
        BufferPack snd=pReader.pbSnd;
        BufferPack recv=pReader.pbRecv;
        snd.flush();
        recv.flush();

        byte flag;
        flag=apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, false);
        snd.WriteData(flag);
        snd.WriteData((byte)0xB3);
        snd.WriteData((byte)0x02);
        if(hpicc.m_AddressMode==1){
            snd.WriteData(hpicc.m_uid,0,8);
        }
        snd.WriteData(pAccess.mPasswordIdx);
        // Exactly 8 bytes are taken from the start of pwb, so pwb must hold at least 8 bytes.
        snd.WriteData(pAccess.pwb,0,8);

        iret=apl.TransparentWrite((byte)0x00, snd,50);
        if(iret!=0){
            return iret;
        }
        iret=0;
        return iret;
    }
    /**
     * Sends opcode 0xAD with byte 0x02, the UID in mode 1, and Pointer, then reads one payload
     * byte into Data. It returns -11 if the checked reply has no payload.
     */
    public static int ST25DV04K_ReadDynamicConfiguration(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        int iret=0;
        SpecReadDynamicConfiguration pAccess=(SpecReadDynamicConfiguration)tagAccess;
        L0_ISO15693_PICC_HANDLE hpicc=(L0_ISO15693_PICC_HANDLE)h;
        AN_RD5200_APL_ISO15693 apl=(AN_RD5200_APL_ISO15693)(((AN_RD5200_PICC_ST25DV04K_JF)(hpicc.m_picc)).m_apl);
        DriverM201 pReader=(DriverM201)h.m_reader;
        BufferPack snd=pReader.pbSnd;
        BufferPack recv=pReader.pbRecv;
        snd.flush();
        recv.flush();

        byte flag;
        flag=apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, false);
        snd.WriteData(flag);
        snd.WriteData((byte)0xAD);
        snd.WriteData((byte)0x02);
        if(hpicc.m_AddressMode==1){
            snd.WriteData(hpicc.m_uid,0,8);
        }
        snd.WriteData(pAccess.Pointer);
        iret=apl.TransparentRead((byte)0x00, snd, recv, (char)20);
        if(iret!=0){
            return iret;
        }
        iret=apl.CheckTransparentReadResult(recv,0);
        if(iret!=0){
            return iret;
        }
        if(recv.readable_length()<1){
            iret=-11;
            return iret;
        }
        // The method returns the 0 left in iret by the successful check above.
        pAccess.Data=recv.ReadData();

        return iret;
    }
    /**
     * Sends opcode 0xA9, the option byte 0x02, the UID in mode 1, and the gpo value, through
     * TransparentWrite with 25 as the last argument. No reply is read.
     */
    public static int ST25DV04K_ManageGPO(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        int iret=0;
        SpecManageGPO pAccess=(SpecManageGPO)tagAccess;

        L0_ISO15693_PICC_HANDLE hpicc=(L0_ISO15693_PICC_HANDLE)h;
        AN_RD5200_APL_ISO15693 apl=(AN_RD5200_APL_ISO15693)(((AN_RD5200_PICC_ST25DV04K_JF)(hpicc.m_picc)).m_apl);
        DriverM201 pReader=(DriverM201)h.m_reader;
        BufferPack snd=pReader.pbSnd;
        BufferPack recv=pReader.pbRecv;
        snd.flush();
        recv.flush();

        // This byte fills the same frame position as the fixed 0x02 written after the opcode in
        // the other ST25DV04K methods.
        byte boption=0x02;
        byte flag=apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, false);
        snd.WriteData(flag);
        snd.WriteData((byte)0xA9);
        snd.WriteData(boption);
        if(hpicc.m_AddressMode==1){
            snd.WriteData(hpicc.m_uid,0,8);
        }
        snd.WriteData(pAccess.gpo);
        iret=apl.TransparentWrite((byte)0x00, snd, 25);
        if(iret!=0){
            return iret;
        }
        iret=0;
        return iret;
    }
}
