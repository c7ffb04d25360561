/*
 * Shows a story's comments in a dialog anchored to the bottom of the screen, where the user can
 * post a comment, delete one, or open a commenter's profile or a comment's replies. The
 * newInstance factories write their arguments into static fields that onCreateView reads, so a
 * factory has to run before the fragment is shown, and every instance shares those statics.
 * Posting goes from saveComment to a local database insert, then uploadComment, then
 * onCommentSuccesfullyPosted. Deleting goes from a long-press selection to the delete icon, a
 * confirmation dialog, an immediate local removal and then removeCommentFromServer, and
 * restoreComment puts the comment back if the server call fails. EventBus handlers keep the titles
 * and reply counts current; registration in onCreateView is paired with unregistration in
 * onDestroyView.
 */
package com.elbetra.sweekandroid.ui.fragments.reading;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.facebook.CallbackManager;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Comment;
import com.elbetra.sweekandroid.datamodels.CommentList;
import com.elbetra.sweekandroid.datamodels.PostResult;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datasource.local.DbUtils;
import com.elbetra.sweekandroid.datasource.local.generic.DbInsertObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.network.api.HttpCallUtils;
import com.elbetra.sweekandroid.datasource.network.listeners.AddCommentRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetProfileRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.ShareRequestListener;
import com.elbetra.sweekandroid.datasource.network.request.objects.ShareCommentObject;
import com.elbetra.sweekandroid.datasource.network.service.RetrofitSpiceService;
import com.elbetra.sweekandroid.eventbus.CommentsStatsUpdatedEvent;
import com.elbetra.sweekandroid.eventbus.DismissDialogEvent;
import com.elbetra.sweekandroid.eventbus.RepliesStatsUpdatedEvent;
import com.elbetra.sweekandroid.eventbus.ReplyDeletedEvent;
import com.elbetra.sweekandroid.eventbus.StoryStatsUpdatedEvent;
import com.elbetra.sweekandroid.events.AppEventType;
import com.elbetra.sweekandroid.events.EventFactory;
import com.elbetra.sweekandroid.events.path.PathType;
import com.elbetra.sweekandroid.events.range.CommentChapterRangeEvent;
import com.elbetra.sweekandroid.ui.activities.profile.ViewProfileActivity;
import com.elbetra.sweekandroid.ui.activities.reading.reply.RepliesActivity;
import com.elbetra.sweekandroid.ui.adapter.StoryCommentsAdapter;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.DialogUtils;
import com.elbetra.sweekandroid.utils.NpaLinearLayoutManager;
import com.elbetra.sweekandroid.utils.SharedPreferencesManager;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class CommentsFragment extends DialogFragment{

    /**
     * Joins two integral values with an underscore; for example 12 and 3 give "12_3".
     */
    private static final String ID_DEV_FORMAT = "%d_%d";
    /**
     * One request manager per fragment. onStart starts it, onDestroyView asks it to stop, and
     * every HttpCallUtils call and EventFactory sync in this class runs through it.
     */
    private SpiceManager spiceManager = new SpiceManager(RetrofitSpiceService.class);

    @Bind(R.id.comments_rv) RecyclerView commentsRv;
    @Bind(R.id.no_comments_text) TextView noCommentsTextPlaceholder;
    @Bind(R.id.comments_title) TextView commentsTitle;
    @Bind(R.id.comments_max_title) TextView commentsMaxTitle;
    @Bind(R.id.minimized_title_bar) RelativeLayout minimizedTitleLayout;
    @Bind(R.id.maximized_title_bar) RelativeLayout maximizedTitleLayout;
    @Bind(R.id.add_comment_edit_text) EditText addCommentEditText;
    @Bind(R.id.maximize_icon) ImageView maximizeIcon;
    @Bind(R.id.delete_min_icon) ImageView deleteMinIcon;
    @Bind(R.id.delete_max_icon) ImageView deleteMaxIcon;
    @Bind(R.id.send_button) ImageView sendButton;

    /**
     * These statics come only from the newInstance factories and are not saved to a Bundle, so a
     * later factory call replaces the values any live instance reads.
     */
    private static CommentList comments;
    private static Integer storyId;
    private static Long storyDevice;
    private static Long storyAuthorId;
    private static PathType mPathType;
    private static Integer mChapterIndex;
    private static Integer mChapterId;
    private static Long mChapterDevice;
    /**
     * False keeps the dialog at partial height in portrait; resizeFragment and the
     * newInstanceMaximized factories set it to true for full height.
     */
    private static boolean isFrameMaximized;
    /**
     * The comment whose replies open automatically; onCreateView clears both fields once it has
     * used them.
     */
    private static Integer mainRepliesCommentId;
    private static Long mainRepliesCommentDevice;

    private View selectedCommentView;
    private Comment selectedComment;
    /**
     * -1 means no comment is selected; the long-press, profile-click and reply lookup code set it
     * to an index into comments.
     */
    private int selectedCommentPosition = -1;
    private boolean isPostComment;

    private StoryCommentsAdapter storyCommentsAdapter;

    private boolean isMyStory;
    /**
     * The local database id of the comment just inserted; uploadComment and retryPostingComment
     * both send it as the first ShareCommentObject argument.
     */
    private int newCommentId;
    /**
     * Created in onCreateView, handed to every request listener, and fed activity results in
     * onActivityResult.
     */
    private CallbackManager callbackManager;

    /**
     * Selecting a comment first deactivates the view selected before it, so at most one row is
     * highlighted at a time. A comment is highlighted and the delete icon shown only if the
     * logged-in user owns the story or wrote the comment; for example, with story author 5 and
     * logged-in user 5, any comment can be selected.
     */
    private View.OnLongClickListener onCommentLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v){
            if(selectedCommentView != null){
                selectedCommentView.setActivated(false);
            }
            // The adapter wraps the same comments list, so the layout position of the row view is
            // also the index of its comment in comments.
            selectedCommentPosition = commentsRv.getChildLayoutPosition(v);
            selectedComment = comments.get(selectedCommentPosition);
            if (isMyStory || selectedComment.getUserRef().equals(AuthUtils.getInstance().getLoggedUserId(getContext()))) {
                selectedCommentView = v;
                selectedCommentView.setActivated(true);
                showDeleteIcon(true);
            }
            else{
                showDeleteIcon(false);
            }
            // Returning false leaves the long press unconsumed.
            return false;
        }
    };

    private View.OnClickListener onProfileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v){
            // The views become null after onDestroyView unbinds them, so a late click does
            // nothing.
            if (commentsRv != null) {
                selectedCommentPosition = commentsRv.getChildLayoutPosition(v);
                selectedComment = comments.get(selectedCommentPosition);
                retrieveAndOpenProfile();
            }
        }
    };

    /**
     * Base factory that the other overloads chain through. A null list becomes an empty
     * CommentList, and the path, chapter and maximized fields are reset so values from an earlier
     * instance do not carry over.
     */
    public static CommentsFragment newInstance(CommentList commentList, Integer _id, Long dev, Long storyUs){

        CommentsFragment fragment = new CommentsFragment();

        comments = commentList;
        if (comments == null) {

            comments = new CommentList();
        }

        storyId = _id;
        storyDevice = dev;
        storyAuthorId = storyUs;
        mPathType = null;
        mChapterIndex = null;
        mChapterId = null;
        mChapterDevice = null;
        isFrameMaximized = false;

        return fragment;
    }

    public static CommentsFragment newInstance(CommentList commentList,
                                               Integer _id,
                                               Long dev,
                                               Long storyUs,
                                               PathType pathType) {
        // Resets everything through the base factory, then sets only the path type.
        CommentsFragment fragment = newInstance(commentList, _id, dev, storyUs);

        mPathType = pathType;

        return fragment;
    }

    public static CommentsFragment newInstance(CommentList commentList,
                                               Integer _id,
                                               Long dev,
                                               Long storyUs,
                                               PathType pathType,
                                               Integer chapterIndex,
                                               Integer chapterId,
                                               Long chapterDevice){
        // After the base factory reset, these chapter values drive syncEvent and the delete
        // analytics events.
        CommentsFragment fragment = newInstance(commentList, _id, dev, storyUs);

        mPathType = pathType;
        mChapterIndex = chapterIndex;
        mChapterId = chapterId;
        mChapterDevice = chapterDevice;

        return fragment;
    }

    public static CommentsFragment newInstanceMaximized(CommentList commentList,
                                                        Integer _id,
                                                        Long dev,
                                                        Long storyUs){

        // Passes nulls for path and chapter, so syncEvent sends no comment event for this
        // instance.
        CommentsFragment fragment = newInstance(commentList, _id, dev, storyUs, null, null, null, null);

        isFrameMaximized = true;
        return fragment;
    }

    public static CommentsFragment newInstanceMaximized(CommentList commentList,
                                                        Integer _id,
                                                        Long dev,
                                                        Long storyUs,
                                                        PathType pathType,
                                                        Integer chapterIndex,
                                                        Integer chapterId,
                                                        Long chapterDevice){

        // Opens at full height while keeping path and chapter data for analytics.
        CommentsFragment fragment = newInstance(commentList, _id, dev, storyUs, pathType, chapterIndex, chapterId, chapterDevice);

        isFrameMaximized = true;
        return fragment;
    }

    public static CommentsFragment newInstanceMaximized(CommentList commentList,
                                                        Integer _id,
                                                        Long dev,
                                                        Long storyUs,
                                                        Integer mainCommentId,
                                                        Long mainCommentDevice){

        // Used to open a specific comment's replies straight away once the views are created.
        CommentsFragment fragment = newInstance(commentList, _id, dev, storyUs, null, null, null, null);

        // The reply target is stored only when both id and device are given; otherwise the
        // existing values are left untouched.
        if (mainCommentId != null && mainCommentDevice != null) {
            mainRepliesCommentId = mainCommentId;
            mainRepliesCommentDevice = mainCommentDevice;
        }

        isFrameMaximized = true;
        return fragment;
    }

    public static CommentsFragment newInstanceMaximized(CommentList commentList,
                                                        Integer _id,
                                                        Long dev,
                                                        Long storyUs,
                                                        Integer mainCommentId,
                                                        Long mainCommentDevice,
                                                        PathType pathType,
                                                        Integer chapterIndex,
                                                        Integer chapterId,
                                                        Long chapterDevice){

        // Same as the overload above, but keeps the path and chapter data as well.
        CommentsFragment fragment = newInstance(commentList, _id, dev, storyUs, pathType, chapterIndex, chapterId, chapterDevice);

        if (mainCommentId != null && mainCommentDevice != null) {
            mainRepliesCommentId = mainCommentId;
            mainRepliesCommentDevice = mainCommentDevice;
        }

        isFrameMaximized = true;
        return fragment;
    }

    /**
     * Scans the whole list for the comment whose server id and device match the stored reply
     * target, and leaves position -1 and comment null if none matches. The loop does not break, so
     * the last match wins; for example, server ids [4, 7, 9] with target 7 give position 1.
     * mainRepliesCommentId must be non-null because it is unboxed.
     */
    private void getSelectedCommentPosition() {
        selectedComment = null;
        selectedCommentPosition = -1;
        int index = 0;
        for (Comment comment : comments) {
            if (comment.getServerId() == mainRepliesCommentId.intValue() && comment.getDevice().equals(mainRepliesCommentDevice)) {
                selectedComment = comment;
                selectedCommentPosition = index;
            }
            index++;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to be called before the dialog is created, which is why it runs in onCreate
        // rather than onCreateView.
        setStyle(DialogFragment.STYLE_NO_FRAME,
                R.style.CommentsActivityTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View fragmentView = inflater.inflate(R.layout.comments_fragment_layout, container, false);

        // Views must be bound before anything below reads them, and the bus is registered before
        // the stats post below, so this fragment receives its own event too.
        ButterKnife.bind(this,
                fragmentView);
        callbackManager = CallbackManager.Factory.create();
        EventBus.getDefault().register(this);

        if (comments == null) {
            comments = new CommentList();
        }

        // A single comment uses its own string; any other count, including 0, uses the numbered
        // form, so 3 comments give nr_of_comments_text with 3.
        commentsTitle.setText(comments.size() == 1 ? getString(R.string.one_comment_text)
                : getString(R.string.nr_of_comments_text, comments.size()));

        EventBus.getDefault().post(new CommentsStatsUpdatedEvent(storyId, storyDevice, comments.size()));

        // isMyStory stays false when nobody is logged in or the author is unknown, which limits
        // deletion to the user's own comments.
        if (AuthUtils.getInstance().isUserLoggedIn(getContext()) && storyAuthorId != null) {

            isMyStory = storyAuthorId.equals(AuthUtils.getInstance().getLoggedUserId(getContext()));
        }

        if (comments == null || comments.isEmpty()) {
            noCommentsTextPlaceholder.setVisibility(View.VISIBLE);
            commentsRv.setVisibility(View.GONE);
        }
        if (isFrameMaximized) {
            maximizedTitleLayout.setVisibility(View.VISIBLE);

            // Moves a delete icon that was showing in minimized mode over to the maximized title
            // bar.
            if (deleteMinIcon.getVisibility() == View.VISIBLE) {

                deleteMaxIcon.setVisibility(View.VISIBLE);
            }
            commentsMaxTitle.setText(comments.size() == 1 ? getString(R.string.one_comment_text)
                    : getString(R.string.nr_of_comments_text, comments.size()));

            minimizedTitleLayout.setVisibility(View.GONE);
        }

        // requestFeature has to run before the dialog window's content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Keeps the keyboard hidden at first and resizes the window when the keyboard appears, so
        // the input row stays visible.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getDialog().setCanceledOnTouchOutside(true);

        final WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
        // Bottom gravity anchors the partial-height dialog to the bottom edge of the screen.
        wmlp.gravity = Gravity.BOTTOM;

        getDialog().getWindow().setAttributes (wmlp);

        setupAdapter();
        // The stored target is cleared right after the lookup, so creating the view again does not
        // reopen the replies screen.
        if (mainRepliesCommentId != null && mainRepliesCommentDevice != null) {
            getSelectedCommentPosition();
            mainRepliesCommentId = null;
            mainRepliesCommentDevice = null;
            if (selectedComment != null) {
                openRepliesActivity(selectedComment, selectedCommentPosition);
            }
        }

        return fragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skips starting again when the manager is already running, for example when onStart runs
        // a second time without a destroy in between.
        if (!spiceManager.isStarted()) {
            spiceManager.start(getContext());
        }
    }

    @Override
    public void onResume() {
        // The height is worked out on every resume. Only minimized portrait uses the
        // comments_small_height dimension; landscape always gets full height, even when minimized.
        int currentOrientation = getResources().getConfiguration().orientation;
        int height = WindowManager.LayoutParams.MATCH_PARENT;

        if (!isFrameMaximized && currentOrientation == Configuration.ORIENTATION_PORTRAIT) {

            height = getResources().getDimensionPixelSize(R.dimen.comments_small_height);
        }

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = height;
        getDialog().getWindow().setAttributes(params);

        super.onResume();
    }

    private void setupAdapter(){

        // Gives the adapter the shared comments list, so the add and remove calls elsewhere plus
        // the notify calls are all that is needed to refresh rows.
        storyCommentsAdapter = new StoryCommentsAdapter(getContext(), comments, onCommentLongClickListener, onProfileClickListener);

        RecyclerView.LayoutManager mLayoutManager = new NpaLinearLayoutManager(getContext());

        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        commentsRv.setLayoutManager(mLayoutManager);
        commentsRv.setAdapter(storyCommentsAdapter);

        // Starts scrolled to the newest comment at the end of the list.
        commentsRv.scrollToPosition(storyCommentsAdapter.getItemCount() - 1);
    }

    /**
     * The index passed along must be a valid position in comments, because the reply event
     * handlers below use an index to look up the comment in comments.
     */
    private void openRepliesActivity(Comment mainComment, int commentIndex) {
        Intent intent = new Intent(getContext(), RepliesActivity.class);
        intent.putExtra("MAIN_COMMENT_KEY",mainComment);
        intent.putExtra("MAIN_COMMENT_INDEX_KEY",commentIndex);
        startActivity(intent);
    }

    /**
     * Runs only when the selected comment has both profile references. A failed request only
     * prints its stack trace, so the user gets no feedback.
     */
    private void retrieveAndOpenProfile() {

        if (selectedComment != null
                && selectedComment.getProfileIdRef() != null
                && selectedComment.getProfileDevRef() != null) {

            HttpCallUtils.getInstance().getProfile(spiceManager, selectedComment.getProfileIdRef(),
                    selectedComment.getProfileDevRef(),
                    new GetProfileRequestListener() {
                        @Override
                        public void onRequestFailure(final SpiceException spiceException) {
                            spiceException.printStackTrace();
                        }

                        @Override
                        public void onRequestSuccess(final Profile _profile) {

                            startViewProfileActivity(_profile);
                        }
                    });
        }
    }

    private void startViewProfileActivity(Profile profile) {
        Intent profileActivityIntent = new Intent(getContext(), ViewProfileActivity.class);

        profileActivityIntent.putExtra("PROFILE_KEY", profile);

        startActivity(profileActivityIntent);
    }

    /**
     * When a comment is selected, exactly one of the two delete icons is visible, depending on
     * whether the frame is maximized; otherwise both are hidden.
     */
    private void showDeleteIcon(boolean isSelected){
        if(isSelected){
            deleteMaxIcon.setVisibility(isFrameMaximized ? View.VISIBLE : View.GONE);
            deleteMinIcon.setVisibility(!isFrameMaximized ? View.VISIBLE : View.GONE);

        }
        else{
            deleteMaxIcon.setVisibility(View.GONE);
            deleteMinIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Tapping the input while minimized expands the dialog so the keyboard has room.
     */
    @OnClick(R.id.add_comment_edit_text)
    public void onEditCommentEditTextClick() {

        if(!isFrameMaximized) {

            resizeFragment();
        }
    }

    @OnClick(R.id.delete_max_icon)
    public void onDeleteCommentMaxIconClick() {

        // A null selection means nothing has been long-pressed, so the click is ignored.
        if (selectedComment != null) {
            deleteSelectedComment();
        }
    }

    @OnClick(R.id.delete_min_icon)
    public void onDeleteCommentMinIconClick() {

        if (selectedComment != null) {
            deleteSelectedComment();
        }
    }

    /**
     * Reads the comment again from comments at selectedCommentPosition, so that position has to be
     * a valid index from the long press. This method only opens the confirmation dialog; the
     * deletion itself is in getDeleteCommentClickListener.
     */
    public void deleteSelectedComment() {
        isPostComment = false;
        selectedComment = comments.get(selectedCommentPosition);

        if (selectedComment != null) {

            DialogUtils.getInstance().showTextDialog(new WeakReference<>(getActivity()), null,
                    getDeleteCommentClickListener(), R.string.cancel_text, R.string.delete_comment,
                    R.string.delete_comment_dialog_title);
        }
    }

    /**
     * On confirmation, builds a Story holding only the server id and device for the analytics
     * event. The event type depends on who wrote the comment: user 5 deleting user 8's comment on
     * their own story sends DELETE_OTHER_COMMENT.
     */
    private View.OnClickListener getDeleteCommentClickListener() {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Story story = new Story();
                story.setServerId(storyId);
                story.setDevice(storyDevice);

                if (selectedComment.getUserRef().equals(AuthUtils.getInstance().getLoggedUserId(getContext()))) {
                    EventFactory evenFactory = new EventFactory(getActivity(), AppEventType.DELETE_OWN_COMMENT, story, mChapterId, mChapterDevice);
                    evenFactory.syncEvent(spiceManager);
                } else {
                    EventFactory evenFactory = new EventFactory(getActivity(), AppEventType.DELETE_OTHER_COMMENT, story, mChapterId, mChapterDevice);
                    evenFactory.syncEvent(spiceManager);
                }

                // The contains check stops a second confirmation tap from removing the same
                // comment twice.
                if (comments.contains(selectedComment)) {

                    DialogUtils.getInstance().hideDialog();
                    selectedCommentView.setActivated(false);
                    showDeleteIcon(false);

                    // The comment is removed from the list before the server is asked;
                    // removeCommentFromServer undoes this on failure.
                    comments.remove(selectedComment);
                    storyCommentsAdapter.notifyItemRemoved(selectedCommentPosition);
                    removeCommentFromServer();
                }
            }
        };

        return listener;
    }

    /**
     * The comment and position are copied into finals before the async call, so a failure restores
     * exactly what was removed even if the selection changes meanwhile. When offline, the comment
     * is restored at once; a reauthorization request leads to a single retry.
     */
    private void removeCommentFromServer() {

        final Comment removedComment = selectedComment;
        final int removedPosition = selectedCommentPosition;
        if (AppUtils.haveNetworkConnection(getContext())) {
            HttpCallUtils.getInstance().removeStoryComment(getContext(), spiceManager, selectedComment, new ShareRequestListener(callbackManager, this, spiceManager, false) {

                @Override
                public void onRequestFailure(final PostResult spiceException) {

                    DialogUtils.getInstance().hideDialog();
                    restoreComment(removedComment, removedPosition);
                    showToast(R.string.comment_delete_error);
                }

                @Override
                public void onReauthorizedRetry(){
                    retryDeletingComment();
                }

                @Override
                public void onRequestSuccess(final PostResult postResult) {

                    EventBus.getDefault().post(new StoryStatsUpdatedEvent(selectedComment.getStoryIdRef(), selectedComment.getStoryDeviceRef()));
                    // The count comes from comments.size(), which already excludes the removed
                    // comment, so 5 comments become 4.
                    EventBus.getDefault().post(new CommentsStatsUpdatedEvent(selectedComment.getStoryIdRef(), selectedComment.getStoryDeviceRef(), comments.size()));

                    Toast.makeText(getContext(), R.string.comment_delete_success, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            restoreComment(removedComment, removedPosition);
            showToast(R.string.comment_delete_error);
        }
    }

    /**
     * Does nothing for null or a comment already in the list. Otherwise the position is clamped
     * into 0..size: with 4 comments, position 6 inserts at 4 (the end) and -1 inserts at 0.
     */
    private void restoreComment(Comment comment, int position) {
        if (comment != null && !comments.contains(comment)) {
            int index = Math.min(Math.max(position, 0), comments.size());
            comments.add(index, comment);
            storyCommentsAdapter.notifyItemInserted(index);
        }
    }

    /**
     * Second attempt after reauthorization; its listener is built with the retry flag true. Here a
     * further reauthorization request is treated as a failure, which ends the loop. It reads the
     * current selection fields rather than copies, and when offline it does nothing.
     */
    private void retryDeletingComment(){

        if (AppUtils.haveNetworkConnection(getContext())) {

            HttpCallUtils.getInstance().removeStoryComment(getContext(), spiceManager, selectedComment, new ShareRequestListener(callbackManager, this, spiceManager, true) {

                @Override
                public void onRequestFailure(final PostResult spiceException) {

                    DialogUtils.getInstance().hideDialog();
                    restoreComment(selectedComment, selectedCommentPosition);
                    showToast(R.string.comment_delete_error);
                }

                @Override
                public void onReauthorizedRetry(){

                    DialogUtils.getInstance().hideDialog();
                    restoreComment(selectedComment, selectedCommentPosition);
                    showToast(R.string.authorization_error_message);
                }

                @Override
                public void onRequestSuccess(final PostResult postResult) {

                    EventBus.getDefault().post(new StoryStatsUpdatedEvent(selectedComment.getStoryIdRef(), selectedComment.getStoryDeviceRef()));
                    EventBus.getDefault().post(new CommentsStatsUpdatedEvent(selectedComment.getStoryIdRef(), selectedComment.getStoryDeviceRef(), comments.size()));

                    showToast(R.string.comment_delete_success);
                }
            });
        }
    }

    /**
     * Updates both titles from any CommentsStatsUpdatedEvent, since it does not filter by story. A
     * count of 0 shows the placeholder; showing the list again is left to
     * onCommentSuccesfullyPosted.
     */
    public void onEvent(CommentsStatsUpdatedEvent commentsStatsUpdatedEvent){

        int nrOfComments = commentsStatsUpdatedEvent.getNrComments();

        commentsMaxTitle.setText(nrOfComments == 1 ? getString(R.string.one_comment_text)
                : getString(R.string.nr_of_comments_text, nrOfComments));

        commentsTitle.setText(nrOfComments == 1 ? getString(R.string.one_comment_text)
                : getString(R.string.nr_of_comments_text, nrOfComments));

        if(commentsStatsUpdatedEvent.getNrComments() == 0){

            noCommentsTextPlaceholder.setVisibility(View.VISIBLE);
            commentsRv.setVisibility(View.GONE);
        }
    }

    /**
     * An index of -1 means the reply belongs to no listed comment. Otherwise the count is set, a
     * replies list is created if missing, the reply is appended, and only that row is redrawn.
     */
    public void onEvent(RepliesStatsUpdatedEvent repliesStatsUpdatedEvent) {

        if (repliesStatsUpdatedEvent.getCommentIndex() != -1) {

            Comment comment = comments.get(repliesStatsUpdatedEvent.getCommentIndex());

            if (comment != null) {

                comment.setNrRemarks(repliesStatsUpdatedEvent.getNewNrOfreplies());

                if (comment.getReplies() == null) {

                    CommentList replies = new CommentList();
                    comment.setReplies(replies);
                }
                comment.getReplies().add(repliesStatsUpdatedEvent.getReply());
                storyCommentsAdapter.notifyItemChanged(repliesStatsUpdatedEvent.getCommentIndex());
            }
        }
    }

    /**
     * Unlike the handler above, this assumes the comment already has a replies list before
     * removing from it and redrawing the row.
     */
    public void onEvent(ReplyDeletedEvent replyDeletedEvent) {

        if (replyDeletedEvent.getCommentIndex() != -1) {

            Comment comment = comments.get(replyDeletedEvent.getCommentIndex());

            if (comment != null) {

                comment.setNrRemarks(replyDeletedEvent.getNewNrOfreplies());
                comment.getReplies().remove(replyDeletedEvent.getReplyIndex());
                storyCommentsAdapter.notifyItemChanged(replyDeletedEvent.getCommentIndex());
            }
        }
    }

    /**
     * Tapping the minimized title bar expands the dialog to full screen.
     */
    @OnClick(R.id.minimized_title_bar)
    public void onTitleClick() {

        resizeFragment();
    }

    private void resizeFragment() {

        // The flag is set first so that a later onResume keeps full height.
        isFrameMaximized = true;

        // views may not be bound yet, hence the null checks
        if (maximizedTitleLayout != null) {

            maximizedTitleLayout.setVisibility(View.VISIBLE);
        }

        if (deleteMinIcon != null && deleteMaxIcon != null) {

            if (deleteMinIcon.getVisibility() == View.VISIBLE) {

                deleteMaxIcon.setVisibility(View.VISIBLE);
            }
        }

        if (commentsMaxTitle != null) {

            commentsMaxTitle.setText(comments.size() == 1 ? getString(R.string.one_comment_text)
                    : getString(R.string.nr_of_comments_text, comments.size()));
        }

        if (minimizedTitleLayout != null) {

            minimizedTitleLayout.setVisibility(View.GONE);
        }

        // A null view means there is no content to resize, so the window is left alone.
        View view = getView();
        if (view != null) {

            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            getDialog().getWindow().setAttributes(params);
        }

        // Scrolls to the newest comment only when the list is non-empty.
        if (commentsRv != null && storyCommentsAdapter != null && storyCommentsAdapter.getItemCount() > 0) {

            commentsRv.scrollToPosition(storyCommentsAdapter.getItemCount() - 1);
        }
    }

    /**
     * In maximized mode a title tap closes the dialog instead of shrinking it.
     */
    @OnClick(R.id.maximized_title_bar)
    public void onMaximizedTitleClick() {

        dismiss();
    }

    /**
     * Hides the keyboard first, then ignores empty input. A logged-in user's comment is saved;
     * anyone else gets the login dialog and the text stays in the box.
     */
    @OnClick(R.id.send_button)
    void onSendClick() {
        isPostComment = true;

        if (getDialog().getWindow() != null) {
            InputMethodManager imm =
                    (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getRootView().getWindowToken(), 0);
        }

        if (addCommentEditText.getText() != null && !addCommentEditText.getText().toString().isEmpty()) {

            if (AuthUtils.getInstance().isUserLoggedIn(getContext())) {
                saveComment();
            }
            else {

                DialogUtils.getInstance().showLoginDialog(new WeakReference<>(getActivity()));
            }
        }
    }

    /**
     * Prompts a logged-out user when the text length becomes exactly 1: typing "h" shows the
     * dialog and "he" does not, and deleting back down to one character shows it again.
     */
    @OnTextChanged(R.id.add_comment_edit_text)
    void onTextChanged(CharSequence text) {

        if (text != null
                && text.length() == 1 && !AuthUtils.getInstance().isUserLoggedIn(getContext())) {
            DialogUtils.getInstance().showLoginDialog(new WeakReference<>(getActivity()));
        }
    }

    /**
     * The analytics event is sent before the insert. The comment is stored locally as HTML
     * converted from the input's styled text, and a successful insert hands the new row id to
     * uploadComment. A result that cannot be cast to Comment shows the add-error toast.
     */
    private void saveComment() {

        syncEvent();

        String content = Html.toHtml(addCommentEditText.getText());
        Comment comment = new Comment();
        comment.setDevice(AuthUtils.getInstance().getDeviceId(getContext()));
        comment.setStoryIdRef(storyId);
        comment.setStoryDeviceRef(storyDevice);
        comment.setComment(content);

        DbUtils.makeDbInsert(new DbInsertObj(comment), new DbOperationListener() {
            @Override
            public void onSuccess(DbOperationResult result) {
                if (result != null && result.getResult() != null) {
                    try {

                        Comment savedComment = (Comment) result.getResult();
                        newCommentId = savedComment.get_id();
                        uploadComment();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        showToast(R.string.comment_add_error);
                    }
                }
            }

            @Override
            public void onFailed() {

                showToast(R.string.comment_add_error);
            }
        });
    }

    /**
     * Sends an event only when a path type was set. On the story cover path, the comment counts as
     * "not read before" when no saved bundle exists, or when no chapter id is stored (-1) and the
     * scroll position is 0. With chapter id 12 and device 3, the scroll key is
     * SCROLL_POSITION_12_3. On the reading path, the chapter index chooses the event.
     */
    private void syncEvent() {

        if (mPathType != null) {

            Story story = new Story();
            story.setServerId(storyId);
            story.setDevice(storyDevice);

            if (mPathType == PathType.STORY_COVER_PATH) {
                Bundle supportBundle = SharedPreferencesManager.getInstance().
                        loadPreferencesBundle(new WeakReference<>(getContext()),
                                "SAVE_BUNDLE_SHARED_PREF",
                                String.format("STORIES_SHARED_PREF_%s_%s", storyId, storyDevice));

                EventFactory evenFactory = null;

                if (supportBundle == null ||
                        (supportBundle.getInt(String.format("SCROLL_POSITION_%s_%s",
                                supportBundle.getInt("CURRENT_CHAPTER_ID_KEY", -1),
                                supportBundle.getLong("CURRENT_CHAPTER_DEVICE_KEY", -1L))) == 0
                                && supportBundle.getInt("CURRENT_CHAPTER_ID_KEY", -1) == -1)) {

                    evenFactory = new EventFactory(getActivity(), AppEventType.COMMENT_STORY_PAGE_NOT_READ_BEFORE, story);
                } else {

                    evenFactory = new EventFactory(getActivity(), AppEventType.COMMENT_STORY_PAGE_READ_BEFORE, story);
                }

                evenFactory.syncEvent(spiceManager);

            } else if (mPathType == PathType.READING_SCREEN_PATH && mChapterIndex != null) {

                CommentChapterRangeEvent commentChapterRangeEvent = new CommentChapterRangeEvent(mChapterIndex);
                commentChapterRangeEvent.emitCorrespondingEvent(callbackManager, this, spiceManager, story, mChapterId,
                        mChapterDevice);
            }
        }
    }

    /**
     * Runs only when online; when offline it does nothing and the comment stays only in the local
     * database. The HTML is rebuilt from the input at upload time, which works because the box is
     * cleared only after a successful post.
     */
    private void uploadComment() {

        if (AppUtils.haveNetworkConnection(getContext())) {

            DialogUtils.getInstance().showProgressDialog(new WeakReference<Context>(
                            getContext()),
                    getString(R.string.posting_comment));

            ShareCommentObject shareCommentObject =
                    new ShareCommentObject(newCommentId,
                            Long.valueOf(AuthUtils.getInstance().getDeviceId(getContext())),
                            storyId,
                            storyDevice,
                            Html.toHtml(addCommentEditText.getText()).trim());

            HttpCallUtils.getInstance().postStoryComment(getContext(), spiceManager, shareCommentObject,
                    new AddCommentRequestListener(callbackManager, this, spiceManager, false) {

                        @Override
                        public void onRequestFailure(final PostResult spiceException) {

                            DialogUtils.getInstance().hideProgressDialog();
                            showToast(R.string.comment_add_error);
                        }

                        @Override
                        public void onRequestSuccess(final Comment postResult) {

                            onCommentSuccesfullyPosted(postResult);
                        }

                        @Override
                        public void onReauthorizedRetry(){
                            retryPostingComment();
                        }
                    });
        }
    }

    /**
     * Appends the comment returned by the server, redraws the whole list, and updates both titles,
     * so going from 2 to 3 comments shows nr_of_comments_text with 3. It then clears the input,
     * hides the placeholder, scrolls to the new last row and announces the new count.
     */
    private void onCommentSuccesfullyPosted(Comment postResult){

        DialogUtils.getInstance().hideProgressDialog();
        comments.add(postResult);

        commentsRv.setVisibility(View.VISIBLE);

        storyCommentsAdapter.notifyDataSetChanged();

        commentsTitle.setText(comments.size() == 1 ? getString(R.string.one_comment_text)
                : getString(R.string.nr_of_comments_text, comments.size()));

        commentsMaxTitle.setText(comments.size() == 1 ? getString(R.string.one_comment_text)
                : getString(R.string.nr_of_comments_text, comments.size()));

        addCommentEditText.setText("");
        noCommentsTextPlaceholder.setVisibility(View.GONE);

        commentsRv.smoothScrollToPosition(comments.size() - 1);

        EventBus.getDefault().post(new StoryStatsUpdatedEvent(storyId, storyDevice));
        EventBus.getDefault().post(new CommentsStatsUpdatedEvent(storyId, storyDevice, comments.size()));
    }

    /**
     * Passes results on to callbackManager, which was handed to the request listeners, so flows
     * started through it can finish.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reposts the same comment after reauthorization, with the retry flag set. The progress dialog
     * from uploadComment is still showing, so this method does not open another one. Both a
     * failure and a second reauthorization request end with the authorization error.
     */
    private void retryPostingComment() {

        if (AppUtils.haveNetworkConnection(getContext())) {

            ShareCommentObject shareCommentObject =
                    new ShareCommentObject(newCommentId,
                            Long.valueOf(AuthUtils.getInstance().getDeviceId(getContext())),
                            storyId,
                            storyDevice,
                            Html.toHtml(addCommentEditText.getText()).trim());

            HttpCallUtils.getInstance().postStoryComment(getContext(), spiceManager, shareCommentObject,
                    new AddCommentRequestListener(callbackManager, this, spiceManager, true) {

                        @Override
                        public void onRequestFailure(final PostResult spiceException) {

                            DialogUtils.getInstance().hideProgressDialog();
                            showToast(R.string.authorization_error_message);
                        }

                        @Override
                        public void onReauthorizedRetry(){

                            DialogUtils.getInstance().hideProgressDialog();
                            showToast(R.string.authorization_error_message);
                        }

                        @Override
                        public void onRequestSuccess(final Comment postResult) {

                            onCommentSuccesfullyPosted(postResult);
                        }
                    });
        }
    }

    /**
     * Lets other screens close this dialog through the bus.
     */
    public void onEvent(DismissDialogEvent event) {

        dismiss();
    }

    /**
     * Posts the toast through the view, so callbacks from background threads show it on the UI
     * thread. It checks for the view both when posting and when the toast runs, so it does nothing
     * once the view is gone.
     */
    private void showToast(final int message) {

        if (getView() != null) {

            getView().post(new Runnable() {
                @Override
                public void run() {

                    if (getView() != null) {

                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Stops requests, unregisters from the bus and unbinds the views. After this the bound fields
     * are null, which is why some click paths check for null.
     */
    @Override
    public void onDestroyView(){
        super.onDestroyView();
        spiceManager.shouldStop();
        EventBus.getDefault().unregister(this);
        ButterKnife.unbind(this);
    }
}
