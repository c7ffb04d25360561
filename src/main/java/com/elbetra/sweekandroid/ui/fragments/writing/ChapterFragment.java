/*
 * Runs the chapter editor screen as a client of ChapterWritingService over the default EventBus.
 * onCreate registers on the bus and reads the story, chapter, edit flag and optional insert
 * positions from the arguments. It then starts the service; when the service posts
 * ChapterServiceStartedEvent, the fragment replies with all of that state. Each title or content
 * edit is posted to the service and re-checks whether publishing is allowed, which drives the
 * footer highlight. Publish, unpublish, delete and back show a progress dialog and post a request,
 * and the matching result events hide it and usually finish the activity.
 */
package com.elbetra.sweekandroid.ui.fragments.writing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.facebook.CallbackManager;
import com.google.android.material.textfield.TextInputLayout;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.eventbus.LoggedOutEvent;
import com.elbetra.sweekandroid.events.AppEventType;
import com.elbetra.sweekandroid.events.EventFactory;
import com.elbetra.sweekandroid.ui.activities.writing.CreateChapterActivity;
import com.elbetra.sweekandroid.ui.activities.writing.StoryDetailsActivity;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.ui.fragments.writing.service.ChapterWritingService;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.actionEvents.ChapterContentChangedEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.actionEvents.ChapterScreenCloseRequestEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.actionEvents.ChapterServiceConfigDataEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.actionEvents.ChapterTitleChangedEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.actionEvents.DeleteChapterEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.actionEvents.PublishChapterEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.actionEvents.ShouldStopChapterServiceEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.actionEvents.UnpublishChapterEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.resultEvents.ChapterContentRequiredEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.resultEvents.ChapterDeleteResultEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.resultEvents.ChapterPublishResultEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.resultEvents.ChapterServiceStartedEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.resultEvents.ChapterTitleRequiredEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.resultEvents.ChapterUnpublishResultEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.resultEvents.ChapterUpdateResultEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.resultEvents.CloseChapterScreenEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.resultEvents.ShowStoryDetailsEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.resultEvents.StartedSaveChapterDetailsEvent;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.resultEvents.UpdateChapterDetailsEvent;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.DialogUtils;
import com.elbetra.sweekandroid.utils.customEditor.EditorActionsView;
import com.elbetra.sweekandroid.utils.customEditor.WebEditor;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Writes or edits a chapter. Everything that is saved, published, unpublished or deleted goes
 * through {@link ChapterWritingService}: this fragment starts the service, hands it the chapter data
 * ({@link ChapterServiceConfigDataEvent}), reports every edit of the title and content to it, and
 * reacts to the result events it sends back. (Current version of the old CreateNewChapterFragment.)
 */
public class ChapterFragment extends BaseFragment {

    /**
     * Argument keys; STORY_KEY and CHAPTER_KEY double as extra names when opening
     * StoryDetailsActivity.
     */
    private static final String STORY_KEY = "STORY_KEY";
    private static final String CHAPTER_KEY = "CHAPTER_KEY";
    /**
     * Read with getBoolean, so a missing entry means not in edit mode.
     */
    private static final String EDIT_CHAPTER_KEY = "edit_chapter";
    /**
     * fieldsAreValid rejects a title longer than this, measured before trimming. getChapterTitle
     * trims and then cuts to this length, so a 160-character title becomes its first 150
     * characters.
     */
    private static final int TITLE_CHAR_LIMIT = 150;

    @BindView(R.id.input_layout_chapter_title)
    TextInputLayout inputLayoutChapterTitle;
    @BindView(R.id.chapter_title_text_view)
    EditText chapterTitleTextView;
    @BindView(R.id.chapter_error_text)
    TextView chapterContentErrorText;
    @BindView(R.id.editor_actions_view)
    EditorActionsView editorActionsView;
    @BindView(R.id.headerView)
    LinearLayout headerView;
    @BindView(R.id.chapter_content_editor)
    WebEditor chapterEditor;
    /**
     * popupIcon and popupText are set activated exactly when the fields are valid, via
     * setPublishPopupActive.
     */
    @BindView(R.id.popupIcon)
    ImageView popupIcon;
    @BindView(R.id.popupText)
    TextView popupText;
    /**
     * footer and invisible_footer are always shown or hidden together by showFooter.
     */
    @BindView(R.id.footer)
    LinearLayout footer;
    @BindView(R.id.invisible_footer)
    View invisible_footer;
    @BindView(R.id.chapter_edit_text_underline)
    View chapterEditorUnderline;

