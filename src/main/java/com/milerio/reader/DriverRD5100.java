/*
 * Adapts the DriverM201 protocol to a 30-antenna reader. Its antenna choice is a bitmask held in
 * bytes 1, 2, 4 and 5 of configuration block 1. PICC_Inventory and SetAcessAntenna both rebuild
 * that mask and write it. m_AntennaSelected caches the last mask, so repeated inventories on the
 * same antennas skip the configuration write. Output control packs up to two output records into
 * one GPIO command sent under m_syncLock.
 */
package com.milerio.reader;

import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecOutputRecord;
import com.milerio.spec.SpecOutputSet;

public class DriverRD5100 extends DriverM201{
    /**
     * Mask last written to block 1. It starts at 0, so the first inventory that names any valid
     * antenna writes the configuration.
     */
    private int m_AntennaSelected = 0;
    /**
     * Antenna IDs 1 to 30, used when PICC_Inventory receives null.
     */
    private byte[] defAntennaIDs = null;
    private char ANV2CMD_CTRL_OUTPUT = 0x0301;
    public DriverRD5100(){
        defaultInventoryTimeout = 30*1000;
        defAntennaIDs = new byte[GetAntennaInterfaceCount()];
        for(int i=0;i<defAntennaIDs.length;i++)
            defAntennaIDs[i] = (byte)(i+1);
    }
    @Override
    public String GetDeviceName(){
        return "RD5100";
    }

    @Override
    public int GetAntennaInterfaceCount(){
        return 30;
    }

    @Override
    public int PICC_Inventory(byte AIType, byte[] AntennaIDs, int mTimeout, SpecInvenParamSet InvenParams){
        int iret=0;
        int mInvenTimeout;
        if(mTimeout>0)
            mInvenTimeout = mTimeout;
        else
            mInvenTimeout = defaultInventoryTimeout;
        if(AntennaIDs==null)
            AntennaIDs = defAntennaIDs;

        if(AntennaIDs!=null && AntennaIDs.length>0)
        {
            int AntennaSelected=0;
            // Each ID in 1..30 sets bit ID-1, and out-of-range IDs are skipped. For IDs {1, 3} the
            // mask is 0b101 = 5; the default list 1..30 gives 0x3FFFFFFF.
            for(int i=0;i<AntennaIDs.length;i++){
                if(AntennaIDs[i]>=1 && AntennaIDs[i]<=GetAntennaInterfaceCount()){
                    AntennaSelected |= 1<<(AntennaIDs[i]-1);
                }
            }
            boolean AntennaConfigured=false;
            if(m_AntennaSelected==AntennaSelected)
                AntennaConfigured = true;
            if(AntennaConfigured==false){
                //// setup antenna configuration
                byte[] cfgblock = new byte[8];
                // The block is read first so that bytes 0, 3, 6 and 7 keep their values. The
                // mask's four bytes go low-first into bytes 1, 2, 4 and 5, so mask 5 puts 5 in
                // byte 1 and 0 in the other three.
                iret = ReadCfgBlock(1, cfgblock);
                if (iret != 0)
                    return iret;
                cfgblock[1] = (byte) (AntennaSelected & 0x00ff);
                cfgblock[2] = (byte) ((AntennaSelected >> 8) & 0x00ff);
                cfgblock[4] = (byte) ((AntennaSelected >> 16) & 0x00ff);
                cfgblock[5] = (byte) ((AntennaSelected >> 24) & 0x00ff);

                iret = WriteCfgBlock(1, cfgblock);
                if (iret != 0)
                    return iret;
            }
            // Reached only after a successful write or a cache match, because a failed read or
            // write returns early.
            m_AntennaSelected = AntennaSelected;
        }
        return super.PICC_Inventory(AIType,AntennaIDs, mInvenTimeout, InvenParams);
    }

