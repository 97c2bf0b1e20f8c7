/*
 * Stand-in for the MCR SDK's RTSP client (com.dalsabex.mcrsdk.rtsp), a camera server's native
 * client that no registry serves: own code written from the callers. It reaches no camera server.
 */
package com.dalsabex.mcrsdk.rtsp;

/** What a playback URL is made from: the media gateway and the recording's own URL. */
public class PlaybackInfo {
    String magIp, playbackUrl, token;
    int magPort;

    public void setMagIp(String magIp) {
        this.magIp = magIp;
    }

    public void setMagPort(int magPort) {
        this.magPort = magPort;
    }

    public void setPlaybackUrl(String playbackUrl) {
        this.playbackUrl = playbackUrl;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
