/*
 * Shows the logged-in user's monitoring sections in a list, with the latest values of four
 * readings for each section. Building the view triggers a GET for the section list. A successful
 * reply starts one detail GET for each section, capped at the last ten. Each detail reply stores
 * its last record's values in four maps keyed by section id, which the adapter also holds. A count
 * of finished detail replies decides when a handler message refreshes the list. Editing the search
 * text, tapping the search icon and scrolling near the bottom each re-run the section fetch. A
 * sequence number makes older section replies be dropped, and tapping a row opens the detail
 * screen for that section.
 */
package com.zenritro.hezz2.business.waterquality;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.QueryListAdapter;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.util.DataHelper.ResultMore;
import com.zenritro.hezz2.entity.Section;
import com.zenritro.hezz2.entity.WaterQuality;
import com.zenritro.hezz2.util.Dialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class QualityListFragment extends Fragment implements
		AdapterView.OnItemClickListener, android.view.View.OnClickListener {
	/**
	 * Message code the handler matches in order to call notifyDataSetChanged on the adapter.
	 */
	private static final int WHAT_STRING = 0X3E9;

	private static final String URL_DETAIL=Config.HOST_URLs+"/section/data";
	private static final String URL = Config.HOST_URLs + "/workbench/userRegionSection";
	private ListView lvQuality;
	private List<WaterQuality> qualitylist;
	private List<Float> doList;
	private List<Float> codList;
	private List<Float> nhList;
	private List<Float> tpList;
	private HashMap<String, Float> doMap;
	private HashMap<String, Float> codMap;
	private HashMap<String, Float> nhMap;
	private HashMap<String, Float> tpMap;
	private List<Section> sections;
	private List<Section> sectionLength;
	private View view;
	private Dialog dialog;

	/**
	 * Both fields come from the same application getter, and both send calls below go through
	 * httpUtils.
	 */
	private HttpUtils httpUtils = ApplicationEx.getInstance().getHttpUtils();
	private HttpUtils httpUtils2 = ApplicationEx.getInstance().getHttpUtils();
	private EditText etSearch;
	private ImageView serchIv;
	private QueryListAdapter adapter;
	/**
	 * Incremented when a scroll settles near the end and reset to zero on every search-text edit.
	 */
	private int page = 0;
	private int pagesize = 10;
	/**
	 * Set false when a section reply holds fewer than pagesize items, which stops scroll-triggered
	 * fetches.
	 */
	private boolean hasData = true;
	/**
	 * Counts detail replies in the current batch so that, with ten or more sections, the list
	 * refreshes once the tenth arrives.
	 */
	private int getSize = 0;
	/**
	 * Raised on every section fetch; a success callback whose captured value no longer matches it
	 * returns without touching the list.
	 */
	private int requestSeq = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in a field, so a later onCreateView returns the same tree and
		// init runs only once per fragment instance.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_qlist, null);
			init();
		}
		return view;
	}

	private void init() {
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		qualitylist = new ArrayList<WaterQuality>(16);
		doList = new ArrayList<Float>(16);
		codList = new ArrayList<Float>(16);
		nhList = new ArrayList<Float>(16);
		tpList = new ArrayList<Float>(16);
		doMap = new HashMap<String, Float>(16);
		codMap = new HashMap<String, Float>(16);
		nhMap = new HashMap<String, Float>(16);
		tpMap = new HashMap<String, Float>(16);
		sections = new ArrayList<Section>(16);
		sectionLength = new ArrayList<Section>(16);
		lvQuality = (ListView) view.findViewById(R.id.qualisty_list);
		// The adapter keeps references to sections and the four maps, so those objects must be
		// mutated in place and never reassigned, or the list stops seeing updates.
		adapter = new QueryListAdapter(getActivity(), sections, doMap, codMap,
				nhMap, tpMap);
		lvQuality.setAdapter(adapter);
		lvQuality.setOnItemClickListener(this);

		etSearch = (EditText) view.findViewById(R.id.et_search);
		serchIv = (ImageView) view.findViewById(R.id.iv_search);
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String key = etSearch.getText().toString().trim();
				// Every edit restarts paging and empties the list before refetching.
				page = 0;
				sections.clear();
				getSectionsDataFromServer(key);
			}
		});
		serchIv.setOnClickListener(this);
		getSectionsDataFromServer(null);
		lvQuality.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					int len = lvQuality.getLastVisiblePosition();
					// Example: with 10 sections and last visible position 8, 10 - 8 = 2 is under
					// 3, so the next page is requested if hasData is true.
					if (sections.size() - len < 3 && hasData) {
						page++;
						String key = etSearch.getText().toString().trim();
						getSectionsDataFromServer(key);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), QualityDetailActivity.class);
		// putExtra only accepts an object here if Section is Parcelable or Serializable.
		intent.putExtra("section", sections.get(position));
		startActivity(intent);
	}

	public void getSectionsDataFromServer(String key) {

		if (dialog == null) {
			dialog = Dialogs.createProgressDialog(getActivity(),
					R.string.dialog_parts_title);
		}
		dialog.show();
		// The number is captured before the request, so a newer call made while this one is in
		// flight makes this reply's success path return early at the check below.
		final int seq = ++requestSeq;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("key", ApplicationEx.getInstance()
				.getLoginUser().getKey());
		// The list is emptied before every request, so after a successful reply it holds only that
		// reply's items.
		sections.clear();
		httpUtils.send(HttpRequest.HttpMethod.GET, URL,
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String arg1) {
						e.printStackTrace();
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (seq != requestSeq) {
							return;
						}
						ResultMore res = ResultMore.fromJson(
								responseInfo.result,
								new TypeReference<ResultMore<Section>>() {
								});
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						if ("success".equals(res.getResult())) {
							sections.addAll(res.getData());
							// Example: with pagesize 10, a reply of 7 items sets hasData false,
							// while a reply of 10 keeps it true.
							if (res.getData().size() < pagesize) { // 没有更多数据
								hasData = false;
							} else { // 有更多数据
								hasData = true;
							}
							
							if (sections.size() > 0) {
								view.findViewById(R.id.ll_empty).setVisibility(
										View.GONE);
								lvQuality.setVisibility(View.VISIBLE);
								// Load readings only for the last ten sections
								if(sections.size()>10){
									// Example: 25 sections give i from 15 to 24, so ten detail
									// requests are sent.
									for (int i = sections.size()-10; i < sections.size(); i++) {
										// The counter is set back to zero before each detail
										// request is sent, so this batch's replies are counted
										// from zero.
										getSize = 0;
										getSetionDetailFromServer(sections.get(i).getId());
									}
								}else{ 
									for (int i = 0; i < sections.size(); i++) {
										getSize = 0;
										getSetionDetailFromServer(sections.get(i).getId());
									}		
								}
							}

							else {
								view.findViewById(R.id.ll_empty).setVisibility(
										View.VISIBLE);
								lvQuality.setVisibility(View.GONE);
							}

						} else {
							if (!TextUtils.isEmpty(res.getMessage())) {
								Toast.makeText(getActivity(), res.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	public void getSetionDetailFromServer(final String id) {
		String url = URL_DETAIL;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("key", ApplicationEx.getInstance()
				.getLoginUser().getKey());
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("type", "1");
		params.addQueryStringParameter("size", "7");
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ResultMore resultMore = ResultMore.fromJson(responseInfo.result,
								new TypeReference<ResultMore<WaterQuality>>() {
								});
						// qualitylist is a single scratch list reused by every detail reply; it is
						// cleared and refilled each time.
						qualitylist.clear();
						qualitylist.addAll(resultMore.getData());
						if (qualitylist != null && qualitylist.size() > 0) {
							// The last record's getDo, getPp, getAn and getTp values go into
							// doMap, codMap, nhMap and tpMap under the section id. An empty reply
							// leaves that id's earlier values unchanged.
							doMap.put(id, (float) (qualitylist
									.get(qualitylist.size() - 1)).getDo());
							codMap.put(id, (float) (qualitylist
									.get(qualitylist.size() - 1)).getPp());
							nhMap.put(id, (float) (qualitylist
									.get(qualitylist.size() - 1)).getAn());
							tpMap.put(id, (float) (qualitylist
									.get(qualitylist.size() - 1)).getTp());
						}
						getSize = getSize+1;
						// With fewer than ten sections, every reply refreshes the list. Otherwise
						// only the tenth counted reply does: with 25 sections, ten requests go out
						// and the refresh happens when getSize reaches 10.
						if(sections.size()<10){
							Message message = myHandler.obtainMessage();
							message.what = WHAT_STRING;
							myHandler.sendMessage(message);
						}else if(getSize==10){
							Message message = myHandler.obtainMessage();
							message.what = WHAT_STRING;
							myHandler.sendMessage(message);
						}	
						
					}

					// Failed detail replies are ignored and are not added to getSize.
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_search) {
			// Unlike the text watcher, this path does not trim the text, reset page or clear the
			// list before calling the fetch.
			String key = etSearch.getText().toString();
			getSectionsDataFromServer(key);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_STRING:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
}
