/*
 * Shows a story's comments in a bottom-anchored dialog that can grow from a short panel to full
 * screen, and lets the user post, delete and flag comments and open a commenter's profile. The
 * static factories write the comment list, story and chapter identifiers and display mode into
 * static fields, which onCreateView and later callbacks read, so whichever factory ran last
 * configures every instance. Posting goes from the send button to a local database insert, then a
 * network upload, then appending the comment the server returns. Deleting removes the comment from
 * the list first and puts it back if the server call fails or there is no connection. Comment
 * counts and reply changes travel over EventBus, which this fragment both posts to and listens on
 * between onCreateView and onDestroyView.
 */
package com.elbetra.sweekandroid.ui.fragments.reading.comments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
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

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import com.facebook.CallbackManager;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Comment;
import com.elbetra.sweekandroid.datamodels.CommentList;
import com.elbetra.sweekandroid.datamodels.PostResult;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datasource.local.generic.DbInsertObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.datasource.network.listeners.AddCommentRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetProfileRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.ShareRequestListener;
import com.elbetra.sweekandroid.datasource.network.request.objects.ShareCommentObject;
import com.elbetra.sweekandroid.eventbus.CommentsStatsUpdatedEvent;
import com.elbetra.sweekandroid.eventbus.DismissDialogEvent;
import com.elbetra.sweekandroid.eventbus.RepliesStatsUpdatedEvent;
import com.elbetra.sweekandroid.eventbus.ReplyDeletedEvent;
import com.elbetra.sweekandroid.eventbus.StoryStatsUpdatedEvent;
import com.elbetra.sweekandroid.events.AppEventType;
import com.elbetra.sweekandroid.events.EventFactory;
import com.elbetra.sweekandroid.events.path.PathType;
import com.elbetra.sweekandroid.events.range.CommentChapterRangeEvent;
import com.elbetra.sweekandroid.ui.activities.flagging.FlagCommentActivity;
import com.elbetra.sweekandroid.ui.activities.profile.ViewProfileActivity;
import com.elbetra.sweekandroid.ui.activities.reading.reply.RepliesActivity;
import com.elbetra.sweekandroid.ui.adapter.StoryCommentsAdapter;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.DialogUtils;
import com.elbetra.sweekandroid.utils.SharedPreferencesManager;
import com.elbetra.sweekandroid.utils.WrapContentLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.koin.java.KoinJavaComponent;

/**
 * Runs as a DialogFragment without a frame; the dialog window's size and position are set in code
 * rather than by the layout.
 */
public class CommentsFragment extends DialogFragment{

    private static final String ID_DEV_FORMAT = "%d_%d";
    /**
     * View fields are filled by ButterKnife.bind in onCreateView and cleared by unbind in
     * onDestroyView, so code that may run while no view is bound checks them for null first.
     */
    @BindView(R.id.comments_rv)
    RecyclerView commentsRv;
    @BindView(R.id.no_comments_text)
    TextView noCommentsTextPlaceholder;
    @BindView(R.id.add_comment_edit_text)
    EditText addCommentEditText;
    @BindView(R.id.send_button)
    ImageView sendButton;

    @BindView(R.id.comments_title)
    TextView commentsTitle;
    /**
     * onCreateView and resizeFragment show this large bar and hide the small one together when the
     * dialog is at full height.
     */
    @BindView(R.id.maximized_title_bar)
    RelativeLayout maximizedTitleLayout;
    @BindView(R.id.minimized_title_bar)
    RelativeLayout minimizedTitleLayout;
    @BindView(R.id.comments_max_title)
    TextView commentsMaxTitle;
    /**
     * One delete icon per title bar; showDeleteIcon shows at most the one that matches the current
     * mode.
     */
    @BindView(R.id.delete_max_icon)
    ImageView deleteMaxIcon;
    @BindView(R.id.delete_min_icon)
    ImageView deleteMinIcon;
    @BindView(R.id.maximize_icon)
    ImageView maximizeIcon;

    /**
     * Static, so this list and the story identity and options below are shared by every instance
     * and outlive it; each factory call overwrites them. The adapter receives this same list
     * object, so each add or remove here must be followed by a matching adapter notify call.
     */
    private static CommentList comments;
    private StoryCommentsAdapter storyCommentsAdapter;
    private static Integer storyId;
    private static Long storyDevice;
    /**
     * Compared with the logged-in user id in onCreateView to set isMyStory.
     */
    private static Long storyAuthorId;

    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;
    private LocalDataRepository localDataRepository;
    private String token;
    /**
     * Local database id of the comment being posted, set by saveComment and sent to the server by
     * uploadComment and retryPostingComment.
     */
    private int newCommentId;
    /**
     * True when the logged-in user wrote this story; this lets the delete icon appear for any
     * comment, not only the user's own.
     */
    private boolean isMyStory;
    private boolean isPostComment;
    /**
     * Selection made by a long click: the comment, its row view (shown activated) and its adapter
     * position, which is -1 before anything is selected.
     */
    private Comment selectedComment;
    private View selectedCommentView;
    private int selectedCommentPosition = -1;

