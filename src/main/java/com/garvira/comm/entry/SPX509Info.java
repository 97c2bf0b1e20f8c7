/*
 * Plain holder for the fields of one X.509 certificate; every field starts at 0 or an empty
 * string, so toString prints no null unless a caller assigns one.
 */
package com.garvira.comm.entry;

/**
 * X509证书信息实体类
 */
public class SPX509Info {
	public int version = 0;
	public long notBefore = 0;
	public long notAfter = 0;
	public String sn = "";
	public String subject = "";
	public String issuer = "";
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("SPX509Info[")
			.append("version=").append(version).append(", ")
			.append("notBefore=").append(notBefore).append(", ")
			.append("notAfter=").append(notAfter).append(", ")
			.append("sn=").append(sn).append(", ")
			.append("subject=").append(subject).append(", ")
			.append("issuer").append(issuer)
			.append("]");
		return sb.toString();
	}
}
