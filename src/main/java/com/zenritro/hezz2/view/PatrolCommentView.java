/*
 * Shows daily comments in a non-scrolling list inside the activity_patrol_event layout, which is
 * inflated into this view by the constructor. The layout's empty view appears when the list has no
 * rows. setDailyComment and update both store the given list and hand it to a fresh adapter.
 */
package com.zenritro.hezz2.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.PatrolCommentAdapter;
import com.zenritro.hezz2.entity.DailyComment;

import java.util.ArrayList;

public class PatrolCommentView extends LinearLayout {

    private ListViewNoScroll listViewNoScroll;

    private LayoutInflater inflater;
    private ArrayList<DailyComment> dailyComments;
    private Context myContext;
    private PatrolCommentAdapter adapter;

    public PatrolCommentView(Context context) {
        super(context);
        this.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        this.setOrientation(LinearLayout.VERTICAL);
        this.inflater = LayoutInflater.from(context);
        this.inflater.inflate(R.layout.activity_patrol_event, this, true);
        this.myContext = context;
    }

    /**
     * Relies on the layout inflated in the constructor, since both views are looked up by id
     * inside it.
     */
    private void init() {
        this.listViewNoScroll = (ListViewNoScroll) findViewById(R.id.id_listview);
        this.listViewNoScroll.setEmptyView(findViewById(R.id.empty_view));
        adapter = new PatrolCommentAdapter(myContext, dailyComments);
        this.listViewNoScroll.setAdapter(adapter);
    }

    public void setDailyComment(
            ArrayList<DailyComment> dailyComments) {
        this.dailyComments = dailyComments;
        // Creates a new adapter on every call. update() rebuilds the adapter the same way.
        init();
    }

    public void update(ArrayList<DailyComment> dailyComments) {
        this.dailyComments = dailyComments;
        // The adapter is rebuilt around the new list so its contents appear.
        init();
    }
}
