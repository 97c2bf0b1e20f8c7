/*
 * Lists regions in an expandable tree, and downloads, unpacks and remembers offline map archives
 * for them. The region tree from DataHelper.getOfflineMap arrives in handler. There, judgeHasChild
 * first records which ids are parents, and calculateLevel then flattens up to three levels into
 * allList, putting only level-one nodes into topList for display. Tapping a row starts a
 * DownloadManager job for each of its map URLs and expands or collapses its children. A timer per
 * download polls the job and posts progress, success or failure back to handler, which unzips
 * finished files through UzipProgress. Region ids whose unzip completes are kept in the "offline"
 * preferences, so later visits show them as done.
 */
package com.zenritro.hezz2.business.more;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.NodeTreeAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.business.offlinemap.CompressStatus;
import com.zenritro.hezz2.business.offlinemap.UzipProgress;
import com.zenritro.hezz2.entity.NodeTreeElement;
import com.zenritro.hezz2.entity.RegionMap;
import com.zenritro.hezz2.util.DataHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import net.lingala.zip4j.exception.ZipException;

public class OfflineMapActivity extends BaseActivity implements View.OnClickListener {


    private Button mbtnBack;
    private ListView mlvRegion;


    private List<RegionMap> list;

    private NodeTreeAdapter nodeTreeAdapter;

    private DownloadManager downloadManager;
    private DownloadManager.Request request;

    /**
     * id, timer and task hold only the most recently started download. Each polling task keeps its
     * own downloadId and cancels itself.
     */
    long id;
    Timer timer;
    TimerTask task;
    private SharedPreferences sharedPreferences;

    /**
     * Holds region ids as strings, matching the string set stored under the "regionId" key.
     * calculateLevel checks it to mark regions that were already unpacked.
     */
    private Set compeleteSet = new TreeSet();//完成的regionid集合

    /**
     * Node states used here: 1 means not downloaded, 2 downloading, 3 unzipping, 4 downloaded, 5 failed, 6 done.
     * Codes 1 and 2 come from the download timer, the CompressStatus codes from UzipProgress.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every branch finds nodes by region id in the adapter's full node list. The refresh
            // after the switch runs for any message, including ones that match no case.
            switch (msg.what){
                // This code is sent once a second while a download runs, so the downloading state
                // is set again on each tick.
                case 1:
                    Bundle data = msg.getData();
                    long regionId = data.getLong("regionId");
                    for (NodeTreeElement element : nodeTreeAdapter.getAllNodes()){
                        if(regionId == element.getId()){
                            element.setState(NodeTreeElement.DOWNLOADING);
                        }
                    }
                    break;
                case 2:
                    data = msg.getData();
                    String fileName = data.getString("fileName");
                    long regionId2 = data.getLong("regionId");
                    for (NodeTreeElement element : nodeTreeAdapter.getAllNodes()){
                        if(regionId2 == element.getId()){
                            element.setState(NodeTreeElement.COMPELETE);
                        }
                    }
                    // unZip passes this handler along, so the unzip start, end and error arrive
                    // later as other cases of this switch.
                    unZip(fileName,regionId2);
                    break;
                case CompressStatus.START://开始解压
                    data = msg.getData();
                    long regionId3 = data.getLong("regionId");
                    for (NodeTreeElement element : nodeTreeAdapter.getAllNodes()){
                        if(regionId3 == element.getId()){
                            element.setState(NodeTreeElement.UNZIPING);
                        }
                    }
                    break;
                case DataHelper.OFFLINE_MAP_GET_RESULT:
                    if(DataHelper.isOk(msg)){
                        list = (List<RegionMap>) msg.obj;
                        // judgeHasChild has to run first, because calculateLevel reads
                        // hasChildList to set each node's hasChild flag.
                        judgeHasChild(list, 1);
                        calculateLevel(list, 1);
                    }else{
                        Toast.makeText(getApplicationContext(),"数据请求失败",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case CompressStatus.COMPLETED://解压完成
                    data = msg.getData();
                    long regionId5 = data.getLong("regionId");
                    for (NodeTreeElement element : nodeTreeAdapter.getAllNodes()){
                        if(regionId5 == element.getId()){
                            element.setState(NodeTreeElement.UNZIP_COMPELETE);
                        }
                    }
                    // The set is committed at once, so a finished region stays marked even if the
                    // screen closes right after. On the next visit, calculateLevel restores the
                    // done state from this set.
                    compeleteSet.add(String.valueOf(regionId5));
                    sharedPreferences.edit().putStringSet("regionId", compeleteSet).commit();


                    break;
                case CompressStatus.ERROR://下载或解压出错
                    long regionId6 = msg.getData().getLong("regionId");
                    for (NodeTreeElement element : nodeTreeAdapter.getAllNodes()){
                        if(regionId6 == element.getId()){
                            element.setState(NodeTreeElement.ERR);
                        }
                    }
                    break;


            }

            nodeTreeAdapter.notifyDataSetChanged();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_offline_map);
        initView();
        initData();
        // When nothing has been saved, the current empty set is the default, so compeleteSet
        // starts empty.
        sharedPreferences = getSharedPreferences("offline", Context.MODE_PRIVATE);
        // 复制一份，避免直接修改SharedPreferences返回的集合
        compeleteSet = new TreeSet<>(sharedPreferences.getStringSet("regionId", compeleteSet));
    }

    private void initData() {
        DataHelper.getOfflineMap(handler.obtainMessage(DataHelper.OFFLINE_MAP_GET_RESULT));
    }

    /**
     * Unpacks the archive found in Config.MapCachePath into that same folder. It passes handler
     * and regionId so that the progress messages name the region. A ZipException is only printed
     * here.
     */
    private void unZip(String fileName,long regionId) {
        File file = new File(Config.MapCachePath + File.separator + fileName);
        UzipProgress uzipProgress = new UzipProgress();
        try {
            uzipProgress.Unzip(file, Config.MapCachePath, "", "UTF-8", handler, true, regionId);
        } catch (ZipException e) {
            e.printStackTrace();
        }
    }

