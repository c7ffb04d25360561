/*
 * Builds its list once in the constructor and never changes it afterwards. The list starts with a
 * title entry and is followed by a sorted copy of the given categories. getView draws the closed
 * spinner in the large white toolbar style, while getDropDownView uses the plain platform
 * drop-down row.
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
import com.elbetra.sweekandroid.datamodels.Category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter of the toolbar's title spinner on the explore screen: first the screen's title, which
 * stands for all categories (a category with id NO_CATEGORY_ID), then the categories by name.
 * The closed spinner shows the chosen entry as the toolbar title.
 */
public class CategoriesSpinnerAdapter extends BaseAdapter {

    /**
     * Index 0 always holds the title entry, so the count is at least 1, even for null input.
     */
    private final List<Category> categories = new ArrayList<>();
    private final Context context;

    public CategoriesSpinnerAdapter(List<Category> categories, Context context, int titleResId) {
        this.context = context;
        this.categories.add(new Category(Category.NO_CATEGORY_ID, context.getString(titleResId)));
        if (categories != null) {
            // Sorting a copy leaves the caller's list in its order; Collections.sort uses
            // Category's natural ordering.
            List<Category> sortedCategories = new ArrayList<>(categories);
            Collections.sort(sortedCategories);
            this.categories.addAll(sortedCategories);
        }
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Category getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        return position >= 0 && position < categories.size() ? categories.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        Category category = getItem(position);
        // Example: position 0 gives NO_CATEGORY_ID. The position itself is returned only for
        // positions outside the list.
        return category != null ? category.getId() : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView titleView = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false));
        // Re-applied on every bind, because a recycled view may come in unstyled. The white colour
        // is set after it, since a text appearance can carry its own colour.
        TextViewCompat.setTextAppearance(titleView, R.style.ToolbarTitleLargeTextAppearance);
        titleView.setTextColor(Color.WHITE);
        // Valid only for positions below getCount; getItem returns null outside that range.
        titleView.setText(getItem(position).getName());
        return titleView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView itemView = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false));
        itemView.setText(getItem(position).getName());
        return itemView;
    }
}
