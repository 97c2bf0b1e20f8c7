/*
 * Shows a patrol's related events in a non-scrolling list and opens an event's detail screen when
 * a row is tapped. setEvents has to come first: it finds the list, builds the adapter and installs
 * the click handler. update then swaps in a new list and adapter.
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
import com.zenritro.hezz2.entity.Event;

import java.util.List;

/**
 * 巡查关联事件列表View
 * 
 * 
 */
public class PatrolReachEventView extends LinearLayout {

	private ListViewNoScroll lv;
	private LayoutInflater inflater;
	private ProtralEventAdapter adapter;

	private List<Event> events;

	public PatrolReachEventView(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.activity_patrol_relateevent,
				this, true);
	}

	private void init() {
		lv = (ListViewNoScroll) findViewById(R.id.id_relateevents);
		adapter = new ProtralEventAdapter(getContext(), events);
		lv.setAdapter(adapter);
		// Reads from the events field, not a captured list, so taps follow the latest list set by
		// update; the detail screen gets the TRACE type and the event itself.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Event event = events.get(position);
				Intent intent = new Intent();
				intent.setClass(getContext(), EventDetailActivity.class);
				intent.putExtra("__type__", EventType.TRACE.name());
				intent.putExtra("data", event);
				getContext().startActivity(intent);
			}
		});
	}

	public void setEvents(List<Event> events) {
		this.events = events;
		// Each call builds the adapter and click handler again.
		init();
	}

	/**
	 * The adapter is rebuilt with the given list, so this refresh shows the new data whether or
	 * not it is the same list object.
	 */
	public void update(List<Event> events) {
		// lv is only looked up in init, so setEvents must have run before this.
		this.events = events;
		adapter = new ProtralEventAdapter(getContext(), events);
		lv.setAdapter(adapter);
	}
}
