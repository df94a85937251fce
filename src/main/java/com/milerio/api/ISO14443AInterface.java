/*
 * Drives one contactless tag through a reader, covering block, value, page, signature, counter and
 * raw transceive commands. A connect method stores the reader in m_reader and fills the handle in
 * hTag. Each later operation builds one request object, sends it with that handle to PICC_Access
 * or PICC_Transceive, and for reads copies the response fields into caller buffers or boxed
 * outputs. A failed connect clears m_reader again, and the MFCL operations answer -1 while it is
 * null. Static helpers unpack inventory reports and register ISO14443A inventory parameters.
 */
package com.milerio.api;

import com.milerio.def.MIFARE_CLASSIC;
import com.milerio.iso14443a.tagaccess.MFCL_SpecAuthenticate;
import com.milerio.iso14443a.tagaccess.MFCL_SpecDecrement;
import com.milerio.iso14443a.tagaccess.MFCL_SpecFormatValueBlock;
import com.milerio.iso14443a.tagaccess.MFCL_SpecIncrement;
import com.milerio.iso14443a.tagaccess.MFCL_SpecReadBlock;
import com.milerio.iso14443a.tagaccess.MFCL_SpecRestore;
import com.milerio.iso14443a.tagaccess.MFCL_SpecWriteBlock;
import com.milerio.iso14443a.tagaccess.Ultralight_SpecReadMultiplePages;
import com.milerio.iso14443a.tagaccess.Ultralight_SpecWriteMultiplePages;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.reader.ADReader;
import com.milerio.spec.ISO14443ATagDataReport;
import com.milerio.spec.SpecAIPInvenParamISO14443A;
import com.milerio.spec.SpecConnPrmsISO114443a;
import com.milerio.spec.SpecConnPrmsMfclS50;
import com.milerio.spec.SpecConnPrmsMfclUltralight;
import com.milerio.spec.SpecConnPrmsNTAG21x;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecTagAccessSet;
import com.milerio.spec.SpecTagTranscISO14443a;
import com.milerio.spec.tagaccess.NTAG21x_SpecAuthenticate;
import com.milerio.spec.tagaccess.NTAG21x_SpecGetVersion;
import com.milerio.spec.tagaccess.NTAG21x_SpecReadCnt;
import com.milerio.spec.tagaccess.NTAG21x_SpecReadMultiplePages;
import com.milerio.spec.tagaccess.NTAG21x_SpecReadSig;
import com.milerio.spec.tagaccess.NTAG21x_SpecWriteMultiplePages;
import com.milerio.spec.tagaccess.Ultralight_SpecAuthenticate;
import com.milerio.spec.tagaccess.Ultralight_SpecLockPage;
import com.milerio.spec.tagaccess.Ultralight_SpecUpdatePassword;
import com.milerio.transport.NdkSupport;
import com.milerio.utility.TagOperateHandle;

/**
 * One instance tracks one connection at a time, because m_reader and hTag are single fields. A
 * later connect replaces m_reader and reuses the same hTag object.
 */
public class ISO14443AInterface
{
    /**
     * Created once per instance and shared by every access. PICC_Connect fills it, each operation
     * reads its tag handle, and ISO14443A_Disconnect sets that handle back to null.
     */
    private TagOperateHandle hTag = new TagOperateHandle();
    /**
     * Null until a connect call succeeds. The Ultralight, NTAG21x and transceive methods call it
     * with no null check, so a successful connect must come first for them.
     */
    private ADReader m_reader = null;

    /**
     * Returns the instance's own hTag field, so anything the caller changes on it affects the
     * following operations on this object.
     */
    public TagOperateHandle GetTagOperateHandle()
    {
        return this.hTag;
    }

    /**
     * Fills tagData from an inventory report. It returns -3 for a null report or one of another
     * type, -4 when the air protocol is not 2, and 0 after copying the UID and ids. tagData must
     * be non-null.
     */
    public static int ISO14443A_ParseTagDataReport(Object hTagReport, ISO14443ATag tagData)
    {
        if (hTagReport == null)
        {
            return -3;
        }

        ISO14443ATagDataReport ptdr = null;

        // instanceof is false for null as well, so the ptdr null check below catches every
        // non-report object.
        if (hTagReport instanceof ISO14443ATagDataReport)
        {
            ptdr = (ISO14443ATagDataReport) hTagReport;
        }
        if (ptdr == null)
        {
            return -3;
        }
        // 2 is the m_aipType that ISO14443A_CreateInvenParam writes, so only reports from that air
        // protocol are accepted.
        if (ptdr.m_AIPType != 2L)
        {
            return -4;
        }

        // The array is sized to exactly m_uidlen, so a report with m_uidlen 7 yields a 7-byte uid,
        // and the copy below fills it completely.
        tagData.uid = new byte[ptdr.m_uidlen];

        tagData.aip_id = ptdr.m_AIPType;
        tagData.tag_id = ptdr.m_PICCType;
        tagData.ant_id = ptdr.m_AntID;

        System.arraycopy(ptdr.m_uid, 0, tagData.uid, 0, ptdr.m_uidlen);
        return 0;
    }

    /**
     * Maps ids 1, 2 and 3 to names. 2 and 3 are the m_TagId values that MFCL_CreateConnectParam
     * uses for S50 and S70, and any other id gives "Unknown Tag".
     */
    public static String GetTagNameById(long picc_tid)
    {
        if (picc_tid == 1L)
        {
            return "Mifare Ultralight";
        }
        else if (picc_tid == 2L)
        {
            return "Mifare S50";
        }
        else if (picc_tid == 3L)
        {
            return "Mifare S70";
        }
        return "Unknown Tag";
    }


