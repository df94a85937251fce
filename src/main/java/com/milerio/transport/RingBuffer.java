package com.milerio.transport;

/**
 * Data lies from dwBack (read) up to, not including, dwFont (write). One slot always stays free,
 * so dwBack == dwFont means empty and a buffer of size n holds at most n-1 bytes.
 */
public class RingBuffer
{
	public static final int ERR_NONE = 0;
	public static final int ERR_SIZE_NOT_ENOUGH      = 1;
	public static final int ERR_PUSH_LEN_TOO_SMALL   = 2;
	public static final int ERR_BUFFER_IS_NULL       = 3;
	public static final int ERR_PUSH_TOO_LARGE       = 4;

	public static final int  OPER_OK   = 1;
	public static final int  OPER_FAIL = 0;
	public static final int  RB_NULL   = -1;

	private byte[] m_pBuffer = null;
	private int  dwFont	= 0;	    // Last write pos
	private int  dwBack	= 0;		// read pos 
	private int  dwCursor = 0;	    // Move pos
	private int  m_size	= 0;	    // buffer size
	private int  	 m_errCode = ERR_NONE;	    // Last Error Code

	public RingBuffer(int size){
		m_pBuffer = new byte[size];
		m_size    = size;
		dwFont    = 0;
		dwBack    = 0;
	}
	public void Init() {
		// reset read pos and write pos.
		if (m_pBuffer == null)
		{
			return;
		}
		dwFont = 0;
		dwBack = 0;
		dwCursor    = 0;
		m_errCode   = ERR_NONE;
	}
	int GetFreeSize(){ 
		if (m_pBuffer == null)
		{
			return 0;
		}
		int usedSize = Offset(dwBack , dwFont) ;
		// e.g. size 1024, back 1000, front 10: used 34, free 989.
		return  m_size - usedSize - 1 ;
	}
	int PushData(byte[] datBuf, int datLen)
	{
		int tmppos;
		if (m_pBuffer == null)
		{
			m_errCode = ERR_BUFFER_IS_NULL;
			return OPER_FAIL;
		}

		int usedSize = Offset(dwBack , dwFont) ;
		int freeSize = m_size - usedSize -1;
		// All or nothing: a push that does not fit changes no data and sets ERR_PUSH_TOO_LARGE.
		if (datLen > (freeSize) )
		{
			m_errCode = ERR_PUSH_TOO_LARGE;
			return OPER_FAIL;
		}
	
		tmppos = Seek(dwFont , datLen) ;
		// When the write wraps, the copy is split. e.g. size 16, front 14, length 5: tmppos 3, 2
		// bytes go to 14..15 and 3 to 0..2. A wrap landing exactly on 0 fits up to the end and
		// takes the else branch.
		if (tmppos < dwFont && tmppos > 0) 
		{
			// Job: Push Data to ring Buffer
			System.arraycopy(datBuf,0, m_pBuffer,dwFont,  datLen - tmppos ) ;
			System.arraycopy(datBuf,datLen - tmppos,m_pBuffer,0,  tmppos ) ;
		}
		else 
		{
				System.arraycopy(datBuf,0, m_pBuffer,dwFont, datLen ) ;	 
		}
		dwFont = tmppos ;
		return OPER_OK;
	}

	/**
	 * Forward distance from start to end with wrap; equal positions give 0.
	 */
	public int Offset(int start,int end)
	{
		int offset = 0;

		offset = end - start ;

		if ( offset < 0 )
		{
			offset = m_size + offset ;
		}

		return offset ;
	}

	/**
	 * Wraps only once, so the offset must stay within -m_size..m_size. A start outside 0..m_size-1
	 * gives RB_NULL.
	 */
	public int Seek(int start , int offset)
	{
		int newpos ;

		if ( start > (m_size -1) || start < 0 ) 
		{
			return RB_NULL;
		}

		newpos = start + offset ;

		if (newpos > m_size - 1) 
		{
			newpos -= m_size ;
		}

		if (newpos < 0) { newpos = (m_size-1) +(newpos + 1);}

		return newpos ;
	}

