/*
 * Shows a screen for choosing the meeting type. onCreate inflates the layout, initView binds the
 * views and fills in the inherited user's avatar and name, and initListener routes clicks on the
 * back, phone-meeting and video-meeting icons to onClick. In onClick, back closes the activity and
 * the phone-meeting icon opens MeetingSelectActivity.
 */
package com.zenritro.hezz2.meeting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.business.meeting.MeetingSelectActivity;
import com.zenritro.hezz2.util.Strings;
import com.zenritro.hezz2.view.CircleImageView;

/**
 * @describe 选择视频会议类型
 */
public class MeetingTypeAct extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back,iv_phoneMeet,iv_videoMeet;
    private CircleImageView iv_user_header;
    private TextView tv_userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_type);
        // initView must run before initListener, because the listeners are attached to the fields
        // that initView assigns; in the other order setOnClickListener would be called on null
        // fields.
        initView();
        initListener();
    }

    private void initView() {
        iv_back=(ImageView)findViewById(R.id.iv_back);
        iv_user_header=(CircleImageView) findViewById(R.id.iv_user_header);
        tv_userName=(TextView)findViewById(R.id.tv_userName);
        iv_phoneMeet=(ImageView)findViewById(R.id.iv_phoneMeet);
        iv_videoMeet=(ImageView)findViewById(R.id.iv_VideoMeet);

        //显示用户头像
        if(user != null && !TextUtils.isEmpty(user.getUserImage())) {
            String imageUrl = Config.HOST_URL_IMAGE + user.getUserImage();
            ImageLoader.getInstance().displayImage(imageUrl, iv_user_header);
        }
        // With no user, the name view is left as laid out; with a user whose name is null or
        // empty, it is set to GONE, so it also gives up its space.
        if (user != null) {
            if (!Strings.isNullOrEmpty(user.getUsername())) {
                tv_userName.setText(user.getUsername());
            } else {
                tv_userName.setVisibility(View.GONE);
            }
        }
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        iv_phoneMeet.setOnClickListener(this);
        iv_videoMeet.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_phoneMeet:
                // Opens the selection screen on top of this one; this activity is not finished, so
                // pressing back returns here.
                Intent intent2Select = new Intent(mContext, MeetingSelectActivity.class);
                startActivity(intent2Select);
                break;
        }
    }
}