    /**
     * A null list returns null. A non-null object of another type makes the cast throw
     * ClassCastException. Otherwise a new parameter is tagged with air protocol 2 and the antenna
     * id, added to the set, and returned so the caller can adjust it further.
     */
    public static SpecAIPInvenParamISO14443A ISO14443A_CreateInvenParam(Object hInvenParamSpecList, byte AntennaID)
    {
        SpecInvenParamSet pInvenParam = (SpecInvenParamSet) hInvenParamSpecList;
        if (pInvenParam == null)
        {
            return null;
        }

        SpecAIPInvenParamISO14443A iso14443aprm = SpecAIPInvenParamISO14443A.create();
        if (iso14443aprm == null)
        {
            return null;
        }

        iso14443aprm.m_aipType = 2L;
        iso14443aprm.m_antID = AntennaID;

        pInvenParam.AddAirProtocol(iso14443aprm);
        return iso14443aprm;
    }
    
    /**
     * uid must hold at least MIFARE_CLASSIC.UID_LEN bytes, because exactly that many are copied
     * and stored as the length, whatever the array's size.
     */
    private static SpecConnPrmsMfclS50 MFCL_CreateConnectParam(byte tagType, byte[] uid)
    {
        SpecConnPrmsMfclS50 p = SpecConnPrmsMfclS50.Create();
        if (p != null)
        {
            // tag type 0 selects S50, anything else S70
            if (tagType == 0)
            {
                // These ids are the ones GetTagNameById maps to "Mifare S50" and "Mifare S70".
                p.m_TagId = 2L;
            }
            else
            {
                p.m_TagId = 3L;
            }

            System.arraycopy(uid, 0, p.m_UID, 0, MIFARE_CLASSIC.UID_LEN);
            p.m_UIDLen = (byte) MIFARE_CLASSIC.UID_LEN;
        }

        return p;
    }

    /**
     * Returns -12 when the parameters cannot be built, before m_reader is touched. Otherwise it
     * returns the reader's connect code.
     */
    public int MFCL_Connect(ADReaderInterface hr, byte tagType, byte[] uid)
    {
        int iret = -1;
        SpecConnPrmsMfclS50 conn_params = null;

        conn_params = MFCL_CreateConnectParam(tagType, uid);
        if (conn_params == null)
        {
            return -12;
        }

        // The reader is stored before the attempt because PICC_Connect is called through m_reader.
        m_reader = hr.GetReader();

        iret = m_reader.PICC_Connect(conn_params, hTag);
        if (iret != 0)
        {
            // Clearing it restores the unconnected state, so the MFCL operations return -1 instead
            // of sending requests.
            m_reader = null;
        }

        return iret;
    }

    /**
     * Returns 0 without doing anything when no connect has succeeded. Only the tag handle is
     * cleared, and only on success, so a failed disconnect leaves the handle in place for a retry.
     * m_reader itself is kept.
     */
    public int ISO14443A_Disconnect()
    {
        if (m_reader == null)
        {
            return 0;
        }

        int iret = m_reader.PICC_DisConnect(hTag.getTagHandle());
        if (iret == 0)
        {
            hTag.setTagHandle(null);
        }

        return iret;
    }

    /**
     * Same builder pattern as the other CreateTA helpers: create the request, fill its fields, and
     * append it to an access set when one is given. The public callers pass null, so the request
     * goes straight to PICC_Access. A null key leaves m_reqKey unwritten, and otherwise KEY_LEN
     * bytes are taken from offset 0.
     */
    private static MFCL_SpecAuthenticate MFCL_CreateTAAuthenticate(SpecTagAccessSet hTagAccessSet, byte blkAddr, byte keyType, byte[] key)
    {
        MFCL_SpecAuthenticate p = MFCL_SpecAuthenticate.Create();

        if (p != null)
        {
            p.m_reqBlkAddr = blkAddr;
            p.m_reqKeyType = keyType;

            if (key != null)
            {
                p.m_reqKey.WriteData(key, 0, MIFARE_CLASSIC.KEY_LEN);
            }
            SpecTagAccessSet pSet = hTagAccessSet;
            if (pSet != null)
            {
                pSet.AddTagAccess(p);
            }
        }

        return p;
    }

    /**
     * Returns -1 before a connect, -12 when the request cannot be created, and otherwise the
     * reader's access code for the key, key type and block.
     */
    public int MFCL_Authenticate(byte blkAddr, byte keyType, byte[] key)
    {
        if (m_reader == null)
        {
            return -1;
        }

        MFCL_SpecAuthenticate tagAccess = MFCL_CreateTAAuthenticate(null, blkAddr, keyType, key);
        if (tagAccess == null)
        {
            return -12;
        }

        int iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
        return iret;
    }

    private static MFCL_SpecReadBlock MFCL_CreateTAReadBlock(SpecTagAccessSet hTagAccessSet, byte blkAddr)
    {

        MFCL_SpecReadBlock p = MFCL_SpecReadBlock.Create();

        if (p != null)
        {
            p.m_reqBlkAddr = blkAddr;
            SpecTagAccessSet pSet = hTagAccessSet;

            if (pSet != null)
            {
                pSet.AddTagAccess(p);
            }
        }
        return p;
    }

