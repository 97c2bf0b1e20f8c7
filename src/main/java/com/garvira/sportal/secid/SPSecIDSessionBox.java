/*
 * Keeps one process-wide map of sign-in sessions keyed by "username@host:port" and saves the
 * logged-in ones to an app file. Callers run load once with the push ID to restore sessions from
 * the file, then get or create sessions by UID. remove and store write the current online sessions
 * back, encrypted with sm4. The same push ID must go to load and store, because user info uses it
 * to derive the key for its offline OTP block.
 */
package com.garvira.sportal.secid;

import android.content.Context;
import android.text.TextUtils;

import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.sportal.jni.SPLibBridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SPSecIDSessionBox {

    /**
     * Fallback username for the single "userinfo" entry read in load when that entry carries none.
     */
    public static String mSingleUsername;

    private static SPSecIDSessionBox _instance = null;

    /**
     * Keyed by SPSecIDUID.key() strings; only instance() is synchronized, not access to this map.
     */
    private Map<String, SPSecIDSession> sessions = new HashMap<String, SPSecIDSession>();

    private SPSecIDSessionBox() {}

    public static synchronized SPSecIDSessionBox instance() {
        if (_instance == null) {
            _instance = new SPSecIDSessionBox();
        }
        return _instance;
    }

    /**
     * With isLogged true this only looks up a session and returns it if online, else null. With it
     * false it creates and registers a session for an unseen UID. A UID with an empty key, such as
     * one with an empty username, gets no entry and yields null.
     */
    public SPSecIDSession get(SPSecIDUID uid, boolean isLogged) {
        String key = uid.key();
        SPSecIDSession session = this.sessions.get(key);

        if (isLogged) {
            return (session != null && session.isOnline()) ? session : null;
        } else {
            if (session == null) {
                if (!TextUtils.isEmpty(key)) {
                    session = new SPSecIDSession(uid);
                    this.sessions.put(key.toString(), session);
                }
            }
        }
        return session;
    }

    public void remove(Context context, String pushID, SPSecIDUID uid) {
        String key = uid.key();

        SPSecIDSession session = this.sessions.remove(key);

        // The file is rewritten only when a session was actually removed.
        if (session != null) this.store(context, pushID);
    }

    public void load(Context context, String pushID) {
        // Runs only while the map is empty, so once sessions exist further calls do nothing.
        if (sessions.isEmpty()) {
            JSONObject object = SPJSONUtil.parseObject((String)SPFileUtil.readObject(context, "secid_uinfo.bin"));

            this.sessions.clear();

            String userinfo = SPLibBridge.encryptString(false, object.optString("userinfo"), "SecuerPortal-SECID", "");
            try {
                SPSecIDUserInfo suinfo = SPSecIDUserInfo.parse(SPJSONUtil.parseObject(userinfo), pushID);
                if (TextUtils.isEmpty(suinfo.username)) {
                    suinfo.username = mSingleUsername;
                }
                SPSecIDSession session = new SPSecIDSession(suinfo);

                // The single entry is kept only if online, while entries from the "userinfos"
                // array below are added regardless and replace it when their key matches.
                if (session.isOnline()) {
                    this.sessions.put(session.key(), session);
                }
            } catch (Exception e) {}

            JSONArray array = SPJSONUtil.parseArray(SPLibBridge.encryptString(false, object.optString("userinfos"), "SecuerPortal-SECID", "sm4"));
            for (int i = 0; i < array.length(); i++) {
                SPSecIDUserInfo suinfo = SPSecIDUserInfo.parse(array.optJSONObject(i), pushID);
                SPSecIDSession session = new SPSecIDSession(suinfo);
                this.sessions.put(session.key(), session);
            }
        }
    }

    /**
     * Only online sessions with a username are written, and store never writes the "userinfo" key
     * that load also reads.
     */
    public void store(Context context, String pushID) {
        JSONArray array = new JSONArray();
        for (Iterator<SPSecIDSession> itor = this.sessions.values().iterator(); itor.hasNext();) {
            SPSecIDSession session = itor.next();
            if (session.isOnline() && !TextUtils.isEmpty(session.userinfo.username)) {
                array.put(session.userinfo.toJSON(pushID)); // only store logged's
            }
        }

        JSONObject object = new JSONObject();
        String userinfos = SPLibBridge.encryptString(true, SPJSONUtil.toString(array), "SecuerPortal-SECID", "sm4");
        SPJSONUtil.put(object, "userinfos", userinfos);
        SPFileUtil.writeObject(context, "secid_uinfo.bin", SPJSONUtil.toString(object));
    }
}
