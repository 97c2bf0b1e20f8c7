/*
 * Inclusive range of addresses held as longs; ranges sort by start only, and both tests include
 * the end points.
 */
package com.garvira.comm.net;

import java.io.Serializable;

public class SPIPRange implements Comparable<SPIPRange>, Serializable {
	private static final long serialVersionUID = -7756971880955463225L;

	public long start=0;
	public long end=0;

	public SPIPRange(long start, long end) {
		this.start = start;
		this.end = end;
	}

	@Override
	public int compareTo(SPIPRange ior){
		// Ranges with the same start compare equal whatever their end; Collections.sort is stable,
		// so such ranges keep their list order.
		if(this.start < ior.start) return -1;
		else if(this.start == ior.start) return 0;
		else return 1;
	}

	/**
	 * 判断两个范围是否有交叉
	 */
	public boolean isIntersecting(long start, long end) {
		// Shared end points count, so 10-20 intersects 20-25 but not 21-25; combine merges
		// touching ranges separately.
		return (this.start <= end && this.end >= start);
	}

	/**
	 * 判断是否包含指定地址
	 */
	public boolean containts(long address){
		return (address <= this.end && address >= this.start);
	}

	@Override
	public String toString(){
		StringBuilder sb=new StringBuilder("SPIPRange[0x");
		sb.append(Long.toHexString(start))
			.append("-0x")
			.append(Long.toHexString(end));
		return sb.toString();
	}
}
