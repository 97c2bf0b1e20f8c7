/*
 * Lists the audio clips of a problem report, one row per string in the adapter's data, each row
 * with a play icon, a delete icon and a progress bar. A play tap starts playback only while the
 * shared BaseConstant.isPlay flag is false, and sets that flag to true. Playback runs on a new
 * background thread through a fresh AudioPlayerUtil. A delete tap removes the string from the data
 * and redraws the list. The isShowDel switch decides whether delete icons show on the next bind.
 */
package com.zenritro.hezz2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseConstant;
import com.zenritro.hezz2.util.AudioPlayerUtil;

import java.util.List;

/**
 * 播放问题上报的音频
 *
 */
public class ProblemAudioAdapter extends BaseDataAdapter<String> {

    /**
     * Read on every getView, so a change shows only after the list redraws, for example after
     * notifyDataSetChanged.
     */
    private boolean isShowDel = true;
    /**
     * Replaced by a new AudioPlayerUtil on each accepted play tap, so it always refers to the
     * player for the row tapped last.
     */
    private AudioPlayerUtil player;
    MediaPlayer mediaPlayer = new MediaPlayer();

    public ProblemAudioAdapter(Context ctx, List<String> list) {
        super(ctx, list);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // A row is inflated once and its child views are cached in a ViewHolder stored as the
        // view's tag; recycled rows take the holder back from the tag instead of calling
        // findViewById again.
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
        // A final copy lets the anonymous listener reach this row's progress bar.
        final ViewHolder holder = vh;
        // The listener is set again on every bind, so it captures the current position and not the
        // one the recycled view was first built for.
        vh.ivPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // BaseConstant.isPlay is a static shared with other code; it is set before
                // playback starts, so a second tap sees true and does nothing.
                if (BaseConstant.isPlay == false) {
                    BaseConstant.isPlay = true;
                    // The player is built with this row's progress bar.
                    player = new AudioPlayerUtil(holder.pbAudio);
                    // The new player is asked isPlaying and stopped if it reports true.
                    if (player.isPlaying()) {
                        player.stop();
                    }
                    try {
                        // playUrl runs off the UI thread and reads the string at the position
                        // captured when this row was bound.
                        new Thread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        player.playUrl(mData.get(position));
                                    }
                                }
                        ).start();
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
            }
        });
        if (isShowDel) {
            vh.ivDel.setVisibility(View.VISIBLE);
        } else {
            vh.ivDel.setVisibility(View.GONE);
        }
        vh.ivDel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes by the position captured at bind time; notifyDataSetChanged then rebinds
                // the visible rows, so later rows pick up their shifted positions.
                mData.remove(position);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    public boolean isShowDel() {
        return isShowDel;
    }

    public void setShowDel(boolean isShowDel) {
        this.isShowDel = isShowDel;
    }

    class ViewHolder {
        ImageView ivPlay;
        ImageView ivDel;
        ProgressBar pbAudio;
    }
}
