/*
 * Runs a live RTSP play test against the RtspClient singleton: it builds a LiveInfo request, turns
 * it into a URL, creates an engine whose callback logs messages, then starts and stops RTSP
 * processing on background threads. Start and stop share the engine index held in a field, so
 * TestStartRealPlay must run before TestStopRealPlay. TestGeneratePlaybackUrl stands apart and
 * only logs the playback URL it gets back.
 */
package com.dalsabex.mcrsdk.test;

import android.util.Log;

import com.dalsabex.mcrsdk.rtsp.LiveInfo;
import com.dalsabex.mcrsdk.rtsp.PlaybackInfo;
import com.dalsabex.mcrsdk.rtsp.RtspClient;
import com.dalsabex.mcrsdk.rtsp.RtspClientCallback;

public class RtspClientTest 
{
    private RtspClient mRtspClient = null;
    private static final String TAG = "RtspClientTest";
    
    /**
     * Engine index from createRtspClientEngine; it stays -1 until TestStartRealPlay sets it, and
     * the start and stop threads read it later.
     */
    private int iEnginendex = -1;
    
    public RtspClientTest()
    {
        // The client is a singleton, so its state is shared with every other caller of
        // getInstance.
        mRtspClient = RtspClient.getInstance();
    }
    
    /**
     * Fills a LiveInfo with fixed connection, stream and transcoding settings and asks the client
     * for a URL. A null or empty result is logged as an error but still returned, so callers must
     * check it themselves.
     */
    public String TestGenerateLiveUrl( )
    {
        LiveInfo objLiveinfo = new LiveInfo();
        objLiveinfo.setMagIp("10.64.49.194");
        objLiveinfo.setMagPort(554);
        objLiveinfo.setCameraIndexCode("00000001001310000083");
        objLiveinfo.setCascadeFlag(0);
        objLiveinfo.setStreamType(0);
        objLiveinfo.setMcuNetID(1);
        objLiveinfo.setDeviceNetID(1);
        objLiveinfo.setToken("YOUR_TOKEN");
        
        objLiveinfo.setiPriority(50);
        objLiveinfo.setIsInternet(1);
        
        objLiveinfo.setbTranscode(true);
        objLiveinfo.setResolution(3);
        objLiveinfo.setFramerate(15);
        objLiveinfo.setBitrate(128);
        objLiveinfo.setVideotype(2);
        objLiveinfo.setSystemformat(1);
        
        
        String liveurl = mRtspClient.generateLiveUrl(objLiveinfo);
        // The null test comes first, so equals is never called on null.
        if(liveurl==null ||liveurl.equals(""))
        {
            Log.e(TAG, "generateLiveUrl fail");
        }
        Log.d(TAG, "liveUrl:"+liveurl);
        return liveurl;
    }
    
    public void TestGeneratePlaybackUrl()
    {
        PlaybackInfo objPlaybackinfo = new PlaybackInfo();
        objPlaybackinfo.setMagIp("10.64.49.26");
        objPlaybackinfo.setMagPort(554);
        objPlaybackinfo.setPlaybackUrl("rtsp://10.64.48.19:6404/vod/0/111/vrm/dvr;vrmhp=10.64.48.19:6303;session=YOUR_SESSION_ID");
        objPlaybackinfo.setToken("abcdefghijklmn");
        
        
        String playbackUrl = mRtspClient.generatePlaybackUrl(objPlaybackinfo);
        if(playbackUrl==null ||playbackUrl.equals(""))
        {
            Log.e(TAG, "generateLiveUrl fail");
        }
        Log.d(TAG, "playbackUrl:"+playbackUrl);
    } 
    
    public void TestStartRealPlay()
    {
        // The engine is created on the calling thread, so the index is set before the play thread
        // starts and reads it.
        iEnginendex = mRtspClient.createRtspClientEngine(new RtspClientCallback() {
            
            @Override
            public void onMessageCallBack(int iEngineIndex, int iMessage, int dwUser,
                    int iErrorCode, int iReserve) {
                String strtmp = "opt:"+iMessage;
                Log.d(TAG, strtmp);
            }
            
            // Data frames arrive here but are discarded; only messages are logged.
            @Override
            public void onDataCallBack(int iEngineIndex, int iDataCallBackType,
                    byte[] arraydata, int iSize, int iWidth, int iHeigth,
                    int dwReserve) {
                
            }
        }, 3);
        
        // URL generation and startRtspProc run off the calling thread, which is the UI thread when
        // TestActivity calls this.
        Thread mPlayThread = new Thread()
        {
            @Override
            public void run()
            {
                String liveUrl = TestGenerateLiveUrl();
                
                // startRtspProc signals failure by returning false; the failure is only logged.
                if(mRtspClient.startRtspProc(iEnginendex, liveUrl, "admin", "YOUR_PASSWORD")==false)
                {
                    Log.e(TAG, "RtspClient startRtspProc fail");
                }
            }
        };
        mPlayThread.start();
         
    }
    
    public void TestStopRealPlay()
    {
        // Stopping also runs on its own thread and uses whatever index the field holds at that
        // moment, which is -1 if start was never called.
        Thread mStopPlay = new Thread()
        {
            @Override
            public void run()
            {
                mRtspClient.stopRtspProc(iEnginendex);
            }
        };
        mStopPlay.start();
    }
}
