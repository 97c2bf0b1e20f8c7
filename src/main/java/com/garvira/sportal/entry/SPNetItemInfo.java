/*
 * Reads the kernel socket tables under /proc/self/net and turns each line into an entry with
 * protocol, remote address and port, state and owning uid. It then looks up a package name and a
 * running process id for each uid. parse splits one table line by whitespace, and parseIP turns
 * the hex address into text. Entries order by uid through compareTo.
 */
package com.garvira.sportal.entry;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * type define of '/proc/net' or '/proc/self/net' file item
 */
public class SPNetItemInfo implements Comparable<SPNetItemInfo> {
    /**
     * Order matches the PROTOCOL_ codes, so PROTOCOLS[PROTOCOL_UDP] is "udp".
     */
    public static final String[] PROTOCOLS = new String[]{"tcp", "tcp6", "udp", "udp6", "raw", "raw6"};
    /**
     * Indexed by the STATE_ codes, so STATES[state] names a parsed state; for example, hex "0A"
     * parses to 10, TCP_LISTEN.
     */
    public static final String[] STATES = new String[]{"ERROR_STATUS","TCP_ESTABLISHED","TCP_SYN_SENT","TCP_SYN_RECV",
            "TCP_FIN_WAIT1","TCP_FIN_WAIT2","TCP_TIME_WAIT","TCP_CLOSE","TCP_CLOSE_WAIT","TCP_LAST_ACK",
            "TCP_LISTEN","TCP_CLOSING"};

    public static int PROTOCOL_TCP = 0;
    public static int PROTOCOL_TCP6 = 1;
    public static int PROTOCOL_UDP = 2;
    public static int PROTOCOL_UDP6 = 3;
    public static int PROTOCOL_RAW = 4;
    public static int PROTOCOL_RAW6 = 5;
    
    public static final int STATE_ERROR_STATUS = 0;
    public static final int STATE_TCP_ESTABLISHED = 1;
    public static final int STATE_TCP_SYN_SENT = 2;
    public static final int STATE_TCP_SYN_RECV = 3;
    public static final int STATE_TCP_FIN_WAIT1 = 4;
    public static final int STATE_TCP_FIN_WAIT2 = 5;
    public static final int STATE_TCP_TIME_WAIT = 6;
    public static final int STATE_TCP_CLOSE = 7;
    public static final int STATE_TCP_CLOSE_WAIT = 8;
    public static final int STATE_TCP_LAST_ACK = 9;
    public static final int STATE_TCP_LISTEN = 10;
    public static final int STATE_TCP_CLOSING = 11;

    public int protocol = PROTOCOL_TCP;
    public String rem_ip = "";
    public int rem_port = 0;
    /**
     * -1 marks an entry whose state was never parsed; parse always overwrites it.
     */
    public int state = -1;
    public int uid = 0; //app uid
    public int pid = 0;
    public String pkgname = "";

    public SPNetItemInfo() {
    }

	/**
	 * @return connections of this process, excluding listening sockets and those without a remote address
	 */
	public static List<SPNetItemInfo> loadNetConnList(Context context, boolean all) {
    	List<SPNetItemInfo> dstList = new ArrayList<SPNetItemInfo>();
		String[] plfs = new String[] {"tcp", "tcp6"};
		if (all) plfs = new String[] {"tcp", "tcp6", "udp", "udp6", "raw", "raw6"};
		for (String plf:plfs) {
			// A file that cannot be read yields an empty string, which splits into one element
			// that the loop skips as the header, so that protocol adds nothing.
			String[] lines = new String(readFile("/proc/self/net/" + plf)).split("\n");
			// first line is the header
			for (int i=1;i<lines.length; i++) {
				SPNetItemInfo item = parse(plf, lines[i]);
				// The remote address check relies on parseIP giving "0.0.0.0" for an unspecified
				// address, which also applies to tcp6 lines.
				if (item.state != STATE_TCP_LISTEN && !item.rem_ip.equals("0.0.0.0")) dstList.add(item);
			}
		}

    	//get application info from net.uid
		PackageManager pkgMgr = context.getPackageManager();
        // If getRunningAppProcesses returns null, addAll throws; the catch then leaves the list
        // empty and every pid stays 0.
        ActivityManager am = (ActivityManager)context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> alistProcesses = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        try {
            alistProcesses.addAll(am.getRunningAppProcesses());
        } catch (Throwable e) {}
    	for (SPNetItemInfo item:dstList) {
    	    // pid comes from the first running process whose name equals the package name; with no
    	    // match it stays 0.
    	    try { item.pkgname = pkgMgr.getNameForUid(item.uid);
    		} catch (Throwable e) {}
    		for (ActivityManager.RunningAppProcessInfo pi: alistProcesses) {
        		if (pi.processName != null && pi.processName.equals(item.pkgname)) {
                    item.pid = pi.pid;
                    break;
                }
    		}
    	}

		return dstList;
    }

