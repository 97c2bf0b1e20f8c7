/*
 * Lists a patrol's trail records as inflated rows stacked vertically, newest at the top, and
 * reports a tapped row's index through PatrolTrailAction. setTrailRecordList draws one row per
 * record, or a centred no-result view when there are none. addNewTrailRecord puts a live row at
 * the top. After that, stopTrail, updateDistance, updateDuration, updateState and removeChild all
 * work on child 0. count holds the index given to the next new row, and each row's tag holds its
 * index for onClick.
 */
package com.zenritro.hezz2.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.TrailRecord;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.service.TrailMapService;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.ToolUtil;

import java.util.ArrayList;

/**
 * 河长制巡查 巡查列表中的轨迹记录
 */
public class PatrolTrailRecordView extends LinearLayout implements
		View.OnClickListener {

	/**
	 * Starts empty, but setTrailRecordList replaces it with the caller's list, which may be null;
	 * addRecord appends to whichever list is current.
	 */
	private ArrayList<TrailRecord> trailRecords = new ArrayList<TrailRecord>();// 巡查的轨迹记录
	/**
	 * Set to the list size when drawing, raised by addNewTrailRecord and lowered by removeChild.
	 */
	private int count = 0;
	private LayoutInflater inflater;
	private PatrolTrailAction action;

	/**
	 * 通过代码初始化
	 * 
	 * @param context
	 */
	public PatrolTrailRecordView(Context context) {
		super(context);
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		this.setLayoutParams(param);

		this.setOrientation(VERTICAL);// 必须设置方向，不然addView的时候，要出现问题
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 绘制巡查列表中的巡查记录item
	 */
	public void drawPatrolTrail() {
		// Rows are added without clearing existing children, so each call adds to what is already
		// shown.
		if (trailRecords != null && trailRecords.size() > 0) {
			count = trailRecords.size();
			// Walks backwards so the last record is added first and sits at the top; for example,
			// 3 records show labels 3, 2, 1 from the top, tagged 2, 1, 0.
			for (int i = count - 1; i >= 0; i--) {
				LinearLayout item = (LinearLayout) inflater.inflate(
						R.layout.item_trailrecord, null);
				TrailRecord record = trailRecords.get(i);
				((TextView) item.findViewById(R.id.tv_label)).setText("巡河轨迹" + (i+1));
				((TextView) item.findViewById(R.id.tv_starttime)).setText(DateUtil
						.formatDate(record.getStartTime(),
								"yyyy-MM-dd HH:mm:ss"));
				((TextView) item.findViewById(R.id.tv_endtime)).setText(DateUtil
						.formatDate(record.getEndTime(),
								"yyyy-MM-dd HH:mm:ss"));
				((TextView) item.findViewById(R.id.tv_distince)).setText(ToolUtil
						.changeToKm(record.getDistance()));
				((TextView) item.findViewById(R.id.tv_duration)).setText(ToolUtil
						.changeToHours(record.getDuration()));
				((TextView) item.findViewById(R.id.tv_startadress)).setText(record
						.getBeginPoint());
				((TextView) item.findViewById(R.id.tv_endadress)).setText(record
						.getEndPoint());

				 
				// The record the service is tracking gets a live status, tracking or no-location
				// depending on LocationHelper.isOk, and a blank end time; the record id must be
				// non-null for this check.
				if (TrailMapService.isStartTrail && record.getId().equals(TrailMapService.recordId)) {
					if (LocationHelper.isOk) {
						((TextView)item.findViewById(R.id.tv_status)).setText("正在巡河");
					}else {
						((TextView)item.findViewById(R.id.tv_status)).setText(R.string.trail_nolocate);
					}
					((TextView)item.findViewById(R.id.tv_endtime)).setText("");
 
				}else {
					((TextView)item.findViewById(R.id.tv_status)).setText("");
				}
				

				item.setOnClickListener(this);
				item.setTag(i);
				addView(item);
			}
		} else {

			// Shown when the list is null or empty, centred and filling the view.
			View view = inflater.inflate(R.layout.layout_no_result, null,
					false);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
			addView(view, params);
		}

	}

	/**
	 * The tag is count, the index the matching record would get in trailRecords; for example,
	 * after 3 drawn records it is tagged 3. No record is added here, so addRecord has to be called
	 * separately.
	 */
	public void addNewTrailRecord(String address) {
		LinearLayout item = (LinearLayout) inflater.inflate(
				R.layout.item_trailrecord, null);
		if (LocationHelper.isOk) {
			((TextView)item.findViewById(R.id.tv_status)).setText("正在巡河");
		}else {
			((TextView)item.findViewById(R.id.tv_status)).setText(R.string.trail_nolocate);
		}
		
		((TextView) item.findViewById(R.id.tv_starttime)).setText(DateUtil
				.formatDate(AppTimeHelper.get().nowInMillis(),
						"yyyy-MM-dd HH:mm:ss"));
		((TextView) item.findViewById(R.id.tv_startadress))
				.setText(address);
		
		((TextView) item.findViewById(R.id.tv_endtime)).setText("");
		item.setOnClickListener(this);
		item.setTag(count);
		// Index 0 keeps the live row on top, where the update and stop methods look for it.
		addView(item, 0);
		count++;
	}

	/**
	 * 
	 * @param trailRecords
	 *            如果trailRecords为null或为空，则显示无结果
	 */
	public void setTrailRecordList(ArrayList<TrailRecord> trailRecords) {
		this.trailRecords = trailRecords;
		drawPatrolTrail();
	}

	public void addRecord(TrailRecord record) {
		this.trailRecords.add(record);
	}

	public void stopTrail(String address) {
		// Finishes the top row: sets its end address and the current time as end time, and clears
		// the status. A row must exist at child 0.
		View view = this.getChildAt(0);
		((TextView)view.findViewById(R.id.tv_endadress)).setText(address);
		((TextView)view.findViewById(R.id.tv_status)).setText("");
		((TextView)view.findViewById(R.id.tv_endtime)).setText(DateUtil
				.formatDate(AppTimeHelper.get().nowInMillis(),
						"yyyy-MM-dd HH:mm:ss"));
	}

	/**
	 * 功能描述：更新最新一条巡河记录的距离
	 * 
	 * @param distance
	 */
	public void updateDistance(double distance) {
		// Does nothing when there are no rows or the top row has no distance field.
		View view = this.getChildAt(0);
		if (view != null) {
			TextView textView = (TextView)view.findViewById(R.id.tv_distince);
			if (textView != null) {
				textView.setText(ToolUtil.changeToKm(distance));
			}
		}
	}

	/**
	 * 移除当前子view
	 */
	public void removeChild() {
		// Drops the top row and lowers count, so the next new row gets the same index again.
		this.removeViewAt(0);
		count--;
	}

	/**
	 * 更新当前巡查的已巡查时长
	 * 
	 * @param duration
	 */
	public void updateDuration(int duration) {
		View view = this.getChildAt(0);
		if (view != null) {
			TextView textView = (TextView)view.findViewById(R.id.tv_duration);
			if (textView != null) {
				textView.setText(ToolUtil.changeToHours(duration));
			}
		}

	}
	
	/**
	 * 更新最新一条巡河记录的状态
	 * @param str
	 */
	public void updateState(String str){
		View view = this.getChildAt(0);
		if (view != null) {
			TextView textView = (TextView)view.findViewById(R.id.tv_status);
			if (textView != null) {
				textView.setText(str);
			}
		}		
	}

	/**
	 * 得到某个item的位置信息
	 * 
	 * @param v
	 * @return
	 */
	private String getPosition(View v) {
		// The tag is the Integer index set when the row was added; its string form is parsed back
		// in onClick.
		return String.valueOf(v.getTag());
	}

	@Override
	public void onClick(View v) {
		// setAction must have been called first, since action is used without a check.
		int position = Integer.valueOf(getPosition(v));// 第几项
		action.watchTrail(position);
	}

	public void setAction(PatrolTrailAction action) {
		this.action = action;
	}

	/**
	 * Receives the row's index into the trail record list.
	 */
	public interface PatrolTrailAction {
		public void watchTrail(int index);
	}

}
