/*
 * Turns tag-access requests for ISO 15693 tags into frames for a DriverM201 reader and parses the
 * replies back into the request objects. TagAccess picks a helper by access code. Helpers build
 * frames in one of two ways: a reader command word passed to transceive, followed by the address
 * mode and an optional UID, or a raw tag frame (flag byte, command byte, optional UID) sent
 * through the application-layer object's TransparentWrite or TransparentRead. Every helper reuses
 * the reader's shared pbSnd and pbRecv buffers, flushing them before it builds a frame, and many
 * hold pReader.m_syncLock for the whole exchange. Multi-block reads, writes and locks are split
 * into chunks of 8 or 32 blocks, each advancing by the count the chunk reports.
 */
package com.milerio.spec.m201;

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
import com.milerio.spec.SpecConnPrmsISO15693;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecInitMem;
import com.milerio.spec.SpecManageGPO;
import com.milerio.spec.SpecPresentPassword;
import com.milerio.spec.SpecReadConfiguration;
import com.milerio.spec.SpecReadDynamicConfiguration;
import com.milerio.spec.SpecReadSingleBlock;
import com.milerio.spec.SpecTagAccess;
import com.milerio.spec.SpecWriteConfiguration;
import com.milerio.spec.SpecWriteDynamicConfiguration;
import com.milerio.spec.SpecWriteSingleBlock;
import com.milerio.spec.tagaccess.CIT83128_TA_SpecActAu;
import com.milerio.spec.tagaccess.CIT83128_TA_SpecGetPara;
import com.milerio.spec.tagaccess.CIT83512_TA_SpecActAu;
import com.milerio.spec.tagaccess.CIT83512_TA_SpecGetPara;
import com.milerio.transport.BufferPack;
import com.milerio.transport.NdkSupport;
import com.milerio.utility.TagOperateHandle;

