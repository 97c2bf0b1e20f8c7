/*
 * Shows one tagged component, passed in as the "mybiaozhu" extra, together with the reach from the
 * "reach" extra: its name, reach name, coordinates, a level label and at most one image in a grid.
 * onCreate reads both extras and builds the image display options, then init binds the views and
 * fills them in. The edit button passes the same two objects on to AddBiaozhuActivity. Tapping the
 * image opens ShowPhotoActivity with the image list and the tapped position.
 */
package com.zenritro.hezz2.business.mytag;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.ImageWebAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.business.common.ShowPhotoActivity;
import com.zenritro.hezz2.entity.Component;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.view.ImageGridView;

import java.util.ArrayList;
import java.util.List;

public class EditBiaozhuActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvName;
	private TextView tvLevel;
	private TextView tvReach;
	private TextView tvLeng;
	private TextView tvLat;
	private ImageGridView ivImageView;
	private Button goBack;
	private Button editBt;
	/**
	 * Deserialized from the intent in onCreate; init reads every displayed value from it, so it
	 * must be set before init runs.
	 */
	private Component card;
	private LinearLayout llLat;
	private LinearLayout llLong;
	private LinearLayout llImage;
	private DisplayImageOptions options;
	private ImageLoader loader;
	private ImageWebAdapter mImageAdapter;
	/**
	 * Holds at most the one image URL added in init; the same list is handed to the grid adapter
	 * and to ShowPhotoActivity.
	 */
	private List<String> imageNames = new ArrayList<String>();
	private Reach reach;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_biaozhu);
		Intent intent = getIntent();
		card = (Component) intent.getSerializableExtra("mybiaozhu");
		reach=(Reach) intent.getParcelableExtra("reach");
		// Without a component there is nothing to show, so this returns before init and the layout
		// stays unfilled apart from the toast.
		if (card == null) {
			Toast.makeText(EditBiaozhuActivity.this, "数据获取失败", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// The options must exist before init, because init passes them to the ImageWebAdapter;
		// missing or failed URLs fall back to the stub drawable.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_stub)
				.showImageOnFail(R.drawable.ic_stub)
				.resetViewBeforeLoading(true)
				// 加载图片时会在磁盘中加载缓存
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300))
				// 设置图片在下载完成后的渐显动画
				.build();

		init();
	}

	private void init() {
		tvName = (TextView) findViewById(R.id.tv_name);
		tvLevel = (TextView) findViewById(R.id.tv_level);
		tvReach = (TextView) findViewById(R.id.tv_reach);
		tvLat = (TextView) findViewById(R.id.tv_longitude);
		tvLeng = (TextView) findViewById(R.id.tv_latitude);
		ivImageView = (ImageGridView) findViewById(R.id.tag_grid);
		goBack = (Button) findViewById(R.id.btn_back);
		goBack.setOnClickListener(this);
		editBt = (Button) findViewById(R.id.add_tag);
		editBt.setOnClickListener(this);
		llLat = (LinearLayout) findViewById(R.id.ll_lat);
		llLong = (LinearLayout) findViewById(R.id.ll_long);
		llImage = (LinearLayout) findViewById(R.id.ll_image);
		mImageAdapter = new ImageWebAdapter(this, imageNames, options);
		tvName.setText(card.getName());
		tvReach.setText(reach.getReachName());
		// Concatenating with "" turns the double into text, so for example 30.5 is shown as
		// "30.5".
		tvLat.setText(card.getLatitude() + "");
		tvLeng.setText(card.getLongitude() + "");
		String s = "";
		// Levels 1 to 5 each map to an administrative tier label; any other value, such as 0,
		// matches no case and leaves s empty, so the level field shows nothing.
		switch (card.getLevel()) {
		case 1:
			s = "省级";
			break;
		case 2:
			s = "市级";
			break;
		case 3:
			s = "区级";
			break;
		case 4:
			s = "镇级";
			break;
		case 5:
			s = "村级";
			break;
		}

		tvLevel.setText(s);
		Log.w("======图片========", String.valueOf(card.getImgUrl()));
		// The grid only gets an adapter and a click handler when an image URL exists; otherwise it
		// stays empty and cannot be tapped.
		if (!TextUtils.isEmpty(card.getImgUrl())) {
			imageNames.add(card.getImgUrl());
            // A transparent selector removes the default press highlight from the grid cell.
            ivImageView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			ivImageView.setAdapter(mImageAdapter);
			ivImageView.setOnItemClickListener(onGridItemClick);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishActivity();
			break;
		// Passes the same reach and component under the same keys this activity read, so the edit
		// screen starts from the current values.
		case R.id.add_tag:
			Intent intent = new Intent(this, AddBiaozhuActivity.class);
			intent.putExtra("reach", reach);
			intent.putExtra("mybiaozhu", card);
			startActivity(intent);
			break;
		}

	}

	/**
	 * Sends the tapped index as "__flag__" and the whole URL list as "data"; the cast works
	 * because imageNames was created as an ArrayList.
	 */
	AdapterView.OnItemClickListener onGridItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> gridView, View view,
				int position, long id) {
			Intent intent = new Intent(EditBiaozhuActivity.this,
					ShowPhotoActivity.class);
			intent.putExtra("__flag__", position);
			intent.putStringArrayListExtra("data",
					(ArrayList<String>) imageNames);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		}
	};
}
