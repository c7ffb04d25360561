/*
 * Supplies the navigation drawer's rows from a list of navigation items, choosing a layout by each
 * item's type code. Codes 0 to 3 select one of four row layouts, each bound through a
 * ViewHolderNormal kept in the row view's tag so that recycled views skip the id lookups. Code 4
 * yields a bare divider. The adapter reports five view types, so the list reuses a view only for
 * rows of the same type.
 */
package com.elbetra.sweekandroid.ui.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elbetra.sweekandroid.R;

import java.util.List;

public class NavigationDrawerAdapter extends ArrayAdapter<NavigationItem> {

    /**
     * Must cover every item type code, since the list expects getItemViewType to return 0 to 4.
     */
    private final int typeCount = 5;

    /**
     * Counts, types and rows are all read from this list.
     */
    private List<NavigationItem> navigationItems;
    private LayoutInflater inflater;

    public NavigationDrawerAdapter(Context context, int resourceId,
            List<NavigationItem> navigationItems) {
        super(context, resourceId, navigationItems);
        this.navigationItems = navigationItems;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return navigationItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return navigationItems.get(position).getItemType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolderNormal holder = null;
        final int viewType = getItemViewType(position);

        // divider rows have no holder
        if (getItemViewType(position) == 4) {
            if (view == null) {
                view = inflater
                        .inflate(R.layout.navigation_drawer_divider, parent, false);
            }
            return view;
        }

        // For the other row types, a recycled view of the same type already carries its holder in
        // the tag; otherwise the layout is inflated and a new holder is tagged onto it.
        if (viewType == 1) {
            if (convertView == null) {
                view = inflater.inflate(R.layout.drawer_first_item, parent, false);
                holder = new ViewHolderNormal(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolderNormal) view.getTag();
            }
        }

        if (viewType == 0) {
            if (convertView == null) {
                view = inflater.inflate(R.layout.drawer_list_row, parent, false);
                holder = new ViewHolderNormal(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolderNormal) view.getTag();
            }
        }

        if (viewType == 2) {
            if (convertView == null) {
                view = inflater
                        .inflate(R.layout.drawer_footer_first_list_row, parent, false);
                holder = new ViewHolderNormal(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolderNormal) view.getTag();
            }
        }

        if (viewType == 3) {
            if (convertView == null) {
                view = inflater.inflate(R.layout.drawer_footer_list_row, parent, false);
                holder = new ViewHolderNormal(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolderNormal) view.getTag();
            }
        }

        NavigationItem item = navigationItems.get(position);

        // For example, an item of type 2 gets the footer-first row layout, then this name and icon
        // resource.
        holder.itemName.setText(item.getItemName());
        holder.itemIcon.setImageResource(item.getItemIcon());
        return view;

    }

    @Override
    public int getViewTypeCount() {
        return typeCount;
    }

    /**
     * Caches the name and icon views that ButterKnife finds, so getView can set them without
     * further lookups.
     */
    class ViewHolderNormal {

        @BindView(R.id.item_name)
        TextView itemName;

        @BindView(R.id.item_icon)
        ImageView itemIcon;

        public ViewHolderNormal(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
