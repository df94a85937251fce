/*
 * Turns a generic tag-access request into ISO15693 and ICODE SLI/SLIX/SLIX2 commands for an RL8600
 * reader. ICODESLI_Access reads the request's m_AccessCode and hands the same handle and request
 * to one private Cmd method. Each Cmd method takes the application layer from the handle's m_picc,
 * packs request bytes into a fresh BufferPack, calls Transceive with a command code and, for
 * commands that return data, checks the reply length before copying fields into the concrete
 * request subclass. Every buffer is local to one call, so the static methods keep no state between
 * calls. Results are 0 on success, the Transceive code when it fails, -3 for an unmatched code or
 * null argument, and -12 (or -2 in CmdGetSysinfo) when a reply is too short.
 */
package com.milerio.spec.rl8000;

import com.milerio.api.GFunction;
import com.milerio.basetype.UINT16;
import com.milerio.basetype.UINT32;
import com.milerio.def.TAG_CMD_CODING;
import com.milerio.iso15693.tagaccess.SpecDestroy;
import com.milerio.iso15693.tagaccess.SpecEASCheck;
import com.milerio.iso15693.tagaccess.SpecEnablePrivacy;
import com.milerio.iso15693.tagaccess.SpecGetNxpSysInfo;
import com.milerio.iso15693.tagaccess.SpecGetRandom;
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
import com.milerio.iso15693.tagaccess.SpecSetPassword;
import com.milerio.iso15693.tagaccess.SpecWriteAFI;
import com.milerio.iso15693.tagaccess.SpecWriteDSFID;
import com.milerio.iso15693.tagaccess.SpecWriteEASID;
import com.milerio.iso15693.tagaccess.SpecWriteMultipleBlocks;
import com.milerio.iso15693.tagaccess.SpecWritePassword;
import com.milerio.l0.L0_APL;
import com.milerio.l0.L0_ISO15693_PICC;
import com.milerio.l0.L0_PICC;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.reader.DriverRL8000;
import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

public class RL8600IcodeClassic {
    public int EAS_DATA_SIZE = 32;
    public int BLOCK_CAPACITY = 28;

    /*功能描述：ICODE SLI系列卡片通用访问函数
     *参数
     *		h:卡句柄
     *		tagAccess:访问参数
     *返回值：
     *		执行结果	
     * */
    public static int ICODESLI_Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        // Stays -3 when no branch matches, so an access code outside the listed values comes back
        // as -3 with nothing sent to the tag.
        int iret = -3;

