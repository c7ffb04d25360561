/*
 * Single tag chip: inflates the tag layout into itself and shows the given name in its text view.
 */
package com.elbetra.sweekandroid.utils.customViews;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbetra.sweekandroid.R;

public class TagView extends LinearLayout {
    private String tagName;

    public TagView(Context context, String name) {

        super(context);
        // Set before init, which reads it.
        tagName = name;
        init();
    }


    private void init() {
        View view = inflate(getContext(), R.layout.tag_layout, this);

        if (view != null) {
            TextView tagNameTextView = view.findViewById(R.id.tagNameTextView);
            tagNameTextView.setText(tagName);
        }
    }
}
