/*
 * Helpers for a WebView: blanking and pausing it, injecting JavaScript into the page, and sending
 * its HTTP traffic through a proxy. Script injection wraps the source in a javascript: URL that
 * decodes a Base64 string with window.atob and appends the result as a script element in the head.
 * Encoding to Base64 first keeps quotes and newlines in the script from breaking the URL. Proxy
 * setup picks one strategy by SDK level and reaches hidden platform classes and fields by
 * reflection. Each strategy logs through PLog and returns success as a boolean, and
 * getFieldValueSafely is the shared helper for reading private fields.
 */
package com.garvira.comm.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.ArrayMap;
import android.util.Base64;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.garvira.PLog;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SPWebViewUtil {
	
	/**
	 * Loads about:blank first so the current page content is dropped, then stops any load in
	 * progress and calls onPause through reflection; any throwable is only logged, so callers
	 * never see an exception.
	 */
	public static void stopLoading(WebView webView) {
		try{
			webView.loadUrl("about:blank");
			webView.stopLoading();
			Class<?> clazz = Class.forName("android.webkit.WebView");
			Method method = clazz.getMethod("onPause");
			method.invoke(webView);
		}catch(Throwable t){
			PLog.v(t);
		}
	}
	
	public static void injectJScriptCode(WebView webView, String script) {
		// The script's bytes, in the platform default charset, are Base64-encoded with NO_WRAP
		// because a newline would end the javascript: URL; window.atob in the page turns them back
		// into source. Example: "alert(1)" becomes "YWxlcnQoMSk=".
		String content = "javascript:(function() {" + 
			    "var parent = document.getElementsByTagName('head').item(0);" +
			    "var script = document.createElement('script');" +
			    "script.type = 'text/javascript';" +
			    "script.innerHTML = window.atob('" +
			    Base64.encodeToString(script.getBytes(), Base64.NO_WRAP) + "');" +
			    "parent.appendChild(script)" +
			    "})()";
		
		// Precondition: the loaded page needs a head element, since the injected code appends to
		// item(0) of the head list; a failure there happens in the page, not in Java.
		webView.loadUrl(content);
	}

	// The asset is expected to already hold the script Base64-encoded.
	public static void injectJScriptAsset(Context context, WebView webView, String asset) {
		InputStream inputStream = null;
		try {
			inputStream = context.getAssets().open(asset);
			// The buffer is sized by available() and filled with one read; the bytes become a
			// String in the default charset and are passed on unchanged as Base64 text.
			byte buffer[] = new byte[inputStream.available()];
            inputStream.read(buffer);
            injectJScriptBase64(webView, new String(buffer));
		} catch (Exception e) {
		} finally {
			// The stream is closed in finally whether or not reading or injection worked; errors
			// from open, read and close are all swallowed, so a missing asset injects nothing and
			// does not throw.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Same page-side wrapper as injectJScriptCode, but the argument must already be Base64 text
	 * and is placed between single quotes as is.
	 */
	private static void injectJScriptBase64(WebView webView, String script) {
		String content = "javascript:(function() {" + 
			    "var parent = document.getElementsByTagName('head').item(0);" +
			    "var script = document.createElement('script');" +
			    "script.type = 'text/javascript';" +
			    "script.innerHTML = window.atob('" + script + "');" +
			    "parent.appendChild(script)" +
			    "})()";
		
		webView.loadUrl(content);
	}

	/**
	 * Runs the script directly with evaluateJavascript, which needs API 19; the value handed to
	 * the callback is ignored.
	 */
	@TargetApi(19)
	private static void injectJScript(WebView webView, String script) {
		webView.evaluateJavascript(script, new ValueCallback<String>() {
			public void onReceiveValue(String result) {
			}
		});
	}
	
	/**
	 * Strategy by SDK level: up to 13 writes the request queue's proxy field, 14 and 15 use the
	 * 4.0 bridge path, 16 to 18 the WebViewClassic path, and 19 and above system properties plus a
	 * direct call to proxy-change receivers. Example: SDK 17 goes to setProxyJB. Any Throwable
	 * from a helper yields false.
	 */
	public static boolean setProxy(WebView webView, String host, int port) {
		try {
			if (Build.VERSION.SDK_INT <= 13) {
				return setProxyUpToHC(webView, host, port);
			} else if (Build.VERSION.SDK_INT <= 15) {
				return setProxyICS(webView, host, port);
			} else if (Build.VERSION.SDK_INT <= 18) {
				return setProxyJB(webView, host, port);
			} else {
				return setProxyKKPlus(webView, host, port, "android.app.Application");
			}
		} catch (Throwable e) {
		}
		return false;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static boolean setProxyUpToHC(WebView webView, String host,
			int port) {
		PLog.d("Setting proxy with <= 3.2 API.");

		// Builds an org.apache.http.HttpHost from host and port, gets the Network instance for the
		// WebView's context, and writes the host into the private mProxyHost field of that
		// instance's mRequestQueue.
		Object host1;
		try {
			Class localClass = Class.forName("org.apache.http.HttpHost");
			Constructor localConstructor = localClass.getDeclaredConstructor(new Class[] { String.class, Integer.TYPE });
			host1 = localConstructor.newInstance(new Object[] { host, port });
		} catch (Exception ex) {
			PLog.i("error org.apache.http.HttpHost: " + ex);
			return false;
		}

		Object networkObject = null;
		Class<?> networkClass = null;
		try {
			networkClass = Class.forName("android.webkit.Network");
			if (networkClass == null) {
				PLog.i("failed to get class for android.webkit.Network");
				return false;
			}
			Method getInstanceMethod = networkClass.getMethod("getInstance", new Class[] { Context.class });
			if (getInstanceMethod == null) {
				PLog.i("failed to get getInstance method");
			}
			networkObject = getInstanceMethod.invoke(networkClass, new Object[]{webView.getContext()});
		} catch (Exception ex) {
			PLog.i("error getting network: " + ex);
			return false;
		}

		if (networkObject == null) {
			PLog.i("error getting network: network is null");
			return false;
		}

		Object requestQueueObject = null;
		try {
			Field requestQueueField = networkClass.getDeclaredField("mRequestQueue");
			requestQueueObject = getFieldValueSafely(requestQueueField, networkObject);
		} catch (Exception ex) {
			PLog.i("error getting field value");
			return false;
		}

		if (requestQueueObject == null) {
			PLog.i("Request queue is null");
			return false;
		}

		Field proxyField = null;
		try {
			Class<?> rqc = Class.forName("android.net.http.RequestQueue");
			proxyField = rqc.getDeclaredField("mProxyHost");
		} catch (Exception ex) {
			PLog.i("error getting proxy host field");
			return false;
		}

		// The field's accessible flag is saved here and put back in finally, so the field is left
		// as it was found.
		boolean temp = proxyField.isAccessible();

		try {
			proxyField.setAccessible(true);
			proxyField.set(requestQueueObject, host1);
		} catch (Exception ex) {
			PLog.i("error setting proxy host");
		} finally {
			proxyField.setAccessible(temp);
		}

		PLog.d("Setting proxy with <= 3.2 API successful!");
		return true;
	}

	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private static boolean setProxyICS(final WebView webView, final String host, final int port) {
		// Walks WebView.mWebViewCore, then WebViewCore.mBrowserFrame, then
		// BrowserFrame.sJavaBridge, and calls updateProxy on that bridge with a ProxyProperties
		// built from host, port and a null third argument.
		try {
			PLog.d("Setting proxy with 4.0 API.");

			Class<?> jwcjbClass = Class.forName("android.webkit.JWebCoreJavaBridge");
			Class<?> proxyPropertiesClass = Class.forName("android.net.ProxyProperties");
			Class<?> wvClass = Class.forName("android.webkit.WebView");
			Class<?> wvcClass = Class.forName("android.webkit.WebViewCore");
			Class<?> bfClass = Class.forName("android.webkit.BrowserFrame");
			Method updateProxyMethod = jwcjbClass.getDeclaredMethod("updateProxy", proxyPropertiesClass);
			Field webViewCoreFiled = wvClass.getDeclaredField("mWebViewCore");
			Field browserFrameFiled = wvcClass.getDeclaredField("mBrowserFrame");
			Field sJavaBridgeFiled = bfClass.getDeclaredField("sJavaBridge");

			Object webViewCoreObject = getFieldValueSafely(webViewCoreFiled, webView);
			Object browserFrameObject = getFieldValueSafely(browserFrameFiled, webViewCoreObject);
			Object sJavaBridgeObject = getFieldValueSafely(sJavaBridgeFiled, browserFrameObject);

			Class<?> proxyPropertiesClass1 = Class.forName("android.net.ProxyProperties");
			Constructor proxPropertiesCtor = proxyPropertiesClass1.getConstructor(String.class, int.class, String.class);

			updateProxyMethod.invoke(sJavaBridgeObject, proxPropertiesCtor.newInstance(host, port, null));
			PLog.d("Setting proxy with 4.0 API successful!");
			return true;
		} catch (Exception ex) {
			PLog.i("failed to set HTTP proxy: " + ex);
			return false;
		}
	}
	
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static boolean setProxyJB(WebView webView, String host, int port) {
		PLog.d("Setting proxy with 4.1 - 4.3 API.");

		// Same bridge call as the 4.0 path, except the core field is read from the object returned
		// by WebViewClassic.fromWebView rather than from the WebView itself.
		try {
			Class webViewClassicClass = Class.forName("android.webkit.WebViewClassic");
			Class webViewClass = Class.forName("android.webkit.WebView");
			Method fromWebViewMethod = webViewClassicClass.getDeclaredMethod("fromWebView", new Class[]{webViewClass});
			Object webViewClassic = fromWebViewMethod.invoke(null, new Object[]{webView});

			Class webViewClassicClazz = Class.forName("android.webkit.WebViewClassic");
			Field mWebViewCoreField = webViewClassicClazz.getDeclaredField("mWebViewCore");
			Object mWebViewCoreObject = getFieldValueSafely(mWebViewCoreField, webViewClassic);

			Class webViewCoreClass = Class.forName("android.webkit.WebViewCore");
			Field mBrowserFrameField = webViewCoreClass.getDeclaredField("mBrowserFrame");
			Object mBrowserFrameObject = getFieldValueSafely(mBrowserFrameField, mWebViewCoreObject);

			Class browserFrameClass = Class.forName("android.webkit.BrowserFrame");
			Field sJavaBridgeField = browserFrameClass.getDeclaredField("sJavaBridge");
			Object sJavaBridgeObject = getFieldValueSafely(sJavaBridgeField, mBrowserFrameObject);

			Class proxyPropertiesClass = Class.forName("android.net.ProxyProperties");
			Constructor proxPropertiesCtor = proxyPropertiesClass.getConstructor(String.class, int.class, String.class);

			Class javaBridgeClass = Class.forName("android.webkit.JWebCoreJavaBridge");
			Method updateProxyInstanceMethod = javaBridgeClass.getDeclaredMethod("updateProxy", proxyPropertiesClass);
			updateProxyInstanceMethod.invoke(sJavaBridgeObject, proxPropertiesCtor.newInstance(host, port, null));
		} catch (Exception ex) {
			PLog.i("Setting proxy with >= 4.1 API failed with error: " + ex.getMessage());
			return false;
		}

		PLog.d("Setting proxy with 4.1 - 4.3 API successful!");
		return true;
	}
	
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static boolean setProxyKKPlus(WebView webView, String host, int port, String applicationClassName) {
		PLog.d("Setting proxy with >= 4.4 API.");

		// The JVM proxy properties for both http and https are set before the reflection below, so
		// they stay set even when the receiver lookup fails and false is returned.
		Context appContext = webView.getContext().getApplicationContext();
		System.setProperty("http.proxyHost", host);
		System.setProperty("http.proxyPort", port + "");
		System.setProperty("https.proxyHost", host);
		System.setProperty("https.proxyPort", port + "");

		try {
			// getField only finds public fields, so mLoadedApk must be visible on the named class
			// or a superclass; it is read from the application context and then its mReceivers map
			// is read.
			Class applictionClass = Class.forName(applicationClassName);
			Field loadedApkField = applictionClass.getField("mLoadedApk");
			loadedApkField.setAccessible(true);
			Object loadedApkInfo = loadedApkField.get(appContext);
			// Notify every registered ProxyChangeListener receiver of the new proxy settings.
			Field mReceiversField = Class.forName("android.app.LoadedApk").getDeclaredField("mReceivers");
			mReceiversField.setAccessible(true);
			ArrayMap receivers = (ArrayMap) mReceiversField.get(loadedApkInfo);
			// Outer values of mReceivers are cast to maps whose keys are receiver objects; each
			// receiver whose class name contains ProxyChangeListener gets onReceive invoked
			// directly with the app context and a PROXY_CHANGE intent.
			for (Object receiverMap : receivers.values()) {
				for (Object receiverObject : ((ArrayMap) receiverMap).keySet()) {
					Class receiverClass = receiverObject.getClass();
					if (receiverClass.getName().contains("ProxyChangeListener")) {
						Method onReceiveMethod = receiverClass.getDeclaredMethod("onReceive", new Class[]{Context.class, Intent.class});
						Intent intent = new Intent("android.intent.action.PROXY_CHANGE");
						onReceiveMethod.invoke(receiverObject, new Object[]{appContext, intent});
					}
				}
			}
		} catch (Exception ex) {
			PLog.i(ex);
			return false;
		}
		PLog.d("Setting proxy with >= 4.4 API successful!");
		return true;
	}
	
	
    /**
     * Temporarily makes the field accessible, reads it from classInstance, then puts the old flag
     * back; IllegalArgumentException and IllegalAccessException propagate to the caller.
     */
    private static Object getFieldValueSafely(Field field, Object classInstance) throws IllegalArgumentException, IllegalAccessException {
        boolean oldAccessibleValue = field.isAccessible();
        field.setAccessible(true);
        Object result = field.get(classInstance);
        field.setAccessible(oldAccessibleValue);
        return result;
    }
    
}