// TAG访问控制
// 本类实现国际标准ISO15693中TAG指令的控制逻辑。
public class AN_M201_ISO15693PICCAccess {
    /**
     * Chooses a helper from m_AccessCode and returns that helper's result unchanged. iret starts
     * at -3, and every branch that matches overwrites it, so an access code not listed below (for
     * example 8 or 200) falls through every test and the caller gets -3 without any frame being
     * sent. The tagAccess object must be the Spec subclass the chosen helper casts it to,
     * otherwise the cast inside that helper throws.
     */
    public static int TagAccess(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
        int iret = -3;

        // Code 0 sends no frame from this class; it reaches the application-layer object through
        // the PICC behind the handle and returns whatever CmdReset reports.
        if (tagAccess.m_AccessCode == 0) {
            L0_PICC picc = (L0_PICC)h.m_picc;
            AN_M201_APL_ISO15693 apl = (AN_M201_APL_ISO15693)picc.m_apl;
            iret = apl.CmdReset();
        }
        else
        {
            if (tagAccess.m_AccessCode==7) {
                iret=CmdGetSysinfo(h,tagAccess);
            }
            else
            {
                // Code 1 goes through ReadMultipleBlocksUnlimited, which picks the 8-block or
                // 32-block chunk size from the reader's product type and firmware version.
                if (tagAccess.m_AccessCode==1) {
                    iret=ReadMultipleBlocksUnlimited(h,tagAccess);
                }
                else
                {
                    if(tagAccess.m_AccessCode==2)
                    {
                        iret=CmdWriteMultipleBlksUnlimited(h,tagAccess);
                    }
                    else
                    {
                        if(tagAccess.m_AccessCode==9)
                        {
                            iret=CmdLockMultipleBlocksUnlimited(h,tagAccess);
                        }
                        else
                        {
                            if(tagAccess.m_AccessCode==5)
                            {
                                iret=CmdWriteDSFID(h,tagAccess);
                            }
                            else
                            {
                                if(tagAccess.m_AccessCode==6)
                                {
                                    iret=CmdLockDSFID(h,tagAccess);
                                }
                                else
                                {
                                    if(tagAccess.m_AccessCode==3)
                                    {
                                        iret=CmdWriteAFI(h,tagAccess);
                                    }
                                    else
                                    {
                                        if(tagAccess.m_AccessCode==4)
                                        {
                                            iret=CmdLockAFI(h,tagAccess);
                                        }
                                        else
                                        {
                                            // Codes 160 to 166 go to the helpers that send 0xA?FA
                                            // reader words; 163, 164 and 165 are not matched and
                                            // so return -3.
                                            if(tagAccess.m_AccessCode==160)
                                            {
                                                iret=CmdEnableEAS(h,tagAccess);
                                            }
                                            else
                                            {
                                                if(tagAccess.m_AccessCode==161)
                                                {
                                                    iret=CmdDisableEAS(h,tagAccess);
                                                }
                                                else
                                                {
                                                    if(tagAccess.m_AccessCode==162)
                                                    {
                                                        iret=CmdLockEAS(h,tagAccess);
                                                    }

                                                    else
                                                    {
                                                        // The else-if chain below for codes 169 to 172 has
                                                        // no final else, so an unmatched code still returns
                                                        // the initial -3.
                                                        if(tagAccess.m_AccessCode==166)
                                                        {
                                                            iret=CmdEASCheck(h,tagAccess);
                                                        }
                                                        else if(tagAccess.m_AccessCode==172)
                                                        {
                                                            //设置密码。
                                                            iret =ICODESLI_RandomSetPassword(h,tagAccess);
                                                        }
                                                        else if(tagAccess.m_AccessCode==169)
                                                        {
                                                            //写密码
                                                            iret =ICODESLI_WritePassword(h,tagAccess);
                                                        }
                                                        else if(tagAccess.m_AccessCode==171)
                                                        {
                                                            //电子锁命令
                                                            iret =ICODESLI_PasswordProtect(h,tagAccess);
                                                        }
                                                        else if(tagAccess.m_AccessCode==170)
                                                        {
                                                            //锁定密码。
                                                            iret =ICODESLI_LockPassword(h,tagAccess);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return iret;
    }

    /**
     * Sends the frame flag, 0xB5, 0x04, optional 8-byte UID, password number, through
     * TransparentWrite with a timeout of 30. No reply data is parsed; success means
     * TransparentWrite returned 0. The reader lock is taken at the top and released on both return
     * paths.
     */
    private static int ICODESLI_LockPassword(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
        SpecLockPassword pAccess = (SpecLockPassword) tagAccess;
        DriverM201 pReader=(DriverM201)h.m_reader;
        // Taken before pbSnd is touched because the send buffer belongs to the reader and is
        // reused by every helper in this class.
        pReader.m_syncLock.lock();
        BufferPack snd_packet=pReader.pbSnd;

        L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
        AN_M201_APL_ISO15693 apl = (AN_M201_APL_ISO15693)((L0_PICC)hpicc.m_picc).m_apl;

        int iret = 0;
        //格式化命令flag标志
        byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false,  false );
        //格式化传输命令
        snd_packet.flush();
        // The flag byte comes first, and FormatProtocolFlag is given the handle's address mode so
        // that the flag agrees with whether a UID follows.
        snd_packet.WriteData(flag);
        snd_packet.WriteData((byte)0xB5);
        // Every raw frame in the ICODESLI helpers puts the byte 4 right after the command byte and
        // before the UID.
        snd_packet.WriteData((byte)4);

        // The 8-byte UID is added only when the address mode is 1; in any other mode the frame is
        // 8 bytes shorter and the password number follows directly after the byte 4.
        if( hpicc.m_AddressMode == 1 )
        {
            snd_packet.WriteData(hpicc.m_uid,0,8);
        }

        snd_packet.WriteData(pAccess.m_reqPwdNo);

        //5、发送传送命令
       iret = apl.TransparentWrite((byte) 0, snd_packet, 30L);
        // Every exit path must call unlock because the lock was taken at the top of the method;
        // this early return mirrors the success path below.
        if(iret!=0)
        {
            pReader.m_syncLock.unlock();
            return iret;
        }

        iret = 0;
        pReader.m_syncLock.unlock();
        return iret;
    }

    /**
     * Sends flag, 0xA6, 0x04 and the optional UID, with no payload after the UID, via
     * TransparentWrite (timeout 30). The only request field used is m_reqBandType, which decides
     * the option flag.
     */
    private static int ICODESLI_PasswordProtect(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
        SpecPasswordProtect pAccess = (SpecPasswordProtect) tagAccess;
        DriverM201 pReader=(DriverM201)h.m_reader;
        pReader.m_syncLock.lock();
        BufferPack snd_packet=pReader.pbSnd;

        L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
        AN_M201_APL_ISO15693 apl = (AN_M201_APL_ISO15693)((L0_PICC)hpicc.m_picc).m_apl;

        int iret = 0;
        //格式化命令flag标志
        boolean optionFlag = false;
        // Any positive m_reqBandType sets the option flag: 1 or 2 gives true, while 0 or a
        // negative value gives false.
        if(pAccess.m_reqBandType>0)
        {
            optionFlag = true;
        }
        byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false,optionFlag );
        //格式化传输命令
        snd_packet.flush();
        snd_packet.WriteData(flag);
        snd_packet.WriteData((byte)0xA6);
        snd_packet.WriteData((byte)4);
        if( hpicc.m_AddressMode == 1 )
        {
            snd_packet.WriteData(hpicc.m_uid,0,8);
        }

        //5、发送传送命令
        iret = apl.TransparentWrite((byte) 0, snd_packet, 30L);
        if(iret!=0)
        {
            pReader.m_syncLock.unlock();
            return iret;
        }

        iret = 0;
        pReader.m_syncLock.unlock();
        return iret;
    }

    /**
     * Sends flag, 0xB4, 0x04, the optional UID, the password number and then the password, via
     * TransparentWrite with a timeout of 30. The password is sent as given, with no random mask
     * applied; compare ICODESLI_RandomSetPassword, which masks it first.
     */
    private static int ICODESLI_WritePassword(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
        SpecWritePassword pAccess = (SpecWritePassword) tagAccess;
        DriverM201 pReader=(DriverM201)h.m_reader;
        pReader.m_syncLock.lock();
        BufferPack snd_packet=pReader.pbSnd;

        L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
        AN_M201_APL_ISO15693 apl = (AN_M201_APL_ISO15693)((L0_PICC)hpicc.m_picc).m_apl;

        int iret = 0;
        //格式化命令flag标志
        byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false,  false );
        //格式化传输命令
        snd_packet.flush();
        snd_packet.WriteData(flag);
        snd_packet.WriteData((byte)0xB4);
        snd_packet.WriteData((byte)4);

        if( hpicc.m_AddressMode == 1 )
        {
            snd_packet.WriteData(hpicc.m_uid,0,8);
        }

        snd_packet.WriteData(pAccess.m_reqPwdNo);
        // The int cast selects the int form of WriteData, so the password is written as one 32-bit
        // value.
        snd_packet.WriteData((int)pAccess.m_reqPwd);
        //5、发送传送命令
        iret = apl.TransparentWrite((byte) 0, snd_packet, 30L);
        if(iret!=0)
        {
            pReader.m_syncLock.unlock();
            return iret;
        }

        iret = 0;
        pReader.m_syncLock.unlock();
        return iret;
    }

    /**
     * Runs two tag exchanges while holding one reader lock. First ICODESLI_GetRandom fetches a
     * 16-bit random value. That value then masks the password, and the masked password is sent in
     * an 0xB3 frame. If the random fetch fails, its error code is returned and the password frame
     * is never sent.
     */
    private static int ICODESLI_RandomSetPassword(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {

        SpecGetRandomAndSetPwd pAccess = (SpecGetRandomAndSetPwd) tagAccess;
        DriverM201 pReader=(DriverM201)h.m_reader;
        pReader.m_syncLock.lock();
        BufferPack snd_packet=pReader.pbSnd;
        BufferPack recv_packet=pReader.pbRecv;
        snd_packet.flush();
        recv_packet.flush();
        L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
        AN_M201_APL_ISO15693 apl = (AN_M201_APL_ISO15693)((L0_PICC)hpicc.m_picc).m_apl;

        int iret = 0;
        // The flag is built before the random request, but the random exchange fills pbSnd itself,
        // so this flag byte is only written after the buffers are flushed again below.
        byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false,  false );
        // A UINT16 holder is used so that ICODESLI_GetRandom can fill it in place; its int return
        // value is kept for the error code.
        UINT16 Random = new UINT16('\0');
        // ICODESLI_GetRandom neither locks nor unlocks, so it relies on the lock taken above still
        // being held; it also relies on pbSnd having been flushed just before, since it writes
        // without flushing.
        iret = ICODESLI_GetRandom(h, Random);
        if(iret!=0)
        {
            pReader.m_syncLock.unlock();
            return iret;
        }

        //用随机数的高低16位异或密码
        long  pwd = 0;

        // Puts the 16-bit random value in both halves of a 32-bit mask and XORs it with the
        // password. Example: random 0x1234 gives 0x12341234; with password 0x0A0B0C0D the result
        // is 0x183F1E39. Only the low 32 bits matter because the value is cast to int when written
        // below.
        pwd = (((Random.getValue()&0x0000FFFF)<<16)&0xFFFF0000)|(Random.getValue()&0x0000FFFF);
        pwd ^=pAccess.m_reqPwd;

        // The flush is required: the random exchange left its frame in pbSnd and its reply in
        // pbRecv, and without it the password frame would be appended after the old bytes.
        snd_packet.flush();
        recv_packet.flush();
        snd_packet.WriteData(flag);
        snd_packet.WriteData((byte)0xB3);
        snd_packet.WriteData((byte)4);
        if( hpicc.m_AddressMode == 1 )
        {
            snd_packet.WriteData(hpicc.m_uid,0,8);
        }

        // Password number and masked password follow the UID in the same order as the unmasked
        // frame in ICODESLI_WritePassword.
        snd_packet.WriteData(pAccess.m_reqPwdNo);
        snd_packet.WriteData((int)pwd);

        //5、发送传送命令
        iret = apl.TransparentWrite((byte) 0, snd_packet, 30L);
        if(iret!=0)
        {
            pReader.m_syncLock.unlock();
            return iret;
        }
        iret = 0;

        pReader.m_syncLock.unlock();
        return iret;
    }

    /**
     * Sends flag, 0xB2, 0x04 and the optional UID, then reads the reply into the caller's UINT16.
     * Preconditions: the caller holds pReader.m_syncLock and has flushed pbSnd and pbRecv, because
     * this method does neither. It returns the first nonzero code from TransparentRead or
     * CheckTransparentReadResult, or 0 once the value has been read.
     */
    private static int ICODESLI_GetRandom(L0_PICC_HANDLE h, UINT16 random)
    {
        DriverM201 pReader=(DriverM201)h.m_reader;
        BufferPack snd_packet=pReader.pbSnd;
        BufferPack recv_packet=pReader.pbRecv;

        L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
        AN_M201_APL_ISO15693 apl = (AN_M201_APL_ISO15693)((L0_PICC)hpicc.m_picc).m_apl;

        int iret = 0;
        byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false,  false );

        //格式化传输命令
        //3、格式化命令 flag|0xB2|0x04|UID
        snd_packet.WriteData(flag);
        snd_packet.WriteData((byte)0xB2);
        snd_packet.WriteData((byte)4);

        if( hpicc.m_AddressMode == 1 )
        {
            snd_packet.WriteData(hpicc.m_uid,0,8);
        }

        //5、发送传送命令
        iret = apl.TransparentRead((byte) 0, snd_packet,recv_packet, (char)20);
        if(iret!=0)
        {
            return iret;
        }

        //6、检查返回的随机数
        iret = apl.CheckTransparentReadResult(recv_packet, 2);
        if(iret!=0)
        {
            return iret;
        }

        recv_packet.ReadData(random);

        iret = 0;

        return iret;
    }

    /**
     * Sends reader command 0x2BF0 with the address mode and an optional UID, waits up to 500 for
     * the reply, and then fills the SpecGetSysInfor fields. The reply must start with an option
     * byte equal to 0x0F and then hold at least 13 more bytes: 8 of UID and one byte each for
     * DSFID, AFI, block count, block size and IC reference. Any shortfall or a different option
     * byte returns -12.
     */
    public static int CmdGetSysinfo(L0_PICC_HANDLE h, SpecTagAccess tagAccess){
        L0_ISO15693_PICC_HANDLE handle   = (L0_ISO15693_PICC_HANDLE)h;
        DriverM201 pReader=(DriverM201)h.m_reader;
        SpecGetSysInfor pAccess = (SpecGetSysInfor)tagAccess;

        if(h==null||tagAccess==null)
            return -3;

        int iret=-1;

        //1.锁定通道
        pReader.m_syncLock.lock();
        //2.获取输出输出缓冲区域
        pReader.pbSnd.flush();
        pReader.pbRecv.flush();
        // The command word is written as the first two bytes of the payload and is also passed
        // again as transceive's own command argument; the other reader-word helpers below follow
        // the same pattern.
        pReader.pbSnd.WriteData((char)0x2BF0);
        pReader.pbSnd.WriteData(handle.m_AddressMode);
        if(handle.m_AddressMode==1)
            pReader.pbSnd.WriteData(handle.m_uid,0,8);

        //3.实现收发
        iret=pReader.transceive((char)0x2BF0, pReader.pbSnd, pReader.pbRecv, 500,false);
        if(iret!=0)
        {
            pReader.m_syncLock.unlock();
            return iret;
        }


        //4.解析接受数据
        if(pReader.pbRecv.readable_length()<1)
        {
            iret=-12;
            pReader.m_syncLock.unlock();
            return iret;
        }

        //读取option-flag标志
        byte option_flag = pReader.pbRecv.ReadData();
        // Only 0x0F passes this check; any other option byte gives -12 even when enough bytes
        // follow, and the request object is left unfilled.
        if(option_flag != 0x0F)
        {
            iret=-12;
            pReader.m_syncLock.unlock();
            return iret;
        }

        if(pReader.pbRecv.readable_length()<13)
        {
            iret=-12;
            pReader.m_syncLock.unlock();
            return iret;
        }

        //读取UID
        pReader.pbRecv.ReadData(pAccess.m_respUID, 8);
        // The UID is reversed in place after it is read, so received bytes b0..b7 end up stored as
        // b7..b0.
        GFunction.BytesReverse(pAccess.m_respUID,pAccess.m_respUID.length);

        //读取DSFID
        pAccess.m_respDSFID = pReader.pbRecv.ReadData();

        //读取AFI
        pAccess.m_respAFI = pReader.pbRecv.ReadData();

        //读取BlockNum
        pAccess.m_respTotalBlockNum = pReader.pbRecv.ReadData() & 0xFF;
        // The block count is masked to unsigned and then incremented, because the reply encodes
        // the count minus one: a raw byte of 0x3F gives 64 blocks and 0xFF gives 256, which fits
        // because the field is an int.
        pAccess.m_respTotalBlockNum += 1;

        //读取 每块字节数。
        pAccess.m_respSizeOfBlock = (byte)(pReader.pbRecv.ReadData()+1);

        //读取IC厂商。
        pAccess.m_respICRef = pReader.pbRecv.ReadData();


        //5.解锁通道
        iret=0;

        pReader.m_syncLock.unlock();

        return iret;
    }


    //读取任意个数的块（每次最多32块）
    private static int ReadMultipleBlocksUnlimited32B(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {

        // Reads up to 255 blocks in chunks of at most 32 using CmdReadMultiBlks2. Data from all
        // chunks collects in a local 1024-byte BufferPack and is copied into m_respBlocksData only
        // after the loop, so a failing chunk returns its error and leaves the response untouched.
        // Example: 70 blocks from block 10 are read as 32 at 10, 32 at 42 and 6 at 74.
        byte[] respuid = new byte[8];
        BufferPack datablocks=new BufferPack(1024);
        SpecReadMultipleBlocks pAccess = (SpecReadMultipleBlocks)tagAccess;

        if(h==null||tagAccess==null)
            return -3;


        // Start and count are both cut to 8 bits. Because blkno is a byte, the advance below wraps
        // in byte arithmetic: starting at 250 and reading 10 blocks moves the next chunk to block
        // 4.
        byte blkno = (byte) (pAccess.m_reqStartAddr & 0x00FF);
        // A count of 0 skips the loop and reports 0 blocks read with an empty data copy.
        int num_of_blks = (pAccess.m_reqNumBlkToRead & 0x00FF);
        boolean read_sec = pAccess.m_reqReadSecSta;

        byte numToRead=0;
        byte[] numRead=new byte[1];

        int totalNumRead=0;

        while( num_of_blks > 0 )
        {
            numToRead = (byte) Math.min(num_of_blks, 32);
            if( numToRead > 32 )
                numToRead = 32;

            numRead[0] = 0;
            // numRead is a one-element array so that the callee can report how many blocks it
            // actually got.
            int iret = CmdReadMultiBlks2(h, read_sec, blkno, numToRead, numRead, datablocks, respuid);

            if(iret!=0)
                return iret;

            // The next chunk starts after the blocks actually returned, not after the number
            // requested.
            blkno += numRead[0];
            num_of_blks -= numRead[0];

            totalNumRead += numRead[0];
            // A short chunk ends the loop. The method still returns 0 and reports only the blocks
            // gathered so far, so callers must compare m_respNumRead with the count they asked
            // for.
            if( numRead[0] < numToRead )
                break;
        }

        pAccess.m_respNumRead = totalNumRead;

        pAccess.m_respBlocksData.WriteData(datablocks);

        return 0;
    }

    //读取数据块（每次最多32块）
    private static int CmdReadMultiBlks2(L0_PICC_HANDLE h, boolean read_sec, byte blkno, byte num_of_blks, byte[] numBlksRead, BufferPack dataBlock, byte[] respUID) {

        // Sends reader command 0x20F0 with the address mode, optional UID, start block and count
        // minus one, and waits up to 2000. The reply starts with a size byte. The record length is
        // that byte plus 2, and the number of records is the remaining length divided by the
        // record length, with any trailing partial record dropped. Records are either copied whole
        // or have their first byte stripped, depending on read_sec.
        long blkNoTmp = blkno;
        long num_of_blksTmp = num_of_blks;

        if(blkNoTmp<0)
            blkNoTmp+=256;

        if(num_of_blksTmp<0)
            num_of_blksTmp+=256;

        L0_ISO15693_PICC_HANDLE handle   = (L0_ISO15693_PICC_HANDLE)h;
        DriverM201 pReader=(DriverM201)h.m_reader;

        int iret=-1;

        //1.锁定通道
        pReader.m_syncLock.lock();
        //2.获取输出输出缓冲区域
        pReader.pbSnd.flush();
        pReader.pbRecv.flush();

        pReader.pbSnd.WriteData((char)0x20F0);
        pReader.pbSnd.WriteData(handle.m_AddressMode);

        if(handle.m_AddressMode==1)
            pReader.pbSnd.WriteData(handle.m_uid,0,8);

        pReader.pbSnd.WriteData(blkno);

        // The count goes on the wire minus one: asking for 32 blocks sends 31, and asking for 1
        // sends 0.
        pReader.pbSnd.WriteData((byte)(num_of_blks - 1));


        //3.执行收发操作
        iret = pReader.transceive((char)0x20F0, pReader.pbSnd, pReader.pbRecv, 2000, false);

        if (iret != 0)
        {
            pReader.m_syncLock.unlock();
            return iret;
        }

        //4.解析接收数据
        if (pReader.pbRecv.readable_length() < 1)
        {
            iret = -12;
            pReader.m_syncLock.unlock();
            return iret;
        }

        byte DB_N;

        //读取块大小
        int blocksSize;
        // Worked example: a first byte of 3 becomes 4 after the first increment and 5 after the
        // second, so each record is 5 bytes; with 20 bytes left, DB_N is 4 and blocksSize is 20.
        byte DB_SIZE = pReader.pbRecv.ReadData();

        DB_SIZE = (byte)(DB_SIZE+1);

        DB_SIZE = (byte)(DB_SIZE+1);

        DB_N = (byte)(pReader.pbRecv.readable_length() / DB_SIZE);

        blocksSize = DB_SIZE*DB_N ;

        // With read_sec set, whole records including their leading byte are copied, 20 bytes in
        // the example above.
        if(read_sec)
        {
            //拷贝 DB_N*DB_SIZE
            dataBlock.WriteData(pReader.pbRecv.GetReadtableBuffer(), 0, blocksSize);
        }
        else
        {
            // Without security status, the leading byte of each record is dropped and only the
            // block data is kept.
            byte[] block = new byte[DB_SIZE];

            for(int i=0; i<DB_N;i++)
            {
                pReader.pbRecv.ReadData(block, DB_SIZE);
                // Each 5-byte record from the example becomes 4 bytes in dataBlock, so without
                // security status the output holds 16 bytes for 4 blocks.
                dataBlock.WriteData(block,1,DB_SIZE-1);
            }
        }

        // This count drives the caller's block advance and its early-stop test.
        numBlksRead[0] = DB_N;
        iret= 0;

        pReader.m_syncLock.unlock();


        return iret;
    }

    //读取任意个数的块（每次最多8块）
    private static int ReadMultipleBlocksUnlimited8B(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {

        // Same loop as the 32-block version, but in chunks of at most 8 using CmdReadMultiBlks,
        // which also parses the UID that the reader returns. Example: 20 blocks from block 0 are
        // read as 8 at 0, 8 at 8 and 4 at 16. A short chunk ends the loop with a return value of
        // 0, and an error from any chunk returns before m_respBlocksData is written.
        byte[] numRead=new byte[1];
        byte[] respuid = new byte[8];
        BufferPack datablocks=new BufferPack(1024);
        SpecReadMultipleBlocks pAccess = (SpecReadMultipleBlocks)tagAccess;

        if(h==null||tagAccess==null)
            return -3;


        byte blkno = (byte) (pAccess.m_reqStartAddr & 0x00FF);
        int num_of_blks = (pAccess.m_reqNumBlkToRead & 0x00FF);
        boolean read_sec = pAccess.m_reqReadSecSta;

        byte numToRead=0;
        int totalNumRead=0;

        while( num_of_blks > 0 )
        {
            numToRead = (byte) Math.min(num_of_blks, 8);
            if( numToRead > 8)
                numToRead = 8;

            numRead[0] = 0;
            int iret = CmdReadMultiBlks(h, read_sec, blkno, numToRead, numRead, datablocks, respuid);

            if(iret!=0)
                return iret;

            blkno += numRead[0];
            num_of_blks -= numRead[0];

            totalNumRead += numRead[0];
            if( numRead[0] < numToRead )
                break;
        }

        pAccess.m_respNumRead = totalNumRead;

        pAccess.m_respBlocksData.WriteData(datablocks);

        return 0;
    }

    //读取任意个数的块，按产品型号和固件版本选择每次读取的块数
    public static int ReadMultipleBlocksUnlimited(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {

        // Picks the chunk size from reader identity. One product type always takes the 32-block
        // path. Two other product types take it only when m_firmVer is at least 4356. Every other
        // reader, or those two at a lower firmware version, uses the 8-block path.
        DriverM201 pR=(DriverM201)h.m_reader;

        int iret;

        if(pR.m_productType==2097153||((pR.m_productType==6881793||pR.m_productType==6816257)&&pR.m_firmVer>=4356))
        {
            iret = ReadMultipleBlocksUnlimited32B(h, tagAccess);
        }
        else
        {
            iret = ReadMultipleBlocksUnlimited8B(h, tagAccess);
        }

        return iret;
    }

    //读取数据块（每次最多8块）
    private static int CmdReadMultiBlks(L0_PICC_HANDLE h, boolean read_sec, byte blkno, byte num_of_blks, byte[] numBlksRead, BufferPack dataBlock, byte[] respUID) {

        // Sends reader command 0x23F0 with the address mode, optional UID, start block and count
        // minus one, waiting up to 5000 and passing true as the last transceive argument. The
        // reply must hold at least 10 bytes: an 8-byte UID copied into respUID, a size byte and a
        // count byte, both sent minus one. Then at least (tag block size + 1) × DB_N more bytes
        // must be readable, or the method returns -12.
        L0_ISO15693_PICC_HANDLE handle   = (L0_ISO15693_PICC_HANDLE) h;
        DriverM201 pReader=(DriverM201)h.m_reader;

        int iret= -1;

        //1.锁定通道
        pReader.m_syncLock.lock();
        //2.获取输出输出缓冲区域
        BufferPack snd_packet=pReader.pbSnd;
        BufferPack recv_packet=pReader.pbRecv;
        snd_packet.flush();
        recv_packet.flush();

        long blknoTmp = blkno;
        if(blknoTmp<0)
            blknoTmp+=256;

        // The block size comes from the tag object rather than the reply, and the 256 correction
        // turns a negative byte value back into the 0..255 range.
        long tagBlkSize = ((L0_ISO15693_PICC)h.m_picc).GetBlockSize();

        if(tagBlkSize<0)
            tagBlkSize+=256;

        //3.实现收发
        //格式化字节数组。
        snd_packet.WriteData((char)0x23F0);
        snd_packet.WriteData(handle.m_AddressMode);
        if(handle.m_AddressMode==1)
            snd_packet.WriteData(handle.m_uid,0,8);

        snd_packet.WriteData(blkno);
        snd_packet.WriteData((byte)(num_of_blks - 1));

        iret=pReader.transceive((char)0x23F0, snd_packet, recv_packet, 5000,true);
        if(iret!=0)
        {
            pReader.m_syncLock.unlock();
            return iret;
        }

        //4.解析接受数据
        if(recv_packet.readable_length()<10)
        {
            iret=-12;
            pReader.m_syncLock.unlock();
            return iret;
        }

        byte DB_SIZE=0;
        byte DB_N=0;
        recv_packet.ReadData(respUID, 8);

        DB_SIZE = recv_packet.ReadData();
        DB_SIZE ++;
        // The count byte is sent minus one, so a raw 7 means 8 records.
        DB_N = recv_packet.ReadData();
        DB_N ++;

        // Each record is one leading byte plus one block. With a tag block size of 4 and DB_N of 8
        // this needs 40 bytes, and fewer readable bytes returns -12.
        int blocksSize = (int)((tagBlkSize + 1)*DB_N);

        if(recv_packet.readable_length()<blocksSize)
        {
            iret=-12;
            pReader.m_syncLock.unlock();
            return iret;
        }

        // With read_sec the full record bytes, leading byte included, are copied: 40 bytes in the
        // example above.
        if(read_sec)
        {
            //拷贝 DB_N*(BlockSize+1)
            dataBlock.WriteData(recv_packet.GetReadtableBuffer(),0,blocksSize);
        }
        else
        {
            // Without read_sec the records are read as fixed 5-byte units and bytes 1 to 4 of each
            // are kept, so 8 records give 32 bytes of block data.
            byte[] block = new byte[5];
            for(int i=0; i<DB_N;i++)
            {
                recv_packet.ReadData(block, 5);
                dataBlock.WriteData(block,1,4);
            }
        }

        numBlksRead[0] = DB_N;
        iret= 0;
        pReader.m_syncLock.unlock();

        return iret;
    }

    //写任意个数的块
    public static int CmdWriteMultipleBlksUnlimited(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {

        // Writes blocks in chunks of at most 8 using CmdWriteMultipleBlks. Each chunk reports how
        // many source bytes it used, and the offset and remaining size move on by that amount. The
        // loop stops when either blocks or data run out. Example with 4-byte blocks, 10 blocks and
        // 40 bytes: 8 blocks use 32 bytes, then 2 blocks use 8 bytes.
        SpecWriteMultipleBlocks pAccess = (SpecWriteMultipleBlocks)tagAccess;

        if(h==null||tagAccess==null)
            return -3;


        // The start block is cut to 8 bits and kept as a byte, so the advance below wraps past 255
        // in the same way as the read loops.
        byte blkno = (byte) (pAccess.m_reqStartBlock & 0x00FF);
        int blkNum = (pAccess.m_reqNumOfBlockToWrite & 0x00FF);
        // Source bytes come from the whole backing buffer via GetBuffer and getBufferLen, not from
        // a readable window.
        byte[] pdata = pAccess.m_reqBlocksData.GetBuffer();
        int dataSize = pAccess.m_reqBlocksData.getBufferLen();

        byte blksToWrite = 0;
        int idx = 0;
        byte[] blocksWritten=new byte[1];
        byte[] bytesWritten=new byte[1];

        // With 4-byte blocks, 10 blocks and 30 bytes, the first chunk copies all 30 bytes and
        // sends 32, the last 2 bytes being zeros. dataSize then drops to 0 and the loop ends,
        // leaving the last 2 blocks unwritten while the method still returns 0.
        while( blkNum > 0 && dataSize > 0)
        {
            blksToWrite = (byte) Math.min(blkNum, 8);
            if( blksToWrite > 8)
                blksToWrite = 8;

            bytesWritten[0]=0;
            blocksWritten[0]=0;
            int iret=CmdWriteMultipleBlks(h , blkno, blksToWrite, pdata, idx, dataSize, blocksWritten, bytesWritten );
            if(iret!=0)
                return iret;

            if( blocksWritten[0] < blksToWrite )
                break;

            blkno += blksToWrite;

            blkNum -= blksToWrite;

            idx += bytesWritten[0];
            dataSize -= bytesWritten[0];
        }

        return 0;
    }

    //写多个块（每次最多8块）
    private static int CmdWriteMultipleBlks(L0_PICC_HANDLE h, byte blkno, byte numBlks, byte[] blkdata,int byteOffset, int nSize, byte[] blksWritten, byte[] bytesWritten) {

        //数据块最大写数目为八个
        // 强制对 numBlks 的最大值进行校正
        L0_ISO15693_PICC_HANDLE handle   = (L0_ISO15693_PICC_HANDLE)h;
        // Copies up to numBlks × block size bytes from blkdata, starting at byteOffset, into a
        // zero-filled scratch array. It then sends reader command 0x24F0 with the address mode,
        // optional UID, start block, count minus one and the full numBlks × block size data bytes,
        // waiting up to 500. On success it reports numBlks and the number of source bytes actually
        // copied.
        DriverM201 pReader = (DriverM201)h.m_reader;

        // A fresh 64-byte array is zero-filled, so whatever the source lacks goes out as zeros; 64
        // bytes hold 8 blocks of at most 8 bytes each.
        byte[] eightBlocks=new byte[64];
        int nCopy = 0;

        int iret=-1;

        pReader.m_syncLock.lock();
        BufferPack snd_packet = pReader.pbSnd;
        BufferPack recv_packet = pReader.pbRecv;
        snd_packet.flush();
        recv_packet.flush();

        // Block size is taken from the tag object and held as a byte, so nCopy is computed as a
        // plain int product, for example 8 × 4 = 32.
        byte tagBlkSize = (byte)((L0_ISO15693_PICC)h.m_picc).GetBlockSize();

        if( numBlks > 8 )
            numBlks = 8;

        nCopy=numBlks*tagBlkSize;

        // nCopy is cut to the bytes the caller still has, so a final partial chunk never reads
        // past the end of the source data.
        if( nCopy > nSize )
            nCopy = nSize;

        System.arraycopy(blkdata,byteOffset,eightBlocks,0,nCopy);

        snd_packet.WriteData((char)0x24F0);
        snd_packet.WriteData(handle.m_AddressMode);
        if(handle.m_AddressMode==1)
            snd_packet.WriteData(handle.m_uid,0,8);

        snd_packet.WriteData(blkno);
        snd_packet.WriteData((byte)(numBlks - 1));

        // The length sent is always the full block count times the block size, regardless of
        // nCopy, so short data goes out zero-padded.
        snd_packet.WriteData(eightBlocks,0,(tagBlkSize*numBlks));

        iret=pReader.transceive((char)0x24F0, snd_packet, recv_packet, 500,false);
        if(iret!=0)
        {
            pReader.m_syncLock.unlock();
            return iret;
        }

        blksWritten[0] = numBlks;
        // bytesWritten is a byte; its largest value here is 64, which still fits.
        bytesWritten[0] = (byte)nCopy;

        iret = 0;
        pReader.m_syncLock.unlock();

        return iret;
    }

    //锁定多个块（每次最多8块）
    private static int CmdLockMultipleBlocks(L0_PICC_HANDLE h, byte blkno, byte blknum, Byte blkLocked) {

        // Sends reader command 0x22F0 with the address mode, optional UID, start block and count
        // minus one, waiting up to 500, with no reply parsing. On success it writes the clamped
        // count into the caller's Byte object through NdkSupport.SetByteValue, and the caller
        // reads it back from that object. A null blkLocked skips that step.
        L0_ISO15693_PICC_HANDLE handle   = (L0_ISO15693_PICC_HANDLE)h;
        DriverM201 pReader = (DriverM201)h.m_reader;


        int iret=-1;

        pReader.m_syncLock.lock();
        BufferPack snd_packet=pReader.pbSnd;
        BufferPack recv_packet=pReader.pbRecv;
        snd_packet.flush();
        recv_packet.flush();

        // Counts above 8 are cut to 8 before the frame is built, so the count on the wire is at
        // most 7.
        if( blknum > 8 )
            blknum = 8;

        //发送数据
        snd_packet.WriteData((char)0x22F0);
        snd_packet.WriteData(handle.m_AddressMode);
        if(handle.m_AddressMode==1)
            snd_packet.WriteData(handle.m_uid,0,8);

        snd_packet.WriteData(blkno);
        snd_packet.WriteData((byte)(blknum - 1));


        iret=pReader.transceive((char)0x22F0, snd_packet, recv_packet, 500,false);
        if(iret!=0)
        {
            pReader.m_syncLock.unlock();
            return iret;
        }
        if(blkLocked!=null)
        {
            NdkSupport.SetByteValue(blkLocked, blknum);
        }
        iret = 0;
        pReader.m_syncLock.unlock();

        return iret;
    }

    //锁定任意个数的块
    public static int CmdLockMultipleBlocksUnlimited(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {

        // Locks blocks in chunks of at most 8 using CmdLockMultipleBlocks and moves on by the
        // count the callee writes into numLocked. Example: 20 blocks from block 5 become 8 at 5, 8
        // at 13 and 4 at 21. Any error from a chunk is returned straight away.
        SpecLockMultipleBlocks pAccess = (SpecLockMultipleBlocks)tagAccess;

        if(h==null||tagAccess==null)
            return -3;

        // Unlike the read and write loops, the start block is cast to a byte without a mask; the
        // resulting byte value is the same.
        byte blkno = (byte)pAccess.m_reqStartBlock;
        int blknum = (pAccess.m_reqNumOfBlock & 0x00FF);

        byte blkToLock;
        Byte numLocked=new Byte((byte) 0);

        while( blknum > 0 )
        {
            blkToLock = (byte) Math.min(blknum, 8);
            if( blkToLock > 8 )
                blkToLock = 8;
            // A new Byte(0) is created for each chunk so that the count read after the call comes
            // from this chunk only. If it is still 0 after the call, the test below ends the loop.
            numLocked=new Byte((byte)0);

            int iret=CmdLockMultipleBlocks(h, blkno, blkToLock, numLocked);
            if(iret!=0)
                return iret;

            // Fewer blocks locked than requested stops the loop, and the method still returns 0.
            if(numLocked<blkToLock)
                break;

            blkno += numLocked;
            blknum -= numLocked;
        }

        return 0;
    }

    //写入DSFID
    public static int CmdWriteDSFID(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {

        // Sends reader command 0x29F0 with the address mode, optional UID and the one-byte DSFID,
        // waiting up to 500, and returns transceive's code. The lock is released right after
        // transceive and before the result is tested, so one unlock covers both outcomes.
        L0_ISO15693_PICC_HANDLE handle   = (L0_ISO15693_PICC_HANDLE)h;
        DriverM201 pReader = (DriverM201)h.m_reader;
        SpecWriteDSFID pAccess = (SpecWriteDSFID)tagAccess;

        if(h==null||tagAccess==null)
            return -3;

        int iret=-1;

        pReader.m_syncLock.lock();
        BufferPack snd_packet=pReader.pbSnd;
        BufferPack recv_packet=pReader.pbRecv;
        snd_packet.flush();
        recv_packet.flush();

        byte dsfid = 0;

        dsfid = pAccess.m_DSFID;

        //发送数据
        snd_packet.WriteData((char)0x29F0);
        snd_packet.WriteData(handle.m_AddressMode);
        if(handle.m_AddressMode==1)
            snd_packet.WriteData(handle.m_uid,0,8);

        snd_packet.WriteData(dsfid);

        iret=pReader.transceive((char)0x29F0, snd_packet, recv_packet, 500,false);
        pReader.m_syncLock.unlock();
        if(iret!=0)
            return iret;

        iret= 0;

        return iret;


    }

    //锁定DSFID
    public static int CmdLockDSFID(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {

        // Sends reader command 0x2AF0 with the address mode and optional UID, carrying no payload,
        // and waits up to 500. It reads no request field, so any SpecTagAccess is accepted, and it
        // returns transceive's code with the lock already released.
        L0_ISO15693_PICC_HANDLE handle   = (L0_ISO15693_PICC_HANDLE)h;
        DriverM201 pReader = (DriverM201)h.m_reader;


        int iret=-1;

        pReader.m_syncLock.lock();
        BufferPack snd_packet=pReader.pbSnd;
        BufferPack recv_packet=pReader.pbRecv;
        snd_packet.flush();
        recv_packet.flush();

        //发送数据
        snd_packet.WriteData((char)0x2AF0);
        snd_packet.WriteData(handle.m_AddressMode);
        if(handle.m_AddressMode==1)
            snd_packet.WriteData(handle.m_uid,0,8);

        iret=pReader.transceive((char)0x2AF0, snd_packet, recv_packet, 500,false);
        pReader.m_syncLock.unlock();
        if(iret!=0)
            return iret;

        iret= 0;

        return iret;
    }

    //写AFI
    public static int CmdWriteAFI(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {

        // Sends reader command 0x27F0 with the address mode, optional UID and the one-byte AFI
        // from the request, waiting up to 500. It has the same unlock-then-test order as
        // CmdWriteDSFID.
        L0_ISO15693_PICC_HANDLE handle   = (L0_ISO15693_PICC_HANDLE)h;
        DriverM201 pReader = (DriverM201)h.m_reader;
        SpecWriteAFI pAccess = (SpecWriteAFI)tagAccess;

        if(h==null||tagAccess==null)
            return -3;


        int iret=-1;
        pReader.m_syncLock.lock();
        BufferPack snd_packet=pReader.pbSnd;
        BufferPack recv_packet=pReader.pbRecv;
        snd_packet.flush();
        recv_packet.flush();

        byte afi = pAccess.m_AFI;

        //发送数据
        snd_packet.WriteData((char)0x27F0);
        snd_packet.WriteData(handle.m_AddressMode);
        if(handle.m_AddressMode==1)
            snd_packet.WriteData(handle.m_uid,0,8);

        snd_packet.WriteData(afi);


        iret=pReader.transceive((char)0x27F0, snd_packet, recv_packet, 500,false);
        pReader.m_syncLock.unlock();
        if(iret!=0)
            return iret;

        iret= 0;

        return iret;
    }

    //锁定AFI
    public static int CmdLockAFI(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
        // Sends reader command 0x28F0 with the address mode and optional UID, with no payload,
        // waiting up to 500. It uses no request fields and returns 0 or transceive's error code.
        L0_ISO15693_PICC_HANDLE handle   = (L0_ISO15693_PICC_HANDLE)h;
        DriverM201 pReader = (DriverM201)h.m_reader;


        int iret=-1;
        pReader.m_syncLock.lock();
        BufferPack snd_packet=pReader.pbSnd;
        BufferPack recv_packet=pReader.pbRecv;
        snd_packet.flush();
        recv_packet.flush();

        //发送数据
        snd_packet.WriteData((char)0x28F0);
        snd_packet.WriteData(handle.m_AddressMode);
        if(handle.m_AddressMode==1)
            snd_packet.WriteData(handle.m_uid,0,8);

        iret=pReader.transceive((char)0x28F0, snd_packet, recv_packet, 500,false);
        pReader.m_syncLock.unlock();
        if(iret!=0)
            return iret;

        iret= 0;

        return iret;
    }

    //使能 EAS
    private static int CmdEnableEAS(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {


        // Sends reader word 0xA2FA followed by the bytes 4 and 1, then the address mode and
        // optional UID, waiting up to 500. Unlike the 0x2?F0 helpers, two fixed bytes come between
        // the command word and the address mode; the other EAS helpers below share this layout.
        L0_ISO15693_PICC_HANDLE handle   = (L0_ISO15693_PICC_HANDLE)h;
        DriverM201 pReader = (DriverM201)h.m_reader;


        int iret=-1;
        pReader.m_syncLock.lock();
        BufferPack snd_packet=pReader.pbSnd;
        BufferPack recv_packet=pReader.pbRecv;
        snd_packet.flush();
        recv_packet.flush();

        //发送数据
        snd_packet.WriteData((char)0xA2FA);
        snd_packet.WriteData((byte)4);
        snd_packet.WriteData((byte)1);
        snd_packet.WriteData(handle.m_AddressMode);
        if(handle.m_AddressMode==1)
            snd_packet.WriteData(handle.m_uid,0,8);

        iret=pReader.transceive((char)0xA2FA, snd_packet, recv_packet, 500,false);
        pReader.m_syncLock.unlock();
        if(iret!=0)
            return iret;

        iret= 0;

        return iret;
    }

    //禁用 EAS
    private static int CmdDisableEAS(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {

        // Same layout as CmdEnableEAS with reader word 0xA3FA; transceive's code is returned
        // directly after the unlock.
        L0_ISO15693_PICC_HANDLE handle   = (L0_ISO15693_PICC_HANDLE)h;
        DriverM201 pReader = (DriverM201)h.m_reader;


        int iret=-1;
        pReader.m_syncLock.lock();
        BufferPack snd_packet=pReader.pbSnd;
        BufferPack recv_packet=pReader.pbRecv;
        snd_packet.flush();
        recv_packet.flush();

        //发送数据
        snd_packet.WriteData((char)0xA3FA);
        snd_packet.WriteData((byte)4);
        snd_packet.WriteData((byte)1);
        snd_packet.WriteData(handle.m_AddressMode);
        if(handle.m_AddressMode==1)
            snd_packet.WriteData(handle.m_uid,0,8);

        iret=pReader.transceive((char)0xA3FA, snd_packet, recv_packet, 500,false);
        pReader.m_syncLock.unlock();

        return iret;
    }

    //锁定 EAS
    private static int CmdLockEAS(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {

        // Same layout with reader word 0xA4FA; CIT83128_GETSECPARA also uses 0xA4FA but follows it
        // with 0x81 and 0x00 instead of 4 and 1.
        L0_ISO15693_PICC_HANDLE handle   = (L0_ISO15693_PICC_HANDLE)h;
        DriverM201 pReader = (DriverM201)h.m_reader;


        int iret=-1;
        pReader.m_syncLock.lock();
        BufferPack snd_packet=pReader.pbSnd;
        BufferPack recv_packet=pReader.pbRecv;
        snd_packet.flush();
        recv_packet.flush();
        //发送数据
        snd_packet.WriteData((char)0xA4FA);

        snd_packet.WriteData((byte)4);
        snd_packet.WriteData((byte)1);
        snd_packet.WriteData(handle.m_AddressMode);
        if(handle.m_AddressMode==1)
            snd_packet.WriteData(handle.m_uid,0,8);

        iret=pReader.transceive((char)0xA4FA, snd_packet, recv_packet, 500,false);
        pReader.m_syncLock.unlock();

        return iret;
    }

    //查询 EAS 的状态
    private static int CmdEASCheck(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {

        // Sends reader word 0xA5FA in the EAS layout, waiting up to 2000, and stores one status
        // byte into m_respFlag. The reply needs at least 3 bytes: two are skipped and the third is
        // the EAS flag. A nonzero flag also requires at least 32 more readable bytes, or the
        // method returns -12; those bytes are checked for length but not read.
        L0_ISO15693_PICC_HANDLE handle   = (L0_ISO15693_PICC_HANDLE)h;
        DriverM201 pReader = (DriverM201)h.m_reader;
        SpecEASCheck pAccess = (SpecEASCheck)tagAccess;


        int iret=-1;
        pReader.m_syncLock.lock();
        BufferPack snd_packet=pReader.pbSnd;
        BufferPack recv_packet=pReader.pbRecv;
        snd_packet.flush();
        recv_packet.flush();

        //发送数据
        snd_packet.WriteData((char)0xA5FA);
        snd_packet.WriteData((byte)4);
        snd_packet.WriteData((byte)1);
        snd_packet.WriteData(handle.m_AddressMode);
        if(handle.m_AddressMode==1)
            snd_packet.WriteData(handle.m_uid,0,8);

        iret=pReader.transceive((char)0xA5FA, snd_packet, recv_packet, 2000,false);
        if(iret!=0)
        {
            pReader.m_syncLock.unlock();
            return iret;
        }

        //解析接收pbRecv中的数据
        if(recv_packet.readable_length()<3)
        {
            iret=-12;
            pReader.m_syncLock.unlock();
            return iret;
        }

        // The first two reply bytes are skipped; the helpers that parse replies to 0xC0FA and
        // 0xA4FA do the same.
        recv_packet.ReadData();
        recv_packet.ReadData();
        byte EAS_flag = recv_packet.ReadData();
        //读取响应Response Flag
        if(EAS_flag != 0)
        {
            if(recv_packet.readable_length()<32)
            {
                iret=-12;
                pReader.m_syncLock.unlock();
                return iret;
            }
        }
        pAccess.m_respFlag=EAS_flag;
        iret= 0;
        pReader.m_syncLock.unlock();

        return iret;

    }

    /////////////////////////////////////////////
    /////////////                  //////////////
    ///////////// STDV25 支持命令 //////////////
    /////////////                  //////////////
    /////////////////////////////////////////////
    public static int ST25DV_ReadSingleBlks(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
        // Sends a raw frame through the application-layer object: flag, 0x30, optional UID and a
        // 16-bit block address, with a read timeout of 20. The option flag follows
        // m_reqReadSecSta. CheckTransparentReadResult is called with 0, and an empty reply after
        // that check returns -11. Every readable byte is then copied into m_respBlocksData.
        int iret = 0;

        SpecReadSingleBlock pAccess = (SpecReadSingleBlock) tagAccess;

        L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE) h;
        AN_M201_PICC_ST25DV04K_JF ST25DV04K_JF =
                (AN_M201_PICC_ST25DV04K_JF) hpicc.m_picc;
        AN_M201_APL_ISO15693 apl = (AN_M201_APL_ISO15693) ST25DV04K_JF.m_apl;


        DriverM201 pReader = (DriverM201) h.m_reader;
        BufferPack snd = pReader.pbSnd;
        BufferPack recv = pReader.pbRecv;
        snd.flush();
        recv.flush();

        byte flag = (byte)0x00;

        hpicc = (L0_ISO15693_PICC_HANDLE) h;

        flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false,
                pAccess.m_reqReadSecSta);

        //命令组装透传读命令。
        // Flags|CMD|UID|Block Address
        snd.WriteData(flag);
        snd.WriteData((byte) (0x30));
        if (hpicc.m_AddressMode == 1) {
            snd.WriteData(hpicc.m_uid, 0, 8);
        }

        // The block address is cut to 16 bits and written as a char, so addresses above 255 fit;
        // 0x0123 goes out as one 16-bit value.
        snd.WriteData((char) (pAccess.m_reqStartAddr & 0xffff));
        iret = apl.TransparentRead((byte) 0, snd, recv, (char) (20));
        if (iret != 0) {
            return iret;
        }

        iret = apl.CheckTransparentReadResult(recv, 0);
        if (iret != 0) {
            return iret;
        }

        // 如果没有返回任何数据
        int readable_length = recv.readable_length();
        if (readable_length <= 0) {
            iret = -11;
            return iret;
        }

        // 复制数据数据到返回函数
        pAccess.m_respBlocksData.WriteData(recv.GetReadtableBuffer(), 0, recv.readable_length());

        return 0;
    }

    public static int STDV25_WriteSingleBlks(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
        // Writes one block of 4 bytes with a raw frame: flag, 0x31, optional UID, a 16-bit block
        // address and the first 4 readable bytes of m_reqBlocksData, with a write timeout of 50.
        // Fewer than 4 readable bytes returns -3 before any frame is built; bytes past the fourth
        // are ignored.
        int iret = 0;

        SpecWriteSingleBlock pAccess = (SpecWriteSingleBlock) tagAccess;

        L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE) h;
        AN_M201_PICC_ST25DV04K_JF ST25DV04K_JF =
                (AN_M201_PICC_ST25DV04K_JF) hpicc.m_picc;
        AN_M201_APL_ISO15693 apl = (AN_M201_APL_ISO15693) ST25DV04K_JF.m_apl;


        DriverM201 pReader = (DriverM201) h.m_reader;
        BufferPack snd = pReader.pbSnd;
        BufferPack recv = pReader.pbRecv;
        snd.flush();
        recv.flush();

        if (pAccess.m_reqBlocksData.readable_length() < 4) {
            return -3;
        }

        //组装写单个块的命令
        // Flags|CMD|UID|Block Address| Block Data
        byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, false);

        snd.WriteData(flag);
        snd.WriteData((byte) 0x31);
        if (hpicc.m_AddressMode == 1) {
            snd.WriteData(hpicc.m_uid, 0, 8);
        }

        // The block number is cut to 16 bits like the read address in ST25DV_ReadSingleBlks.
        snd.WriteData((char) (pAccess.m_reqStartBlock & 0xffff));
        snd.WriteData(pAccess.m_reqBlocksData.GetReadtableBuffer(), 0, 4);
        iret = apl.TransparentWrite((byte) 0, snd, 50L);
        if (iret != 0) {
            return iret;
        }

        iret = 0;
        return iret;
    }

    public static int ST25DV_ReadMultiBlks(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {

        // Reads several blocks with one raw frame: flag, 0x33, optional UID, a 16-bit start
        // address and the count minus one, also as 16 bits. The reply is split into blocks of 4
        // bytes, or 5 when security status is requested. The block count is the readable length
        // divided by that size, and any trailing partial block is not copied.
        SpecReadMultipleBlocks pAccess = (SpecReadMultipleBlocks) tagAccess;

        L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE) h;
        AN_M201_PICC_ST25DV04K_JF ST25DV04K_JF = (AN_M201_PICC_ST25DV04K_JF) hpicc.m_picc;
        AN_M201_APL_ISO15693 apl = (AN_M201_APL_ISO15693) ST25DV04K_JF.m_apl;

        DriverM201 pReader = (DriverM201) h.m_reader;
        BufferPack snd = pReader.pbSnd;
        BufferPack recv = pReader.pbRecv;

        int blockSize = 0x04;
        snd.flush();
        recv.flush();

        // 组装读块命令
        // Flags|CMD|UID|Block Address| Block Num
        byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, pAccess.m_reqReadSecSta);
        if (pAccess.m_reqReadSecSta) {
            blockSize++; // 每块多一个安全状态字节
        }

        snd.WriteData(flag);
        snd.WriteData((byte) (0x33));
        if (hpicc.m_AddressMode == 1) {
            snd.WriteData(hpicc.m_uid, 0, 8);
        }

        snd.WriteData((char) (pAccess.m_reqStartAddr));
        // The count is sent minus one as a 16-bit value, so a request for 8 blocks sends 7; a
        // count of 0 becomes 0xFFFF after the char cast.
        snd.WriteData((char) (pAccess.m_reqNumBlkToRead - 1));
        // The read timeout grows with the count: 10 + 10 × 8 = 90 for 8 blocks.
        int iret = apl.TransparentRead((byte) 0, snd, recv, (char) (10 + 10 * pAccess.m_reqNumBlkToRead));
        if (iret != 0) {
            return iret;
        }

        iret = apl.CheckTransparentReadResult(recv, 0);
        if (iret != 0) {
            return iret;
        }

        // Example: 8 blocks with security status return 40 readable bytes; 40 / 5 gives 8 blocks
        // and 40 bytes are copied.
        long blockNum = recv.readable_length() / blockSize;
        pAccess.m_respNumRead = (int) blockNum;
        pAccess.m_respBlocksData.WriteData(recv.GetReadtableBuffer(), 0, (int) (blockNum * blockSize));

        return 0;
    }


    public static int ST25DV_WriteMultipleBlks(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
        // Writes blocks one at a time through STDV25_WriteSingleBlks, 4 source bytes per block,
        // stopping when either the block count or the readable data runs out. The first error is
        // returned and later blocks are not attempted.
        int iret = 0;
        SpecWriteMultipleBlocks pAccess = (SpecWriteMultipleBlocks) tagAccess;
        DriverM201 pReader = (DriverM201) h.m_reader;
        BufferPack snd = pReader.pbSnd;
        BufferPack recv = pReader.pbRecv;
        snd.flush();
        recv.flush();

        if (h == null || tagAccess == null)
            return -3;

        long blkno = 0;
        long blkNum = 0;
        blkno = pAccess.m_reqStartBlock;
        blkNum = pAccess.m_reqNumOfBlockToWrite;
        // Source bytes come from the readable view of m_reqBlocksData, unlike
        // CmdWriteMultipleBlksUnlimited, which uses the whole backing buffer.
        byte[] pdata = pAccess.m_reqBlocksData.GetReadtableBuffer();
        int dataSize = pAccess.m_reqBlocksData.readable_length();
        int  idx = 0;

        while (blkNum > 0 && dataSize > 0) {
            SpecWriteSingleBlock wp = SpecWriteSingleBlock.Create();
            wp.m_reqStartBlock = blkno;
            // A fresh zeroed 4-byte array pads a short final block. With 10 bytes for 3 blocks,
            // the third block gets 2 data bytes and 2 zeros, and dataSize goes 10, 6, 2, then -2,
            // which ends the loop.
            byte[] blk = new byte[4];
            System.arraycopy(pdata, idx, blk, 0, Math.min(4, dataSize));
            wp.m_reqBlocksData.WriteData(blk,0,4);
            // Each block gets its own request object, so the shared pAccess is never changed by
            // the inner write.
            iret = STDV25_WriteSingleBlks(h, wp);
            if (iret != 0) {
                return iret;
            }
            blkno += 1;
            blkNum -= 1;
            idx += 4;
            dataSize -= 4;
        }

        return 0;
    }

    public static int ST25DV_LockMutiBlks(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {

        // Locks a range one block at a time through ST25DV_LockBlocks, with no chunking, returning
        // the first nonzero code. Start and count are cut to 16 bits and held as chars, so a count
        // of 0 sends nothing and returns 0.
        SpecLockMultipleBlocks pAccess = (SpecLockMultipleBlocks) tagAccess;

        if (h == null || tagAccess == null)
            return -3;


        char blkno = (char) (pAccess.m_reqStartBlock & 0xFFFF);
        char blknum = (char) (pAccess.m_reqNumOfBlock & 0xFFFF);

        while (blknum > 0) {
            int iret = ST25DV_LockBlocks(h, blkno);
            if (iret != 0)
                return iret;

            blkno++;
            blknum--;
        }

        return 0;
    }

    private static int ST25DV_LockBlocks(L0_PICC_HANDLE h, char blkNum) {
        // Sends the raw frame flag, 0x32, optional UID and a 16-bit block number via
        // TransparentWrite with a timeout of 25, and parses no reply.
        int iret = 0;
        L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE) h;
        AN_M201_PICC_ST25DV04K_JF ST25DV04K_JF =
                (AN_M201_PICC_ST25DV04K_JF) hpicc.m_picc;
        AN_M201_APL_ISO15693 apl = (AN_M201_APL_ISO15693) ST25DV04K_JF.m_apl;


        DriverM201 pReader = (DriverM201) h.m_reader;
        BufferPack snd = pReader.pbSnd;
        BufferPack recv = pReader.pbRecv;
        snd.flush();
        recv.flush();

        //组装锁块命令
        // Flags|CMD|UID|Block Address
        byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, false);
        snd.WriteData(flag);
        snd.WriteData((byte) 0x32);
        if (hpicc.m_AddressMode == 1) {
            snd.WriteData(hpicc.m_uid, 0, 8);
        }

        snd.WriteData(blkNum);

        iret = apl.TransparentWrite((byte) 0, snd, 25L);
        if (iret != 0) {
            return iret;
        }

        iret = 0;
        return iret;
    }


    public static int ST25DV04K_ReadConfiguration(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
        // Reads one configuration byte with the raw frame flag, 0xA0, 0x02, optional UID and the
        // one-byte pointer, using a read timeout of 20. In this frame and the other 0xA? and 0xB3
        // frames below, the byte 0x02 comes before the UID. After CheckTransparentReadResult
        // passes, an empty reply returns -11; otherwise the first byte becomes RegisterValue.
        int iret = 0;

        SpecReadConfiguration pAccess = (SpecReadConfiguration) tagAccess;

        L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE) h;
        AN_M201_PICC_ST25DV04K_JF ST25DV04K_JF =
                (AN_M201_PICC_ST25DV04K_JF) hpicc.m_picc;
        AN_M201_APL_ISO15693 apl = (AN_M201_APL_ISO15693) ST25DV04K_JF.m_apl;


        DriverM201 pReader = (DriverM201) h.m_reader;
        BufferPack snd = pReader.pbSnd;
        BufferPack recv = pReader.pbRecv;
        snd.flush();
        recv.flush();

        //组装读配置命令
        // Flags|CMD|Mfg Code|UID|Pointer
        byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, false);

        snd.WriteData(flag);
        snd.WriteData((byte) (0xA0));
        snd.WriteData((byte) (0x02));
        if (hpicc.m_AddressMode == 1) {
            snd.WriteData(hpicc.m_uid, 0, 8);
        }

        snd.WriteData( pAccess.Pointer);
        iret = apl.TransparentRead((byte) 0, snd, recv, (char) (20));
        if (iret != 0) {
            return iret;
        }

        iret = apl.CheckTransparentReadResult(recv, 0);
        if (iret != 0) {
            return iret;
        }

        if (recv.readable_length() < 1) {
            iret = -11;
            return iret;
        }

        pAccess.RegisterValue = recv.ReadData();
        iret = 0;
        return iret;
    }


    public static int ST25DV04K_WriteConfiguration(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
        // Writes one configuration byte with flag, 0xA1, 0x02, optional UID, pointer and
        // RegisterValue through TransparentWrite with a timeout of 25. No reply data is read.
        int iret = 0;

        SpecWriteConfiguration pAccess = (SpecWriteConfiguration) tagAccess;

        L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE) h;
        AN_M201_PICC_ST25DV04K_JF ST25DV04K_JF =
                (AN_M201_PICC_ST25DV04K_JF) hpicc.m_picc;
        AN_M201_APL_ISO15693 apl = (AN_M201_APL_ISO15693) ST25DV04K_JF.m_apl;


        DriverM201 pReader = (DriverM201) h.m_reader;
        BufferPack snd = pReader.pbSnd;
        BufferPack recv = pReader.pbRecv;
        snd.flush();
        recv.flush();

        //组装写配置命令
        // Flags|CMD|Mfg Code|UID|Pointer|Register Value
        byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, false);
        snd.WriteData(flag);
        snd.WriteData((byte) (0xA1));
        snd.WriteData((byte) (0x02));
        if (hpicc.m_AddressMode == 1) {
            snd.WriteData(hpicc.m_uid, 0, 8);
        }

        snd.WriteData(pAccess.Pointer);

        snd.WriteData(pAccess.RegisterValue);
        iret = apl.TransparentWrite((byte) 0, snd, 25L);
        if (iret != 0) {
            return iret;
        }

        iret = 0;
        return iret;
    }


    public static int ST25DV04K_WriteDynamicConfiguration(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
        // Same frame shape as ST25DV04K_WriteConfiguration, with command 0xAE and the request's
        // Data byte as the value.
        int iret = 0;

        SpecWriteDynamicConfiguration pAccess = (SpecWriteDynamicConfiguration) tagAccess;

        L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE) h;
        AN_M201_PICC_ST25DV04K_JF ST25DV04K_JF =
                (AN_M201_PICC_ST25DV04K_JF) hpicc.m_picc;
        AN_M201_APL_ISO15693 apl = (AN_M201_APL_ISO15693) ST25DV04K_JF.m_apl;


        DriverM201 pReader = (DriverM201) h.m_reader;
        BufferPack snd = pReader.pbSnd;
        BufferPack recv = pReader.pbRecv;
        snd.flush();
        recv.flush();

        //组装写动态配置命令
        // Flags|CMD|Mfg Code|UID|Pointer|Data
        byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, false);

        snd.WriteData(flag);
        snd.WriteData((byte) (0xAE));
        snd.WriteData((byte) (0x02));

        if (hpicc.m_AddressMode == 1) {
            snd.WriteData(hpicc.m_uid, 0, 8);
        }
        snd.WriteData(pAccess.Pointer);
        snd.WriteData(pAccess.Data);

        iret = apl.TransparentWrite((byte) 0, snd, 25L);
        if (iret != 0) {
            return iret;
        }

        iret = 0;
        return iret;
    }

    public static int ST25DV04K_PresentPassword(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
        // Sends flag, 0xB3, 0x02, optional UID, the password index and the first 8 bytes of pwb,
        // with a write timeout of 50. The same command byte 0xB3 is used by
        // ICODESLI_RandomSetPassword, but there it is followed by 0x04 and a masked 32-bit
        // password.
        int iret = 0;

        SpecPresentPassword pAccess = (SpecPresentPassword) tagAccess;

        L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE) h;
        AN_M201_PICC_ST25DV04K_JF ST25DV04K_JF =
                (AN_M201_PICC_ST25DV04K_JF) hpicc.m_picc;
        AN_M201_APL_ISO15693 apl = (AN_M201_APL_ISO15693) ST25DV04K_JF.m_apl;


        DriverM201 pReader = (DriverM201) h.m_reader;
        BufferPack snd = pReader.pbSnd;
        BufferPack recv = pReader.pbRecv;
        snd.flush();
        recv.flush();

        //组装出示密码命令
        // Flags|CMD|Mfg Code|UID|Password No|Password
        byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, false);
        snd.WriteData(flag);
        snd.WriteData((byte) (0xB3));
        snd.WriteData((byte) (0x02));

        if (hpicc.m_AddressMode == 1) {
            snd.WriteData(hpicc.m_uid, 0, 8);
        }

        snd.WriteData(pAccess.mPasswordIdx);
        // Exactly 8 bytes are taken from pwb, so the array must hold at least 8.
        snd.WriteData(pAccess.pwb,0,8);
        iret = apl.TransparentWrite((byte) 0, snd, 50L);
        if (iret != 0) {
            return iret;
        }

        iret = 0;

        return iret;
    }


    public static int ST25DV04K_ReadDynamicConfiguration(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
        // Mirror of ST25DV04K_ReadConfiguration with command 0xAD; the first reply byte goes to
        // Data, and an empty reply returns -11.
        int iret = 0;

        SpecReadDynamicConfiguration pAccess = (SpecReadDynamicConfiguration) tagAccess;

        L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE) h;
        AN_M201_PICC_ST25DV04K_JF ST25DV04K_JF =
                (AN_M201_PICC_ST25DV04K_JF) hpicc.m_picc;
        AN_M201_APL_ISO15693 apl = (AN_M201_APL_ISO15693) ST25DV04K_JF.m_apl;


        DriverM201 pReader = (DriverM201) h.m_reader;
        BufferPack snd = pReader.pbSnd;
        BufferPack recv = pReader.pbRecv;
        snd.flush();
        recv.flush();

        // Flags|CMD|Mfg Code|UID|Pointer
        byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, false);

        snd.WriteData(flag);
        snd.WriteData((byte) (0xAD));
        snd.WriteData((byte) (0x02));
        if (hpicc.m_AddressMode == 1) {
            snd.WriteData(hpicc.m_uid, 0, 8);
        }

        snd.WriteData(pAccess.Pointer);
        iret = apl.TransparentRead((byte) 0, snd, recv, (char) (20));
        if (iret != 0) {
            return iret;
        }

        iret = apl.CheckTransparentReadResult(recv, 0);
        if (iret != 0) {
            return iret;
        }

        if (recv.readable_length() < 1) {
            iret = -11;
            return iret;
        }

        pAccess.Data = recv.ReadData();
        iret = 0;
        return iret;
    }



    public static int ST25DV04K_ManageGPO(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
        // Sends flag, 0xA9, 0x02, optional UID and the gpo byte through TransparentWrite with a
        // timeout of 25, and parses no reply.
        int iret = 0;

        SpecManageGPO pAccess = (SpecManageGPO) tagAccess;

        L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE) h;
        AN_M201_PICC_ST25DV04K_JF ST25DV04K_JF =
                (AN_M201_PICC_ST25DV04K_JF) hpicc.m_picc;
        AN_M201_APL_ISO15693 apl = (AN_M201_APL_ISO15693) ST25DV04K_JF.m_apl;


        DriverM201 pReader = (DriverM201) h.m_reader;
        BufferPack snd = pReader.pbSnd;
        BufferPack recv = pReader.pbRecv;
        snd.flush();
        recv.flush();

        // Flags|CMD|Mfg Code|UID|GPO
        byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, false);

        snd.WriteData(flag);
        snd.WriteData((byte) (0xA9));
        snd.WriteData((byte) (0x02));
        if (hpicc.m_AddressMode == 1) {
            snd.WriteData(hpicc.m_uid, 0, 8);
        }

        snd.WriteData(pAccess.gpo);
        iret = apl.TransparentWrite((byte) 0, snd, 25L);
        if (iret != 0) {
            return iret;
        }

        iret = 0;
        return iret;
    }

    ////////////////////////////////////////////////////////////////////
    //////////////                                        //////////////
    ////      CIT83128 / CIT83512 支持命令  ////////////
    //////////////                                        //////////////
    ///////////////////////////////////////////////////////////////////

    //CIT83128_CmdIniMem
    public static int CIT83128_CmdIniMem(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {

        // Sends reader word 0xC0FA followed by 0x81, 0x00, the address mode, a flag byte of 0x40
        // or 0x00 from m_reqLoseEffect, the optional UID, then block address, block count and
        // block data, waiting up to 500. Only transceive's code is checked; reply bytes are not
        // read. The flag byte comes before the UID here, while CIT83128_GETSECPARA puts its
        // 0x40/0x00 byte after the UID.
        L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
        DriverM201 pReader = (DriverM201) h.m_reader;
        SpecInitMem pAccess = (SpecInitMem)tagAccess;
        BufferPack snd = pReader.pbSnd;
        BufferPack recv = pReader.pbRecv;

        snd.flush();
        recv.flush();

        snd.WriteData((char)0xC0FA);
        snd.WriteData((byte)0x81);
        snd.WriteData((byte)0x00);
        snd.WriteData(hpicc.m_AddressMode);
        if(pAccess.m_reqLoseEffect)
        {
             snd.WriteData((byte)0x40);
        }
        else
        {
            snd.WriteData((byte)0x00);
        }

        if(hpicc.m_AddressMode==1)
        {
            snd.WriteData(hpicc.m_uid,0,8);
        }

        snd.WriteData(pAccess.m_reqBlkAddr);
        snd.WriteData(pAccess.m_reqBlkNum);
        snd.WriteData(pAccess.m_reqBlkData);
        int iret=pReader.transceive((char)0xC0FA, snd, recv, 500,false);
        if(iret!=0)
            return iret;

        iret = 0;
        return iret;
    }

    //CIT83128_CmdActAu
    public static int CIT83128_CmdActAu(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
        // Sends reader word 0xC0FA with 0x81, 0x00, the address mode, the optional UID and
        // m_reqRR, waiting up to 500. The reply must hold at least 10 bytes: the first two are
        // skipped and the next 8 become m_respToken. A shorter reply returns -12.
        L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
        DriverM201 pReader = (DriverM201) h.m_reader;
        CIT83128_TA_SpecActAu pAccess = (CIT83128_TA_SpecActAu)tagAccess;
        BufferPack snd = pReader.pbSnd;
        BufferPack recv = pReader.pbRecv;
        snd.flush();
        recv.flush();

        snd.WriteData((char)0xC0FA);
        snd.WriteData((byte)0x81);
        snd.WriteData((byte)0x00);
        snd.WriteData(hpicc.m_AddressMode);

        if(hpicc.m_AddressMode==1)
        {
            snd.WriteData(hpicc.m_uid,0,8);
        }

        snd.WriteData(pAccess.m_reqRR);
        int iret=pReader.transceive((char)0xC0FA, snd, recv, 500,false);
        if(iret!=0)
            return iret;

        //解析pbRecv
        if(recv.readable_length()<10)
        {
            return -12;
        }

        // 跳过前两个字节
        recv.ReadData();

        recv.ReadData();

        recv.ReadData(pAccess.m_respToken, 8);

        return 0;
    }

    //CIT83512_CmdActAu
    public static int CIT83512_CmdActAu(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
        // Sends a raw 7-byte frame through ISO15693TransparentTransceive rather than a reader
        // word. The frame is three fixed bytes followed by m_reqRR low byte first: 0x11223344 goes
        // out as 44 33 22 11. The reply needs at least 9 bytes, else -11. Byte 0 is skipped and
        // bytes 1 to 8 become m_respToken. A nonzero transport code is returned as is.
        DriverM201 pReader = (DriverM201) h.m_reader;
        CIT83512_TA_SpecActAu pAccess = (CIT83512_TA_SpecActAu)tagAccess;
        byte[] snddata=new byte[]{(byte)0x13,(byte)0xB2,0x69, (byte)pAccess.m_reqRR,(byte)(pAccess.m_reqRR>>8),(byte)(pAccess.m_reqRR>>16),(byte)(pAccess.m_reqRR>>24)};
        byte[] pxBuff=new byte[512];
        // nsize goes in as the capacity of pxBuff, 512, and after the call it holds the reply
        // length, which the checks below read.
        long[] nsize =new long[1];
        nsize[0]=512;
        int iret = pReader.ISO15693TransparentTransceive((byte)0x01, (byte)0x01, (byte)0x01, snddata, snddata.length, 0, pxBuff, nsize, 0);
        if (iret == 0)
        {
            if (nsize[0] < 9)
                return -11;
            System.arraycopy(pxBuff,1,pAccess.m_respToken,0,8);
            return 0;
        }
        else
        {
            return iret;
        }
    }

    //CIT83128_GETSECPARA
    public static int CIT83128_GETSECPARA(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
        // Sends reader word 0xA4FA with 0x81, 0x00, the address mode, the optional UID and then
        // 0x40 or 0x00 from m_reqReadSpecByte, waiting up to 1000. The reply must hold two skipped
        // bytes plus 4 data bytes, or 5 when the extra byte is asked for. Example: with the extra
        // byte the reply needs 7 bytes, and 5 go into m_respSecData.
        L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
        DriverM201 pReader = (DriverM201) h.m_reader;
        CIT83128_TA_SpecGetPara pAccess = (CIT83128_TA_SpecGetPara)tagAccess;
        BufferPack snd = pReader.pbSnd;
        BufferPack recv = pReader.pbRecv;
        snd.flush();
        recv.flush();

        snd.WriteData((char)0xA4FA);
        snd.WriteData((byte)0x81);
        snd.WriteData((byte)0x00);
        snd.WriteData(hpicc.m_AddressMode);

        if(hpicc.m_AddressMode==1)
        {
            snd.WriteData(hpicc.m_uid,0,8);
        }

        if(pAccess.m_reqReadSpecByte)
        {
            snd.WriteData((byte)0x40);
        }
        else
        {
            snd.WriteData((byte)0x00);
        }

        int iret=pReader.transceive((char)0xA4FA, snd, recv, 1000,false);
        if(iret!=0)
            return iret;

        //解析pbRecv
        byte dlen = 4;
        if(pAccess.m_reqReadSpecByte)
        {
            dlen += 1;
        }

        if(recv.readable_length()<2+dlen)
        {
            return -12;
        }

        // 跳过前两个字节
        recv.ReadData();

        recv.ReadData();

        recv.ReadData(pAccess.m_respSecData, dlen);

        return 0;
    }


    //CIT83512_GETSECPARA
    public static int CIT83512_GETSECPARA(L0_PICC_HANDLE h, SpecTagAccess tagAccess){
        // Sends a raw 3-byte frame through ISO15693TransparentTransceive. The first byte is 0x13
        // or 0x53, chosen by m_reqReadSpecByte, and 0xA4 and 0x69 follow. Byte 0 of the reply is
        // skipped. A reply of exactly 5 bytes gives 4 data bytes, a longer one gives 5, and a
        // reply under 5 bytes returns 11.
        DriverM201 pReader = (DriverM201) h.m_reader;
        CIT83512_TA_SpecGetPara pAccess = (CIT83512_TA_SpecGetPara)tagAccess;
        //构造透传命令。
        byte[] snddata=new byte[3];
        if(!pAccess.m_reqReadSpecByte)
        {
            //读取正常区域的。
            snddata[0]=0x13;
        }
        else
        {
            //读取特定区域的。
            snddata[0]=0x53;
        }
        snddata[1]=(byte)0xA4;
        snddata[2]=0x69;
        byte[] pxBuff=new byte[512];
        long[] nsize =new long[1];
        nsize[0]=512;

        int iret = pReader.ISO15693TransparentTransceive((byte)0, (byte)0x01, (byte)0x01, snddata, snddata.length, 500, pxBuff, nsize, 1000);
        if (iret == 0)
        {
            if (nsize[0] < 5)
                return 11;
            // Example: a 6-byte reply copies pxBuff[1..5] into m_respSecData; a 5-byte reply
            // copies pxBuff[1..4].
            if (nsize[0] == 5)
                System.arraycopy(pxBuff,1,pAccess.m_respSecData,0,4);
            else
                System.arraycopy(pxBuff,1,pAccess.m_respSecData,0,5);
            return 0;
        }
        else
        {
            return iret;
        }
    }

    public static int CIT83512_Connect(L0_PICC picc, SpecConnectParams Params, TagOperateHandle hOut) {
        // Checks that a tag answers at a given UID and, if so, builds a handle for it. Only
        // address mode 2 is accepted; any other mode, or null parameters, returns -3. The UID is
        // reversed and sent after the bytes 0x23 and 0x25 in a 10-byte raw frame. A first reply
        // byte of 0 yields a new handle holding the PICC, the address mode and the reversed UID,
        // set on hOut with 0 returned. A nonzero first byte gives -17, and an empty reply gives
        // -11.
        int iret = 0;
        byte[] uid=new byte[8];
        SpecConnPrmsISO15693 iso15693Prm = (SpecConnPrmsISO15693)Params;            
        if(iso15693Prm==null)
        {
            return -3; 
        }
        // 仅支持按UID寻址
        if(iso15693Prm.m_AddrMode==2)
        {
        	// Parameter bytes U0..U7 become U7..U0 here, and this reversed order is both sent on
        	// the wire and stored in the new handle.
        	System.arraycopy(iso15693Prm.m_UID, 0, uid, 0, uid.length);
        	GFunction.BytesReverse(uid, uid.length);
        }
        else
        {
            return -3; 
        }
        
        
        DriverM201 pReader = (DriverM201) picc.m_reader;
        
        //构造透传命令。
        byte[] snddata=new byte[10];
        snddata[0]=0x23;
        snddata[1]=0x25;
        System.arraycopy(uid,0, snddata, 2, uid.length);

        byte[] pxBuff=new byte[512];
        long[] nsize =new long[1];
        nsize[0]=512;

        // The 500 and 1000 arguments match those used in CIT83512_GETSECPARA; nsize again carries
        // capacity in and reply length out.
        iret = pReader.ISO15693TransparentTransceive((byte)0, (byte)0x01, (byte)0x01, snddata, snddata.length, 500, pxBuff, nsize, 1000);
        if (iret == 0)
        {
            if (nsize[0] < 1)
                return -11;
            if(pxBuff[0]==0x00)
            {
            	//成功连接。
            	L0_ISO15693_PICC_HANDLE h= L0_ISO15693_PICC_HANDLE.Create();
            	if(h!=null)
            	{
            		h.m_picc = picc;
            		h.m_AddressMode = iso15693Prm.m_AddrMode;
            		System.arraycopy(uid, 0, h.m_uid, 0, 8);
            	}
                hOut.setTagHandle(h);
            	return 0;
            }
            else
            	return -17; 
            
            
        }

        // Reached only when the transport call failed, so its nonzero code is passed back to the
        // caller unchanged.
        return iret;        	
    }
}
