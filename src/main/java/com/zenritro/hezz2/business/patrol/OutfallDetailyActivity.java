/*
 * Shows the details of one outfall, identified by the "componentid" intent extra, together with
 * its photos in a PatrolPhotoView. onCreate builds the views and then starts a request on
 * ToolUtil.executorService. The worker parses the JSON reply, posts a runnable that swaps the
 * server's photos into the shared photos list, and then sends a message to myHandler. The
 * handler's success branch fills the text views and refreshes the photo view on the main thread.
 * Deleting a photo removes its database row and its entry in that same list.
 */
package com.zenritro.hezz2.business.patrol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.Outfall;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.view.PatrolPhotoView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutfallDetailyActivity extends BaseActivity implements View.OnClickListener, PatrolPhotoView.PhotoAction {

	private TextView tvName, tvResource, tvFrom, tvTo;
	private Button btGoback;
	private Outfall ofd;

	private static final int GET_OUTFALLDETAILY_FAIL = 1001;
	private static final int GET_OUTFALLDETAILY_SUCCESS = 1002;
	private LinearLayout phonell;
	private PatrolPhotoView viewPhoto;
	private String idString = null;
	private ArrayList<PhotoInfo> photos;

	/**
	 * Created during activity construction on the main thread, so both the posted photo swap and
	 * the result messages run there. GET_OUTFALLDETAILY_FAIL shows a toast, and
	 * GET_OUTFALLDETAILY_SUCCESS replaces ofd with the parsed Outfall.
	 */
	private Handler myHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_OUTFALLDETAILY_FAIL:
				Toast.makeText(OutfallDetailyActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
				break;

			case GET_OUTFALLDETAILY_SUCCESS:
				ofd = (Outfall) (msg.obj);
				// By the time this runs, the runnable posted earlier has already replaced photos
				// with the server's list, so refresh redraws that list.
				if(photos != null && photos.size() > 0)
					viewPhoto.setPhotos(photos);
				viewPhoto.refresh();

				tvName.setText(ofd.getOutfallname());
				tvResource.setText(ofd.getDiscription());
				tvFrom.setText(ofd.getIntorivermode());
				tvTo.setText(ofd.getDischargemode());

				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sewage_out);
		idString = getIntent().getStringExtra("componentid");
		Log.w("======idString=======", String.valueOf(idString));
		photos = getIntent().getParcelableArrayListExtra("outphonts");
		// A missing or empty id skips both the view setup and the request, leaving the layout
		// unfilled apart from the toast.
		if (idString != null && !idString.equals("")) {
			ofd = new Outfall();
			init();
			getoutfallDetaily();
		} else
			Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
	}

	private void init() {
		phonell=(LinearLayout) findViewById(R.id.ll_phone);
		tvName = (TextView) findViewById(R.id.outfall_name);
		tvResource = (TextView) findViewById(R.id.outfall_resource);
		tvFrom = (TextView) findViewById(R.id.outfall_from);
		tvTo = (TextView) findViewById(R.id.outfall_to);
		btGoback = (Button) findViewById(R.id.btn_back);
		btGoback.setOnClickListener(this);
		//适用自定义view来展示图形，实际操作与patrolphotoactivity相同
		this.viewPhoto=new PatrolPhotoView(this,this);
		viewPhoto.setAction(this);
		// Shows the photos passed in by the caller at once; they are replaced when the request
		// succeeds.
		if(photos != null && photos.size() > 0) {
			viewPhoto.setPhotos(photos);
		}
		this.phonell.addView(viewPhoto);
	}

	// 获取当前依据ID查找当前的详细信息
	private void getoutfallDetaily() {

		ToolUtil.executorService.submit(new Runnable() {

			@Override
			public void run() {
				// The message starts as a failure and is switched to success only after the whole
				// reply parses. A reply whose result is not "success" therefore still reaches the
				// handler and shows the failure toast.
				Message my = new Message();
				my.what = GET_OUTFALLDETAILY_FAIL;
				// 发送请求，获取排污口详情
				String str = ToolUtil.getWebGetData(Config.HOST_URLs + "/outfall/detail?key=" + user.getKey() + "&id="
						+ idString);
				// A null or empty reply returns without sending any message, so no toast appears.
				if (str == null || str.length() <= 0) {
					return;
				}
				JSONObject objData;
				try {
					objData = new JSONObject(str);
					if (objData.getString("result").equals("success")) {
						Outfall outfall = new Outfall();
						JSONObject data = objData.getJSONObject("data");
						JSONObject ofall = data.getJSONObject("outfall");

						outfall.setOutfallname(ofall.getString("name"));
						outfall.setIntorivermode(ofall.getString("intorivermode"));
						outfall.setDiscription(ofall.getString("discription"));
						outfall.setDischargemode(ofall.getString("dischargemode"));
						JSONArray photosArray = data.getJSONArray("photos");
						// The response's photos replace the list's contents on the UI thread, where the
						// photo view reads the same list, so only the server's photos remain.
						final ArrayList<PhotoInfo> loaded = new ArrayList<PhotoInfo>();
						for (int i = 0; i < photosArray.length(); i++) {
							PhotoInfo photo = new PhotoInfo();
							JSONObject photoJSON = photosArray.getJSONObject(i);
							photo.setComponentid(photoJSON.getString("componentid"));
							photo.setId(photoJSON.getString("id"));
							photo.setLatitude(photoJSON.getString("latitude"));
							photo.setLongitude(photoJSON.getString("longitude"));
							photo.setAccessoryurl(photoJSON.getString("accessoryurl"));
							photo.setAccessoryname(photoJSON.getString("accessoryname"));
							photo.setType(1);
							// createtime arrives as a long and is stored as a formatted date
							// string.
							photo.setCreatetime(DateUtil.formatDate(photoJSON.getLong("createtime"),
									"yyyy-MM-dd HH:mm:ss"));
							photo.setPatrolid(photoJSON.getString("patrolid"));
							photo.setWorklogid(photoJSON.getString("worklogid"));
							loaded.add(photo);
						}
						// This is posted to the same handler before sendMessage, so the main
						// looper runs the swap first and the success branch sees the new list.
						myHandler.post(new Runnable() {
							@Override
							public void run() {
								photos.clear();
								photos.addAll(loaded);
							}
						});
						my.what = GET_OUTFALLDETAILY_SUCCESS;
						my.obj = outfall;

					}
					myHandler.sendMessage(my);
				} catch (JSONException e) {
					// A missing key or malformed JSON ends here without any message, because
					// sendMessage sits inside the try, after the parsing.
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishActivity();
			break;
		}
	}

	@Override
	public void delImage(int position) {
		//删除数据库相关信息后移除图形集合中的数据，更新图形展示
		try {
			// Matches database rows by the photo's accessory URL in the "url" column. A
			// DbException is only logged, and the photo is still removed from the list and the
			// view.
			dbUtils.delete(PhotoInfo.class, WhereBuilder.b("url", "=", photos.get(position).getAccessoryurl()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		photos.remove(position);
		viewPhoto.refresh();
	}

}
