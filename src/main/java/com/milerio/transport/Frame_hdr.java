/*
 * Holds the fields ParseFrame reads from the first bytes of a received frame, so it can check the
 * start byte, length, address and command; status is stored but not filled in by that parser.
 */
package com.milerio.transport;

 /// <summary>
    /// 通讯帧头
    /// </summary>
   public class Frame_hdr
    {
        private byte SOF=0;//帧头
        private byte len=0; // 携带数据长度
        //		附加数据
        private byte addr =0;    //模块地址
        private char command =0;	//指令代码
        //		固定6字节
        private byte status=0; //状态码

        public Frame_hdr()
        {

        }

        public byte getSOF() {
            return SOF;
        }

        public void setSOF(byte sOF) {
            this.SOF = sOF;
        }

        /**
         * The length byte is signed in Java, so negative values get 0x100 added: a raw 0xC8 (-56)
         * reads as 200, giving the 0 to 255 range ParseFrame needs.
         */
        public int getLen() {
            if(this.len <0)return this.len + 0x100;
            return len;
        }

        public void setLen(byte len) {
            this.len = len;
        }

        public byte getAddr() {
            return addr;
        }

        public void setAddr(byte addr) {
            this.addr = addr;
        }

        public char getCommand() {
            return command;
        }

        public void setCommand(char command) {
            this.command = command;
        }

        public byte getStatus() {
            return status;
        }

        public void setStatus(byte status) {
            this.status = status;
        }
    }
