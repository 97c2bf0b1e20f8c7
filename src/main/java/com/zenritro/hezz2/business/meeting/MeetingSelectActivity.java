/*
 * Lets the user pick meeting participants, either from a lazily loaded tree of administrative
 * regions or from the phone's contacts, and forwards the combined picks to ChooseMemberActivity.
 * Contacts are read once at creation, and the region tree starts from a single root built from the
 * current user's level. Each expanded region fetches its children through DataHelper once, with
 * results delivered to mHandler and appended to the tree's backing list. Selections accumulate in
 * two places: mark holds hand-picked chairmen and contacts, and recordUser holds users returned by
 * another screen. The call button merges both lists, record users first.
 */
package com.zenritro.hezz2.business.meeting;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zhy.tree.bean.Node;
import com.zhy.tree.bean.TreeListViewAdapter;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.MeetingReachAdapter;
import com.zenritro.hezz2.adapter.SimpleTreeAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.entity.AdminRegion;
import com.zenritro.hezz2.entity.MemberInfo;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.entity.User;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.base.BaseConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MeetingSelectActivity extends BaseActivity implements MeetingReachAdapter.OnItemChooseListener,
        MeetingReachAdapter.OnReachChildrenListener, SimpleTreeAdapter.onRegionChildrenListener {

    /**
     * Request code matched in onActivityResult to accept a returned user list.
     */
    public static final int GET_USERS = 1001;
    private Button btnBack;
    private Button btnMoreCall;
    private ListView lvChild;
    private ListView lvRegion;
    private ListView lvChairman;
    /**
     * Ids of regions whose children have already been requested, so that each region is fetched at
     * most once.
     */
    public LinkedList<String> regions = new LinkedList<String>();
    public LinkedList<String> reaches = new LinkedList<String>();
    public List<Reach> listReach;
    public List<AdminRegion> listRegion;
    public MeetingReachAdapter reachAdapter;
    public List<AdminRegion> thisRegionList;
    public List<AdminRegion> regionAdd;
    /**
     * Members picked by hand on this screen: chairman entries added through addMember, which carry
     * no cellphone, and contact entries toggled in PhoneAdapter, which do.
     */
    public ArrayList<MemberInfo> mark = new ArrayList<MemberInfo>();
    public ArrayList<MemberInfo> allMembers = new ArrayList<MemberInfo>();
    public SimpleTreeAdapter<AdminRegion> simpleTreeAdapter;
    private LinearLayout mContain;
    private ListView mListView;
    private PhoneAdapter mPhoneAdapter;
    private ArrayList<MemberInfo> mContactsName = new ArrayList<MemberInfo>();
    private ArrayList<String> mSelectPhone = new ArrayList<String>();
    private ArrayList<MemberInfo> mSearchList = new ArrayList<MemberInfo>();
    /**
     * Maps a normalized phone number to a contact name; a later contact with the same normalized
     * number overwrites the earlier name.
     */
    private Map<String, String> mPhoneName = new HashMap<String, String>();
    private final String[] PHONES_PROJECTION = new String[]{Phone.DISPLAY_NAME, Phone.NUMBER,
            Phone.PHOTO_ID, Phone.CONTACT_ID};
    /**
     * Column indexes into PHONES_PROJECTION, so they must follow its order: display name first,
     * number second.
     */
    private final int PHONES_DISPLAY_NAME_INDEX = 0;
    private final int PHONES_NUMBER_INDEX = 1;
    private SwipeRefreshLayout mSwipelayoutRegion;
    private SwipeRefreshLayout mSwipelayoutChairman;
    private RadioGroup rgMeeting;

    /**
     * Users returned under "user_data" from the activity answering GET_USERS; onActivityResult
     * replaces this list rather than merging into it.
     */
    public ArrayList<User> recordUser = new ArrayList<>();
    /**
     * Records the active tab: 0 for the region tree, 1 for the contact list.
     */
    private int flag = 0;
    private boolean first = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_search);
        // Contacts are loaded before init, so mContactsName is already filled when the chairman
        // tab first builds its adapter.
        getPhoneContacts();
        init();
    }

    /**
     * Runs on the main thread and stops the region refresh indicator for every message, including
     * the 10008 sent by PhoneAdapter. A region reply is appended only when DataHelper.isOk accepts
     * it, and the tree is then redrawn.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mSwipelayoutRegion.setRefreshing(false);
            switch (msg.what) {
                case DataHelper.MEETING_REGION:
                    if (DataHelper.isOk(msg)) {
                        List<AdminRegion> list = (List<AdminRegion>) msg.obj;
                        listRegion.addAll(list);
                        simpleTreeAdapter.notifyDataSetChanged();
                    }
                    break;
                case BaseConstant.RESULT_SUCCESS:
                    simpleTreeAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Switches the visible panel. The chairman tab rebuilds the contact list each time it is
     * chosen, but checked states survive because they are kept in mSelectPhone, not in the
     * adapter.
     */
    RadioGroup.OnCheckedChangeListener onCheckedChange=new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId){
                case R.id.radio_region:
                    flag = 0;
                    mSwipelayoutRegion.setVisibility(View.VISIBLE);
                    mSwipelayoutChairman.setVisibility(View.GONE);
                    mContain.setVisibility(View.GONE);
                    break;
                case R.id.radio_chairman:
                    flag = 1;
                    mContain.setVisibility(View.VISIBLE);
                    mSwipelayoutRegion.setVisibility(View.GONE);
                    mSwipelayoutChairman.setVisibility(View.GONE);
                    loadContactData();
                    break;
            }
        }
    };
    private void init() {

        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(onClickListener);
        btnMoreCall = (Button) findViewById(R.id.btn_morecall);
        btnMoreCall.setOnClickListener(onClickListener);

        mSwipelayoutRegion = (SwipeRefreshLayout) findViewById(R.id.swipe_region);
        // Pull-to-refresh fetches nothing new: a worker thread only posts RESULT_SUCCESS, and the
        // handler then redraws the tree and ends the refresh animation on the main thread.
        mSwipelayoutRegion.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = mHandler.obtainMessage();
                        msg.what = BaseConstant.RESULT_SUCCESS;
                        mHandler.sendMessage(msg);
                    }
                }).start();
            }
        });
        mSwipelayoutRegion.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        mSwipelayoutChairman = (SwipeRefreshLayout) findViewById(R.id.swipe_chairman);

        rgMeeting = (RadioGroup) findViewById(R.id.radiogorup_meeting);
        rgMeeting.setOnCheckedChangeListener(onCheckedChange);

        mContain = (LinearLayout) findViewById(R.id.llayout_container);
        lvRegion = (ListView) findViewById(R.id.lv_region);
        lvChairman = (ListView) findViewById(R.id.lv_chairman);

        listReach = new ArrayList<>();
        listRegion = new ArrayList<>();
        thisRegionList = new ArrayList<>();
        reachAdapter = new MeetingReachAdapter(this, listReach);

        try {
            // The adapter is given listRegion itself, so later additions to that list show up
            // after notifyDataSetChanged.
            simpleTreeAdapter = new SimpleTreeAdapter<>(lvRegion, this, listRegion, 5);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        lvRegion.setAdapter(simpleTreeAdapter);

        reachAdapter.setOnItemChooseListener(this);
        reachAdapter.setOnReachChildrenListener(this);
        // Clicking a tree node asks for its children only the first time its id is seen, and
        // records the id in regions; later clicks on it send no request.
        simpleTreeAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
            @Override
            public void onClick(Node node, int position) {
                if (regions.contains(node.getId().toString())) {
                } else {
                    regions.add(node.getId().toString());
                    DataHelper.getMeetingRegionChildren(mHandler.obtainMessage(), node.getId().toString());
                }
            }
        });
        // The tree root is the user's own area, chosen by level: 1 province, 2 city, 3 county, 4
        // town, 5 village. Any other level adds a root with no id or name set.
        AdminRegion adminRegion = new AdminRegion();
        switch (user.getUserLevel()) {
            case 1:
                adminRegion.setId(user.getProvinceId());
                adminRegion.setAreaName(user.getProvinceName());
                break;
            case 2:
                adminRegion.setId(user.getCityId());
                adminRegion.setAreaName(user.getCityName());
                break;
            case 3:
                adminRegion.setId(user.getCountyId());
                adminRegion.setAreaName(user.getCountyName());
                break;
            case 4:
                adminRegion.setId(user.getTownId());
                adminRegion.setAreaName(user.getTownName());
                break;
            case 5:
                adminRegion.setId(user.getVillageId());
                adminRegion.setAreaName(user.getVillageName());
                break;
        }
        listRegion.add(adminRegion);
        simpleTreeAdapter.notifyDataSetChanged();
    }

    /**
     * Appends every reach id it receives to reaches, with no check for duplicates.
     */
    @Override
    public void openReachChildren(String reachId) {
        reaches.add(reachId);
    }

    /**
     * A chairman picked from a reach is stored by name only, with no cellphone; delMember relies
     * on that to tell such entries apart from contacts.
     */
    @Override
    public void addMember(Reach reach) {
        MemberInfo memberInfo = new MemberInfo();
        memberInfo.setName(reach.getChairmanName());
        mark.add(memberInfo);
    }

    /**
     * Removes only the first entry whose cellphone is null and whose name matches, so a contact
     * entry with the same name stays selected.
     */
    @Override
    public void delMember(Reach reach) {
        for (int i = 0; i < mark.size(); i++) {
            MemberInfo m = mark.get(i);
            if (m.getCellphone() == null && TextUtils.equals(m.getName(), reach.getChairmanName())) {
                mark.remove(i);
                break;
            }
        }
    }

    /**
     * Same once-per-id rule as the tree click listener: a region already in regions triggers no
     * new request.
     */
    @Override
    public void openRegionChildren(String regionId) {
        if (regions.contains(regionId)) {
        } else {
            regions.add(regionId);
            DataHelper.getMeetingRegionChildren(mHandler.obtainMessage(), regionId);
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finishActivity();
                    break;
                // Requires at least one record user or hand-picked member. The list passed on
                // holds the record users, each converted to a MemberInfo with cellphone, id and
                // name, followed by every entry in mark; it is rebuilt from scratch on each press.
                case R.id.btn_morecall:
                    if (recordUser.size() == 0 && mark.size() == 0) {
                        Toast.makeText(MeetingSelectActivity.this, R.string.meeting_choose_man,
                                Toast.LENGTH_LONG).show();
                    } else {
                        allMembers.clear();
                        for (int i = 0; i < recordUser.size(); i++) {
                            MemberInfo memberInfo = new MemberInfo();
                            memberInfo.setCellphone(recordUser.get(i).getCellphone());
                            memberInfo.setMemberid(recordUser.get(i).getId());
                            memberInfo.setName(recordUser.get(i).getName());
                            allMembers.add(memberInfo);
                        }
                        allMembers.addAll(mark);
                        Intent intent = new Intent(MeetingSelectActivity.this, ChooseMemberActivity.class);
                        intent.putParcelableArrayListExtra("xuncha_loaddata", allMembers);
                        startActivity(intent);
                        if (mPhoneAdapter != null) {
                            mPhoneAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of zero, the platform's cancel value, leaves recordUser untouched.
        if (resultCode != 0) {
            switch (requestCode) {
                case GET_USERS:
                    recordUser = (ArrayList<User>) data.getSerializableExtra("user_data");
                    for (int k = 0; k < recordUser.size(); k++) {
                    }
                    // The tree adapter receives the same list object that recordUser now refers
                    // to.
                    simpleTreeAdapter.setRecordUsers(recordUser);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces whatever the container holds with a fresh contact layout. The activity-wide lookup
     * of lv_component only works because the inflated view was added to the container first.
     */
    private void loadContactData() {
        mContain.removeAllViews();
        View load = getLayoutInflater().inflate(R.layout.contact_linear, null);
        mContain.addView(load);
        mListView = (ListView) findViewById(R.id.lv_component);
        mPhoneAdapter = new PhoneAdapter(this);
        mListView.setAdapter(mPhoneAdapter);
    }

    /**
     * Reads every phone row from the contacts provider, skipping rows with an empty number. Each
     * kept row becomes one MemberInfo whose number is normalized by getSimple, and the same object
     * is placed in both mContactsName and mSearchList. A contact with two numbers therefore
     * appears twice.
     */
    private void getPhoneContacts() {
        ContentResolver resolver = getContentResolver();
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                Log.i("phonenumber-电话号码：", String.valueOf(phoneNumber));
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                Log.i("contactname-电话号码：", String.valueOf(contactName));
                String phone = getSimple(phoneNumber);
                MemberInfo mem = new MemberInfo();
                mem.setName(contactName);
                mem.setCellphone(phone);
                mContactsName.add(mem);
                mSearchList.add(mem);
                mPhoneName.put(phone, contactName);
            }
            phoneCursor.close();
        }
    }

    /**
     * Strips every space, every "+86" and every hyphen, wherever they occur. For example "+86
     * 123-4567" loses its space to give "+86123-4567", then its prefix to give "123-4567", then
     * its hyphen to give "1234567".
     */
    private String getSimple(String phoneNumber) {
        String phone = phoneNumber;
        if (phoneNumber.contains(" ")) {
            phone = phoneNumber.replace(" ", "");
        }
        if (phone.contains("+86")) {
            phone = phone.replace("+86", "");
        }
        if (phone.contains("-")) {
            phone = phone.replace("-", "");
        }
        return phone;
    }

    /**
     * Shows mContactsName as a checkable list. Checked state is tracked by normalized phone number
     * in mSelectPhone, and the chosen MemberInfo objects go into the shared mark list.
     */
    class PhoneAdapter extends BaseAdapter {
        private Context mcontext;
        private LayoutInflater minflater;

        public PhoneAdapter(Context context) {
            mcontext = context;
            // The inflater comes from the context passed in, which is the activity itself.
            minflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mContactsName.size();
        }

        @Override
        public Object getItem(int position) {
            return mContactsName.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Holder holder;
            // Recycled rows keep their Holder in the view tag, so child views are looked up only
            // when a row is first inflated.
            if (convertView == null) {
                holder = new Holder();
                convertView = minflater.inflate(R.layout.item_phone, null);
                holder.mImage = (ImageView) convertView.findViewById(R.id.color_image);
                holder.mName = (TextView) convertView.findViewById(R.id.color_title);
                holder.mPhone = (TextView) convertView.findViewById(R.id.color_text);
                holder.mCheck = (ImageView) convertView.findViewById(R.id.check);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final MemberInfo mem = mContactsName.get(position);
            holder.mName.setText(mem.getName());
            holder.mPhone.setText(mem.getCellphone());
            // A new listener is attached on every bind so that a recycled row always toggles the
            // contact it currently shows.
            holder.mCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling is keyed by phone number, so two contacts with the same normalized
                    // number show as checked together. Unchecking removes the number and the
                    // member from mark; checking adds both only when mark does not already hold
                    // the member.
                    if (mSelectPhone.contains(mem.getCellphone())) {
                        mSelectPhone.remove(mem.getCellphone());
                        mark.remove(mem);
                        holder.mCheck.setBackgroundResource(R.drawable.check);
                    } else {
                        if (!mark.contains(mem)) {
                            mark.add(mem);
                            mSelectPhone.add(mem.getCellphone());
                        }
                        holder.mCheck.setBackgroundResource(R.drawable.check_on);
                    }

                    // The message carries no data; its only visible effect in mHandler is to stop
                    // the region refresh indicator.
                    Message msg = mHandler.obtainMessage();
                    msg.what = 10008;
                    mHandler.sendMessage(msg);
                }
            });
            // The check image is reset on every bind because a recycled row may still show the
            // state of the contact it displayed before.
            if (mSelectPhone.contains(mem.getCellphone())) {
                holder.mCheck.setBackgroundResource(R.drawable.check_on);
            } else {
                holder.mCheck.setBackgroundResource(R.drawable.check);
            }
            return convertView;
        }

        /**
         * Caches the row's child views so each is looked up once per inflated row.
         */
        class Holder {
            ImageView mImage;
            TextView mName;
            TextView mPhone;
            ImageView mCheck;
        }

    }

}