    /**
     * True when the dialog fills the screen; the factories set or clear it, resizeFragment sets
     * it, and onResume reads it to pick the dialog height.
     */
    private static boolean isFrameMaximized;
    /**
     * When both are set, onCreateView finds this comment in the list and opens its replies screen
     * right away.
     */
    private static Integer mainRepliesCommentId;
    private static Long mainRepliesCommentDevice;

    /**
     * Read by syncEvent to choose which analytics event a new comment sends; null means none is
     * sent.
     */
    private static PathType mPathType;
    private static Integer mChapterIndex;
    private static Integer mChapterId;
    private static Long mChapterDevice;

    private Unbinder unbinder;
    /**
     * Created with each view, fed activity results in onActivityResult, and handed to the request
     * listeners and the chapter range event.
     */
    private CallbackManager callbackManager;

    /**
     * Empty constructor that the framework needs to recreate the fragment; callers use the
     * factories instead.
     */
    public CommentsFragment(){
    }

    /**
     * Base factory that every other overload reaches first: it stores the arguments and clears the
     * maximized flag, the replies target and the path and chapter fields, so nothing from an
     * earlier call carries over. A null list becomes an empty CommentList.
     */
    public static CommentsFragment newInstance(CommentList commentList, Integer storyId, Long storyDevice, Long storyAuthorId) {
        CommentsFragment fragment = new CommentsFragment();

        comments = commentList;
        if(comments == null)
            comments = new CommentList();
        CommentsFragment.storyId = storyId;
        CommentsFragment.storyDevice = storyDevice;
        CommentsFragment.storyAuthorId = storyAuthorId;
        isFrameMaximized = false;
        mainRepliesCommentId = null;
        mainRepliesCommentDevice = null;
        mPathType = null;
        mChapterIndex = null;
        mChapterId = null;
        mChapterDevice = null;
        return fragment;
    }

    /**
     * Adds the path type used by syncEvent; the chapter fields stay null, so the reading-screen
     * branch there is skipped.
     */
    public static CommentsFragment newInstance(CommentList commentList, Integer storyId, Long storyDevice, Long storyAuthorId, PathType pathType) {
        CommentsFragment fragment = newInstance(commentList, storyId, storyDevice, storyAuthorId);
        mPathType = pathType;

        return fragment;
    }

    /**
     * Full form with chapter data, which the reading-screen branch of syncEvent needs and which
     * the delete analytics events also send.
     */
    public static CommentsFragment newInstance(CommentList commentList, Integer storyId, Long storyDevice, Long storyAuthorId, PathType pathType, Integer chapterIndex, Integer chapterId, Long chapterDevice) {
        CommentsFragment fragment = newInstance(commentList, storyId, storyDevice, storyAuthorId);
        mPathType = pathType;
        mChapterIndex = chapterIndex;
        mChapterId = chapterId;
        mChapterDevice = chapterDevice;

        return fragment;
    }

    /**
     * Same as the base factory but opens at full height; with no path type, posting sends no
     * analytics event.
     */
    public static CommentsFragment newInstanceMaximized(CommentList commentList, Integer storyId, Long storyDevice, Long storyAuthorId) {
        CommentsFragment fragment = newInstance(commentList, storyId, storyDevice, storyAuthorId, null,
                null, null, null);

        isFrameMaximized = true;
        return fragment;
    }

    public static CommentsFragment newInstanceMaximized(CommentList commentList, Integer storyId, Long storyDevice, Long storyAuthorId, PathType pathType, Integer chapterIndex, Integer chapterId, Long chapterDevice) {
        CommentsFragment fragment = newInstance(commentList, storyId, storyDevice, storyAuthorId, pathType, chapterIndex, chapterId, chapterDevice);

        isFrameMaximized = true;
        return fragment;
    }

    /**
     * Opens at full height and, when both id and device are given, makes onCreateView open the
     * replies screen for that comment; if either is null the replies target stays cleared.
     */
    public static CommentsFragment newInstanceMaximized(CommentList commentList, Integer storyId, Long storyDevice, Long storyAuthorId, Integer mainRepliesCommentId, Long mainRepliesCommentDevice) {
        CommentsFragment fragment = newInstance(commentList, storyId, storyDevice, storyAuthorId, null,
                null, null, null);

        if(mainRepliesCommentId!=null && mainRepliesCommentDevice!=null){
            CommentsFragment.mainRepliesCommentId = mainRepliesCommentId;
            CommentsFragment.mainRepliesCommentDevice = mainRepliesCommentDevice;
        }

        isFrameMaximized = true;
        return fragment;
    }