	//////////////////////////////////////////////////////////////////////
	// Check whether the position is a valid position in ring buffer

	// Valid pos between dwBack and dwFont

	private  boolean IsValidPos(int ipos)
	{

		// case : Buffer is Empty
		if (dwBack == dwFont ) return false ;

		// case : which position ( between back and font ) is the range of data
		if(dwFont > dwBack)
		{
			if(ipos < dwBack || ipos >= dwFont) return false ;
		}
		else
		{
			if(ipos >= dwFont && ipos < dwBack) return false ;
		}

		return true ;

	}

	/**
	 * -1 stands for dwBack or dwFont. endpos may equal dwFont though it holds no data; any other
	 * position outside the data gives 0.
	 */
	public int GetLength(int startpos, int endpos)
	{
		if (startpos == RB_NULL) startpos = dwBack ;
		if (endpos == RB_NULL) endpos = dwFont ;
		if (!IsValidPos(startpos)) return 0;
		if (endpos != dwFont && !IsValidPos(endpos)) return 0;
		return Offset(startpos, endpos);
	}

	/**
	 * Copies the smaller of dwLen and the bytes stored from that position. Returns false when the
	 * start holds no data.
	 */
	public boolean GetBufData(int dwStart, int offset, int dwLen, byte[] byDatBuf) {

		int tmppos = Seek(dwStart, offset);

		if (!IsValidPos(tmppos))
		{
			return false;
		}

		int nlen = GetLength(tmppos, RB_NULL);

		if(dwLen < nlen) nlen = dwLen ;

		if (tmppos + nlen > m_size)
		{
			int i = m_size - tmppos;
			System.arraycopy( m_pBuffer,tmppos, byDatBuf,0, i);
			// The wrapped part starts at 0, so the end position j is also the count of wrapped
			// bytes.
			int j = Seek(tmppos,nlen);
			System.arraycopy(m_pBuffer, 0, byDatBuf, i, j);
		}
		else
		{
			System.arraycopy( m_pBuffer,tmppos, byDatBuf,0, nlen);
		}

		return true;
	}
	public boolean GetBufData(int dwStart, int dwLen, byte[] byDatBuf)
	{
		return GetBufData(dwStart, 0, dwLen, byDatBuf);
	}

	/**
	 * Asking for more than is stored pops everything, and the result is always OPER_OK. A null
	 * datBuf just discards.
	 */
	public int PopData(byte[] datBuf, int popLen, Integer poped ){

		int usedSize = 0 ;
		// case: just ignore the data
		usedSize = Offset(dwBack , dwFont ) ;

		if (popLen > usedSize) 
		{
			popLen = usedSize ;
		}
		// Case: user want to release the data
		if (datBuf != null)
		{
			GetBufData(dwBack , popLen  , datBuf ) ;			
		}

		if (poped != null)
		{
			NdkSupport.SetIntegerValue(poped,  popLen ) ;
		}

		// set new back pos
		dwBack = Seek(dwBack ,popLen ) ;
		return OPER_OK;		
    }
	public int GetUsedSize()
		{
            return Offset(dwBack, dwFont);
        }

	////////////////////////////////////////////////////////////////////////////
	// Search the position of a byte in the buffer
	//
	// returns the position found, or RB_NULL if not found
	////////////////////////////////////////////////////////////////////////////
	public int SearchByte(int startpos, byte by)
	{
		int result = RB_NULL;
		byte[] ele = new byte[1];
		int next = 0;
		if (startpos == RB_NULL)
		{
			startpos = dwBack;
		}
		if (!IsValidPos(startpos))
		{
			return RB_NULL;
		}
		// The loop ends when GetNewPos would step onto dwFont and returns RB_NULL.
		for (next = startpos; next != RB_NULL; next = GetNewPos(next, 1))
		{
			ele[0] = 0;
			if (!GetBufData(next, 1, ele))
			{
				break;
			}
			if (ele[0] == by)
			{
				result = next;
				break;
			}
		}
		return result;
	}