    private List<NodeTreeElement> topList = new ArrayList<>();
    private List<NodeTreeElement> allList = new ArrayList<>();



    /**
     * Holds the ids that appear as some region's parentid, meaning regions with at least one
     * child. judgeHasChild fills it.
     */
    private Set<Long> hasChildList = new HashSet<>();

    /**
     * Walks the tree depth-first, adding each region to allList just before its children, so
     * children follow their parent in list order. Levels run from 1 to 3; regions at level 3 are
     * added, but their children are not visited. Every node starts in state 1 unless its id is in
     * compeleteSet. Example: a province with two cities gives topList [province] and allList
     * [province, city1, city2].
     */
    private void calculateLevel(List<RegionMap> list, int lavel) {
        if (list == null || list.size() == 0)
            return;
        for (RegionMap region : list) {
            Boolean hasChild = false;
            if (hasChildList.contains(region.getRegionid())){
                hasChild = true;
            }
            NodeTreeElement one = new NodeTreeElement(region.getRegionname(), lavel, 1, region.getRegionid(),region.getParentid(),hasChild,false, region.getMapDatas());

            if (compeleteSet.contains(String.valueOf(region.getRegionid()))){
                one.setState(NodeTreeElement.UNZIP_COMPELETE);
            }
            //第一级显示，其它为隐藏状态
            if (lavel == 1) {
                topList.add(one);
            }
            allList.add(one);
            //递归
            if (lavel < 3) {
                List<RegionMap> maps = region.getRegionMaps();
                calculateLevel(maps, lavel + 1);
            }

        }
    }
    //判断是否有子一级，以确定父div显现的图片icon
    private void judgeHasChild(List<RegionMap> list, int lavel) {
        // Stops past level three, matching the depth that calculateLevel builds. Every region
        // visited adds its parentid, so a parent is known to have children as soon as one child is
        // seen.
        if (list == null || list.size() == 0 || lavel > 3){
            return;
        }
        for (RegionMap region : list) {
            hasChildList.add(region.getParentid());
            List<RegionMap> regionMaps = region.getRegionMaps();
            judgeHasChild(regionMaps, lavel + 1);
        }
    }


