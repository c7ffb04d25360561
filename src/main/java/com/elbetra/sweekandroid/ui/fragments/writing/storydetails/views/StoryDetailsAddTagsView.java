/*
 * Shows a story's tags as CreateTagView chips inside a FlowLayout. It keeps three things in step:
 * the tag strings, the chips on screen, and a map from each TagViewObj to its chip. Tags are added
 * one at a time up to ten, and an attempt past ten shows a one-button dialog instead. removeTag
 * takes out a chip by its TagViewObj, such as one carried by a DeleteTagEvent. getAllTagsString
 * and createAllTagsFromString convert between the tag list and a single string joined with ", ".
 */
package com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.utils.DialogUtils;
import com.elbetra.sweekandroid.utils.GenericTextDialogOneButton;
import com.elbetra.sweekandroid.utils.customViews.FlowLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoryDetailsAddTagsView extends LinearLayout {


    /**
     * Tag strings in display order. A list passed to the second constructor is stored as is, not
     * copied, and addTag and removeTag change it in place.
     */
    private List<String> tags = new ArrayList<>();
    private FlowLayout container;
    private Context context;
    /**
     * The map lookup relies on TagViewObj's equals and hashCode, so removeTag must be given an
     * object that matches the one stored here.
     */
    private Map<TagViewObj, CreateTagView> tagViews = new HashMap<>();
    private String tagsString = "";
    private GenericTextDialogOneButton dialogOneButton;

    public StoryDetailsAddTagsView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public StoryDetailsAddTagsView(Context context, List<String> tags) {
        super(context);
        this.context = context;
        this.tags = tags;
        init();
    }

    private void init() {
        View view = inflate(getContext(), R.layout.tags_container_layout, this);
        container = (FlowLayout) view.findViewById(R.id.tags_container);

        // Tags passed in at construction get ids equal to their index, starting at 0.
        if (tags != null && !tags.isEmpty()) {
            for (int i = 0; i < tags.size(); i++) {
                TagViewObj tagViewObj = new TagViewObj(i, tags.get(i));
                CreateTagView tagView = new CreateTagView(context, tagViewObj);
                container.addView(tagView);
                tagViews.put(tagViewObj, tagView);
            }
        }
    }

    //returns if Tag has been added successfully
    public boolean addTag(String tag) {
        // At most ten tags are kept; the eleventh attempt shows the dialog and returns false. A
        // tag added here gets id size + 1, so the first tag added to an empty view gets id 1.
        if (tags.size() < 10) {
            TagViewObj tagViewObj = new TagViewObj(tags.size() + 1, tag);
            CreateTagView tagView = new CreateTagView(context, tagViewObj);
            container.addView(tagView);
            tagViews.put(tagViewObj, tagView);

            tags.add(tag);
            return true;
        } else {
            // The context is cast to FragmentActivity, so this view must be created with a
            // FragmentActivity to reach this branch.
            dialogOneButton = DialogUtils.getInstance().showOneButtonDialog(new WeakReference<FragmentActivity>((FragmentActivity) context), onDialogButtonClickListener, R.string.ok, R.string.more_than_10_tags_dialog_text);
        }

        return false;
    }

    public void removeTag(TagViewObj tagViewObj) {
        CreateTagView tv = tagViews.get(tagViewObj);
        container.removeView(tv);
        // List.remove(Object) drops the first equal string, so with duplicate tag names the
        // earliest one leaves the list.
        tags.remove(tagViewObj.getTagName());
    }

    private View.OnClickListener onDialogButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks for null in case no dialog has been shown yet.
            if (dialogOneButton != null) {
                dialogOneButton.dismiss();
            }
        }
    };

    public String getAllTagsString() {
        // An empty list returns null rather than an empty string.
        if (tags != null && tags.size() == 0) {
            return null;
        } else {
            tagsString = "";
            // Joins the tags with ", ", so the tags [a, b] give "a, b".
            for (int i = 0; i < tags.size(); i++) {
                if (i != 0) {
                    tagsString = tagsString + ", ";
                }

                tagsString = tagsString + tags.get(i);
            }
        }

        return tagsString;
    }


    /**
     * A null or empty string adds nothing. Each piece goes through addTag, so the ten-tag cap
     * applies, and every piece past the cap shows the dialog again.
     */
    public void createAllTagsFromString(String string) {
        if (string != null && !string.isEmpty()) {
            String[] tagsArray = string.split(", ");
            for (String tag : tagsArray) {
                this.addTag(tag);
            }
        }
    }
}
