/*
 * Starts a live RTSP play test as soon as its layout is set. On destruction it requests a stop and
 * then calls RtspClient.initLib.
 */
package com.dalsabex.mcrsdk.test;

import android.app.Activity;
import android.os.Bundle;

import com.dalsabex.mcrsdk.rtsp.RtspClient;

public class TestActivity extends Activity{
    RtspClientTest rtspClientTest = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
         TestRtspClient();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onCreate always creates rtspClientTest, so it is non-null here.
        rtspClientTest.TestStopRealPlay();
        RtspClient.initLib();
    }
    
    private void TestRtspClient()
    {
        rtspClientTest = new RtspClientTest();
        rtspClientTest.TestStartRealPlay();
    }
}
