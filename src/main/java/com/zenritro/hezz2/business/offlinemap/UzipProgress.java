/*
 * Extracts a zip archive with zip4j in background mode while a separate watcher thread polls the
 * archive's ProgressMonitor and posts START, HANDLING, COMPLETED or ERROR messages to a Handler.
 * Each message carries the caller's id under "regionId", except the one sent on interruption. The
 * calling thread first validates the archive, creates the output directory and sets the password,
 * then starts the watcher and only then triggers extraction. The watcher and zip4j's extraction
 * thread share nothing but the ProgressMonitor. With a null handler the watcher posts nothing and
 * returns at once.
 */
package com.zenritro.hezz2.business.offlinemap;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.progress.ProgressMonitor;

/**解压
 */
public class UzipProgress {

    /**
     * 解压文件，并通过 handler 报告进度
     */
    public static void Unzip(final File zipFile, final String outputPath, String password, String fileNameCharset, final Handler handler, final boolean
            isDeleteZipFile, final long id) throws ZipException {
        ZipFile zip = new ZipFile(zipFile);

        // A null or empty charset falls back to UTF-8 for decoding entry names.
        zip.setFileNameCharset(TextUtils.isEmpty(fileNameCharset) ? "UTF-8" : fileNameCharset);

        // An invalid archive throws to the caller before any directory is created or thread
        // started, so no message is posted in that case.
        if (!zip.isValidZipFile()) {
            throw new ZipException("Compressed files are not illegal, may be damaged.");
        }
        File destDir = new File(outputPath);
        if (!destDir.exists()) {
            // mkdir creates only the last path segment, not missing parents.
            destDir.mkdir();
        }
        if (zip.isEncrypted()) {
            // The password is read only for encrypted archives; in that case it must be non-null
            // or toCharArray throws.
            zip.setPassword(password.toCharArray());
        }
        // This monitor is the only state shared between the watcher thread and zip4j's extraction.
        final ProgressMonitor progressMonitor = zip.getProgressMonitor();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Without a handler the loop is skipped entirely, but the finally block still
                    // runs.
                    if (handler != null) {

                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putLong("regionId", id);
                        msg.setData(bundle);
                        msg.what = CompressStatus.START;
                        handler.sendMessage(msg);

                        // Loops until the percent reaches 100 or the monitor is ready again with
                        // success (zip4j then resets the percent to 0); if extraction fails this
                        // thread posts ERROR and stops.
                        while (true) {
                            // The first poll happens one second after START, and HANDLING messages
                            // follow at one-second intervals.
                            Thread.sleep(1000);
                            int percentDone = progressMonitor.getPercentDone();
                            Bundle progressArg = new Bundle();
                            progressArg.putLong("regionId", id);
                            progressArg.putInt(CompressKeys.PERCENT, percentDone);
                            Message progressMsg = new Message();
                            progressMsg.what = CompressStatus.HANDLING;
                            progressMsg.setData(progressArg);
                            handler.sendMessage(progressMsg);

                            // && binds tighter than ||, so this reads percent >= 100 OR (ready AND
                            // success); e.g. percent 0 with state READY and result SUCCESS still
                            // counts as finished.
                            if (percentDone >= 100 || progressMonitor.getState() == ProgressMonitor.STATE_READY
                                    && progressMonitor.getResult() == ProgressMonitor.RESULT_SUCCESS) {
                                Message doneMsg = new Message();
                                Bundle doneArg = new Bundle();
                                doneArg.putLong("regionId", id);
                                doneMsg.setData(doneArg);
                                doneMsg.what = CompressStatus.COMPLETED;
                                handler.sendMessage(doneMsg);
                                break;
                            }
                            if (progressMonitor.getState() == ProgressMonitor.STATE_READY
                                    && progressMonitor.getResult() == ProgressMonitor.RESULT_ERROR) {
                                Message errMsg = new Message();
                                errMsg.what = CompressStatus.ERROR;
                                Bundle errArg = new Bundle();
                                errArg.putLong("regionId", id);
                                Throwable cause = progressMonitor.getException();
                                // The error string is null when the monitor holds no exception.
                                errArg.putString(CompressKeys.ERROR, cause == null ? null : cause.getMessage());
                                errMsg.setData(errArg);
                                handler.sendMessage(errMsg);
                                break;
                            }
                        }
                    }
                } catch (InterruptedException e) {

                    // Unlike the other messages, this one carries no regionId, only the exception
                    // text.
                    Message msg = new Message();
                    msg.what = CompressStatus.ERROR;
                    Bundle arg = new Bundle();
                    arg.putString(CompressKeys.ERROR, e.getMessage());
                    msg.setData(arg);
                    handler.sendMessage(msg);
                    e.printStackTrace();
                } finally {
                    if (isDeleteZipFile) {
                        // deleteOnExit only marks the archive; it is removed when the JVM exits,
                        // not here.
                        zipFile.deleteOnExit();
                    }
                }
            }
        });

        // The watcher starts before extraction, and setRunInThread(true) makes extractAll return
        // immediately while zip4j extracts on its own thread, so the caller is not blocked.
        thread.start();
        zip.setRunInThread(true);
        zip.extractAll(outputPath);
    }
}
