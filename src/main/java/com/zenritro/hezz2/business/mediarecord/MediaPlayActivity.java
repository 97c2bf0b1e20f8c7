/*
 * Plays the media named by the "url" intent extra on a SurfaceView. onCreate registers the
 * activity as the holder's callback, surfaceCreated builds and starts the player once a surface
 * exists, and surfaceDestroyed or onDestroy stops and releases it, whichever runs first. The
 * shared mediaPlayer field is null before creation and after surfaceDestroyed.
 */
package com.zenritro.hezz2.business.mediarecord;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;

public class MediaPlayActivity extends BaseActivity implements
		SurfaceHolder.Callback {
	private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;
	private MediaPlayer mediaPlayer;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mediaplayer);
		surfaceView = (SurfaceView) findViewById(R.id.sv_show);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		url = getIntent().getStringExtra("url");
		System.out.println("urlurlurl" + url);

	}

	public void surfaceCreated(SurfaceHolder holder) {
		mediaPlayer = MediaPlayer.create(this, Uri.parse(url));
		// create() returns null when the media cannot be opened
		if (mediaPlayer == null) {
			return;
		}
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// The player draws into the holder handed to this callback, so playback cannot begin
		// before the surface exists.
		mediaPlayer.setDisplay(holder);
		mediaPlayer.start();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			// Clearing the field makes the later check in onDestroy skip a second release.
			mediaPlayer = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when create() failed or no surface currently exists, so both are checked before stop
		// and release.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
		}
	}

}
