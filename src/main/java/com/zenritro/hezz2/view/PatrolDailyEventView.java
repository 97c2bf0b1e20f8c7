/*
 * Shows events in a non-scrolling list inside the inflated activity_patrol_event layout and opens
 * a screen for the tapped event. setEvents must run first: it finds the list, sets the empty view
 * and installs the adapter and the click handler. update then only swaps in a new adapter and
 * keeps the same handler, which reads the events field that update also replaces.
 */
package com.zenritro.hezz2.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.ProtralEventAdapter;
import com.zenritro.hezz2.base.EventType;
import com.zenritro.hezz2.business.event.EventDetailActivity;
import com.zenritro.hezz2.business.event.EventReportActivity;
import com.zenritro.hezz2.entity.Event;

import java.util.List;

public class PatrolDailyEventView extends LinearLayout {

    private int state;

    private LayoutInflater inflater;

    private ListViewNoScroll lv;

    private List<Event> events;

    private ProtralEventAdapter adapter;

    public PatrolDailyEventView(final Context context, int state) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);
        this.state = state;
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.activity_patrol_event, this, true);
    }

    /**
     * Each call looks the views up again and installs a new adapter and click handler.
     */
    private void init() {
        lv = (ListViewNoScroll) findViewById(R.id.id_listview);
        lv.setEmptyView(findViewById(R.id.empty_view));

        adapter = new ProtralEventAdapter(getContext(), events);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Reads from the current events field, which update() keeps in step with the
                // list the adapter shows.
                Event event = events.get(position);
                Intent intent = new Intent();
                // Type 1 opens the detail screen marked CLOSED. Any other type opens the report
                // screen with the __flag__ extra set to true. Both screens receive the event under
                // "data".
                if (event.getType() == 1) {
                    intent.setClass(getContext(), EventDetailActivity.class);
                    intent.putExtra("__type__", EventType.CLOSED.name());
                } else {
                    intent.setClass(getContext(), EventReportActivity.class);
                    intent.putExtra("__flag__", true);
                }
                intent.putExtra("data", event);
                getContext().startActivity(intent);
            }
        });
    }

    public void setEvents(List<Event> events) {
        this.events = events;
        init();
    }

    /**
     * Uses lv, which only init assigns, so setEvents must have been called before this.
     */
    public void update(List<Event> events) {
        this.events = events;
        adapter = new ProtralEventAdapter(getContext(), events);
        lv.setAdapter(adapter);
    }
}
