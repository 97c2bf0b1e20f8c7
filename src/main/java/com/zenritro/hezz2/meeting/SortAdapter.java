/*
 * Shows a list of SortModel contacts as RecyclerView rows, each with a letter header, a tick box
 * and a name. The letter header appears only on the first row of each letter group. Every bind
 * also sends an HTTP GET for that user's base info; on a "success" reply, the returned image URL
 * is loaded into the row's avatar. A view tag stops a reused row from showing another user's
 * picture. Tick changes flip the model's selection flag and are reported to OnUserSelectListener,
 * and getSelectUserData later gathers the selected models from the current list.
 */
package com.zenritro.hezz2.meeting;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.callback.MyCallBack;
import com.zenritro.hezz2.entity.UserInfo;
import com.zenritro.hezz2.view.CircleImageView;
import com.zenritro.hezz2.view.tickview.OnCheckedChangeListener;
import com.zenritro.hezz2.view.tickview.TickView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SortAdapter extends RecyclerView.Adapter<SortAdapter.ViewHolder> {

	private LayoutInflater mInflater;
	private List<SortModel> mData;
	private Activity mContext;

	/**
	 * getSelectUserData refills this same instance on each call, so a list it returned earlier
	 * changes when it is called again.
	 */
	private List<SortModel> selectUsers = new ArrayList<SortModel>();// 选中人员列表
	private OnUserSelectListener listener;// 选择人员状态监听

	private final HttpUtils httpUtils;
	/**
	 * The user id is appended to this base, and the full string serves as both the request URL and
	 * the avatar's view tag.
	 */
	private final String url = Config.HOST_URLs + "/hzz-service/user/getUserBaseMsg?userId=";

	/**
	 * The handler draws into this field, and it is overwritten on every bind, so it holds
	 * whichever row was bound last.
	 */
	private ImageView temp_iamge;

	public SortAdapter(Activity context, List<SortModel> list, OnUserSelectListener listener) {
		mInflater = LayoutInflater.from(context);
		this.mData = list;
		this.mContext = context;
		this.listener = listener;
		httpUtils = new HttpUtils();
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		TextView tvTag;
		TextView tvName;
		TickView item_contact_check;
		CircleImageView iv_user_header;

		public ViewHolder(View view) {
			super(view);
		}
	}

	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = mInflater.inflate(R.layout.item_video_contact, parent, false);
		ViewHolder holder = new ViewHolder(v);
		holder.tvTag = (TextView) v.findViewById(R.id.tag);
		holder.tvName = (TextView) v.findViewById(R.id.item_contact_title);
		holder.iv_user_header = (CircleImageView) v.findViewById(R.id.iv_user_header);
		holder.item_contact_check = (TickView) v.findViewById(R.id.item_contact_check);
		return holder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		temp_iamge = holder.iv_user_header;
		// The section is the first character of the letters string as an int, so "B" gives 66,
		// with no case change.
		int section = getSectionForPosition(position);
		final SortModel model = mData.get(position);

		// Example with letters "A", "B", "B": at index 2 the section is 66, and the first index
		// with that letter is 1, so the tag at index 2 is hidden. getPositionForSection
		// upper-cases only the rows it scans, so a row whose letters start in lowercase never
		// matches and gets no header.
		if (position == getPositionForSection(section)) {
			holder.tvTag.setVisibility(View.VISIBLE);
			holder.tvTag.setText(mData.get(position).getLetters());
		} else {
			holder.tvTag.setVisibility(View.GONE);
		}

		// The click listener is read at bind time, so setting it later affects only rows bound
		// afterwards, and the position passed on is the one from this bind.
		if (mOnItemClickListener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mOnItemClickListener.onItemClick(holder.itemView, position);
				}
			});
		}

		if (model.isSelact()) {
			holder.item_contact_check.setChecked(true);
		} else {
			holder.item_contact_check.setChecked(false);
		}

		// The new tick state is taken from the model's own flag, not from isChecked. The view is
		// then set to match, and the listener is told the new state. A fresh listener is set on
		// each bind, so it acts on this row's current model.
		holder.item_contact_check.getConfig().setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(TickView tickView, boolean isChecked) {
				if (model.isSelact()) {
					model.setSelact(false);
					holder.item_contact_check.setChecked(false);
					listener.onIsUserAdd(false);
				} else {
					model.setSelact(true);
					holder.item_contact_check.setChecked(true);
					listener.onIsUserAdd(true);
				}
			}
		});

		// The tag is set before the request so the reply can check it; if the holder is rebound to
		// another user before the reply comes back, the old image is dropped.
		holder.iv_user_header.setTag(url + model.getId());
		httpUtils.send(HttpRequest.HttpMethod.GET, url + model.getId(), new RequestCallBack<String>() {
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					Log.d("SortAdapter", "onSuccess");
					JSONObject jb = new JSONObject(responseInfo.result);
					String message = jb.getString("message");
					String result = jb.getString("result");
					Object datas = jb.get("data");
					// A missing "message", "result" or "data" key makes org.json throw; the catch
					// below handles it and the avatar stays unchanged.
					if ("success".equals(result) && datas != null) {
						final String imageUrl = JSON.parseObject(responseInfo.result).getJSONObject("data").getString("imageurl");
						// The avatar is a view, so the image load is posted to the UI thread.
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if ((url + model.getId()).equals(holder.iv_user_header.getTag())) {
									ImageLoader.getInstance().displayImage(imageUrl, holder.iv_user_header);
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Log.d("SortAdapter", "onFailure");
			}
		});
		holder.tvName.setText(mData.get(position).getName());
	}

	private void getUserHeader(String id) {
		// MyCallBack is given the handler and the code 123, which the handler matches before it
		// reads the UserInfo.
		httpUtils.send(HttpRequest.HttpMethod.GET, url + id, new MyCallBack(new UserInfo(), handler, 123));
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only a message with code 123 and a non-null UserInfo with a non-empty imageurl is
			// drawn, and it goes into temp_iamge.
			if (msg.what == 123 && msg.obj != null) {
				UserInfo u = (UserInfo) msg.obj;
				if (!TextUtils.isEmpty(u.getData().getImageurl())) {
					ImageLoader.getInstance().displayImage(u.getData().getImageurl(), temp_iamge);
				}
			}
		}
	};

	@Override
	public int getItemCount() {
		return mData.size();
	}

	private OnItemClickListener mOnItemClickListener;

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	/**
	 * The list reference is replaced and every row is redrawn. Selection lives in the models, so
	 * it carries over only for model objects that are in the new list.
	 */
	public void updateList(List<SortModel> list) {
		this.mData = list;
		notifyDataSetChanged();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public int getSectionForPosition(int position) {
		return mData.get(position).getLetters().charAt(0);
	}

	/**
	 * This is a linear scan that returns the first matching index, or -1 when no row starts with
	 * the letter; it runs once per bind.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getItemCount(); i++) {
			String sortStr = mData.get(i).getLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	public interface OnUserSelectListener {
		void onIsUserAdd(boolean isUserAdd);
	}

	/**
	 * The selected models are collected in the same order as mData.
	 */
	public List<SortModel> getSelectUserData() {
		if (selectUsers.size() > 0)
			selectUsers.clear();
		for (SortModel model : mData) {
			if (model.isSelact())
				selectUsers.add(model);
		}
		return selectUsers;
	}
}
