/*
 * Shows pending events as item_event_todo rows with address, creation time and content text, plus
 * a colored bar whose background follows the event's level. The adapter itself handles clicks on
 * each row's more icon. getView attaches the adapter to the icon and stores the row position in
 * the icon's tag. onClick hands the tapped view to the listener set through
 * setIvToDoMoreOnClickListener, which can read the position back from the tag.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.Event;
import com.zenritro.hezz2.util.DateUtil;

import java.util.List;

public class EventToDoAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference; getCount and getView read it directly on each call.
     */
    private List<Event> mEventList;

    public EventToDoAdapter(Context context, List<Event> list) {
        mContext = context;
        mEventList = list;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mEventList.size();
    }

    @Override
    public Object getItem(int position) {
        return mEventList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_event_todo, null);
            holder = new ViewHolder();
            holder.tvRiverName = (TextView) convertView.findViewById(R.id.rivername_tv);
            holder.tvTime = (TextView) convertView.findViewById(R.id.time_tv);
            holder.tvContent = (TextView) convertView.findViewById(R.id.abstract_tv);
            holder.ivToDoMore = (ImageView) convertView.findViewById(R.id.more_iv);
            holder.eventToDo = convertView.findViewById(R.id.event_todo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Re-attached and re-tagged on every bind, not only at inflation, so a recycled icon
        // reports the position it now shows.
        holder.ivToDoMore.setOnClickListener(this);
        // The tag is the row position boxed as an Integer.
        holder.ivToDoMore.setTag(position);

        Event item = mEventList.get(position);
        if (item != null) {
            // The field named for the river shows the event's address.
            holder.tvRiverName.setText(item.getAddress());
            holder.tvTime.setText(DateUtil.formatDate(item.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
            holder.tvContent.setText(item.getContent());

            // A null level gives the line5 bar; an empty level string changes nothing.
            if (item.getEventLevel() == null) {
                holder.eventToDo.setBackgroundResource(R.drawable.event_todo_line5);
            }

            if (!TextUtils.isEmpty(item.getEventLevel())) {
                // Level text is parsed as an integer: "0" maps to line5, "1" to line2 and "2" to
                // line1. Any other number keeps the current background, and non-numeric text
                // throws NumberFormatException.
                switch (Integer.valueOf(item.getEventLevel())) {
                    case 0:
                        holder.eventToDo.setBackgroundResource(R.drawable.event_todo_line5);
                        break;
                    case 1:
                        holder.eventToDo.setBackgroundResource(R.drawable.event_todo_line2);
                        break;
                    case 2:
                        holder.eventToDo.setBackgroundResource(R.drawable.event_todo_line1);
                        break;
                    default:
                        break;
                }
            }
        }
        return convertView;
    }

    /**
     * Receives every more-icon click; it must be set before the first click, since onClick calls
     * it without a null check.
     */
    private ivToDoMoreOnClickListener mListener;

    public void setIvToDoMoreOnClickListener(ivToDoMoreOnClickListener listener) {
        mListener = listener;
    }

    public interface ivToDoMoreOnClickListener {
        void itemIvClick(View v);
    }


    @Override
    public void onClick(View v) {
        // The view passed on is the icon itself, so its tag holds the row position from the latest
        // bind.
        mListener.itemIvClick(v);
    }

    /**
     * Child views of one row, found once at inflation and kept on the row's tag.
     */
    static class ViewHolder {
        TextView tvRiverName;
        TextView tvTime;
        TextView tvContent;
        ImageView ivToDoMore; //更多按钮
        View eventToDo;    // 颜色条
    }

}
