/*
 * Shows and clears the image caches in the two directories Config.ImageCachePath and
 * Config.ImageLoaderCache. CleanDataUtil totals their size and a share of phone storage, and both
 * are kept in BaseConstant statics so later visits reuse them without rescanning. The reset button
 * and the return from the image picker rescan on demand. Clear refuses while a trail is running or
 * while any Daily record of the user is not uploaded. Otherwise it deletes both directories and
 * every PhotoInfo row. Throughout, size text containing "0B" is treated as an empty cache.
 */
package com.zenritro.hezz2.business.my;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.yuyh.library.imgsel.ImgSelConfig;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.BaseConstant;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.Daily;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.service.TrailMapService;
import com.zenritro.hezz2.util.CleanDataUtil;
import com.zenritro.hezz2.util.Dialogs;
import com.zenritro.hezz2.util.ToastUtils;

import java.io.File;
import java.util.List;

/**
 * Description  缓存管理
 */

public class DataCleanActivity extends BaseActivity implements View.OnClickListener {

    private Button mBtnBack, mBtnClear, mReset, mBtnOpen;
    private TextView mTvSize, mTvPercent;
    private String mDataSize, mPercent;
    private Dialog mDialog;

    /**
     * This is the shared universal-image-loader instance that the picker's loader adapter below
     * delegates to.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    ImgSelConfig config;
    private com.yuyh.library.imgsel.ImageLoader loader = new com.yuyh.library.imgsel.ImageLoader() {
        @Override
        public void displayImage(Context context, String path, ImageView imageView) {
            imageLoader.displayImage("file://" + path, imageView);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dataclean);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initData runs on every resume, not only on creation, so values updated in BaseConstant
        // elsewhere are shown on return. The reset button is made visible again each time.
        initData();
        mReset.setVisibility(View.VISIBLE);
    }

    private void initView() {
        // The picker allows multi-select of up to 200 images, crops them 1:1 to 200x200 and offers
        // no camera entry.
        config = new ImgSelConfig.Builder(loader)
                // 是否多选 如果是多选 则为true 单选为false
                .multiSelect(true)
                // “确定”按钮背景色
                .btnBgColor(Color.GRAY)
                // "确定"按钮文字颜色
                .btnTextColor(Color.BLUE)
                // 设置状态栏颜色
                .statusBarColor(Color.parseColor("#3F51B5"))
                // 返回图标ResId
                .backResId(R.drawable.ic_back)
                .title("图片").titleColor(Color.WHITE)
                .titleBgColor(Color.parseColor("#3F51B5"))
                .cropSize(1, 1, 200, 200).needCrop(true)
                .needCamera(false).maxNum(200).build();
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mBtnClear = (Button) findViewById(R.id.btn_clear);
        mReset = (Button) findViewById(R.id.reset);
        mBtnOpen = (Button) findViewById(R.id.btn_open);
        mBtnBack.setOnClickListener(this);
        mBtnClear.setOnClickListener(this);
        mReset.setOnClickListener(this);
        mBtnOpen.setOnClickListener(this);
        mTvSize = (TextView) findViewById(R.id.tv_datasize);
        mTvPercent = (TextView) findViewById(R.id.tv_percent);
    }

    private void initData() {
        // dataIsFirst is process-wide. The first visit scans the disk and stores size and percent
        // in BaseConstant. Later visits show those stored strings, which stay unchanged until
        // reset, clear or a picker return rescans.
        if (BaseConstant.dataIsFirst) {
            //true   表示首次进入缓存管理界面
            mDataSize = CleanDataUtil.getAutoFileOrFilesSize(Config.ImageCachePath, Config.ImageLoaderCache);
            mTvSize.setText(mDataSize);
            BaseConstant.dataSize = mDataSize;
            // When the size text contains "0B", the percentage line is hidden and getPercent is
            // skipped entirely.
            if (mTvSize.getText().toString().contains("0B")) {
                mTvPercent.setVisibility(View.GONE);
            } else {
                mPercent = CleanDataUtil.getPercent(Config.ImageCachePath, Config.ImageLoaderCache);
                mTvPercent.setText("占据手机" + mPercent + "%存储空间");
                BaseConstant.percent = mPercent;
            }
            // The flag is cleared only after the size (and the percent, when non-empty) is stored,
            // so later visits can take the cached branch.
            BaseConstant.dataIsFirst = false;

        } else {
            //表示非首次进入缓存管理界面
            //false
            mTvSize.setText(BaseConstant.dataSize);
            if (mTvSize.getText().toString().contains("0B")) {
                mTvPercent.setVisibility(View.GONE);
            } else {
                mTvPercent.setText("占据手机" + BaseConstant.percent + "%存储空间");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finishActivity();
                break;
            case R.id.btn_open:
                // Request code 2222 is not checked on return. onActivityResult rescans after any
                // result, including a cancel.
                ImgSelActivity.startActivity(this, config, 2222, true);

                break;
            case R.id.reset:
                //重新计算缓存大小
                mDataSize = CleanDataUtil.getAutoFileOrFilesSize(Config.ImageCachePath, Config.ImageLoaderCache);
                mTvSize.setText(mDataSize);
                BaseConstant.dataSize = mDataSize;
                if (mTvSize.getText().toString().contains("0B")) {
                    mTvPercent.setVisibility(View.GONE);
                } else {
                    mPercent = CleanDataUtil.getPercent(Config.ImageCachePath, Config.ImageLoaderCache);
                    mTvPercent.setVisibility(View.VISIBLE);
                    mTvPercent.setText("占据手机" + mPercent + "%存储空间");
                    BaseConstant.percent = mPercent;
                }
                mReset.setVisibility(View.GONE);
                ToastUtils.show(this, "重新计算完成！");
                break;
            case R.id.btn_clear:
                // Nothing is deleted when the displayed size already contains "0B".
                if (mTvSize.getText().toString().contains("0B")) {
                    Toast.makeText(this, "暂无缓存需要清理!", Toast.LENGTH_SHORT).show();
                    mTvPercent.setVisibility(View.GONE);
                } else {
                    // While TrailMapService.isStartTrail is set, the clear is refused before any
                    // database check.
                    if (TrailMapService.isStartTrail) {
                        Toast.makeText(this, "请先结束巡河并上传日志，再进行删除！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //先判断 日志和问题是否已经上传
                    try {
                        // The loop returns at the first blocking record: a blank patrol state,
                        // "未上传", or "巡河中". isStartTrail is already false at this point, so any
                        // record still "巡河中" blocks the clear. If the query throws, the error is
                        // printed and clearing continues.
                        List<Daily> dailys = dbUtils.findAll(Selector.from(Daily.class).
                                where("userId", "=", user.getId()).orderBy("state asc,createdate", true));
                        for (Daily daily : dailys) {
                            if (TextUtils.isEmpty(daily.getPatrolstate()) || "未上传".equals(daily.getPatrolstate())) {
                                Toast.makeText(this, "请先上传未上报的日志和问题，再进行清理！", Toast.LENGTH_SHORT).show();
                                return;
                            } else if (daily.getPatrolstate().equals("巡河中") && !TrailMapService.isStartTrail) {
                                Toast.makeText(this, "请先上传未上报的日志和问题，再进行清理！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    //1.点击按钮后，提示正在清理请稍等
                    showWaitDialog();

                    //2. 删除缓存文件
                    CleanDataUtil.deleteAllFiles(new File(Config.ImageCachePath + "/"));
                    //删除imageloader缓存
                    CleanDataUtil.deleteAllFiles(new File(Config.ImageLoaderCache + "/"));
                    //3. 重新计算缓存大小
                    mDataSize = CleanDataUtil.getAutoFileOrFilesSize(Config.ImageCachePath, Config.ImageLoaderCache);
                    mTvSize.setText(mDataSize);
                    mPercent = CleanDataUtil.getPercent(Config.ImageCachePath, Config.ImageLoaderCache);
                    mTvPercent.setVisibility(View.GONE);
                    BaseConstant.dataSize = "0B";
                    BaseConstant.percent = "";
                    hideWaitDialog();
                    //PhotoInfo表数据整体删除一下
                    try {
                        // The selector has no where clause, so every PhotoInfo row is removed, not
                        // only the current user's.
                        List<PhotoInfo> photoInfos = dbUtils.findAll(Selector.from(PhotoInfo.class));
                        dbUtils.deleteAll(photoInfos);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(this, "缓存清理成功!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This rescans the cache on every return to the screen and refreshes both the view and
        // BaseConstant, as the reset button does.
        super.onActivityResult(requestCode, resultCode, data);
        //重新计算缓存大小
        mDataSize = CleanDataUtil.getAutoFileOrFilesSize(Config.ImageCachePath, Config.ImageLoaderCache);
        mTvSize.setText(mDataSize);
        BaseConstant.dataSize = mDataSize;
        if (mTvSize.getText().toString().contains("0B")) {
            mTvPercent.setVisibility(View.GONE);
        } else {
            mPercent = CleanDataUtil.getPercent(Config.ImageCachePath, Config.ImageLoaderCache);
            mTvPercent.setText("占据手机" + mPercent + "%存储空间");
            BaseConstant.percent = mPercent;
        }
    }

    /**
     * The progress dialog is created once, on first use, and the same instance is reused
     * afterwards.
     */
    private void showWaitDialog() {
        if (mDialog == null) {
            mDialog = Dialogs.createProgressDialog(this, "处理中,请稍等...");
        }
        mDialog.show();
    }

    /**
     * It dismisses only a dialog that exists and is showing, so calling this before showWaitDialog
     * does nothing.
     */
    private void hideWaitDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
