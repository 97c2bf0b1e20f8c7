/*
 * Android networking helpers. Connectivity and Wi-Fi state come from ConnectivityManager. The
 * Wi-Fi MAC is read from WifiManager, with a fallback to the wlan0 interface. Other helpers
 * validate phone-number strings, build InetAddress values without DNS, swap int byte order, and
 * summarise active networks into SPNetworkInfo flag bits. MAC results are normalised to upper case
 * with dashes, and failures are swallowed into defaults. isNetworkAvailable keeps its last answer
 * in a static AtomicBoolean shared by all callers.
 */
package com.garvira.comm.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.NetworkOnMainThreadException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garvira.PLog;
import com.garvira.comm.entry.SPNetworkInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SPNetUtil
{
	/**
	 * isEmptyWifiMAC treats both values as "no MAC"; EMPTY_MAC_ADDRESS1 is also the final fallback
	 * returned by getWifiMac.
	 */
	private static final String EMPTY_MAC_ADDRESS1 = "00-00-00-00-00-00";
	private static final String EMPTY_MAC_ADDRESS2 = "02-00-00-00-00-00";
	/**
	 * Reflective handles to private InetAddress fields, looked up once in the static block; a
	 * field stays null if its lookup fails.
	 */
	private static Field f_ipaddress;
	private static Field f_hostName;

	static
	{
		try
		{
			f_ipaddress = InetAddress.class.getDeclaredField("ipaddress");
			f_ipaddress.setAccessible(true);

			f_hostName = InetAddress.class.getDeclaredField("hostName");
			f_hostName.setAccessible(true);
		}
		catch (Exception excp)
		{
		}
	}

	public static boolean isEmptyWifiMAC(String macAddress)
	{
		// The comparison is exact, so a colon-separated or lower-case MAC is not recognised;
		// getWifiMac normalises before calling this.
		return TextUtils.isEmpty(macAddress) || EMPTY_MAC_ADDRESS1.equals(macAddress)
				|| EMPTY_MAC_ADDRESS2.equals(macAddress);
	}

	public static void networkOnMainThreadException()
	{
		// Guard for callers about to do blocking I/O: throws the platform exception when invoked
		// on the main looper thread.
		if (SPSystemUtil.isRunInMainThread())
		{
			throw new NetworkOnMainThreadException();
		}
	}


	/**
	 * 从URL中取得端口，如果没有显示在URL中，不同协议取不同
	 */
	public static int getURLPort(URL url)
	{
		return url.getPort() > 0 ? url.getPort() : url.getProtocol().equalsIgnoreCase("https") ? 443 : 80;
	}

	/**
	 * Holds the last computed result; when context is null, the previous value (initially true) is
	 * returned unchanged.
	 */
	private static AtomicBoolean isAvailable = new AtomicBoolean(true);

	//@formatter:off
	public static boolean isNetworkAvailable(Context context)
	{
		try
		{
			if (context != null)
			{
				ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo[] info = mgr.getAllNetworkInfo();
				// Reset before scanning so it ends true only if some network reports connected; an
				// exception during the lookup forces true.
				isAvailable.set(false);
				if(info != null)
					for (int i=0; i<info.length; i++)
						if(info[i].isConnected())
						{ isAvailable.set(true); break; }
			}
		}
		catch (Exception excp)
		{ isAvailable.set(true); }
		return isAvailable.get();
	}
	//@formatter:on

	public static boolean isWifiAvailable(Context context)
	{
		try
		{
			ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] info = mgr.getAllNetworkInfo();
			if (info != null)
			{
				for (int i = 0; i < info.length; i++)
				{
					if (info[i].isConnected() && info[i].getType() == ConnectivityManager.TYPE_WIFI)
					{
						return true;
					}
				}
				// No connected Wi-Fi was found; a null array or an exception also gives false.
				return false;
			}
		}
		catch (Exception excp)
		{
		}
		return false;
	}

	public static String getWifiMac(Context context)
	{
		String sMac = null;
		try
		{
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm.getConnectionInfo();
			sMac = info.getMacAddress();
			// Normalised to dash-separated upper case, so isEmptyWifiMAC and getMacAddr output
			// share one format.
			sMac = sMac.replace(':', '-').toUpperCase(Locale.ENGLISH);
		}
		catch (Exception exp)
		{
		}
		if (isEmptyWifiMAC(sMac))
		{
			// Fallback when the framework returns nothing or a placeholder value; it also runs
			// after an exception, since sMac then stays null.
			sMac = getMacAddr();
		}
		if (isEmptyWifiMAC(sMac))
		{
			sMac = EMPTY_MAC_ADDRESS1;
		}
		return sMac;
	}

	/*
	 * 通过wlan0网卡的硬件地址获取wifimac
	 */
	private static String getMacAddr()
	{
		try
		{
			// Only the interface named wlan0 is examined, and the first match decides the result.
			// It returns "" when that interface has no hardware address, and EMPTY_MAC_ADDRESS1
			// when no match is found or enumeration fails.
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all)
			{
				if (!nif.getName().equalsIgnoreCase("wlan0"))
					continue;

				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null)
				{
					return "";
				}

				StringBuilder res1 = new StringBuilder();
				for (byte b : macBytes)
				{
					// Each byte becomes two hex digits and a dash: {0x0A,0x1B} gives "0A-1B-"
					// before the trailing dash is removed.
					res1.append(String.format("%02X-", b & 0xFF));
				}

				if (res1.length() > 0)
				{
					res1.deleteCharAt(res1.length() - 1);
				}
				return res1.toString().replace(':', '-').toUpperCase(Locale.ENGLISH);
			}
		}
		catch (Exception ex)
		{
		}
		return EMPTY_MAC_ADDRESS1;
	}

	/**
	 * Check if a string is a phone number. Including 1) mobile number ; 2)local
	 * phone number such as "021-xxxxxx".
	 */
	public static boolean isPhoneNum(String num)
	{
		if (!TextUtils.isEmpty(num))
		{
			// Keeps only digits and dashes. Example: "(021) 1234-5678" becomes "0211234-5678"; the
			// mobile check sees "02112345678", and the landline check sees the dashed form.
			num = num.replaceAll("[^0-9\\-]", ""); // remove all the invalid
			// characters

			return isMobile(num.replaceAll("[\\-]", "")) || isPhone(num);
		}
		return false;
	}

	public static boolean isMobile(String mobile)
	{
		// Matches eleven digits starting with 1 whose second character is 3, 4, 5, 7, 8, or a
		// literal comma, since the comma sits inside the class. The pattern is compiled on every
		// call.
		Pattern p1 = Pattern.compile("^[1][3,4,5,7,8][0-9]{9}$"); // 验证手机号
		Matcher m = p1.matcher(mobile);
		return m.matches();
	}

	public static boolean isPhone(String phone)
	{
		Pattern p1 = Pattern.compile("^[0][1-9]{2,3}-[0-9]{5,10}$"); // 验证带区号的
		Pattern p2 = Pattern.compile("^[1-9]{1}[0-9]{5,8}$"); // 验证没有区号的
		// Strings longer than 9 characters must carry an area code and a dash; shorter ones are
		// checked as bare local numbers of 6 to 9 digits starting with a non-zero digit. Example:
		// "021-12345" has 9 characters, so it goes to p2 and fails.
		if (phone.length() > 9)
		{
			Matcher m = p1.matcher(phone);
			return m.matches();
		}
		else
		{
			Matcher m = p2.matcher(phone);
			return m.matches();
		}
	}


	/**
	 * 根据字符串IP地址，建立主机IPv4地址InetAddress <br>
	 *   主机名不进行域名解析，直接指定的主机名
	 */
	public static InetAddress buildInet4Address(String hostName, String ipAddress)
	{
		try
		{
			// Each dotted part is parsed and cast to a byte, so "192" becomes -64 as getByAddress
			// expects. Any parse or address-length failure returns null.
			String[] ips = ipAddress.split("\\.");
			byte[] bs = new byte[ips.length];
			for (int i = 0; i < ips.length; i++)
			{
				bs[i] = (byte) Integer.parseInt(ips[i]);
			}
			// hostName is attached as given, with no name resolution.
			return InetAddress.getByAddress(hostName, bs);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	/**
	* 主机字节顺序转换至网络字节顺序
	*/
	public static int htonl(int v)
	{
		// On little-endian hosts the bytes are swapped, so 0x01020304 becomes 0x04030201; on
		// big-endian hosts the value is unchanged. ntohl performs the same operation, since the
		// swap is its own inverse.
		if(!ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN))
			v = Integer.reverseBytes(v);
		return v;
	}
	
	/**
	* 网络字节顺序转换至主机字节顺序
	*/
	public static int ntohl(int v)
	{
		if(!ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN))
			v = Integer.reverseBytes(v);
		return v;
	}


