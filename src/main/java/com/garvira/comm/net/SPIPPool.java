/*
 * Keeps IPv4 addresses as long values in a list of inclusive ranges, minus any exclusion ranges,
 * and turns that list into CIDR routes. Ranges come in through the push methods, where each
 * exclusion splits an incoming range; combine then sorts the list and merges ranges that overlap
 * or touch. containtsIP depends on the sorted order combine leaves, so combine should follow the
 * last push. setExclusions affects only later pushes, not ranges already in the pool.
 */
package com.garvira.comm.net;

import com.garvira.comm.utils.SPIPUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * IP 地址池计算工具类，点对范围表示形式
 */
public class SPIPPool {
	
	public static final long LOOPBACK_MIN =0x7f000000L;
	public static final long LOOPBACK_MAX =0x7fffffffL;
	public static final long MULTICAST_MIN = 0xe0000000L;
	public static final long MULTICAST_MAX = 0xefffffffL;

	private List<SPIPRange> pool=new ArrayList<SPIPRange>();
	private List<SPIPRange> exclusions = new ArrayList<SPIPRange>();

	/**
	 * 由回环地址段和组播地址段组成的地址池
	 */
	public static SPIPPool exclusionPool(){
		SPIPPool tmpPool=new SPIPPool();
		tmpPool.pushIPRange(SPIPPool.LOOPBACK_MIN,SPIPPool.LOOPBACK_MAX);
		tmpPool.pushIPRange(SPIPPool.MULTICAST_MIN,SPIPPool.MULTICAST_MAX);
		return tmpPool.combine();
	}

	/**
	 * 获取IPRanges
	 */
	public List<SPIPRange> getIPRanges(){
		// Returns the internal list itself, so a caller's changes change the pool.
		return this.pool;
	}

	public void clear() {
		// Only the pool is cleared; exclusions stay in force for later pushes.
		this.pool.clear();
	}
	
	/**
	 * 设置地址排除范围
	 */
	public SPIPPool setExclusions(List<SPIPRange> exclusions) {
		this.exclusions.clear();
		if(exclusions != null) {
			this.exclusions.addAll(exclusions);
		}
		return this;
	}
	
	/**
	 * 加入单个地址
	 * @param ip 地址
	 */
	public SPIPPool pushIP(String ip) {
		long address=SPIPUtil.ipToLong(ip);
		return this.pushIP(address);
	}
	
	/**
	 * 加入单个地址
	 */
	public SPIPPool pushIP(long ipVal) {
		return pushIPRange(ipVal, ipVal);
	}

	/**
	 * 加入IP段地址
	 * @param startIP 起始IP
	 * @param endIP 结束IP
	 */
	public SPIPPool pushIPRange(String startIP, String endIP) {
		long begin = SPIPUtil.ipToLong(startIP);
		long end = SPIPUtil.ipToLong(endIP);
		
		return pushIPRange(begin, end);
	}
	
	//通过IP子网掩码的方式来加入范围
	public SPIPPool pushIPMask(String ip, String mask) {
		long ipVal = SPIPUtil.ipToLong(ip);
		long maskVal = SPIPUtil.ipToLong(mask);
		
		return pushIPRange(SPIPUtil.getStartAddress(ipVal, maskVal),
				SPIPUtil.getEndAddress(ipVal, maskVal));
	}

	/**
	 * 加入IP段地址
	 * @param beginIP 开始IP的long值
	 * @param endIP 结束IP的long值
	 */
	public SPIPPool pushIPRange(long beginIP,long endIP){
		// Negative starts, including the -1 that combine uses to mark merged ranges, and reversed
		// ranges are dropped without notice.
		if(beginIP < 0 || beginIP > endIP) {
			return this;
		}
		
		// Only the first intersecting exclusion is handled here; the two recursive pushes check
		// the rest. An exclusion of 10-20 turns a push of 5-30 into 5-9 and 21-30; if the
		// exclusion covers the start, the left call gets begin above end and adds nothing.
		for(SPIPRange exclude : exclusions) {
			if(exclude.isIntersecting(beginIP, endIP)) {
				//切分区间，成左右两段
				pushIPRange(beginIP, exclude.start-1);//左
				pushIPRange(exclude.end+1, endIP);//右
				return this;
			}
		}
		
		pool.add(new SPIPRange(beginIP, endIP));
		return this;
	}

	/**
	 * 合并Ip地址段
	 */
	public SPIPPool combine() {
		// Sorting by start lets the inner loop stop at the first range that neither overlaps nor
		// touches range i. The list holds the same objects as pool, so merges edit them in place.
		List<SPIPRange> sorted = new ArrayList<SPIPRange>(pool);
		Collections.sort(sorted);

		for (int i = 0; i < sorted.size();i++){
			for (int j = i+1; j < sorted.size(); j++) {
				// Ranges already merged carry -1 and are skipped.
				if(sorted.get(j).start>=0 && sorted.get(i).end>=0){
					// Because of end+1, touching ranges merge as well: 1-5, 6-9 and 20-30 become
					// 1-9 and 20-30.
					if ((sorted.get(i).end+1)<sorted.get(j).start) {
						break;
					}

					//合并到前一段，并把后一段标记为废弃
					sorted.get(i).end=Math.max(sorted.get(i).end,sorted.get(j).end);
					SPIPRange temp = sorted.get(j);
					sorted.get(j).end = -1;
					temp.start = -1;
				}
			}
		}

		pool.clear();
		for (SPIPRange fixed : sorted) {
			if(fixed.start>=0){//避免把废弃对象再次加入
				pool.add(fixed);
			}
		}
		
		return this;
	}

	/**
	 * 生成路由表
	 */
	public List<SPIPCIDR> makeRouteTable(){
		// Each range is passed with the shared list to SPIPUtil.ipRangeToCIDR, and the list is
		// returned in pool order.
		List<SPIPCIDR> cidrs=new ArrayList<SPIPCIDR>();

		for(SPIPRange range : pool) {
			SPIPUtil.ipRangeToCIDR(cidrs, range.start, range.end);
		}
		
		return cidrs;
	}

	/**
	 * 判断是否存在IP
	 */
	public boolean containtsIP(long val){
		for(SPIPRange range : pool) {
			if(range.containts(val)) {
				return true;
			}

			//放这里效率高点
			if(val < range.start){
				return false;
			}
		}

		return false;
	}

	@Override
	public String toString(){
		// Each range is written as two dotted addresses followed by a comma, the last range
		// included.
		StringBuilder sb=new StringBuilder("SPIPPool[");
		for(SPIPRange range : pool) {
			sb.append(SPIPUtil.longToIP(range.start));
			sb.append("-");
			sb.append(SPIPUtil.longToIP(range.end));
			sb.append(",");
		}
		return sb.append("]").toString();
	}
	
}
