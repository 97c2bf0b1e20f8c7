/*
 * Shows the rivers bound to the logged-in user and lets the user unbind them or add more. getData
 * sends a GET with the user's key and level, and MyCallBack posts the parsed reply to handler
 * under what 55, where a new MyRiverAdapter is built over the list. An unbind starts in the
 * adapter's onDelete, goes through deleteRiver as a POST, and comes back under what 14, which
 * removes the saved row. The footer's add button opens RiverResouseAct for a result, and a
 * returned river is appended to the adapter.
 */
package com.zenritro.hezz2.business.river;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.http.client.HttpRequest;
import com.zenritro.hezz2.HttpParameters;
import com.zenritro.hezz2.HttpUrl;
import com.zenritro.hezz2.MyCallBack;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.MyRiverAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.BaseInfo;
import com.zenritro.hezz2.entity.BindRiverInfo;

import java.util.List;

/**
 * 已绑定河道
 */

public class BindRiverAct extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,MyRiverAdapter.DeleteRiverListener{
    private SwipeRefreshLayout refresh;
    private ListView river_rylv;
    private View footer_view;
    /**
     * onActivityResult checks this code before it reads the "bindBean" extra.
     */
    private final int REQUEST_CODE=111;
    private List<BindRiverInfo.DataBean> dataList;
    private MyRiverAdapter adapter;
    /**
     * getData sets this from the user's key and deleteRiver sends it, so an unbind relies on
     * getData having run with a non-null user.
     */
    private String token;//使用用户
    private String userRegionId;//属于哪个地区
    private int regionLevel;//属于第几管理级别的用户
    private int level;
    private ImageView iv_back;
    /**
     * Holds only the position from the latest onDelete; case 14 reads it when the unbind reply
     * arrives.
     */
    private int deletePosition;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_river);
        initView();
        getData();
        initListener();
    }

    private void initListener() {
        iv_back= (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void initView() {
        refresh= (SwipeRefreshLayout) findViewById(R.id.refresh);
        refresh.setColorSchemeResources(R.color.colorBlue);
        refresh.setOnRefreshListener(this);
        river_rylv= (ListView) findViewById(R.id.lv_river);
        footer_view= View.inflate(mContext,R.layout.river_list_footer,null);
        // The footer is added here, before the handler ever calls setAdapter, because older
        // Android versions reject adding a footer once an adapter is set.
        river_rylv.addFooterView(footer_view);
        footer_view.findViewById(R.id.iv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(mContext,RiverResouseAct.class);
                startActivityForResult(intent,REQUEST_CODE);
            }
        });
        
    }



    private void getData() {
        showWaitingDialog("正在获取河道列表...");
        // Without a logged-in user no request is sent and only a toast is shown.
        if (user != null) {
            token=user.getKey();
            level=user.getUserLevel();
            Log.d("BindRiverAct","userRegionId:"+userRegionId+",regionLevel:"+level);
            //已绑定的河道
            httpUtils.send(HttpRequest.HttpMethod.GET,
                    HttpUrl.GET_USER_BINDED_RIVER + token+"&level="+level, null, new MyCallBack(new BindRiverInfo(), handler,55));
        }else{
            Toast.makeText(app,"网络异常！",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reruns the full load, and case 55 stops the spinner.
        getData();
    }


    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply hides the waiting dialog first, whether it came from the list load or
            // from an unbind.
            hideWaitingDialog();
            switch (msg.what) {
                case 55:
                    refresh.setRefreshing(false);
                    if (msg.obj != null) {
                        BindRiverInfo info = (BindRiverInfo) msg.obj;
                        if (info != null ) {
                            dataList = info.getData();
                            // Each load makes a fresh adapter with this activity as delete
                            // listener, which replaces the rows from any earlier load;
                            // onActivityResult and case 14 work on this adapter field.
                            adapter=new MyRiverAdapter(dataList,mContext,BindRiverAct.this);
                            river_rylv.setAdapter(adapter);

                        }
                    }
                    break;
                case 56:
                    Toast.makeText(app,"网络异常！",Toast.LENGTH_SHORT).show();
                    break;
                case 14:
                    if (msg.obj != null) {
                        BaseInfo info = (BaseInfo) msg.obj;
                       if (info!=null){
                           if ("success".equals(info.getResult())) {
                               // The row at deletePosition is removed only when the server's
                               // result equals "success" and the list is not empty.
                               if (dataList.size() > 0) {
                                   adapter.delete(deletePosition);
                               }
                               Toast.makeText(app,"已解绑！",Toast.LENGTH_SHORT).show();
                           }else{
                               Toast.makeText(app,"解绑失败！",Toast.LENGTH_SHORT).show();
                           }
                       }
                }
                    break;
                case 15:
                    Toast.makeText(app,"网络异常！",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onDelete(int position,String riverId) {
        //解绑
        deletePosition=position;
        Log.d("btnDelete","riverId:"+riverId);
        // The position is saved before the request so that the handler knows which row to drop
        // once the server confirms.
        deleteRiver(riverId);
    }

    private void deleteRiver(String riverId) {
        // An empty riverId sends no request and only shows an error toast.
        if (TextUtils.isEmpty(riverId)){
            Toast.makeText(app,"解绑异常！",Toast.LENGTH_SHORT).show();
        }else{
            showWaitingDialog("解绑中...");
            // HttpParameters builds the POST body from the token and the riverId, and the reply
            // comes back to handler under what 14.
            httpUtils.send(HttpRequest.HttpMethod.POST, HttpUrl.DO_DELETE_RIVER,
                    HttpParameters.getInstence(mContext).delereRiver(token,riverId),
                    new MyCallBack(new BaseInfo(), handler,14));

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 587 is the result code the picker returns when a river was bound; the new item is
        // appended locally instead of reloading. If no load has created adapter yet, the list
        // is reloaded instead.
        if (REQUEST_CODE==requestCode&&resultCode==587){
            BindRiverInfo.DataBean bindBean = (BindRiverInfo.DataBean) data.getSerializableExtra("bindBean");
            if (adapter != null) {
                adapter.add(bindBean);
            } else {
                getData();
            }
        }
    }
}
