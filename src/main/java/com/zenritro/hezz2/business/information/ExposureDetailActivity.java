/*
 * Shows one exposure report received as the Parcelable "data" extra: serial number, content,
 * report time, status, address, closing time and result, evaluation and satisfaction, and it hides
 * the rows that have no value. The image options are built in onCreate before initView, because
 * initView hands them to the ImageWebAdapter of each photo grid. The report photo URLs fill one
 * grid and the closing photo URLs fill the other. Tapping a thumbnail opens ShowPhotoActivity with
 * that grid's full URL list and the tapped index.
 */
package com.zenritro.hezz2.business.information;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.ImageAdapter;
import com.zenritro.hezz2.adapter.ImageWebAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.ImageCache;
import com.zenritro.hezz2.business.common.ShowPhotoActivity;
import com.zenritro.hezz2.entity.Exposure;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.view.ImageGridView;
import com.zenritro.hezz2.base.BaseConstant;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/*
 * exposure detail activity.
 */
public class ExposureDetailActivity extends BaseActivity {
	private SharedPreferences mData;
	private ImageGridView mGridview, mEventGrid;
	private ImageAdapter mImageAdapter, mCloseAdapter;
	private List<Bitmap> mImageList, mCloseList;
	private List<String> mImageName, mCloseName;
	private TextView mSeriNo, mContent, mReportTime, mEventStatus, mEventAddress, mEventCloseTime, mEventCloseContent, mEventAssess, mEventScore;
	private Button mBtnback;
	private Exposure mItem;
	private DisplayImageOptions options;
	private ImageCache imageCache;
	private HttpURLConnection mUrlConnect;
	private String mKey;
	/**
	 * Runs on the main thread. RESULT_IMAGE points the report-photo adapter at mImageList and
	 * refreshes it, and REULE_IMAGE1 does the same for the closing-photo adapter with mCloseList.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case BaseConstant.RESULT_IMAGE:// 图片加载成功
				mImageAdapter.mlist = mImageList;
				mImageAdapter.notifyDataSetChanged();
				break;
			case BaseConstant.REULE_IMAGE1:// 处理成功
				mCloseAdapter.mlist = mCloseList;
				mCloseAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exposure_detail);
		// A missing or failing URI shows ic_stub. Images are cached on disk and scaled to the
		// exact target size. RGB_565 takes 2 bytes per pixel instead of the 4 of ARGB_8888. Each
		// image fades in over 300 ms.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_stub).showImageOnFail(R.drawable.ic_stub).resetViewBeforeLoading(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		initView();
	}

	private void initView() {
		mBtnback = (Button) findViewById(R.id.btn_back);
		mSeriNo = (TextView) findViewById(R.id.tv_serialno);
		mContent = (TextView) findViewById(R.id.tv_content);
		mReportTime = (TextView) findViewById(R.id.tv_reporttime);
		mEventStatus = (TextView) findViewById(R.id.tv_status);
		mEventAddress = (TextView) findViewById(R.id.tv_adress);
		mEventCloseTime = (TextView) findViewById(R.id.tv_closetime);
		mEventCloseContent = (TextView) findViewById(R.id.tv_result);
		mEventAssess=(TextView) findViewById(R.id.e_d_assess);
		mEventScore=(TextView) findViewById(R.id.e_d_score);
		mGridview = (ImageGridView) findViewById(R.id.gv_photo);
		mEventGrid = (ImageGridView) findViewById(R.id.event_d_grid);
		mImageList = new ArrayList<Bitmap>();
		mImageName = new ArrayList<String>();
		mCloseList = new ArrayList<Bitmap>();
		mCloseName = new ArrayList<String>();
		mData = getSharedPreferences("user_data", MODE_PRIVATE);
		imageCache = ImageCache.getInstance(this);
		mKey = mData.getString("user_key", "");
		mBtnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishActivity();
			}
		});
		// Without the extra, mItem is null, the texts keep their layout defaults and neither grid
		// gets an adapter.
		mItem = getIntent().getParcelableExtra("data");
		if (mItem != null) {
			mSeriNo.setText(mItem.getSerialNo());
			// Both timestamps are formatted with a 24-hour pattern down to the second.
			mReportTime.setText(DateUtil.formatDate(mItem.getReportTime(),"yyyy-MM-dd HH:mm:ss"));
			mEventStatus.setText(mItem.getStatus());
			mEventAddress.setText(mItem.getReportAddress());
			mEventCloseTime.setText(DateUtil.formatDate(mItem.getCloseTime(),"yyyy-MM-dd HH:mm:ss"));
			mEventCloseContent.setText(mItem.getCloseResult());
			mEventAssess.setText(mItem.getEvaluation());
			mEventScore.setText(mItem.getSatisfaction());
			mContent.setText(mItem.getContent());
			
			// A close time of 0 means the report has not been handled, so the whole handling block
			// is hidden even though its texts were set above.
			if(mItem.getCloseTime()==0){
				findViewById(R.id.deallayout).setVisibility(View.GONE);
			}
			// TextUtils.isEmpty treats null and "" alike, so a missing result, evaluation or
			// satisfaction hides its own row.
			if(TextUtils.isEmpty(mItem.getCloseResult())){
				findViewById(R.id.resultlayout).setVisibility(View.GONE);
			}
			if(TextUtils.isEmpty(mItem.getEvaluation())){
				findViewById(R.id.replay_text1).setVisibility(View.GONE);
			}
			if(TextUtils.isEmpty(mItem.getSatisfaction())){
				findViewById(R.id.replay_text2).setVisibility(View.GONE);
			}
			
			// These replace the empty lists made above and may be null. A null list leaves its
			// grid with no adapter and no click listener.
			mImageName=mItem.getReportImages();
			mCloseName=mItem.getCloseImages();
			
			if(mImageName!=null){
				ImageWebAdapter webAdapter=new ImageWebAdapter(this, mImageName, options);
				// A fully transparent selector drops the default highlight when a thumbnail is
				// pressed.
				mGridview.setSelector(new ColorDrawable(0));
				mGridview.setAdapter(webAdapter);
				mGridview.setOnItemClickListener(onGridItemClick);
			}
			if(mCloseName!=null){
				ImageWebAdapter webAdapter=new ImageWebAdapter(this, mCloseName, options);
				mEventGrid.setSelector(new ColorDrawable(0));
				mEventGrid.setAdapter(webAdapter);
				mEventGrid.setOnItemClickListener(onCloseItemClick);
			}
			
		}
	}

	/**
	 * Created with the instance, so it already exists when initView attaches it. The position goes
	 * out as "__flag__", the index into the URL list sent as "data".
	 */
	AdapterView.OnItemClickListener onGridItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(ExposureDetailActivity.this, ShowPhotoActivity.class);
			intent.putExtra("__flag__",  position);
			// The cast succeeds only if the entity returned an ArrayList; any other List type
			// throws ClassCastException here.
			intent.putStringArrayListExtra("data", (ArrayList<String>)mImageName);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		}

	};
	/**
	 * Same as onGridItemClick, but for the closing photos in mCloseName.
	 */
	AdapterView.OnItemClickListener onCloseItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(ExposureDetailActivity.this, ShowPhotoActivity.class);
			intent.putExtra("__flag__",  position);
			intent.putStringArrayListExtra("data", (ArrayList<String>)mCloseName);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		}

	};
}
