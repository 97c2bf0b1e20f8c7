/*
 * Records up to 30 seconds of camera video with microphone audio and hands the file path back to
 * the caller. The surface callbacks keep surfaceHolder pointing at the live preview surface. The
 * start button opens camera 0, configures a MediaRecorder to write a timestamped file under
 * Config.VideoSavePath, and starts a once-per-second timer that updates tvTime. Stop, back, ok,
 * the timer's 30-second tick and onDestroy all end recording through releaseRecorderCamera, which
 * tears down both recorder and camera. The ok button returns the recorded path as "videourl" with
 * the "position" extra received at launch.
 */
package com.zenritro.hezz2.business.mediarecord;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DateUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 视频录制
 */
public class VideoRecordActivity extends BaseActivity implements
        SurfaceHolder.Callback {
    private SurfaceView surfaceview;
    private SurfaceHolder surfaceHolder;
    private ImageView ivOk;
    private ImageView ivBack;
    private ImageView ivStop;
    private ImageView ivStart;
    /**
     * Passed to setMaxDuration in milliseconds; the on-screen counter in updateMicStatus also
     * stops the recording itself at its 30th tick.
     */
    public static final int MAX_LENGTH = 1000 * 30;//最大录制时长30秒
    /**
     * Echoed back unchanged in the ok result so the caller can match the video to its own slot;
     * defaults to 0.
     */
    private int pos = 0;
    private TextView tvTime;
    private MediaRecorder mediarecorder;// 录制视频的类
    private Camera camera;
    /**
     * Path of the latest recording; null until start succeeds, and reset to null when prepare or
     * start fails.
     */
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);// 得到透明模式
        setContentView(R.layout.activity_videorecord);
        pos = getIntent().getIntExtra("position", 0);
        // The directory has to exist before MediaRecorder can create the output file inside it.
        File file = new File(Config.VideoSavePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivStart = (ImageView) findViewById(R.id.iv_start);
        ivStop = (ImageView) findViewById(R.id.iv_stop);
        ivOk = (ImageView) findViewById(R.id.iv_ok);
        tvTime = (TextView) findViewById(R.id.tv_time);
        ivBack.setOnClickListener(new TestVideoListener());
        ivStart.setOnClickListener(new TestVideoListener());
        ivOk.setOnClickListener(new TestVideoListener());
        ivStop.setOnClickListener(new TestVideoListener());
        surfaceview = (SurfaceView) findViewById(R.id.surfaceview);
        SurfaceHolder holder = surfaceview.getHolder();// 取得holder
        holder.addCallback(this); // holder加入回调接口
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        this.surfaceHolder = holder;
    }

    /**
     * Start reads surfaceHolder for the preview, so recording needs this callback to have run;
     * surfaceDestroyed clears it again.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        this.surfaceHolder = holder;
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceview = null;
        surfaceHolder = null;
    }

    /**
     * Releasing here frees the camera if the activity closes while a recording is still running.
     */
    protected void onDestroy() {
        releaseRecorderCamera();
        super.onDestroy();
    }

    // 释放MediaRecorder和Camera
    private void releaseRecorderCamera() {
        // Each resource is nulled after release, so repeated calls from stop, the timer and
        // onDestroy do nothing after the first.
        if (mediarecorder != null) {
            // stop() throws if prepare/start failed or nothing was recorded, because mediarecorder
            // is still non-null then, so the exception is caught and release still runs.
            try {
                mediarecorder.stop(); // 停止刻录
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediarecorder.release(); // 刻录完成一定要释放资源
            mediarecorder = null;// 释放MediaRecorder对象
        }
        if (camera != null) { // 如果Camera对象存在
            camera.stopPreview(); // 停止相机预览
            camera.release(); // 释放资源
            camera = null;
        }
    }

    class TestVideoListener implements View.OnClickListener {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    // Back returns RESULT_OK with no data, so the caller receives no path even if
                    // a file was recorded.
                    releaseRecorderCamera();
                    setResult(RESULT_OK,
                            null);
                    finish();
                    break;
                case R.id.iv_ok:
                    // The recorder is stopped before the path is returned so the file is finished
                    // when the caller reads it; url is null if no recording was started or the
                    // last start failed.
                    releaseRecorderCamera();
                    if (url != null) {
                        Intent intent = new Intent();
                        intent.putExtra("videourl", url);
                        intent.putExtra("position", pos);
                        setResult(RESULT_OK, intent);
                    } else {
                        setResult(RESULT_OK, null);
                    }
                    finish();
                    break;
                case R.id.iv_start:
                    if (DateUtil.isFastDoubleClick()) {
                        return;
                    }
                    // Each start uses a new file named by the current time in milliseconds, so
                    // earlier recordings are not overwritten.
                    url = Config.VideoSavePath+ AppTimeHelper.get().nowInMillis() + ".mp4";
                    // Any camera left from an earlier start is released first, because Camera.open
                    // fails while the device is still held.
                    if (camera != null) {
                        camera.stopPreview(); // 首先停止预览
                        camera.setPreviewCallback(null);
                        camera.setPreviewCallbackWithBuffer(null);
                        camera.release();
                        camera = null;
                    }
                    camera = Camera.open(0);
                    camera.lock();
                    // MediaRecorder.setCamera needs an unlocked camera, so the lock is handed over
                    // here before the recorder is built.
                    camera.unlock();// 解锁绑定自己的摄像头资源。创建MediaRecorder对象
                    Camera.Parameters parameters = camera.getParameters();//获得相机参数

                    mediarecorder = new MediaRecorder();// 创建mediarecorder对象
                    mediarecorder.setCamera(camera);// 设置录制使用的Camera(相机)
                    mediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);// 设置录制视频源为Camera(相机)
                    // Sources must be set before the output format and the format before the
                    // encoders, as MediaRecorder rejects other orders with IllegalStateException.
                    mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    mediarecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);//aac
                    mediarecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);// 设置录制的视频编码h264
                    // 设置视频录制的尺寸
                    CamcorderProfile cp = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                    // Frame size comes from the device's high-quality camcorder profile rather
                    // than from the preview size.
                    mediarecorder.setVideoSize(cp.videoFrameWidth, cp.videoFrameHeight);
                    List<int[]> fpsList = parameters.getSupportedPreviewFpsRange();
                    int maxfps = fpsList.get(fpsList.size() - 1)[1];
                    mediarecorder.setVideoEncodingBitRate(1 * 1000 * 1000);
                    mediarecorder.setMaxDuration(MAX_LENGTH);
                    // Stores a 90-degree rotation hint in the output so players show the video
                    // rotated.
                    mediarecorder.setOrientationHint(90);
                    // 设置完全部参数之后，再调用prepare();
                    mediarecorder.setPreviewDisplay(surfaceHolder.getSurface());// 设置预览显示的Surface
                    mediarecorder.setOutputFile(url);// 设置视频文件输出的路径
                    try {
                        mediarecorder.prepare();
                        mediarecorder.start();// 录制
                        // The counter starts from -1 so the first call increments it to 0 and
                        // shows 00:00.
                        recLen = -1;
                        updateMicStatus();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        // On failure the camera and recorder are released and url cleared, and the
                        // break skips the button swap so start stays visible.
                        releaseRecorderCamera();
                        url = null;
                        break;
                    } catch (IOException e) {
                        e.printStackTrace();
                        releaseRecorderCamera();
                        url = null;
                        break;
                    }
                    // Buttons switch only once prepare and start have succeeded.
                    ivStart.setVisibility(View.GONE);
                    ivStop.setVisibility(View.VISIBLE);
                    break;
                case R.id.iv_stop:
                    if (DateUtil.isFastDoubleClick()) {
                        return;
                    }
                    // The timer chain ends by itself on its next tick because mediarecorder is
                    // null after this release.
                    releaseRecorderCamera();
                    ivStart.setVisibility(View.VISIBLE);
                    ivStop.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Seconds elapsed in the current recording; -1 means not yet started.
     */
    private int recLen = -1;
    /**
     * 用于每秒更新视频录制时间
     */
    private final Handler mHandler = new Handler();
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };

    /**
     * Runs once per second while mediarecorder is non-null: each call increments recLen, prints it
     * zero-padded, e.g. 7 gives "00:07/00:30" and 12 gives "00:12/00:30", and schedules itself
     * again after 1000 ms.
     */
    private void updateMicStatus() {
        if (mediarecorder != null) {
            recLen++;
            if (recLen < 10) {
                tvTime.setText("00:0" + recLen + "/00:30");
            }
            if (recLen >= 10) {
                tvTime.setText("00:" + recLen + "/00:30");
            }
            // At 30 the recording is released, so the tick already scheduled below finds
            // mediarecorder null and posts no further tick.
            if (recLen == 30) {
                releaseRecorderCamera();
                ivStart.setVisibility(View.VISIBLE);
                ivStop.setVisibility(View.GONE);
            }
            mHandler.postDelayed(mUpdateMicStatusTimer, 1000);
        }
    }
}
