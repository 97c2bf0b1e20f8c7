/*
 * Shows a patrol's photos in a grid, drawing local files and server images through the universal
 * image loader plus an add-photo cell, and routes taps on the cells. The caller owns the PhotoInfo
 * list and passes it to setPhotos; the adapter reads that list directly on every bind. Deleting is
 * handed to PhotoAction by grid position, adding is handed to OnShowPicClickListener, and tapping
 * a photo opens ShowDialogPhotoActivity. It also builds an image-selector config capped at 9
 * picks, which setSelectNum can lower.
 */
package com.zenritro.hezz2.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yuyh.library.imgsel.ImgSelConfig;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.business.common.ShowDialogPhotoActivity;
import com.zenritro.hezz2.business.patrol.AddPatrolLogActivity;
import com.zenritro.hezz2.entity.PhotoInfo;

import java.util.ArrayList;

/**
 * 河长制巡查 选择照片View
 * 
 */
public class PatrolPhotoView extends LinearLayout implements PatrolViewInterface, AdapterView.OnItemClickListener {

	public static int CHOOSE_IMAGE = 1111;
	private Activity mActivity;
	private String photoName,photoPath;
	/**
	 * Held by reference, not copied, so changes the caller makes to this list show up after
	 * refresh.
	 */
	private ArrayList<PhotoInfo> photos;// 点击选择照片后，照片的路径
	private ImageGridView gv;// 照片缩略图表
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private com.yuyh.library.imgsel.ImageLoader loader = new com.yuyh.library.imgsel.ImageLoader() {
		@Override
		public void displayImage(Context context, String path, ImageView imageView) {
			imageLoader.displayImage("file://" + path, imageView);
		}
	};
	private GridViewAdapter adapter;
	private PhotoAction action;
	/**
	 * Defaults to true and is read only while binding cells, so call refresh after changing it.
	 */
	private boolean editable = true;
	private LayoutInflater inflater;
	ImgSelConfig config;
	private AddPatrolLogActivity activity;

	public PatrolPhotoView(Context context, Activity activity) {
		super(context);
		this.mActivity = activity;
		 
		inflater = LayoutInflater.from(mActivity);
		inflater.inflate(R.layout.layout_patrol_photo, this,
				true);

		initView();
	}
	OnShowPicClickListener onShowPicClickListener ;
	public void setOnShowPicClickListener(OnShowPicClickListener onShowPicClickListener){
		this.onShowPicClickListener = onShowPicClickListener;
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		gv = (ImageGridView) findViewById(R.id.gv_photo);

		// Built once here; setSelectNum later changes its maxNum in place. It asks for
		// multi-select, a 1:1 crop at 200x200 and no camera entry.
		config = new ImgSelConfig.Builder(loader)
				// 是否多选
				.multiSelect(true)
				// 确定按钮背景色
				.btnBgColor(Color.GRAY)
				// 确定按钮文字颜色
				.btnTextColor(Color.BLUE)
				// 使用沉浸式状态栏
				.statusBarColor(Color.parseColor("#3F51B5"))
				// 返回图标ResId
				.backResId(R.drawable.ic_back)
				.title("图片")
				.titleColor(Color.WHITE)
				.titleBgColor(Color.parseColor("#3F51B5"))
				.cropSize(1, 1, 200, 200)
				.needCrop(true)
				// 第一个是否显示相机
				 .needCamera(false)
				// 最大选择图片数量
				.maxNum(9)
				.build();
	}
	
	/**
	 * 设置照片
	 * @param photos
	 */
	public void setPhotos(ArrayList<PhotoInfo> photos){
		// Each call builds a new adapter and reattaches the click listener; getCount and
		// onItemClick read photos, so this must run before the grid is shown or tapped.
		this.photos = photos;
		adapter = new GridViewAdapter();
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(this);
		
	}

	public void setAction(PhotoAction action) {
		this.action = action;
	}

