/*
 * Shows the entries of a string array resource in a Spinner. getView styles the closed spinner's
 * selected row as a large white toolbar title, and getDropDownView uses the platform's plain
 * drop-down row. Both reuse a given TextView or inflate a stock platform layout, and both read
 * their text through getItem, so an out-of-range position gets null text.
 */
package com.elbetra.sweekandroid.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.elbetra.sweekandroid.R;

import java.util.Arrays;
import java.util.List;

/**
 * Adapter of a toolbar title spinner whose entries are a string array resource (e.g. the
 * notification filters). The closed spinner shows the chosen entry as the toolbar title.
 */
public class TitleSpinnerAdapter extends BaseAdapter {

    private final List<String> titles;
    private final Context context;

    public TitleSpinnerAdapter(int titlesArrayResId, Context context) {
        this.context = context;
        // Arrays.asList gives a fixed-size list backed by the resource array, so entries cannot be
        // added or removed after construction.
        this.titles = Arrays.asList(context.getResources().getStringArray(titlesArrayResId));
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public String getItem(int position) {
        return position >= 0 && position < titles.size() ? titles.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position is also the id, so an id names the same entry only while the array order
        // stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView titleView = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false));
        // The style is applied on every call, not only after inflating, so a reused convertView
        // also gets the title look. The colour is set after the appearance so white overrides any
        // colour the style carries.
        TextViewCompat.setTextAppearance(titleView, R.style.ToolbarTitleLargeTextAppearance);
        titleView.setTextColor(Color.WHITE);
        titleView.setText(getItem(position));
        return titleView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView itemView = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false));
        itemView.setText(getItem(position));
        return itemView;
    }
}
