/*
 * Converts dotted IPv4 strings to 32-bit values held in longs, and holds an address with a prefix
 * length that prints as addr/len. normalise clears the host bits so that only the network address
 * is left.
 */
package com.garvira.comm.utils;

import java.util.Locale;

public class SPCIDRIP {
	public String ipaddr;
	public int len;

	public SPCIDRIP(String ipaddr, String mask) {
		this.ipaddr = ipaddr;
		long m = getInt(mask) + 0x100000000L;
		int trailingZeros = 0;
		while (0 == (1 & m)) {
			++trailingZeros;
			m >>= 1;
		}
		if (m != 0x1FFFFFFFFL >> trailingZeros)
			this.len = 32;
		else
			this.len = 32 - trailingZeros;
	}

	public SPCIDRIP(String ipaddr, int len) {
		this.len = len;
		this.ipaddr = ipaddr;
	}

	@Override
	public String toString() {
		return String.format(Locale.ENGLISH, "%s/%d", ipaddr, len);
	}

	public boolean normalise() {
		long ipaddr = getInt(this.ipaddr);
		long mask0 = 0xFFFFFFFFL;
		mask0 = mask0 << (32 - len);
		long rtn = mask0 & ipaddr;
		if (rtn != ipaddr) {
			this.ipaddr = String.format("%d.%d.%d.%d", (rtn & 0xFF000000) >> 24, (rtn & 0x00FF0000) >> 16,
					(rtn & 0x0000FF00) >> 8, (rtn & 0x000000FF));
			return true;
		}
		return false;
	}

	static long getInt(String ipaddr) {
		long rtn = 0L;
		String[] segs = ipaddr.split("\\.");
		rtn += Long.parseLong(segs[0]) << 24;
		rtn += Integer.parseInt(segs[1]) << 16;
		rtn += Integer.parseInt(segs[2]) << 8;
		rtn += Integer.parseInt(segs[3]);
		return rtn;
	}

	public long getInt() {
		return getInt(ipaddr);
	}
}
