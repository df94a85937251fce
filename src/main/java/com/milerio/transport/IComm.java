package com.milerio.transport;

 /**
  * Raw link used by CommTransport. A nonzero Send result is failure. Receive returns a byte count,
  * or a negative value on error. DisConnect returns 0 when closed.
  */
 public interface IComm
    {
        /// <summary>
        /// 发送数据。
        /// </summary>
        /// <param name="sendbuf">待发送数据。</param>
        /// <param name="offset"></param>
        /// <param name="len">数据的长度。</param>
        /// <returns></returns>
        int Send(byte[] sendbuf, int offset, int len);

        /// <summary>
        /// 接受数据。
        /// </summary>
        /// <param name="receiveBuf">接受缓存。</param>
        /// <param name="len">接受数据的长度。</param>
        /// <returns></returns>
        int Receive(byte[] receiveBuf, int len);



        /// <summary>
        /// 关闭连接。
        /// </summary>
        /// <returns></returns>
        int DisConnect();

        void ResetInputStream();
    }
