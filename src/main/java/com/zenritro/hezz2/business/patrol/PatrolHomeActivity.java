/*
 * Home screen for river patrols. Three tiles and a new-report button share one click listener. A
 * label and an animated GIF show whether TrailMapService.isTrailing is set. startTrail opens the
 * trail map screen and, when asked, marks the patrol as running and starts TrailMapService with a
 * new trail record id. A "stop_trail_service" broadcast stops the service, clears the flag and
 * resets the label and GIF.
 */
package com.zenritro.hezz2.business.patrol;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.service.TrailMapService;
import com.zenritro.hezz2.util.BackgroundExecutor;

/**
 * <>河长巡河主页面</>
 */
public class PatrolHomeActivity extends Activity {

    private RelativeLayout trailLayout;
    private RelativeLayout recordLayout;
    private RelativeLayout reportLayout;

    private Button newReportButton;
    TextView startTrailText;
    private GifView doingGif;

    View.OnClickListener clickListener = new PatrolHomeClickListener(this);
    private StopTrailReceiver stopTrailReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_patrol_home);
        initViews();
    }

    private void initViews(){
        stopTrailReceiver = new StopTrailReceiver();
        // Registered here and unregistered in onDestroy, so the stop broadcast is received only
        // while this screen exists; the two calls must stay paired.
        registerReceiver(stopTrailReceiver, new IntentFilter("stop_trail_service"));
        trailLayout = (RelativeLayout) findViewById(R.id.ll_trail);
        recordLayout = (RelativeLayout) findViewById(R.id.ll_record);
        reportLayout = (RelativeLayout) findViewById(R.id.ll_report);
        trailLayout.setOnClickListener(clickListener);
        recordLayout.setOnClickListener(clickListener);
        reportLayout.setOnClickListener(clickListener);

        newReportButton = (Button) findViewById(R.id.btn_new_report);
        newReportButton.setOnClickListener(clickListener);

        startTrailText = (TextView) findViewById(R.id.tv_starttrail);
        doingGif = (GifView) findViewById(R.id.doinggif);
        doingGif.setGifImage(R.raw.doing);
        doingGif.setVisibility(GifView.INVISIBLE);
        // The patrol state is read only when the screen is built. Later changes reach the label
        // only through startTrail or the stop receiver.
        if (TrailMapService.isTrailing) {
            startTrailText.setText("巡查中");
            doingGif.setVisibility(GifView.VISIBLE);
        }
        else {
            startTrailText.setText("开始巡查");
            doingGif.setVisibility(GifView.INVISIBLE);
        }
    }

    /**
     * With flag true, shows the running state and starts TrailMapService before opening the map;
     * with false, only opens the map. The "__flag__" extra is false in both cases.
     */
    final void startTrail(boolean flag) {
        Intent intent = new Intent(PatrolHomeActivity.this, TrailMapActivity.class);
        intent.putExtra("__flag__", false);
        if (flag) {
            startTrailText.setText("巡查中");
            doingGif.setVisibility(GifView.VISIBLE);
            Intent service = new Intent(PatrolHomeActivity.this, TrailMapService.class);
            // Each started service gets the id returned by BackgroundExecutor.newTrailRecordId.
            service.putExtra("trail_record_id", BackgroundExecutor.newTrailRecordId());
            startService(service);
        }
        startActivity(intent);
        // Must follow startActivity to apply the slide-in-from-right transition to that launch.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration in initViews.
        unregisterReceiver(stopTrailReceiver);
        super.onDestroy();
    }

    class StopTrailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent service = new Intent(PatrolHomeActivity.this, TrailMapService.class);
            stopService(service);
            // The static flag is cleared here, so any screen reading TrailMapService.isTrailing
            // afterwards sees the patrol as stopped.
            TrailMapService.isTrailing = false;
            startTrailText.setText("开始巡查");
            doingGif.setVisibility(GifView.INVISIBLE);
        }
    }
}
