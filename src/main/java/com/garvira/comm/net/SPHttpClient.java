/*
 * Opens HTTP and HTTPS connections, optionally through a local proxy, and turns the response
 * headers into an SPHttpResponse. Every request first goes through pretreatmentConn, which sets
 * the timeouts, the proxy choice and the TLS setup; the calling method then adds its own request
 * settings, connects and calls parseResponseHeader to fill in the code, length, charset and
 * filename. download leaves the connection open for the caller to read and disconnect, while
 * getPage and post disconnect themselves. A static synchronized map holds cookies that buildCookie
 * joins into a Cookie request header.
 */
package com.garvira.comm.net;

import android.annotation.SuppressLint;
import android.os.Build;

import com.garvira.PLog;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.sportal.jni.SPLibBridge;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * http/https客户端封装类
 */
public class SPHttpClient {
	/**
	 * Both timeouts are in milliseconds, the unit HttpURLConnection takes.
	 */
	public static final int TIMEOUT_CONN = 8000;
	public static final int TIMEOUT_READ = 8000;
	
	//保存当前网站的cookie
	private static Map<String, String> cookies =
			Collections.synchronizedMap(new HashMap<String, String>());
	
	/**
	 * 文件下载
	 */
	public static SPHttpResponse download(String url, long ifModifiedSince,
			long rangeBegin, long rangeEnd) {
		SPHttpResponse httpRsp = new SPHttpResponse();
		httpRsp.url = url;
		
		try {
			pretreatmentConn(httpRsp, url);
			
			//开启HTTP Head分段请求，返回PartialContent
			if(rangeBegin > 0) {
				String rangeVal = "bytes=" + rangeBegin + "-" + rangeEnd;
				httpRsp.conn.setRequestProperty("Range", rangeVal);
			}
			
			// Only a positive time is sent; a 304 reply then makes SPHttpResponse.isModified
			// return false.
			if(ifModifiedSince > 0) {
				httpRsp.conn.setIfModifiedSince(ifModifiedSince);
			}
			
			httpRsp.conn.connect();
			
			return parseResponseHeader(httpRsp, httpRsp.conn);
		} catch (Exception e) {
		}
		
		return httpRsp;
	}
	
