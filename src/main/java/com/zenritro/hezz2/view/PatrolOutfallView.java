/*
 * Renders one card per outfall and writes the user's input back into the Outfall objects. Each
 * card shows the outfall's name, a group of checkboxes from its check items, a text box and action
 * buttons. setOutfalls stores the outfalls and the photo list and then draws, so setEditable must
 * come first. Checkbox changes update the outfall's check-item map at once, while text is copied
 * only by brush(). Button taps and photo deletions go to the OutfallAction set by setAction, and
 * they do nothing when none is set.
 */
package com.zenritro.hezz2.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.Checkitem;
import com.zenritro.hezz2.entity.Outfall;
import com.zenritro.hezz2.entity.PhotoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

public class PatrolOutfallView extends LinearLayout implements PatrolViewInterface,
        CompoundButton.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {

    private ArrayList<Outfall> outfalls = null;

    /**
     * Maps outfall id to Outfall and is filled while drawing. onCheckedChanged and brush look
     * outfalls up here by the ids kept in view tags.
     */
    private HashMap<String, Outfall> outfallMap = new HashMap<String, Outfall>(16);

    /**
     * Maps outfall id to that card's text box; a duplicate id keeps only the last box.
     */
    private HashMap<String, EditText> editTextMap = new HashMap<String, EditText>(16);

    private OutfallAction action;

    /**
     * Read as each control is created and by the photo adapter on every bind, so it must be set
     * before setOutfalls.
     */
    private boolean editable = true;

    private final DbUtils dbUtils = ApplicationEx.getInstance().getDbUtils();

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private LayoutInflater inflater;

    private ArrayList<PhotoInfo> photo;

    public PatrolOutfallView(Context context) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);
        inflater = LayoutInflater.from(context);
        photo=new ArrayList<PhotoInfo>();
    }


    private GridViewAdapter adapter;
    private ArrayList<PhotoInfo> photoall;
    /**
     * Reassigned for each card, so after drawing it refers to the last card's photo grid.
     */
    private ImageGridView gv;

    /**
     * 画出排污口
     */
    private void drawOutfall() {
        // A null or empty list shows only the centred no-result layout.
        if (outfalls == null || outfalls.size() == 0) {
            View ll = inflater.inflate(R.layout.layout_no_result, null, false);
            LayoutParams localLayoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            localLayoutParams.gravity = Gravity.CENTER;
            addView(ll, localLayoutParams);
            return;
        }

        for (Outfall outfall : outfalls) {


            outfallMap.put(outfall.getOutfallid(), outfall);

            LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.layout_patrol_outfall, null);
            // The card root's tag is the outfall id; onClick reads it back from two levels above a
            // button.
            ll.setTag(outfall.getOutfallid());

            TextView tvName = (TextView) ll.findViewById(R.id.tv_name);
            tvName.setText(outfall.getOutfallname());

            FlowLayout checkitemGroup = (FlowLayout) ll.findViewById(R.id.fl_checkitems);
            fillCheckitem(checkitemGroup, outfall);

            EditText editText = (EditText) ll.findViewById(R.id.edt_content);
            editText.setEnabled(editable);
            editTextMap.put(outfall.getOutfallid(), editText);
            editText.setText(outfall.getContent());

            View button = ll.findViewById(R.id.btn_event);
            button.setTag(outfall.getOutfallid());
            // The event and photo buttons are hidden in read-only mode. The detail button stays
            // visible and gets its listener either way.
            button.setVisibility(editable ? View.VISIBLE : View.GONE);
            button.setOnClickListener(this);

             button = ll.findViewById(R.id.btn_photo);
            button.setTag(outfall.getOutfallid());
            button.setVisibility(editable ? View.VISIBLE : View.GONE);
            button.setOnClickListener(this);

            button = ll.findViewById(R.id.btn_detail);
            button.setOnClickListener(this);
             gv = (ImageGridView)  ll.findViewById(R.id.gv_photo);
            addView(ll);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


    }

    /**
     * Draws only element 0 of the outfall's check items: first its remark box when the remark is
     * non-empty, then its direct children. It collects them in a new map stored on the outfall.
     * The group is tagged with the outfall id so onCheckedChanged can find that map. A null or
     * empty list still stores an empty map.
     */
    private void fillCheckitem(FlowLayout checkitemGroup, Outfall parent) {
        String parentId = parent.getOutfallid();
        checkitemGroup.setTag(parentId);
        HashMap<String, Checkitem> checkitemMap = new HashMap<String, Checkitem>(16);
        ArrayList<Checkitem> checkitemList = parent.getCheckitemList();
        if (checkitemList != null && checkitemList.size() != 0) {
            Checkitem checkitem = checkitemList.get(0);
            checkitemMap.put(checkitem.getId(), checkitem);
            if (!TextUtils.isEmpty(checkitem.getRemark())) {
                CheckBox checkbox = createCheckBox();
                checkbox.setTag(checkitem.getId());
                checkbox.setText(checkitem.getRemark());
                checkbox.setTextSize(20);
                checkbox.setChecked(checkitem.getChecked() != 0);
                checkbox.setOnCheckedChangeListener(this);
                checkitemGroup.addView(checkbox);
            }
            drawSubCheckitems(checkitemGroup, checkitemMap, checkitem, false);
        }
        parent.setCheckitemMap(checkitemMap);
    }

    /**
     * Adds one box per direct child, tagged with its id and registered in the outfall's map so the
     * listener can find it.
     */
    private void drawSubCheckitems(FlowLayout checkitemGroup, HashMap<String, Checkitem> checkitemMap,
            Checkitem parentCheckitem, boolean showLabel) {
        ArrayList<Checkitem> checkitems = parentCheckitem.getChildren();
        if (checkitems == null || checkitems.size() == 0) {
            return;
        }
        for (int i = 0; i < checkitems.size(); i++) {
            Checkitem checkitem = checkitems.get(i);
            checkitemMap.put(checkitem.getId(), checkitem);
            CheckBox checkbox = createCheckBox();
            checkbox.setTag(checkitem.getId());
            checkbox.setText(checkitem.getName());
            checkbox.setTextSize(20);
            checkbox.setChecked(checkitem.getChecked() != 0);
            checkbox.setOnCheckedChangeListener(this);
            checkitemGroup.addView(checkbox);
        }
    }

    private CheckBox createCheckBox() {
        CheckBox checkbox = new CheckBox(getContext());
        checkbox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        checkbox.setEnabled(editable);

        checkbox.setTextAppearance(getContext(), R.style.checkitem_cbx);
        checkbox.setButtonDrawable(R.drawable.checkbox);
        return checkbox;
    }

    /**
     * Treats index 0 as exclusive: checking it clears the rest, checking any other box clears it,
     * and clearing the last checked box checks it again. Items are found through the outfall named
     * by the group's tag, so ids only need to be unique within one outfall. Example: group [R, A,
     * B] with R checked. Checking A clears R, and the listener call for R sets its item to 0.
     * Unchecking A then leaves all three clear, so R is checked again and set to 1.
     */
    @Override
    public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
        FlowLayout checkitemGroup = (FlowLayout) checkbox.getParent();
        Outfall parent = outfallMap.get(checkitemGroup.getTag());
        Checkitem cur = parent.getCheckitemMap().get((String) checkbox.getTag());
        cur.setChecked(isChecked ? 1 : 0);
        if (isChecked) {
            if (checkitemGroup.indexOfChild(checkbox) == 0) {
                int childCount = checkitemGroup.getChildCount();
                for (int i = 1; i < childCount; i++) {
                    ((CheckBox) checkitemGroup.getChildAt(i)).setChecked(false);
                }
            } else {
                ((CheckBox) checkitemGroup.getChildAt(0)).setChecked(false);
            }
        }
        if (!isChecked) {
            int childCount = checkitemGroup.getChildCount();
            int uncheckedCount = 0;
            for (int i = 0; i < childCount; i++) {
                CheckBox cbx = (CheckBox) checkitemGroup.getChildAt(i);
                if (!cbx.isChecked()) {
                    uncheckedCount++;
                }
            }
            if (uncheckedCount == childCount) {
                ((CheckBox) checkitemGroup.getChildAt(0)).setChecked(true);
                parent.getCheckitemMap().get((String) checkitemGroup.getChildAt(0).getTag()).setChecked(1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (action != null) {
            // The id comes from the button's grandparent, not from the button's own tag, so each
            // button must sit one container below the card root.
            String outfallId = this.getOutfallId((View) v.getParent());
            switch (v.getId()) {
                case R.id.btn_event:
                    action.reportEvent(outfallId);
                    break;
                case R.id.btn_photo:
                    action.takePhoto(outfallId);
                    break;
                case R.id.btn_detail:
                    action.showDetail(outfallId);
                    break;
            }
        }
    }


    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Does nothing while adapter is null. Otherwise it asks the grid to rebind and logs the sizes
     * of both photo lists.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            Log.w("=====refresh=====",photoall.size()+"=====refresh====="+photo.size());
        }
    }

    /**
     * Copies every card's text into its outfall's content before calling toJson on each outfall. A
     * null or empty outfall list stops after the copy step.
     */
    public void brush() {
        for (Map.Entry<String, EditText> entry : editTextMap.entrySet()) {
            Outfall outfall = outfallMap.get(entry.getKey());
            if (entry.getValue() != null) {
                outfall.setContent(String.valueOf(entry.getValue().getText()));
            }
        }
        if(outfalls==null||outfalls.size()==0) {
            return;
        }
        for (Outfall outfall:outfalls) {
            outfall.toJson();
        }
    }

    /**
     * Returns the tag of the given view's parent as a string. A missing tag gives the string
     * "null" through String.valueOf.
     */
    private String getOutfallId(View view) {
        return String.valueOf(((View) view.getParent()).getTag());
    }

    /**
     * The photo list is kept as photoall. Drawing happens here, so setEditable must be called
     * before this.
     */
    public void setOutfalls(ArrayList<Outfall> outfalls,ArrayList<PhotoInfo> photo) {
        this.outfalls = outfalls;
        this.photoall=photo;
        drawOutfall();
    }

    public void setAction(OutfallAction action) {
        this.action = action;
    }

    /**
     * Callbacks for card actions. The first three receive the outfall id from the card's tag, and
     * delImage receives the grid position of the photo whose delete button was tapped.
     */
    public static interface OutfallAction {
        public void reportEvent(String outfallId);
        public void takePhoto(String outfallId);
        public void showDetail(String outfallId);
        public void delImage(int position);
    }

    /**
     * Binds a list of photos to grid cells. Each cell shows the image and, in editable mode, a
     * delete button whose tag holds the cell position.
     */
    public class GridViewAdapter extends BaseAdapter implements OnClickListener {
        private ArrayList<PhotoInfo> photo;
        public GridViewAdapter(ArrayList<PhotoInfo> photo) {
            this.photo = photo;
        }

        @Override
        public int getCount() {
            return photo.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, boxed, and not the PhotoInfo.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new cell is inflated once and keeps its views in a ViewHolder, and a recycled cell
            // reuses it. Everything that varies by position is therefore set below on every call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.imageview_cell, null);
                //获得控件对象
                holder = new ViewHolder();

                holder.mImage = (ImageView) convertView.findViewById(R.id.image_item);
                holder.ibtnDel = (ImageButton) convertView.findViewById(R.id.ibtn_del);
                holder.ibtnDel.setOnClickListener(this);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            String imageUrl=null;
            PhotoInfo pp=photo.get(position);
            if(pp.getType()==1){
            imageUrl = Config.HOST_URL_IMAGE3+ pp.getAccessoryurl();
            }
            else if(pp.getType()==0){
             imageUrl = "file://"+ pp.getAccessoryurl();
            }


             imageLoader.displayImage(imageUrl, holder.mImage);

            if (editable) {
                holder.ibtnDel.setVisibility(View.VISIBLE);
                // The tag is reset on every bind because a recycled cell may have shown another
                // position.
                holder.ibtnDel.setTag(position);
            } else {
                holder.ibtnDel.setVisibility(View.GONE);
            }
            return convertView;
        }

        //相当于Gridview的单个Item
        class ViewHolder {
            ImageView mImage;
            ImageButton ibtnDel;
        }

        /**
         * 点击事件，删除图片
         */
        @Override
        public void onClick(View v) {
            // Does nothing when no action is set. The index is the position tagged in getView.
            if(action!=null) {
                int index = (Integer) v.getTag();
                action.delImage(index);
            }

        }
    }
}
