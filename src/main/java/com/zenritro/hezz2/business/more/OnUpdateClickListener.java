package com.zenritro.hezz2.business.more;

/**
 * Callback that receives an update request for the item at a position.
 */
public interface OnUpdateClickListener {
    void update(int position);
}