    /**
     * Runs in two stages: PICC_Access executes the read, then the parse step copies the response.
     * A null blkData returns -12, the same code as a failed request creation, and no access is
     * sent.
     */
    public int MFCL_ReadBlock(byte blkAddr, byte[] blkData)
    {
        if (m_reader == null)
        {
            return -1;
        }

        MFCL_SpecReadBlock tagAccess = MFCL_CreateTAReadBlock(null, blkAddr);
        if (tagAccess != null && blkData != null)
        {
            int iret = m_reader.PICC_Access(this.hTag.getTagHandle(), tagAccess);
            if (iret != 0)
            {
                return iret;
            }

            iret = MFCL_ParseReadBlockResult(tagAccess, blkData);
            return iret;
        }
        return -12;
    }

    /**
     * Copies at most 16 bytes, the size of one block. A 32-byte buffer gets 16 bytes and its tail
     * is left untouched. An 8-byte buffer gets only the first 8. blkData must be non-null because
     * its length is read before any check.
     */
    private static int MFCL_ParseReadBlockResult(MFCL_SpecReadBlock tagAccess, byte[] blkData)
    {
        int nSize = blkData.length;
        if (nSize > 16)
        {
            nSize = 16;
        }

        MFCL_SpecReadBlock p = tagAccess;
        if (p == null)
        {
            return -12;
        }
        p.m_respBlkData.ReadData(blkData, nSize);

		return 0;
    }

    /**
     * Takes 16 bytes from offset 0 of blkData. MFCL_WriteBlock passes the caller's array through
     * without checking its length, so callers should supply at least 16 bytes.
     */
    private static MFCL_SpecWriteBlock MFCL_CreateTAWriteBlock(SpecTagAccessSet hTagAccessSet, byte blkAddr, byte[] blkData)
    {

        MFCL_SpecWriteBlock p = MFCL_SpecWriteBlock.Create();
        if (p != null)
        {
            p.m_reqBlkAddr = blkAddr;
            p.m_reqBlkData.WriteData(blkData, 0, 16);

            SpecTagAccessSet pSet = hTagAccessSet;
            if (pSet != null)
            {
                pSet.AddTagAccess(p);
            }
        }

        return p;
    }

    /**
     * Has no request fields to fill. NTAG21x_ReadSig is its only caller.
     */
    private static NTAG21x_SpecReadSig NTAG21x_CreateTAReadSig()
    {
        NTAG21x_SpecReadSig p = NTAG21x_SpecReadSig.Create();
        return p;
    }

    /**
     * Returns -1 before a connect, -12 when the request cannot be built, and otherwise the
     * reader's access code unchanged.
     */
    public int MFCL_WriteBlock(byte blkAddr, byte[] blkData)
    {
        if (m_reader == null)
        {
            return -1;
        }

        MFCL_SpecWriteBlock tagAccess = MFCL_CreateTAWriteBlock(null, blkAddr, blkData);
        if (tagAccess == null)
        {
            return -12;
        }

        int iret = m_reader.PICC_Access(this.hTag.getTagHandle(), tagAccess);
        if (iret != 0)
        {
            return iret;
        }

        return iret;
    }

    /**
     * Stores the block address and the starting value in the request. It is appended to a set only
     * when one is given.
     */
    private static MFCL_SpecFormatValueBlock MFCL_CreateTAFormatValueBlock(SpecTagAccessSet hTagAccessSet, byte blkAddr, long initValue)
    {

        MFCL_SpecFormatValueBlock p = MFCL_SpecFormatValueBlock.Create();
        if (p != null)
        {
            p.m_reqBlkAddr = blkAddr;
            p.m_reqInitValue = initValue;

            SpecTagAccessSet pSet = hTagAccessSet;
            if (pSet != null)
            {
                pSet.AddTagAccess(p);
            }
        }

        return p;
    }

    /**
     * Returns -1 before a connect, -12 when the request cannot be created, and otherwise the
     * reader's code for formatting blkAddr with initValue.
     */
    public int MFCL_FormatValueBlock(byte blkAddr, long initValue)
    {
        if (m_reader == null)
        {
            return -1;
        }

        MFCL_SpecFormatValueBlock tagAccess = MFCL_CreateTAFormatValueBlock(null, blkAddr, initValue);
        if (tagAccess == null)
        {
            return -12;
        }

        int iret = m_reader.PICC_Access(this.hTag.getTagHandle(), tagAccess);
        if (iret != 0)
        {
            return iret;
        }

        return iret;
    }

    /**
     * Only the block address is needed, so that is the single field set.
     */
    private static MFCL_SpecRestore MFCL_CreateTARestore(SpecTagAccessSet hTagAccessSet, byte blkAddr)
    {

        MFCL_SpecRestore p = MFCL_SpecRestore.Create();
        if (p != null)
        {
            p.m_reqBlkAddr = blkAddr;

            SpecTagAccessSet pSet = hTagAccessSet;
            if (pSet != null)
            {
                pSet.AddTagAccess(p);
            }
        }
        return p;
    }

    /**
     * Uses the same guard and return codes as the other MFCL operations: -1, -12, or the reader's
     * code.
     */
    public int MFCL_Restore(byte blkAddr)
    {
        if (m_reader == null)
        {
            return -1;
        }

        MFCL_SpecRestore tagAccess = MFCL_CreateTARestore(null, blkAddr);
        if (tagAccess == null)
        {
            return -12;
        }

        int iret = m_reader.PICC_Access(this.hTag.getTagHandle(), tagAccess);
        if (iret != 0)
        {
            return iret;
        }

        return iret;
    }