	// Move from start by offset; RB_NULL if start or the new position holds no data
	public int GetNewPos(int start, int offset)
	{
		if (start == RB_NULL)
		{
			start = dwBack;
		}
		int endpos = Seek(start, offset);
		if (IsValidPos(start) && IsValidPos(endpos))
		{
			return endpos;
		}
		return RB_NULL;
	}

	////////////////////////////////////////////////////////////////////////////
	// Search the position of a little-endian word in the buffer
	//
	// returns the position found, or RB_NULL if not found
	////////////////////////////////////////////////////////////////////////////
	public int SearchWord(int startpos, char wd)
	{
		int result = RB_NULL;
		int next = 0;
		byte[] val = new byte[2];
		char cmpval = 0;
		if (startpos == RB_NULL)
		{
			startpos = dwBack;
		}
		if (!IsValidPos(startpos))
		{
			return RB_NULL;
		}
		for (next = startpos; next != RB_NULL && GetLength(next, RB_NULL) >= 2 && GetBufData(next, 2, val); next = GetNewPos(next, 1))
		{
			// val[0] is the low byte, e.g. bytes 0x34,0x12 match wd 0x1234.
			cmpval = (char)((val[0] & 0xFF) | ((val[1] << 8) & 0xFF00));
			if (cmpval == wd)
			{
				result = next;
				break;
			}
		}
		return result;
	}
	////////////////////////////////////////////////////////////////////////////////////
	//Function to get next neighborhood content
	////////////////////////////////////////////////////////////////////////////////////
	public int GoNext(int start)
	{
		int inext = RB_NULL ;

		// RB_NULL when start is outside the data or is its last byte.
		if ( Offset( dwBack ,start ) >= Offset( dwBack , dwFont)  ) 
		{
			return RB_NULL;
		}

		inext = Seek( start,1 ) ;

		// check whether start 
		if ( Offset( dwBack ,inext ) >= Offset( dwBack , dwFont)   ) 
		{
			return RB_NULL;
		}

		return inext;
	}
	// return last error code.
	public int GetLastErrorCode()
	{
		return m_errCode;
	}
	/////////////////////////////////////////////////////////
	public int Cursor_MoveFist()
	{
		dwCursor = dwBack ;
		if (Offset(dwBack,dwFont) == 0) 
		{
			return 0 ;
		}
		return 1; 
	}
	/////////////////////////////////////////////////////////
	public int Cursor_MoveNext()
	{
		// Never steps onto dwFont; at the last byte of a non-empty buffer it returns 0.
		int tmp  = Seek(dwCursor , 1) ;
		if ( Offset(tmp,dwFont) == 0  ) 
		{
			return 0;
		}
		dwCursor = tmp;
		return 1 ;
	}

	// get cursor Moved
	private int Cursor_GetOffset()
	{
		return  Offset(dwCursor,dwFont) ;
	}

	public int GetCapacity(){ 
	  return m_size; 
	}
	/////////////////////////////////////////////////////////
	public int Cursor_MoveBy( int len)
	{
		int  tmp = 0 ;
		// The cursor must stay on stored data, so len may be at most Offset(cursor, front) - 1.
		if (Cursor_GetOffset()  - 1 < len) 
		{
			return 0 ;
		}
		tmp = Seek(dwCursor , len ) ;
		dwCursor = tmp ;
		return 1;
	}
	/////////////////////////////////////////////////////////
	public int Cursor_GetMoved()
	{
		return Offset( dwBack ,dwCursor );
	}
	/////////////////////////////////////////////////////////
	public int Cursor_MoveBackBy( int len)
	{
		// return 0 and Leave Cursor , When move [ len ] faultily 
		int  tmp = 0 ;
		if (Cursor_GetMoved()  < len) 
		{
			return 0 ;
		}
		tmp = Seek(dwCursor , -len ) ;
		dwCursor = tmp ;
		return 1;
	}

	public int Cursor_MoveTo( int newpos)
	{
		// return 0 and Leave Cursor , When move [ len ] faultily , Out of idle range
		if ( Offset(dwBack,newpos) >= Offset(dwBack, dwFont)) 
		{
			return 0;
		}
		dwCursor = newpos;
		return 1;
	}
}
