package com.garvira.comm.net;

import java.io.Serializable;

/**
 * 网段的CIDR表示形式，address为网络地址的long值
 */
public class SPIPCIDR implements Serializable {
	private static final long serialVersionUID = 4305741630238471873L;

	public long address = 0;
	public int prefix = 32;

	public SPIPCIDR(long address, int prefix) {
		this.address = address;
		this.prefix = prefix;
	}
}