        if(tagAccess.m_AccessCode == 0X00){
            // Reset alone skips Transceive and calls CmdReset on the RL8600 application layer, so
            // m_apl must really be an RL8600_APL_ISO15693 or the cast throws ClassCastException.
            final L0_PICC apl15693_PICC = (L0_PICC)h.m_picc;
            RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693)apl15693_PICC.m_apl;
            iret = apl.CmdReset(h);
        }else if(tagAccess.m_AccessCode == 0X07){
            // Each branch passes the same tagAccess on, and the called method casts it to the Spec
            // class for that code, so a request object whose type does not match its access code
            // fails with ClassCastException.
            iret = CmdGetSysinfo(h, tagAccess);
        }else if(tagAccess.m_AccessCode == 0X01){
            iret = CmdReadMultipleBlocks(h, tagAccess);
        }else if(tagAccess.m_AccessCode == 0X02){
            iret = CmdWriteMultipleBlocks(h, tagAccess);
        }else if(tagAccess.m_AccessCode == 0X09){
            iret = CmdLockMultipleBlocks(h, tagAccess);
        }else if(tagAccess.m_AccessCode == 0X05){
            iret = CmdWriteDSFID(h, tagAccess);
        }else if(tagAccess.m_AccessCode == 0X06){
            iret = CmdLockDSFID(h, tagAccess);
        }else if(tagAccess.m_AccessCode == 0X03){
            iret = CmdWriteAFI(h, tagAccess);
        }else if(tagAccess.m_AccessCode == 0X04){
            iret = CmdLockAFI(h, tagAccess);
        }else if(tagAccess.m_AccessCode == 0XA0){
            iret = CmdEnableEAS(h, tagAccess);
        }else if(tagAccess.m_AccessCode == 0XA1){
            iret = CmdDisableEAS(h, tagAccess);
        }else if(tagAccess.m_AccessCode == 0XA2){
            iret = CmdLockEAS(h, tagAccess);
        }else if(tagAccess.m_AccessCode == 0XA6){
            iret = CmdEASCheck(h, tagAccess);
        }else if(tagAccess.m_AccessCode == 0XA7){
            iret = CmdGetRandom(h, tagAccess);
        }
        else if(tagAccess.m_AccessCode == 0XAA){
            iret = CmdLockPassword(h, tagAccess);
        }else if(tagAccess.m_AccessCode == 0XAB){
            iret = CmdProtectAFIEAS(h, tagAccess);
        }
        else if(tagAccess.m_AccessCode == 0XA8){
            iret = CmdSetPassword(h, tagAccess);
        }else if(tagAccess.m_AccessCode == 0XA9){
            iret = CmdWritePassword(h, tagAccess);
        }
        else if(tagAccess.m_AccessCode == 0XAC){
            iret = CmdGetRandomAndSetPassword(h, tagAccess);
        }else if(tagAccess.m_AccessCode == 0XAD){
            iret = CmdWriteEASID(h, tagAccess);
        }
        else if(tagAccess.m_AccessCode == 0XAE){
            iret = CmdGetNxpSysInfo(h, tagAccess);
        }else if(tagAccess.m_AccessCode == 0XAF){
            iret = CmdReadSignature(h, tagAccess);
        }
        else if(tagAccess.m_AccessCode == 0XB0){
            iret = CmdEnable64BitPwd(h, tagAccess);
        }else if(tagAccess.m_AccessCode == 0XB1){
            iret = CmdProtectPage(h, tagAccess);
        }
        else if(tagAccess.m_AccessCode == 0XB2){
            iret = CmdLockPageProtection(h, tagAccess);
        }else if(tagAccess.m_AccessCode == 0XB3){
            iret = CmdDestroy(h, tagAccess);
        }
        else if(tagAccess.m_AccessCode == 0XB4){
            iret = CmdEnblePrivacy(h, tagAccess);
        }else if(tagAccess.m_AccessCode == 0XB5){
            iret = CmdPresetCounter(h, tagAccess);
        }
        return iret;
    }

    /**
     * 功能描述：ICODE SLIX2 目前对计数器重置 --命令码：0xB5，
     * @param h
     * @param tagAccess
     * @return
     */
    private static int CmdPresetCounter(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        // Like the other Cmd methods, this returns the Transceive code unchanged, and the result
        // buffer is never read.
        int iret = -1;
        // The request holds at most a few bytes, well under the 128-byte capacity given here.
        BufferPack params = new BufferPack(128);
        BufferPack result = new BufferPack(128);

        L0_PICC picc = (L0_PICC)h.m_picc;
        RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693)picc.m_apl;
        SpecPresetCounter p = (SpecPresetCounter)tagAccess;

        /*写入计数器初始值*/
        params.WriteData((char)p.m_reqInitCnt);
        /*写入8位counter选择,  目前ICODE SLIX2只有一个counter，因此设置为0x00*/
        params.WriteData((byte)0);
        /* 写入是否开启读密码保护*/
        params.WriteData((byte)(p.m_reqReadPwdProtect ? 1: 0));

        // 发送ICODE SLIX2目前对计数器重置命令
        iret = apl.Transceive(h, TAG_CMD_CODING.ICODE_SLIX2_ACC_PRESET_COUNTER, params, result);

        return iret;
    }

    /**
     * 功能描述：ICODE SLIX2 开启隐私模式 --命令码：0xB4，
     * @param h
     * @param tagAccess
     * @return
     */
    private static int CmdEnblePrivacy(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        int iret = -1;
        BufferPack params = new BufferPack(128);
        BufferPack result = new BufferPack(128);

        L0_PICC picc = (L0_PICC)h.m_picc;
        RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693)picc.m_apl;
        // The reader driver is needed here only for m_AuthKeySelect, which decides how the
        // password is sent.
        DriverRL8000 prdr = (DriverRL8000)h.m_reader;
        SpecEnablePrivacy p = (SpecEnablePrivacy)tagAccess;

        // 写入密码类型
        params.WriteData((byte)prdr.m_AuthKeySelect);
        if (prdr.m_AuthKeySelect == 0X00)
        {
            // 写入32位请求数据
            params.WriteData((int)p.m_reqPwd );

        }
        // 发送ICODE SLIX2开启隐私模式 命令
        iret = apl.Transceive(h, TAG_CMD_CODING.ICODE_SLIX2_ACC_ENABLE_PRIVACY, params, result);

        return iret;
    }

    /**
     * 功能描述：ICODE SLIX2 销毁 --命令码：0xB3，
     * @param h
     * @param tagAccess
     * @return
     */
    private static int CmdDestroy(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        int iret = -1;
        BufferPack params = new BufferPack(128);
        BufferPack result = new BufferPack(128);

        L0_PICC picc = (L0_PICC)h.m_picc;
        RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693)picc.m_apl;
        DriverRL8000 prdr = (DriverRL8000)h.m_reader;
        SpecDestroy p = (SpecDestroy)tagAccess;

        // 写入密码类型
        params.WriteData((byte)prdr.m_AuthKeySelect);
        // Same rule as CmdEnblePrivacy: with selector 0 the request is five bytes, selector plus
        // password, and otherwise one byte.
        if (prdr.m_AuthKeySelect == 0X00)
        {
            // 写入32位请求数据
            params.WriteData((int)p.m_reqPwd );

        }
        // 发送ICODE SLIX2 销毁 命令
        iret = apl.Transceive(h, TAG_CMD_CODING.ICODE_SLIX2_ACC_DESTROY, params, result);

        return iret;
    }

    /**
     * 功能描述：ICODE SLIX2 Page页读写加锁--命令码：0xB2，
     * @param h
     * @param tagAccess
     * @return
     */
    private static int CmdLockPageProtection(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        int iret = -1;
        BufferPack params = new BufferPack(128);
        BufferPack result = new BufferPack(128);

        L0_PICC picc = (L0_PICC)h.m_picc;
        RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693)picc.m_apl;
        SpecLockPageProtection p = (SpecLockPageProtection)tagAccess;

        //写入8bit 的 Page地址
        params.WriteData(p.m_reqPageAddr);

        //发送ICODE SLIX2加锁页面命令
        iret = apl.Transceive(h, TAG_CMD_CODING.ICODE_SLIX2_ACC_LOCK_PAGE_PROTECTION, params, result);

        return iret;
    }

    /**
     * 功能描述：ICODE SLIX2 Page页加锁--命令码：0xB1，
     * @param h
     * @param tagAccess
     * @return
     */
    private static int CmdProtectPage(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        int iret = -1;
        BufferPack params = new BufferPack(128);
        BufferPack result = new BufferPack(128);

        L0_PICC picc = (L0_PICC)h.m_picc;
        RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693)picc.m_apl;
        SpecProtectPage p = (SpecProtectPage)tagAccess;

        //写入8bit PP的地址
        params.WriteData(p.m_reqPPPointer);

        //写入8bit PP的条件
        params.WriteData(p.m_reqPPCondition);

        //发送ICODE SLIX2 PP Page页加锁命令
        iret = apl.Transceive(h, TAG_CMD_CODING.ICODE_SLIX2_ACC_PROTECT_PAGE, params, result);

        return iret;
    }

    /**
     * 功能描述：ICODE SLIX2 启用64位密码 --命令码：0xB0，
     * @param h
     * @param tagAccess
     * @return
     */
    private static int CmdEnable64BitPwd(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        int iret = -1;
        BufferPack params = new BufferPack(128);
        BufferPack result = new BufferPack(128);

        L0_PICC picc = (L0_PICC)h.m_picc;
        RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693)picc.m_apl;
        // The command has no parameters, so params goes out empty and tagAccess is never read.
        iret = apl.Transceive(h, TAG_CMD_CODING.ICODE_SLIX2_ACC_ENABLE_64BIT_PWD, params, result);

        return iret;
    }

    /**
     * 功能描述：ICODE SLIX2 读签名命令 --命令码：0xAF，
     * @param h
     * @param tagAccess
     * @return
     */
    private static int CmdReadSignature(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        int iret = -1;
        BufferPack params = new BufferPack(128);
        BufferPack result = new BufferPack(128);

        L0_PICC picc = (L0_PICC)h.m_picc;
        RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693)picc.m_apl;
        SpecReadSignature p = (SpecReadSignature)tagAccess;

        // 发送读签名命令
        iret = apl.Transceive(h, TAG_CMD_CODING.ICODE_SLIX2_ACC_READ_SIGNATURE, params, result);
        // The reply is only checked after Transceive succeeds, so a failed exchange never touches
        // m_respSignature.
        if (iret != 0) return iret;

        // 检查返回参数长度
        if (result.readable_length()   < 32)
        {
            return -12;

        }
        // 读取返回参数
        result.ReadData(p.m_respSignature, 32);
        iret = 0;
        return iret;
    }

    /**
     * 功能描述：ICODE SLIX2 获取系统信息 --命令码：0xAE，
     * @param h
     * @param tagAccess
     * @return
     */
    private static int CmdGetNxpSysInfo(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        int iret = -1;
        BufferPack params = new BufferPack(128);
        BufferPack result = new BufferPack(128);

        L0_PICC picc = (L0_PICC)h.m_picc;
        RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693)picc.m_apl;
        SpecGetNxpSysInfo p = (SpecGetNxpSysInfo)tagAccess;

        // 发送ICODE SLIX2获取NXP系统信息命令
        iret = apl.Transceive(h, TAG_CMD_CODING.ICODE_SLIX2_ACC_GET_NXP_SYSTEM_INFO, params, result);
        if (iret != 0) return iret;

        // 检查返回参数长度
        if (result.readable_length() < 7)
        {
            return -12;

        }
        // A local UINT32 receives the 4-byte word, because ReadData fills a holder object. Its
        // value is then copied into the request's plain field.
        UINT32 m_respFeatureFlags = new UINT32(0L);
        // 读取系统信息
        p.m_respPPPointer = result.ReadData();
        p.m_respPPConditions = result.ReadData();
        p.m_respLockBits = result.ReadData();
        result.ReadData(m_respFeatureFlags);
        p.m_respFeatureFlags = m_respFeatureFlags.getValue();
        iret = 0;

        return iret;

    }

    /**
     * 功能描述：ICODE SLIX EAS ID写入命令 --命令码：0xAD
     * @param h
     * @param tagAccess
     * @return
     */
    private static int CmdWriteEASID(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        int iret = -1;
        BufferPack params = new BufferPack(128);
        BufferPack result = new BufferPack(128);

        L0_PICC picc = (L0_PICC)h.m_picc;
        RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693)picc.m_apl;
        SpecWriteEASID p = (SpecWriteEASID)tagAccess;

        //写入EASID
        params.WriteData((char)p.m_reqEASID);

        //发送ICODE SLIX EAS ID写入命令
        iret = apl.Transceive(h, TAG_CMD_CODING.ICODE_SLIX2_ACC_WRITE_EAS_ID, params, result);

        return iret;

    }

    /**
     * 功能描述：ICODE SLIX 获取随机数并设定访问密码 --命令码：0xAC，
     * @param h
     * @param tagAccess
     * @return
     */
    private static int CmdGetRandomAndSetPassword(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        int iret = -1;
        BufferPack params = new BufferPack(128);
        BufferPack result = new BufferPack(128);

        L0_PICC picc = (L0_PICC)h.m_picc;
        RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693)picc.m_apl;
        DriverRL8000 prdr = (DriverRL8000)h.m_reader;
        SpecGetRandomAndSetPwd p = (SpecGetRandomAndSetPwd)tagAccess;

        // 写入密码号
        params.WriteData(p.m_reqPwdNo);
        // 写入密码类型
        params.WriteData((byte)prdr.m_AuthKeySelect);
        if (prdr.m_AuthKeySelect == 0X00)
        {
            // 写入32位请求数据
            params.WriteData((int)p.m_reqPwd );

        }
        // 发送ICODE SLIX  获取随机数并设定访问密码命令
        iret = apl.Transceive(h, TAG_CMD_CODING.ICODE_SLIX_ACC_GETRANDOM_AND_SETPASSWORD, params, result);
        return iret;
    }

    /**
     * 功能描述：ICODE SLIX 写密码--命令码：0xA9
     * @param h
     * @param tagAccess
     * @return
     */
    private static int CmdWritePassword(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        int iret = -1;
        BufferPack params = new BufferPack(128);
        BufferPack result = new BufferPack(128);

        L0_PICC picc = (L0_PICC)h.m_picc;
        RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693)picc.m_apl;
        SpecWritePassword p = (SpecWritePassword)tagAccess;

        //写入一个字节的密码号
        params.WriteData(p.m_reqPwdNo);

        //写入新的密码
        params.WriteData((int)p.m_reqPwd );

        //发送ICODE SLIX写入密码命令
        iret = apl.Transceive(h, TAG_CMD_CODING.ICODE_SLIX_ACC_WRITEPASSWORD, params, result);

        return iret;
    }

    /**
     * 功能描述：ICODE SLIX 设定访问密码--命令码：0xA8
     * @param h
     * @param tagAccess
     * @return
     */
    private static int CmdSetPassword(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        int iret = -1;
        BufferPack params = new BufferPack(128);
        BufferPack result = new BufferPack(128);

        L0_PICC picc = (L0_PICC)h.m_picc;
        RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693)picc.m_apl;
        DriverRL8000 prdr = (DriverRL8000)h.m_reader;
        SpecSetPassword p = (SpecSetPassword)tagAccess;

        // 写入密码号
        params.WriteData(p.m_reqPwdNo);

        //写入随机数
        params.WriteData((char)p.m_reqRandom);

        // 写入密码类型
        params.WriteData((byte)prdr.m_AuthKeySelect);
        if (prdr.m_AuthKeySelect == 0X00)
        {
            // 写入32位请求数据
            params.WriteData((int)p.m_reqPwd );

        }
        // 发送ICODE SLIX设定访问密码命令
        iret = apl.Transceive(h, TAG_CMD_CODING.ICODE_SLIX_ACC_SETPASSWORD, params, result);
        // On failure the Transceive code is returned, and on success 0, so the result equals the
        // Transceive code either way.
        if (iret != 0) return iret;

        iret = 0;
        return iret;
    }

    /**
     * 功能描述：ICODE SLIX AFI 和EAS 加锁--命令码：0xAB
     * @param h
     * @param tagAccess
     * @return
     */
    private static int CmdProtectAFIEAS(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        int iret = -1;
        BufferPack params = new BufferPack(128);
        BufferPack result = new BufferPack(128);

        L0_PICC picc = (L0_PICC)h.m_picc;
        RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693)picc.m_apl;
        SpecPasswordProtect p = (SpecPasswordProtect)tagAccess;

        // 写入密码保护位置
        params.WriteData(p.m_reqBandType);

        // 发送ICODE SLIX  AFI 和EAS 加锁命令
        iret = apl.Transceive(h, TAG_CMD_CODING.ICODE_SLIX_ACC_PASSWORDPROTECT, params, result);
        if (iret != 0) return iret;

        iret = 0;
        return iret;
    }


    /**
     * 功能描述：ICODE SLIX 密码加锁--命令码：0xAA
     * @param h
     * @param tagAccess
     * @return
     */
    private static int CmdLockPassword(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        int iret = -1;
        BufferPack params = new BufferPack(128);
        BufferPack result = new BufferPack(128);

        L0_PICC picc = (L0_PICC)h.m_picc;
        RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693)picc.m_apl;
        SpecLockPassword p = (SpecLockPassword)tagAccess;

        // 写入密码号
        params.WriteData(p.m_reqPwdNo);

        // 发送ICODE SLIX密码加锁命令
        iret = apl.Transceive(h, TAG_CMD_CODING.ICODE_SLIX_ACC_LOCKPASSWORD, params, result);
        if (iret != 0) return iret;

        iret = 0;
        return iret;
    }

    /**
     * 功能描述：ICODE SLI  获取随机数命令--命令码：0xA7
     * @param h
     * @param tagAccess
     * @return
     */
    private static int CmdGetRandom(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        int iret = -1;
        BufferPack params = new BufferPack(128);
        BufferPack result = new BufferPack(128);

        L0_PICC picc = (L0_PICC)h.m_picc;
        RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693)picc.m_apl;
        SpecGetRandom p = (SpecGetRandom)tagAccess;

        //发送ICODE SLI 获取随机数命令
        iret = apl.Transceive(h, TAG_CMD_CODING.ICODE_SLIX_ACC_GETRANDOM_NUM, params, result);
        if (iret != 0) return iret;

        //检查返回参数长度
        if (result.readable_length() < 2)
        {
            iret = -12;
            return iret;

        }
        //读取随机数
        UINT16 random = new UINT16((char)0);
        // ReadData fills the UINT16 holder, and its value is copied into m_respRandom.
        result.ReadData(random);
        p.m_respRandom = random.getValue();
        iret = 0;
        return iret;

    }

    /*功能描述：ICODE SLI EAS 校验命令--命令码：0xA6
     *参数
     *		h:卡句柄
     *		tagAccess:访问参数
     *返回值：
     *		执行结果	
     * */
    private static int CmdEASCheck(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        //检查参数合法性
        if(h==null || tagAccess==null)
        {
            return -3;
        }

        //转换出L0高层和底层指针
        final L0_PICC picc = (L0_PICC)h.m_picc;
        final L0_APL apl = (L0_APL)picc.m_apl;

        BufferPack params = new BufferPack(256);
        BufferPack result = new BufferPack(256);

        //转换访问参数
        SpecEASCheck p = (SpecEASCheck)tagAccess;

        //发送EAS检测命令，-17表示无EAS响应
        byte EASFlag = 0;
        // A tag with EAS disabled gives no reply, and the layer below reports that as -17.
        int iret = apl.Transceive(h, TAG_CMD_CODING.ICODE_SLI_ACC_EAS_DETECT, params, result);
        if(iret!=0)
        {
            // -17 is turned into success with flag 0, a plain reply gives flag 1, and any other
            // error is returned with m_respFlag left as it was. For example, Transceive returning
            // -17 yields a return of 0 with m_respFlag 0.
            if(iret==-17)
            {
                iret = 0;
                EASFlag = 0;
            }else{
                return iret;
            }
        }else{
            EASFlag = 1;
        }

        //读取返回参数
        p.m_respFlag = EASFlag;

        return 0;

    }


    /*功能描述：ICODE SLI 使能EAS命令
     *参数
     *		h:卡句柄
     *		tagAccess:访问参数
     *返回值：
     *		执行结果	
     */
    private static int CmdEnableEAS(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        //检查参数合法性
        if(h==null || tagAccess==null)
        {
            return -3;
        }

        //转换出L0高层和底层指针
        final L0_PICC picc = (L0_PICC)h.m_picc;
        final L0_APL apl = (L0_APL)picc.m_apl;

        BufferPack params = new BufferPack(256);
        BufferPack result = new BufferPack(256);

        //发送使能EAS命令
        int iret = apl.Transceive(h, TAG_CMD_CODING.ICODE_SLI_ACC_ENABLE_EAS, params, result);
        if(iret!=0)
        {
            return iret;
        }else{
            return 0;
        }
    }

    /*功能描述：ICODE SLI 禁能EAS命令
     *参数
     *		h:卡句柄
     *		tagAccess:访问参数
     *返回值：
     *		执行结果	
     * */
    private static int CmdDisableEAS(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        //检查参数合法性
        if(h==null || tagAccess==null)
        {
            return -3;
        }

        //转换出L0高层和底层指针
        final L0_PICC picc = (L0_PICC)h.m_picc;
        final L0_APL apl = (L0_APL)picc.m_apl;

        BufferPack params = new BufferPack(256);
        BufferPack result = new BufferPack(256);

        //发送禁能EAS命令
        int iret = apl.Transceive(h, TAG_CMD_CODING.ICODE_SLI_ACC_DISABLE_EAS, params, result);
        if(iret!=0)
        {
            return iret;
        }else{
            return 0;
        }
    }

    /*功能描述：ICODE SLI 锁定EAS命令
     *参数
     *		h:卡句柄
     *		tagAccess:访问参数
     *返回值：
     *		执行结果	
     * */
    private static int CmdLockEAS(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        //检查参数合法性
        if(h==null || tagAccess==null)
        {
            return -3;
        }

        //转换出L0高层和底层指针
        final L0_PICC picc = (L0_PICC)h.m_picc;
        final L0_APL apl = (L0_APL)picc.m_apl;

        BufferPack params = new BufferPack(256);
        BufferPack result = new BufferPack(256);

        //发送锁定EAS命令
        int iret = apl.Transceive(h, TAG_CMD_CODING.ICODE_SLI_ACC_LOCK_EAS, params, result);
        if(iret!=0)
        {
            return iret;
        }else{
            return 0;
        }
    }

    /*功能描述：ICODE SLIX 锁定AFI命令
     *参数
     *		h:卡句柄
     *		tagAccess:访问参数
     *返回值：
     *		执行结果	
     * */
    private static int CmdLockAFI(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        //检查参数合法性
        if(h==null || tagAccess==null)
        {
            return -3;
        }

        //转换出L0高层和底层指针
        final L0_PICC picc = (L0_PICC)h.m_picc;
        final L0_APL apl = (L0_APL)picc.m_apl;

        BufferPack params = new BufferPack(256);
        BufferPack result = new BufferPack(256);

        //发送锁定AFI命令
        int iret = apl.Transceive(h, TAG_CMD_CODING.ISO15693_ACC_LOCK_AFI, params, result);
        if(iret!=0)
        {
            return iret;
        }else
        {
            return 0;
        }
    }

    /*功能描述：ICODE SLIX 写AFI命令
     *参数
     *		h:卡句柄
     *		tagAccess:访问参数
     *返回值：
     *		执行结果	
     * */
    private static int CmdWriteAFI(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        //检查参数合法性
        if(h==null || tagAccess==null)
        {
            return -3;
        }

        //转换出L0高层和底层指针
        final L0_PICC picc = (L0_PICC)h.m_picc;
        final L0_APL apl = (L0_APL)picc.m_apl;

        BufferPack params = new BufferPack(256);
        BufferPack result = new BufferPack(256);

        //转化访问参数
        SpecWriteAFI p = (SpecWriteAFI)tagAccess;

        //封装请求参数
        EncodeSpecWriteAFIReq(p, params);

        //发送写AFI命令
        int iret = apl.Transceive(h, TAG_CMD_CODING.ISO15693_ACC_WRITE_AFI, params, result);
        if(iret!=0)
        {
            return iret;
        }

        return 0;
    }

    /*功能描述：封装ICODE SLIX 写AFI命令的请求参数
     * 参数：
     * 		p：请求参数
     * 		params：请求参数封装后的字节流
     * */

    private static void EncodeSpecWriteAFIReq(SpecWriteAFI p, BufferPack params)
    {
        // The AFI is written through its own field type's overload, one value with no length
        // prefix.
        params.WriteData(p.m_AFI);
    }

    /*功能描述：ICODE SLIX 写DSFID命令
     *参数
     *		h:卡句柄
     *		tagAccess:访问参数
     *返回值：
     *		执行结果	
     * */
    private static int CmdWriteDSFID(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        //检查参数合法性
        if(h==null || tagAccess==null)
        {
            return -3;
        }

        //转换出L0高层和底层指针
        final L0_PICC picc = (L0_PICC)h.m_picc;
        final L0_APL apl = (L0_APL)picc.m_apl;

        BufferPack params = new BufferPack(256);
        BufferPack result = new BufferPack(256);

        //转化访问参数
        SpecWriteDSFID p = (SpecWriteDSFID)tagAccess;

        //封装请求参数
        EncodeSpecWriteDSFIDReq(p, params);

        //发送写DSFID命令
        int iret = apl.Transceive(h, TAG_CMD_CODING.ISO15693_ACC_WRITE_DSFID, params, result);
        if(iret!=0)
        {
            return iret;
        }

        return 0;
    }

    /*功能描述：封装ICODE SLIX 写DSFID命令的请求参数
     * 参数：
     * 		p：请求参数
     * 		params：请求参数封装后的字节流
     * */
    private static void EncodeSpecWriteDSFIDReq(SpecWriteDSFID p, BufferPack params)
    {
        params.WriteData(p.m_DSFID);
    }

    /*功能描述：ICODE SLIX 锁定DSFID命令
     *参数
     *		h:卡句柄
     *		tagAccess:访问参数
     *返回值：
     *		执行结果	
     * */
    private static int CmdLockDSFID(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        //检查参数合法性
        if(h==null || tagAccess==null)
        {
            return -3;
        }

        //转换出L0高层和底层指针
        final L0_PICC picc = (L0_PICC)h.m_picc;
        final L0_APL apl = (L0_APL)picc.m_apl;

        BufferPack params = new BufferPack(256);
        BufferPack result = new BufferPack(256);

        //没有其它参数

        //发送锁定DSFID命令
        int iret = apl.Transceive(h, TAG_CMD_CODING.ISO15693_ACC_LOCK_DSFID, params, result);
        return iret;
    }


    /*功能描述：ICODE SLIX 批量锁定块命令
     *参数
     *		h:卡句柄
     *		tagAccess:访问参数
     *返回值：
     *		执行结果	
     * */
    private static int CmdLockMultipleBlocks(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        //检查参数合法性
        if(h==null || tagAccess==null)
        {
            return -3;
        }

        //转换出L0高层和底层指针
        final L0_PICC picc = (L0_PICC)h.m_picc;
        final L0_APL apl = (L0_APL)picc.m_apl;

        BufferPack params = new BufferPack(256);
        BufferPack result = new BufferPack(256);

        //转化访问参数
        SpecLockMultipleBlocks p = (SpecLockMultipleBlocks)tagAccess;

        //封装请求参数
        EncodeSpecLockMultipleBlocksReq(p, params);

        //发送批量锁定命令
        int iret = apl.Transceive(h, TAG_CMD_CODING.ISO15693_ACC_LOCK_MULTI_BLKS, params, result);
        // Both branches return iret, so the method simply passes on the Transceive code.
        if(iret!=0)
        {
            return iret;
        }else{
            return iret;
        }

    }

    /*功能描述：ICODE SLIX 封装批量锁定块命令的请求参数
     * 参数：
     * 		p：请求参数
     * 		params：请求参数封装后的字节流
     * */
    private static void EncodeSpecLockMultipleBlocksReq(SpecLockMultipleBlocks p, BufferPack params)
    {
        //准备请求参数
        params.WriteData((char)p.m_reqStartBlock);		//写入起始块地址
        params.WriteData((char)p.m_reqNumOfBlock);	//写入要锁定的块个数
    }

    /*功能描述：ICODE SLIX 批量写入数据块命令
     *参数
     *		h:卡句柄
     *		tagAccess:访问参数
     *返回值：
     *		执行结果	
     * */
    private static int CmdWriteMultipleBlocks(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        //检查参数合法性
        if(h==null || tagAccess==null)
        {
            return -3;
        }

        //转换出L0高层和底层指针
        final L0_PICC picc = (L0_PICC)h.m_picc;
        final L0_APL apl = (L0_APL)picc.m_apl;

        BufferPack params = new BufferPack(256);
        BufferPack result = new BufferPack(256);

        //转化访问参数
        SpecWriteMultipleBlocks p = (SpecWriteMultipleBlocks)tagAccess;

        //封装请求参数
        EncodeSpecWriteMultipleBlocksReq(h, p, params);

        //发送批量写块命令
        int iret = apl.Transceive(h, TAG_CMD_CODING.ISO15693_ACC_WRITE_MULTI_BLKS, params, result);
        if(iret!=0)
        {
            return iret;
        }else
        {
            return 0;
        }

    }

    /*功能描述：ICODE SLIX 封装批量写入数据块命令的请求参数
     * 参数：
     * 		p：请求参数
     * 		params：请求参数封装后的字节流
     * */
    private static void EncodeSpecWriteMultipleBlocksReq(L0_PICC_HANDLE h, SpecWriteMultipleBlocks p, BufferPack params)
    {
        // h.m_picc must be an L0_ISO15693_PICC here, because the block size used to size the data
        // comes from it.
        L0_ISO15693_PICC picc = (L0_ISO15693_PICC)h.m_picc;

        //准备请求参数
        params.WriteData((char)p.m_reqStartBlock);		//写入起始块地址	
        params.WriteData((char)p.m_reqNumOfBlockToWrite);	//写入要写入的块个数

        // The data length is count times block size. For example, 3 blocks of 4 bytes need 12
        // bytes, which are taken from m_reqBlocksData and appended after the two 16-bit header
        // values.
        byte[] q = new byte[(int)(p.m_reqNumOfBlockToWrite * picc.GetBlockSize())];				//定义数据缓存区
        if(q!=null)
        {
            //写入数据缓存区
            p.m_reqBlocksData.ReadData(q,p.m_reqNumOfBlockToWrite * (int)picc.GetBlockSize());
            params.WriteData(q, 0, p.m_reqNumOfBlockToWrite * (int)picc.GetBlockSize());	//写入数据
        }
    }

    /*功能描述：ICODE SLIX 批量读数据块命令
     *参数
     *		h:卡句柄
     *		tagAccess:访问参数
     *返回值：
     *		执行结果	
     * */
    private static int CmdReadMultipleBlocks(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        //检查参数合法性
        if(h==null || tagAccess==null)
        {
            return -3;
        }

        //转换出L0高层和底层指针
        final L0_ISO15693_PICC picc = (L0_ISO15693_PICC)h.m_picc;
        final L0_APL apl = (L0_APL)picc.m_apl;

        BufferPack params = new BufferPack(256);
        BufferPack result = new BufferPack(256);

        //转化访问参数
        SpecReadMultipleBlocks p = (SpecReadMultipleBlocks)tagAccess;

        //封装请求参数
        EncodeSpecReadMultipleBlocksReq(p, params);



        int iret = apl.Transceive(h, TAG_CMD_CODING.ISO15693_ACC_READ_MULTI_BLKS, params, result);
        if(iret!=0)
        {
            return iret;
        }

        //检查返回参数长度
        if(result.readable_length()<2)
        {
            iret = -12;
            return iret;
        }

        long block_s= picc.GetBlockSize();
        // When security status was requested, each block in the reply carries one extra status
        // byte, so the stride grows by one.
        if(p.m_reqReadSecSta)
        {
            block_s+=1;
        }

        //获取返回参数
        UINT16 numBlkRead = new UINT16((char)0);
        result.ReadData(numBlkRead);
        // The count is checked against the bytes left after it. For example, with block size 4 and
        // security status on, the stride is 5, so a count of 3 needs 15 bytes, and fewer give -12.
        if( result.GetReadtableBuffer().length < numBlkRead.getValue() * block_s)
        {
            iret = -12;
            return iret;
        }

        //分析返回参数
        p.m_respNumRead = numBlkRead.getValue();
        // Exactly stride × count bytes are copied into m_respBlocksData, status bytes included
        // when requested, and m_respNumRead records the count.
        p.m_respBlocksData.WriteData(result.GetReadtableBuffer(),0 , (int)(block_s * numBlkRead.getValue()));
        iret = 0;
        return iret;
    }

    /*功能描述：ICODE SLIX 封装批量读数据块命令的请求参数
     * 参数：
     * 		p：请求参数
     * 		params：请求参数封装后的字节流
     * */
    private static void EncodeSpecReadMultipleBlocksReq(SpecReadMultipleBlocks p, BufferPack params)
    {
        //准备请求参数
        params.WriteData((byte)(p.m_reqReadSecSta ? 1:0));			//填充ReadSectStatus参数
        params.WriteData((char)p.m_reqStartAddr);		//填充StartBlock参数
        params.WriteData((char)p.m_reqNumBlkToRead);	//填充NumBlock参数
    }

    /*功能描述：ISO15693卡通用获取系统信息命令
     *参数
     *		h:卡句柄
     *		tagAccess:访问参数
     *返回值：
     *		执行结果	
     * */
    private static int CmdGetSysinfo(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        //检查参数合法性
        if(h==null || tagAccess==null)
        {
            return -3;
        }
        //转换出L0高层和底层指针
        final L0_PICC picc = (L0_PICC)h.m_picc;
        final L0_APL apl = (L0_APL)picc.m_apl;

        BufferPack params = new BufferPack(256);
        BufferPack result = new BufferPack(256);

        //转换访问参数
        SpecGetSysInfor p = (SpecGetSysInfor)tagAccess;

        //发送GetSysInfo命令
        int iret = apl.Transceive(h, TAG_CMD_CODING.ISO15693_ACC_GET_SYSINFO, params, result);
        if(iret!=0)
        {
            return iret;
        }

        //检查返回参数长度
        if(result.readable_length()<9)
        {
            return -2;
        }

        //读取返回参数
        byte flag = result.ReadData();
        // Fields the tag leaves out stay 0, so they later come out as 0 for DSFID, AFI and IC
        // reference, and as 1 for the block count and block size.
        byte icRef = 0;
        byte totalBlockNum = 0;
        byte blockSize = 0;
        byte afi = 0;
        byte dsfid = 0;

        result.ReadData(p.m_respUID, 8);

        // The optional fields follow the UID in the fixed ISO15693 order DSFID, AFI, memory size
        // and IC reference, each present only when its flag bit (0x01, 0x02, 0x04, 0x08) is set.
        // Each is length-checked before it is read.
        if((flag&0x01)>0)
        {
            if(result.readable_length()<1)
            {
                return -12;
            }
            dsfid = result.ReadData();	
        }

        if((flag&0x02)>0)
        {
            if(result.readable_length()<1)
            {
                return -12;
            }
            afi = result.ReadData();
        }

        if((flag&0x04)>0)
        {
            if(result.readable_length()<2)
            {
                return -12;
            }
            // The memory-size field is two bytes: the block count minus one, then the block size
            // minus one.
            totalBlockNum = result.ReadData();
            blockSize = result.ReadData();
        }

        if((flag&0x08)>0)
        {
            if(result.readable_length()<1)
            {
                return -12;
            }
            icRef = result.ReadData();
        }

        //分析返回参数
        GFunction.BytesReverse(p.m_respUID,8);
        p.m_respDSFID = dsfid;
        p.m_respAFI = afi;
        // Masking with 0xFF keeps the count unsigned. A raw 0x1B gives 28 blocks, and 0xFF gives
        // 256 instead of 0.
        p.m_respTotalBlockNum = (totalBlockNum & 0xFF) + 1;
        // A raw 0x03 gives a block size of 4. The sum is cast back to byte, so a raw 0x7F would
        // wrap to a negative value.
        p.m_respSizeOfBlock = (byte)(blockSize + 1);
        p.m_respICRef = icRef;

        return 0;

    }

}
