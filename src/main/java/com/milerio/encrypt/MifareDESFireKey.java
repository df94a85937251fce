/*
 * Holds a key's 24 data bytes, a crypto type, three 16-byte schedules, two 24-byte CMAC subkeys
 * and a version byte, and converts them to and from one flat 122-byte layout. ToBytes and
 * FromByteToClass walk the fields in the same order, so a round trip restores every field, while
 * ZeroMemory clears them in place.
 */
package com.milerio.encrypt;

import java.util.Arrays;

public class MifareDESFireKey {


		public static final byte DES_CRYPTO_TYPE_typeDES_CRYPTO_TYPE_T_DES = 0x00;
		public static final byte DES_CRYPTO_TYPE_typeDES_CRYPTO_TYPE_T_3DES = 0x01;
		public static final byte DES_CRYPTO_TYPE_typeDES_CRYPTO_TYPE_T_3K3DES = 0x02;
		public static final byte DES_CRYPTO_TYPE_typeDES_CRYPTO_TYPE_T_AES = 0x03;

		public static final byte MifareCryptoDirection_MCD_SEND = 0x00; 
		public static final byte MifareCryptoDirection_MCD_RECEIVE = 0x01; 

		public static final byte MifareCryptoOperation_MCO_ENCYPHER = 0x00; 
		public static final byte MifareCryptoOperation_MCO_DECYPHER = 0x01; 
	
		public byte[] datas=new byte[24];
		public byte DES_CRYPTO_TYPE_type;
		public DES_key_schedule ks1=new DES_key_schedule(),ks2=new DES_key_schedule(),ks3=new DES_key_schedule();
		
		public byte[] cmac_sk1=new byte[24],cmac_sk2 = new byte[24];
		public byte aes_version;
		
		
		public byte[] ToBytes()
		{
			// The size is 24+1+16+16+16+24+24+1 = 122, matching the copy order below, so changing
			// any array length means changing this count.
			byte[] byt=new byte[122]; 
			int cnt;
			cnt = 0;
			System.arraycopy(datas, 0, byt, cnt, datas.length);			
			cnt = datas.length;

			byt[cnt]=DES_CRYPTO_TYPE_type;
			cnt++;
			System.arraycopy(ks1.ks, 0, byt, cnt, ks1.ks.length);			
			cnt += ks1.ks.length;

			System.arraycopy(ks2.ks, 0, byt, cnt, ks2.ks.length);		
			cnt += ks2.ks.length;

			System.arraycopy(ks3.ks, 0, byt, cnt, ks3.ks.length);			
			cnt += ks3.ks.length;

			System.arraycopy(cmac_sk1, 0, byt, cnt, cmac_sk1.length);		
			cnt += cmac_sk1.length;

			System.arraycopy(cmac_sk2, 0, byt, cnt, cmac_sk2.length);		
			cnt += cmac_sk2.length;

			// At this point cnt is 121, the last index of byt.
			byt[cnt]=aes_version;
		    return byt;
		}
		/**
		 * Reads 24+1+16+16+16+24+24 bytes in sequence, then aes_version at offset 121, so srcbyt
		 * needs at least 122 bytes.
		 */
		public void FromByteToClass(byte[] srcbyt)
		{
			int cnt;
			cnt = 0;
			// Fixed lengths are used here instead of array lengths, so they must stay in step with
			// the sizes ToBytes copies.
			System.arraycopy(srcbyt, cnt,datas, 0,24);
			cnt += 24;

			DES_CRYPTO_TYPE_type = srcbyt[cnt];
			cnt++;
			System.arraycopy(srcbyt, cnt, ks1.ks, 0,16);
			cnt += 16;

			System.arraycopy(srcbyt, cnt, ks2.ks, 0, 16);		
			cnt += 16;

			System.arraycopy(srcbyt, cnt, ks3.ks, 0, 16);		
			cnt += 16;

			System.arraycopy(srcbyt, cnt, cmac_sk1, 0, 24);		
			cnt += 24;

			System.arraycopy(srcbyt, cnt, cmac_sk2, 0, 24);		
			cnt += 24;

			aes_version=srcbyt[cnt];
			
		}
		/**
		 * Zeros datas, ks1, ks2, ks3, both CMAC subkeys, type and version.
		 */
		public  void ZeroMemory()
		{
			// The existing arrays are cleared in place rather than replaced, so other references
			// to them also see zeros.
			Arrays.fill(datas, (byte)0);
			DES_CRYPTO_TYPE_type=0;
			Arrays.fill(ks1.ks, (byte)0);
			Arrays.fill(ks2.ks, (byte)0);
			Arrays.fill(ks3.ks, (byte)0);
			Arrays.fill(cmac_sk1, (byte)0);
			Arrays.fill(cmac_sk2, (byte)0);
			aes_version=0;
		}
};
