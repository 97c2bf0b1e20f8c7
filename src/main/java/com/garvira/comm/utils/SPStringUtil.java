/*
 * Static helpers for trimming, comparing and replacing text, lenient number parsing, wildcard
 * matching, hex and MD5 output, UTF-8 byte checking, byte-sequence removal and date formatting.
 * The only shared state is the two static formatters and the default sequence used by removeBOM.
 * Both md5 overloads format their digest through byte2Hex. removeBOM matches positions through
 * arrayEquals.
 */
package com.garvira.comm.utils;

import android.text.TextUtils;

import com.garvira.PLog;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

public class SPStringUtil
{
	public static final SimpleDateFormat FMT_DATETIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat FMT_DATE = new SimpleDateFormat("yyyy-MM-dd");
	public static final byte[] BOM_UTF8 = new byte[] { (byte) 239, (byte) 187, (byte) 191 };//-17,-69,-65

	//@formatter:off
	public static String opt(String v)
	{
		return TextUtils.isEmpty(v)?"":v.trim();
	}

	public static String replaceAll(String src, String o, String n)
	{
		// Replacing repeats until no occurrence remains, so replaced text is scanned again: "aaa"
		// with "aa"->"a" gives "aa", then "a".
		while(src.indexOf(o)!=-1)
			src = src.replace(o, n);
		return src;
	}
	
	public static boolean equals(String s1, String s2)
	{
		return s1==null?s2==null:(s2!=null&&s1.equals(s2));
	}
	//@formatter:on

	public static boolean wildcardMatches(String str, String wildcards)
	{
		// Null or empty text or pattern gives false, so even "*" does not match an empty string;
		// '?' takes one character, '*' any run.
		if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(wildcards))
		{
			int stringIndex = 0;
			int patternIndex = 0;
			int lastWildcardIndex = -1;
			int lastStringIndex = -1;

			while (stringIndex < str.length())
			{
				if (patternIndex < wildcards.length()
						&& (wildcards.charAt(patternIndex) == '?' || wildcards.charAt(patternIndex) == str.charAt(stringIndex)))
				{
					patternIndex++;
					stringIndex++;
				}
				else if (patternIndex < wildcards.length() && wildcards.charAt(patternIndex) == '*')
				{
					// Records the star and text position for later backtracking; the star first
					// matches nothing.
					lastWildcardIndex = patternIndex;
					lastStringIndex = stringIndex;
					patternIndex++;
				}
				else
				{
					if (lastWildcardIndex == -1)
					{
						return false;
					}
					else
					{
						// On mismatch the last star absorbs one more character: for "abc" against
						// "a*c", 'c' fails on 'b', the star takes 'b', then 'c' matches.
						patternIndex = lastWildcardIndex + 1;
						stringIndex = lastStringIndex + 1;
						lastStringIndex = stringIndex;
					}
				}
			}

			// Text is used up, so only trailing stars may remain for a match.
			while (patternIndex < wildcards.length() && wildcards.charAt(patternIndex) == '*')
			{
				patternIndex++;
			}

			return patternIndex == wildcards.length();
		}