    /**
     * The amount is stored as given in m_reqVal. No range check is made here.
     */
    private static MFCL_SpecIncrement MFCL_CreateTAIncrement(SpecTagAccessSet hTagAccessSet, byte blkAddr, long val)
    {

        MFCL_SpecIncrement p = MFCL_SpecIncrement.Create();
        if (p != null)
        {
            p.m_reqBlkAddr = blkAddr;
            p.m_reqVal = val;

            SpecTagAccessSet pSet = hTagAccessSet;

            if (pSet != null)
            {
                pSet.AddTagAccess(p);
            }
        }

        return p;
    }

    /**
     * Returns -1 before a connect, -12 when the request cannot be created, and otherwise the
     * reader's access code.
     */
    public int MFCL_Increment(byte blkAddr, long val)
    {
        if (m_reader == null)
        {
            return -1;
        }

        MFCL_SpecIncrement tagAccess = MFCL_CreateTAIncrement(null, blkAddr, val);

        if (tagAccess == null)
        {
            return -12;
        }

        int iret = m_reader.PICC_Access(this.hTag.getTagHandle(), tagAccess);

        if (iret != 0)
        {
            return iret;
        }

        return iret;
    }

    /**
     * Mirrors the increment builder, with val placed in m_reqVal of a decrement request.
     */
    private static MFCL_SpecDecrement MFCL_CreateTADecrement(SpecTagAccessSet hTagAccessSet, byte blkAddr, long val)
    {

        MFCL_SpecDecrement p = MFCL_SpecDecrement.Create();
        if (p != null)
        {
            p.m_reqBlkAddr = blkAddr;
            p.m_reqVal = val;

            SpecTagAccessSet pSet = hTagAccessSet;
            if (pSet != null)
            {
                pSet.AddTagAccess(p);
            }
        }

        return p;
    }

    /**
     * Follows the same sequence and return codes as MFCL_Increment.
     */
    public int MFCL_Decrement(byte blkAddr, long val)
    {
        if (m_reader == null)
        {
            return -1;
        }

        MFCL_SpecDecrement tagAccess = MFCL_CreateTADecrement(null, blkAddr, val);
        if (tagAccess == null)
        {
            return -12;
        }

        int iret = m_reader.PICC_Access(this.hTag.getTagHandle(), tagAccess);
        if (iret != 0)
        {
            return iret;
        }

        return iret;
    }

    /**
     * Copies a fixed 7 bytes and records length 7, so uid must hold at least 7 bytes. No tag id is
     * set here, unlike the MIFARE Classic parameters.
     */
    private static SpecConnPrmsMfclUltralight ULTRALIGHT_CreateConnectParam(byte[] uid)
    {
        SpecConnPrmsMfclUltralight pConnParams = SpecConnPrmsMfclUltralight.Create();

        if (pConnParams != null)
        {
            System.arraycopy(uid, 0, pConnParams.m_UID, 0, 7);
            pConnParams.m_UIDLen = 7;
        }

        return pConnParams;
    }

    /**
     * Uses the same pattern as MFCL_Connect. It returns -12 when the parameters cannot be built,
     * and clears m_reader when the connect fails.
     */
    public int ULTRALIGHT_Connect(ADReaderInterface hr, byte[] uid)
    {
        int iret = -1;
        SpecConnPrmsMfclUltralight conn_params = null;

        conn_params = ULTRALIGHT_CreateConnectParam(uid);
        if (conn_params == null)
        {
            return -12;
        }

        m_reader = hr.GetReader();

        iret = m_reader.PICC_Connect(conn_params, this.hTag); 
        if (iret != 0)
        {
            m_reader = null;
        }

        return iret;
    }

    /**
     * The public wrappers pass int page numbers, which widen to long here. There is no check on
     * the range.
     */
    private static Ultralight_SpecReadMultiplePages ULTRALIGHT_CreateTAReadMultiplePages(SpecTagAccessSet hTagAccessSet, long pageStart, long pageNum)
    {

        Ultralight_SpecReadMultiplePages p = Ultralight_SpecReadMultiplePages.Create();
        if (p != null)
        {
            p.m_reqPageStart = pageStart;
            p.m_reqPageNum = pageNum;

            SpecTagAccessSet pSet = hTagAccessSet;
            if (pSet != null)
            {
                pSet.AddTagAccess(p);
            }
        }

        return p;
    }

    /**
     * Returns -3 for a null request. Otherwise it fills databuf up to its full length and hands
     * the count ReadData returns to NdkSupport.SetIntegerValue together with the caller's Integer.
     */
    private static int ULTRALIGHT_ParseReadMultiplePagesResult(Ultralight_SpecReadMultiplePages tagAccess, byte[] databuf, Integer nSize)
    {
        Ultralight_SpecReadMultiplePages p = tagAccess;
        if (p == null)
        {
            return -3;
        }

        // The capacity is the whole buffer, unlike the NTAG21x parser, which takes its capacity
        // from nSize.
        int mRead = p.m_respPageData.ReadData(databuf, databuf.length);
        NdkSupport.SetIntegerValue(nSize, mRead);

		return 0;
    }

