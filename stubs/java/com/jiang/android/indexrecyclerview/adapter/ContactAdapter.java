/*
 * Stand-in for IndexRecyclerView (com.jiang.android), which no registry serves: own code written
 * from the app's callers, with only the members they use.
 */
package com.jiang.android.indexrecyclerview.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jiang.android.indexrecyclerview.model.ContactModel;
import com.jiang.android.lib.adapter.expand.StickyRecyclerHeadersAdapter;

import java.util.List;

/**
 * Contact rows (check box, name, position) in sections by index letter. Ticking a row records
 * the contact as selected, unticking cancels it. A row dragged left shows a delete button.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ViewHolder>
        implements StickyRecyclerHeadersAdapter {

    public interface RecordSelectUser {
        void record(String uid);

        void cancel(String uid);
    }

    private final Context mContext;
    private final List<ContactModel.MembersEntity> mList;
    private RecordSelectUser mRecordSelectUser;
    private SwipeRow mOpened;

    public ContactAdapter(Context context, List<ContactModel.MembersEntity> list) {
        mContext = context;
        mList = list;
    }

    public void setRecordSelectUser(RecordSelectUser recordSelectUser) {
        mRecordSelectUser = recordSelectUser;
    }

    public ContactModel.MembersEntity getItem(int position) {
        return mList.get(position);
    }

    public void remove(ContactModel.MembersEntity item) {
        mList.remove(item);
        notifyDataSetChanged();
    }

    /** The first position in the section of that letter, or -1. */
    public int getPositionForSection(char section) {
        for (int i = 0; i < mList.size(); i++) {
            String letters = mList.get(i).getSortLetters();
            if (letters != null && letters.length() > 0 && letters.charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    public void closeOpenedSwipeItemLayoutWithAnim() {
        if (mOpened != null) {
            mOpened.settle(false);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(new SwipeRow(mContext));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SwipeRow row = holder.row;
        final ContactModel.MembersEntity item = mList.get(position);
        if (mOpened == row) {
            mOpened = null;
        }
        row.content.setTranslationX(0);
        row.name.setText(item.getUsername());
        row.profession.setText(item.getProfession());
        row.check.setChecked(item.isSelect());
        row.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOpened != null) {
                    closeOpenedSwipeItemLayoutWithAnim();
                    return;
                }
                select(item, !item.isSelect());
                row.check.setChecked(item.isSelect());
            }
        });
        row.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(item, false);
                remove(item);
            }
        });
    }

    private void select(ContactModel.MembersEntity item, boolean select) {
        if (item.isSelect() == select) {
            return;
        }
        item.setSelect(select);
        if (mRecordSelectUser != null) {
            if (select) {
                mRecordSelectUser.record(item.getId());
            } else {
                mRecordSelectUser.cancel(item.getId());
            }
        }
    }

    @Override
    public long getHeaderId(int position) {
        String letters = mList.get(position).getSortLetters();
        return letters == null || letters.isEmpty() ? -1 : letters.charAt(0);
    }

    @Override
    public View getHeaderView(int position, ViewGroup parent) {
        TextView header = new TextView(mContext);
        header.setText(mList.get(position).getSortLetters().substring(0, 1));
        header.setTextColor(0xff666666);
        header.setBackgroundColor(0xffeeeeee);
        header.setPadding(dp(16), dp(4), dp(16), dp(4));
        return header;
    }

    private int dp(int dp) {
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final SwipeRow row;

        ViewHolder(SwipeRow row) {
            super(row);
            this.row = row;
        }
    }

    /** A row whose content slides left under a horizontal drag to uncover the delete button. */
    class SwipeRow extends FrameLayout {
        final LinearLayout content;
        final CheckBox check;
        final TextView name, profession, delete;
        private final int mTouchSlop;
        private float mDownX, mDownY, mStartX;
        private boolean mSwiping;

        SwipeRow(Context context) {
            super(context);
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            delete = new TextView(context);
            delete.setText("删除");
            delete.setTextColor(Color.WHITE);
            delete.setBackgroundColor(0xffe53935);
            delete.setGravity(Gravity.CENTER);
            addView(delete, new LayoutParams(dp(80), LayoutParams.MATCH_PARENT, Gravity.END));
            content = new LinearLayout(context);
            content.setBackgroundColor(Color.WHITE);
            content.setGravity(Gravity.CENTER_VERTICAL);
            content.setPadding(dp(12), dp(10), dp(16), dp(10));
            check = new CheckBox(context);
            check.setClickable(false);
            check.setFocusable(false);
            content.addView(check);
            name = new TextView(context);
            name.setTextSize(16);
            name.setTextColor(0xff333333);
            content.addView(name, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            profession = new TextView(context);
            profession.setTextColor(0xff999999);
            content.addView(profession);
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    mStartX = content.getTranslationX();
                    mSwiping = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - mDownX;
                    if (!mSwiping && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                        mSwiping = true;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
            }
            return mSwiping;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (mSwiping) {
                        float x = mStartX + ev.getX() - mDownX;
                        content.setTranslationX(Math.max(-delete.getWidth(), Math.min(0, x)));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mSwiping) {
                        settle(content.getTranslationX() < -delete.getWidth() / 2f);
                    }
                    mSwiping = false;
                    break;
            }
            return true;
        }

        /** Slides the row open or shut; only one row stays open at a time. */
        void settle(boolean open) {
            content.animate().translationX(open ? -delete.getWidth() : 0).setDuration(200).start();
            if (open) {
                if (mOpened != null && mOpened != this) {
                    mOpened.settle(false);
                }
                mOpened = this;
            } else if (mOpened == this) {
                mOpened = null;
            }
        }
    }
}