	/**
	 * 向服务器发送指定数据
	 */
	public static void post(String url, String data) {
		SPHttpResponse httpRsp = new SPHttpResponse();
		httpRsp.url = url;
		
		try {
			pretreatmentConn(httpRsp, url);
			
			httpRsp.conn.setRequestMethod("POST");
			httpRsp.conn.setDoOutput(true); 
			
			// connect() has to follow setRequestMethod and setDoOutput, because HttpURLConnection
			// rejects those settings once it is connected.
			httpRsp.conn.connect();
			httpRsp.conn.getOutputStream().write(data.getBytes());
			httpRsp.conn.getOutputStream().flush();
			httpRsp.conn.getOutputStream().close();
			
			parseResponseHeader(httpRsp, httpRsp.conn);

			httpRsp.conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 请求指定网页，返回该网页数据
	 */
	public static String getPage(String url) {
		long readBytes = 0;
		InputStream in = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SPHttpResponse httpRsp = download(url, 0, 0, 0);
		
		if(httpRsp.isOK()) {
			try {
				byte[] buffer = new byte[1024 * 100];
				in = httpRsp.conn.getInputStream();
				
				// The loop is left through the break, once read() returns 0 or -1 at end of
				// stream; each chunk is up to 100 KB.
				while(readBytes < httpRsp.contentLength
					|| httpRsp.contentLength < 1) {
					int len = in.read(buffer);
					if(len <= 0) {
						break;
					}
					
					out.write(buffer, 0, len);
				}
				
				// Closing and disconnecting here release the connection that download left open.
				httpRsp.conn.getInputStream().close();
				httpRsp.conn.disconnect();
			} catch (Exception e) {
			}
		}
		
		return out.toString();
	}
	
	/**
	 * 连接预处理
	 */
	@SuppressLint("TrulyRandom")
	private static void pretreatmentConn(SPHttpResponse httpRsp, String url)
			throws Exception {
		if(!SPLibBridge.isNetHooking()) {
			InetSocketAddress saddr
				= new InetSocketAddress("127.0.0.1", SPLibBridge.getProxyPort());
			Proxy proxy = new Proxy(Proxy.Type.HTTP, saddr);
			
			httpRsp.conn = (HttpURLConnection) new URL(url).openConnection(proxy);
		}
		else {
			httpRsp.conn = (HttpURLConnection) new URL(url).openConnection();
		}
		
		httpRsp.conn.setConnectTimeout(TIMEOUT_CONN);
		httpRsp.conn.setReadTimeout(TIMEOUT_READ);
		
		httpRsp.conn.setRequestProperty("Connection", "Keep-Alive");
		
		//针对https的特殊处理
		if(url.startsWith("https")) {
			HttpsURLConnection httpsConn = (HttpsURLConnection) httpRsp.conn;
			TrustManager[] trustAllCerts = new TrustManager[] { new KPX509TrustManager() };
			// API levels below 9 request "TLS" and later ones "SSL"; the name goes straight to
			// SSLContext.getInstance.
			String alg = (Build.VERSION.SDK_INT < 9) ? "TLS" : "SSL";
			SSLContext sslContext = SSLContext.getInstance(alg);
			sslContext.init(null, trustAllCerts, new SecureRandom());

			SSLSocketFactory sslFactory = sslContext.getSocketFactory();
			httpsConn.setSSLSocketFactory(sslFactory);
			httpsConn.setHostnameVerifier(new KPHostnameVerifier());
		}
	}
	
	//依据已经有的cookie组合生成一条新的cookie
	private static void buildCookie(HttpURLConnection conn) {
		if(conn != null) {
			StringBuilder cookieVal = new StringBuilder();
			
			// The map is synchronized per call, but iterating it still needs this lock to keep
			// other threads from changing it mid-loop.
			synchronized(cookies) {
				Iterator<Entry<String, String>> iterator = cookies.entrySet().iterator();
				while(iterator.hasNext()) {
					Entry<String, String> entry = iterator.next();
					cookieVal.append(entry.getKey());
					
					if(entry.getValue().length() > 0) {
						cookieVal.append("=").append(entry.getValue());
					}
					
					cookieVal.append("; ");
				}
			}
			
			String cookie = cookieVal.toString().trim();
			if(cookie.length() > 0) {
				conn.setRequestProperty("Cookie", cookie);
			}
		}
	}
	
	/**
	 * 获取连接相关信息
	 */
	private static SPHttpResponse parseResponseHeader(SPHttpResponse httpRsp,
												HttpURLConnection conn) {
		if(httpRsp == null) {
			httpRsp = new SPHttpResponse();
		}
		
		httpRsp.conn = conn;
		
		try {
			httpRsp.code = conn.getResponseCode();
		} catch (Exception e) {
			PLog.i(e);
		}
		
		httpRsp.lastModified = conn.getLastModified();
		httpRsp.contentLength = conn.getContentLength();
		
		// charset becomes "UTF-8" only when the Content-Type mentions utf-8 in any letter case;
		// otherwise it keeps its earlier value.
		if(conn.getContentType().toLowerCase(Locale.ENGLISH).indexOf("utf-8") >= 0) {
			httpRsp.charset = "UTF-8";
		}
		
		// Indexes start at 1 because HttpURLConnection may report the status line at index 0 with
		// a null key, which would end the loop at once; the loop stops at the first index that has
		// no key.
		int idx = 1;
		while(true) {
			String key = conn.getHeaderFieldKey(idx);
			if(key == null) {
				break;
			}
			
			String val = conn.getHeaderField(idx);
			
			// Only Content-Disposition headers are used, and a later one overwrites the filename
			// taken from an earlier one.
			if(key.equalsIgnoreCase("Content-Disposition")) {
				parseFilename(httpRsp, val);
			}
			
			idx++;
		}
		
		return httpRsp;
	}
	
	/**
	 * 从Content头里获取文件名
	 */
	private static void parseFilename(SPHttpResponse httpRsp, String content) {
		System.out.println("SPHttpClient parseFilename "+content);
		String[] prop = content.split(";");
		
		for(String str : prop) {
			str = str.trim();
			
			if(str.startsWith("filename=")) {
				String name = str.substring("filename=".length());
				// A value of three characters or fewer, quotes included, is ignored: filename="a"
				// leaves filename unchanged.
				if(name.length()<=3) {
					return;
				}
				
				httpRsp.filename = name.replaceAll("\"", "");
		        
		        try {
		        	// The header text is turned back into its raw bytes with ISO-8859-1, then
		        	// decoded as UTF-8 when SPStringUtil.isUTF8 accepts them and as GBK otherwise,
		        	// so names sent as raw bytes come out in their own charset.
		        	byte[] bytes = httpRsp.filename.getBytes("ISO-8859-1");
		        	String charset = SPStringUtil.isUTF8(bytes) ? "UTF-8" : "GBK";
		        	httpRsp.filename = new String(bytes, charset);

		            // Only a name containing "?" is replaced from the URL query; with no URL or no
		            // "?", the decoded name stays.
		            if(null == httpRsp.url
	            		|| httpRsp.filename.indexOf("?") < 0) {
		            	return;
		            }
		            
			        // Parameters are scanned from last to first, and the first GBK-decoded value
			        // with a "." after its first character wins: "?id=7&name=report.pdf" gives
			        // "report.pdf". A URL without a query makes getQuery return null; the
			        // exception is logged and the decoded name stays.
			        String[] arrParam = new URL(httpRsp.url).getQuery().split("&");
			        
			        for(int i = (arrParam.length - 1); i >= 0; i--) {
			        	try {
			                int index = arrParam[i].indexOf("=");
			                if (index >= 0) {
			                	String tmpName = URLDecoder.decode(arrParam[i].substring(index + 1), "GBK");
			                    if(tmpName.indexOf(".") > 0) {
			                    	httpRsp.filename = tmpName;
			                    	break;
			                    }
			                }
			        	} catch (Exception e) {
			        		continue;
			        	}
			        }
		        }
		        catch(Exception e) {
		        	PLog.v(e);
		        }
		        
		        return;
			}
			else if(str.startsWith("filename*=")) {
				// The name starts after the first "''" found at or after index 10, the length of
				// "filename*=". So filename*=UTF-8''report%20v2.pdf gives "report v2.pdf" once
				// decoded. Without "''", indexOf gives -1 and the text from index 1 is kept. A
				// decoding failure keeps the undecoded text.
				httpRsp.filename = str.substring(str.indexOf("''", 10) + 2);
				try {
					httpRsp.filename = URLDecoder.decode(httpRsp.filename, "UTF-8");
				}
				catch(Exception e){}
				
				return;
			}
		}
	}
	
	//使用系统默认信任库校验证书
	public static class KPX509TrustManager implements X509TrustManager {
		private final X509TrustManager platform = defaultTrustManager();

		private static X509TrustManager defaultTrustManager() {
			try {
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(
						TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory use the system default trust store.
				tmf.init((KeyStore) null);
				for(TrustManager tm : tmf.getTrustManagers()) {
					if(tm instanceof X509TrustManager) {
						return (X509TrustManager) tm;
					}
				}
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
			throw new IllegalStateException("No X509TrustManager available");
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return platform.getAcceptedIssuers();
		}

		@Override
		public void checkClientTrusted(X509Certificate[] certificates, String authType)
				throws CertificateException {
			platform.checkClientTrusted(certificates, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] certificates, String authType)
				throws CertificateException {
			platform.checkServerTrusted(certificates, authType);
		}
	}
	
	//主机名验证
	public static class KPHostnameVerifier implements HostnameVerifier {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
		
	}
}
