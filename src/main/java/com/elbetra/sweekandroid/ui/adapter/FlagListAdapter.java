/*
 * Copies the given reasons into its own list; the FlagItem objects themselves are shared with the
 * caller. Because of that, ticking a row changes the same items the screen holds. The
 * constructor's flag picks the platform multiple-choice row or the plain one. Only the
 * multiple-choice rows are clickable, and each click posts the toggled item on the default
 * EventBus.
 */
package com.elbetra.sweekandroid.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elbetra.sweekandroid.eventbus.FlagItemSelected;
import com.elbetra.sweekandroid.ui.fragments.flagging.objects.FlagItem;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * List of flag (report) reasons. When selectable, each reason can be ticked or unticked and
 * a {@link FlagItemSelected} event tells the screen; otherwise the reasons are only listed
 * (the chosen ones, on the details screen).
 */
public class FlagListAdapter<T> extends RecyclerView.Adapter<FlagListAdapter.ViewHolder> {

    /**
     * A new list, but its elements are the caller's FlagItem instances, so selection changes are
     * visible to the caller.
     */
    private final List<FlagItem> flagItems = new ArrayList<>();
    /**
     * Fixed per adapter, so every row uses the same layout; the CheckedTextView casts depend on
     * this.
     */
    private final boolean isSelectable;

    public FlagListAdapter(List<? extends FlagItem> flagItems, boolean isSelectable) {
        if (flagItems != null) {
            this.flagItems.addAll(flagItems);
        }
        this.isSelectable = isSelectable;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // In the multiple-choice layout, text1 is a CheckedTextView; in the plain layout it is a
        // TextView.
        View view = LayoutInflater.from(parent.getContext()).inflate(isSelectable
                ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final FlagItem flagItem = flagItems.get(position);
        holder.titleView.setText(flagItem.getItemTitleResId());
        if (isSelectable) {
            ((CheckedTextView) holder.titleView).setChecked(flagItem.isSelected());
            holder.itemView.setOnClickListener(v -> {
                // The item is toggled before the view and the event, so both see the new state.
                flagItem.setSelected(!flagItem.isSelected());
                ((CheckedTextView) holder.titleView).setChecked(flagItem.isSelected());
                EventBus.getDefault().post(new FlagItemSelected(flagItem));
            });
        } else {
            // Clears any listener, so rows in a read-only list do nothing when tapped.
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return flagItems.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;

        ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(android.R.id.text1);
        }
    }
}
