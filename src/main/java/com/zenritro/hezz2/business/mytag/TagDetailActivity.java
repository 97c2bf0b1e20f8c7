/*
 * Shows the details of one component passed as "data": a title and type label from its TagType,
 * its name, reach name, longitude and latitude, and an optional image grid. Missing data shows a
 * toast and closes the screen before any layout is set. Tapping the image opens ShowPhotoActivity,
 * and the back button closes the screen through the onClick listener.
 */
package com.zenritro.hezz2.business.mytag;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.ImageWebAdapter;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.TagType;
import com.zenritro.hezz2.business.common.ShowPhotoActivity;
import com.zenritro.hezz2.entity.Component;
import com.zenritro.hezz2.view.ImageGridView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 标注详情页
 */

public class TagDetailActivity extends BaseActivity{

	private Button btnBack;
	private TextView tvTitle,tvType,tvName,tvReach,tvLongitude,tvLatitude;//标题，类型，名称，河道，经度，纬度
	private ImageGridView gvImage;// 河道图片
	/**
	 * Holds at most one URL, added in initView when the image URL is non-empty.
	 */
	private List<String> imageNames = new ArrayList<String>();
	private ImageView ivPhoto;// 照片
	private Component component;
	/**
	 * Built in onCreate before initView, which hands it to the image adapter.
	 */
	private DisplayImageOptions options; // 配置加载图片的方式
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.component = (Component)this.getIntent().getSerializableExtra("data");
		if (component == null) {
			Toast.makeText(ApplicationEx.getInstance(), R.string.msg_data_error, Toast.LENGTH_SHORT).show();
			this.finishActivity();
			return;
		}
		
		// The layout must be set before initView looks up views.
		this.setContentView(R.layout.activity_tag_detail);
		
		// 配置图片加载方式
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_stub)
				.showImageOnFail(R.drawable.ic_stub).resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true).displayer(new FadeInBitmapDisplayer(300)).build();
		
		initView();
	}
	
	private void initView(){
		btnBack = (Button)this.findViewById(R.id.btn_back);
		tvTitle = (TextView)this.findViewById(R.id.tv_title);
		tvType = (TextView)this.findViewById(R.id.part_type_content_tv);
		tvName = (TextView)this.findViewById(R.id.part_name_content_tv);
		tvReach = (TextView)this.findViewById(R.id.relate_river_content_tv);
		tvLongitude = (TextView) this.findViewById(R.id.tv_longitude);
		tvLatitude = (TextView) this.findViewById(R.id.tv_latitude);
		
		// The type name fills both the title, through the tag_detail format string, and the type
		// label.
		TagType type = TagType.getById(component.getType());
		tvTitle.setText(this.getResources().getString(R.string.tag_detail, type.getName()));

		tvType.setText(type.getName());
		tvName.setText(component.getName());
		tvReach.setText(component.getReachName());
		
		// Always prints four decimals: 30.5 becomes "30.5000" and 30.123456 becomes "30.1235".
		DecimalFormat df=new DecimalFormat("0.0000");  //设置位数
		// The labels read east longitude and north latitude.
		tvLongitude.setText("东经:" + df.format(component.getLongitude()));
		tvLatitude.setText("北纬:" + df.format(component.getLatitude()));
		
		// gvImage is looked up only here, so it stays null when there is no image URL.
		if (!TextUtils.isEmpty(component.getImgUrl())) {
			imageNames.add(component.getImgUrl());
			Log.d("----","initView: "+component.getImgUrl());
			ImageWebAdapter adapter = new ImageWebAdapter(TagDetailActivity.this,
					imageNames, options);
			gvImage = (ImageGridView)findViewById(R.id.gv_photo);
			gvImage.setSelector(new ColorDrawable(0));
			gvImage.setAdapter(adapter);
			gvImage.setOnItemClickListener(onGridItemClick);
		}
		
		btnBack.setOnClickListener(onClick);
		
	}
	//点击图片监听
	AdapterView.OnItemClickListener onGridItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(TagDetailActivity.this,
					ShowPhotoActivity.class);
			// Passes the tapped index under "__flag__" and the URL list under "data"; the cast
			// holds because imageNames is created as an ArrayList.
			intent.putExtra("__flag__", position);
			intent.putStringArrayListExtra("data",
					(ArrayList<String>) imageNames);
					TagDetailActivity.this.startActivity(intent);
					TagDetailActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		}
	};
	
	//图片监听
	View.OnClickListener onImgListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            Intent intent = new Intent(TagDetailActivity.this,ShowPhotoActivity.class);
		}
	};
	//点击事件监听
	View.OnClickListener onClick = new View.OnClickListener() {
		// Handles only the back button; any other id does nothing.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finishActivity();
				break;
			default:
				break;
			}
		}
	};
}