    private Unbinder unbinder;
    /**
     * Created in onCreate, handed to the service in the config event, and given every activity
     * result.
     */
    private CallbackManager callbackManager;

    /**
     * Replaced by the chapter's story whenever the service reports an updated chapter that carries
     * one.
     */
    private Story story;
    /**
     * Null when the arguments carry no chapter. In that case the delete dialog is not shown and
     * the publish footer is available, until UpdateChapterDetailsEvent supplies a chapter.
     */
    private Chapter chapter;
    private boolean isEditMode;
    /**
     * Set by any title or content edit and never reset in this class; only onBackPressed reads it.
     */
    private boolean madeChanges;
    /**
     * Last known editor HTML, seeded from the trimmed chapter content. It is empty if the chapter
     * has no content, null if there is no chapter, and read by fieldsAreValid and
     * getChapterContent.
     */
    private String content;

    /**
     * Boxed so that null means no insert position was given. Each id and device pair is filled
     * only when its id key is present, and all four go to the service unchanged.
     */
    private Integer chapterInsertAboveId;
    private Long chapterInsertAboveDevice;
    private Integer chapterInsertBelowId;
    private Long chapterInsertBelowDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registration lives in onCreate and onDestroy rather than in the view callbacks, so
        // service results are still received while the view is gone.
        EventBus.getDefault().register(this);

        if (getArguments() != null) {
            story = (Story) getArguments().getSerializable(STORY_KEY);
            isEditMode = getArguments().getBoolean(EDIT_CHAPTER_KEY);
            if (getArguments().containsKey(CHAPTER_KEY)) {
                chapter = (Chapter) getArguments().getSerializable(CHAPTER_KEY);
            }
            if (getArguments().containsKey(CreateChapterActivity.CHAPTER_INSERT_ABOVE_ID_KEY)) {
                // getLong yields 0 when the device key is missing even though the id key is
                // present.
                chapterInsertAboveId = getArguments().getInt(CreateChapterActivity.CHAPTER_INSERT_ABOVE_ID_KEY);
                chapterInsertAboveDevice = getArguments().getLong(CreateChapterActivity.CHAPTER_INSERT_ABOVE_DEVICE_KEY);
            }
            if (getArguments().containsKey(CreateChapterActivity.CHAPTER_INSERT_BELOW_ID_KEY)) {
                chapterInsertBelowId = getArguments().getInt(CreateChapterActivity.CHAPTER_INSERT_BELOW_ID_KEY);
                chapterInsertBelowDevice = getArguments().getLong(CreateChapterActivity.CHAPTER_INSERT_BELOW_DEVICE_KEY);
            }
        }

        if (chapter != null) {
            content = chapter.getContent() != null ? chapter.getContent().trim() : "";
        }

        //Facebook callback manager (re-login when the token expires during an upload)
        callbackManager = CallbackManager.Factory.create();

        // The bus registration above must exist before the service posts
        // ChapterServiceStartedEvent, whose handler answers with the fields read here.
        // startService only schedules the service, so that event arrives later.
        if (getActivity() != null) {
            getActivity().startService(new Intent(getActivity(), ChapterWritingService.class));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding must come before setupContentView, which reads the bound views.
        unbinder = ButterKnife.bind(this, view);
        setupContentView(view);
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_chapter_layout;
    }

    @Override
    protected void viewCreated(View view) {

    }