/**
 * 获取通话的相关信息
 */
public static String getPhoneInfo(Context context)
{
	// Each getter is appended as "\nName = value"; if one throws, the lines gathered so far are
	// returned.
	StringBuilder buf = new StringBuilder();
	try
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		buf.append("\nDeviceId(IMEI) = " + tm.getDeviceId());
		buf.append("\nDeviceSoftwareVersion = " + tm.getDeviceSoftwareVersion());
		buf.append("\nLine1Number = " + tm.getLine1Number());
		buf.append("\nNetworkCountryIso = " + tm.getNetworkCountryIso());
		buf.append("\nNetworkOperator = " + tm.getNetworkOperator());
		buf.append("\nNetworkOperatorName = " + tm.getNetworkOperatorName());
		buf.append("\nNetworkType = " + tm.getNetworkType());
		buf.append("\nPhoneType = " + tm.getPhoneType());
		buf.append("\nSimCountryIso = " + tm.getSimCountryIso());
		buf.append("\nSimOperator = " + tm.getSimOperator());
		buf.append("\nSimOperatorName = " + tm.getSimOperatorName());
		buf.append("\nSimSerialNumber = " + tm.getSimSerialNumber());
		buf.append("\nSimState = " + tm.getSimState());
		buf.append("\nSubscriberId(IMSI) = " + tm.getSubscriberId());
		buf.append("\nVoiceMailNumber = " + tm.getVoiceMailNumber());
	}
	catch (Exception exp)
	{
	}
	return buf.toString();
}

