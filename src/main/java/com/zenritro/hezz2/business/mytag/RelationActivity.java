/*
 * Lets the user choose components of other tag types to link with a component of the given type
 * and region, and returns the choices. onCreate sorts any preset "data" components into single
 * picks (pollution, section, sewage plant) and the outfall and video lists. init adds one tab per
 * linkable type and clicks the first. Each tab click sets bindType and fetches that type on a
 * worker thread, whose Message reaches mHandler on the main thread to refill componentList. Item
 * clicks toggle Component flags and the picks, and OK returns all picks under "data" with result
 * code 1.
 */
package com.zenritro.hezz2.business.mytag;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.base.TagType;
import com.zenritro.hezz2.entity.Component;
import com.zenritro.hezz2.util.Dialogs;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.base.BaseConstant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 标注关联关系
 */
public class RelationActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Intent extra keys the caller must set; onCreate closes the screen when either is missing or
	 * empty.
	 */
	public final static String TYPE = "type";
	public final static String REGION = "region";

	/**
	 * Type of the component being linked; it decides which tabs init creates.
	 */
	private String type = null;
	/**
	 * Sent as the region parameter on every list request.
	 */
	private String region;
	private boolean isMulti;
	/**
	 * Multi-pick lists, created only when the first item is added, so they may be null.
	 */
	private List<Component> videos;
	private List<Component> outfalls;
	/**
	 * Single picks: at most one component each, null when nothing is chosen.
	 */
	private Component pollution;
	private Component section;
	private Component sewageplant;
	/**
	 * Type of the open tab; getView and onItemClick switch on it to know which pick a row belongs
	 * to.
	 */
	private TagType bindType;
	private ComponentAdapter adapter;
	private LinearLayout llContainer;
	private ListView lvComponent;
	private Button btn_back;
	/**
	 * Tab view currently highlighted, cleared when another tab is clicked.
	 */
	private View selectedType;
	/**
	 * Progress dialog, built once and reused by every load.
	 */
	private Dialog dialog;
	/**
	 * Rows of the open tab, shared by the adapter and mHandler; it is replaced only in mHandler,
	 * so it changes only on the main thread.
	 */
	private List<Component> componentList = new ArrayList<Component>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		type = this.getIntent().getStringExtra(TYPE);
        region = this.getIntent().getStringExtra(REGION);

		// Checked before setContentView, so an incomplete intent shows a toast and finishes
		// without building any views.
		if (type == null || type.equals("") || region == null || region.equals("")) {
			Toast.makeText(ApplicationEx.getInstance(), R.string.msg_data_error, Toast.LENGTH_SHORT).show();
			this.finishActivity();
			return;
		}

		// 获取标注信息
		ArrayList<Component> components = (ArrayList<Component>) this.getIntent().getSerializableExtra("data");
		if (components != null && components.size() > 0) {
			// Components whose type maps to none of the five cases are ignored; several Pollution,
			// Section or SewagePlant entries leave only the last one picked.
			for (Component component : components) {
				TagType type = TagType.getById(component.getType());
				switch (type) {
				case Pollution:
					pollution = component;
					break;
				case Section:
					section = component;
					break;
				case SewagePlant:
					sewageplant = component;
					break;
				case Outfall:
					if (outfalls == null) {
						outfalls = new ArrayList<Component>(8);
					}
					outfalls.add(component);
					break;
				case Video:
					if (videos == null) {
						videos = new ArrayList<Component>(8);
					}
					videos.add(component);
					break;
				default:
					break;
				}
			}
		}

		// The layout must be set before init looks up views.
		this.setContentView(R.layout.activity_tag_relation);
		this.init();
	}

	/**
	 * Wires the list and buttons, then builds the tab strip; the final click on the first tab runs
	 * onClick for it, which loads that tab's list, because nothing else starts the first load.
	 */
	private void init() {
		lvComponent = (ListView) findViewById(R.id.lv_component);
		lvComponent.setOnItemClickListener(this);
		adapter = new ComponentAdapter();
		lvComponent.setAdapter(adapter);

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);

		// 初始化关联按钮
		llContainer = (LinearLayout) findViewById(R.id.ll_container);
		// Pollution has no statements and falls through to SewagePlant, so both get Video and
		// Outfall tabs. Example: type Video yields four tabs with Section first, so Section loads
		// on open.
		TagType type = TagType.getById(this.type);
		switch (type) {
		case Section:
			newTagTypeBtn(TagType.Video);
			break;
		case Pollution:

		case SewagePlant:
			newTagTypeBtn(TagType.Video);
			newTagTypeBtn(TagType.Outfall);
			break;
		case Outfall:
			newTagTypeBtn(TagType.Video);
			newTagTypeBtn(TagType.Pollution);
			newTagTypeBtn(TagType.SewagePlant);
			break;
		case Video:
			newTagTypeBtn(TagType.Section);
			newTagTypeBtn(TagType.Outfall);
			newTagTypeBtn(TagType.Pollution);
			newTagTypeBtn(TagType.SewagePlant);
			break;
		default:
			break;
		}

		// 点击第一个按钮
		llContainer.getChildAt(0).performClick();
	}

	/**
	 * Gives the tab the type's resource id, which onClick uses to tell tabs apart; a tab only
	 * reacts if that id is one of the R.id.id_tag_* cases handled there.
	 */
	private void newTagTypeBtn(TagType type) {
		Context context = RelationActivity.this;
		LinearLayout ll = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.item_tagtype, null);
		ll.setId(type.getResId());
		ll.setOnClickListener(this);
		TextView tvName = (TextView) ll.findViewById(R.id.tv_name);
		tvName.setText(ToolUtil.textH2V(type.getName()));

		llContainer.addView(ll);
	}

	/**
	 * 创建标注信息适配器
	 * 
	 */
	class ComponentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return componentList.size();
		}

		@Override
		public Object getItem(int position) {
			return componentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView through a ViewHolder to skip findViewById on recycled rows. A row is
		 * highlighted when its flag is set or it equals the stored pick by Component.equals; then
		 * the flag is set and, for single types, the pick is replaced by this list instance, so
		 * later taps that clear the flag act on the shown object. Example: a preset section equal
		 * to row 2 marks row 2 and becomes that row's object.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(RelationActivity.this)
						.inflate(R.layout.item_component, null);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Component component = componentList.get(position);
			switch (bindType) {
			case Pollution:
				if (component.isFlag() || 
						(pollution != null && pollution.equals(component))) {
					component.setFlag(true);
					pollution = component;
					convertView
							.setBackgroundResource(R.drawable.item_component_selected);
				} else {
					convertView.setBackgroundResource(R.drawable.white);
				}
				break;
			case Section:
				if (component.isFlag() || 
						(section != null && section.equals(component))) {
					component.setFlag(true);
					section = component;
					convertView
							.setBackgroundResource(R.drawable.item_component_selected);
				} else {
					convertView.setBackgroundResource(R.drawable.white);
				}
				break;
			case SewagePlant:
				if (component.isFlag() || 
						(sewageplant != null && sewageplant.equals(component))) {
					component.setFlag(true);
					sewageplant = component;
					convertView
							.setBackgroundResource(R.drawable.item_component_selected);
				} else {
					convertView.setBackgroundResource(R.drawable.white);
				}
				break;
			case Outfall:
				// For the lists, contains matches by equals but the list keeps its own instance,
				// unlike the single picks.
				if (component.isFlag() || 
						(outfalls != null && outfalls.contains(component))) {
					component.setFlag(true);
					convertView
							.setBackgroundResource(R.drawable.item_component_selected);
				} else {
					convertView.setBackgroundResource(R.drawable.white);
				}
				break;
			case Video:
				if (component.isFlag() || 
						(videos != null && videos.contains(component))) {
					component.setFlag(true);
					convertView
							.setBackgroundResource(R.drawable.item_component_selected);
				} else {
					convertView.setBackgroundResource(R.drawable.white);
				}
				break;
			default:
				break;
			}
			holder.tvName.setText(component.getName());

			return convertView;
		}

	}

	/**
	 * Caches the name view of one row.
	 */
	static class ViewHolder {
		TextView tvName;
	}

	/**
	 * The tab branches differ only in bindType and the type loaded; each moves the highlight to
	 * the clicked tab before loading.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishActivity();
			break;
		case R.id.btn_ok:
			// 加入选中的标注
			ArrayList<Component> components = new ArrayList<Component>(8);
			// Result order is section, pollution, sewage plant, then videos, then outfalls.
			if (section != null) {
				components.add(section);
			}
			if (pollution != null) {
				components.add(pollution);
			}
			if (sewageplant != null) {
				components.add(sewageplant);
			}
			if (videos != null && videos.size() > 0) {
				components.addAll(videos);
			}
			if (outfalls != null && outfalls.size() > 0) {
				components.addAll(outfalls);
			}

			Intent intent = new Intent();
			intent.putExtra("data", components);
			// Result code 1 with the list under "data"; an empty list is still returned when
			// nothing is picked.
			RelationActivity.this.setResult(1, intent);
			this.finishActivity();
			break;
		case R.id.id_tag_video:
			if (selectedType != null) {
				selectedType.setSelected(false);
			}
			v.setSelected(true);
			selectedType = v;
			isMulti = true;
			bindType = TagType.Video;
			loadComponentFromServer(TagType.Video.getId());
			break;
		case R.id.id_tag_pollution:
			if (selectedType != null) {
				selectedType.setSelected(false);
			}
			v.setSelected(true);
			selectedType = v;
			isMulti = false;
			bindType = TagType.Pollution;
			loadComponentFromServer(TagType.Pollution.getId());
			break;
		case R.id.id_tag_outfall:
			if (selectedType != null) {
				selectedType.setSelected(false);
			}
			v.setSelected(true);
			selectedType = v;
			isMulti = true;
			bindType = TagType.Outfall;
			loadComponentFromServer(TagType.Outfall.getId());
			break;
		case R.id.id_tag_sewageplant:
			if (selectedType != null) {
				selectedType.setSelected(false);
			}
			v.setSelected(true);
			selectedType = v;
			isMulti = false;
			bindType = TagType.SewagePlant;
			loadComponentFromServer(TagType.SewagePlant.getId());
			break;
		case R.id.id_tag_section:
			if (selectedType != null) {
				selectedType.setSelected(false);
			}
			v.setSelected(true);
			selectedType = v;
			isMulti = false;
			bindType = TagType.Section;
			loadComponentFromServer(TagType.Section.getId());
			break;
		default:
			break;
		}
	}

	/**
	 * 从服务器上加载标注数据
	 * 
	 * @param type
	 *            : 标注类型
	 */
	private void loadComponentFromServer(final String type) {
		// The dialog is shown before the request and dismissed in mHandler whatever the outcome.
		if (dialog == null) {
			dialog = Dialogs.createProgressDialog(RelationActivity.this,
					R.string.dialog_load_data);
		}
		dialog.show();

		ToolUtil.executorService.submit(new Runnable() {

			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				// 10007: 加载失败
				Message msg = mHandler.obtainMessage(BaseConstant.RESULT_FAILURE);
				// GET request to host plus "/tag/bind" carrying the user's key, the tab's type and
				// this screen's region.
				StringBuffer sb = new StringBuffer(1024);
				sb.append(Config.HOST_URLs).append("/tag/bind")
						.append("?key="+user.getKey()).append("&type=").append(type)
						.append("&region=").append(region);

				// The reply is compared to "failure" before parsing; that reply, bad JSON or a
				// missing "data" array all leave the message at RESULT_FAILURE.
				String rs = ToolUtil.getWebGetData(sb.toString(), 10000);
				try {
					if (!"failure".equals(rs)) {
						JSONObject json = new JSONObject(rs);
						// Only a result of "success" counts; a missing field defaults to
						// "failure".
						String result = json.optString("result", "failure");

						if ("success".equals(result)) {
							List<Component> datalist = new ArrayList<Component>(
									16);
							JSONArray jsonArray = json.getJSONArray("data");
							if (jsonArray != null) {
								// An empty array still yields a success message with an empty
								// list, which clears the rows.
								int length = jsonArray.length();
								if (length > 0) {
									for (int i = 0; i < length; i++) {
										JSONObject jsonObject = jsonArray
												.getJSONObject(i);
										Component component = new Component();
										component.setId(jsonObject
												.optString("id"));
										// The name defaults to an empty string; id and type use
										// optString's own default.
										String name = jsonObject.optString("name", "");
										component.setName(name);
										component.setType(jsonObject
												.optString("type"));
										datalist.add(component);
									}
								}
							}

							// 10006: 加载成功
							msg.what = BaseConstant.RESULT_SUCCESS;
							msg.obj = datalist;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Sent once on every path, since the catch does not return.
				msg.sendToTarget();
			}
		});

	}

	// 从服务器上加载关联标注数据，并作相应的处理
	private Handler mHandler = new Handler() {
		// The handler is created with the activity on the main thread, so this runs there and may
		// touch views and componentList; the dialog is closed first whatever the outcome.
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			switch (msg.what) {
			case BaseConstant.RESULT_SUCCESS:
				// Replaces the rows rather than appending, so switching tabs shows only the newest
				// list.
				if (msg.obj != null) {
					componentList.clear();
					componentList.addAll((Collection<? extends Component>) msg.obj);
					adapter.notifyDataSetChanged();
				}
				break;
			case BaseConstant.RESULT_FAILURE:
				Toast.makeText(ApplicationEx.getInstance(),
						R.string.msg_load_data_failure, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps toggle: outfalls and videos add or remove this component, while single types unflag
		// the previous pick so only one row stays marked. Example: in Section, tap A then B, A's
		// flag clears and section becomes B; tap B again and section is null.
		Component component = componentList.get(position);
		switch (bindType) {
		case Outfall:
			// 多个
			if (component.isFlag()) {
				component.setFlag(false);
				outfalls.remove(component);
			} else {
				component.setFlag(true);
				if (outfalls == null) {
					outfalls = new ArrayList<Component>(8);
				}
				outfalls.add(component);
			}
			break;
		case Video:
			// 多个
			if (component.isFlag()) {
				component.setFlag(false);
				videos.remove(component);
			} else {
				component.setFlag(true);
				if (videos == null) {
					videos = new ArrayList<Component>(8);
				}
				videos.add(component);
			}
			break;
		case Section:
			// 单个
			if (component.isFlag()) {
				component.setFlag(false);
				section = null;
			} else {
				component.setFlag(true);
				if (section != null) {
					section.setFlag(false);
				}
				section = component;
			}
			break;
		case Pollution:
			// 单个
			if (component.isFlag()) {
				component.setFlag(false);
				pollution = null;
			} else {
				component.setFlag(true);
				if (pollution != null) {
					pollution.setFlag(false);
				}
				pollution = componentList.get(position);
			}
			break;
		case SewagePlant:
			// 单个
			if (component.isFlag()) {
				component.setFlag(false);
				sewageplant = null;
			} else {
				component.setFlag(true);
				if (sewageplant != null) {
					sewageplant.setFlag(false);
				}
				sewageplant = componentList.get(position);
			}
			break;
		default:
			break;
		}

		// Redrawing reapplies the highlight from the flags through getView.
		adapter.notifyDataSetChanged();
	}

}
