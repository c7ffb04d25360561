/*
 * Shows categories as plain text rows and, when one is tapped, posts a SelectedFieldValue pairing
 * that category with the adapter's field type on the default EventBus, so a subscriber can tell
 * which field the choice belongs to. The adapter keeps its own list, filled once at construction
 * and never changed afterwards.
 */
package com.elbetra.sweekandroid.ui.fragments.writing.storydetails.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elbetra.sweekandroid.datamodels.Category;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.FieldType;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.SelectedFieldValue;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * List of categories to choose from for a field (a story's first or second category): tapping
 * one posts it as a {@link SelectedFieldValue} of that field.
 */
public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.ViewHolder> {

    /**
     * Filled from the constructor's list; a null list leaves it empty, which gives zero rows.
     */
    private final List<Category> categories = new ArrayList<>();
    private final FieldType fieldType;

    public CategoryListAdapter(List<Category> categories, FieldType fieldType) {
        if (categories != null) {
            this.categories.addAll(categories);
        }
        this.fieldType = fieldType;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the platform's single-line list item, whose text view has the id text1 that
        // ViewHolder looks up.
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Category category = categories.get(position);
        holder.nameView.setText(category.getName());
        // The listener is replaced on every bind, so a recycled row posts the category at its
        // current position, not one it showed earlier.
        holder.itemView.setOnClickListener(v ->
                EventBus.getDefault().post(new SelectedFieldValue(fieldType, category)));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(android.R.id.text1);
        }
    }
}
