/*
 * Shows languages by name as plain text rows and, when one is tapped, posts a SelectedFieldValue
 * holding that language and the adapter's field type on the default EventBus, so whoever
 * subscribes knows which field was chosen for. The row list is filled once in the constructor and
 * not changed later.
 */
package com.elbetra.sweekandroid.ui.fragments.writing.storydetails.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elbetra.sweekandroid.datamodels.Language;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.FieldType;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.SelectedFieldValue;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * List of languages to choose from for a field (story language, reading language, language
 * filter): tapping one posts it as a {@link SelectedFieldValue} of that field.
 */
public class LanguageListAdapter extends RecyclerView.Adapter<LanguageListAdapter.ViewHolder> {

    /**
     * Holds its own list, filled from the constructor argument; passing null simply gives an
     * adapter with no rows.
     */
    private final List<Language> languages = new ArrayList<>();
    private final FieldType fieldType;

    public LanguageListAdapter(List<Language> languages, FieldType fieldType) {
        if (languages != null) {
            this.languages.addAll(languages);
        }
        this.fieldType = fieldType;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the platform's simple one-line item; its text view carries the id text1 found
        // in ViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Language language = languages.get(position);
        holder.nameView.setText(language.getLanguageName());
        // Setting the listener on each bind keeps recycled rows correct: a reused row posts the
        // language now bound to it.
        holder.itemView.setOnClickListener(v ->
                EventBus.getDefault().post(new SelectedFieldValue(fieldType, language)));
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(android.R.id.text1);
        }
    }
}