//@formatter:off
/**
 * 汇总当前连接的网络类型：1为wifi，移动网络按运营商标记，0x100为未知，无网络时返回256
 */
public static int getActiveNetInfo(Context context)
{
	// Flags from every connected or connecting network are ORed together, so Wi-Fi plus mobile
	// yields both bits.
	int res = 0;
	try
	{
		NetworkInfo[] info = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();
		if(info != null)
			for (int i=0; i<info.length; i++)
				if(info[i].getState() == NetworkInfo.State.CONNECTED
				|| info[i].getState() == NetworkInfo.State.CONNECTING)
				{
					if(info[i].getType() == ConnectivityManager.TYPE_WIFI)
					{
						res |= SPNetworkInfo.NET_TYPE_WIFI;
					}
					else if(info[i].getType() == ConnectivityManager.TYPE_MOBILE)
					{
						try
						{
							// A mobile network is tagged by SPNetworkInfo.parseCarrier from the
							// IMSI. A null IMSI adds no bit, and a failure adds NET_TYPE_OTHER.
							String imsi = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
							PLog.v("IMSI=%s", imsi);
							if(imsi!=null)
								res |= SPNetworkInfo.parseCarrier(imsi);
						}
						catch(Exception excp)
						{
							PLog.v(excp);
							res |= SPNetworkInfo.NET_TYPE_OTHER;
						}
					}
					else
					{
						res |= SPNetworkInfo.NET_TYPE_OTHER;
					}
				}
	}
	catch(Exception excp)
	{
		PLog.v(excp);
	}
	// When no bit is set (no active network, or the lookup failed), the result is NET_TYPE_OTHER
	// rather than 0.
	return res==0?SPNetworkInfo.NET_TYPE_OTHER:res;
}
//@formatter:on

}
