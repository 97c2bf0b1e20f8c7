/*
 * Lists audio paths for playback only: each row has a play button and a progress bar, and its
 * delete button is hidden. Clicking play starts an AudioPlayerUtil on a new thread for
 * Config.HOST_URL_IMAGE3 plus the row's path. The click does nothing if BaseConstant.isPlay is
 * already set.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseConstant;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.util.AudioPlayerUtil;

import java.util.List;

public class AudioPlayAdapter extends BaseDataAdapter<String> {
    private AudioPlayerUtil player;

    public AudioPlayAdapter(Context context, List<String> data) {
        super(context, data);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_audio, null);
            vh.ivPlay = (ImageView) convertView.findViewById(R.id.iv_start_audio);
            vh.ivDel = (ImageView) convertView.findViewById(R.id.iv_del_audio);
            // Hidden once, at inflation. Recycled views all come from this same code, so the
            // button stays hidden.
            vh.ivDel.setVisibility(View.GONE);
            vh.pbAudio = (ProgressBar) convertView.findViewById(R.id.pb_audio);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final ViewHolder finalVh = vh;
        vh.ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is shared with AudioAdapter, so a click here is ignored while either
                // adapter has set it.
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
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Every entry is treated as a path relative to Config.HOST_URL_IMAGE3.
                            player.playUrl(Config.HOST_URL_IMAGE3 + mData.get(position));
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
        return convertView;
    }

    class ViewHolder {
        ImageView ivPlay;
        ImageView ivDel;
        ProgressBar pbAudio;
    }
}
