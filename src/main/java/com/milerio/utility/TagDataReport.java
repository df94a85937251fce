/*
 * Holds one tag read result: protocol and tag type codes, an antenna number and status, an
 * identifier string, raw response and block buffers, access parameters and counters. The
 * constructor zeroes the numbers and allocates the buffers and access set, while m_Identifier
 * starts null.
 */
package com.milerio.utility;

import java.util.Objects;

import com.milerio.spec.Spec;
import com.milerio.spec.SpecTagAccessSet;
import com.milerio.transport.BufferPack;

public class TagDataReport extends Spec {
	public long	   		m_AIPType;		/* 协议类型 */
	public long       	m_PICCType;		/* 电子标签类型 */
	public long       	m_AntID;		/* 序号 */  
	public byte			m_AntSta;		/* 状态 */ 
	public String		m_Identifier; /* 电子标签的UUID */
	public BufferPack	m_rawData;		/* 响应的原始数据 */
	public SpecTagAccessSet m_accessSet; /* 标签访问参数集 */
	public BufferPack blkData;/*块信息*/
	public long numofBlockRead;/*块数量*/
	public long readCnt;  //[out]读次数

	
	public TagDataReport(){
		this.m_AIPType = 0;
		this.m_PICCType = 0;
		this.m_AntID = 0;
		this.m_AntSta = 0;
		// The raw response buffer is sized 1024 and the block buffer 0xff.
		this.m_rawData = new BufferPack(1024);
		this.m_accessSet = new SpecTagAccessSet();
		this.blkData = new BufferPack(0xff);
		this.numofBlockRead = 0;
		this.readCnt = 0;
	}
	public static TagDataReport create()
	{
		return new TagDataReport();
	}	
	/*判断两个TDR是否相等，依据：m_AIPType,m_PICCType,m_AntID,m_Identifier完全相等即可视为重复*/
	public boolean IsEqual(TagDataReport cmpTDR) {
		// Objects.equals lets two reports whose identifiers are both null still count as equal;
		// the three numeric fields are compared by value.
		if(cmpTDR.m_AIPType == this.m_AIPType &&
			cmpTDR.m_PICCType == this.m_PICCType &&
			cmpTDR.m_AntID == this.m_AntID &&
			Objects.equals(cmpTDR.m_Identifier, this.m_Identifier))
			return true;

		return false;
	}

}
