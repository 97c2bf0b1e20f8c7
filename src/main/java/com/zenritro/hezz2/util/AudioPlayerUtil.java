/*
 * Plays one audio URL with MediaPlayer and mirrors the playback position onto a ProgressBar.
 * playUrl builds and starts the player, then posts updateProgress on the main looper, which
 * reschedules itself every 200 ms while the player is playing. stop is the single teardown path,
 * reached from playUrl's failure branch, from completion and from errors. It cancels the polling,
 * releases the player, clears BaseConstant.isPlay and posts a reset of the bar to 0.
 */
package com.zenritro.hezz2.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import com.zenritro.hezz2.base.BaseConstant;

/**
 * 播放录音并在进度条上显示进度；结束、出错或停止时释放 BaseConstant.isPlay
 */
public class AudioPlayerUtil implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private final ProgressBar progressBar;
    /**
     * Bound to the main looper, so progress updates and the reset in stop touch the ProgressBar on
     * the UI thread even when playUrl runs elsewhere.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;

    private final Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            // Reads the field once so the check and the calls below all use the same player
            // instance.
            MediaPlayer player = mediaPlayer;
            if (player != null && player.isPlaying()) {
                int duration = player.getDuration();
                if (duration > 0) {
                    // Widens to long before multiplying to avoid int overflow; e.g. max 100,
                    // position 30000 ms and duration 120000 ms give 100*30000/120000 = 25.
                    progressBar.setProgress((int) ((long) progressBar.getMax() * player.getCurrentPosition() / duration));
                }
                // Reposts only while playing, so the loop ends by itself once playback stops.
                handler.postDelayed(this, 200);
            }
        }
    };

    public AudioPlayerUtil(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * 同步准备后开始播放，应在子线程调用
     */
    public void playUrl(String url) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
            mediaPlayer.start();
            handler.post(updateProgress);
        } catch (Exception e) {
            e.printStackTrace();
            // Any setup failure releases whatever was built and resets the shared flag, the same
            // as a normal end.
            stop();
        }
    }

    public void stop() {
        handler.removeCallbacks(updateProgress);
        if (mediaPlayer != null) {
            try {
                // MediaPlayer.stop throws IllegalStateException when the player never reached a
                // prepared or started state; ignoring it lets release still run.
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        BaseConstant.isPlay = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(0);
            }
        });
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stop();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }
}