    private void setupContentView(View view) {
        // The title is filled before the watcher is attached below, so loading it neither sets
        // madeChanges nor posts ChapterTitleChangedEvent.
        if (chapter != null && chapter.getTitle() != null) {
            chapterTitleTextView.setText(chapter.getTitle().trim());
        }
        if (content != null) {
            chapterEditor.setHtml(content);
        }
        editorActionsView.setEditor(chapterEditor);

        chapterTitleTextView.addTextChangedListener(titleTextWatcher);
        // Each editor change marks the chapter as changed, stores the HTML that fieldsAreValid
        // reads, forwards it to the service and refreshes the publish highlight.
        chapterEditor.setOnTextChangeListener(text -> {
            madeChanges = true;
            content = text;
            EventBus.getDefault().post(new ChapterContentChangedEvent(text));
            setPublishPopupActive(fieldsAreValid());
        });

        // Sets the initial state; the layout listener below re-evaluates it on every global layout
        // pass.
        showFooter(true);
        setupKeyboardListener(view);
    }

    /**
     * False only for a chapter already published (isPublished 1) opened in edit mode. That case
     * gets the unpublish menu item and no footer; every other case gets the publish item and the
     * footer.
     */
    private boolean isPublishFooterAvailable() {
        return chapter == null || !isEditMode || chapter.getIsPublished() != 1;
    }

