/*
 * Lists audio attachments, each row with a play button, a delete button and a progress bar.
 * Playback goes through AudioPlayerUtil on a new thread and is gated by the shared
 * BaseConstant.isPlay flag. Deleting removes the record from the database given by setDbUtils and
 * then from the list. Type 1 items are played from Config.HOST_URL_IMAGE3 and cannot be deleted.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseConstant;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.AudioInfo;
import com.zenritro.hezz2.util.AudioPlayerUtil;

import java.util.List;

public class AudioAdapter extends BaseDataAdapter<AudioInfo> {
    MediaPlayer mediaPlayer = new MediaPlayer();

    private DbUtils dbUtils;

    private AudioPlayerUtil player;

    public AudioAdapter(Context context, List<AudioInfo> data) {
        super(context, data);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_audio, null);
            vh.ivPlay = (ImageView) convertView.findViewById(R.id.iv_start_audio);
            vh.ivDel = (ImageView) convertView.findViewById(R.id.iv_del_audio);
            vh.pbAudio = (ProgressBar) convertView.findViewById(R.id.pb_audio);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final ViewHolder finalVh = vh;
        vh.ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click while the flag is set is ignored. The flag is also checked and set by
                // AudioPlayAdapter, so only one of their plays can start at a time.
                if (BaseConstant.isPlay) {
                    return;
                }
                BaseConstant.isPlay = true;
                // Each click makes a new player bound to this row's progress bar.
                player = new AudioPlayerUtil(finalVh.pbAudio);

                if (player.isPlaying()) {
                    player.stop();
                }
                try {
                    // playUrl runs off the UI thread, so loading the audio does not block the
                    // screen.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Type 1 holds a path relative to Config.HOST_URL_IMAGE3. Other types
                            // use accessoryurl exactly as stored.
                            if (mData.get(position).getType() != 1) {
                                player.playUrl(mData.get(position).getAccessoryurl());
                            } else {
                                player.playUrl(Config.HOST_URL_IMAGE3 + mData.get(position).getAccessoryurl());
                            }
                        }
                    }).start();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Visibility is set on every bind, because a recycled row still shows the state of the
        // item it held before.
        if (mData.get(position).getType() == 1) {
            vh.ivDel.setVisibility(View.GONE);
        } else {
            vh.ivDel.setVisibility(View.VISIBLE);
        }
        vh.ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Requires setDbUtils to have been called. The list entry is removed only
                    // after the database delete succeeds, and notifyDataSetChanged rebinds the
                    // rows so each listener captures its current position.
                    dbUtils.delete(mData.get(position));
                    mData.remove(position);
                    notifyDataSetChanged();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }

    public void setDbUtils(DbUtils dbUtils) {
        this.dbUtils = dbUtils;
    }

    class ViewHolder {
        ImageView ivPlay;
        ImageView ivDel;
        ProgressBar pbAudio;
    }
}
