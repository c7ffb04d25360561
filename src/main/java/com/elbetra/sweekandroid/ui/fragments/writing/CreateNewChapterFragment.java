/*
 * Drives a screen for writing or editing one chapter of a story, with a title field and a content
 * field that supports bold and italic. The draft is saved in three stages: a handler loop copies
 * the editors into a static bundle and into shared preferences, UpdateChapterInDbTask reads that
 * bundle back into the chapter and story rows, and the chapter is then sent to the server, with
 * failed or offline calls queued in Synchronizer sync tables. Arguments supply the story, the edit
 * flag and optionally a chapter, and on first creation the story is reloaded from the local DB
 * before the editors are filled. A new chapter row is inserted only on the first edit, and right
 * after the insert it is also posted to the server. Unpublishing and deleting close the host
 * activity, as does publishing once the story has a category. The preferences save must finish
 * before the DB task runs, because the DB task takes title and content from the preferences and
 * not from the editors.
 */
package com.elbetra.sweekandroid.ui.fragments.writing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.ActionMode;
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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.CallbackManager;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.PostResult;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datasource.local.DbUtils;
import com.elbetra.sweekandroid.datasource.local.generic.DbDeleteObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbInsertObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.generic.DbUpdateObj;
import com.elbetra.sweekandroid.datasource.local.generic.QueryParam;
import com.elbetra.sweekandroid.datasource.local.generic.RepositoryType;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.network.api.HttpCallUtils;
import com.elbetra.sweekandroid.datasource.network.listeners.ShareRequestListener;
import com.elbetra.sweekandroid.datasource.network.request.objects.ObjectCompositeKey;
import com.elbetra.sweekandroid.datasync.Synchronizer;
import com.elbetra.sweekandroid.eventbus.BackPressedEvent;
import com.elbetra.sweekandroid.eventbus.ChapterPublishedEvent;
import com.elbetra.sweekandroid.eventbus.ChapterUpdatedEvent;
import com.elbetra.sweekandroid.eventbus.LoggedOutEvent;
import com.elbetra.sweekandroid.eventbus.NewChapterEvent;
import com.elbetra.sweekandroid.eventbus.RefreshContentEvent;
import com.elbetra.sweekandroid.events.AppEventType;
import com.elbetra.sweekandroid.events.EventFactory;
import com.elbetra.sweekandroid.events.range.CreateChapterRangeEvent;
import com.elbetra.sweekandroid.events.range.PublishChapterRangeEvent;
import com.elbetra.sweekandroid.ui.activities.writing.CreateChapterActivity;
import com.elbetra.sweekandroid.ui.activities.writing.StoryDetailsActivity;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.ui.fragments.writing.processor.ChapterDeleteProcessor;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.SelectedFieldValue;
import com.elbetra.sweekandroid.ui.managers.StoryManager;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.CustomMovementMethod;
import com.elbetra.sweekandroid.utils.DialogUtils;
import com.elbetra.sweekandroid.utils.SharedPreferencesManager;
import com.elbetra.sweekandroid.utils.logger.SLog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Acts as the custom selection callback of the content field, so the system text-selection bar
 * offers bold and italic alongside select all, cut, copy and paste.
 */
public class CreateNewChapterFragment extends BaseFragment implements ActionMode.Callback{

    /**
     * CHAPTER_DATA_KEY names a nested bundle in the arguments or saved state. The title and
     * content keys are used inside that bundle and also in the bundle that is written to shared
     * preferences.
     */
    private static final String CHAPTER_DATA_KEY = "CHAPTER_DATA_KEY";
    private static final String CHAPTER_CONTENT_KEY = "CHAPTER_CONTENT_KEY";
    private static final String CHAPTER_TITLE_KEY = "CHAPTER_TITLE_KEY";
    private static final String CHAPTER_KEY = "CHAPTER_KEY";
    /**
     * Titles longer than this are cut to their first 150 characters when saved, and make
     * fieldsAreValid return false. For example, a 151-character title blocks publishing and is
     * stored as its first 150 characters.
     */
    private static final int TITLE_CHAR_LIMIT = 150;
    /**
     * A single bundle shared by every instance of this class and created lazily. Both
     * saveDataToBundle and SaveContentToSharedPrefsTask write title and content into it, and it is
     * the bundle stored in shared preferences. It is not the bundle that onSaveInstanceState
     * receives, whose parameter hides this field.
     */
    private static Bundle outState;

