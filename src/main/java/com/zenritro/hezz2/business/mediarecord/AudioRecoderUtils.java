/*
 * Wraps MediaRecorder for press-and-hold voice notes: startRecord opens one AMR-NB file and starts
 * a polling loop, stopRecord ends it and reports the file. mMediaRecorder doubles as the recording
 * flag, so a start while recording or a stop while idle does nothing.
 */
package com.zenritro.hezz2.business.mediarecord;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.util.AppTimeHelper;

import java.io.File;

/**
 * 录音（AMR，存于 Config.AudioSavePath）；录音中每 100 毫秒回调分贝与时长，结束时回调文件路径
 */
public class AudioRecoderUtils {

    public interface OnAudioStatusUpdateListener {
        void onUpdate(double db, long time);

        void onStop(String filePath);
    }

    /**
     * Bound to the main looper so listener callbacks run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnAudioStatusUpdateListener listener;
    private MediaRecorder mMediaRecorder;
    private String filePath;
    private long startTime;

    private final Runnable mUpdateMicStatusTimer = new Runnable() {
        @Override
        public void run() {
            updateMicStatus();
        }
    };

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
        this.listener = listener;
    }

    public void startRecord() {
        if (mMediaRecorder != null) {
            return;
        }
        new File(Config.AudioSavePath).mkdirs();
        // Named by the current time in milliseconds, so each recording gets its own file.
        filePath = Config.AudioSavePath + AppTimeHelper.get().nowInMillis() + ".amr";
        mMediaRecorder = new MediaRecorder();
        try {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(filePath);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            startTime = System.currentTimeMillis();
            updateMicStatus();
        } catch (Exception e) {
            // Setup failure releases the recorder and clears state so a later startRecord can
            // retry; no callback is made.
            e.printStackTrace();
            mMediaRecorder.release();
            mMediaRecorder = null;
            filePath = null;
        }
    }

    /**
     * 停止录音；录音过短（无有效数据）时删除文件且不回调
     */
    public void stopRecord() {
        if (mMediaRecorder == null) {
            return;
        }
        // Polling is removed first so no update runs against a released recorder.
        mHandler.removeCallbacks(mUpdateMicStatusTimer);
        String path = filePath;
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            new File(path).delete();
            // Clearing path here is what suppresses the onStop callback below.
            path = null;
        }
        mMediaRecorder.release();
        mMediaRecorder = null;
        filePath = null;
        if (path != null && listener != null) {
            listener.onStop(path);
        }
    }

    private void updateMicStatus() {
        if (mMediaRecorder == null) {
            return;
        }
        int amplitude = mMediaRecorder.getMaxAmplitude();
        // Example: amplitude 1000 gives 20 × 3 = 60 dB; 0 or 1 gives 0.
        double db = amplitude > 1 ? 20 * Math.log10(amplitude) : 0;
        if (listener != null) {
            listener.onUpdate(db, System.currentTimeMillis() - startTime);
        }
        // Reschedules itself until stopRecord removes it or the recorder is gone.
        mHandler.postDelayed(mUpdateMicStatusTimer, 100);
    }
}
