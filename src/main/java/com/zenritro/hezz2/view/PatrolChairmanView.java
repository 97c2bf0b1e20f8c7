/*
 * Vertical LinearLayout that inflates a chairman list screen into itself and fills it from a list
 * of ChairmanItem. The list view, adapter and title are bound only when setChairmans calls init,
 * so update works only after that. A non-empty list sets a level title from state; a null or empty
 * one adds a centred no-result view.
 */
package com.zenritro.hezz2.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.ProtralChairmanAdapter;
import com.zenritro.hezz2.entity.ChairmanItem;

import java.util.List;

public class PatrolChairmanView extends LinearLayout {
    private TextView tvTitle;
    private LayoutInflater inflater;
    private ListViewNoScroll lv;
    private List<ChairmanItem> chairmans;
    private ProtralChairmanAdapter adapter;
    private int state;

    public PatrolChairmanView(Context context, int state) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);
        this.state = state;
        inflater = LayoutInflater.from(context);
        // attachToRoot true makes the inflated views children of this layout, which is what lets
        // init find them with findViewById.
        inflater.inflate(R.layout.activity_patrol_chairman, this, true);
    }

    private void init() {
        lv = findViewById(R.id.id_listview);
        lv.setEmptyView(findViewById(R.id.empty_view));
        adapter = new ProtralChairmanAdapter(getContext(), chairmans);
        lv.setAdapter(adapter);
        tvTitle = findViewById(R.id.tv_title);
        if (chairmans != null && chairmans.size() > 0) {
            // A state of 1 to 4 picks one of four level titles; any other value leaves the title
            // text as inflated.
            switch (state + 1) {
                case 2:
                    tvTitle.setText("市级河长");
                    break;
                case 3:
                    tvTitle.setText("区级河长");
                    break;
                case 4:
                    tvTitle.setText("镇级河长");
                    break;
                case 5:
                    tvTitle.setText("村级河长");
                    break;
            }
        } else {
            // This view is added beside the list with MATCH_PARENT and centre gravity, in addition
            // to the list's own empty view.
            View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_no_result, null, false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            addView(emptyView, params);
        }
    }

    public void setChairmans(List<ChairmanItem> chairmans) {
        this.chairmans = chairmans;
        init();
    }

    /**
     * Needs a prior setChairmans call, since the list view is null until init runs. A new adapter
     * is built for the given list, so a new list object is shown.
     */
    public void update(List<ChairmanItem> chairmans) {
        // Unlike setChairmans, this leaves the title and any no-result view as they are.
        this.chairmans = chairmans;
        adapter = new ProtralChairmanAdapter(getContext(), chairmans);
        lv.setAdapter(adapter);
    }
}
