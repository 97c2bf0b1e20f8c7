package com.zenritro.hezz2.business.more;

/**
 * Callback for a finished update: the region it ran for and its action.
 */
public interface OnUpdateUIListener {
    void updateUI(String region,int action);
}
