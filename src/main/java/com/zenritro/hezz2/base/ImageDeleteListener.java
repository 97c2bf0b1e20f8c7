/*
 * Callback that receives the position of a deleted image.
 */
package com.zenritro.hezz2.base;

/**
 * 默认OnImageDeleteListener<br>
 *     参数是删除的Image的position
 */
public interface ImageDeleteListener {

    void setOnImageDeleteListener(int position);
}
