/*
 * Wraps mAppSp as a typed view of the video-meeting options. Each getter reads one string key with
 * a fallback, and each setter writes the same key and returns this so that calls can be chained,
 * e.g. settings.setMeetModeNormal(false).setMeetOpenRecord(true). Every boolean option falls back
 * to true until its key is written, and the trunk message falls back to a fixed default text.
 */
package com.zenritro.hezz2.meeting;

import android.text.TextUtils;

/**
 * 视频会议 设置项
 */

public class MeetSettings {
    AppSp mAppSp;

    /**
     * Protected, so instances come from this package or subclasses; every read and write below
     * goes through the store passed here.
     */
    protected MeetSettings(AppSp sp) {
        mAppSp = sp;
    }

    void autoSet() {
        
    }

    public boolean isMeetModeNormal() {
        return mAppSp.getBoolean("isMeetModeNormal",true);
    }

    public MeetSettings setMeetModeNormal(boolean pIsMeetModeNormal) {
        mAppSp.putBoolean("isMeetModeNormal", pIsMeetModeNormal);
        return this;
    }

    public boolean isMeetScreenMulti() {
        return mAppSp.getBoolean("isMeetScreenMulti",true);
    }

    public MeetSettings setMeetScreenMulti(boolean pIsMeetScreenMulti) {
        mAppSp.putBoolean("isMeetScreenMulti", pIsMeetScreenMulti);
        return this;
    }

    public boolean isInviteModeNormal() {
        // The stored key carries a "Meet" prefix that the method name lacks; the setter must keep
        // writing this exact key, or this getter would only ever see the default true.
        return mAppSp.getBoolean("isMeetInviteModeNormal",true);
    }

    public MeetSettings setInviteModeNormal(boolean pIsInviteModeNormal) {
        mAppSp.putBoolean("isMeetInviteModeNormal", pIsInviteModeNormal);
        return this;
    }

    public boolean isMeetOpenRecord() {
        return mAppSp.getBoolean("isMeetOpenRecord",true);
    }

    public MeetSettings setMeetOpenRecord(boolean pIsMeetOpenRecord) {
        mAppSp.putBoolean("isMeetOpenRecord", pIsMeetOpenRecord);
        return this;
    }

    public boolean isOverrideCapture() {
        return mAppSp.getBoolean("isMeetOverrideCapture",true);
    }

    public MeetSettings setOverrideCapture(boolean pOverrideCapture) {
        mAppSp.putBoolean("isMeetOverrideCapture", pOverrideCapture);
        return this;
    }

    public boolean isFirstMeetAudioOn() {
        return mAppSp.getBoolean("isFirstMeetAudioOn",true);
    }

    public MeetSettings setFirstMeetAudioOn(boolean pIsFirstMeetAudioOn) {
        mAppSp.putBoolean("isFirstMeetAudioOn", pIsFirstMeetAudioOn);
        return this;
    }

    public String getTrunkMessage() {
        return mAppSp.getString("meetTrunkMessage","MBE Demo Meeting");
    }

    public MeetSettings setTrunkMessage(String meetTrunkMessage) {
        // Null or empty input is stored as the default text, so clearing the field resets the
        // message instead of saving an empty string; e.g. after setTrunkMessage(""),
        // getTrunkMessage() returns "MBE Demo Meeting".
        if(TextUtils.isEmpty(meetTrunkMessage)) meetTrunkMessage = "MBE Demo Meeting";
        mAppSp.putString("meetTrunkMessage",meetTrunkMessage);
        return this;
    }
}