    public final static Pattern URL_PATTERN = Pattern.compile(
            "(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)"
                    + "(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*"
                    + "[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    /**
     * Bound by Butter Knife in onCreateView and unbound in onDestroy. The footer and
     * invisible_footer are always shown or hidden together, and the activated state of the popup
     * icon and text reflects fieldsAreValid.
     */
    @Bind(R.id.chapter_title_text_view)
    EditText chapterTitleTextView;

    @Bind(R.id.chapter_content_edit_text)
    EditText chapterContentEditText;

    @Bind(R.id.footer)
    LinearLayout footer;

    @Bind(R.id.invisible_footer)
    View invisible_footer;

    @Bind(R.id.chapter_error_text)
    TextView chapterContentErrorText;

    @Bind(R.id.input_layout_chapter_title)
    TextInputLayout inputLayoutChapterTitle;

    @Bind(R.id.popupIcon)
    ImageView popupIcon;

    @Bind(R.id.popupText)
    TextView popupText;

    /**
     * Wraps story and is rebuilt each time story is replaced: from arguments, after the DB load,
     * and on restore.
     */
    private StoryManager storyManager;
    /**
     * Stays null for a new chapter until the first edit calls saveNewChapterDetails. Most save,
     * publish and delete paths dereference it, so they are reached only once a chapter exists.
     */
    private Chapter chapter = null;

    private Story story;
    /**
     * Initial title and content as HTML source, filled before the views exist and applied to the
     * editors by setupContentView.
     */
    private String title;
    private String content;
    /**
     * Read from the "edit_chapter" argument. It decides whether a new chapter is merged into the
     * story's chapter list, which event onUpdateFinished posts, and whether an edit event is sent
     * on back.
     */
    private boolean isEditMode;

    /**
     * Set by this fragment's own onCreateActionMode. The long-click handler starts the bold/italic
     * mode only while it is null.
     */
    private Menu contextualMenu = null;

    /**
     * Passed to every ShareRequestListener and fed activity results through onActivityResult.
     */
    private CallbackManager callbackManager;

    /**
     * Stored by boldAndItalicOnlyActionMode when the mode is prepared, and finished when the
     * selection collapses or when more than one character is inserted at once.
     */
    private ActionMode startedActionMode;
    /**
     * Set by either text watcher on any change. Together with isEditMode it decides whether
     * onBackPressed sends an edit event.
     */
    private boolean madeChanges;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registration is undone in onDestroy. From here on, the onEvent methods of this class
        // receive posts, including the events this fragment posts itself.
        EventBus.getDefault().register(this);
        // Without arguments, story, storyManager and chapter all stay null.
        if(getArguments() != null){
            story = (Story) getArguments().getSerializable("STORY_KEY");
            isEditMode = getArguments().getBoolean("edit_chapter");
            storyManager = new StoryManager(story);

            Bundle chapterDataBundle = getArguments().getBundle(CHAPTER_DATA_KEY);

            // A nested data bundle takes priority. In that case title and content come from it and
            // chapter stays null, so the first edit creates a new chapter.
            if(chapterDataBundle != null) {
                title = chapterDataBundle.getString(CHAPTER_TITLE_KEY).trim();
                content = chapterDataBundle.getString(CHAPTER_CONTENT_KEY).trim();
            }
            else {
                if(getArguments().containsKey(CHAPTER_KEY)){
                    chapter = (Chapter) getArguments().getSerializable(CHAPTER_KEY);
                    if(chapter != null) {
                        this.title = chapter.getTitle().trim();

                        if (chapter.getContent() != null) {
                            this.content = chapter.getContent().trim();
                        }
                        else{
                            this.content = "";
                        }
                        // For an existing chapter, the first DB-and-server save runs 10 s after
                        // creation. Server callbacks later reschedule it 60 s out.
                        handler.postDelayed(saveContentRunnable, 10000);
                    }
                }
            }
        }

        //Facebook callback manager
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Looks up the stored story by the server id and device of the story from the arguments. The
     * listener receives the result list, whose first element replaces story.
     */
    private void getStoryFromDb(DbOperationListener listener){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("server_id", storyManager.getStory().getServerId());
        params.put("device", storyManager.getStory().getDevice());
        QueryParam param = new QueryParam(params, RepositoryType.STORY_REPOSITORY_TYPE);
        DbUtils.makeDbQuery(param, listener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);
        // After recreation, state comes from the saved bundle and the editors are set up at once.
        // On first creation, setup waits for the story to come back from the DB.
        if(savedInstanceState != null){
            restoreFromBundle(savedInstanceState);
            setupContentView(view);
        }
        else{
            getStoryFromDb(new DbOperationListener() {
                @Override
                public void onSuccess(DbOperationResult dbOperationResult) {
                    if(dbOperationResult != null){
                        // When the query fails or returns no rows, setupContentView never runs, so
                        // the editors stay empty and no watchers or footer handlers are attached.
                        if(dbOperationResult.getResults() != null && !dbOperationResult.getResults().isEmpty()) {
                            story = (Story) dbOperationResult.getResults().get(0);
                            storyManager = new StoryManager(story);
                            // Makes chapter.getStory() point at the same object as story, so later
                            // flag and time changes made through either reference agree.
                            if (chapter != null) {
                                chapter.setStory(story);
                            }
                            setupContentView(view);
                        }
                    }
                }

                @Override
                public void onFailed() {

                }
            });
        }
        return view;
    }

    private void setupContentView(View view){
        // Starts the preferences autosave loop two seconds after setup.
        handler.postDelayed(saveContentToPrefsRunnable, 2000);
        if(title != null) {
            // The title is set before titleTextWatcher is attached, so loading it does not count
            // as a change.
            chapterTitleTextView.setText(noTrailingwhiteLines(Html.fromHtml(title)));
        }
        if(content != null) {
            // HTML is parsed off the main thread. The progress dialog is hidden in
            // SetHtmlContentTask.onPostExecute, which also triggers an immediate preferences save.
            DialogUtils.getInstance().showProgressDialog(new WeakReference<Context>(getContext()), getString(R.string.loading_content));
            SetHtmlContentTask task = new SetHtmlContentTask(content, chapterContentEditText);
            task.execute();
        }
        chapterTitleTextView.addTextChangedListener(titleTextWatcher);
        // The content arrives from SetHtmlContentTask after this watcher is attached, so loading
        // existing content sets madeChanges and runs the watcher's afterTextChanged.
        chapterContentEditText.addTextChangedListener(descrTextWatcher);
        // The footer is the publish tap target. It is hidden only for an already published chapter
        // in edit mode, and showFooter and onCreateOptionsMenu use the same condition.
        if(chapter == null || !isEditMode || chapter.getIsPublished() != 1) {
            footer.setVisibility(View.VISIBLE);
            setPublishPopupActive(fieldsAreValid());
            footer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Runs for each touch event the footer receives, with showDialog false, so
                    // invalid fields are ignored without a message. Returning false lets the event
                    // continue.
                    publishChapter(false);
                    return false;
                }
            });
        }
        else{
            footer.setVisibility(View.GONE);
        }

        // Makes this fragment the callback for the system selection mode, whose menu is replaced
        // in onCreateActionMode.
        chapterContentEditText.setCustomSelectionActionModeCallback(this);
        chapterContentEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The 10 ms delay lets the long press settle its selection. The bold/italic-only
                // mode starts only when text is actually selected and the fragment's own selection
                // menu has not been created.
                chapterContentEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(contextualMenu == null && chapterContentEditText.getSelectionStart() != chapterContentEditText.getSelectionEnd()){
                            startedActionMode = chapterContentEditText.startActionMode(boldAndItalicOnlyActionMode);
                            contextualMenu = null;

                        }
                    }
                }, 10);
                return false;
            }
        });

        chapterContentEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // After any touch, once the selection has collapsed to a caret, the bold/italic
                // mode is closed.
                chapterContentEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(startedActionMode != null){
                            if(chapterContentEditText.getSelectionStart() == chapterContentEditText.getSelectionEnd()){
                                startedActionMode.finish();
                            }
                        }
                    }
                }, 10);
                return false;
            }
        });

        chapterContentEditText.setLinksClickable(true);
        // The auto-link mask makes later setText calls link web URLs. addLinks below applies
        // URL_PATTERN to whatever text the field holds at this moment, which may be before the
        // content has loaded.
        chapterContentEditText.setAutoLinkMask(Linkify.WEB_URLS);
        chapterContentEditText.setMovementMethod(CustomMovementMethod.getInstance());

        Linkify.addLinks(chapterContentEditText, URL_PATTERN, "");

        // Hides the footer while the soft keyboard is up, so it cannot sit over the editor.
        setupKeyboardListener(view);
    }

    /**
     * On every layout pass, compares the visible frame's bottom with the root height. A gap over
     * 15% counts as an open keyboard. For example, with a root of 1920 px, a bottom of 1100 gives
     * 820 > 288 and hides the footer, while a bottom of 1800 gives 120 and shows it.
     */
    private void setupKeyboardListener(final View view){
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                int screenHeight = view.getRootView().getHeight();

                int keypadHeight = screenHeight - r.bottom; //heightDiff

                if (keypadHeight > screenHeight * 0.15) {
                    showFooter(false);
                }
                else{
                    showFooter(true);
                }
            }
        });
    }

    /**
     * Showing re-checks the published-edit condition and refreshes the publish popup, because
     * field validity may have changed while the footer was hidden.
     */
    private void showFooter(boolean showFooter){
        if(showFooter){
            if(chapter == null || !isEditMode || chapter.getIsPublished() != 1) {
                invisible_footer.setVisibility(View.VISIBLE);
                footer.setVisibility(View.VISIBLE);
                setPublishPopupActive(fieldsAreValid());
            }
            else{
                invisible_footer.setVisibility(View.GONE);
                footer.setVisibility(View.GONE);
            }
        }
        else{
            invisible_footer.setVisibility(View.GONE);
            footer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void viewCreated(View view) {

    }

    //================== FACEBOOK METHODS ==============================================================================

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Facebook SDK callback manager, so callbacks registered through
        // the share listeners get them.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any DialogUtils progress or text dialog is dismissed when the fragment pauses, including
        // the loading and saving dialogs.
        DialogUtils.getInstance().hideProgressDialog();
        DialogUtils.getInstance().hideDialog();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.new_chapter_menu, menu);

        // Each item title is recolored and set to 13 sp. The color needs resources, so it is
        // applied only while the fragment is attached.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);

            String title = mi.getTitle().toString();
            Spannable newTitle = new SpannableString(title);
            if (isAdded()) {
                newTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.toc_story_author_text_color)), 0, newTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            newTitle.setSpan(new AbsoluteSizeSpan(13, true), 0, newTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mi.setTitle(newTitle);
        }

        // Only one of publish or unpublish stays in the menu: unpublish only for a published
        // chapter in edit mode.
        if(chapter == null || !isEditMode || chapter.getIsPublished() != 1) {
            menu.removeItem(R.id.unpublish_chapter);
        }
        else{
            menu.removeItem(R.id.publish_chapter);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.publish_chapter:
                // Unlike the footer tap, the menu path shows a dialog when the fields are invalid.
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

    /**
     * Strips only trailing '\n' characters. For example, "Hi\n\n" becomes "Hi", while "Hi \n"
     * becomes "Hi ", and empty text is returned as is.
     */
    private CharSequence noTrailingwhiteLines(CharSequence text) {
        while (text.length() > 0 && text.charAt(text.length()-1) == '\n') {
            text = text.subSequence(0, text.length()-1);
        }
        return text;
    }

    //================== DIALOG METHODS ================================================================================

    private void showUnpublishDialog(){
        // Yes leads to unpublishChapter, and No only hides the dialog.
        DialogUtils.getInstance().showTextDialog(new WeakReference<>(getActivity()),
                onNoButtonClickListener,
                onYesUnpublishButtonClickListener,
                R.string.no_text,
                R.string.yes_text,
                R.string.unpublish_chapter_dialog_message);
    }

    private void showDeleteDialog(){
        // Nothing is shown when no chapter exists yet, because there is no row to delete. The
        // message depends on whether the chapter is published.
        if(chapter != null) {
            if (chapter.getIsPublished() == 1){
                DialogUtils.getInstance().showTextDialog(new WeakReference<>(getActivity()),
                        onNoButtonClickListener,
                        onYesDeleteButtonClickListener,
                        R.string.no_text,
                        R.string.yes_text,
                        R.string.delete_published_chapter_dialog_message);
            }
            else {
                DialogUtils.getInstance().showTextDialog(new WeakReference<>(getActivity()),
                        onNoButtonClickListener,
                        onYesDeleteButtonClickListener,
                        R.string.no_text,
                        R.string.yes_text,
                        R.string.delete_draft_chapter_dialog_message);
            }
        }
    }

    //================== 'CHAPTER' CRUD METHODS ========================================================================

    private void unpublishChapter(){

        // Pending autosaves are cancelled first, so no scheduled save runs against this chapter
        // after it is unpublished here.
        if (handler != null) {
            handler.removeCallbacks(saveContentRunnable);
            handler.removeCallbacks(saveContentToPrefsRunnable);
        }
        chapter.setIsPublished(0);

        story.setModifiedTime(new Date().getTime());

        // The chapter row is written with the updated-chapter listener, and the story row only for
        // its new modified time.
        DbUtils.makeDbUpdate(new DbUpdateObj(chapter), updateChOpListener);
        DbUtils.makeDbUpdate(new DbUpdateObj(story));

        // In edit mode, when no other published chapter remains in a published story, the story is
        // unpublished too, through both story and the chapter's story reference.
        if(isEditMode && story.getIsPublished() == 1 && story.getChapterList() != null){
            boolean publishedChapterInTheList = false;
            for(Chapter ch : story.getChapterList()){
                // Another chapter is recognised by a server id different from this chapter's.
                if(ch.getIsPublished() == 1 && ch.getServerId() != chapter.getServerId()){
                    publishedChapterInTheList = true;
                    break;
                }
            }

            if(!publishedChapterInTheList){
                story.setModifiedTime(new Date().getTime());
                story.setIsPublished(0);
                chapter.getStory().setIsPublished(0);
                DbUtils.makeDbUpdate(new DbUpdateObj(story));
            }
        }

        // The server receives a minimal chapter update built for the server id and device with
        // published set to false.
        unpublishOnServer(Chapter.createServerChapterIsPublishedUpdate(chapter.getServerId(), chapter.getDevice(), false));

        // This fragment also receives the ChapterUpdatedEvent and finishes the activity on it, and
        // then it finishes the activity directly as well.
        EventBus.getDefault().post(new ChapterUpdatedEvent(chapter));
        AppUtils.hideKeyboard(getActivity());
        getActivity().finish();
    }

    /**
     * Offline or failed requests go to the update sync table. A reauthorization callback triggers
     * exactly one retry through retryUnpublishOnServer.
     */
    private void unpublishOnServer(final Chapter chapter){
        if(AppUtils.haveNetworkConnection(getContext())) {
            HttpCallUtils.getInstance().updateChapter(getContext(), getSpiceManager(), chapter, new Date().getTime(), new ShareRequestListener(callbackManager, this, getSpiceManager(), false) {
                @Override
                public void onRequestFailure(PostResult postResult) {
                    chapterUpdateSyncFailed(chapter);
                }

                @Override
                public void onReauthorizedRetry() {
                    retryUnpublishOnServer(chapter);
                }

                @Override
                public void onRequestSuccess(PostResult result) {
                    SLog.d(getClass().getName(), result.getMessage());
                }
            });
        }
        else{
            chapterUpdateSyncFailed(chapter);
        }
    }

    /**
     * The second attempt passes true as the listener's last argument. Any failure, including
     * another reauthorization request, queues the update for later sync.
     */
    private void retryUnpublishOnServer(final Chapter chapter){
        if(AppUtils.haveNetworkConnection(getContext())) {
            HttpCallUtils.getInstance().updateChapter(getContext(), getSpiceManager(), chapter, new Date().getTime(), new ShareRequestListener(callbackManager, this, getSpiceManager(), true) {
                @Override
                public void onRequestFailure(PostResult postResult) {
                    chapterUpdateSyncFailed(chapter);
                }

                @Override
                public void onReauthorizedRetry() {
                    chapterUpdateSyncFailed(chapter);
                }

                @Override
                public void onRequestSuccess(PostResult result) {
                    SLog.d(getClass().getName(), result.getMessage());
                }
            });
        }
        else{
            chapterUpdateSyncFailed(chapter);
        }
    }


    /**
     * The progress dialog shown here is hidden by deleteChOpListener once the row is deleted or
     * the delete fails. Every branch ends in offlineDelete, so local deletion happens whether or
     * not the server call succeeds.
     */
    private void deleteChapter(){
        DialogUtils.getInstance().showProgressDialog(new WeakReference<Context>(getContext()));

        if (handler != null) {
            handler.removeCallbacks(saveContentRunnable);
            handler.removeCallbacks(saveContentToPrefsRunnable);
        }

        if(AppUtils.haveNetworkConnection(getContext())) {
            HttpCallUtils.getInstance().deleteChapter(getContext(), getSpiceManager(), chapter.getServerId(), chapter.getDevice(), new Date().getTime(), new ShareRequestListener(callbackManager, this, getSpiceManager(), false) {
                @Override
                public void onRequestFailure(PostResult postResult) {
                    saveFailedChapterDelete();
                    offlineDelete();
                }

                @Override
                public void onReauthorizedRetry() {
                    retryDeleteChapter();
                }

                @Override
                public void onRequestSuccess(PostResult result) {
                    SLog.d(getClass().getName(), result.getMessage());
                    offlineDelete();
                }
            });
        }
        else{
            offlineDelete();
        }
    }

    private void retryDeleteChapter(){
        if(AppUtils.haveNetworkConnection(getContext())) {
            HttpCallUtils.getInstance().deleteChapter(getContext(), getSpiceManager(), chapter.getServerId(), chapter.getDevice(), new Date().getTime(), new ShareRequestListener(callbackManager, this, getSpiceManager(), true) {
                @Override
                public void onRequestFailure(PostResult postResult) {
                    saveFailedChapterDelete();
                    offlineDelete();
                }

                @Override
                public void onReauthorizedRetry() {
                    saveFailedChapterDelete();
                    offlineDelete();
                }

                @Override
                public void onRequestSuccess(PostResult result) {
                    SLog.d(getClass().getName(), result.getMessage());
                    offlineDelete();
                }
            });
        }
        else{
            offlineDelete();
        }
    }

    /**
     * The chapter row's listener finishes the activity. For a published story with a chapter list,
     * the story gets a new modified time, and it is unpublished when no other published chapter
     * remains.
     */
    private void deleteChFromDb(){
        DbUtils.makeDbDelete(new DbDeleteObj(chapter), deleteChOpListener);

        if(story.getIsPublished() == 1){
            if(story.getChapterList() != null){
                boolean publishedChapterInTheList = false;
                for(Chapter ch : story.getChapterList()){
                    if(ch.getIsPublished() == 1 && ch.getServerId() != chapter.getServerId()){
                        publishedChapterInTheList = true;
                        break;
                    }
                }
                if(!publishedChapterInTheList){
                    story.setIsPublished(0);
                }
                story.setModifiedTime(new Date().getTime());
                DbUtils.makeDbUpdate(new DbUpdateObj(story));
            }
        }
    }

    /**
     * Records the chapter's server id and device in the delete sync table so that Synchronizer can
     * replay the server delete.
     */
    private void saveFailedChapterDelete(){
        Synchronizer<ObjectCompositeKey> syncManager = Synchronizer.deleteChapterSync();
        syncManager.saveEntryInSyncTable(new ObjectCompositeKey(chapter.getServerId(), chapter.getDevice()));
    }

    private void offlineDelete(){

        // Runs on every delete path, so an entry is written even after a successful server delete.
        saveFailedChapterDelete();

        // Every object the processor returns, whether the story or the previous or next chapter,
        // gets a fresh modified time and a DB update. The chapter row itself is deleted last.
        ChapterDeleteProcessor processor = new ChapterDeleteProcessor(story, chapter);
        if(processor.getStory() != null){
            Story story = processor.getStory();
            story.setModifiedTime(new Date().getTime());
            DbUtils.makeDbUpdate(new DbUpdateObj(story));
        }
        if(processor.getPreviousChapter() != null){
            Chapter prevCh = processor.getPreviousChapter();
            prevCh.setModifiedTime(new Date().getTime());
            DbUtils.makeDbUpdate(new DbUpdateObj(prevCh), updateChOpListener);
        }
        if(processor.getNextChapter() != null){
            Chapter nextCh = processor.getNextChapter();
            nextCh.setModifiedTime(new Date().getTime());
            DbUtils.makeDbUpdate(new DbUpdateObj(nextCh), updateChOpListener);
        }
        deleteChFromDb();
    }

    //==================================================================================================================

    @Override
    protected int getLayoutId() {
        return R.layout.new_chapter_layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved when both fields are blank. Title and content go to the static outState
        // and to shared preferences, while only story, chapter and the edit flag go into this
        // bundle.
        if (!chapterTitleTextView.getText().toString().trim().isEmpty() || !chapterContentEditText.getText().toString().trim().isEmpty()) {
            SaveContentToSharedPrefsTask task = new SaveContentToSharedPrefsTask();
            task.execute();
            saveDataToBundle();
            outState.putSerializable("STORY_KEY", story);
            if (chapter != null) {
                outState.putSerializable(CHAPTER_KEY, chapter);
            }
            if (isEditMode) {
                outState.putBoolean("edit_chapter", isEditMode);
            }
        }
        super.onSaveInstanceState(outState);
    }

    private void publishChapter(boolean showDialog) {
        // Valid fields are required, then a category other than null or 0. Without a category, the
        // story details screen opens to pick one instead.
        if (fieldsAreValid()) {
            if (story.getCategoryRef() != null && story.getCategoryRef() != 0) {
                // Range events are keyed by the chapter's order number.
                PublishChapterRangeEvent publishChapterRangeEvent = new PublishChapterRangeEvent(chapter.getOrderNo());
                publishChapterRangeEvent.emitCorrespondingEvent(getContext(), getSpiceManager(), story, chapter.getServerId(), chapter.getDevice());

                // ChapterPublishedEvent is posted only when the story was unpublished until now,
                // that is, for its first published chapter.
                if(chapter.getStory() != null && chapter.getStory().getIsPublished() == 0){
                    EventBus.getDefault().post(new ChapterPublishedEvent());
                }
                // The flags are set in memory before onBackPressed, whose save chain writes them
                // to the DB and the server and then closes the screen.
                chapter.setIsPublished(1);
                chapter.getStory().setIsPublished(1);
                story.setModifiedTime(new Date().getTime());
                story.setIsPublished(1);
                onBackPressed();
            } else {
                openStoryDetails();
            }
        } else {
            if (showDialog) {
                DialogUtils.getInstance().showOneButtonDialog(new WeakReference<FragmentActivity>(getActivity()), R.string.ok, R.string.chapter_details_not_valid);
            }
        }
    }

    private void openStoryDetails() {
        // Both tasks run on the default serial AsyncTask executor, so the preferences save started
        // here completes before the DB task reads the same preferences.
        saveDataInSharedPrefs();
        if (!isEditMode) {
            // A new chapter is added to the story's chapter list through a local manager that
            // wraps the same story object.
            StoryManager storyManager = new StoryManager(story);
            storyManager.updateListOfChapters(chapter);
        }
        UpdateChapterInDbTask updateChapterInDbTask = new UpdateChapterInDbTask() {
            @Override
            protected void onPostExecute(Boolean aVoid) {
                // After the DB write, the chapter goes to the server and StoryDetailsActivity
                // opens with the story from storyManager and the chapter.
                udpdateChapterOnServer(chapter, false);
                Story story = storyManager.getStory();
                AppUtils.hideKeyboard(getActivity());
                Intent intent = new Intent(getContext(), StoryDetailsActivity.class);
                intent.putExtra("STORY_KEY", story);
                intent.putExtra(CHAPTER_KEY, chapter);
                startActivity(intent);
            }
        };
        updateChapterInDbTask.execute();
    }


    private void restoreFromBundle(Bundle savedInstanceState) {
        Bundle chapterDataBundle = savedInstanceState.getBundle(CHAPTER_DATA_KEY);
        if (chapterDataBundle != null) {
            title = chapterDataBundle.getString(CHAPTER_TITLE_KEY);
            // The content is reduced to its plain text here, and setupContentView later parses
            // that text as HTML again.
            content = Html.fromHtml(chapterDataBundle.getString(CHAPTER_CONTENT_KEY)).toString().trim();
        }

        if (savedInstanceState.containsKey("STORY_KEY")) {
            story = (Story) savedInstanceState.getSerializable("STORY_KEY");
            storyManager = new StoryManager(story);
        }

        if (savedInstanceState.containsKey("edit_chapter")) {
            isEditMode = savedInstanceState.getBoolean("edit_chapter");
        }

        if (savedInstanceState.containsKey(CHAPTER_KEY)) {
            chapter = (Chapter) savedInstanceState.getSerializable(CHAPTER_KEY);
            // For a chapter with a server id other than -1, both timers restart: a preferences
            // save after 1 s and a DB-and-server save after 60 s. Removing them first keeps each
            // runnable queued only once.
            if (chapter != null && chapter.getServerId() != -1) {
                handler.removeCallbacks(saveContentRunnable);
                handler.removeCallbacks(saveContentToPrefsRunnable);
                handler.postDelayed(saveContentRunnable, 60000);
                handler.postDelayed(saveContentToPrefsRunnable, 1000);
            }
        }
    }


    /**
     * Receives picks from the story-details fields through EventBus. updateStory changes only the
     * in-memory story, and it is persisted by the next story DB update.
     */
    public void onEvent(SelectedFieldValue selectedFieldValue) {
        updateStory(selectedFieldValue);
    }

    private void updateStory(SelectedFieldValue selectedFieldValue) {
        switch (selectedFieldValue.getFieldType()) {
            case CATEGORY1: {
                story.setCategoryRef(selectedFieldValue.getSelectedCategory().getId());
            }
            break;
            case CATEGORY2: {
                // A second-category id of 0 means none and is stored as null.
                if(selectedFieldValue.getSelectedCategory().getId() == 0){
                    story.setCategoryRef1(null);
                }
                else {
                    story.setCategoryRef1(selectedFieldValue.getSelectedCategory().getId());
                }
            }
            break;
            case TAGS: {
                // Tags are stored with the section sign U+00A7 as separator. For example, "love,
                // war" becomes "love§war".
                story.setTagsInline(selectedFieldValue.getSelectedStringValue().replaceAll(", ", "\u00a7"));
            }
            break;
            case LANGUAGE: {
                story.setStoryLanguage(selectedFieldValue.getSelectedLanguage().getLanguageIsoCode());
            }
            break;
            case RATING: {
                story.setRating(selectedFieldValue.getSelectedStoryRating().getRatingKey());
            }
            break;
            case STORY_STATUS: {
                story.setIsFinished(selectedFieldValue.getSelectedStoryStatus().getStatusCode());
            }
            break;
            case COPYRIGHT: {
                story.setCopyrightRef(selectedFieldValue.getSelectedCopyright().getId());
            }
            break;
            default:
                break;
        }
    }

    private void createChapterOnServer(){
        // The upload uses the copy returned by createChapterForUpload. Success reschedules the
        // next DB-and-server save 60 s out, failure queues the copy in the create sync table, and
        // reauthorization allows one retry.
        final Chapter publishCh = Chapter.createChapterForUpload(chapter);
        if(AppUtils.haveNetworkConnection(getContext())) {
            HttpCallUtils.getInstance().postChapter(getContext(), getSpiceManager(), publishCh, new Date().getTime(), new ShareRequestListener(callbackManager, this, getSpiceManager(), false) {
                @Override
                public void onRequestFailure(PostResult postResult) {
                    chapterUploadFailed(publishCh);
                }

                @Override
                public void onReauthorizedRetry() {
                    retryCreateChapterOnServer(publishCh);
                }

                @Override
                public void onRequestSuccess(PostResult result) {
                    SLog.d(getClass().getName(), result.getMessage());
                    handler.removeCallbacks(saveContentRunnable);
                    handler.postDelayed(saveContentRunnable, 60000);
                }
            });
        }
        else{
            chapterUploadFailed(publishCh);
        }
    }

    /**
     * The retry passes true as the listener's last argument. Any failure, including
     * reauthorization, queues the chapter for later creation.
     */
    private void retryCreateChapterOnServer(final Chapter publishCh){
        if(AppUtils.haveNetworkConnection(getContext())) {
            HttpCallUtils.getInstance().postChapter(getContext(), getSpiceManager(), publishCh, new Date().getTime(), new ShareRequestListener(callbackManager, this, getSpiceManager(), true) {
                @Override
                public void onRequestFailure(PostResult postResult) {
                    chapterUploadFailed(publishCh);
                }

                @Override
                public void onReauthorizedRetry() {
                    chapterUploadFailed(publishCh);
                }

                @Override
                public void onRequestSuccess(PostResult result) {
                    SLog.d(getClass().getName(), result.getMessage());
                    handler.removeCallbacks(saveContentRunnable);
                    handler.postDelayed(saveContentRunnable, 60000);
                }
            });
        }
        else{
            chapterUploadFailed(publishCh);
        }
    }

    /**
     * Queues the upload copy for Synchronizer and keeps the autosave cycle running by rescheduling
     * the save 60 s out.
     */
    private void chapterUploadFailed(Chapter chapter){
        Synchronizer<Chapter> syncManager = Synchronizer.createChapterPostSync();
        syncManager.saveEntryInSyncTable(chapter);
        SLog.d("CHAPTER", "Chapter create offline sync: chID " + chapter.getServerId() + ", chDevice " + chapter.getDevice());
        handler.removeCallbacks(saveContentRunnable);
        handler.postDelayed(saveContentRunnable, 60000);
    }

    /**
     * A single method covers both attempts. With isRetry false, a reauthorization calls it once
     * more with true, and with true it gives up into the update sync table.
     */
    private void udpdateChapterOnServer(final Chapter chapter, final boolean isRetry){
        final Chapter publishCh = Chapter.createChapterForUpload(chapter);
        if(AppUtils.haveNetworkConnection(getContext())) {
            HttpCallUtils.getInstance().updateChapter(getContext(), getSpiceManager(), publishCh, new Date().getTime(), new ShareRequestListener(callbackManager, this, getSpiceManager(), isRetry) {
                @Override
                public void onRequestFailure(PostResult postResult) {
                    chapterUpdateSyncFailed(publishCh);
                }

                @Override
                public void onReauthorizedRetry() {
                    if (isRetry) {
                        chapterUpdateSyncFailed(publishCh);
                    } else {
                        udpdateChapterOnServer(chapter, true);
                    }
                }

                @Override
                public void onRequestSuccess(PostResult result) {
                    SLog.d(getClass().getName(), result.getMessage());
                    handler.removeCallbacks(saveContentRunnable);
                    handler.postDelayed(saveContentRunnable, 60000);
                }
            });
        }
        else{
            chapterUpdateSyncFailed(publishCh);
        }
    }

    /**
     * Queues the upload copy for a later update and adds a save 60 s out to whatever is already
     * queued on the handler.
     */
    private void chapterUpdateSyncFailed(Chapter chapter){
        Synchronizer<Chapter> syncManager = Synchronizer.createChapterUpdateSync();
        syncManager.saveEntryInSyncTable(chapter);
        SLog.d("CHAPTER", "Chapter update offline sync: chID " + chapter.getServerId() + ", chDevice " + chapter.getDevice());
        handler.postDelayed(saveContentRunnable, 60000);
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. It carries both autosave
     * runnables, and every stop path removes both of them.
     */
    private Handler handler = new Handler();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            // Stops the autosave timers before the views go away.
            handler.removeCallbacks(saveContentRunnable);
            handler.removeCallbacks(saveContentToPrefsRunnable);
        }
        // Clears the "chapter_prefs" store that the save tasks write to and UpdateChapterInDbTask
        // reads from.
        SharedPreferencesManager.getInstance().deletePref(new WeakReference<Context>(getContext()), "chapter_prefs");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the EventBus registration and the view bindings from onCreate and onCreateView.
        EventBus.getDefault().unregister(this);
        ButterKnife.unbind(this);
    }

    /**
     * Copies the saved preferences into the DB rows, then pushes the chapter to the server. It is
     * scheduled only after a chapter exists, and the server callbacks reschedule it.
     */
    private Runnable saveContentRunnable = new Runnable() {
        @Override
        public void run() {
            UpdateChapterInDbTask task = new UpdateChapterInDbTask() {
                @Override
                protected void onPostExecute(Boolean aVoid) {
                    udpdateChapterOnServer(chapter, false);
                }
            };
            task.execute();
        }
    };

    /**
     * The title is trimmed and cut to TITLE_CHAR_LIMIT, and a blank one becomes the
     * untitled-chapter string. The content is converted to HTML, and blank HTML becomes the
     * no-content string.
     */
    private void saveDataToBundle() {
        if (outState == null) {
            outState = new Bundle();
        }
        String cleanedTitle = chapterTitleTextView.getText().toString().trim();
        if(!cleanedTitle.isEmpty() && cleanedTitle.length() > TITLE_CHAR_LIMIT){
            cleanedTitle = cleanedTitle.substring(0, TITLE_CHAR_LIMIT);
        }
        outState.putString(CHAPTER_TITLE_KEY, cleanedTitle.isEmpty() ? getString(R.string.untitled_chapter) : cleanedTitle);

        String cleanedContent = Html.toHtml(chapterContentEditText.getText());
        if (!cleanedContent.trim().isEmpty()) {
            outState.putString(CHAPTER_CONTENT_KEY, cleanedContent.trim());
        } else {
            outState.putString(CHAPTER_CONTENT_KEY, getString(R.string.no_content));
        }
    }

    /**
     * One tick of the preferences autosave loop.
     */
    private Runnable saveContentToPrefsRunnable = new Runnable() {
        @Override
        public void run() {
            saveDataInSharedPrefs();
        }
    };

    private void saveDataInSharedPrefs() {
        if (handler != null) {
            // Removing the pending tick first leaves only the one that
            // SaveContentToSharedPrefsTask.onPostExecute posts 4 s later, so the loop runs once
            // per save.
            handler.removeCallbacks(saveContentToPrefsRunnable);
        }
        if (chapterContentEditText != null) {
            displaySavingSubtitleText();
            SaveContentToSharedPrefsTask task = new SaveContentToSharedPrefsTask();
            task.execute();
        }
    }

    //Shows the 'saving..' subtitle in the activity's title bar.
    private void displaySavingSubtitleText() {
        // The host must be CreateChapterActivity, because this cast is unconditional once an
        // activity is present.
        if (getActivity() != null) {
            ((CreateChapterActivity) getActivity()).setSavingSubtitleText();
        }
    }

    private void displayAllChangesSavedSubtitleText() {
        if (getActivity() != null) {
            ((CreateChapterActivity) getActivity()).setAllChangesSavedSubtitleText();
        }
    }

    //This will either set the chapter's title in the activity's title bar, if the title is not empty
    //or the 'untitled chapter' String if the title is empty.
    private void displayChapterTitleText() {
        if (getActivity() != null) {
            ((CreateChapterActivity) getActivity()).setTitleText(chapterTitleTextView.getText().toString().trim().isEmpty() ? getString(R.string.untitled_chapter) : chapterTitleTextView.getText().toString().trim());
        }
    }

    /**
     * A back press arrives as an EventBus event and takes the same save-and-close path that
     * publishing uses.
     */
    public void onEvent(BackPressedEvent event) {
        onBackPressed();
    }

    /**
     * This fragment posts NewChapterEvent itself in onUpdateFinished and receives it here, like
     * any other subscriber.
     */
    public void onEvent(NewChapterEvent event) {
        if (getActivity() != null) {
            AppUtils.hideKeyboard(getActivity());
            getActivity().finish();
        }
    }

    /**
     * Posted by onUpdateFinished and unpublishChapter. Either way the activity is finished here.
     */
    public void onEvent(ChapterUpdatedEvent event) {
        if (getActivity() != null) {
            AppUtils.hideKeyboard(getActivity());
            getActivity().finish();
        }
    }

    public void onBackPressed() {
        // An edit event is sent only in edit mode after a change, typed as published or draft from
        // the chapter's flag.
        if(isEditMode && madeChanges) {
            EventFactory factory;
            if (chapter.getIsPublished() == 1) {
                factory = new EventFactory(getContext(), AppEventType.EDIT_PUBLISHED_STORY_CHAPTER, story, chapter.getServerId(), chapter.getDevice());
            } else {
                factory = new EventFactory(getContext(), AppEventType.EDIT_DRAFT_STORY_CHAPTER, story, chapter.getServerId(), chapter.getDevice());
            }
            factory.syncEvent(getSpiceManager());
        }
        // The stored chapter's title or content decides whether to save. With neither, or with no
        // chapter, the screen simply closes.
        if (chapter != null && ((chapter.getTitle() != null && !chapter.getTitle().trim().isEmpty()) || (chapter.getContent() != null && !chapter.getContent().trim().isEmpty()))) {
            // A published chapter cannot be left with an empty title or empty content. The dialog
            // keeps the user on the screen.
            if (chapterTitleTextView.getText().toString().trim().isEmpty() && chapter.getIsPublished() == 1) {
                DialogUtils.getInstance().showOneButtonDialog(new WeakReference<FragmentActivity>(getActivity()), R.string.ok, R.string.chapter_title_dialog_error);
            } else if (chapterContentEditText.getText().toString().trim().isEmpty() && chapter.getIsPublished() == 1) {
                DialogUtils.getInstance().showOneButtonDialog(new WeakReference<FragmentActivity>(getActivity()), R.string.ok, R.string.chapter_content_dialog_error);
            } else {
                // Timers are cancelled so the loop cannot interleave with this final save.
                if (handler != null) {
                    handler.removeCallbacks(saveContentRunnable);
                    handler.removeCallbacks(saveContentToPrefsRunnable);
                }
                DialogUtils.getInstance().showProgressDialog(new WeakReference<Context>(getContext()), getString(R.string.saving));
                final UpdateChapterInDbTask updateChapterInDbTask = new UpdateChapterInDbTask() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        return super.doInBackground(params);
                    }

                    @Override
                    protected void onPostExecute(Boolean aVoid) {
                        udpdateChapterOnServerAndCloseActivity(chapter, false);
                    }
                };
                // Chained on purpose: the preferences task writes the editors first, its
                // onPostExecute starts the DB task that reads them, and that task's onPostExecute
                // sends to the server and closes. Overriding onPostExecute here also skips the 4 s
                // reschedule.
                SaveContentToSharedPrefsTask task = new SaveContentToSharedPrefsTask() {
                    @Override
                    protected void onPostExecute(Void aVoid) {
                        updateChapterInDbTask.execute();
                    }
                };
                task.execute();
            }
        } else {
            if (getActivity() != null) {
                AppUtils.hideKeyboard(getActivity());
                getActivity().finish();
            }
        }
    }

    /**
     * Like udpdateChapterOnServer, but every final path calls onUpdateFinished, so the screen
     * closes whether the server call succeeds, fails or is queued. At most one reauthorized retry
     * is made.
     */
    private void udpdateChapterOnServerAndCloseActivity(final Chapter chapter, final boolean isRetry){
        final Chapter publishCh = Chapter.createChapterForUpload(chapter);
        if(AppUtils.haveNetworkConnection(getContext())) {
            HttpCallUtils.getInstance().updateChapter(getContext(), getSpiceManager(), publishCh, new Date().getTime(), new ShareRequestListener(callbackManager, this, getSpiceManager(), isRetry) {
                @Override
                public void onRequestFailure(PostResult postResult) {
                    chapterUpdateSyncFailed(publishCh);
                    onUpdateFinished();
                }

                @Override
                public void onReauthorizedRetry() {
                    if (isRetry) {
                        chapterUpdateSyncFailed(publishCh);
                        onUpdateFinished();
                    } else {
                        udpdateChapterOnServerAndCloseActivity(chapter, true);
                    }
                }

                @Override
                public void onRequestSuccess(PostResult result) {
                    SLog.d(getClass().getName(), result.getMessage());
                    onUpdateFinished();
                }
            });
        }
        else{
            chapterUpdateSyncFailed(publishCh);
            onUpdateFinished();
        }
    }

    private void onUpdateFinished(){
        // A new chapter announces itself with the story from storyManager, and an edited one with
        // ChapterUpdatedEvent. This fragment's own handlers for both events also finish the
        // activity.
        if(!isEditMode) {
            story = storyManager.getStory();
            story.setModifiedTime(new Date().getTime());
            chapter.getStory().setModifiedTime(new Date().getTime());
            EventBus.getDefault().post(new NewChapterEvent(story, chapter));
        }
        else{
            chapter.getStory().setModifiedTime(new Date().getTime());
            EventBus.getDefault().post(new ChapterUpdatedEvent(chapter));
        }
        DialogUtils.getInstance().hideProgressDialog();
        AppUtils.hideKeyboard(getActivity());
        getActivity().finish();
    }

    /**
     * Requires a non-blank title whose raw, untrimmed length is at most 150, and non-blank
     * content. For example, "  Hi  " passes, while "   " or 151 characters fail.
     */
    private boolean fieldsAreValid() {
        String title = chapterTitleTextView.getText().toString();
        String content = chapterContentEditText.getText().toString();

        int titleLength = title.length();
        return !title.trim().isEmpty() && (title.isEmpty() || titleLength <= TITLE_CHAR_LIMIT) && !content.trim().isEmpty();
    }

    /**
     * The activated state of the icon and text shows whether publishing is currently possible.
     */
    private void setPublishPopupActive(boolean active) {
        if (active) {
            popupIcon.setActivated(true);
            popupText.setActivated(true);
        } else {
            popupIcon.setActivated(false);
            popupText.setActivated(false);
        }
    }

    private View.OnClickListener onNoButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shared by both confirmation dialogs, where No only dismisses the dialog.
            DialogUtils.getInstance().hideDialog();
        }
    };

    private View.OnClickListener onYesDeleteButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogUtils.getInstance().hideDialog();
            // The analytics event type follows the chapter's published flag, which the delete flow
            // does not change.
            deleteChapter();
            EventFactory factory;
            if(chapter.getIsPublished() == 1) {
                factory = new EventFactory(getContext(), AppEventType.DELETE_CHAPTER_PUBLISHED, story, chapter.getServerId(), chapter.getDevice());
            }
            else{
                factory = new EventFactory(getContext(), AppEventType.DELETE_CHAPTER_DRAFT, story, chapter.getServerId(), chapter.getDevice());
            }
            factory.syncEvent(getSpiceManager());
        }
    };

    private View.OnClickListener onYesUnpublishButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogUtils.getInstance().hideDialog();
            // Dismisses the dialog before unpublishing, which ends by finishing the activity.
            unpublishChapter();
        }
    };


    //======================= 'DELETE CHAPTER' DB OP LISTENER ====================================================

    private DbOperationListener deleteChOpListener = new DbOperationListener() {
        @Override
        public void onSuccess(DbOperationResult result) {
            SLog.d(getClass().getName(), "Chapter deleted successfully");
            if(handler != null){
                handler.removeCallbacks(saveContentRunnable);
                handler.removeCallbacks(saveContentToPrefsRunnable);
            }
            EventBus.getDefault().post(new RefreshContentEvent());
            DialogUtils.getInstance().hideProgressDialog();
            if(getActivity() != null) {
                getActivity().finish();
            }
        }

        @Override
        public void onFailed() {
            SLog.d(getClass().getName(), "Chapter delete error");
            if(handler != null){
                handler.removeCallbacks(saveContentRunnable);
                handler.removeCallbacks(saveContentToPrefsRunnable);
            }
            EventBus.getDefault().post(new RefreshContentEvent());
            DialogUtils.getInstance().hideProgressDialog();
            if(getActivity() != null) {
                getActivity().finish();
            }
        }
    };

    //======================= 'UPDATE CHAPTER' DB OP LISTENER ====================================================

    private DbOperationListener updateChOpListener = new DbOperationListener() {
        @Override
        public void onSuccess(DbOperationResult result) {
            SLog.d(getClass().getName(), "Chapter updated successfully");
            displayAllChangesSavedSubtitleText();
        }

        @Override
        public void onFailed() {
            SLog.d(getClass().getName(), "Chapter update error");
        }
    };

    //======================= CONTENT TEXT WATCHER OBJECTS ========================================================

    private TextWatcher titleTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            madeChanges = true;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Publish state and the title bar follow every edit.
            setPublishPopupActive(fieldsAreValid());
            if (!chapterTitleTextView.getText().toString().trim().isEmpty()) {
                displayChapterTitleText();
                // The first non-blank title on a new chapter creates the row. chapter is assigned
                // synchronously in saveNewChapterDetails, so this happens once.
                if(chapter == null){
                    saveNewChapterDetails();
                }
            }
            else{
                displayChapterTitleText();
                // Clearing the title of an existing chapter sets the model's title to the
                // untitled-chapter string until the next save.
                if(chapter != null) {
                    chapter.setTitle(getString(R.string.untitled_chapter));
                }
            }
        }
    };

    private TextWatcher descrTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            madeChanges = true;
            // When the change is not a full replacement, the inserted slice is checked. Inserting
            // more than one character at once, as a paste does, closes the bold/italic mode, while
            // typing one character keeps it open.
            if(s.toString().length() > count){
                CharSequence charSequence = s.subSequence(start, start + count);
                if(startedActionMode != null && charSequence != null && charSequence.toString().length() > 1){
                    startedActionMode.finish();
                    startedActionMode = null;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Unlike the title watcher, any content change creates the chapter row, even a
            // deletion or blank text.
            if(chapter == null){
                saveNewChapterDetails();
            }
            setPublishPopupActive(fieldsAreValid());
        }
    };

    /**
     * The chapter is built from story defaults and assigned before the asynchronous insert, so
     * both watchers see it as existing straight away.
     */
    private void saveNewChapterDetails(){
        story.setModifiedTime(new Date().getTime());
        chapter = Chapter.createDefaultChapter(story, getContext());
        DbUtils.makeDbInsert(new DbInsertObj(chapter), insertChOpListener);
    }

    //======================= 'SAVE NEW CHAPTER' DB OP LISTENER ====================================================

    private DbOperationListener insertChOpListener = new DbOperationListener() {
        @Override
        public void onSuccess(DbOperationResult result) {
            // The insert's integer result becomes the chapter's server id, set before the upload
            // copy is built, and also its local id.
            int chapterId = result.getIntResult();
            chapter.setServerId(chapterId);
            createChapterOnServer();
            chapter.setId(chapterId);

            // The order number is the chapter count plus one. For example, a story with 3 chapters
            // gives order 4, and a null list gives 1. The range event uses the same number.
            int size = story.getChapterList() != null ? story.getChapterList().size() : 0;
            chapter.setOrderNo(size + 1);

            CreateChapterRangeEvent createChapterRangeEvent = new CreateChapterRangeEvent(size + 1);
            createChapterRangeEvent.emitCorrespondingEvent(getContext(),
                    getSpiceManager(),
                    story,
                    chapter.getServerId(),
                    chapter.getDevice());

            SLog.d(getClass().getName(), "Chapter saved successfully, id: " + chapterId);
        }

        @Override
        public void onFailed() {
            SLog.d(getClass().getName(), "Chapter insert error");
        }
    };

    //======================= TINY ASYNC TASK TO LOAD CHAPTER CONTENT ==============================================

    private class SetHtmlContentTask extends AsyncTask<Void, Void, Spanned> {

        private String content;
        private EditText editText;

        public SetHtmlContentTask(String content, EditText editText) {
            this.content = content;
            this.editText = editText;
        }

        @Override
        protected Spanned doInBackground(Void... params) {
            return content != null ? Html.fromHtml(content) : null;
        }

        @Override
        protected void onPostExecute(Spanned spanned) {
            if (spanned != null) {
                // Trailing newlines from HTML parsing are dropped before the text is shown.
                editText.setText(noTrailingwhiteLines(spanned));
                displayChapterTitleText();
            }
            // Runs the preferences save right away, so the loaded content is stored, then hides
            // the loading dialog shown by setupContentView.
            handler.removeCallbacks(saveContentToPrefsRunnable);
            saveContentToPrefsRunnable.run();
            DialogUtils.getInstance().hideProgressDialog();
        }
    }

    //======================= ASYNC TASK TO SAVE CHAPTER CONTENT TO SHARED PREFS =======================================

    private class SaveContentToSharedPrefsTask extends AsyncTask<Void, Void, Void> {
        /**
         * These fields are filled when the task object is created on the calling thread, before
         * doInBackground runs.
         */
        private Spanned spannedContent = chapterContentEditText.getText();
        private String title = chapterTitleTextView.getText().toString().trim();
        private Context context = getContext() != null ? getContext() : chapterContentEditText.getContext();

        public SaveContentToSharedPrefsTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Nothing is written once the fragment is detached, although onPostExecute still runs.
            if (getActivity() != null && isAdded()) {

                if (outState == null) {
                    outState = new Bundle();
                }

                // The same 150-character cut as saveDataToBundle, so both writers of outState
                // agree.
                if(title != null && !title.isEmpty() && title.length() > TITLE_CHAR_LIMIT){
                    title = title.substring(0, TITLE_CHAR_LIMIT);
                }
                outState.putString(CHAPTER_TITLE_KEY, title.isEmpty() ? getString(R.string.untitled_chapter) : title);

                try {
                    spannedContent.toString();
                    // The content is converted to HTML and trailing newlines are stripped before
                    // trimming.
                    CharSequence newContent = noTrailingwhiteLines(Html.toHtml(spannedContent));

                    String cleanedContent = newContent.toString();

                    if (!cleanedContent.trim().isEmpty()) {
                        outState.putString(CHAPTER_CONTENT_KEY, cleanedContent.trim());
                    } else {
                        outState.putString(CHAPTER_CONTENT_KEY, getString(R.string.no_content));
                    }


                    if (context != null) {
                        // Stored in "chapter_prefs" under a key made from the story id. For
                        // example, story id 42 gives "chapter_writing_shared_prefs_42".
                        // UpdateChapterInDbTask reads the same key, so all chapters of one story
                        // share this slot.
                        SharedPreferencesManager.getInstance().savePreferencesBundle(new WeakReference<Context>(getContext()), "chapter_prefs", String.format("chapter_writing_shared_prefs_%s", story.getId()), outState);
                    }

                } catch (Exception e) {
                    //Converting the content failed; try saving again shortly.
                    e.printStackTrace();

                    handler.removeCallbacks(saveContentToPrefsRunnable);
                    handler.postDelayed(saveContentToPrefsRunnable, 1000);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Shows the all-saved subtitle and schedules the next tick 4 s out. Subclasses that
            // override this, as onBackPressed does, skip both.
            displayAllChangesSavedSubtitleText();
            if (handler != null) {
                handler.removeCallbacks(saveContentToPrefsRunnable);
                handler.postDelayed(saveContentToPrefsRunnable, 4000);
            }
        }
    }

    //======================= ASYNC TASK TO UPDATE CHAPTER CONTENT TO DB =======================================

    private abstract class UpdateChapterInDbTask extends AsyncTask<Void, Void, Boolean>{

        public UpdateChapterInDbTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try{
                updateChapterInDb();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        private void updateChapterInDb() {
            // The title and content come from the preferences bundle, not from the editors, so a
            // preferences save must run first for the latest text to be written.
            Bundle contentBundle = SharedPreferencesManager.getInstance().loadPreferencesBundle(new WeakReference<Context>(getContext()), "chapter_prefs", String.format("chapter_writing_shared_prefs_%s", story.getId()));
            if(contentBundle != null) {
                if (contentBundle.containsKey(CHAPTER_TITLE_KEY)) {
                    chapter.setTitle(contentBundle.getString(CHAPTER_TITLE_KEY));
                }
                if (contentBundle.containsKey(CHAPTER_CONTENT_KEY)) {
                    String content = contentBundle.getString(CHAPTER_CONTENT_KEY);
                    if(content != null) {
                        // Collapses blank runs. For example, "a<br><br>b" becomes "a\n\nb".
                        // Replacements do not overlap, so "\n\n\n\n" becomes "\n\n\n".
                        if (content.contains("\n\n\n") || content.contains("<br><br>")) {
                            content =
                                    content
                                        .replaceAll("\n\n\n", "\n\n")
                                        .replaceAll("<br><br>", "\n\n");
                        }
                    }
                    chapter.setContent(content);
                }
            }
            // Chapter, the chapter's story reference and story all get the current time.
            chapter.setModifiedTime(new Date().getTime());
            chapter.getStory().setModifiedTime(new Date().getTime());
            story.setModifiedTime(new Date().getTime());
            // A published chapter makes the story published, and a new chapter is merged into the
            // story's chapter list before the story row is written.
            if (chapter.getIsPublished() == 1) {
                story.setIsPublished(1);
                chapter.getStory().setIsPublished(1);
                if (!isEditMode) {
                    Story updatedStory = story;
                    StoryManager updatedStoryManager = new StoryManager(updatedStory);
                    updatedStoryManager.updateListOfChapters(chapter);
                    DbUtils.makeDbUpdate(new DbUpdateObj(updatedStoryManager.getStory()));
                } else {
                    DbUtils.makeDbUpdate(new DbUpdateObj(story));
                }
            } else if (isEditMode && story.getIsPublished() == 1 && story.getChapterList() != null) {
                boolean publishedChapterInTheList = false;
                for (Chapter ch : story.getChapterList()) {
                    if (ch.getIsPublished() == 1 && ch.getServerId() != chapter.getServerId()) {
                        publishedChapterInTheList = true;
                        break;
                    }
                }
                if (!publishedChapterInTheList) {
                    story.setIsPublished(0);
                    chapter.getStory().setModifiedTime(new Date().getTime());
                    chapter.getStory().setIsPublished(0);
                    DbUtils.makeDbUpdate(new DbUpdateObj(story));
                }
            }

            // The story row is written on every run, and the chapter row last, with the listener
            // that shows the saved subtitle.
            if (!isEditMode) {
                Story updatedStory = story;
                StoryManager updatedStoryManager = new StoryManager(updatedStory);
                updatedStoryManager.updateListOfChapters(chapter);
                DbUtils.makeDbUpdate(new DbUpdateObj(updatedStoryManager.getStory()));
            } else {
                DbUtils.makeDbUpdate(new DbUpdateObj(story));
            }

            DbUtils.makeDbUpdate(new DbUpdateObj(chapter), updateChOpListener);
        }
    }


    //======================= ACTION MODE ==========================================================================

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Replaces the system selection menu with bold and italic, plus select all, cut, copy and
        // paste at orders 3 to 6, all shown as actions. Storing contextualMenu keeps the
        // long-click path from starting a second mode.
        SLog.d(getClass().getName(), "onCreateActionMode CALLED");
        contextualMenu = menu;
        menu.clear();
        mode.getMenuInflater().inflate(R.menu.chapter_select_options_menu, menu);
        menu.add(Menu.NONE, android.R.id.selectAll, 3, android.R.string.selectAll).setIcon(R.drawable.select_all_option_vector);
        menu.add(Menu.NONE, android.R.id.cut, 4, android.R.string.cut).setIcon(R.drawable.cut_option_vector);
        menu.add(Menu.NONE, android.R.id.copy, 5, android.R.string.copy).setIcon(R.drawable.copy_option_vector);
        menu.add(Menu.NONE, android.R.id.paste, 6, android.R.string.paste).setIcon(R.drawable.paste_option_vector);

        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);

            mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            String title = mi.getTitle().toString();
            Spannable newTitle = new SpannableString(title);
            newTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.toc_story_author_text_color)), 0, newTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            newTitle.setSpan(new AbsoluteSizeSpan(13, true), 0, newTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mi.setTitle(newTitle);
        }

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that the menu needed no update.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Only bold and italic are handled here. The others return false and are left to the
        // default handling.
        return onBoldOrItalicItemClick(item);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }

    /**
     * Toggles one style on the selection. When any overlapping span of that style exists, all of
     * them are removed whole, even the parts outside the selection. Otherwise a new span covers
     * exactly the selection. For example, with bold on [0,20) and [5,10) selected, Bold removes
     * bolding from 0 to 20.
     */
    private boolean onBoldOrItalicItemClick(MenuItem item) {
        SLog.d(getClass().getName(), "onActionItemClicked CALLED");
        Log.d(getClass().getName(), String.format("onActionItemClicked item=%s/%d", item.toString(), item.getItemId()));
        boolean handled = true;

        int start = chapterContentEditText.getSelectionStart();
        int end = chapterContentEditText.getSelectionEnd();
        // Spans are edited on a copy, which then replaces the text. That fires the text watchers,
        // after which the selection is restored.
        SpannableStringBuilder ssb = new SpannableStringBuilder(chapterContentEditText.getText());
        StyleSpan[] spans = ssb.getSpans(start, end, StyleSpan.class);
        boolean exists = false;
        switch (item.getItemId()) {

            case R.id.italic:

                if (spans != null && spans.length > 0) {
                    for (StyleSpan span : spans) {
                        // Only a span whose style is exactly italic matches, so a bold-italic span
                        // is neither removed nor counts as existing.
                        if (span.getStyle() == Typeface.ITALIC) {
                            ssb.removeSpan(span);
                            exists = true;
                        }
                    }
                }
                if (!exists) {
                    CharacterStyle cs = new StyleSpan(Typeface.ITALIC);
                    ssb.setSpan(cs, start, end, 1);
                }

                chapterContentEditText.setText(ssb);
                chapterContentEditText.setSelection(start, end);

                break;

            case R.id.bold:

                if (spans != null && spans.length > 0) {
                    for (StyleSpan span : spans) {
                        if (span.getStyle() == Typeface.BOLD) {
                            ssb.removeSpan(span);
                            exists = true;
                        }
                    }
                }
                if (!exists) {
                    CharacterStyle cs = new StyleSpan(Typeface.BOLD);
                    ssb.setSpan(cs, start, end, 1);
                }

                chapterContentEditText.setText(ssb);
                chapterContentEditText.setSelection(start, end);

                break;

            default:
                handled = false;
        }
        return handled;
    }

    /**
     * A mode with only bold and italic, started from a long click on selected text. Preparing the
     * mode stores it in startedActionMode so the touch and paste checks can finish it.
     */
    private ActionMode.Callback boldAndItalicOnlyActionMode = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            menu.clear();

            mode.getMenuInflater()
                    .inflate(R.menu.chapter_select_options_menu, menu);

            for (int i = 0; i < menu.size(); i++) {
                MenuItem mi = menu.getItem(i);

                mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                String title = mi.getTitle().toString();
                Spannable newTitle = new SpannableString(title);
                newTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.toc_story_author_text_color)), 0, newTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                newTitle.setSpan(new AbsoluteSizeSpan(13, true), 0, newTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                mi.setTitle(newTitle);
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            startedActionMode = mode;
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return onBoldOrItalicItemClick(item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    };

    /**
     * Logging out closes the screen.
     */
    public void onEvent(LoggedOutEvent event){
        if(getActivity() != null){
            getActivity().finish();
        }
    }
}
