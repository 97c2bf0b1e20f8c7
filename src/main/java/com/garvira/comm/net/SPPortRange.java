/*
 * Port range with a protocol code, stored with from never above to, sortable and printable as
 * "proto:from-to;".
 */
package com.garvira.comm.net;

import java.io.Serializable;

/**
 * 带协议的端口范围
 */
public class SPPortRange implements Comparable<SPPortRange>, Serializable {
	private static final long serialVersionUID = 1926521600259308772L;
	public static final int PROTO_ANY = 0;
	public static final int PROTO_TCP = 1;
	public static final int PROTO_UDP = 2;
	public static final int PROTO_ICMP = 3;

	public int proto = PROTO_ANY;
	public int from = 0;
	public int to = 0;

	/**
	 * Reversed bounds are swapped, so (80, 20, PROTO_TCP) stores 20-80; the protocol is stored
	 * unchecked.
	 */
	public SPPortRange(int from,int to,int proto){
		this.proto = proto;
		if(from>to) {
			this.from = to;
			this.to = from;
		}else {
			this.from = from;
			this.to = to;
		}
	}

	public SPPortRange(){
		this(0,0,PROTO_ANY);
	}

	@Override
	public int compareTo(SPPortRange ior) {
		if(this.from == ior.from){
			if(this.to<ior.to){
				return -1;
			}else if( this.to == ior.to){
				return 0;
			}else{
				return 1;
			}
		}else{
			if(this.from<ior.from){
				return -1;
			}
			else{
				return 1;
			}
		}
	}

	public String toString(){
		StringBuilder sb = new StringBuilder();
		// Codes without a case print as "any", so (20, 80, 7) gives "any:20-80;".
		switch(proto){
		case PROTO_TCP:
			sb.append("tcp");
			break;
		case PROTO_UDP:
			sb.append("udp");
			break;
		case PROTO_ICMP:
			sb.append("icmp");
			break;
		case PROTO_ANY:
		default:
			sb.append("any");
			break;
		}

		return sb.append(":").append(from).append("-").append(to).append(";").toString();
	}
}
