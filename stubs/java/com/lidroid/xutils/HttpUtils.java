/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: own code written from
 * the app's callers, with only the members they use.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpCache;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Asynchronous HTTP over HttpURLConnection: requests run on a small pool of background threads,
 * their callbacks on the main thread. A reply outside 2xx is a failure carrying its status code.
 */
public class HttpUtils {
    public static final HttpCache sHttpCache = new HttpCache();

    private static final int CONNECT_TIMEOUT = 15000;
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils");
            t.setDaemon(true);
            return t;
        }
    });

    private int soTimeout = 15000;

    public void configSoTimeout(int timeout) {
        soTimeout = timeout;
    }

    /**
     * send and download return nothing here, so a caller has no handle to cancel a request,
     * whereas in xUtils 2 both return an HttpHandler that can be cancelled.
     */
    public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, null, callBack);
    }

    public void send(final HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean body = hasBody(method) && params != null
                            && !(params.getBodyParams().isEmpty() && params.getFileParams().isEmpty());
                    String key = method + " " + withQuery(url, params);
                    boolean cache = !body && sHttpCache.isEnabled(method);
                    String result = cache ? sHttpCache.get(key) : null;
                    if (result == null) {
                        // A connect, read or status failure goes straight to onFailure with no
                        // retry, unlike xUtils 2, which retries a failed request a few times by
                        // default.
                        HttpURLConnection conn = open(method, url, params);
                        try {
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            copy(conn.getInputStream(), out);
                            result = out.toString(charset(conn.getContentType()));
                        } finally {
                            conn.disconnect();
                        }
                        if (cache) sHttpCache.put(key, result);
                    }
                    deliver(callBack, result, null);
                } catch (HttpException e) {
                    deliver(callBack, null, e);
                } catch (Exception e) {
                    deliver(callBack, null, new HttpException(e));
                }
            }
        });
    }

    /** GETs url into the file at target (its folders made as needed); result is that File. */
    public void download(final String url, final String target, final RequestCallBack<File> callBack) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(target);
                try {
                    HttpURLConnection conn = open(HttpMethod.GET, url, null);
                    try {
                        File dir = file.getParentFile();
                        if (dir != null) dir.mkdirs();
                        OutputStream out = new FileOutputStream(file);
                        try {
                            copy(conn.getInputStream(), out);
                        } finally {
                            out.close();
                        }
                    } finally {
                        conn.disconnect();
                    }
                    deliver(callBack, file, null);
                } catch (Exception e) {
                    file.delete();
                    deliver(callBack, null, e instanceof HttpException ? (HttpException) e : new HttpException(e));
                }
            }
        });
    }

    private static boolean hasBody(HttpMethod method) {
        return method == HttpMethod.POST || method == HttpMethod.PUT;
    }

    /** Connects, sends headers and body, and fails with the status code unless it is 2xx. */
    private HttpURLConnection open(HttpMethod method, String url, RequestParams params)
            throws IOException, HttpException {
        HttpURLConnection conn = (HttpURLConnection) new URL(withQuery(url, params)).openConnection();
        conn.setRequestMethod(method.name());
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(soTimeout);
        if (params != null) {
            for (String[] h : params.getHeaders()) {
                if (h[1] != null) conn.addRequestProperty(h[0], h[1]);
            }
        }
        if (hasBody(method)) writeBody(conn, params);
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            String reason = conn.getResponseMessage();
            conn.disconnect();
            throw new HttpException(code, reason != null ? reason : "HTTP " + code);
        }
        return conn;
    }

    private static String withQuery(String url, RequestParams params) throws IOException {
        if (params == null || params.getQueryStringParams().isEmpty()) return url;
        return url + (url.contains("?") ? "&" : "?") + encode(params.getQueryStringParams());
    }

    private static String encode(List<String[]> pairs) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] p : pairs) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
        }
        return sb.toString();
    }

    /** A url-encoded form, or multipart/form-data when files are present, sent with its length. */
    private static void writeBody(HttpURLConnection conn, RequestParams params) throws IOException {
        List<String[]> fields = params == null ? Collections.<String[]>emptyList() : params.getBodyParams();
        List<Object[]> files = params == null ? Collections.<Object[]>emptyList() : params.getFileParams();
        List<Object> parts = new ArrayList<Object>();
        String contentType;
        if (files.isEmpty()) {
            parts.add(encode(fields).getBytes("UTF-8"));
            contentType = "application/x-www-form-urlencoded; charset=UTF-8";
        } else {
            String boundary = "----HttpUtils" + System.nanoTime();
            for (String[] f : fields) {
                parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0]
                        + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
                        + (f[1] == null ? "" : f[1]) + "\r\n").getBytes("UTF-8"));
            }
            for (Object[] f : files) {
                File file = (File) f[1];
                parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0]
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                        + (f[2] == null ? "application/octet-stream" : f[2]) + "\r\n\r\n").getBytes("UTF-8"));
                parts.add(file);
                parts.add("\r\n".getBytes("UTF-8"));
            }
            parts.add(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            contentType = "multipart/form-data; boundary=" + boundary;
        }
        long length = 0;
        for (Object p : parts) length += p instanceof File ? ((File) p).length() : ((byte[]) p).length;
        if (conn.getRequestProperty("Content-Type") == null) conn.setRequestProperty("Content-Type", contentType);
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(length);
        OutputStream out = conn.getOutputStream();
        try {
            for (Object p : parts) {
                if (p instanceof File) copy(new FileInputStream((File) p), out);
                else out.write((byte[]) p);
            }
        } finally {
            out.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        } finally {
            in.close();
        }
    }

    private static String charset(String contentType) {
        int i = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
        return i < 0 ? "UTF-8" : contentType.substring(i + 8).split(";")[0].trim().replace("\"", "");
    }

    private static <T> void deliver(final RequestCallBack<T> callBack, final T result, final HttpException error) {
        if (callBack == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only onSuccess or onFailure is ever called here; xUtils 2 also calls onStart
                // before the request and onLoading as bytes move, so no progress reaches the
                // callback in this stub.
                if (error == null) callBack.onSuccess(new ResponseInfo<T>(result));
                else callBack.onFailure(error, error.getMessage());
            }
        });
    }
}
