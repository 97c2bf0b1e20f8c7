/*
 * Callback receiving a selected index together with its FolderIs.
 */
package com.yuyh.library.imgsel.common;

import com.yuyh.library.imgsel.bean.FolderIs;

/**
 * Description: 文件夹改变切换监听
 */
public interface OnFolderIsChangeListener {

    void onChange(int select, FolderIs folder);
}
