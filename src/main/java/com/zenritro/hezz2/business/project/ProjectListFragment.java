/*
 * Shows a list of projects passed in through the "data" argument, with a search box that filters
 * it and a button that asks the host to switch to the map. listData keeps every project, while
 * listDataShow holds the entries currently shown. The adapter is bound to listDataShow, so
 * filtering and clearing refill that list in place and then call notifyDataSetChanged. Tapping a
 * row opens ImportantProjectDetailActivity with the id of the project at that shown position. The
 * host must call setAction before the map button is pressed, because the click goes straight to
 * the stored callback.
 */
package com.zenritro.hezz2.business.project;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.ProjectAdapter;
import com.zenritro.hezz2.entity.Project;

import java.util.ArrayList;

public class ProjectListFragment extends Fragment {

    private View view;
    private EditText etSearch;
    private ImageView ivClear;
    private Button btnChange;
    /**
     * Full project set taken from the arguments. The count label is always built from this list,
     * not from the filtered one.
     */
    private ArrayList<Project> listData = new ArrayList<>();
    /**
     * Filtered entries the adapter displays. It must stay the same object the adapter was given,
     * so it is only ever cleared and refilled.
     */
    private ArrayList<Project> listDataShow = new ArrayList<>();
    private ListView lv;
    private TextView tvCount;
    private ProjectAdapter adapter;
    private ChangeToMap changeToMap;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_project_important, null);
            ivClear = (ImageView) view.findViewById(R.id.iv_search_del);
            ivClear.setOnClickListener(onClick);
            btnChange = (Button) view.findViewById(R.id.btn_change_map);
            btnChange.setOnClickListener(onClick);
            etSearch = (EditText) view.findViewById(R.id.et_search);
            etSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A project is kept when its name, region name or creator contains the typed
                    // text. Empty text matches every project, since contains("") is true. All
                    // three getters must return non-null values.
                    String tep = String.valueOf(s);
                    listDataShow.clear();
                    for (int i = 0; i < listData.size(); i++) {
                        if (listData.get(i).getName().contains(tep) || listData.get(i).getRegionName()
                                .contains(tep) || listData.get(i).getCreateuser().contains(tep)) {
                            listDataShow.add(listData.get(i));
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            lv = (ListView) view.findViewById(R.id.lv_project_important);
            lv.setOnItemClickListener(itemClickListener);
            Bundle bundle = getArguments();
            if (bundle != null) {
                // Without arguments, listData stays the empty list created with the field, so the
                // empty layout is shown below.
                listData = (ArrayList<Project>) bundle.getSerializable("data");
                listDataShow.addAll(listData);
            }
            // Whether the list or the empty layout is visible is decided once here, from the
            // initial data only.
            if (listDataShow == null || listDataShow.size() <= 0) {
                view.findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
                lv.setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.ll_empty).setVisibility(View.GONE);
                lv.setVisibility(View.VISIBLE);
            }
            adapter = new ProjectAdapter(getActivity(), listDataShow);
            lv.setAdapter(adapter);
            tvCount = (TextView) view.findViewById(R.id.tv_project_count);
            setCount();
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Pads the total to three digits: 7 gives "007", 42 gives "042" and 250 gives "250". The last
     * check runs after the third and overrides it, so 1500 shows "999".
     */
    private void setCount() {
        if (listData.size() < 10) {
            tvCount.setText("00" + listData.size());
        }
        if (listData.size() >= 10 && listData.size() < 100) {
            tvCount.setText("0" + listData.size());
        }
        if (listData.size() >= 100) {
            tvCount.setText(listData.size() + "");
        }
        if (listData.size() > 999) {
            tvCount.setText("999");
        }
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_search_del:
                    // Setting the text also fires afterTextChanged. After that, the refill here
                    // leaves listDataShow holding every project in listData order.
                    etSearch.setText("");
                    listDataShow.clear();
                    listDataShow.addAll(listData);
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.btn_change_map:
                    changeToMap.toMap();
                    break;
            }
        }
    };

    public void setAction(ChangeToMap changeToMap) {
        this.changeToMap = changeToMap;
    }

    public interface ChangeToMap {
        void toMap();
    }


    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), ImportantProjectDetailActivity.class);
            // position indexes listDataShow, the list the adapter shows, so the id matches the
            // tapped row even while a filter is active.
            intent.putExtra("id", listDataShow.get(position).getId());
            startActivity(intent);
        }
    };
}
