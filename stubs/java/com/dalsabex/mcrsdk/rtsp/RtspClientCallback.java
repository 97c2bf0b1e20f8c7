/*
 * Stand-in for the MCR SDK's RTSP client (com.dalsabex.mcrsdk.rtsp), a camera server's native
 * client that no registry serves: own code written from the callers. It reaches no camera server.
 */
package com.dalsabex.mcrsdk.rtsp;

/** Events of one engine: stream data, and messages such as a failed connection. */
public interface RtspClientCallback {

    void onDataCallBack(int iEngineIndex, int iDataCallBackType, byte[] arraydata, int iSize, int iWidth,
            int iHeigth, int dwReserve);

    void onMessageCallBack(int iEngineIndex, int iMessage, int dwUser, int iErrorCode, int iReserve);
}