    public static CommentsFragment newInstanceMaximized(CommentList commentList, Integer storyId, Long storyDevice, Long storyAuthorId, Integer mainRepliesCommentId, Long mainRepliesCommentDevice, PathType pathType, Integer chapterIndex, Integer chapterId, Long chapterDevice) {
        CommentsFragment fragment = newInstance(commentList, storyId, storyDevice, storyAuthorId, pathType, chapterIndex, chapterId, chapterDevice);

        if(mainRepliesCommentId!=null && mainRepliesCommentDevice!=null){
            CommentsFragment.mainRepliesCommentId = mainRepliesCommentId;
            CommentsFragment.mainRepliesCommentDevice = mainRepliesCommentDevice;
        }

        isFrameMaximized = true;
        return fragment;
    }

    /**
     * Scans the whole list without stopping, so when several comments match both server id and
     * device the last one wins. If none matches, selectedComment and selectedCommentPosition keep
     * their earlier values, which are null and -1 on a fresh instance. The intValue call needs
     * mainRepliesCommentId to be non-null, which onCreateView checks before calling.
     */
    private void getSelectedCommentPosition() {
        int index = 0;
        for(Comment comment : comments){
            if(comment.getServerId()==mainRepliesCommentId.intValue() && comment.getDevice().equals(mainRepliesCommentDevice)){
                selectedComment = comment;
                selectedCommentPosition = index;
            }
            index++;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Repositories come from the Koin container; the token read here is refreshed again in
        // uploadComment just before posting.
        retrofitRemoteDataRepository = KoinJavaComponent.get(RetrofitRemoteDataRepository.class);
        localDataRepository = KoinJavaComponent.get(LocalDataRepository.class);
        token = AuthUtils.Companion.getInstance().getTokenString(getContext());

        // setStyle only applies to a dialog built after the call, which is why it happens in
        // onCreate and not in onCreateView.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CommentsActivityTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.comments_fragment_layout, container, false);

        // Binding has to happen before any view field is used below; the EventBus registration is
        // undone by the unregister in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        callbackManager = CallbackManager.Factory.create();
        EventBus.getDefault().register(this);

        if(comments == null)
            comments = new CommentList();

        // Title text example: a count of 1 gives the singular string, while 0 or 5 give the plural
        // string with the count filled in.
        commentsTitle.setText(comments.size() == 1 ? getString(R.string.one_comment_text) : getString(R.string.nr_of_comments_text, comments.size()));
        // Registration has already happened and default EventBus delivery runs on the posting
        // thread, so this fragment's own CommentsStatsUpdatedEvent handler also runs here; with an
        // empty list it shows the placeholder.
        EventBus.getDefault().post(new CommentsStatsUpdatedEvent(storyId, storyDevice, comments.size()));

        // isMyStory stays false for a logged-out user or when no author id was passed in.
        if(AuthUtils.Companion.getInstance().isUserLoggedIn(getContext()) && storyAuthorId != null)
            isMyStory = storyAuthorId.equals(AuthUtils.Companion.getInstance().getLoggedUserId(getContext()));

        if(comments == null || comments.isEmpty()){
            noCommentsTextPlaceholder.setVisibility(View.VISIBLE);
            commentsRv.setVisibility(View.GONE);
        }

        // Full-height mode shows the large title bar with the count and hides the small one; a
        // delete icon already showing in the small bar is mirrored in the large bar.
        if(isFrameMaximized){
            maximizedTitleLayout.setVisibility(View.VISIBLE);

            if(deleteMinIcon.getVisibility() == View.VISIBLE)
                deleteMaxIcon.setVisibility(View.VISIBLE);

            commentsMaxTitle.setText(comments.size() == 1 ? getString(R.string.one_comment_text) : getString(R.string.nr_of_comments_text, comments.size()));

            minimizedTitleLayout.setVisibility(View.GONE);
        }

        // Window setup: no title, keyboard hidden at start and the window resizing around it,
        // closing on a touch outside, and anchored to the bottom of the screen.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getDialog().setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(params);

        setupAdapter();

        // Runs after setupAdapter; when no comment matched, the replies screen is still opened,
        // with whatever selectedComment holds and its position, -1 on a fresh instance.
        if(mainRepliesCommentId!=null && mainRepliesCommentDevice!=null) {
            getSelectedCommentPosition();
            openRepliesActivity(selectedComment, selectedCommentPosition);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // The height is chosen again on every resume, so a rotation or an earlier maximize takes
        // effect: minimized in portrait uses the comments_small_height dimension, while maximized
        // or landscape fills the screen.
        int appOrientation = getResources().getConfiguration().orientation;
        int dialogHeight = WindowManager.LayoutParams.MATCH_PARENT;

        if(!isFrameMaximized && appOrientation == Configuration.ORIENTATION_PORTRAIT)
            dialogHeight = getResources().getDimensionPixelSize(R.dimen.comments_small_height);

        if(getDialog()!=null && getDialog().getWindow()!=null){
            WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
            // Width matches the parent in every mode; only the height changes.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = dialogHeight;
            getDialog().getWindow().setAttributes(lp);
        }

        super.onResume();
    }

    private void setupAdapter() {
        // The adapter gets the shared comments list plus the long-click and profile listeners, so
        // the row callbacks below index into that same list.
        storyCommentsAdapter = new StoryCommentsAdapter(getContext(), comments, onCommentLongClickListener, onProfileClickListener);

        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        commentsRv.setLayoutManager(linearLayoutManager);
        commentsRv.setAdapter(storyCommentsAdapter);

        // Starts at the last row, which is where newly posted comments are appended.
        commentsRv.scrollToPosition(storyCommentsAdapter.getItemCount() -1);
    }

    /**
     * Passes the comment and its index; the reply events handled below are applied to comments at
     * the index they carry.
     */
    private void openRepliesActivity(Comment mainComment, int commentIndex) {
        Intent repliesIntent = new Intent(getContext(), RepliesActivity.class);
        repliesIntent.putExtra("MAIN_COMMENT_KEY", mainComment);
        repliesIntent.putExtra("MAIN_COMMENT_INDEX_KEY", commentIndex);

        startActivity(repliesIntent);
    }

    /**
     * Runs from the flag dialog opened on long click: it reads the comment at the selected
     * position again and opens the flag screen with it.
     */
    private View.OnClickListener onReportComentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(commentsRv!=null && selectedCommentPosition>=0 && selectedCommentPosition<=comments.size()) {
                selectedComment = comments.get(selectedCommentPosition);

                Intent flagCommentIntent = new Intent(getContext(), FlagCommentActivity.class);
                flagCommentIntent.putExtra("COMMENT_KEY", selectedComment);

                startActivity(flagCommentIntent);
            }
        }
    };

