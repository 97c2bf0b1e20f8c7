package com.yuyh.library.imgsel;

import android.content.Context;
import android.widget.ImageView;

/**
 * Description: 图片加载，由调用方实现
 */
public interface ImageLoader {

    /** path is a local file path. */
    void displayImage(Context context, String path, ImageView imageView);
}