	public void refresh() {
		// Does nothing until setPhotos has created the adapter.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
	
	public void setSelectNum(int num){
		if(config != null){
			// Values of 10 or more are ignored, so the limit stays at its last accepted value; for
			// example, num 3 sets 3 but num 12 leaves it at 9. Zero and negatives are stored as
			// given.
			if(num < 10){//最多只能添加9张照片
				config.maxNum = num;
			}
		}
	}
	
	private ArrayList<String> photoUriList(){
		ArrayList<String> uris = new ArrayList<String>(8);
		if(photos != null && photos.size() != 0){
			for(PhotoInfo info : photos){
				if(!TextUtils.isEmpty(info.getAccessoryurl())){
					if(info.getType() == 0){
						uris.add("file://" + info.getAccessoryurl());
					}
					else if(info.getType() == 1){
						uris.add(Config.HOST_URL_IMAGE3 + info.getAccessoryurl());
					}
				}
			}
		}
		
		return uris;
		
	}

	

	/**
	 * One cell per entry in photos, including an entry with an empty path, which is drawn as the
	 * add cell.
	 */
	public class GridViewAdapter extends BaseAdapter implements View.OnClickListener {

		class ViewHolder {
			ImageView mImage;
			ImageButton ibtnDel;
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the PhotoInfo.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void onClick(View view) {
			// The position comes from the tag set in getView; the tap is dropped when no
			// PhotoAction is set.
			if (null != action) {
				int position = (Integer) view.getTag();
				action.delImage(position);
			}
		}

		@Override
		public View getView(int position, View view, ViewGroup group) {
			ViewHolder holder = null;
			// The adapter's own listener is attached once per inflated view; recycled views reuse
			// the holder kept in their tag.
			if (view == null) {
				view = inflater.inflate(R.layout.imageview_cell, null);
				holder = new ViewHolder();
				holder.mImage = (ImageView) view
						.findViewById(R.id.image_item);
				holder.ibtnDel = (ImageButton)view.findViewById(R.id.ibtn_del);
				holder.ibtnDel.setOnClickListener(this);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			PhotoInfo info = photos.get(position);
			String url = null;
			if(!TextUtils.isEmpty(info.getAccessoryurl())){
				// Type 1 hides the delete button and type 0 shows it, but the editable check below
				// decides the final visibility either way.
				if(info.getType() == 1){//网络照片
					holder.ibtnDel.setVisibility(View.GONE);
					
					url = Config.HOST_URL_IMAGE3 + info.getAccessoryurl();
				}
				else if(info.getType() == 0){
					holder.ibtnDel.setVisibility(View.VISIBLE);
					url =  "file://" + info.getAccessoryurl();
				}
				imageLoader.displayImage(url, holder.mImage);
				// When editable, every photo cell, including a type 1 one, shows delete; the tag
				// is reset on each bind because a recycled cell can now hold another position.
				if (editable) {
					holder.ibtnDel.setVisibility(View.VISIBLE);
					holder.ibtnDel.setTag(position);
				} else {
					holder.ibtnDel.setVisibility(View.GONE);
				}
			}
			else{//没有本地路径的一项，显示+号
				 holder.ibtnDel.setVisibility(View.GONE);
				 imageLoader.displayImage("drawable://" + R.drawable.add_photo, holder.mImage);
			}
			
			return view;
		}
		
	}
	/**
	 * Needs photos to be non-empty, since it reads the last entry. Only when that entry is the add
	 * cell does a tap on it go to showPhtoes; any other tap opens the preview starting at the
	 * tapped position.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//若最后一个没有本地路径，则点击这里，弹出onShowPicClickListener监听事件，即添加照片操作
		if(TextUtils.isEmpty(photos.get(photos.size() - 1).getAccessoryurl())){
			if(position == photos.size() - 1){
				showPhtoes();
			}
			else{
				//点击的是照片,
				Intent intent = new Intent(this.getContext(), ShowDialogPhotoActivity.class);
				intent.putExtra("localphone", "local");
                intent.putExtra("__flag__",position);
                intent.putStringArrayListExtra("data", photoUriList());
                intent.putExtra("addPatrol", "addPatrol");
                getContext().startActivity(intent);
			}
		}
		else{
			//点击的是照片,
			Intent intent = new Intent(this.getContext(), ShowDialogPhotoActivity.class);
			intent.putExtra("localphone", "local");
            intent.putExtra("__flag__",position);
            intent.putStringArrayListExtra("data", photoUriList());
            intent.putExtra("addPatrol", "addPatrol");
            getContext().startActivity(intent);
		}
	}
	
	public void showPhtoes(){
		if(onShowPicClickListener != null){
				// The count includes any add cell, so with 13 or more entries a toast is shown
				// instead of calling the listener; nothing happens with no listener set.
				if(photos.size()>12){
					Toast.makeText(getContext(), "最多只能上传12张照片", Toast.LENGTH_LONG).show();
				}else {
					onShowPicClickListener.onShowPic();
				}
		}
	}
	

	public interface OnShowPicClickListener{
		public void onShowPic();
	}
	/**
	 * Gets the grid position of the tapped delete button; the view removes nothing itself, so the
	 * implementer updates the list and calls refresh.
	 */
	public interface PhotoAction {
		public void delImage(int index);
	}

	@Override
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setActivity(AddPatrolLogActivity activity) {
		this.activity = activity;
	}

}
