/*
 * Shows locally stored daily patrol problems in a RecyclerView, each with reach name, problem text
 * and a thumbnail taken from the first photo path that looks like an image file. Each row's delete
 * button asks for confirmation. Once confirmed, the record is removed from the xUtils database and
 * then from the adapter's list before the view refreshes, so the database and the on-screen list
 * shrink together. The DbUtils handle is fetched once from the application singleton at
 * construction.
 */
package com.zenritro.hezz2.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.yuyh.easyadapter.recyclerview.EasyRVHolder;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.entity.DailyPatrolNativeProblemEntity;
import com.zenritro.hezz2.util.StringUtil;

import java.util.List;

/**
 * 每日守护河道问题adapter
 */
public class DailyPatrolProblemListAdapter extends EasyRVAdapter<DailyPatrolNativeProblemEntity> {

    /**
     * Database handle taken from ApplicationEx; deletion is skipped when it is null.
     */
    private DbUtils dbUtils;

    public DailyPatrolProblemListAdapter(Context context, List<DailyPatrolNativeProblemEntity> items, int... layoutIds) {
        super(context, items, layoutIds);
        dbUtils = ApplicationEx.getInstance().getDbUtils();
    }

    @Override
    protected void onBindData(EasyRVHolder holder, int position, final DailyPatrolNativeProblemEntity item) {
        if (item != null) {
            holder.setText(R.id.tv_reach_name, StringUtil.fixNull(item.reachName));
            holder.setText(R.id.tv_problem_content, StringUtil.fixNull(item.riverQuestion));
            ImageView ivPicture = holder.getView(R.id.iv_picture);
            // Empty by default, so an item with no usable photo falls through to the clearing
            // branch below.
            String showImagePath = "";
            if (item.photoPaths != null) {
                // The comma-separated paths are scanned in order and the first one containing jpg,
                // jpeg or png is kept; "a.mp4,b.jpg,c.png" picks "b.jpg". The test is a substring
                // match, so the extension text may appear anywhere in the path.
                String[] phopoPaths = item.photoPaths.split(",");
                for (int i = 0; i < phopoPaths.length; i++) {
                    if (phopoPaths[i].contains("jpg")
                            || phopoPaths[i].contains("jpeg")
                            || phopoPaths[i].contains("png")) {
                        showImagePath = phopoPaths[i];
                        break;
                    }
                }
            }

            // No matching image means nothing is loaded, so a recycled ImageView is cleared of any
            // earlier picture.
            if (!StringUtil.isEmptyString(showImagePath)) {
                // Wrapping with the file scheme makes the loader read a local file.
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(showImagePath), ivPicture);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(ivPicture);
                ivPicture.setImageDrawable(null);
            }
            holder.setOnClickListener(R.id.btn_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is deleted until the user confirms; the negative button only
                    // dismisses the dialog.
                    new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle("确认删除该问题？")
                            .setPositiveButton(mContext.getString(R.string.confirm),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            if (dbUtils != null) {
                                                try {
                                                    // The database row is deleted by its id first; if
                                                    // that throws a DbException, control jumps to the
                                                    // catch and the list removal and refresh are
                                                    // skipped.
                                                    dbUtils.deleteById(DailyPatrolNativeProblemEntity.class, item.id);
                                                    // mList is the EasyRVAdapter's backing list, and
                                                    // remove finds the item by equals;
                                                    // notifyDataSetChanged then redraws every row, since
                                                    // the positions after it have shifted.
                                                    mList.remove(item);
                                                    notifyDataSetChanged();
                                                } catch (DbException e) {
                                                    // On failure the error is only printed, and the row
                                                    // stays on screen.
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    })
                            .setNegativeButton(mContext.getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                        }
                                    }).show();
                }
            });
        }
    }
}
