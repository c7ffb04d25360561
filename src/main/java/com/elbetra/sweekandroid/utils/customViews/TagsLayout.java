/*
 * Shows a list of tags as chips inside a FlowLayout; tapping a chip opens TagStoriesActivity for
 * that tag when a network connection is available.
 */
package com.elbetra.sweekandroid.utils.customViews;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.ui.activities.reading.tag.TagStoriesActivity;
import com.elbetra.sweekandroid.utils.AppUtils;

import java.util.List;

public class TagsLayout extends LinearLayout{

    private List<String> tags;
    private Context context;

    public TagsLayout(Context context, List<String> tags) {
        super(context);
        this.context = context;
        this.tags = tags;
        init();
    }
    
    private void init() {
        View view = inflate(getContext(), R.layout.tags_container_layout, this);
        FlowLayout tagsContainer = view.findViewById(R.id.tags_container);
        // Chips are added in list order; an empty list leaves the container empty, and a null list
        // fails here with a NullPointerException.
        for(final String tag : tags){


                TagView valToAdd = new TagView(context, tag);
                tagsContainer.addView(valToAdd);
                valToAdd.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without a connection the tap does nothing; the tag travels to the
                        // activity in the TAG_KEYWORD extra.
                        if (AppUtils.haveNetworkConnection(context)) {
                            Intent intent = new Intent(getContext(), TagStoriesActivity.class);
                            intent.putExtra("TAG_KEYWORD", tag);
                            context.startActivity(intent);
                        }
                    }
                });

        }


    }
}