    @Override
    public int SetAcessAntenna(int AntennaID){

        // IDs outside 1..30 return -3 before any device traffic.
        if(AntennaID>=1 && AntennaID<=GetAntennaInterfaceCount()){}
        else return (-3);

        int AntennaSelected= 0;
        // Unlike PICC_Inventory, this always writes block 1, even when the mask equals the cached
        // one.
        AntennaSelected=1<<(AntennaID-1);
        byte[] cfgblock = new byte[8];
        int iret = ReadCfgBlock(1, cfgblock);
        if (iret != 0)
            return iret;
        cfgblock[1] = (byte) (AntennaSelected & 0x00ff);
        cfgblock[2] = (byte) ((AntennaSelected >> 8) & 0x00ff);
        cfgblock[4] = (byte) ((AntennaSelected >> 16) & 0x00ff);
        cfgblock[5] = (byte) ((AntennaSelected >> 24) & 0x00ff);

        iret = WriteCfgBlock(1, cfgblock);
        if (iret != 0)
            return iret;
        this.m_AntennaSelected = AntennaSelected;
        return 0;
    }

    @Override
    public int OpenRFTransmitter(byte mAntId){
        int iret=0;
        m_syncLock.lock();
        pbSnd.flush();pbRecv.flush();
        // Command 'i' carries the antenna ID as one byte; the lock is released on both the error
        // and success paths.
        pbSnd.WriteData('i');
        pbSnd.WriteData(mAntId);
        iret = transceive('i',pbSnd,pbRecv,500,false);
        if(iret!=0){
            m_syncLock.unlock();
            return iret;
        }
        iret = 0;
        m_syncLock.unlock();
        return iret;
    }


    @Override
    public int SetOutput(SpecOutputSet outRecords){
        int iret=0;
        byte Selection=0x00,Status=0x00,Flag=0x00;
        byte flash=0;

        m_syncLock.lock();
        pbSnd.flush();pbRecv.flush();

        if(outRecords==null) {
            m_syncLock.unlock();
            iret = -3;
            return iret;
        }

        // Output 1 maps to bit 0x80 of Selection and output 2 to bit 0x01. Mode 1 also sets the
        // same bit in Status, and any record with mode 3 sets Flag to 1. For example, {1, mode 1}
        // plus {2, mode 3} gives Selection 0x81, Status 0x80 and Flag 1. Records with other output
        // numbers only count toward Flag.
        for(SpecOutputRecord p = outRecords.m_outputSet;p!=null;p=(SpecOutputRecord)p.m_next)
        {
            if(p.outputNum==1){
                Selection|=0x80;
                if(p.outputMode==1) Status|=0x80;
            }else if(p.outputNum==2){
                Selection|=0x01;
                if(p.outputMode==1) Status|=0x01;
            }

            if(p.outputMode==3) flash++;
        }

        if(flash>0)
            Flag = 0x01;
        else
            Flag = 0x00;

        iret = SetSta_GPIOOut(Selection,Flag,Status);

        m_syncLock.unlock();
        return iret;
    }

    /**
     * Appends to pbSnd without flushing, so the caller must already hold m_syncLock and have
     * flushed both buffers, as SetOutput does.
     */
    int SetSta_GPIOOut(byte Selection,byte Flag, byte Status)
    {
        int iret=0;
        pbSnd.WriteData(ANV2CMD_CTRL_OUTPUT);
        pbSnd.WriteData(Flag);
        pbSnd.WriteData(Selection);
        pbSnd.WriteData(Status);
        iret = transceive(ANV2CMD_CTRL_OUTPUT,pbSnd,pbRecv,2000,false);
        return iret;
    }

    @Override
    public int GetOutputName(byte idx,StringBuffer bufName)
    {
        int iret=0;
        m_syncLock.lock();

        // Only indexes 1 and 2 have names; any other index leaves bufName unchanged and still
        // returns 0.
        switch(idx){
            case 0x01:
                bufName.append("Buzzer On-Board");
                break;
            case 0x02:
                bufName.append("Relay 1");
                break;
            default:
                break;
        }
        m_syncLock.unlock();
        return iret;
    }
    @Override
    public int GetOutputCount(){return 2;}
}
