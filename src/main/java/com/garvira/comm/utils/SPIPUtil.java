/*
 * Converts IPv4 text to 32-bit values held in a long and back, and derives masks, block ends and
 * minimal CIDR lists. It also turns rule strings into an SPIPPool, reads the system DNS servers
 * and rewrites the MSS option of TCP SYN packets.
 */
package com.garvira.comm.utils;

import com.garvira.comm.net.SPIPCIDR;
import com.garvira.comm.net.SPIPPool;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * IPv4 地址转换与计算，地址以long值表示(0 ~ 0xFFFFFFFF)，无效地址为-1
 */
public class SPIPUtil
{
	/** NC隧道MTU(1400)减去IP和TCP头 */
	private static final int MAX_MSS = 1360;

	public static boolean isIPv4(String ip)
	{
		if (ip == null) return false;
		String[] parts = ip.trim().split("\\.", -1);
		if (parts.length != 4) return false;
		for (String part : parts)
		{
			if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) return false;
		}
		return true;
	}

	public static long ipToLong(String ip)
	{
		if (!isIPv4(ip)) return -1;
		long val = 0;
		for (String part : ip.trim().split("\\."))
		{
			val = (val << 8) | Integer.parseInt(part);
		}
		return val;
	}

	public static String longToIP(long ip)
	{
		return ((ip >> 24) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + (ip & 0xFF);
	}

	public static long getStartAddress(long ip, long mask)
	{
		return ip & mask & 0xFFFFFFFFL;
	}

	public static long getEndAddress(long ip, long mask)
	{
		return getStartAddress(ip, mask) | (~mask & 0xFFFFFFFFL);
	}

	private static long prefixToMask(int prefix)
	{
		// Prefix 24 shifts all ones left by 8 and leaves 0xFFFFFF00; a prefix of 0 or less gives
		// 0, and a prefix above 32 counts as 32.
		return prefix <= 0 ? 0 : (0xFFFFFFFFL << (32 - Math.min(prefix, 32))) & 0xFFFFFFFFL;
	}

	/**
	 * 把地址段[start, end]拆成最少的CIDR网段追加到cidrs
	 */
	public static void ipRangeToCIDR(List<SPIPCIDR> cidrs, long start, long end)
	{
		while (start >= 0 && start <= end)
		{
			int hostBits = 0;
			while (hostBits < 32)
			{
				long block = 1L << (hostBits + 1);
				if ((start & (block - 1)) != 0 || start + block - 1 > end) break;
				hostBits++;
			}
			cidrs.add(new SPIPCIDR(start, 32 - hostBits));
			start += 1L << hostBits;
		}
	}

	/** "网络地址/子网掩码"，如 10.0.0.0/255.0.0.0 */
	public static String cidrToRoute(SPIPCIDR cidr)
	{
		return longToIP(cidr.address) + "/" + longToIP(prefixToMask(cidr.prefix));
	}

	/**
	 * 规则以sep分隔，每条为单个地址、a.b.c.d-e.f.g.h、a.b.c.d/24 或 a.b.c.d/255.255.255.0；无效规则被忽略
	 */
	public static SPIPPool ipRulesToPool(String rules, String sep)
	{
		SPIPPool pool = new SPIPPool();
		for (String rule : rules.split(Pattern.quote(sep)))
		{
			rule = rule.trim();
			// A rule that starts with '-' or '/' has that index at 0, fails both tests and goes to
			// pushIP whole.
			int dash = rule.indexOf('-'), slash = rule.indexOf('/');
			if (dash > 0)
			{
				pool.pushIPRange(rule.substring(0, dash).trim(), rule.substring(dash + 1).trim());
			}
			else if (slash > 0)
			{
				String ip = rule.substring(0, slash).trim(), mask = rule.substring(slash + 1).trim();
				if (mask.matches("\\d{1,2}") && Integer.parseInt(mask) <= 32)
					mask = longToIP(prefixToMask(Integer.parseInt(mask)));
				if (isIPv4(ip) && isIPv4(mask))
					pool.pushIPMask(ip, mask);
			}
			else if (rule.length() > 0)
			{
				pool.pushIP(rule);
			}
		}
		return pool;
	}

	/**
	 * 系统DNS服务器(net.dns1~4)，读不到时为空集合
	 */
	public static Set<String> getSystemDnsList()
	{
		Set<String> dns = new LinkedHashSet<String>();
		try
		{
			Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
			for (int i = 1; i <= 4; i++)
			{
				String ip = (String) get.invoke(null, "net.dns" + i);
				if (isIPv4(ip)) dns.add(ip.trim());
			}
		}
		catch (Exception excp)
		{
		}
		return dns;
	}

	/**
	 * 域名解析失败时原样返回
	 */
	public static String nameToIP(String host)
	{
		if (isIPv4(host)) return host.trim();
		try
		{
			return InetAddress.getByName(host).getHostAddress();
		}
		catch (Exception excp)
		{
			return host;
		}
	}

	/**
	 * 把IPv4 TCP SYN包中大于MAX_MSS的MSS选项改为MAX_MSS，并按RFC 1624增量修正TCP校验和
	 */
	public static void fixIPPacketMSS(byte[] p, int off, int len)
	{
		if (len < 40 || (p[off] & 0xF0) != 0x40 || p[off + 9] != 6) return;
		// The low nibble is the IP header length in 32-bit words, so a value of 5 puts the TCP
		// header 20 bytes in.
		int tcp = off + (p[off] & 0x0F) * 4;
		if (tcp + 20 > off + len || (p[tcp + 13] & 0x02) == 0) return;
		// The data offset is the top nibble of byte 12, counted in words; shifting by 2 instead of
		// 4 also multiplies by 4, so 0x80 gives 32 bytes.
		int end = Math.min(tcp + ((p[tcp + 12] & 0xF0) >> 2), off + len);
		for (int i = tcp + 20; i + 1 < end; )
		{
			// Kind 0 ends the option list and kind 1 is a one-byte pad. A length under 2 would
			// never advance the index, so the loop stops there.
			int kind = p[i] & 0xFF, olen = p[i + 1] & 0xFF;
			if (kind == 0) break;
			if (kind == 1) { i++; continue; }
			if (olen < 2) break;
			if (kind == 2 && olen == 4 && i + 3 < end)
			{
				int mss = ((p[i + 2] & 0xFF) << 8) | (p[i + 3] & 0xFF);
				if (mss > MAX_MSS)
				{
					p[i + 2] = (byte) (MAX_MSS >> 8);
					p[i + 3] = (byte) MAX_MSS;
					// Patches the checksum without summing the packet again: ~(~old + ~oldMSS +
					// newMSS), with carries folded back into 16 bits twice.
					int sum = (~(((p[tcp + 16] & 0xFF) << 8) | (p[tcp + 17] & 0xFF)) & 0xFFFF) + (~mss & 0xFFFF) + MAX_MSS;
					sum = (sum & 0xFFFF) + (sum >> 16);
					sum = ~((sum & 0xFFFF) + (sum >> 16)) & 0xFFFF;
					p[tcp + 16] = (byte) (sum >> 8);
					p[tcp + 17] = (byte) sum;
				}
				break;
			}
			i += olen;
		}
	}
}
