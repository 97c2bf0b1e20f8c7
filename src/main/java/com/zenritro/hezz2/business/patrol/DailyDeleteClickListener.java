/*
 * Deletes one Daily row from the local database when the dialog button it is attached to is
 * pressed, using the database handle of the ReachChooseActivity it was built with.
 */
package com.zenritro.hezz2.business.patrol;

import android.content.DialogInterface;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.entity.Daily;

class DailyDeleteClickListener implements DialogInterface.OnClickListener {

    final ReachChooseActivity activity;
    final Daily daily;

    DailyDeleteClickListener(ReachChooseActivity activity, Daily daily) {

        this.activity = activity;
        this.daily = daily;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // Rows are matched on id, so only this log's row is removed; a DbException is only
            // logged and the dialog carries on as if the delete succeeded.
            activity.dbUtils.delete(Daily.class, WhereBuilder.b("id", "=", daily
                    .getId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
