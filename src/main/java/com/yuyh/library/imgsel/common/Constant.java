/*
 * Keeps one static, shared, mutable list of selected image paths.
 */
package com.yuyh.library.imgsel.common;

import java.util.ArrayList;

public class Constant {

    /** 当前已选图片的路径，各页面共用 */
    public static ArrayList<String> imageList = new ArrayList<>();
}
