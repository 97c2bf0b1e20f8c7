package com.zenritro.hezz2.business.more;

/**
 * Callback that receives an update request, identified by an int flag.
 */
public interface OnUpdateClickListener {
    void update(int flag);
}