    /**
     * Same as the Integer overload, but the count is written to nSize[0], so nSize needs at least
     * one element.
     */
    private static int ULTRALIGHT_ParseReadMultiplePagesResult(Ultralight_SpecReadMultiplePages tagAccess, byte[] databuf, long[] nSize)
    {
        Ultralight_SpecReadMultiplePages p = tagAccess;
        if (p == null)
        {
            return -3;
        }

        int mRead = p.m_respPageData.ReadData(databuf, databuf.length);
        nSize[0] = mRead;
        return 0;
    }

    /**
     * Returns -12 when the request cannot be created, and otherwise the reader's error or the
     * parse result. databuf must be non-null because the parser reads its length.
     */
    public int ULTRALIGHT_ReadMultiplePages(int pageStart, int pageNum, byte[] databuf, Integer nSize)
    {
        int iret = 0;
        Ultralight_SpecReadMultiplePages tagAccess = ULTRALIGHT_CreateTAReadMultiplePages(null, pageStart, pageNum);
        if (tagAccess == null)
        {
            iret = -12;
            return iret;
        }

        iret = m_reader.PICC_Access(this.hTag.getTagHandle(), tagAccess);
        if (iret != 0)
        {
            return iret;
        }

        iret = ULTRALIGHT_ParseReadMultiplePagesResult(tagAccess, databuf, nSize);
        return iret;
    }

    /**
     * Identical flow to the Integer version. The byte count comes back in nSize[0].
     */
    public int ULTRALIGHT_ReadMultiplePages(int pageStart, int pageNum, byte[] databuf, long[] nSize)
    {
        int iret = 0;
        Ultralight_SpecReadMultiplePages tagAccess = ULTRALIGHT_CreateTAReadMultiplePages(null, pageStart, pageNum);
        if (tagAccess == null)
        {
            iret = -12;
            return iret;
        }

        iret = m_reader.PICC_Access(this.hTag.getTagHandle(), tagAccess);
        if (iret != 0)
        {
            return iret;
        }

        iret = ULTRALIGHT_ParseReadMultiplePagesResult(tagAccess, databuf, nSize);
        return iret;
    }

    /**
     * pageType is cast to byte, so only its low 8 bits reach the request. For example, 0x1FF
     * arrives as 0xFF. The reader's code is returned directly.
     */
    public int ULTRALIGHT_LockPage(long pageType)
    {
        int iret = 0;
        Ultralight_SpecLockPage tagAccess = Ultralight_SpecLockPage.Create();
        if (tagAccess == null)
        {
            iret = -12;
            return iret;
        }

        tagAccess.m_reqPageType = (byte) pageType;
        iret = m_reader.PICC_Access(this.hTag.getTagHandle(), tagAccess);

        return iret;
    }

    /**
     * A null key or one shorter than 16 bytes returns -3. Only the first 16 bytes are sent, so a
     * 24-byte key passes the check and bytes 16 to 23 are ignored.
     */
    public int ULTRALIGHT_Authenticate(byte[] key)
    {
        if (key == null)
        {
            return -3;
        }
        if (key.length < 16)
        {
            return -3;
        }

        int iret = 0;
        Ultralight_SpecAuthenticate tagAccess = Ultralight_SpecAuthenticate.Create();
        if (tagAccess == null)
        {
            iret = -12;
            return iret;
        }

        tagAccess.m_reqKey.WriteData(key, 0, 16);
        iret = m_reader.PICC_Access(this.hTag.getTagHandle(), tagAccess);

        return iret;
    }

    /**
     * Applies the same 16-byte key rule as ULTRALIGHT_Authenticate: -3 for null or short keys, and
     * only the first 16 bytes are written into the request.
     */
    public int ULTRALIGHT_UpdatePassword(byte[] key)
    {
        if (key == null)
        {
            return -3;
        }
        if (key.length < 16)
        {
            return -3;
        }

        int iret = 0;
        Ultralight_SpecUpdatePassword tagAccess = Ultralight_SpecUpdatePassword.Create();
        if (tagAccess == null)
        {
            iret = -12;
            return iret;
        }

        tagAccess.m_reqKey.WriteData(key, 0, 16);
        iret = m_reader.PICC_Access(this.hTag.getTagHandle(), tagAccess);

        return iret;
    }

    /**
     * Copies bytesToWrite bytes from the start of databuf into the request next to the page range.
     */
    private static Ultralight_SpecWriteMultiplePages ULTRALIGHT_CreateTAWriteMultiplePages(SpecTagAccessSet hTagAccessSet, long pageStart, long pageNum, byte[] databuf, int bytesToWrite)
    {
        Ultralight_SpecWriteMultiplePages p = Ultralight_SpecWriteMultiplePages.Create();
        if (p != null)
        {
            p.m_reqPageStart = pageStart;
            p.m_reqPageNum = pageNum;
            p.m_reqPageDataToWrite.WriteData(databuf, 0, bytesToWrite);
        }
        return p;
    }

    /**
     * Rejects a null buffer, or one shorter than bytesToWrite, with -3 before any request is
     * built. For example, a 16-byte buffer with bytesToWrite 20 returns -3.
     */
    public int ULTRALIGHT_WriteMultiplePages(int pageStart, int pageNum, byte[] databuf, int bytesToWrite)
    {
        if (databuf == null || databuf.length < bytesToWrite)
        {
            return -3;
        }

        Ultralight_SpecWriteMultiplePages tagAccess = ULTRALIGHT_CreateTAWriteMultiplePages(null, pageStart, pageNum, databuf, bytesToWrite);
        if (tagAccess == null)
        {
            return -12;
        }

        int iret = m_reader.PICC_Access(this.hTag.getTagHandle(), tagAccess);
        if (iret != 0)
        {
            return iret;
        }

        return iret;
    }