    /**
     * Infers the soft keyboard from how much of the root view lies below the visible window frame;
     * above 15% of the root height, the footer is hidden. For example, a 2000 px root with the
     * frame ending at 1200 leaves 800 > 300, so the footer is hidden; ending at 1950 leaves 50 ≤
     * 300, so it is shown.
     */
    private void setupKeyboardListener(final View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                int screenHeight = view.getRootView().getHeight();

                int keypadHeight = screenHeight - r.bottom;

                showFooter(keypadHeight <= screenHeight * 0.15);
            }
        });
    }

    private void showFooter(boolean showFooter) {
        // The layout listener can still call this after the views are unbound, when these fields
        // are null.
        if (footer == null || invisible_footer == null) {
            return;
        }
        // Showing the footer also refreshes the highlight, since the fields may have changed while
        // it was hidden.
        if (showFooter && isPublishFooterAvailable()) {
            invisible_footer.setVisibility(View.VISIBLE);
            footer.setVisibility(View.VISIBLE);
            setPublishPopupActive(fieldsAreValid());
        } else {
            invisible_footer.setVisibility(View.GONE);
            footer.setVisibility(View.GONE);
        }
    }

    /**
     * Touch on the publish footer (bound by ChapterFragment_ViewBinding).
     */
    boolean onPublishClicked(MotionEvent event) {
        // Passes false, so invalid fields give no dialog here; returning false leaves the touch
        // event unconsumed.
        publishChapter(false);
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result so the Facebook SDK can finish a login started with this manager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the DialogUtils dialog when the screen is paused.
        DialogUtils.getInstance().hideDialog();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.new_chapter_menu, menu);

        // Every item title gets a 13 dp size span and, when the fragment is attached, the author
        // text color.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);

            String title = mi.getTitle().toString();
            Spannable newTitle = new SpannableString(title);
            // getResources() throws when the fragment is not attached, so the color span is
            // skipped in that case.
            if (isAdded()) {
                newTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.toc_story_author_text_color)), 0, newTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            newTitle.setSpan(new AbsoluteSizeSpan(13, true), 0, newTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mi.setTitle(newTitle);
        }

        // Exactly one of publish and unpublish stays in the menu, chosen by
        // isPublishFooterAvailable.
        if (isPublishFooterAvailable()) {
            menu.removeItem(R.id.unpublish_chapter);
        } else {
            menu.removeItem(R.id.publish_chapter);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.publish_chapter:
                // The menu passes true, so invalid fields get an explanatory dialog, unlike a
                // touch on the footer.
                publishChapter(true);
                break;

            case R.id.unpublish_chapter:
                showUnpublishDialog();
                break;

            case R.id.delete_chapter:
                showDeleteDialog();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    //================== DIALOG METHODS ================================================================================

    private void showUnpublishDialog() {
        // Yes hands off to onYesUnpublishButtonClickListener; No only closes the dialog.
        DialogUtils.getInstance().showTextDialog(new WeakReference<>(getActivity()),
                R.string.unpublish_chapter_dialog_message,
                R.string.no_text,
                R.string.yes_text,
                onNoButtonClickListener,
                onYesUnpublishButtonClickListener);
    }

    private void showDeleteDialog() {
        // Nothing happens without a chapter; the message depends on whether the chapter is
        // published.
        if (chapter != null) {
            DialogUtils.getInstance().showTextDialog(new WeakReference<>(getActivity()),
                    chapter.getIsPublished() == 1 ? R.string.delete_published_chapter_dialog_message : R.string.delete_draft_chapter_dialog_message,
                    R.string.no_text,
                    R.string.yes_text,
                    onNoButtonClickListener,
                    onYesDeleteButtonClickListener);
        }
    }

    private View.OnClickListener onNoButtonClickListener = v -> DialogUtils.getInstance().hideDialog();

    /**
     * Only reachable from showDeleteDialog, which requires a chapter, so chapter is non-null here.
     * Posts DeleteChapterEvent to the service and records a DELETE_CHAPTER_PUBLISHED or
     * DELETE_CHAPTER_DRAFT app event. The progress dialog stays up until ChapterDeleteResultEvent
     * closes the screen.
     */
    private View.OnClickListener onYesDeleteButtonClickListener = v -> {
        DialogUtils.getInstance().hideDialog();
        DialogUtils.getInstance().showProgressDialog(new WeakReference<Context>(getContext()));
        EventBus.getDefault().post(new DeleteChapterEvent());
        EventFactory factory;
        if (chapter.getIsPublished() == 1) {
            factory = new EventFactory(getContext(), AppEventType.DELETE_CHAPTER_PUBLISHED, story, chapter.getServerId(), chapter.getDevice());
        } else {
            factory = new EventFactory(getContext(), AppEventType.DELETE_CHAPTER_DRAFT, story, chapter.getServerId(), chapter.getDevice());
        }
        factory.syncEvent(getRetrofitRemoteDataRepository());
    };

    private View.OnClickListener onYesUnpublishButtonClickListener = v -> {
        DialogUtils.getInstance().hideDialog();
        DialogUtils.getInstance().showProgressDialog(new WeakReference<Context>(getContext()));
        // The progress dialog stays up until ChapterUnpublishResultEvent closes the screen.
        EventBus.getDefault().post(new UnpublishChapterEvent());
    };

    //================== CHAPTER ACTIONS ===============================================================================

    private String getChapterTitle() {
        // Trims, then cuts to TITLE_CHAR_LIMIT: '  Intro  ' gives 'Intro', and an unbound view
        // gives an empty title.
        String title = chapterTitleTextView != null ? chapterTitleTextView.getText().toString().trim() : "";
        if (title.length() > TITLE_CHAR_LIMIT) {
            title = title.substring(0, TITLE_CHAR_LIMIT);
        }
        return title;
    }

    private String getChapterContent() {
        // Prefers the editor's current HTML, then the last stored content, then an empty string.
        if (chapterEditor != null && chapterEditor.getHtml() != null) {
            return chapterEditor.getHtml();
        }
        return content != null ? content : "";
    }

    private void publishChapter(boolean showDialog) {
        // Valid fields post PublishChapterEvent with the current title and HTML. The progress
        // dialog is hidden by a publish result or by a title-required or content-required event.
        if (fieldsAreValid()) {
            DialogUtils.getInstance().showProgressDialog(new WeakReference<Context>(getContext()));
            EventBus.getDefault().post(new PublishChapterEvent(getChapterTitle(), getChapterContent()));
        } else {
            if (showDialog) {
                DialogUtils.getInstance().showOneButtonDialog(new WeakReference<FragmentActivity>(getActivity()), R.string.ok, R.string.chapter_details_not_valid);
            }
        }
    }

    private void openStoryDetails() {
        AppUtils.hideKeyboard(getActivity());
        Intent intent = new Intent(getContext(), StoryDetailsActivity.class);
        intent.putExtra(STORY_KEY, story);
        intent.putExtra(CHAPTER_KEY, chapter);
        startActivity(intent);
    }

    /**
     * Asks the service to save the chapter; the screen closes on {@link CloseChapterScreenEvent}.
     */
    public void onBackPressed() {
        // Not a framework callback; the host has to call it. An edit app event is recorded only
        // when an existing chapter is being edited and something changed. The save-and-close
        // request is posted in every case, and the progress dialog stays up until a result closes
        // the screen.
        if (isEditMode && madeChanges && chapter != null) {
            EventFactory factory;
            if (chapter.getIsPublished() == 1) {
                factory = new EventFactory(getContext(), AppEventType.EDIT_PUBLISHED_STORY_CHAPTER, story, chapter.getServerId(), chapter.getDevice());
            } else {
                factory = new EventFactory(getContext(), AppEventType.EDIT_DRAFT_STORY_CHAPTER, story, chapter.getServerId(), chapter.getDevice());
            }
            factory.syncEvent(getRetrofitRemoteDataRepository());
        }
        DialogUtils.getInstance().showProgressDialog(new WeakReference<Context>(getContext()), getString(R.string.saving));
        EventBus.getDefault().post(new ChapterScreenCloseRequestEvent(getChapterTitle(), getChapterContent()));
    }

    private void closeScreen() {
        // Shared end of the result handlers: the progress dialog is hidden even when the fragment
        // is detached, while hiding the keyboard and finishing need an activity.
        DialogUtils.getInstance().hideProgressDialog();
        if (getActivity() != null) {
            AppUtils.hideKeyboard(getActivity());
            getActivity().finish();
        }
    }

    private boolean fieldsAreValid() {
        if (chapterTitleTextView == null) {
            return false;
        }
        String title = chapterTitleTextView.getText().toString();
        // Content counts as empty after HTML is stripped, so '<p> </p>' is invalid. The title must
        // be non-blank and at most TITLE_CHAR_LIMIT characters, surrounding spaces included.
        String contentText = content != null ? Html.fromHtml(content).toString() : "";
        return !title.trim().isEmpty() && title.length() <= TITLE_CHAR_LIMIT && !contentText.trim().isEmpty();
    }

    private void setPublishPopupActive(boolean active) {
        // Visual only; publishChapter checks validity again on its own.
        if (popupIcon != null && popupText != null) {
            popupIcon.setActivated(active);
            popupText.setActivated(active);
        }
    }

    //Shows the 'saving..' subtitle in the activity's title bar.
    private void displaySavingSubtitleText() {
        // Only a CreateChapterActivity host shows the subtitle; any other host skips it, as in the
        // two methods below.
        if (getActivity() instanceof CreateChapterActivity) {
            ((CreateChapterActivity) getActivity()).setSavingSubtitleText();
        }
    }

    private void displayAllChangesSavedSubtitleText() {
        if (getActivity() instanceof CreateChapterActivity) {
            ((CreateChapterActivity) getActivity()).setAllChangesSavedSubtitleText();
        }
    }

    //Sets the chapter's title in the activity's title bar, or 'untitled chapter' if the title is empty.
    private void displayChapterTitleText() {
        if (getActivity() instanceof CreateChapterActivity) {
            ((CreateChapterActivity) getActivity()).setTitleText(getChapterTitle().isEmpty() ? getString(R.string.untitled_chapter) : getChapterTitle());
        }
    }

    private void showMessage(String message) {
        // Null or empty messages show no toast, so result events without text close the screen
        // silently.
        if (getContext() != null && message != null && !message.isEmpty()) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    private TextWatcher titleTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only marks the change; the rest of the work waits for afterTextChanged.
            madeChanges = true;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Refreshes the highlight and the activity title, then sends the trimmed, capped title
            // to the service.
            setPublishPopupActive(fieldsAreValid());
            displayChapterTitleText();
            EventBus.getDefault().post(new ChapterTitleChangedEvent(getChapterTitle()));
        }
    };

    //================== SERVICE EVENTS ================================================================================

    @Subscribe
    public void onEvent(ChapterServiceStartedEvent event) {
        // Replies to the service's start announcement with everything it needs, including this
        // fragment and callbackManager; the insert positions may be null.
        EventBus.getDefault().post(new ChapterServiceConfigDataEvent(getContext(), chapter,
                chapterInsertBelowId, chapterInsertBelowDevice,
                chapterInsertAboveId, chapterInsertAboveDevice,
                story, callbackManager, this));
    }

    @Subscribe
    public void onEvent(StartedSaveChapterDetailsEvent event) {
        // Shows the saving subtitle while the service stores the chapter.
        displaySavingSubtitleText();
    }

    @Subscribe
    public void onEvent(UpdateChapterDetailsEvent event) {
        // An event without a chapter keeps the current one but still shows the all-saved subtitle.
        // A new chapter becomes non-null here, which enables the delete dialog.
        if (event.getChapter() != null) {
            chapter = event.getChapter();
            if (chapter.getStory() != null) {
                story = chapter.getStory();
            }
        }
        displayAllChangesSavedSubtitleText();
    }

    @Subscribe
    public void onEvent(ChapterUpdateResultEvent event) {
        // A failed update leaves the saving subtitle in place.
        if (event.isSuccess()) {
            displayAllChangesSavedSubtitleText();
        }
    }

    @Subscribe
    public void onEvent(ChapterTitleRequiredEvent event) {
        // The service refused because the title is missing; the progress dialog goes away and the
        // screen stays open so the user can add one.
        DialogUtils.getInstance().hideProgressDialog();
        DialogUtils.getInstance().showOneButtonDialog(new WeakReference<FragmentActivity>(getActivity()), R.string.ok, R.string.chapter_title_dialog_error);
    }

    @Subscribe
    public void onEvent(ChapterContentRequiredEvent event) {
        // The service refused because the content is missing; the screen stays open after the
        // dialog.
        DialogUtils.getInstance().hideProgressDialog();
        DialogUtils.getInstance().showOneButtonDialog(new WeakReference<FragmentActivity>(getActivity()), R.string.ok, R.string.chapter_content_dialog_error);
    }

    @Subscribe
    public void onEvent(ShowStoryDetailsEvent event) {
        // Hides the progress dialog and opens StoryDetailsActivity with the current story and
        // chapter.
        DialogUtils.getInstance().hideProgressDialog();
        openStoryDetails();
    }

    @Subscribe
    public void onEvent(ChapterPublishResultEvent event) {
        // The screen closes whether publishing succeeded or not; a failure only adds a toast with
        // the service's message.
        if (!event.isSuccess()) {
            showMessage(event.getMessage());
        }
        closeScreen();
    }

    @Subscribe
    public void onEvent(ChapterUnpublishResultEvent event) {
        // Same rule as for publishing: a failure shows a toast, then the screen closes anyway.
        if (!event.isSuccess()) {
            showMessage(event.getMessage());
        }
        closeScreen();
    }

    @Subscribe
    public void onEvent(ChapterDeleteResultEvent event) {
        if (!event.isSuccess()) {
            showMessage(event.getMessage());
        }
        closeScreen();
    }

    @Subscribe
    public void onEvent(CloseChapterScreenEvent event) {
        // Closes the screen in every case; a non-empty error message is shown as a toast first.
        showMessage(event.getErrorMessage());
        closeScreen();
    }

    @Subscribe
    public void onEvent(LoggedOutEvent event) {
        // Finishes the host directly; onDestroy then hides the progress dialog and asks the
        // service to stop.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound views are null, which the null checks in showFooter,
        // setPublishPopupActive and the title getters guard against.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        // Posted before unregistering; any progress dialog still showing from a request that got
        // no result is hidden afterwards.
        EventBus.getDefault().post(new ShouldStopChapterServiceEvent());
        EventBus.getDefault().unregister(this);
        DialogUtils.getInstance().hideProgressDialog();
        super.onDestroy();
    }
}
