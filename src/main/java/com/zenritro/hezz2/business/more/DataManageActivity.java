/*
 * Shows how much location data is stored locally: the counts of administrative regions, event
 * types and reaches per city, read from the database once while the screen is built. Each city row
 * is fed to ReachCountAdapter, which is given this activity as its sync listener. startSync starts
 * a background sync task for one city. The task reports back through postSyncMessage, which turns
 * each report into a message for the handler. The handler and the two click listeners are separate
 * classes built with this activity.
 */
package com.zenritro.hezz2.business.more;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.ReachCountAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.CityData;
import com.zenritro.hezz2.entity.AdminRegion;
import com.zenritro.hezz2.entity.EventType;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.entity.ReachCountInfo;
import com.zenritro.hezz2.util.SyncLocationDataTaskForDataManage;

import java.util.ArrayList;
import java.util.List;

/**
 * <>河流数据管理</>
 */
public class DataManageActivity extends BaseActivity implements OnSyncClickListener,OnSyncMessageListener {

    private RelativeLayout layoutDataManage;
    private RelativeLayout layoutEventType;

    private TextView dataCountText;
    private TextView eventTypeCountText;

    private Button backButton;
    private Button updateButton;
    private Button eventTypeUpdateButton;

    private ListView riverDataList;

    String eventTypeCount;
    String dataCount;
    List<ReachCountInfo> reachCounts;
    ReachCountAdapter adapter;
    /**
     * Position passed to the latest startSync call; it stays 0 until the first sync request.
     */
    int selectedIndex;

    private Handler handler = new DataManageHandler(this);
    View.OnClickListener clickListener = new DataManageClickListener(this);
    AdapterView.OnItemClickListener itemClickListener = new DataManageItemClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_datamanage);
        initViews();
    }

    private void initViews(){
        layoutDataManage = (RelativeLayout) findViewById(R.id.rl_datamanage);
        layoutEventType = (RelativeLayout) findViewById(R.id.rl_eventtype);

        dataCountText = (TextView) findViewById(R.id.tv_datacount);
        updateButton = (Button) findViewById(R.id.btn_update);
        riverDataList = (ListView) findViewById(R.id.lv_riverdatainfo);
        backButton = (Button) findViewById(R.id.btn_back);
        eventTypeCountText = (TextView) findViewById(R.id.tv_eventtype_count);
        eventTypeUpdateButton = (Button) findViewById(R.id.btn_eventtype_update);

        backButton.setOnClickListener(clickListener);
        updateButton.setOnClickListener(clickListener);
        eventTypeUpdateButton.setOnClickListener(clickListener);
        riverDataList.setOnItemClickListener(itemClickListener);

        // All counts share one try, so a failure skips the rest. The string counts that were not
        // reached stay null and are shown as "0" below. reachCounts stays null if the failure
        // comes first, or holds only the cities counted before it.
        try {
            dataCount = db.count(AdminRegion.class) + "";
            eventTypeCount = db.count(EventType.class) + "";
            reachCounts = new ArrayList<ReachCountInfo>();
            // cityNames and cityCodes are read with the same index, so cityCodes must be at least
            // as long as cityNames.
            for (int i=0; i < CityData.cityNames.length; i++) {
                ReachCountInfo rci = new ReachCountInfo();
                rci.setCityName(CityData.cityNames[i]);
                rci.setCityCode(CityData.cityCodes[i]);
                // Counts the Reach rows whose cityId equals this city's code, turned into text
                // like the other counts; 12 matching reaches give "12".
                rci.setCount(db.count(Selector.from(Reach.class).where("cityId", "=", CityData.cityCodes[i]))+"");
                reachCounts.add(rci);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Runs even after a database failure; a null count is turned into "0" inside these
        // methods.
        updateDataCount(dataCount);
        updateEventTypeCount(eventTypeCount);
        adapter = new ReachCountAdapter(this, reachCounts);
        adapter.setOnSyncClickListener(this);
        riverDataList.setAdapter(adapter);
    }

    /**
     * Saves the row position, then starts a sync of type 1 for that row's city code; the position
     * must be a valid index into reachCounts.
     */
    @Override
    public void startSync(int position) {
        selectedIndex = position;
        SyncLocationDataTaskForDataManage task = new SyncLocationDataTaskForDataManage(this);
        task.setOnSyncMessageListener(this);
        task.setSyncType(1);
        task.setCityCode(reachCounts.get(position).getCityCode());
        task.execute();
    }

    /**
     * Maps the task's status codes to handler codes: 0 becomes 1002, 1 becomes 1001 and carries
     * the text, and 2 becomes 1003. Any other code sends a message whose what is left at 0 with no
     * text.
     */
    @Override
    public void postSyncMessage(String message, int what) {
        Message msg = handler.obtainMessage();
        switch (what) {
            case 0: msg.what = 1002;    break;
            case 1: msg.what = 1001; msg.obj = message;  break;
            case 2: msg.what = 1003;   break;
        }
        handler.sendMessage(msg);
    }

    /**
     * A count of "0" (or null) gives a grey row and the load label and drawable. Any other text,
     * for example "35", gives a white row and the update label.
     */
    private void updateDataCount(String count) {
        if (count == null) {
            count = "0";
        }
        if (count.equals("0")) {
            layoutDataManage.setBackgroundColor(Color.rgb(0xd3, 0xd3, 0xd3));
            updateButton.setText(R.string.more_data_load);
            updateButton.setBackgroundResource(R.drawable.data_load_click);
        } else {
            layoutDataManage.setBackgroundColor(Color.WHITE);
            updateButton.setText(R.string.more_data_update);
            updateButton.setBackgroundResource(R.drawable.data_update_click);
        }
        dataCountText.setText(count);
    }

    /**
     * Applies the same rules as updateDataCount to the event type row.
     */
    final void updateEventTypeCount(String count) {
        if (count == null) {
            count = "0";
        }
        if ("0".equals(count)) {
            layoutEventType.setBackgroundColor(Color.rgb(0xd3, 0xd3, 0xd3));
            eventTypeUpdateButton.setText(R.string.more_data_load);
            eventTypeUpdateButton.setBackgroundResource(R.drawable.data_load_click);
        } else {
            layoutEventType.setBackgroundColor(Color.WHITE);
            eventTypeUpdateButton.setText(R.string.more_data_update);
            eventTypeUpdateButton.setBackgroundResource(R.drawable.data_update_click);
        }
        eventTypeCountText.setText(count);
    }

}
