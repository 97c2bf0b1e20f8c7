/*
 * Shows a two-wheel picker for event types read from the local database. The left wheel lists
 * top-level types (pId "0") ordered by id, and the right wheel lists the children of the selected
 * parent. onCreateView binds the views and must run before onActivityCreated, which wires the
 * wheel listeners and fills both wheels. A parent change reloads the children right away, except
 * during a drag, when the reload waits until scrolling finishes; the scrolling flag is shared by
 * the two listeners. OK reports the chosen parent and child to the registered listener, and both
 * buttons hide the fragment with a slide animation.
 */
package com.zenritro.hezz2.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.entity.EventType;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class EventTypePickerFragment extends Fragment implements View.OnClickListener {

    /**
     * The handle is read from the application singleton when the fragment object is constructed,
     * so ApplicationEx must already hold its DbUtils by then.
     */
    private final DbUtils dbUtils = ApplicationEx.getInstance().getDbUtils();
    private OnEventTypeSelectedListener onEventTypeSelectedListener;
    /**
     * True between onScrollingStarted and onScrollingFinished of the parent wheel. While it is
     * set, per-item change events skip the reload, so the children are queried once, when the
     * scroll settles.
     */
    private boolean scrolling = false;

    private WheelView wvParent;
    private WheelView wvChildren;
    private List<EventType> parents;
    private List<EventType> children;
    private Button btnCancel;
    private Button btnOk;
    RelativeLayout rlayoutHeader;

    /**
     * Labels handed to the wheel adapters. Index i matches parents.get(i) or children.get(i),
     * which onClick relies on to map wheel positions back to entities.
     */
    private String[] parentItems;
    private String[] childrenItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eventtypepicker, container, false);
        btnCancel = (Button)view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        btnOk = (Button)view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        rlayoutHeader = (RelativeLayout)view.findViewById(R.id.rlayout_header);
        // Returning true consumes every touch on the header, so those touches are not passed on to
        // other views.
        rlayoutHeader.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        wvParent = (WheelView)view.findViewById(R.id.wv_parent);
        wvChildren = (WheelView)view.findViewById(R.id.wv_children);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        wvParent.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!scrolling) {
                    updateChildren(newValue);
                }
            }
        });

        wvParent.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                scrolling = false;
                updateChildren(wvParent.getCurrentItem());
            }
        });
        try {
            parents = dbUtils.findAll(Selector.from(EventType.class)
                    .where("pId", "=", "0")
                    .orderBy("id"));
            // A null result is replaced by one placeholder with an empty id and a "no data" label.
            // The wheel then has one item, and parents.get(0) below has an entry to read.
            if (parents==null) {
                parents = new ArrayList<>();
                EventType eventType = new EventType();
                eventType.setId("");
                eventType.setName("暂无数据");
                parents.add(eventType);
            }
            parentItems = new String[parents.size()];
            for (int i=0; i< parents.size(); i++) {
                parentItems[i] = parents.get(i).getName();
            }

            wvParent.setViewAdapter(new ArrayWheelAdapter<>(getActivity(), parentItems));
            wvParent.setCurrentItem(0);

            // The wheel was just set to position 0, so the first parent's children are loaded
            // directly here rather than through the change listener.
            EventType parent = parents.get(0);
            //update children
            children = dbUtils.findAll(Selector.from(EventType.class)
                    .where("pId", "=", parent.getId())
                    .orderBy("id"));
            if (children==null) {
                children = new ArrayList<>();
                EventType eventType = new EventType();
                eventType.setId("");
                eventType.setName("暂无数据");
                children.add(eventType);

            }
            childrenItem = new String[children.size()];
            for (int i=0; i< children.size(); i++) {
                childrenItem[i] = children.get(i).getName();
            }

            wvChildren.setViewAdapter(new ArrayWheelAdapter<>(getActivity(), childrenItem));
            wvChildren.setCurrentItem(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * index is a parent wheel position. This rebuilds children and childrenItem for that parent,
     * with the same null placeholder, and resets the child wheel to its first entry, so an earlier
     * child selection is not kept.
     */
    private void updateChildren(int index) {
        try {
            EventType parent = parents.get(index);
            //update children
            children = dbUtils.findAll(Selector.from(EventType.class)
                    .where("pId", "=", parent.getId())
                    .orderBy("id"));
            if (children==null) {
                children = new ArrayList<>();
                EventType eventType = new EventType();
                eventType.setId("");
                eventType.setName("暂无数据");
                children.add(eventType);

            }
            childrenItem = new String[children.size()];
            for (int i=0; i< children.size(); i++) {
                childrenItem[i] = children.get(i).getName();
            }

            wvChildren.setViewAdapter(new ArrayWheelAdapter<>(getActivity(), childrenItem));
            wvChildren.setCurrentItem(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_cancel:
                hide();
                break;
            case R.id.btn_ok:
                // parents or children stay null if onActivityCreated threw before assigning them;
                // in that case, and when no listener is set, nothing is reported.
                if(onEventTypeSelectedListener!=null && parents!=null && children!=null) {
                    EventType parent = parents.get(wvParent.getCurrentItem());
                    // A null query result has already been replaced by the one-entry placeholder,
                    // which reports an empty id and the "no data" label. The null id and name
                    // branch below runs only for an empty, non-null list.
                    if (children.size()>0) {
                        EventType children1 = children.get(wvChildren.getCurrentItem());
                        onEventTypeSelectedListener.onEventTypeSelected(parent.getId(), parent.getName(),
                                children1.getId(), children1.getName());
                    }
                    else {
                        onEventTypeSelectedListener.onEventTypeSelected(parent.getId(), parent.getName(),
                                null, null);
                    }
                }
                // Reached whether or not anything was reported, so OK always closes the picker.
                hide();
                break;
            default:
                break;
        }
    }

    /**
     * Uses getFragmentManager, so the fragment must be attached. show uses the same pair of
     * animations.
     */
    public void hide() {
        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.in_from_bottom, R.anim.out_from_bottom)
                .hide(this)
                .commit();
    }

    public void show() {
        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.in_from_bottom, R.anim.out_from_bottom)
                .show(this)
                .commit();
    }

    public void setOnEventTypeSelectedListener(OnEventTypeSelectedListener onEventTypeSelectedListener) {
        this.onEventTypeSelectedListener = onEventTypeSelectedListener;
    }

    /**
     * id and name are null when the child list is empty.
     */
    public interface OnEventTypeSelectedListener {
        void onEventTypeSelected(String parentId, String parentName, String id, String name);
    }

}
