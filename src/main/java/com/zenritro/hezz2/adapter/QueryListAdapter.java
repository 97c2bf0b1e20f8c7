/*
 * Builds water-quality rows for a list of Section records: each row shows the region, the name, a
 * level icon and four readings (DO, COD, NH, TP) looked up by section id in four caller-supplied
 * maps. Each reading cell is coloured by fixed bands that map the value onto the same six quality
 * colours. When the readings are not available, the row falls back to zeros with fixed colours.
 * The data list and context come from BaseDataAdapter through mData and mContext, and rows are
 * recycled through a ViewHolder stored as the view's tag.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.Global;
import com.zenritro.hezz2.entity.Section;

import java.util.HashMap;
import java.util.List;

public class QueryListAdapter extends BaseDataAdapter<Section> {

    /**
     * Each map is keyed by section id and holds one reading per section. The constructor keeps the
     * caller's map objects, so entries the caller adds later are seen on the next bind.
     */
    private HashMap<String, Float> codMap;
    private HashMap<String, Float> doMap;
    private HashMap<String, Float> nhMap;
    private HashMap<String, Float> tpMap;

    /**
     * Maps are taken in the order DO, COD, NH, TP, which differs from the field order; passing two
     * of them swapped would show and colour the wrong reading.
     */
    public QueryListAdapter(Context context, List<Section> data, HashMap<String, Float> doMap, HashMap<String,
            Float> codMap, HashMap<String,
            Float> nhMap, HashMap<String,
            Float> tpMap) {
        super(context, data);
        this.doMap = doMap;
        this.codMap = codMap;
        this.nhMap = nhMap;
        this.tpMap = tpMap;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_quality, null);
            viewHolder.tvRiverName = (TextView) view.findViewById(R.id.qality_name);
            viewHolder.tvArea = (TextView) view.findViewById(R.id.qality_area);
            viewHolder.tvDo = (TextView) view.findViewById(R.id.tv_do);
            viewHolder.tvCod = (TextView) view.findViewById(R.id.tv_cod);
            viewHolder.tvNH = (TextView) view.findViewById(R.id.tv_nh);
            viewHolder.tvTP = (TextView) view.findViewById(R.id.tv_tp);
            viewHolder.ivLevel = (ImageView) view.findViewById(R.id.iv_waterlevel);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The row's position is stored on the title view and read back below as part of the
        // readings condition.
        viewHolder.tvRiverName.setTag(position);
        final Section section = mData.get(position);

        viewHolder.tvArea.setText(section.getRegion());
        viewHolder.tvRiverName.setText(section.getName());

        // The level icon is chosen by comparing the section's water level with the six entries of
        // Global.WATER_LEVEL in order. The first match picks its drawable, and if none matches, no
        // background is set in this bind.
        if (section.getWaterLevel().equals(Global.WATER_LEVEL[0])){
            viewHolder.ivLevel.setBackgroundResource(R.drawable.quality_one);
        }else if (section.getWaterLevel().equals(Global.WATER_LEVEL[1])){
            viewHolder.ivLevel.setBackgroundResource(R.drawable.quality_two);
        }else if (section.getWaterLevel().equals(Global.WATER_LEVEL[2])){
            viewHolder.ivLevel.setBackgroundResource(R.drawable.quality_third);
        }else if (section.getWaterLevel().equals(Global.WATER_LEVEL[3])){
            viewHolder.ivLevel.setBackgroundResource(R.drawable.quality_for);
        }else if (section.getWaterLevel().equals(Global.WATER_LEVEL[4])){
            viewHolder.ivLevel.setBackgroundResource(R.drawable.quality_fif);
        }else if (section.getWaterLevel().equals(Global.WATER_LEVEL[5])){
            viewHolder.ivLevel.setBackgroundResource(R.drawable.quality_six);
        }
        int tag = (int) viewHolder.tvRiverName.getTag();

        // Real readings are shown only when all four maps have entries and doMap contains this
        // section's id; otherwise the else branch shows placeholders.
        if (doMap.size() > 0 && codMap.size() > 0 && nhMap.size() > 0 && tpMap.size() > 0
                && doMap.containsKey(section.getId()) && tag == position) {
            viewHolder.tvDo.setText(String.valueOf(doMap.get(section.getId())));
            viewHolder.tvCod.setText(String.valueOf(codMap.get(section.getId())));
            viewHolder.tvNH.setText(String.valueOf(nhMap.get(section.getId())));
            viewHolder.tvTP.setText(String.valueOf(tpMap.get(section.getId())));

            // The Float values are unboxed to float for the band comparisons below.
            float DO_rvule = doMap.get(section.getId());
            float COD_rvule = codMap.get(section.getId());
            float NH_rvule = nhMap.get(section.getId());
            float TP_rvule = tpMap.get(section.getId());
            // DO bands run the other way from the other three, since a higher value is better. For
            // example, 5.8 is below 6 but at least 5, so it gets water_quality_third, while 1.5
            // falls through to water_quality_six.
            if (DO_rvule >= 7.5) {
                viewHolder.tvDo.setBackgroundColor(viewHolder.tvArea.getResources().getColor(R.color.water_quality_one));
            } else if (DO_rvule >= 6 && DO_rvule < 7.5) {
                viewHolder.tvDo.setBackgroundColor(viewHolder.tvArea.getResources().getColor(R.color.water_quality_two));
            } else if (DO_rvule >= 5 && DO_rvule < 6) {
                viewHolder.tvDo.setBackgroundColor(viewHolder.tvArea.getResources().getColor(R.color.water_quality_third));
            } else if (DO_rvule >= 3 && DO_rvule < 5) {
                viewHolder.tvDo.setBackgroundColor(viewHolder.tvArea.getResources().getColor(R.color.water_quality_four));
            } else if (DO_rvule >= 2 && DO_rvule < 3) {
                viewHolder.tvDo.setBackgroundColor(viewHolder.tvArea.getResources().getColor(R.color.water_quality_fif));
            } else {
                viewHolder.tvDo.setBackgroundColor(viewHolder.tvArea.getResources().getColor(R.color.water_quality_six));
            }

            // COD bands include their upper bounds: 2, 4, 6, 10 and 15. For example, 8.0 is above
            // 6 and at most 10, so it gets water_quality_four, and anything above 15 gets
            // water_quality_six.
            if (COD_rvule <= 2) {
                viewHolder.tvCod.setBackgroundColor(viewHolder.tvArea.getResources().getColor(R.color.water_quality_one));
            } else if (COD_rvule > 2 && COD_rvule <= 4) {
                viewHolder.tvCod.setBackgroundColor(viewHolder.tvArea.getResources().getColor(R.color.water_quality_two));
            } else if (COD_rvule > 4 && COD_rvule <= 6) {
                viewHolder.tvCod.setBackgroundColor(viewHolder.tvArea.getResources().getColor(R.color.water_quality_third));
            } else if (COD_rvule > 6 && COD_rvule <= 10) {
                viewHolder.tvCod.setBackgroundColor(viewHolder.tvArea.getResources().getColor(R.color.water_quality_four));
            } else if (COD_rvule > 10 && COD_rvule <= 15) {
                viewHolder.tvCod.setBackgroundColor(viewHolder.tvArea.getResources().getColor(R.color.water_quality_fif));
            } else {
                viewHolder.tvCod.setBackgroundColor(viewHolder.tvArea.getResources().getColor(R.color.water_quality_six));
            }

            // NH bands use the upper bounds 0.15, 0.5, 1.0, 1.5 and 2.0. For example, 0.6 lands in
            // the third band.
            if (NH_rvule <= 0.15) {
                viewHolder.tvNH.setBackgroundColor(viewHolder.tvArea.getResources().getColor(R.color.water_quality_one));
            } else if (NH_rvule > 0.15 && NH_rvule <= 0.5) {
                viewHolder.tvNH.setBackgroundColor(viewHolder.tvArea.getResources().getColor(R.color.water_quality_two));
            } else if (NH_rvule > 0.5 && NH_rvule <= 1.0) {
                viewHolder.tvNH.setBackgroundColor(viewHolder.tvArea.getResources().getColor(R.color.water_quality_third));
            } else if (NH_rvule > 1.0 && NH_rvule <= 1.5) {
                viewHolder.tvNH.setBackgroundColor(viewHolder.tvArea.getResources().getColor(R.color.water_quality_four));
            } else if (NH_rvule > 1.5 && NH_rvule <= 2.0) {
                viewHolder.tvNH.setBackgroundColor(viewHolder.tvArea.getResources().getColor(R.color.water_quality_fif));
            } else {
                viewHolder.tvNH.setBackgroundColor(viewHolder.tvArea.getResources().getColor(R.color.water_quality_six));
            }

            // TP bands use the upper bounds 0.02, 0.1, 0.2, 0.3 and 0.4. For example, 0.25 lands
            // in the fourth band and 0.5 in the sixth.
            if (TP_rvule <= 0.02) {
                viewHolder.tvTP.setBackgroundColor(viewHolder.tvArea.getResources().getColor(R.color.water_quality_one));
            } else if (TP_rvule > 0.02 && TP_rvule <= 0.1) {
                viewHolder.tvTP.setBackgroundColor(viewHolder.tvArea.getResources().getColor(R.color.water_quality_two));
            } else if (TP_rvule > 0.1 && TP_rvule <= 0.2) {
                viewHolder.tvTP.setBackgroundColor(viewHolder.tvArea.getResources().getColor(R.color.water_quality_third));
            } else if (TP_rvule > 0.2 && TP_rvule <= 0.3) {
                viewHolder.tvTP.setBackgroundColor(viewHolder.tvArea.getResources().getColor(R.color.water_quality_four));
            } else if (TP_rvule > 0.3 && TP_rvule <= 0.4) {
                viewHolder.tvTP.setBackgroundColor(viewHolder.tvArea.getResources().getColor(R.color.water_quality_fif));
            } else {
                viewHolder.tvTP.setBackgroundColor(viewHolder.tvArea.getResources().getColor(R.color.water_quality_six));
            }
        } else {
            // Each cell shows "0.0". The colours match what a reading of zero would get from the
            // bands above: zero DO is below 2 and so gets the sixth colour, while zero COD, NH and
            // TP fall in the first band.
            viewHolder.tvDo.setText(String.valueOf(0.0));
            viewHolder.tvCod.setText(String.valueOf(0.0));
            viewHolder.tvNH.setText(String.valueOf(0.0));
            viewHolder.tvTP.setText(String.valueOf(0.0));

            viewHolder.tvDo.setBackgroundColor(viewHolder.tvArea.getResources().getColor(R.color.water_quality_six));
            viewHolder.tvCod.setBackgroundColor(viewHolder.tvArea.getResources().getColor(R.color.water_quality_one));
            viewHolder.tvNH.setBackgroundColor(viewHolder.tvArea.getResources().getColor(R.color.water_quality_one));
            viewHolder.tvTP.setBackgroundColor(viewHolder.tvArea.getResources().getColor(R.color.water_quality_one));
        }
        return view;
    }

    /**
     * Holds the seven looked-up child views of one row, so a recycled view can be rebound without
     * findViewById.
     */
    static class ViewHolder {
        TextView tvRiverName;
        TextView tvArea;
        TextView tvDo;
        TextView tvCod;
        TextView tvNH;
        TextView tvTP;
        ImageView ivLevel;
    }
}
