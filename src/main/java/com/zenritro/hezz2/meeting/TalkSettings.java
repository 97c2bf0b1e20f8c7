/*
 * Exposes talk options stored in AppSp through typed getters and setters that return this, so
 * calls can be chained. Each getter and setter pair shares one key, and every boolean option reads
 * true when nothing is stored.
 */
package com.zenritro.hezz2.meeting;

import android.text.TextUtils;

public class TalkSettings {
    AppSp mAppSp;
    /**
     * The constructor is protected, so only this package or a subclass can create instances over a
     * given AppSp.
     */
    protected TalkSettings(AppSp sp) {
        mAppSp = sp;
    }

    
    /**
     * Keys differ from the method names, for example "isTalkInviteModeNormal" for the invite mode.
     * Renaming a key makes values saved under the old key read as the default.
     */
    public boolean isTalkModeNormal() {
        return  mAppSp.getBoolean("isTalkModeNormal", true);
    }
    
    public TalkSettings setTalkModeNormal(boolean isNormalMode) {
        mAppSp.putBoolean("isTalkModeNormal", isNormalMode);
        return this;
    }
    
    
    public boolean isInviteModeNormal() {
        return  mAppSp.getBoolean("isTalkInviteModeNormal", true);
    }
    
    public TalkSettings  setInviteModeNormal(boolean isNormalMode) {
        mAppSp.putBoolean("isTalkInviteModeNormal", isNormalMode);
        return this;
    }
    
    public boolean isTalkOpenRecord() {
        return  mAppSp.getBoolean("isTalkOpenRecord", true);
    }
    
    public TalkSettings setTalkOpenRecord(boolean isTalkOpenRecord) {
        mAppSp.putBoolean("isTalkOpenRecord", isTalkOpenRecord);
        return this;
    }
    
    public boolean isOverrideCapture() {
        return  mAppSp.getBoolean("isTalkOverrideCapture", true);
    }
    
    public TalkSettings setOverrideCapture(boolean isOverride) {
        mAppSp.putBoolean("isTalkOverrideCapture", isOverride);
        return this;
    }
    
    public String getTrunkMessage() {
        return mAppSp.getString("talkTrunkMessage", "MBE Demo Talking");
    }
    
    public TalkSettings setTrunkMessage(String message) {
        // A null or empty message is stored as the same default text that getTrunkMessage falls
        // back to.
        message = TextUtils.isEmpty(message) ? "MBE Demo Talking" : message;
        mAppSp.putString("talkTrunkMessage", message);
        return this;
    }

    void autoSet() {

    }
}
