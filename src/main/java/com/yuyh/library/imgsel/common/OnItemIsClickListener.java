/*
 * Image-tap and check-tap callbacks; the check callback returns an int.
 */
package com.yuyh.library.imgsel.common;

import com.yuyh.library.imgsel.bean.ImageIs;

public interface OnItemIsClickListener {

    void onImageClick(int position, ImageIs image);

    int onCheckedClick(int position, ImageIs image);
}
