/*
 * One IP with an inclusive port range that mergePort can widen.
 */
package com.garvira.comm.net;

/**
 * IP地址加TCP端口段[port1, port2]
 */
public class SPInetAddress {
	public String ip = "";
	public int port1 = 0;
	public int port2 = 0;

	/**
	 * 端口段与本段重叠或相邻时合并到本段
	 * @return 是否已合并
	 */
	public boolean mergePort(int from, int to) {
		// Adjacent ranges count as overlapping: with 80-90, the range 91-95 merges to 80-95, while
		// 92-95 is refused.
		if (from > port2 + 1 || to < port1 - 1) {
			return false;
		}
		port1 = Math.min(port1, from);
		port2 = Math.max(port2, to);
		return true;
	}
}
