/*
 * Lists attachment file paths in a RecyclerView. Each row shows the file's name, and tapping the
 * name opens the file at that path through OpenFileUtil.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.View;

import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.yuyh.easyadapter.recyclerview.EasyRVHolder;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.util.OpenFileUtil;

import java.io.File;
import java.util.List;

public class AttachDownloadAdapter extends EasyRVAdapter<String> {
    public AttachDownloadAdapter(Context context, List<String> list, int... layoutIds) {
        super(context, list, layoutIds);
    }

    @Override
    protected void onBindData(EasyRVHolder viewHolder, int position, final String item) {
        if (item != null) {
            // Shows the text after the last "/": "a/b/report.pdf" shows "report.pdf". A path with
            // no "/" shows in full, because lastIndexOf gives -1 and the substring starts at 0.
            viewHolder.setText(R.id.tv_attach, item.substring(item.lastIndexOf("/") + 1));
            viewHolder.getView(R.id.tv_attach).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 根据文件路径打开文件
                    OpenFileUtil.open(mContext, new File(item));
                }
            });
        }
    }
}
