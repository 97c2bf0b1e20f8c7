/*
 * Lets the user pick meeting members from a letter-indexed contact list. The selection already
 * made comes in as "user_data" and goes back under the same key with result code 1. DataHelper
 * fetches the candidate users and replies to mHandler. On success, the users are marked as
 * selected where their ids match the incoming selection. They are then converted to ContactModel
 * entries, sorted by pinyin and shown with sticky letter headers. The adapter reports taps through
 * record and cancel, which add ids to or remove them from the returned list.
 */
package com.zenritro.hezz2.business.meeting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jiang.android.indexrecyclerview.adapter.ContactAdapter;
import com.jiang.android.indexrecyclerview.model.ContactModel;
import com.jiang.android.indexrecyclerview.pinyin.CharacterParser;
import com.jiang.android.indexrecyclerview.pinyin.PinyinComparator;
import com.jiang.android.indexrecyclerview.widget.DividerDecoration;
import com.jiang.android.indexrecyclerview.widget.SideBar;
import com.jiang.android.indexrecyclerview.widget.TouchableRecyclerView;
import com.jiang.android.lib.adapter.expand.StickyRecyclerHeadersDecoration;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.entity.User;
import com.zenritro.hezz2.util.DataHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 从通讯录选择参会人员
 */
public class IndexContactActivity extends BaseActivity implements ContactAdapter.RecordSelectUser {
    private TouchableRecyclerView mRecyclerView;
    private SideBar mSideBar;
    private TextView mUserDialog;
    /**
     * Converted entries built by seperateLists before sorting; they are then appended to
     * mAllLists.
     */
    private List<ContactModel.MembersEntity> mMembers = new ArrayList<ContactModel.MembersEntity>();
    private List<User> mUsers;
    /**
     * The list the ContactAdapter is built on, so changes here show after a notify.
     */
    private List<ContactModel.MembersEntity> mAllLists = new ArrayList<ContactModel.MembersEntity>();
    private ContactAdapter mAdapter;
    ContactModel mModel;
    private int mPermission;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    /**
     * Selection that comes in with the intent and is returned on both exit buttons; record and
     * cancel edit it in place.
     */
    private ArrayList<User> recordUsers;
    private ImageView btnBack;
    private Button btnSure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_indexcontact);
        recordUsers = (ArrayList<User>) getIntent().getSerializableExtra("user_data");
        initView();
    }


    private void initView() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        btnBack = (ImageView) findViewById(R.id.btn_back);
        btnSure = (Button) findViewById(R.id.sure);
        btnSure.setOnClickListener(onClick);
        btnBack.setOnClickListener(onClick);
        mSideBar = (SideBar) findViewById(R.id.contact_sidebar);
        mUserDialog = (TextView) findViewById(R.id.contact_dialog);
        mRecyclerView = (TouchableRecyclerView) findViewById(R.id.contact_member);
        mSideBar.setTextView(mUserDialog);
        // Stays empty until the fetch reply arrives in mHandler.
        mUsers = new ArrayList<>();

        //获取会议参会人员
        DataHelper.getMeetingRegionChairman(mHandler.obtainMessage(), getIntent().getStringExtra("ID"));

    }

    private void setUI() {
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (mAdapter != null) {
                    mAdapter.closeOpenedSwipeItemLayoutWithAnim();
                }
                // Looks up the first row under the touched letter; -1 means no row has that
                // letter, so the list does not scroll.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mRecyclerView.getLayoutManager().scrollToPosition(position);
                }
            }
        });
        // Runs before the adapter is created so the first adapter sees the filled list.
        seperateLists();
        // The first reply builds the adapter and its decorations; later replies only notify the
        // existing one.
        if (mAdapter == null) {
            mAdapter = new ContactAdapter(this, mAllLists);
            mAdapter.setRecordSelectUser(this);
            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            //布局管理器设置给RecyclerView
            mRecyclerView.setLayoutManager(manager);
            //为RecyclerView绑定适配器
            mRecyclerView.setAdapter(mAdapter);
            //为mRecyclerView添加头部分类信息监听器
            final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
            //为RecyclerView添加头部
            mRecyclerView.addItemDecoration(headersDecor);
            //为mRecyclerView添加分割线
            mRecyclerView.addItemDecoration(new DividerDecoration(this));
            //添加分类列表数据变更监听器
            mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    // Sticky headers are cached, so they are rebuilt whenever the adapter data
                    // changes.
                    headersDecor.invalidateHeaders();
                }
            });
        } else {
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 对列表进行分类
     *
     */
    private void seperateLists() {
        //是否有被选择的参会人,如果有,就判断它是否在Users中
        if (recordUsers != null && recordUsers.size() > 0) {
            // Ids are compared pairwise, so each user whose id appears in the incoming selection
            // starts out checked.
            for (int i = 0; i < recordUsers.size(); i++) {
                for (int j = 0; j < mUsers.size(); j++) {
                    if (mUsers.get(j).getId().equals(recordUsers.get(i).getId())) {
                        mUsers.get(j).setSelect(true);
                    }
                }
            }
        }

        if (mUsers != null && mUsers.size() > 0) {//添加到新的实体类
            for (User u : mUsers) {
                ContactModel.MembersEntity m = new ContactModel.MembersEntity();
                m.setId(u.getId());
                m.setProfession(u.getPosition());
                m.setUsername(u.getName());
                m.setSelect(u.isSelect());
                // The sort letter is the first character of the pinyin, in upper case. If
                // getSelling returns "zhang…", it is "Z"; a digit or symbol first gives "#".
                String pinyin = characterParser.getSelling(u.getName());
                String sortString = pinyin.substring(0, 1).toUpperCase();
                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    m.setSortLetters(sortString.toUpperCase());
                } else {
                    m.setSortLetters("#");
                }
                mMembers.add(m);
            }
            // Sorting happens before the append, so mAllLists receives the entries in pinyin
            // order.
            Collections.sort(mMembers, pinyinComparator);
            mAllLists.addAll(mMembers);
        }

    }


    /**
     * Takes the adapter position and removes that entry from the adapter, then shows a toast.
     */
    public void deleteUser(int i) {
        mAdapter.remove(mAdapter.getItem(i));
        showToast("删除成功");
    }


    public void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Back and Sure both return the current selection with result code 1, so leaving
                // by either keeps the changes.
                case R.id.btn_back:
                    Intent intentBack = new Intent();
                    intentBack.putExtra("user_data", recordUsers);
                    setResult(1, intentBack);
                    finishActivity();
                    break;
                case R.id.sure:
                    Intent intentSure = new Intent();
                    intentSure.putExtra("user_data", recordUsers);
                    setResult(1, intentSure);
                    IndexContactActivity.this.finish();
                    break;
            }
        }
    };


    @Override
    public void record(String uid) {
        for (User user : recordUsers) {
            if (user.getId().equals(uid)) {
                return;
            }
        }
        for (User  user : mUsers) {
            if (user.getId().equals(uid)) {
                recordUsers.add(user);
            }
        }
    }

    @Override
    public void cancel(String uid) {
        if (recordUsers != null && recordUsers.size() > 0) {
            for (int i = 0; i < recordUsers.size(); i++) {
                if (recordUsers.get(i).getId().equals(uid)) {
                    recordUsers.remove(i);
                }
            }
        }

    }


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only a successful reply for this request replaces the user list; other messages are
            // ignored.
            if (msg.what == DataHelper.MEETING_REGION_CHAIRMAN) {
                if (DataHelper.isOk(msg)) {
                    mUsers.clear();
                    ArrayList<User> list = (ArrayList<User>) msg.obj;
                    mUsers.addAll(list);
                    setUI();
                }
            }
        }
    };
}
