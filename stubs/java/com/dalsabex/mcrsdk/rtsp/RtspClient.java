/*
 * Stand-in for the MCR SDK's RTSP client (com.dalsabex.mcrsdk.rtsp), a camera server's native
 * client that no registry serves: own code written from the callers. It reaches no camera server.
 */
package com.dalsabex.mcrsdk.rtsp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes stream URLs and engines. Starting a stream reports to the engine's callback that no
 * camera server can be reached, and fails.
 */
public class RtspClient {
    private static final int MSG_CONNECT_FAILED = 1;
    private static final int ERROR_NO_SERVER = -1;
    private static final RtspClient INSTANCE = new RtspClient();

    private final List<RtspClientCallback> engines = new ArrayList<RtspClientCallback>();

    public static RtspClient getInstance() {
        return INSTANCE;
    }

    /** There is no native library to load. */
    public static void initLib() {
    }

    /** @return the engine's index, or -1 without a callback */
    public synchronized int createRtspClientEngine(RtspClientCallback callback, int type) {
        if (callback == null) return -1;
        engines.add(callback);
        return engines.size() - 1;
    }

    /** @return the live stream's URL, or "" when the gateway or camera is missing */
    public String generateLiveUrl(LiveInfo info) {
        if (isEmpty(info.magIp) || isEmpty(info.cameraIndexCode)) return "";
        String url = "rtsp://" + info.magIp + ":" + info.magPort + "/realplay?camera=" + encode(info.cameraIndexCode)
                + "&cascade=" + info.cascadeFlag + "&stream=" + info.streamType + "&mcu=" + info.mcuNetID
                + "&device=" + info.deviceNetID + "&priority=" + info.iPriority + "&internet=" + info.isInternet
                + "&token=" + encode(info.token);
        if (info.bTranscode) {
            url += "&resolution=" + info.resolution + "&framerate=" + info.framerate + "&bitrate=" + info.bitrate
                    + "&videotype=" + info.videotype + "&systemformat=" + info.systemformat;
        }
        return url;
    }

    /** @return the playback URL through the gateway, or "" when the gateway or recording is missing */
    public String generatePlaybackUrl(PlaybackInfo info) {
        if (isEmpty(info.magIp) || isEmpty(info.playbackUrl)) return "";
        return "rtsp://" + info.magIp + ":" + info.magPort + "/playback?url=" + encode(info.playbackUrl)
                + "&token=" + encode(info.token);
    }

    public boolean startRtspProc(int engine, String url, String user, String password) {
        RtspClientCallback callback = engine(engine);
        if (callback == null || isEmpty(url)) return false;
        callback.onMessageCallBack(engine, MSG_CONNECT_FAILED, 0, ERROR_NO_SERVER, 0);
        return false;
    }

    /** No stream is ever running, so there is nothing to stop. */
    public void stopRtspProc(int engine) {
    }

    private synchronized RtspClientCallback engine(int index) {
        return index >= 0 && index < engines.size() ? engines.get(index) : null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static String encode(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