    /**
     * Only a node still in the default state starts a job, so taps on a node that is downloading,
     * unzipping or done do nothing. The file name is the text after the last slash of the URL. For
     * example, a URL ending in /maps/city.zip is saved as city.zip.
     */
    private void download(RegionMap.MapDatasBean item,NodeTreeElement element) {
        if(element.getState()!= NodeTreeElement.DEFAULT){
            return;
        }
        String downUrl = item.getUrl();
        int start2 = downUrl.lastIndexOf("/");
        String fileName = downUrl.substring(start2 + 1);
        //创建下载管理者
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        request = new DownloadManager.Request(Uri.parse(downUrl));

        request.setTitle(element.getContent()+"离线地图");

        // The job waits for Wi-Fi and will not run while roaming. The file goes to the hzz2/map
        // folder of external storage, under the name taken from the URL.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setMimeType("application/zip");
        request.setAllowedOverRoaming(false);
        request.setDestinationInExternalPublicDir("hzz2/map",fileName);

        id = downloadManager.enqueue(request);
        // Copied into a final local, so the polling task keeps tracking this job even after a
        // later download overwrites id.
        final long downloadId = id;

        final DownloadManager.Query query = new DownloadManager.Query();

        timer = new Timer();
        // Polls the download status once a second. On success it posts code 2 and cancels itself.
        // On failure it posts CompressStatus.ERROR and cancels itself.
        // Otherwise it posts code 1 with a percentage. For example, 512 of 2048 bytes gives 25.
        task = new TimerTask() {
            @Override
            public void run() {
                System.out.println(id);
                // This runs on the Timer's background thread. Results reach the UI only through
                // handler.sendMessage, which moves the node state changes onto the handler's
                // thread.
                Cursor cursor = downloadManager.query(query.setFilterById(downloadId));
                String title = null;
                // If there is no cursor or no row, nothing is posted and the timer keeps polling.
                if (cursor != null && cursor.moveToFirst()){
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL){
                        //下载成功
                        Message msg = Message.obtain();
                        msg.what = 2;
                        Bundle data = new Bundle();
                        data.putString("fileName", fileName);
                        data.putLong("regionId", element.getId());
                        msg.setData(data);
                        handler.sendMessage(msg);
                        cancel();
                    }else if (status == DownloadManager.STATUS_FAILED){
                        Message msg = Message.obtain();
                        msg.what = CompressStatus.ERROR;
                        Bundle data = new Bundle();
                        data.putLong("regionId", element.getId());
                        msg.setData(data);
                        handler.sendMessage(msg);
                        cancel();
                    }else{
                        title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
                        String address = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        int bytes_download = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        // The total size can be reported as -1 or 0 before it is known. In that
                        // case, the percentage is reported as 0.
                        int pro = bytes_total > 0 ? bytes_download * 100 / bytes_total : 0;

                        Message msg = Message.obtain();
                        Bundle data = new Bundle();
                        data.putLong("regionId", element.getId());
                        data.putInt("pro", pro);
                        msg.setData(data);
                        msg.what = 1;
                        handler.sendMessage(msg);

                    }
                }
                // The cursor is closed on every tick, including the ticks that cancel the task.
                if (cursor != null) {
                    cursor.close();
                }
            }
        };
        // The first poll runs at once, then every 1000 ms until the task cancels itself.
        timer.schedule(task, 0, 1000);

    }

    private void initView() {
        mbtnBack = (Button) findViewById(R.id.btn_back);
        mbtnBack.setOnClickListener(this);
        mlvRegion = (ListView) findViewById(R.id.lv_list);

        // topList and allList are handed over while still empty. calculateLevel fills them when
        // the region reply arrives, and the handler's notifyDataSetChanged then shows them.
        nodeTreeAdapter = new NodeTreeAdapter(getApplicationContext(), topList, allList);
        TreeItemClickListener treeItemClickListener = new TreeItemClickListener(nodeTreeAdapter);
        mlvRegion.setOnItemClickListener(treeItemClickListener);
        mlvRegion.setAdapter(nodeTreeAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back://返回
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    public class TreeItemClickListener implements AdapterView.OnItemClickListener {
        private NodeTreeAdapter treeAdapter;

        public TreeItemClickListener(NodeTreeAdapter adapter) {
            this.treeAdapter = adapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The clicked position is also used as the index into topNodes below, so the visible
            // rows and topNodes must stay in the same order.
            final NodeTreeElement element = (NodeTreeElement) treeAdapter.getItem(position);
            List<NodeTreeElement> topNodes = treeAdapter.getTopNodes();
            List<NodeTreeElement> allNodes = treeAdapter.getAllNodes();

            List<RegionMap.MapDatasBean> mapDatas = element.getMapDatas();
            boolean hasChild = element.isHasChild();
            // Each map entry with a web URL starts its own download. Each entry without one shows
            // a no-map-data toast, so a region with several empty entries shows several toasts.
            for (RegionMap.MapDatasBean data : mapDatas){
                if(!TextUtils.isEmpty(data.getUrl()) && Patterns.WEB_URL.matcher(data.getUrl()).matches()){
                    download(data,element);
                }else{
                    Toast.makeText(getApplicationContext(),"没有地图数据",Toast.LENGTH_SHORT).show();
                }
            }


            treeAdapter.ChangeSelectDrawable(position);


            // Leaf nodes only trigger downloads and the selection change; they never expand.
            if (!element.isHasChild()){
                return;
            }

            //判断是否已被展开
            if (element.isExpand()) {
                element.setExpand(false);
                List<NodeTreeElement> tempList = new ArrayList<>();
                // Removes the whole visible subtree, not just the direct children: rows after the
                // node are taken while their level is deeper. Example: if the rows after position
                // 0 have levels 2, 3, 2, 1, the first three are removed and the loop stops at the
                // level-1 row.
                for (int i = position + 1; i < topNodes.size(); i++) {
                    //1.在顶层列表中去除当前选中下级所有节点
                    //判断是不是选中项的下级节点
                    if (element.getLevel() < topNodes.get(i).getLevel()) {
                        tempList.add(topNodes.get(i));
                    } else {
                        break;
                    }
                }
                topNodes.removeAll(tempList);
                treeAdapter.notifyDataSetChanged();
            } else {
                element.setExpand(true);
                // sum starts at 1, so the first child lands right after the clicked row, and
                // children keep their allList order. Each inserted child is reset to collapsed, so
                // only one level opens per tap, while collapsing removes all deeper rows.
                int sum=1;
                for (NodeTreeElement e : allNodes) {
                    // The id check keeps a node that names itself as parent from being inserted
                    // under itself.
                    if (e.getParentid().equals(element.getId()) && !e.getId().equals(element.getId())) {
                        e.setExpand(false); //默认展开设置为false
                        topNodes.add(position + sum, e);
                        sum++;
                    }
                }
                treeAdapter.notifyDataSetChanged();
            }
        }
    }



}
