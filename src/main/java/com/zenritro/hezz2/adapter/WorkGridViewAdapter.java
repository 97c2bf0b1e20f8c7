/*
 * Builds a grid of work modules from Permissions entries, each showing an image loaded from
 * Config.HOST_URL_IMAGE3 plus the entry's image path, and its name. A tap on an entry with an
 * empty funcUrl shows a toast. The patrol entry, matched by its name, follows the TrailMapService
 * static flags. Any other entry uses its funcUrl as an intent action.
 */
package com.zenritro.hezz2.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ActivityMode;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.business.patrol.NewPatrolWorkLogActivity;
import com.zenritro.hezz2.business.patrol.ReachChooseActivity;
import com.zenritro.hezz2.entity.Daily;
import com.zenritro.hezz2.entity.Permissions;
import com.zenritro.hezz2.service.TrailMapService;
import com.zenritro.hezz2.util.Strings;
import com.zenritro.hezz2.util.ToastUtils;

import java.util.List;

public class WorkGridViewAdapter extends BaseDataAdapter<Permissions> {

    private Context context;
    public WorkGridViewAdapter(Context pContext, List<Permissions> pList) {
        super(pContext,pList);
        context=pContext;

    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // With no recycled cell, the layout is inflated and its views are found once and stored in
        // the holder on the tag; a recycled cell reuses that holder.
        if(convertView==null){

            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_work_gridview,null);
            viewHolder=new ViewHolder();

            viewHolder.ivItem=(ImageView)convertView.findViewById(R.id.iv_item);
            viewHolder.llItem=(LinearLayout)convertView.findViewById(R.id.ll_item);
            viewHolder.tvItem=(TextView)convertView.findViewById(R.id.tv_item);
            viewHolder.tvCount=(TextView)convertView.findViewById(R.id.tv_count);

            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        final Permissions item=mData.get(position);
        // ImageLoader loads the image asynchronously into the view; the URL is the host prefix
        // joined directly to the item path, so the path must be relative to that host.
        ImageLoader.getInstance().displayImage(Config.HOST_URL_IMAGE3 + item.getImageUrl(),viewHolder.ivItem);
        viewHolder.tvItem.setText(item.getName());

        // A new listener capturing the final item is set on every bind, so a recycled cell always
        // acts for the item it currently shows.
        viewHolder.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Strings.isNullOrEmpty(item.getFuncUrl())){
                    ToastUtils.show(mContext, "该模块暂未开通！");
                }else{
                    // The patrol entry is recognised by its exact display name. While river
                    // tagging is active it only shows a toast. Once a trail has started, it opens
                    // that trail's work log in Show mode. Otherwise it opens the reach chooser.
                    if ("巡河".equals(item.getName())){
                        if(TrailMapService.isRiverTag){
                            Toast.makeText(mContext,"河道标注中",Toast.LENGTH_SHORT).show();
                        }else {
                        if (TrailMapService.isStartTrail) {
                            Daily daily = null;
                            try {
                                // If the lookup throws or finds no row for
                                // TrailMapService.worklogId, daily stays null and the tap does
                                // nothing.
                                daily = ApplicationEx.getInstance().getDbUtils().findById(Daily.class, TrailMapService.worklogId);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            if(daily != null) {
                                Intent it = new Intent(mContext, NewPatrolWorkLogActivity.class);
                                it.putExtra("__activity_mode__", ActivityMode.Show.name());
                                it.putExtra("data", daily);
                                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(it);
                            }
                        } else {
                            Intent intent = new Intent(mContext, ReachChooseActivity.class);
                            // An explicit null is put under "data", so the chooser receives the
                            // key with no list.
                            intent.putParcelableArrayListExtra("data", null);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                        }
                    }else{
                        // funcUrl is used as the intent action. The resolveActivity check makes an
                        // action with no matching activity do nothing, and the catch covers a
                        // start that still fails after the check.
                        Intent it = new Intent(item.getFuncUrl());
                        // 从非 Activity 的上下文启动，需要新任务标志
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (mContext.getPackageManager().resolveActivity(it, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                            try {
                                mContext.startActivity(it);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

        });
        return convertView;
    }
    static class ViewHolder{
        ImageView ivItem;
        LinearLayout llItem;
        TextView tvItem;
        TextView tvCount;

    }
}