    /**
     * A long click selects a row: it clears the activated look of the previous row, records the
     * new position, comment and view, shows a delete icon only when the user owns the story or
     * wrote the comment, then opens the flag dialog. Returning false leaves the long click
     * unconsumed.
     */
    private View.OnLongClickListener onCommentLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if(selectedCommentView!=null)
                selectedCommentView.setActivated(false);

            // The row's layout position is used directly as an index into comments, since the
            // adapter was built from that list.
            selectedCommentPosition = commentsRv.getChildLayoutPosition(view);
            selectedComment = comments.get(selectedCommentPosition);
            selectedCommentView = view;
            selectedCommentView.setActivated(true);

            if(isMyStory || selectedComment.getUserRef().equals(AuthUtils.Companion.getInstance().getLoggedUserId(getContext())))
                showDeleteIcon(true);
            else
                showDeleteIcon(false);

            DialogUtils.getInstance().showTextDialog(new WeakReference<>(getActivity()), R.string.flag_comment,
                    R.string.no_text, R.string.yes_text, null, onReportComentClickListener);

            return false;
        }
    };

    /**
     * A profile click finds its row the same way as the long click, then loads and opens that
     * commenter's profile.
     */
    private View.OnClickListener onProfileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(commentsRv != null){
                selectedCommentPosition = commentsRv.getChildLayoutPosition(view);
                if(selectedCommentPosition>=0 && selectedCommentPosition<=comments.size()){
                    selectedComment = comments.get(selectedCommentPosition);
                    retrieveAndOpenProfile();
                }
            }
        }
    };

    /**
     * Requests the profile only when the comment carries both a profile id and a profile device;
     * on failure the stack trace is printed and nothing is shown to the user.
     */
    private void retrieveAndOpenProfile() {
        if(selectedComment != null && selectedComment.getProfileIdRef() != null && selectedComment.getProfileDevRef() != null) {
            retrofitRemoteDataRepository.getProfile(token, selectedComment.getProfileIdRef(), selectedComment.getProfileDevRef(), new GetProfileRequestListener() {
                @Override
                public void onRequestFailed(Throwable getProfileThrowable) {
                    getProfileThrowable.printStackTrace();
                }

                @Override
                public void onRequestSuccess(Profile profile) {
                    startViewProfileActivity(profile);
                }
            });
        }
    }

    private void startViewProfileActivity(Profile profile){
        Intent profileIntent = new Intent(getContext(), ViewProfileActivity.class);
        profileIntent.putExtra("PROFILE_KEY", profile);
        startActivity(profileIntent);
    }

    /**
     * true shows the icon for the current mode (large bar when maximized, small bar otherwise) and
     * hides the other; false hides both.
     */
    private void showDeleteIcon(boolean isVisible) {
        if(isVisible){
            deleteMaxIcon.setVisibility(isFrameMaximized ? View.VISIBLE : View.GONE);
            deleteMinIcon.setVisibility(isFrameMaximized ? View.GONE : View.VISIBLE);
        }else{
            deleteMaxIcon.setVisibility(View.GONE);
            deleteMinIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Tapping the input while minimized grows the dialog to full height; at full height the tap
     * changes nothing.
     */
    @OnClick(R.id.add_comment_edit_text)
    public void onEditCommentEditTextClick() {
        if(!isFrameMaximized)
            resizeFragment();
    }

    /**
     * Both delete icons lead to deleteSelectedComment, and only once a comment has been selected
     * by long click.
     */
    @OnClick(R.id.delete_max_icon)
    public void onDeleteCommentMaxIconClick() {
        if(selectedComment != null){
            deleteSelectedComment();
        }
    }

    @OnClick(R.id.delete_min_icon)
    public void onDeleteCommentMinIconClick() {
        if(selectedComment != null){
            deleteSelectedComment();
        }
    }

    /**
     * Reloads the comment at the selected position, then asks for confirmation; choosing delete in
     * that dialog runs the listener built by getDeleteCommentClickListener.
     */
    public void deleteSelectedComment() {
        isPostComment = false;
        selectedComment = comments.get(selectedCommentPosition);
        if(selectedComment != null){
            DialogUtils.getInstance().showTextDialog(new WeakReference<>(getActivity()), R.string.delete_comment_dialog_title,
                    R.string.cancel_text, R.string.delete_comment, null, getDeleteCommentClickListener());
        }
    }

    /**
     * On confirm it sends a delete analytics event, own or other depending on whether the
     * logged-in user wrote the comment. Then, if the comment is still in the list, it hides the
     * dialog, clears the row highlight and delete icons, removes the comment from the list and
     * adapter, and only then asks the server to delete it.
     */
    private View.OnClickListener getDeleteCommentClickListener() {
        return new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Story story = new Story();
                story.setServerId(storyId);
                story.setDevice(storyDevice);

                // mChapterId and mChapterDevice are null unless a factory with chapter data was
                // used.
                if(selectedComment.getUserRef().equals(AuthUtils.Companion.getInstance().getLoggedUserId(getContext())))
                    new EventFactory(getActivity(), AppEventType.DELETE_OWN_COMMENT, story, mChapterId, mChapterDevice).syncEvent(retrofitRemoteDataRepository);
                else
                    new EventFactory(getActivity(), AppEventType.DELETE_OTHER_COMMENT, story, mChapterId, mChapterDevice).syncEvent(retrofitRemoteDataRepository);

                if(comments.contains(selectedComment)){
                    DialogUtils.getInstance().hideDialog();
                    selectedCommentView.setActivated(false);
                    showDeleteIcon(false);

                    // The list removal and notifyItemRemoved must refer to the same position, or
                    // the adapter and the list fall out of step.
                    comments.remove(selectedComment);
                    storyCommentsAdapter.notifyItemRemoved(selectedCommentPosition);

                    removeCommentFromServer();
                }
            }
        };
    }

    /**
     * Copies the comment and position into finals before the call, so the failure callback
     * restores exactly what was removed even if the selection changes meanwhile. Without a network
     * connection the comment is restored at once. On success, story and comment count events are
     * posted with the already reduced list size; a reauthorization signal hands over to
     * retryDeletingComment.
     */
    private void removeCommentFromServer() {
        final Comment removedComment = selectedComment;
        final int removedPosition = selectedCommentPosition;
        if(AppUtils.haveNetworkConnection(getContext())){
            retrofitRemoteDataRepository.removeStoryComment(token, selectedComment, new ShareRequestListener(retrofitRemoteDataRepository, callbackManager,
                    CommentsFragment.this, false) {
                @Override
                public void onRequestFailure(final PostResult postResult) {
                    DialogUtils.getInstance().hideDialog();
                    restoreComment(removedComment, removedPosition);
                    showToast(R.string.comment_delete_error);
                }

                @Override
                public void onRequestSuccess(final PostResult postResult) {
                    EventBus.getDefault().post(new StoryStatsUpdatedEvent(selectedComment.getStoryIdRef(), selectedComment.getStoryDeviceRef()));
                    EventBus.getDefault().post(new CommentsStatsUpdatedEvent(selectedComment.getStoryIdRef(), selectedComment.getStoryDeviceRef(), comments.size()));
                    showToast(R.string.comment_delete_success);
                }

                @Override
                public void onReauthorizedRetry() {
                    retryDeletingComment();
                }
            });
        } else {
            restoreComment(removedComment, removedPosition);
            showToast(R.string.comment_delete_error);
        }
    }

    /**
     * Puts a comment back unless it is already present, clamping the position to the list bounds.
     * With 3 comments left, position 5 inserts at index 3 (the end), and a negative position
     * inserts at index 0.
     */
    private void restoreComment(Comment comment, int position) {
        if (comment != null && !comments.contains(comment)) {
            int index = Math.min(Math.max(position, 0), comments.size());
            comments.add(index, comment);
            storyCommentsAdapter.notifyItemInserted(index);
        }
    }

    /**
     * Second delete attempt after reauthorization, passing true to the listener where the first
     * attempt passes false. It reads selectedComment and selectedCommentPosition when the
     * callbacks run, and a second reauthorization signal ends with the authorization error toast
     * and the comment restored rather than another try. Without a network connection it does
     * nothing.
     */
    private void retryDeletingComment() {
        if(AppUtils.haveNetworkConnection(getContext())){
            retrofitRemoteDataRepository.removeStoryComment(token, selectedComment, new ShareRequestListener(retrofitRemoteDataRepository, callbackManager,
                    CommentsFragment.this, true) {
                @Override
                public void onRequestFailure(final PostResult postResult) {
                    DialogUtils.getInstance().hideDialog();
                    restoreComment(selectedComment, selectedCommentPosition);
                    showToast(R.string.comment_delete_error);
                }

                @Override
                public void onReauthorizedRetry() {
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
     * Updates both titles from the count in any CommentsStatsUpdatedEvent, including the ones this
     * fragment posts itself.
     */
    @Subscribe
    public void onEvent(CommentsStatsUpdatedEvent event) {
        int numberOfComments = event.getNrComments();

        commentsMaxTitle.setText(numberOfComments == 1 ? getString(R.string.one_comment_text) : getString(R.string.nr_of_comments_text, numberOfComments));
        commentsTitle.setText(numberOfComments == 1 ? getString(R.string.one_comment_text) : getString(R.string.nr_of_comments_text, numberOfComments));

        // A count of zero swaps the list for the placeholder; a nonzero count leaves visibility
        // alone, and onCommentSuccesfullyPosted is what shows the list again.
        if(event.getNrComments() == 0){
            noCommentsTextPlaceholder.setVisibility(View.VISIBLE);
            commentsRv.setVisibility(View.GONE);
        }
    }

    /**
     * A reply was added on the replies screen. Index -1 is ignored; otherwise the comment at that
     * index takes the new reply count, gets an empty reply list if it had none, has the reply
     * appended, and its row is redrawn.
     */
    @Subscribe
    public void onEvent(RepliesStatsUpdatedEvent event) {
        if(event.getCommentIndex() != -1) {
            Comment comment = comments.get(event.getCommentIndex());

            if (comment != null) {
                comment.setNrRemarks(event.getNewNrOfreplies());
                if (comment.getReplies() == null)
                    comment.setReplies(new CommentList());
                comment.getReplies().add(event.getReply());

                storyCommentsAdapter.notifyItemChanged(event.getCommentIndex());
            }
        }
    }

    /**
     * A reply was removed: the comment at the given index takes the new count and drops the reply
     * at the event's reply index, then its row is redrawn.
     */
    @Subscribe
    public void onEvent(ReplyDeletedEvent event) {
        if(event.getCommentIndex() != -1) {
            Comment comment = comments.get(event.getCommentIndex());

            if (comment != null) {
                comment.setNrRemarks(event.getNewNrOfreplies());
                comment.getReplies().remove(event.getReplyIndex());

                storyCommentsAdapter.notifyItemChanged(event.getCommentIndex());
            }
        }
    }

    /**
     * Tapping the small title grows the dialog, while tapping the large title bar closes it.
     */
    @OnClick(R.id.comments_title)
    public void onTitleClick() {
        resizeFragment();
    }

    /**
     * Switches to full height in place, without recreating the view. Setting the static flag makes
     * later onResume calls keep the full height; the title bars swap, a visible small delete icon
     * is mirrored, the window fills the screen and the list scrolls to its last row. View fields
     * are null-checked so this works while no view is bound.
     */
    private void resizeFragment() {
        isFrameMaximized = true;

        if(maximizedTitleLayout != null)
            maximizedTitleLayout.setVisibility(View.VISIBLE);

        if(deleteMinIcon!=null && deleteMaxIcon != null && deleteMinIcon.getVisibility() == View.VISIBLE)
            deleteMaxIcon.setVisibility(View.VISIBLE);

        if(commentsMaxTitle != null)
            commentsMaxTitle.setText(comments.size() == 1 ? getString(R.string.one_comment_text) : getString(R.string.nr_of_comments_text, comments.size()));

        if(minimizedTitleLayout != null)
            minimizedTitleLayout.setVisibility(View.GONE);

        // The window is only resized while a view exists.
        if(getView()!=null){
            WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            getDialog().getWindow().setAttributes(lp);
        }

        if(commentsRv!=null && storyCommentsAdapter!=null && storyCommentsAdapter.getItemCount()>0)
            commentsRv.scrollToPosition(storyCommentsAdapter.getItemCount() -1);
    }

    @OnClick(R.id.maximized_title_bar)
    public void onMaximizedTitleClick() {
        dismiss();
    }

    /**
     * Hides the keyboard, then, for non-empty text, posts the comment if the user is logged in or
     * shows the login dialog otherwise.
     */
    @OnClick(R.id.send_button)
    void onSendClick() {
        isPostComment = true;

        if(getDialog().getWindow() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getRootView().getWindowToken(), 0);
        }

        if(addCommentEditText.getText() != null && !addCommentEditText.getText().toString().isEmpty()){
            if(AuthUtils.Companion.getInstance().isUserLoggedIn(getContext()))
                saveComment();
            else
                DialogUtils.getInstance().showLoginDialog(new WeakReference<>(getActivity()));
        }
    }

    /**
     * Runs on every text change, but prompts only when the length becomes exactly 1, such as on
     * the first typed character. Pasting several characters into an empty box skips the prompt;
     * the send button checks login again.
     */
    @OnTextChanged(R.id.add_comment_edit_text)
    void onTextChanged(CharSequence text) {
        if(text != null && text.length() == 1){
            if(!AuthUtils.Companion.getInstance().isUserLoggedIn(getContext()))
                DialogUtils.getInstance().showLoginDialog(new WeakReference<>(getActivity()));
        }
    }

    /**
     * Sends the analytics event, then saves the comment locally with this device, the story and
     * the text. Newlines become <br> after trimming, so "Hi\nthere " is stored as "Hi<br>there".
     * On insert success the local id goes to newCommentId and uploadComment runs; any exception in
     * that block, including a failed cast, shows the add error toast.
     */
    private void saveComment() {
        syncEvent();

        String newCommentText = addCommentEditText.getText().toString().trim().replaceAll("\n", "<br>");

        final Comment newComment = new Comment();
        newComment.setDevice(AuthUtils.Companion.getInstance().getDeviceId(getContext()));
        newComment.setStoryIdRef(storyId);
        newComment.setStoryDeviceRef(storyDevice);
        newComment.setComment(newCommentText);

        localDataRepository.makeDbInsert(new DbInsertObj<>(newComment), new DbOperationListener() {
            @Override
            public void onSuccess(DbOperationResult dbOperationResult) {
                // A null result from the database ends here without a toast.
                if(dbOperationResult != null && dbOperationResult.getResult() != null) {
                    try{
                        Comment savedComment = (Comment) dbOperationResult.getResult();
                        newCommentId = savedComment.get_id();

                        uploadComment();
                    } catch(Exception addCommentException) {
                        addCommentException.printStackTrace();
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
     * Picks the analytics event for a new comment from mPathType; when the path type is null
     * nothing is sent.
     */
    private void syncEvent() {
        if(mPathType != null){
            Story story = new Story();
            story.setServerId(storyId);
            story.setDevice(storyDevice);

            if(mPathType == PathType.STORY_COVER_PATH){
                // The saved reading bundle is keyed per story, for example
                // STORIES_SHARED_PREF_12_3 for story 12 on device 3; the scroll key inside it uses
                // the current chapter id and device, both -1 when they were never saved.
                Bundle savedBundle = SharedPreferencesManager.getInstance().loadPreferencesBundle(new WeakReference<>(getContext()),
                        "SAVE_BUNDLE_SHARED_PREF", String.format("STORIES_SHARED_PREF_%s_%s", storyId, storyDevice));

                // A saved scroll position or current chapter means the story was opened for reading before
                if(savedBundle != null && (savedBundle.getInt(String.format("SCROLL_POSITION_%s_%s", savedBundle.getInt("CURRENT_CHAPTER_ID_KEY", -1), savedBundle.getLong("CURRENT_CHAPTER_DEVICE_KEY", -1L))) != 0
                        || savedBundle.getInt("CURRENT_CHAPTER_ID_KEY", -1) != -1))
                    new EventFactory(getActivity(), AppEventType.COMMENT_STORY_PAGE_READ_BEFORE, story).syncEvent(retrofitRemoteDataRepository);
                else
                    new EventFactory(getActivity(), AppEventType.COMMENT_STORY_PAGE_NOT_READ_BEFORE, story).syncEvent(retrofitRemoteDataRepository);

            } else if(mPathType == PathType.READING_SCREEN_PATH && mChapterIndex != null) {
                // From the reading screen with a chapter index, the range event class picks and
                // sends the event for that chapter; without an index nothing is sent.
                new CommentChapterRangeEvent(mChapterIndex)
                        .emitCorrespondingEvent(callbackManager,
                        CommentsFragment.this, retrofitRemoteDataRepository, story, mChapterId, mChapterDevice);

            }
        }
    }

    /**
     * With a network connection it shows a progress dialog, refreshes the token, rebuilds the text
     * from the input the same way as saveComment, and sends it with the local id and this device.
     * HTTP 406 shows the spam dialog while an activity is attached; other failures show the add
     * error toast, and a reauthorization signal moves on to retryPostingComment. Without a
     * connection nothing happens and the comment exists only in the local database.
     */
    private void uploadComment() {
        if(AppUtils.haveNetworkConnection(getContext())){
            DialogUtils.getInstance().showProgressDialog(new WeakReference<Context>(getContext()), getString(R.string.posting_comment));
            token = AuthUtils.Companion.getInstance().getTokenString(getContext());

            String newCommentText = addCommentEditText.getText().toString().trim().replaceAll("\n", "<br>");
            ShareCommentObject shareCommentObject = new ShareCommentObject(newCommentId,
                    Long.valueOf(AuthUtils.Companion.getInstance().getDeviceId(getContext())), storyId, storyDevice, newCommentText);

            retrofitRemoteDataRepository.postStoryComment(token, shareCommentObject, new AddCommentRequestListener(
                    retrofitRemoteDataRepository, callbackManager,
                    CommentsFragment.this, false) {
                @Override
                public void onRequestSuccess(final Comment newComment) {
                    onCommentSuccesfullyPosted(newComment);
                }

                @Override
                public void onRequestFailure(final PostResult postResult) {
                    if(postResult.getErrorCode() == HttpURLConnection.HTTP_NOT_ACCEPTABLE && getActivity() != null){
                        DialogUtils.getInstance().hideProgressDialog();
                        DialogUtils.getInstance().showCommentSpamTextDialog(new WeakReference<>(getActivity()));
                    }
                    else {
                        DialogUtils.getInstance().hideProgressDialog();
                        showToast(R.string.comment_add_error);
                    }
                }

                @Override
                public void onReauthorizedRetry() {
                    retryPostingComment();
                }
            });
        }
    }

    /**
     * Adds the comment returned by the server to the end of the list, refreshes the adapter later
     * through post, updates both titles, clears the input, hides the placeholder, scrolls to the
     * new last row, and posts story and count events.
     */
    private void onCommentSuccesfullyPosted(final Comment newComment) {
        DialogUtils.getInstance().hideProgressDialog();
        comments.add(newComment);

        if(commentsRv!=null) {
            commentsRv.setVisibility(View.VISIBLE);
            commentsRv.post(() -> {
                // An IndexOutOfBoundsException from the deferred refresh is printed and then
                // ignored.
                try{
                    if(storyCommentsAdapter != null)
                        storyCommentsAdapter.notifyDataSetChanged();
                } catch (final IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            });
        }

        if(commentsRv != null) {
            commentsTitle.setText(comments.size() == 1 ? getString(R.string.one_comment_text) : getString(R.string.nr_of_comments_text, comments.size()));
            commentsMaxTitle.setText(comments.size() == 1 ? getString(R.string.one_comment_text) : getString(R.string.nr_of_comments_text, comments.size()));

            addCommentEditText.setText("");
            noCommentsTextPlaceholder.setVisibility(View.GONE);
            // The new comment is the last item, so this scrolls to it.
            commentsRv.smoothScrollToPosition(comments.size() - 1);
        }

        EventBus.getDefault().post(new StoryStatsUpdatedEvent(storyId, storyDevice));
        EventBus.getDefault().post(new CommentsStatsUpdatedEvent(storyId, storyDevice, comments.size()));
    }

    /**
     * Passes results on to the callback manager, which the request listeners and range event were
     * given.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Retry after reauthorization. The text here goes through an Html round trip of the input
     * rather than the newline-to-<br> replacement used in uploadComment. Both a failure and a
     * second reauthorization signal end with the authorization error toast and no further attempt;
     * without a connection nothing happens.
     */
    private void retryPostingComment() {
        if(AppUtils.haveNetworkConnection(getContext())){
            String newCommentText = Html.fromHtml(Html.toHtml(addCommentEditText.getText())).toString().trim();
            ShareCommentObject shareCommentObject = new ShareCommentObject(newCommentId,
                    Long.valueOf(AuthUtils.Companion.getInstance().getDeviceId(getContext())), storyId, storyDevice, newCommentText);

            retrofitRemoteDataRepository.postStoryComment(token, shareCommentObject, new AddCommentRequestListener(
                retrofitRemoteDataRepository, callbackManager,
                    CommentsFragment.this, true) {
                @Override
                public void onRequestSuccess(final Comment newComment) {
                    onCommentSuccesfullyPosted(newComment);
                }

                @Override
                public void onReauthorizedRetry() {
                    DialogUtils.getInstance().hideProgressDialog();
                    showToast(R.string.authorization_error_message);
                }

                @Override
                public void onRequestFailure(final PostResult postResult) {
                    DialogUtils.getInstance().hideProgressDialog();
                    showToast(R.string.authorization_error_message);
                }
            });
        }
    }

    /**
     * Any sender can close this dialog by posting DismissDialogEvent.
     */
    @Subscribe
    public void onEvent(DismissDialogEvent event) {
        dismiss();
    }

    /**
     * Queues the toast on the view and checks the view again when it runs, so no toast is shown
     * once the view is gone.
     */
    private void showToast(int message) {
        if(getView() != null)
            getView().post(() -> {
            if (getView() != null)
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Undoes the registration and binding done in onCreateView; after this, EventBus events no
     * longer reach the fragment and the view fields are unbound.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

}