    /**
     * Limits uidLen to the capacity of m_UID before copying. A uidLen larger than that field is
     * cut to its length, so uid must hold at least the limited count.
     */
    private SpecConnPrmsISO114443a ISO14443A_CreateConnectParam(int tagtype, byte[] uid, byte uidLen)
    {
        SpecConnPrmsISO114443a pConnParams = SpecConnPrmsISO114443a.Create();

        if (pConnParams != null)
        {
            if (uidLen > pConnParams.m_UID.length)
            {
                uidLen = (byte) pConnParams.m_UID.length;
            }

            System.arraycopy(uid, 0, pConnParams.m_UID, 0, uidLen);
            pConnParams.m_UIDLen = uidLen;
            pConnParams.m_TagId = tagtype;
        }

        return pConnParams;
    }

    /**
     * tagType goes into m_TagId unchanged. On a failed connect, m_reader is cleared as in the
     * other connect methods.
     */
    public int ISO14443A_Connect(ADReaderInterface hr, int tagType, byte[] uid, byte uidLen)
    {
        SpecConnPrmsISO114443a conn_params = ISO14443A_CreateConnectParam(tagType, uid, uidLen);

        m_reader = hr.GetReader();

        int iret = m_reader.PICC_Connect(conn_params, this.hTag);
        if (iret != 0)
        {
            m_reader = null;
        }

        return iret;
    }

    /**
     * nSize[0] is in and out: it gives the capacity of rcvBuff and comes back as the number of
     * bytes copied. Returns -3 when no tag handle is held and -1 when the request cannot be
     * created.
     */
    public int ISO14443Ap4_Transceive(byte[] sndData, int sndLen, byte[] rcvBuff, int[] nSize)
    {
        int iret = -1;
        L0_PICC_HANDLE hL0PICC = this.hTag.getTagHandle();
        if (hL0PICC == null)
        {
            return -3;
        }
        SpecTagTranscISO14443a p = SpecTagTranscISO14443a.Create();
        if (p == null)
        {
            return -1;
        }

        // Marks this as the P4 path. Only the payload is written, unlike the P3 variant, which
        // puts a header before the data.
        p.m_EnableP4 = true;
        p.m_reqData.WriteData(sndData, 0, sndLen);

        iret = m_reader.PICC_Transceive(hL0PICC, p);

        if (iret == 0)
        {
            // The copy is limited to the caller's capacity. A 20-byte response with nSize[0] of 16
            // copies 16 bytes and drops the last 4. An 8-byte response copies 8 and sets nSize[0]
            // to 8.
            int nCopy = p.m_respData.readable_length();
            if (nCopy > nSize[0])
            {
                nCopy = nSize[0];
            }

            p.m_respData.ReadData(rcvBuff, nCopy);
            nSize[0] = nCopy;
        }
        return iret;
    }

    /**
     * Sends a raw frame whose request starts with a header: the CRC flags, the expected reply
     * length, time, and sndLen, followed by sndLen bytes of sndData. The response is handled in
     * the same way as in ISO14443Ap4_Transceive.
     */
    public int ISO14443Ap3_Transceive(boolean IsTxCRC, boolean IsRxCRC, byte[] sndData, byte sndLen, byte nBytesTagWillRet, byte[] rcvBuff, int[] nSize, int time)
    {
        int iret = -1;
        L0_PICC_HANDLE hL0PICC = this.hTag.getTagHandle();
        if (hL0PICC == null)
        {
            return -3;
        }

        SpecTagTranscISO14443a p = SpecTagTranscISO14443a.Create();
        if (p == null)
        {
            return -1;
        }
        
        p.m_EnableP4 = false;

        // bit 0: append CRC on transmit, bit 1: check CRC on receive
        byte flag = 0;
        // For example, IsTxCRC true and IsRxCRC false give 0x01, and both true give 0x03.
        flag |= (IsTxCRC ? (byte) 0x01 : 0);
        flag |= (IsRxCRC ? (byte) 0x02 : 0);

        
        // The header fields are written in this fixed order ahead of the payload. Reordering these
        // calls changes the bytes the reader receives.
        p.m_reqData.WriteData(flag);
        p.m_reqData.WriteData(nBytesTagWillRet);
        p.m_reqData.WriteData(time);
        p.m_reqData.WriteData(sndLen);
        p.m_reqData.WriteData(sndData, 0, sndLen);

        iret = m_reader.PICC_Transceive(hL0PICC, p);

        if (iret == 0)
        {
            // Same clamping as the P4 path: the copy is limited by nSize[0], which is then set to
            // the number of bytes copied.
            int nCopy = p.m_respData.readable_length();
            if (nCopy > nSize[0])
            {
                nCopy = nSize[0];
            }

            p.m_respData.ReadData(rcvBuff, nCopy);
            nSize[0] = nCopy;
        }
        return iret;
    }

    /**
     * Stores pwd unchanged in m_reqPwd. It is not added to any set, because the caller sends it
     * directly.
     */
    private static NTAG21x_SpecAuthenticate NTAG21x_CreateTAAuthenticate(long pwd)
    {

        NTAG21x_SpecAuthenticate p = NTAG21x_SpecAuthenticate.Create();
        if (p != null)
        {
            p.m_reqPwd = pwd;
        }
        return p;
    }

