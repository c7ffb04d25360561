/*
 * Lets the user build a list of tags for a story and returns the result over the default EventBus.
 * On a fresh start the arguments' "TAGS_KEY" string seeds the tags; after recreation the saved
 * state bundle takes its place. From then on a StoryDetailsAddTagsView holds the live tags. A tag
 * is added when the keyboard's done action passes validation, and removed on a DeleteTagEvent. On
 * back press the joined string is posted as a TAGS SelectedFieldValue and the activity finishes,
 * and the fragment stays registered on the bus from onCreate to onDestroy.
 */
package com.elbetra.sweekandroid.ui.fragments.writing.storydetails;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.eventbus.DeleteTagEvent;
import com.elbetra.sweekandroid.eventbus.LoggedOutEvent;
import com.elbetra.sweekandroid.eventbus.StoryDetailsBackPressed;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.FieldType;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.SelectedFieldValue;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.StoryDetailsAddTagsView;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.DialogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AddTagsFragment extends BaseFragment
{
    @BindView(R.id.input_layout_tag_title)
    TextInputLayout input_layout_tag_title;

    @BindView(R.id.tag_name_text_view)
    EditText tagNameTextView;

    @BindView(R.id.tagsContainer)
    LinearLayout tagsContainer;

    /**
     * Created anew in each onCreateView and placed in tagsContainer; it is null until then, which
     * is why the delete handler and the editor listener check it before use.
     */
    private StoryDetailsAddTagsView tagsLayout;

    private Unbinder unbinder;

    /**
     * Taken from the arguments in onCreate and rewritten when state is saved or restored; it only
     * seeds tagsLayout, and the posted result is read from tagsLayout instead.
     */
    private String tagsString = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Registration happens before any view exists, so events can arrive while tagsLayout is
        // still null; onDestroy unregisters.
        EventBus.getDefault().register(this);

        if (getArguments() != null)
        {
            if (getArguments().containsKey("TAGS_KEY"))
            {
                tagsString = getArguments().getString("TAGS_KEY");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        // Clearing the container leaves tagsLayout as its only child, whatever the layout inflated
        // into it.
        tagsContainer.removeAllViews();

        tagsLayout = new StoryDetailsAddTagsView(getContext());
        tagsContainer.addView(tagsLayout);

        tagNameTextView.setOnEditorActionListener(onEnterPressedListener);
        tagNameTextView.addTextChangedListener(onTextChangedListener);

        // A saved bundle wins over the arguments, so tags edited before recreation are not
        // replaced by the original list; a bundle without the key shows no tags at all.
        if (savedInstanceState != null)
        {
            retrieveDataFromBundle(savedInstanceState);
        } else
        {
            if (tagsString != null && !tagsString.isEmpty())
            {
                this.tagsLayout.createAllTagsFromString(tagsString);
            }
        }

        // The error always starts hidden, including after a restore.
        input_layout_tag_title.setErrorEnabled(false);
        input_layout_tag_title.setError(null);

        return view;
    }

    @Subscribe
    public void onEvent(DeleteTagEvent event)
    {
        // Events for a null tag, or ones arriving before the view is created, are ignored.
        if (event.getTag() != null && tagsLayout != null)
        {
            tagsLayout.removeTag(event.getTag());
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.add_tags_layout;
    }

    @Override
    protected void viewCreated(View view)
    {

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    @Subscribe
    public void onEvent(StoryDetailsBackPressed event)
    {
        onBackPressed();
    }

    /**
     * Posts the layout's current string, or an empty string when that is null, so receivers always
     * get a non-null value; tagsLayout is used without a check, so onCreateView must have run
     * first.
     */
    public void onBackPressed()
    {
        String tagsStr = tagsLayout.getAllTagsString();

        if (tagsStr != null)
        {
            EventBus.getDefault().post(new SelectedFieldValue(FieldType.TAGS, tagsStr));
        } else
        {
            EventBus.getDefault().post(new SelectedFieldValue(FieldType.TAGS, ""));
        }

        // Without an attached activity the value is still posted, but nothing is closed.
        if (getActivity() != null)
        {
            AppUtils.hideKeyboard(getActivity());
            getActivity().finish();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Any dialog shown through DialogUtils is dismissed before the state is written.
        DialogUtils.getInstance().hideDialog();
        super.onSaveInstanceState(outState);
        saveDataToBundle(outState);
    }

    private void saveDataToBundle(Bundle outState)
    {
        // Refreshes tagsString from the live view; if the view was never created, the last
        // argument or restored string is saved instead.
        if (tagsLayout != null)
        {
            tagsString = tagsLayout.getAllTagsString();
        }

        // A null or empty string is not stored, so a later restore shows no tags rather than
        // falling back to the arguments.
        if (tagsString != null && !tagsString.isEmpty())
        {
            outState.putString("TAGS_KEY", tagsString);
        }

        AppUtils.hideKeyboard(getActivity());
    }

    private void retrieveDataFromBundle(Bundle savedInstanceState)
    {
        if (savedInstanceState.containsKey("TAGS_KEY"))
        {
            tagsString = savedInstanceState.getString("TAGS_KEY");

            if (tagsString != null && !tagsString.isEmpty())
            {
                this.tagsLayout.createAllTagsFromString(tagsString);
            }
        }
    }

    /**
     * Acts only when no KeyEvent comes with the call and the action is IME_ACTION_DONE; every
     * other action is swallowed without adding anything.
     */
    private TextView.OnEditorActionListener onEnterPressedListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            if (event == null)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE && tagsLayout != null && dataIsValid())
                {
                    // The untrimmed text is passed on although validation trims it; the field is
                    // cleared only when addTag reports success, so a rejected tag stays in the
                    // field for editing.
                    boolean wasAdded = tagsLayout.addTag(tagNameTextView.getText().toString());

                    if (wasAdded)
                    {
                        tagNameTextView.setText("");
                    }
                }
            }

            // Returning true consumes every action, so the default done handling does not run.
            return true;
        }
    };

    /**
     * Example: "  drama " trims to 5 characters and passes. A blank entry shows the tag_error
     * message. A 26-character tag fails only the final length check, after the error has been
     * cleared, so it is rejected with no message shown.
     */
    private boolean dataIsValid()
    {
        String tag = tagNameTextView.getText().toString().trim();

        if (tag.isEmpty())
        {
            input_layout_tag_title.setErrorEnabled(true);
            input_layout_tag_title.setError(getString(R.string.tag_error));

            return false;
        } else
        {
            input_layout_tag_title.setErrorEnabled(false);
            input_layout_tag_title.setError(null);
        }

        return tag.length() <= 25;
    }

    /**
     * Logging out closes the screen without posting a result.
     */
    @Subscribe
    public void onEvent(LoggedOutEvent event)
    {
        if (getActivity() != null)
        {
            getActivity().finish();
        }
    }

    private TextWatcher onTextChangedListener =
            new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                // Any edit hides a validation error left by dataIsValid.
                @Override
                public void afterTextChanged(Editable s)
                {
                    if (input_layout_tag_title.isErrorEnabled())
                    {
                        input_layout_tag_title.setErrorEnabled(false);
                        input_layout_tag_title.setError(null);
                    }
                }
            };
}
