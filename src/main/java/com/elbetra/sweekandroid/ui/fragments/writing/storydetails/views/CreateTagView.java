/*
 * Shows one tag as a text label whose right-hand compound drawable acts as a delete button. The
 * label text comes from the TagViewObj. A press on that drawable posts a DeleteTagEvent carrying
 * the same TagViewObj on the default EventBus, and a subscriber can use it to remove the tag.
 */
package com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.eventbus.DeleteTagEvent;

import org.greenrobot.eventbus.EventBus;

public class CreateTagView extends LinearLayout {

    private TagViewObj tagViewObj;

    public CreateTagView(Context context, TagViewObj tagViewObj) {
        super(context);
        this.tagViewObj = tagViewObj;
        init();
    }

    private void init() {
        View view = inflate(getContext(), R.layout.add_tag_layout, this);
        if (view != null) {

            final TextView tagNameTextView = (TextView) view.findViewById(R.id.tagNameTextView);
            tagNameTextView.setText(tagViewObj.getTagName());
            tagNameTextView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Index 2 is the right drawable, because getCompoundDrawables() returns the
                    // drawables in the order left, top, right, bottom.
                    final int DRAWABLE_RIGHT = 2;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // The press counts as a delete only if its x lies within the right
                        // drawable's width, measured in from the label's right edge. For example,
                        // a width of 200 and a drawable 40 wide means x >= 160.
                        if (event.getX() >= (tagNameTextView.getWidth() - tagNameTextView.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {

                            // Returning true consumes the touch, so the press does not also act as
                            // an ordinary touch on the label.
                            EventBus.getDefault().post(new DeleteTagEvent(tagViewObj));

                            return true;
                        }
                    }
                    // Any other touch is left unconsumed and goes on to normal handling.
                    return false;
                }
            });

        }

    }

}
