/*
 * Copies the chapters once in the constructor and shows them numbered by position. The chapter
 * being read is identified by a server id and device pair and is drawn bold and coloured. Tapping
 * a row posts that chapter's pair on the default EventBus, but only when both values are present.
 */
package com.elbetra.sweekandroid.ui.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.eventbus.ShowChapterInfoEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The table of contents: the story's chapters in order, numbered, with the chapter being read
 * highlighted. Tapping a chapter posts a {@link ShowChapterInfoEvent} to open it.
 */
public class TOCListAdapter extends RecyclerView.Adapter<TOCListAdapter.ViewHolder> {

    private final List<Chapter> chapters = new ArrayList<>();
    /**
     * Both this and the device must be non-null for any row to be highlighted.
     */
    private final Integer currentChapterId;
    private final Long currentChapterDevice;

    public TOCListAdapter(List<Chapter> chapters, Integer currentChapterId, Long currentChapterDevice) {
        if (chapters != null) {
            this.chapters.addAll(chapters);
        }
        this.currentChapterId = currentChapterId;
        this.currentChapterDevice = currentChapterDevice;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Chapter chapter = chapters.get(position);
        // A null or blank title shows the untitled string; any other title is shown untrimmed.
        String title = chapter.getTitle() != null && !chapter.getTitle().trim().isEmpty()
                ? chapter.getTitle()
                : holder.itemView.getContext().getString(R.string.untitled_chapter);
        // Example: position 0 with title "Intro" shows "1. Intro".
        holder.titleView.setText((position + 1) + ". " + title);

        // Example: with a current pair (5, 42), only the chapter whose server id equals 5 and
        // whose device equals 42 is highlighted.
        boolean isCurrent = currentChapterId != null && currentChapterDevice != null
                && currentChapterId.equals(chapter.getServerId())
                && currentChapterDevice.equals(chapter.getDevice());
        // Typeface and colour are set in both cases, so a recycled row never keeps the highlight.
        holder.titleView.setTypeface(null, isCurrent ? Typeface.BOLD : Typeface.NORMAL);
        holder.titleView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                isCurrent ? R.color.actionBarColor : R.color.chapter_content_text_color));
        // The activated state lets state-based backgrounds mark the current row.
        holder.itemView.setActivated(isCurrent);

        holder.itemView.setOnClickListener(v -> {
            // Chapters lacking a server id or a device ignore taps.
            if (chapter.getServerId() != null && chapter.getDevice() != null) {
                EventBus.getDefault().post(new ShowChapterInfoEvent(chapter.getServerId(), chapter.getDevice()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;

        ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(android.R.id.text1);
        }
    }
}
