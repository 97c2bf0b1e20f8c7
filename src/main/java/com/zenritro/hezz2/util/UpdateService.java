/*
 * Downloads the update APK described by BaseConstant.mVersionInfo, shows progress in a
 * notification, and hands the file to the system installer. onStartCommand fixes the target path
 * through checkNewVersion, builds the notification and starts UpdateThread. The task's background
 * step calls downApkFile and then hasSameSignature, and its main-thread step turns the result code
 * into an install, a silent stop or a failure notice. The path lives in the static AUTO_SETUP_PATH
 * and the notification builder and manager live in fields, so onStartCommand must set them before
 * the task reads them. parseVersion and the size and percent formatters are static helpers that
 * use no service state.
 */
package com.zenritro.hezz2.util;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat.Builder;
import android.util.Xml;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseConstant;
import com.zenritro.hezz2.entity.VersionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateService extends Service {
    /**
     * Byte thresholds for getSize, in 1024 steps. They are floats so the divisions there give
     * fractional sizes.
     */
    private static final float ONE_GB = 1024f * 1024f * 1024f;
    private static final float ONE_MB = 1024f * 1024f;
    private static final float ONE_KB = 1024f;
    /**
     * Result codes shared by downApkFile, downLoadComplete and UpdateThread; onPostExecute picks
     * its branch by these values.
     */
    private static final int DOWNLOAD_FAIL = -2;
    private static final int DOWNLOAD_NOMEMORY = -1;
    private static final int NOTIFICATION_ID = 3;
    private static final int DOWNLOAD_COMPLETE = 1;
    /**
     * Static and set by checkNewVersion. The download, the signature check, the delete and the
     * install intent all read it.
     */
    private static String AUTO_SETUP_PATH = ""; // 下载后存储路径
    private String appName = null;
    private String appUrl = null;
    private File updateDir = null;
    private File updateFile = null;
    private NotificationManager mManager = null;
    private Builder mNotification;
    // 文件总大小
    private int mfileSize;
    // 文件已经下载大小
    private int mdownLoadFileSize;
    private VersionInfo mVersionItem;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Must run first, because it fills mVersionItem and AUTO_SETUP_PATH, which UpdateThread
        // reads. A null BaseConstant.mVersionInfo or a null URL makes it throw here.
        checkNewVersion();
        appName = getString(R.string.app_name);
        mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotification = new Builder(this);
        mNotification.setSmallIcon(R.drawable.ic_launcher);
        mNotification.setContentTitle(appName + " 正在下载");
        mManager.notify(NOTIFICATION_ID, mNotification.build());

        // 显示下载进度
        mNotification.setProgress(100, 0, false);
        new UpdateThread().execute();
        // Asks the system to restart the service with the same intent if its process is killed.
        return START_REDELIVER_INTENT;
    }

    public VersionInfo checkNewVersion() {
        mVersionItem = BaseConstant.mVersionInfo;
        // The file name is the text after the last slash, so .../files/app.apk gives app.apk. A
        // URL with no slash keeps the whole string, because lastIndexOf returns -1 and the
        // substring starts at 0.
        String apkName = mVersionItem.getApkurl().substring(mVersionItem.getApkurl().lastIndexOf("/") + 1, mVersionItem.getApkurl().length());
        AUTO_SETUP_PATH = Environment.getExternalStorageDirectory().getPath() + "/hzz/" + apkName;
        return mVersionItem;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Pull-parses an XML version description. vi is created on START_DOCUMENT, the parser's first
     * event, and each version, message or url tag fills one field from its text; tag names are
     * matched without regard to case. Other tags are skipped, and a repeated tag overwrites the
     * earlier value. On a parse or read error the stack trace is printed and the partly filled
     * object is returned, or null if setInput failed.
     */
    public static VersionInfo parseVersion(InputStream is) {
        XmlPullParser xmlPull = Xml.newPullParser();
        VersionInfo vi = null;
        try {
            xmlPull.setInput(is, "UTF-8");
            int event = xmlPull.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        vi = new VersionInfo();
                        break;
                    case XmlPullParser.START_TAG:
                        String name = xmlPull.getName();
                        if (vi != null) {
                            if ("version".equalsIgnoreCase(name)) {
                                vi.setVersion(xmlPull.nextText());
                            } else if ("message".equalsIgnoreCase(name)) {
                                vi.setMessage(xmlPull.nextText());
                            } else if ("url".equalsIgnoreCase(name)) {
                                vi.setApkurl(xmlPull.nextText());
                            }
                        }
                        break;
                }
                event = xmlPull.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return vi;
    }

    /**
     * Streams strPath into apkFilePath, overwriting any existing file, and returns
     * DOWNLOAD_COMPLETE only if the bytes written equal Content-Length. Empty paths, an unknown or
     * zero length (getContentLength gives -1 when the header is absent) and a null stream give
     * DOWNLOAD_NOMEMORY. Any exception gives DOWNLOAD_FAIL, and the finally block closes both
     * streams on every return path.
     */
    public int downApkFile(String strPath, String apkFilePath) {
        // 空路径判断
        if (strPath.equals("") || apkFilePath.equals("")) {
            return DOWNLOAD_NOMEMORY;
        }
        int downloadCount = 0;
        URL myURL;
        URLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            myURL = new URL(strPath);
            conn = myURL.openConnection();
            conn.connect();
            is = conn.getInputStream();

            // 获取文件大小
            this.mfileSize = conn.getContentLength();
            if (this.mfileSize <= 0) {
                return DOWNLOAD_NOMEMORY;
            }
            if (is == null) {
                return DOWNLOAD_NOMEMORY;
            }
            // 获取本地文件存放路径
            File mFile = new File(apkFilePath);
            // Creates missing parent directories, such as the hzz folder under external storage,
            // on first use.
            if (!mFile.getParentFile().exists()) {
                mFile.getParentFile().mkdirs();
            }
            if (!mFile.exists()) {
                mFile.createNewFile();

            }
            os = new FileOutputStream(apkFilePath);
            // 写入文件
            byte[] buf = new byte[1024];
            int ch = -1;
            this.mdownLoadFileSize = 0;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((ch = is.read(buf)) > 0) {
                os.write(buf, 0, ch);
                // 计算下载文件的大小
                this.mdownLoadFileSize += ch;
                double sumF = this.mdownLoadFileSize * 1.0;
                // Percent of Content-Length, truncated: 51200 of 102400 bytes gives 50.
                int downPrecnet = (int) (sumF / this.mfileSize * 100);
                // 设置进度条的位置和显示的文件大小
                if (downloadCount == 0 || downPrecnet >= downloadCount) {
                    downloadCount++;
                    mNotification.setProgress(100, downPrecnet, false);
                    mNotification.setContentText("下载" + downPrecnet + "%");
                    mManager.notify(NOTIFICATION_ID, mNotification.build());
                }
            }

            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // 出错
            return DOWNLOAD_FAIL;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // Reached only when the copy loop ends normally; it compares the bytes counted with the
        // advertised length.
        return downLoadComplete(this.mdownLoadFileSize, this.mfileSize);

    }

    /**
     * Returns getSize(current) as a string, so 1536 gives 1.5KB.
     */
    public static String getMsgSpeed(long current, long total) {
        StringBuffer sb = new StringBuffer();

        sb.append(getSize(current)).toString();

        return sb.toString();
    }

    /**
     * Rounds to one decimal in B, KB or MB, using 1024 steps: 512 gives 512.0B, 1536 gives 1.5KB,
     * and 5242880 gives 5.0MB. Negative sizes, and sizes of 1 GB or more, return an empty string.
     */
    public static String getSize(long size) {
        if (size >= 0 && size < ONE_KB) {
            double value = Math.round(size * 10) / 10.0;
            return value + "B";
        } else if (size >= ONE_KB && size < ONE_MB) {
            double value = Math.round(size / ONE_KB * 10f) / 10.0;
            return value + "KB";
        } else if (size >= ONE_MB && size < ONE_GB) {
            double value = Math.round(size / ONE_MB * 10f) / 10.0;
            return value + "MB";
        }
        return "";
    }

    /**
     * Wraps the one-decimal percent in parentheses: 1 of 3 gives (33.3%). A zero total gives
     * (0.0%) instead of dividing by zero.
     */
    public static String getPercentSize(long current, long total) {
        String percent = "";
        if (total == 0) {
            percent = "0.0";
        } else {
            DecimalFormat df = new DecimalFormat("0.0");
            double value = current;
            value = value / total * 100;
            percent = df.format(value);
        }
        return "(" + percent + "%)";
    }

    /**
     * A short or long read against Content-Length counts as a failure.
     */
    private int downLoadComplete(int downloadSize, int fileSize) {
        if (downloadSize == fileSize) {
            return DOWNLOAD_COMPLETE;
        } else {
            return DOWNLOAD_FAIL;
        }
    }

    /**
     * Accepts the APK only when its package name equals this app's and its signature set equals
     * the installed one's. The signatures are compared as sets, so their order does not matter. An
     * unreadable archive, missing signatures or any exception gives false.
     */
    private boolean hasSameSignature(String apkFilePath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * doInBackground runs off the main thread. onPostExecute then runs on the main thread, where
     * it updates the notification and starts the installer.
     */
    class UpdateThread extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            // Every occurrence of hzz-admin/ is removed from the URL before downloading. The local
            // file name was taken from the unaltered URL in checkNewVersion.
            String url = mVersionItem.getApkurl().replaceAll("hzz-admin/", "");
            int result = downApkFile(url, AUTO_SETUP_PATH);
            // A download whose signature does not match is deleted and reported as an ordinary
            // download failure.
            if (result == DOWNLOAD_COMPLETE && !hasSameSignature(AUTO_SETUP_PATH)) {
                new File(AUTO_SETUP_PATH).delete();
                return DOWNLOAD_FAIL;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result == DOWNLOAD_COMPLETE) {
                // Removes the progress notification, then opens the system installer on the saved
                // file. FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service.
                mManager.cancel(NOTIFICATION_ID);
                Uri uri = Uri.fromFile(new File(AUTO_SETUP_PATH));
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                startActivity(installIntent);
                stopSelf();
            } else if (result == DOWNLOAD_NOMEMORY) {
                stopSelf();
            } else if (result == DOWNLOAD_FAIL) {
                // A maximum of 0 removes the progress bar, so the failure text stands alone.
                mNotification.setProgress(0, 0, false);
                mNotification.setContentText("下载失败！");
                mNotification.setContentTitle(appName);
                mManager.notify(NOTIFICATION_ID, mNotification.build());
                stopSelf();
            }
        }
    }


}
