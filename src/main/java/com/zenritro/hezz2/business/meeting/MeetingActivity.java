/*
 * Lets the user pick people from the device phone book or from a grouped member list, then passes
 * the picked members to ChooseMemberActivity. onCreate reads every phone row into mContactsName
 * and mSearchList. It then shows the contact tab. The search box rebuilds mContactsName from
 * mSearchList on each keystroke. Both adapters read and change the shared lists mSelectList and
 * mSelectPhone. Every selection change posts message 10008, and the handler uses it to update the
 * start button's count label.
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
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.entity.GroupInfo;
import com.zenritro.hezz2.entity.MemberInfo;
import com.zenritro.hezz2.base.BaseConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MeetingActivity extends BaseActivity{

    private Button mBack;

    private Button mStartBtn;

    private EditText mSearchView;

    private ListView mListView;//通讯录列表

    private PhoneAdapter mPhoneAdapter;//适配器

    private ExpandableListView mExpandList;//分组列表

    private GroupInfoAdapter mGroupAdapter;

    /**
     * Column order here must match PHONES_DISPLAY_NAME_INDEX and PHONES_NUMBER_INDEX, since the
     * cursor is read by position.
     */
    private final String[] PHONES_PROJECTION = new String[] {
            Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,Phone.CONTACT_ID
    }; //读取通讯录要用到的字段

    private final int PHONES_DISPLAY_NAME_INDEX = 0;
    private final int PHONES_NUMBER_INDEX = 1;

    private RadioGroup mGroupBtn;

    private LinearLayout mContain;

    /**
     * List the contact adapter actually shows; the search filter replaces its contents in place,
     * so the adapter needs no new data reference.
     */
    private ArrayList<MemberInfo> mContactsName = new ArrayList<>();//全部数据

    private ArrayList<MemberInfo> mSearchList = new ArrayList<>();//用于搜索集合赋值全部数据

    /**
     * Kept in step with mSelectList: each add or remove on one list is paired with the same change
     * on the other. Row check marks are decided by number membership here.
     */
    private ArrayList<String> mSelectPhone = new ArrayList<>();//选择的电话号码集合

    private ArrayList<MemberInfo> mSelectList = new ArrayList<>();//选择的联系人集合

    private Map<String,String> mPhoneName = new HashMap<>();//存放联系人<电话号码，名字>

    private Button mDialogBtn;

    private ListView mDialogListview;

    private List<GroupInfo> mGroupList = new ArrayList<>();//后台返回的分组集合

    private List<List<MemberInfo>> mChildList = new ArrayList<>();//结合在一起的集合

    private List<String> mCopyList;//复制的一份分组数据集合

    /**
     * Static, so one map is shared by every instance of the activity and lives beyond any single
     * screen.
     */
    public static Map<String,String> selemap = new HashMap<>();

    /**
     * Bound to the looper of the thread that constructs the activity, so handleMessage runs there
     * and may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case BaseConstant.RESULT_SUCCESS://分组数据获取成功
                    // Each non-null group's member list is appended to mChildList. The adapter
                    // looks children up by group position, so they line up with mGroupList only
                    // while every group is non-null.
                    List<MemberInfo> child = new ArrayList<>();
                    for(int i=0;i<mGroupList.size();i++){
                        GroupInfo group = mGroupList.get(i);
                        if(group!=null){
                            child = group.getLstMember();
                            mChildList.add(child);
                        }
                    }

                    mGroupAdapter = new GroupInfoAdapter(MeetingActivity.this,mGroupList,mChildList);
                    mExpandList.setAdapter(mGroupAdapter);
                    break;
                case BaseConstant.RESULT_FAILURE://分组数据获取失败
                    Toast.makeText(MeetingActivity.this,R.string.datagetfail,Toast.LENGTH_LONG).show();
                    break;
                // Sent by both adapters after every check change; with three members selected the
                // label reads "群呼(3)".
                case 10008://已选人数变化
                    if(mSelectList.size()==0){
                        mStartBtn.setText(R.string.meeting_morecall);
                    }
                    else {
                        mStartBtn.setText("群呼(" + mSelectList.size() + ")");
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the window rejects feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_meeting);
        // Contacts are read before any view is built, so the contact adapter has data on its first
        // draw. initView shows the group tab, and loadContactData then replaces it, leaving the
        // contact tab visible at start.
        initObject();
        initView();
        loadContactData();
    }

    private void initObject(){
        getPhoneContacts();
    }

    private void initView(){
        mBack = (Button)findViewById(R.id.btn_back);
        mStartBtn = (Button)findViewById(R.id.startmeet);
        mSearchView = (EditText)findViewById(R.id.et_search);
        mGroupBtn = (RadioGroup)findViewById(R.id.groupbtn);
        mContain = (LinearLayout)findViewById(R.id.llayout_container);
        mBack.setOnClickListener(onClick);
        mStartBtn.setOnClickListener(onClick);
        mGroupBtn.setOnCheckedChangeListener(onCheckedChange);
        loadGroupData();
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change restarts from the full mSearchList copy, so deleting characters
                // widens the result again. Matching is a case-sensitive substring test on the
                // name; typing "王" keeps only names that contain 王, and empty text restores
                // everything.
                if(s!=null){
                    if(s.length()==0){
                        mContactsName.clear();
                        mContactsName.addAll(mSearchList);
                    }
                    else {
                        mContactsName.clear();
                        mContactsName.addAll(mSearchList);
                        List<MemberInfo> listsearch = new ArrayList<>();
                        for(int i=0;i<mContactsName.size();i++){
                            MemberInfo info = mContactsName.get(i);
                            String name = info.getName();
                            if(name.contains(s)){
                                listsearch.add(info);
                            }
                        }
                        mContactsName.clear();
                        mContactsName.addAll(listsearch);
                    }
                    if(mPhoneAdapter!=null){
                        mPhoneAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Phone.CONTENT_URI yields one row per phone number, so a contact with two numbers becomes two
     * entries. The same MemberInfo object goes into both lists, so filtered and full lists share
     * instances.
     */
    private void getPhoneContacts() {
        ContentResolver resolver = this.getContentResolver();

        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, null, null, null);

        if(phoneCursor != null){
            while (phoneCursor.moveToNext()) {
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                Log.i("phonenumber-电话号码：",String.valueOf(phoneNumber));
                // Rows without a number are skipped entirely, so they never appear in the list or
                // the map.
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                Log.i("contactname-电话号码：",String.valueOf(contactName));
                phoneNumber = getSimple(phoneNumber);
                MemberInfo contact = new MemberInfo();
                contact.setName(contactName);
                contact.setCellphone(phoneNumber);
                mContactsName.add(contact);
                mSearchList.add(contact);
                // Keyed by the normalized number; if two rows share a number, the later name
                // overwrites the earlier one.
                mPhoneName.put(phoneNumber,contactName);
            }
            phoneCursor.close();
        }
    }

    /**
     * Strips spaces, every "+86" occurrence and hyphens, in that order. For example, "+86
     * 138-0013-8000" becomes "+86138-0013-8000", then "138-0013-8000", then "13800138000".
     */
    private String getSimple(String p){
        if(p.contains(" ")){
            p = p.replace(" ","");
        }
        if(p.contains("+86")){
            p = p.replace("+86","");
        }
        if(p.contains("-")){
            p = p.replace("-","");
        }
        return p;
    }

    private void loadGroupData(){//加载分组数据

        // The container holds one tab at a time, so the old tab's views are dropped before the
        // group layout is inflated.
        mContain.removeAllViews();
        View view = getLayoutInflater().inflate(R.layout.group_linear,null);
        mContain.addView(view);
        // Looked up on the activity, which works only because the inflated view was just attached
        // to the container.
        mExpandList = (ExpandableListView)findViewById(R.id.expandlistview);
        // A fresh adapter is built on each tab switch over the shared mGroupList and mChildList
        // references, so check states are redrawn from mSelectPhone.
        mGroupAdapter = new GroupInfoAdapter(MeetingActivity.this,mGroupList,mChildList);
        mExpandList.setAdapter(mGroupAdapter);
    }

    private void loadContactData() {//加载通讯录数据

        mContain.removeAllViews();
        View view = getLayoutInflater().inflate(R.layout.contact_linear,null);
        mContain.addView(view);
        // Same pattern as the group tab: attach first, then find the list by id and give it a new
        // adapter reading mContactsName.
        mListView = (ListView)findViewById(R.id.lv_component);
        mPhoneAdapter = new PhoneAdapter(MeetingActivity.this);
        mListView.setAdapter(mPhoneAdapter);
    }

    /**
     * Switching tabs re-inflates the chosen layout; selection survives because it lives in the
     * activity's lists, not in the views.
     */
    RadioGroup.OnCheckedChangeListener onCheckedChange = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId){
                case R.id.group:
                    loadGroupData();
                    break;
                case R.id.contact:
                    loadContactData();
                    break;
            }
        }
    };

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_back:
                    finishActivity();
                    break;
                case R.id.startmeet:
                    // With nothing selected a toast asks the user to choose people, and no screen
                    // is opened.
                    if(mSelectList.size()==0){
                        Toast.makeText(MeetingActivity.this,R.string.meeting_choose_man,Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent intent = new Intent(MeetingActivity.this, ChooseMemberActivity.class);
                        // Passing the list as a parcelable extra needs MemberInfo to implement
                        // Parcelable.
                        intent.putParcelableArrayListExtra("xuncha_loaddata",mSelectList);
                        startActivity(intent);
                        // After launch the selection is reset. Both adapters are refreshed so
                        // their check marks clear, and the label returns to its no-count text.
                        mSelectPhone.clear();
                        mSelectList.clear();
                        mStartBtn.setText(R.string.meeting_morecall);
                        if(mGroupAdapter!=null){
                            mGroupAdapter.notifyDataSetChanged();
                        }
                        if(mPhoneAdapter!=null){
                            mPhoneAdapter.notifyDataSetChanged();
                        }
                        overridePendingTransition(R.anim.in_from_right,R.anim.out_from_left);
                    }
                    break;
            }
        }
    };

    /**
     * Inner class, so it reads the activity's mContactsName, mSelectPhone and mSelectList directly
     * instead of holding copies.
     */
    class PhoneAdapter extends BaseAdapter{

        private LayoutInflater minflater;

        private Context mcontext;

        public PhoneAdapter(Context mcontext) {
            this.mcontext = mcontext;
            minflater = (LayoutInflater)this.mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

        /**
         * Reuses recycled rows through the Holder tag. Because a row can show a different contact
         * after recycling, the click listener and check image are set again on every bind.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder viewholder;
            View view = null;
            if(convertView==null){
                viewholder = new Holder();
                view = minflater.inflate(R.layout.item_phone,null);
                viewholder.mImage = (ImageView)view.findViewById(R.id.color_image);
                viewholder.mName = (TextView)view.findViewById(R.id.color_title);
                viewholder.mPhone = (TextView)view.findViewById(R.id.color_text);
                viewholder.mCheck = (ImageView)view.findViewById(R.id.check);
                view.setTag(viewholder);
            }
            else {
                view = convertView;
                viewholder = (Holder)view.getTag();
            }
            final MemberInfo mem = mContactsName.get(position);
            viewholder.mName.setText(mem.getName());
            viewholder.mPhone.setText(mem.getCellphone());
            final Holder holder = viewholder;
            // The listener captures this bind's member. It toggles by number: if the number is
            // already selected, it removes both the number and the member. Otherwise it adds them
            // only when the member is not already listed, so repeated taps do not duplicate
            // entries.
            viewholder.mCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //判断是否在已选集合
                    if(mSelectPhone.contains(mem.getCellphone())){
                        mSelectPhone.remove(mem.getCellphone());
                        mSelectList.remove(mem);
                        holder.mCheck.setBackgroundResource(R.drawable.check);
                    }
                    else {
                        if(!mSelectList.contains(mem)){
                            mSelectList.add(mem);
                            mSelectPhone.add(mem.getCellphone());
                        }
                        holder.mCheck.setBackgroundResource(R.drawable.check_on);
                    }
                    Message message = mHandler.obtainMessage();
                    message.what = 10008;
                    mHandler.sendMessage(message);
                }
            });

            // Reset on every bind so a recycled row does not keep the previous contact's check
            // state. Rows sharing a number show the same state.
            if(mSelectPhone.contains(mem.getCellphone())){
                viewholder.mCheck.setBackgroundResource(R.drawable.check_on);
            }
            else {
                viewholder.mCheck.setBackgroundResource(R.drawable.check);
            }
            return view;
        }
        class Holder{
            ImageView mImage;//头像
            ImageView mCheck;//选取
            TextView mName;//联系人姓名
            TextView mPhone;//联系人号码
        }
    }

    /**
     * Reads children by group position from mChild, so mChild must have an entry for every index
     * of mGroup.
     */
    public class GroupInfoAdapter extends BaseExpandableListAdapter{

        private Context mContext;

        private List<GroupInfo> mGroup;

        private List<List<MemberInfo>> mChild;

        private LayoutInflater minflater;

        public GroupInfoAdapter(Context mContext, List<GroupInfo> mGroup, List<List<MemberInfo>> mChild ) {
            this.mContext = mContext;
            this.mGroup = mGroup;
            this.mChild = mChild;
            minflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mChild.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Ignores convertView and inflates a new row each time, so no state carries over between
         * rows.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            RelativeLayout layout = (RelativeLayout) minflater.inflate(R.layout.item_memberinfo,null);
            TextView name = (TextView) layout.findViewById(R.id.membername);
            TextView mNumber = (TextView) layout.findViewById(R.id.membernumber);
            final CheckBox mCheck = (CheckBox) layout.findViewById(R.id.check);
            final MemberInfo child = (MemberInfo) getChild(groupPosition,childPosition);
            name.setText(child.getName());
            mNumber.setText(child.getCellphone());
            // Attached before setChecked below, so restoring the state also runs this listener and
            // posts another 10008 message. Unchecking removes the member and its number; checking
            // adds them only when that exact member is not already in mSelectList.
            mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        if(!mSelectList.contains(child)){
                            mSelectList.add(child);
                            mSelectPhone.add(child.getCellphone());
                        }
                    }
                    else {
                        mSelectList.remove(child);
                        mSelectPhone.remove(child.getCellphone());
                    }
                    Message message = mHandler.obtainMessage();
                    message.what = 10008;
                    mHandler.sendMessage(message);
                }
            });
            // The checkbox state comes from number membership, so a member picked on the contact
            // tab appears checked here when numbers match.
            if(mSelectPhone.contains(child.getCellphone())){
                mCheck.setChecked(true);
            }
            else {
                mCheck.setChecked(false);
            }
            return layout;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mChild.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mGroup.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return mGroup.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            LinearLayout layout = (LinearLayout) minflater.inflate(R.layout.groupinfo_item,null);
            TextView groupName = (TextView) layout.findViewById(R.id.groupname);
            TextView groupCount = (TextView) layout.findViewById(R.id.groupcount);
            groupName.setText(mGroup.get(groupPosition).getGroupname());
            // The count is shown only once child lists exist; otherwise the group row keeps the
            // layout's default text.
            if(mChild.size()>0){
                groupCount.setText("("+mChild.get(groupPosition).size()+")");
            }
            return layout;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, which change when the lists change, so they are not stable.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Accepts exactly 11 digits: 13 plus any digit, 15 plus any digit except 4, or 18 plus 0 or 5
     * to 9, then eight more digits. "13800138000" matches, while "15400000000" and "18100000000"
     * do not.
     */
    public static boolean isMobileNO(String mobiles) {
        Pattern p = Pattern
                .compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }
}
