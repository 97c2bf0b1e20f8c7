package com.zenritro.hezz2.business.more;

/**
 * Callback for reporting progress: the item's url and its current progress value.
 */
public interface OnUpdateUIListener {
    void updateUI(String url,int curProgress);
}
