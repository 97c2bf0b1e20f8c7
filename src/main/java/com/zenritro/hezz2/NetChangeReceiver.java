/*
 * On a connectivity broadcast whose __flag__ extra is true and with a logged-in user, uploads each
 * stored event of type 0 to /event/new. Each event is set to type 2 and saved, its photo, audio
 * and video rows are loaded into shared list fields, and uploadLocationEvent snapshots those lists
 * before posting. A failed request resets the event to type 0 so a later broadcast retries it; a
 * success response marks the captured media type 2.
 */
package com.zenritro.hezz2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.AudioInfo;
import com.zenritro.hezz2.entity.Event;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.entity.User;
import com.zenritro.hezz2.entity.VideoInfo;
import com.zenritro.hezz2.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class NetChangeReceiver extends BroadcastReceiver {
	/**
	 * Both helpers are fetched from ApplicationEx once, when the receiver instance is created.
	 */
	private DbUtils dbUtils = ApplicationEx.getInstance().getDbUtils();
	private HttpUtils httpUtils = ApplicationEx.getHttpUtils();
	
	//图片照片等路径列表
	private List<PhotoInfo> photoInfos = new ArrayList<PhotoInfo>();
	/**
	 * Overwritten for each event inside the loop, so uploadLocationEvent must copy them before the
	 * next iteration replaces them.
	 */
	private List<AudioInfo> audioInfos = new ArrayList<AudioInfo>();
	private List<VideoInfo> videoInfos = new ArrayList<VideoInfo>();
	
	// 事件等列表 
	private List<Event> eventList = new ArrayList<Event>();
	
	private Context mContext;
	/**
	 * Refreshed on every broadcast; its key gates the upload and is sent as the key parameter.
	 */
	private User user;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		user = ApplicationEx.getInstance().getLoginUser();
		if (user == null) {
			return ;
		}
		// A missing extra counts as disconnected, so nothing is uploaded.
		boolean isConnected = intent.getBooleanExtra("__flag__", false);
		if (isConnected) {
			//将离线状态的地址事件上传
			try {
				//查询离线的事件
				eventList = dbUtils.findAll(Selector.from(Event.class)
						.where(WhereBuilder.b("type", "=", 0)));
				// With an empty key the type-0 events are left unchanged for a later broadcast.
				if(eventList != null && eventList.size() > 0 && !TextUtils.isEmpty(user.getKey())) {
					for (Event event : eventList) {
						// Type 0 marks an offline event; setting it to 2 before the upload keeps
						// the next broadcast from sending it again while this upload is pending.
						event.setType(2);
						//更新地址事件
						dbUtils.saveOrUpdate(event);
						
						//查询该事件的图片、音频、视频资源
						photoInfos = dbUtils.findAll(Selector.from(PhotoInfo.class)
								.where("eventid", "=", event.getId()).orderBy("id"));
						audioInfos = dbUtils.findAll(Selector.from(AudioInfo.class)
								.where("eventid", "=", event.getId()).orderBy("id"));
						videoInfos = dbUtils.findAll(Selector.from(VideoInfo.class)
								.where("eventid", "=", event.getId()).orderBy("id"));
						//上传离线地址事件
						uploadLocationEvent(event);
					}
				}
			} catch (DbException e) {
				// A database error stops the remaining events for this broadcast; those not yet
				// reached keep type 0.
				Log.e("--hzz", "event offline upload dbexception", e);
			}
		}
	}
	
	/**
	 * 提交离线事件，成功后将其资源标记为已上传
	 */
	private void uploadLocationEvent(final Event event) {
		// Captured now because onReceive reassigns the shared fields for the next event before
		// this asynchronous callback runs.
		final List<PhotoInfo> photos = photoInfos;
		final List<AudioInfo> audios = audioInfos;
		final List<VideoInfo> videos = videoInfos;
		String url = Config.HOST_URLs + "/event/new";
		RequestParams params = new RequestParams();
		params.addBodyParameter("key", user.getKey());
		params.addBodyParameter("userid", event.getUserId());
		params.addBodyParameter("eventid", event.getId());
		params.addBodyParameter("reportperson", event.getReportUserId());
		params.addBodyParameter("content", event.getContent());
		params.addBodyParameter("longitude", String.valueOf(event.getLongitude()));
		params.addBodyParameter("latitude", String.valueOf(event.getLatitude()));
		// Sent as a 14-digit yyyyMMddHHmmss string.
		params.addBodyParameter("createtime", 
				DateUtil.formatDate(event.getCreateTime(), "yyyyMMddHHmmss"));
		params.addBodyParameter("adminregionid", event.getAdminRegionID());
		params.addBodyParameter("typeid", event.getTypeId());
		params.addBodyParameter("reachid", event.getReachID());
		// Anonymity is sent as 1 or 0.
		params.addBodyParameter("isprivary", String.valueOf(event.isAnonymity()?1:0));
		
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("---hzz", "event offline upload failure httpexception", error);
				try {
					// Type 0 puts the event back into the offline query in onReceive, so the next
					// connected broadcast uploads it again.
					event.setType(0);
					dbUtils.saveOrUpdate(event);
				} catch (DbException e) {
					Log.e("---hzz", "event offline upload exception", e);
				}
			}
				
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(responseInfo != null && !TextUtils.isEmpty(responseInfo.result)){
					// Success is detected by the substring anywhere in the body, not by parsing
					// JSON; a body without it leaves the event at type 2 and its media unchanged.
					if(responseInfo.result.contains("success")){
						try {
							// The callback marks the media lists captured for this event when the
							// request was sent.
							if(photos != null && photos.size() > 0){
								for (PhotoInfo info : photos) {
									info.setType(2);
								}
								dbUtils.saveOrUpdateAll(photos);
							}
							if(audios != null && audios.size() > 0){
								for (AudioInfo info : audios) {
									info.setType(2);
								}
								dbUtils.saveOrUpdateAll(audios);
							}
							if(videos != null && videos.size() > 0){
								for (VideoInfo info : videos) {
									info.setType(2);
								}
								dbUtils.saveOrUpdateAll(videos);
							}
						} catch (DbException e) {
							Log.e("---hzz", "event offline upload exception",e);
						}
					}
				}
			}
		});
	}
}