    /**
     * Protocol names are matched ignoring case; an unknown name leaves the default PROTOCOL_TCP.
     */
    public static SPNetItemInfo parse(String strProtocol, String strItem) {
        SPNetItemInfo stInfo = new SPNetItemInfo();
        if ("tcp".equalsIgnoreCase(strProtocol)) {
        	stInfo.protocol = PROTOCOL_TCP;
        } else if ("tcp6".equalsIgnoreCase(strProtocol)) {
        	stInfo.protocol = PROTOCOL_TCP6;
        } else if ("udp".equalsIgnoreCase(strProtocol)) {
        	stInfo.protocol = PROTOCOL_UDP;
        } else if ("udp6".equalsIgnoreCase(strProtocol)) {
        	stInfo.protocol = PROTOCOL_UDP6;
        } else if ("raw".equalsIgnoreCase(strProtocol)) {
        	stInfo.protocol = PROTOCOL_RAW;
        } else if ("raw6".equalsIgnoreCase(strProtocol)) {
        	stInfo.protocol = PROTOCOL_RAW6;
        }
        //sl  local_addr remote_addr st tx_queue rx_queue tr tm->when retrnsmt   uid  timeout inode
        //0: 0100007F:6B14 00000000:0000 07 00000000:00000000 00:00000000 00000000 10123        0 9539428 1 0000000000000000 100 0 0 10 0
        strItem = strItem.trim();
    	// After the split, field 0 is the slot, 1 the local address, 2 the remote address, 3 the
    	// state and 7 the uid.
    	String[] fields = strItem.split("\\s+");
    	String[] ipPort = fields[2].split("\\:");
        stInfo.rem_ip = parseIP(ipPort[0]);
        // Port is hex, so "6B14" gives 27412; the mask keeps it in 0..65535.
        stInfo.rem_port = (Integer.parseInt(ipPort[1], 16)) & 0xFFFF;
    	stInfo.state = Integer.parseInt(fields[3], 16);
    	// The uid column is decimal, unlike the address, port and state columns.
    	stInfo.uid = Integer.parseInt(fields[7]);

        return stInfo;
    }

    //localaddr&remotaddr: the ip is invertsed, such as remoteaddr "00000000" means the 0.0.0.0.
    public static String parseIP(final String strIP) {
        // A native IPv6 address is decoded in full; otherwise only the last 8 hex digits are
        // decoded, and the lowest byte is printed first, so "0100007F" gives 127.0.0.1.
        if (strIP.length() == 32 && !strIP.toUpperCase().startsWith("0000000000000000FFFF0000")
                && !strIP.equals("00000000000000000000000000000000")) {
            StringBuilder v6 = new StringBuilder();
            for (int w = 0; w < 4; w++) {
                String word = strIP.substring(w * 8, w * 8 + 8);
                if (w > 0) v6.append(":");
                // Each 8-digit word holds 32 bits in little-endian byte order, so it is reversed
                // byte by byte. For example, word "B80D0120" prints as "2001" from its upper two
                // bytes and "db8" from its lower two. Groups print without leading zeros and with
                // no "::" shortening.
                v6.append(Integer.toHexString(Integer.parseInt(word.substring(6, 8) + word.substring(4, 6), 16)));
                v6.append(":");
                v6.append(Integer.toHexString(Integer.parseInt(word.substring(2, 4) + word.substring(0, 2), 16)));
            }
            return v6.toString();
        }
        // An IPv4-mapped tcp6 address ends with its IPv4 word, so taking the last 8 digits prints
        // it as dotted IPv4.
        long intI = Long.parseLong(strIP.substring(strIP.length()-8), 16);//strIP.length() >= 8
        StringBuilder buffer = new StringBuilder();
        for (int i=0; i<4; i++) {
            long nth = intI & 0xFF;
            if (i > 0) buffer.append(".");
            buffer.append(String.valueOf(nth));
            intI = intI >> 8;
        }
        return buffer.toString();
    }

    private static byte[] readFile(String strPath) {
    	ByteArrayOutputStream osBuffer = new ByteArrayOutputStream();
    	InputStream is = null;
		try {
			is = new FileInputStream(strPath);
			byte[] buffer = new byte[1024];
			int len = 0;
			while (-1 != (len = is.read(buffer))) {
				osBuffer.write(buffer, 0, len);
			}
			is.close();
		} catch (Exception e) { 
		} finally {
			try {
				if (is != null) is.close();
			} catch (Exception e) {}
		}
		// Bytes read before an error are still returned; a file that cannot be opened gives an
		// empty array.
		return osBuffer.toByteArray();
    }

	@Override
	public int compareTo(SPNetItemInfo another) {
		// Orders by uid only, so entries of the same uid compare equal whatever their address,
		// port or state.
		return (uid < another.uid) ? -1 : ((uid == another.uid) ? 0 : 1);
	}

}
