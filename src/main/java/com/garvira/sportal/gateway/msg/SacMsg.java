/*
 * Reads and writes frames held in a ByteBuffer: an 8-byte header of tag and data length, then a
 * body of ints, fixed-size tickets and length-prefixed strings padded to 4 bytes. Building runs
 * setTag, beginBuild, the put calls, then finishBuild. Reading uses the get calls in the order the
 * fields were written.
 */
package com.garvira.sportal.gateway.msg;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import com.garvira.sportal.entry.SPUserInfo;

public class SacMsg
{
	private static final byte[] ALIGN_BYTES = new byte[4];
	
	private ByteBuffer _buf;
	private int        _tag;

	public static SacMsg wrap(ByteBuffer buf)
	{
		return new SacMsg(buf);
	}
	
	public static SacMsg wrap(byte[] buf)
	{
		return new SacMsg(ByteBuffer.wrap(buf));
	}

	public SacMsg()
	{
		this(null);
	}
	
	private SacMsg(ByteBuffer buf)
	{
		// Without a buffer, 16 KiB is allocated; a longer body overflows with
		// BufferOverflowException.
		_buf       = buf == null ? ByteBuffer.allocate(16 * 1024) : buf;
	}
	
	public ByteBuffer buffer()
	{
		return _buf;
	}
	
	/**
	 * Clears the buffer and skips the 8-byte header (tag and data length)
	 *
	 * @return							Fluent result
	 */
	public SacMsg beginBuild()
	{
		((Buffer) _buf).clear().position(8);
		return this;
	}
	
	/**
	 * Writes the tag and data length into the header and rewinds the buffer
	 *
	 * @return							The built buffer
	 */
	public ByteBuffer finishBuild()
	{
		// flip sets the limit to the body end before the header is written at offset 0; for
		// example, one 5-byte string gives a body of 4+5+3 = 12.
		int data_length = _buf.position() - 8;
		
		((Buffer) _buf).flip();
		((Buffer) _buf.putInt(_tag).putInt(data_length)).position(0);
		return _buf;
	}
	
	public SacMsg setTag(int tag)
	{
		_tag = tag;
		return this;
	}
	
	public SacMsg putStr(String s)
	{
		byte[] bs;
		
		try {
			bs = s.getBytes("UTF-8");
		} catch (Exception e) {
			bs = s.getBytes();
		}
		
		_buf.putInt(bs.length);
		_buf.put(bs);

		// Pads with zero bytes to a 4-byte boundary: 5 bytes get 3, and 8 bytes get none.
		int len = bs.length % 4;
		if (len != 0)
			_buf.put(ALIGN_BYTES, 0, 4 - len);
		
		return this;
	}
	
	public SacMsg putInt(int i)
	{
		_buf.putInt(i);
		return this;
	}
	
	public SacMsg putTicket(byte[] ticket)
	{
		// A null ticket writes TICKET_LEN zero bytes, so the layout stays the same.
		_buf.put(ticket == null ? new byte[SPUserInfo.TICKET_LEN] : ticket);
		return this;
	}
	
	public String getStr()
	{
		int  len = getInt();
		// A negative length, or one past the remaining bytes, throws; a length read as 0 from a
		// short buffer yields "".
		if (len < 0 || len > _buf.remaining())
			throw new BufferUnderflowException();
		byte[] bs  = new byte[len];
		
		_buf.get(bs);
		
		len = len % 4;
		if (len != 0)
			((Buffer) _buf).position(_buf.position() + 4 - len);

		try {
			return new String(bs, "UTF-8");
		} catch (Exception e) {
			return new String(bs);
		}
	}
	
	public int getInt()
	{
		if (_buf.position() <= _buf.limit() - 4)
			return _buf.getInt();
		return 0;
	}
	
	public byte[] getTicket()
	{
		byte[] ticket = new byte[SPUserInfo.TICKET_LEN];
		_buf.get(ticket);
		return ticket;
	}
}
