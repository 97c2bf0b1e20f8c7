/*
 * Deletes the local Daily row whose id matches the given daily when a dialog button is pressed,
 * through the owning ReachChooseOtherActivity's dbUtils. Which button was pressed is ignored, and
 * a database error is only printed.
 */
package com.zenritro.hezz2.business.patrol;

import android.content.DialogInterface;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.entity.Daily;

class DeleteDailyClickListener implements DialogInterface.OnClickListener {
    final ReachChooseOtherActivity activity;
    final Daily daily;

    DeleteDailyClickListener(ReachChooseOtherActivity activity, Daily daily) {
        this.activity = activity;
        this.daily = daily;
    }

    public void onClick(DialogInterface dialog, int which) {
        try {
            activity.dbUtils.delete(Daily.class, WhereBuilder.b("id", "=", daily.getId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