		return false;
	}

	//@formatter:off
	public static int parseInt(String s)
	{
		// Any failure, null included, gives 0, the same as a parsed "0".
		try{ return Integer.parseInt(s);}catch(Exception excp){}
		return 0;
	}

	public static long parseLong(String s)
	{
		try{ return Long.parseLong(s); }catch(Exception excp){}
		return 0;
	}

	public static int propOptInt(Properties prop,String key,int def)
	{
		// A missing key makes toString throw on null, so missing and unparsable values both give
		// def.
		try{ return Integer.parseInt(prop.get(key).toString());}catch(Exception excp){}
		return def;
	}
	//@formatter:on

	//@formatter:off
	/**
	 * 转换账号的ticket到byte[]
	 */
	public static byte[] ticketToBytes(String ticket)
	{
		// Reads 64 hex characters as 32 pairs; a missing or non-hex pair leaves its byte 0, and
		// "0aff" sets bytes 0 and 1 to 10 and -1.
		byte[] tk = new byte[32];
		for(int i = 0; i < tk.length; ++i)
			try{ tk[i] = Integer.valueOf(Integer.parseInt(ticket.substring(i*2,(i*2)+2), 16)&0xFF).byteValue(); }catch(Exception excp){}
		return tk;
	}
	//@formatter:on

	public static String md5(String src)
	{
		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// Uses the platform default charset; on any failure, null included, the exception is
			// logged and "" returned.
			md5.update(src.getBytes());
			return byte2Hex(md5.digest()).toLowerCase(Locale.ENGLISH);
		}
		catch (Exception exp)
		{
			PLog.v(exp);
		}
		return "";
	}

	public static String md5(byte[] src)
	{
		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(src);
			return byte2Hex(md5.digest()).toLowerCase(Locale.ENGLISH);
		}
		catch (Exception exp)
		{
			PLog.v(exp);
		}
		return "";
	}

	public static String byte2Hex(byte[] bytes, String splitChar)
	{
		StringBuilder buf = new StringBuilder();
		if (TextUtils.isEmpty(splitChar))
			splitChar = "";
		for (int i = 0; i < bytes.length; i++)
		{
			if (i > 0)
				buf.append(splitChar);
			// Masking maps negative bytes to 0..255 and single digits get a zero, so {10, -1} with
			// ":" gives "0a:ff".
			String str = Integer.toHexString(bytes[i] & 0xFF);
			if (str.length() == 1)
				buf.append("0");
			buf.append(str);
		}
		return buf.toString();
	}

	public static String byte2Hex(byte[] bytes)
	{
		return byte2Hex(bytes, "");
	}

	//@formatter:off
	public static String urlEncode(String text)
	{
		// Spaces become '+'; on failure the input comes back unencoded.
		try{ return URLEncoder.encode(text, "UTF-8");}catch(Exception e){}
		return text;
	}
	//@formatter:on

	public static String decodeHexMixed(String src)
	{
		if (src.indexOf("\\x") != -1)
		{
			byte slash = "\\".getBytes()[0];
			// After splitting on backslashes each escape starts a fragment: a\x41b gives "a" and
			// "x41b", written as "a", byte 65, "b".
			String[] fms = src.split("\\\\");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			for (int i = 0; i < fms.length; i++)
			{
				try
				{
					if (fms[i].charAt(0) == 'x')
					{
						// Up to two characters after 'x' are hex; the rest is written as text. A
						// fragment that fails, or an empty one from adjacent backslashes, is
						// dropped with its backslash.
						baos.write(Integer.decode("0" + fms[i].substring(0, Math.min(3, fms[i].length()))).byteValue());
						if (fms[i].length() > 3)
							baos.write(fms[i].substring(3).getBytes());
					}
					else
					{
						// Restores the backslash split removed; the first fragment had none.
						if (i > 0)
							baos.write(slash);
						baos.write(fms[i].getBytes());
					}
				}
				catch (Exception e)
				{
				}
			}
			return new String(baos.toByteArray());
		}
		return src;
	}

	public static String ellipsize(String s, int length)
	{
		if (TextUtils.isEmpty(s))
			return "";
		// Output never exceeds length: "abcdefgh" at 6 gives "abc...".
		return (s.length() <= length) ? s : s.substring(0, length - 3) + "...";
	}

	//@formatter:off
	/**
	 * UTF-8是1至6个字节的变长字节，但现码点的位数最多21位不超过四字节的范围
	 */
	public static boolean isUTF8(byte[] buffer)
	{
		for (int i = 0; i < buffer.length; i++)
		{
			int c = 1;
			// The lead byte's high bits give a length of 2 to 6; a lead starting 10, or 0xFE or
			// 0xFF, is rejected.
			if ((buffer[i] & 0x80) != 0)
				if ((buffer[i] & 0xE0) == 0xC0) c = 2;
				else if ((buffer[i] & 0xF0) == 0xE0) c = 3;
				else if ((buffer[i] & 0xF8) == 0xF0) c = 4;
				else if ((buffer[i] & 0xFC) == 0xF8) c = 5;
				else if ((buffer[i] & 0xFE) == 0xFC) c = 6;
				else return false;
			// Each following byte must exist and be 10xxxxxx.
			for (i++, c--; c > 0; i++, c--)
				if (i < buffer.length)
				{
					if (((buffer[i] & 0xC0) != 0x80))
						return false;
				}
				else return false;
			// Undoes the extra step, since the outer loop increments too.
			i--;
		}
		return true;
	}
	//@formatter:on

	/**
	 * 移除指定字节序列（主要用于windows不容易打掉的BOM
	 * 如果不指定自定义序列将使用UTF8的默认序列
	 * @return byte []
	 */
	public static byte[] removeBOM(byte[] buffer, byte[] seq)
	{
		if (seq == null)
			seq = BOM_UTF8;
		ByteBuffer bb = ByteBuffer.allocate(buffer.length);
		for (int i = 0; i < buffer.length; i++)
		{
			// Removes every occurrence, but a match ending on the last byte is kept, so a buffer
			// of only the three BOM bytes is returned unchanged.
			if (!(i < buffer.length - seq.length && arrayEquals(buffer, i, seq, 0, seq.length)))
				bb.put(buffer[i]);
			else
				i += seq.length - 1;
		}
		// position counts the kept bytes, so the copy fits exactly.
		byte[] clone = new byte[bb.position()];
		((Buffer) bb).rewind();
		bb.get(clone);
		return clone;
	}

	public static boolean arrayEquals(byte[] a, int aoffs, byte[] b, int boffs, int length)
	{
		// No bounds checks; callers keep both ranges in range.
		for (int i = 0; i < length; i++)
			if (a[aoffs + i] != b[boffs + i])
				return false;
		return true;
	}

	public static String formatMills(long mills, boolean dateOnly)
	{
		Date date = new Date(mills);
		return dateOnly ? FMT_DATE.format(date) : FMT_DATETIME.format(date);
	}
}