    /**
     * Returns -6 for a null request. A null pack means the caller does not want the response
     * value, so the copy is skipped.
     */
    private static int NTAG21x_ParseAuthenticateResult(NTAG21x_SpecAuthenticate tagAccess, Long pack)
    {
        NTAG21x_SpecAuthenticate p = tagAccess;

        if (p == null)
        {
            return -6;
        }
        if (pack != null)
        {
            NdkSupport.SetLongValue(pack, p.m_respPack);
        }
		return 0;
    }

    /**
     * Returns -6 when the request cannot be created and the reader's code when the access fails.
     * Once the access succeeds it returns 0, writing the response value into pack when pack is
     * given.
     */
    public int NTAG21x_Authenticate(long pwd, Long pack)
    {
        int iret = 0;
        NTAG21x_SpecAuthenticate tagAccess = NTAG21x_CreateTAAuthenticate(pwd);
        if (tagAccess == null)
        {
            return -6;
        }

        iret = m_reader.PICC_Access(this.hTag.getTagHandle(), tagAccess);
        if (iret != 0)
        {
            return iret;
        }

        iret = NTAG21x_ParseAuthenticateResult(tagAccess, pack);
        return 0;
    }

    /**
     * Like the Ultralight version, it copies a fixed 7-byte UID, so uid must hold at least 7
     * bytes.
     */
    private static SpecConnPrmsNTAG21x NTAG21x_CreateConnectParam(byte[] uid)
    {
        SpecConnPrmsNTAG21x pConnParams = SpecConnPrmsNTAG21x.Create();

        if (pConnParams != null)
        {
            System.arraycopy(uid, 0, pConnParams.m_UID, 0, 7);
            pConnParams.m_UIDLen = 7;
        }

        return pConnParams;
    }

    /**
     * Returns -6 when the parameters cannot be built, and the reader's code with m_reader cleared
     * when the connect fails. It returns 0 on success.
     */
    public int NTAG21x_Connect(ADReaderInterface hr, byte[] uid)
    {
        int iret = 0;
        SpecConnPrmsNTAG21x conn_params = null;

        conn_params = NTAG21x_CreateConnectParam(uid);
        if (conn_params == null)
        {
            return -6;
        }

        m_reader = hr.GetReader();

        iret = m_reader.PICC_Connect(conn_params, hTag);
        if (iret != 0)
        {
            m_reader = null;
            return iret;
        }

        return 0;
    }

    /**
     * Has no request fields to fill. NTAG21x_GetVersion is its only caller.
     */
    private static NTAG21x_SpecGetVersion NTAG21x_CreateTAGetVersion()
    {
        NTAG21x_SpecGetVersion p = NTAG21x_SpecGetVersion.Create();
        return p;
    }

    /**
     * Has no request fields to fill. NTAG21x_ReadCnt is its only caller.
     */
    private static NTAG21x_SpecReadCnt NTAG21x_CreateTAReadCnt()
    {
        NTAG21x_SpecReadCnt p = NTAG21x_SpecReadCnt.Create();
        return p;
    }

    /**
     * Stores the page range and appends the request to a set when one is given. The public reader
     * passes null.
     */
    private static NTAG21x_SpecReadMultiplePages NTAG21x_CreateTAReadMultiplePages(SpecTagAccessSet hTagAccessSet, long pageStart, long pageNum)
    {

        NTAG21x_SpecReadMultiplePages p = NTAG21x_SpecReadMultiplePages.Create();

        if (p != null)
        {
            p.m_reqPageStart = pageStart;
            p.m_reqPageNum = pageNum;
            SpecTagAccessSet pSet = hTagAccessSet;
            if (pSet != null)
            {
                pSet.AddTagAccess(p);
            }
        }

        return p;
    }

    /**
     * bytesToWrite is cast to int for WriteData, so only values within int range keep their
     * meaning.
     */
    private static NTAG21x_SpecWriteMultiplePages NTAG21x_CreateTAWriteMultiplePages(long pageStart, long pageNum, byte[] databuf, long bytesToWrite)
    {

        NTAG21x_SpecWriteMultiplePages p = NTAG21x_SpecWriteMultiplePages.Create();
        if (p != null)
        {
            p.m_reqPageStart = pageStart;
            p.m_reqPageNum = pageNum;
            p.m_reqPageDataToWrite.WriteData(databuf, 0, (int) bytesToWrite);
        }
        return p;
    }

    /**
     * Copies 8 bytes of version data, so a non-null ver must hold at least 8 bytes. A null ver
     * skips the copy and still returns 0.
     */
    private static int NTAG21x_ParseGetVersionResult(NTAG21x_SpecGetVersion tagAccess, byte[] ver)
    {
        NTAG21x_SpecGetVersion p = tagAccess;
        if (p == null)
        {
            return -3;
        }

        if (ver != null)
        {
            System.arraycopy(tagAccess.m_respVer, 0, ver, 0, 8);
        }

		return 0;
    }

    /**
     * A null counter skips the copy. Otherwise m_respReadCnt is passed to NdkSupport.SetLongValue
     * with the caller's Long.
     */
    private static int NTAG21x_ParseReadCntResult(NTAG21x_SpecReadCnt tagAccess, Long counter)
    {
        NTAG21x_SpecReadCnt p = tagAccess;
        if (p == null)
        {
            return -3;
        }

        if (counter != null)
        {
            NdkSupport.SetLongValue(counter, p.m_respReadCnt);
        }

        return 0;
    }

