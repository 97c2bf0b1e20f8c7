/*
 * Shows photo paths in a four-column grid through MyPhotoAdapter. init must run before any result
 * is accepted. It copies the given paths into the view's own list and builds the adapter over that
 * list. getPhotos returns that same list object, the one the adapter holds. onActivityResult hands
 * the selected paths from the picker or from PhotoPreview to the adapter's refresh.
 */
package com.zenritro.hezz2.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenritro.hezz2.adapter.MyPhotoAdapter;

import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

/**
 * 图片选择结果网格：action 1 可添加（PhotoPicker）与删除，2 仅查看；结果经 onActivityResult 回填
 */
public class MyMultiPickResultView extends FrameLayout {

    private static final int REQUEST_PICK = 233;

    private final RecyclerView recyclerView;
    private final ArrayList<String> photos = new ArrayList<String>();
    private MyPhotoAdapter adapter;

    public MyMultiPickResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void init(Activity activity, int action, ArrayList<String> paths) {
        // The copy is skipped when the caller passes getPhotos' own list, because clear would
        // empty it before addAll could read it. A null argument keeps the current paths.
        if (paths != null && paths != photos) {
            photos.clear();
            photos.addAll(paths);
        }
        adapter = new MyPhotoAdapter(activity, photos);
        adapter.setAction(action);
        recyclerView.setAdapter(adapter);
    }

    public ArrayList<String> getPhotos() {
        return photos;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are ignored until init has built an adapter, when the result is not OK or has no
        // data, and for any request code other than the picker's or PhotoPreview's.
        if (adapter == null || resultCode != Activity.RESULT_OK || data == null
                || (requestCode != REQUEST_PICK && requestCode != PhotoPreview.REQUEST_CODE)) {
            return;
        }
        ArrayList<String> selected = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
        if (selected != null) {
            adapter.refresh(selected);
        }
    }
}
