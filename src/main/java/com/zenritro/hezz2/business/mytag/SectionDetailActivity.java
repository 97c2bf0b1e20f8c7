/*
 * Shows one component passed as the "data" extra: its name, region name, reach name and, when it
 * has an image URL, a grid holding that one image. Tapping the image opens ShowPhotoActivity at
 * its position. When the extra is missing it shows a toast and returns before any layout is set.
 */
package com.zenritro.hezz2.business.mytag;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.ImageWebAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.business.common.ShowPhotoActivity;
import com.zenritro.hezz2.entity.Component;
import com.zenritro.hezz2.view.ImageGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的标注-->主河道（查看）
 */
public class SectionDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvName;
	private TextView tvRegionName;// 乡镇
	private TextView tvRechionName;

	private ImageGridView gvImage;// 河道图片

	private DisplayImageOptions options;

	/**
	 * Holds at most one URL, added only when the component's image URL is non-empty.
	 */
	private List<String> imageNames = new ArrayList<String>();
	private Button btGoBack;
	private Component component;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.component = (Component)this.getIntent().getSerializableExtra("data");
		if (component == null) {
			Toast.makeText(this, "数据出错", 1000).show();
			return;
		}
		this.setContentView(R.layout.activity_tag_sectiondetail);
		inti();
	}
	/**
	 * Must run after setContentView, since it looks up views from that layout; the image options
	 * show ic_stub for an empty or failing URL, cache on disk, decode as RGB_565 and fade in over
	 * 300 ms.
	 */
	private void inti(){
		// 配置图片加载方式
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_stub)
				.showImageOnFail(R.drawable.ic_stub).resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true).displayer(new FadeInBitmapDisplayer(300)).build();
		
		tvName = (TextView) this.findViewById(R.id.tv_sectionname);
		tvRegionName = (TextView) this.findViewById(R.id.tv_regionname);
		tvRechionName = (TextView) this.findViewById(R.id.ET_reachname);
		
		gvImage = (ImageGridView) this.findViewById(R.id.gv_photo);
		btGoBack = (Button) this.findViewById(R.id.btn_back);
		btGoBack.setOnClickListener(this);
		
		tvName.setText(component.getName());
		tvRegionName.setText(component.getRegionName());
		tvRechionName.setText(component.getReachName());
		//加载图片
		if (component.getImgUrl() != null && component.getImgUrl().length() > 0) {
			imageNames.add(component.getImgUrl());
		 }
		
		// The adapter and click listener are attached only when a URL exists, so without one the
		// grid stays empty and taps do nothing.
		if (imageNames != null && imageNames.size() > 0) {
			ImageWebAdapter adapter = new ImageWebAdapter(SectionDetailActivity.this, imageNames, options);
			gvImage.setAdapter(adapter);
			// A transparent selector, so taps draw no highlight over the image.
			gvImage.setSelector(new ColorDrawable(0));
			gvImage.setOnItemClickListener(onGridItemClick);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.btn_back:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	AdapterView.OnItemClickListener onGridItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(SectionDetailActivity.this, ShowPhotoActivity.class);
			// Passes the tapped index under "__flag__" and the whole URL list under "data"; the
			// cast holds because imageNames is created as an ArrayList.
			intent.putExtra("__flag__", position);
			intent.putStringArrayListExtra("data", (ArrayList<String>) imageNames);
			startActivity(intent);
			SectionDetailActivity.this.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_from_left);
		}
	};
}
