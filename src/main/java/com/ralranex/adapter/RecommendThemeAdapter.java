/*
 * Shows each recommended theme as a plain text row with its name; tapping a row opens the store
 * details page for that theme's package through AppUtils.openMarket.
 */
package com.ralranex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralranex.bean.CheckLauncherBean.DataBean.ResultBean.ThemeRecommendBean;
import com.ralranex.util.AppUtils;

import java.util.List;

public class RecommendThemeAdapter extends ArrayAdapter<ThemeRecommendBean> {
    public RecommendThemeAdapter(Context context, List<ThemeRecommendBean> themes) {
        // Resource id 0 is passed because getView below builds its own views instead of inflating
        // a layout.
        super(context, 0, themes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = new TextView(getContext());
        ThemeRecommendBean theme = getItem(position);
        view.setText(theme.name);
        view.setOnClickListener(v -> AppUtils.openMarket(getContext(), "market://details?id=" + theme.packageName));
        return view;
    }
}