    /**
     * nSize is both the capacity passed to ReadData and the place the count is returned. It is
     * unboxed first, so it must be non-null. For example, nSize 64 with a 48-byte response passes
     * 64 as the limit, and the count ReadData returns is then stored back.
     */
    private static int NTAG21x_ParseReadMultiplePagesResult(NTAG21x_SpecReadMultiplePages tagAccess, byte[] databuf, Long nSize)
    {
        NTAG21x_SpecReadMultiplePages p = tagAccess;
        if (p == null)
        {
            return -3;
        }

        int readSize = p.m_respPageData.ReadData(databuf, (int) (long) nSize);
        NdkSupport.SetLongValue(nSize, readSize);
        return 0;
    }

    /**
     * Same as the Long overload, but the capacity is taken from nSize[0] and the count is stored
     * back there.
     */
    private static int NTAG21x_ParseReadMultiplePagesResult(NTAG21x_SpecReadMultiplePages tagAccess, byte[] databuf, long[] nSize)
    {
        NTAG21x_SpecReadMultiplePages p = tagAccess;
        if (p == null)
        {
            return -3;
        }

        int readSize = p.m_respPageData.ReadData(databuf, (int) nSize[0]);
        nSize[0] = readSize;

        return 0;
    }

    /**
     * Copies 32 bytes of signature, so a non-null sig must hold at least 32 bytes. A null sig
     * skips the copy.
     */
    private static int NTAG21x_ParseReadSigResult(NTAG21x_SpecReadSig tagAccess, byte[] sig)
    {
        NTAG21x_SpecReadSig p = tagAccess;
        if (p == null)
        {
            return -3;
        }

        if (sig != null)
        {
            System.arraycopy(p.m_respSignature, 0, sig, 0, 32);
        }

		return 0;
    }

    /**
     * Returns -6 when the request cannot be created, and the reader's code when the access fails.
     * Once the access succeeds it returns 0 and fills sig when it is given.
     */
    public int NTAG21x_ReadSig(byte[] sig)
    {
        int iret = 0;
        NTAG21x_SpecReadSig tagAccess = NTAG21x_CreateTAReadSig();
        if (tagAccess == null)
        {
            return -6;
        }

        iret = m_reader.PICC_Access(this.hTag.getTagHandle(), tagAccess);
        if (iret != 0)
        {
            return iret;
        }

        iret = NTAG21x_ParseReadSigResult(tagAccess, sig);
        return 0;
    }

    /**
     * Same sequence as NTAG21x_ReadSig, except that 8 version bytes are copied into ver.
     */
    public int NTAG21x_GetVersion(byte[] ver)
    {
        int iret = 0;
        NTAG21x_SpecGetVersion tagAccess = NTAG21x_CreateTAGetVersion();
        if (tagAccess == null)
        {
            return -6;
        }

        iret = m_reader.PICC_Access(this.hTag.getTagHandle(), tagAccess);
        if (iret != 0)
        {
            return iret;
        }

        iret = NTAG21x_ParseGetVersionResult(tagAccess, ver);
        return 0;
    }

    /**
     * Returns -6 when the request cannot be created, and otherwise the reader's code. The caller
     * must make sure databuf holds at least bytesToWrite bytes, because that value reaches the
     * request as given.
     */
    public int NTAG21x_WriteMultiplePages(long pageStart, long pageNum, byte[] databuf, long bytesToWrite)
    {
        int iret = 0;
        NTAG21x_SpecWriteMultiplePages tagAccess = NTAG21x_CreateTAWriteMultiplePages(pageStart, pageNum, databuf, bytesToWrite);
        if (tagAccess == null)
        {
            return -6;
        }

        iret = m_reader.PICC_Access(this.hTag.getTagHandle(), tagAccess);
        return iret;
    }

    /**
     * Before the call, nSize must be set to the usable size of databuf, because the parser reads
     * it as the copy limit. On success it holds the byte count.
     */
    public int NTAG21x_ReadMultiplePages(long pageStart, long pageNum, byte[] databuf, Long nSize)
    {
        int iret = 0;
        NTAG21x_SpecReadMultiplePages tagAccess = NTAG21x_CreateTAReadMultiplePages(null, pageStart, pageNum);
        if (tagAccess == null)
        {
            iret = -6;
            return iret;
        }

        iret = m_reader.PICC_Access(this.hTag.getTagHandle(), tagAccess);
        if (iret != 0)
        {
            return iret;
        }

        iret = NTAG21x_ParseReadMultiplePagesResult(tagAccess, databuf, nSize);
        return iret;
    }

    /**
     * Returns -6 when the request cannot be created, and the reader's code when the access fails.
     * Once the access succeeds it returns 0 and writes the counter into counter when it is given.
     */
    public int NTAG21x_ReadCnt(Long counter)
    {
        int iret = 0;
        NTAG21x_SpecReadCnt tagAccess = NTAG21x_CreateTAReadCnt();
        if (tagAccess == null)
        {
            return -6;
        }

        iret = m_reader.PICC_Access(this.hTag.getTagHandle(), tagAccess);
        if (iret != 0)
        {
            return iret;
        }

        iret = NTAG21x_ParseReadCntResult(tagAccess, counter);
        return 0;
    }
}
