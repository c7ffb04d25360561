/*
 * Shows one top-level comment with its replies and lets the signed-in user post a new reply or
 * delete one of their own. The parent comment and its position arrive as fragment arguments; they
 * fill the header and seed the reply list, which the RecyclerView adapter shows. Long-pressing a
 * reply records the selected reply, its position and its row view in shared fields that the delete
 * menu item and the confirm dialog then read. A new reply is first stored in the local database,
 * then uploaded with the local row id. After a successful upload or delete, the action bar title
 * is refreshed and an EventBus event carries the parent index and the new reply count to
 * subscribers.
 */
package com.elbetra.sweekandroid.ui.fragments.reading.comments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.elbetra.sweekandroid.datasource.local.generic.DbInsertObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.network.listeners.AddCommentRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetProfileRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.ShareRequestListener;
import com.elbetra.sweekandroid.datasource.network.request.objects.ShareCommentObject;
import com.elbetra.sweekandroid.eventbus.RepliesStatsUpdatedEvent;
import com.elbetra.sweekandroid.eventbus.ReplyDeletedEvent;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActionBarActivity;
import com.elbetra.sweekandroid.ui.activities.profile.ViewProfileActivity;
import com.elbetra.sweekandroid.ui.activities.reading.reply.RepliesActivity;
import com.elbetra.sweekandroid.ui.adapter.RepliesAdapter;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.CustomMovementMethod;
import com.elbetra.sweekandroid.utils.DialogUtils;
import com.elbetra.sweekandroid.utils.TimeUtils;
import com.elbetra.sweekandroid.utils.WrapContentLinearLayoutManager;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class RepliesFragment extends BaseFragment
{
    /**
     * Position of the parent comment in the caller's list, echoed back in every posted event so
     * subscribers can find the parent.
     */
    private int topCommentIndex;
    private Comment topComment;
    @BindView(R.id.replies_rv)
    RecyclerView repliesRv;
    private MenuItem menuItem;
    /**
     * Starts empty and is replaced in onCreateView by a copy built from the parent's replies; the
     * adapter receives this same instance, so later add and remove calls change what it shows.
     */
    private CommentList replies = new CommentList();
    private RepliesAdapter storyCommentsAdapter;
    private Unbinder unbinder;
    @BindView(R.id.add_comment_edit_text)
    EditText addCommentEditText;
    /**
     * Created only when the parent comment is present; the request listeners and onActivityResult
     * use it.
     */
    private CallbackManager callbackManager;
    @BindView(R.id.send_button)
    ImageView sendButton;
    @BindView(R.id.default_profile_image)
    RelativeLayout defaultProfileImage;
    @BindView(R.id.usernameLetterText)
    TextView usernameLetterText;
    @BindView(R.id.fullname_text_view)
    TextView fullnameTextView;
    @BindView(R.id.username_text_view)
    TextView usernameTextView;
    @BindView(R.id.comment_short_content_text_view)
    TextView commentShortContentTextView;
    @BindView(R.id.comment_full_content_text_view)
    TextView commentFullContentTextView;
    @BindView(R.id.view_more)
    TextView viewMoreButton;
    @BindView(R.id.comment_timestamp)
    TextView commentTimestampTextView;

    /**
     * Packs the parent comment as a Serializable and its index into the arguments bundle, so both
     * are available again when the fragment is recreated and onCreateView reads them.
     */
    public static RepliesFragment newInstance(Comment comment, int commentIndex)
    {

        RepliesFragment fragment = new RepliesFragment();
        Bundle args = new Bundle();
        args.putSerializable(RepliesActivity.MAIN_COMMENT_KEY, comment);
        args.putInt(RepliesActivity.MAIN_COMMENT_INDEX_KEY, commentIndex);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The base class inflates the layout, which must exist before ButterKnife binds the
        // annotated views to it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        setHasOptionsMenu(true);
        topComment = (Comment) getArguments().getSerializable(RepliesActivity.MAIN_COMMENT_KEY);
        topCommentIndex = getArguments().getInt(RepliesActivity.MAIN_COMMENT_INDEX_KEY);
        // Without a parent comment nothing is set up and the host activity is closed; the inflated
        // view is still returned.
        if(topComment!=null)
        {
            replies = new CommentList(topComment.getReplies());
            setupMainCommentView();
            setupAdapter();
            callbackManager = CallbackManager.Factory.create();
        }
        else
        {
            getActivity().finish();
        }
        return view;
    }

    /**
     * Chooses the initial display by the length of the comment's plain text after HTML is stripped
     * and trimmed. For example, 150 characters is over 100, so the short view with a view-more
     * button appears; 80 characters shows the full view at once.
     */
    private void setupMainCommentView()
    {
        setupImageContainer(topComment.getClientIdRef());
        fullnameTextView.setText(topComment.getUserFullname());
        String username = "@" + topComment.getClientIdRef();
        usernameTextView.setText(username);
        Spanned htmlComment = Html.fromHtml(topComment.getComment());
        String parsedComment = htmlComment.toString().trim();
        if(parsedComment.length() > 100)
        {
            showShortComment();
        }
        else
        {
            showFullComment();
        }
    }

    /**
     * Full view: shows the whole text and the relative timestamp and hides the short view. The
     * button is rewired so the next tap collapses back to the short view.
     */
    private void showFullComment()
    {
        commentFullContentTextView.setVisibility(View.VISIBLE);
        commentTimestampTextView.setVisibility(View.VISIBLE);
        commentShortContentTextView.setVisibility(View.GONE);

        Spanned htmlComment = Html.fromHtml(topComment.getComment());
        String parsedComment = htmlComment.toString().trim();
        commentFullContentTextView.setText(parsedComment);
        commentTimestampTextView.setText(TimeUtils.toDuration(getContext(), topComment.getCreatedTime()));
        commentFullContentTextView.setLinksClickable(true);
        commentFullContentTextView.setAutoLinkMask(Linkify.WEB_URLS);
        commentFullContentTextView.setMovementMethod(CustomMovementMethod.getInstance());
        // Linkify turns web addresses into clickable links, and the custom movement method makes
        // those links respond to taps.
        Linkify.addLinks(commentFullContentTextView, AppUtils.URL_PATTERN, "");
        viewMoreButton.setOnClickListener(view -> {
            showShortComment();
            viewMoreButton.setText(R.string.view_more);
        });
    }

    /**
     * Short view: hides the full text and timestamp and makes the toggle button visible. Tapping
     * the button switches to the full view and relabels it view less.
     */
    private void showShortComment()
    {
        commentFullContentTextView.setVisibility(View.GONE);
        commentShortContentTextView.setVisibility(View.VISIBLE);
        commentTimestampTextView.setVisibility(View.GONE);

        Spanned htmlComment = Html.fromHtml(topComment.getComment());
        commentShortContentTextView.setText(htmlComment.toString().trim());
        commentShortContentTextView.setLinksClickable(true);
        commentShortContentTextView.setAutoLinkMask(Linkify.WEB_URLS);
        commentShortContentTextView.setMovementMethod(CustomMovementMethod.getInstance());
        Linkify.addLinks(commentShortContentTextView, AppUtils.URL_PATTERN, "");
        viewMoreButton.setVisibility(View.VISIBLE);
        viewMoreButton.setOnClickListener(view -> {
            showFullComment();
            viewMoreButton.setText(R.string.view_less);
        });
    }

    /**
     * The avatar placeholder is the upper-cased first character of the client id, so "alice" gives
     * "A". Its background is a random drawable, so the colour can change each time the view is
     * built.
     */
    private void setupImageContainer(String clientId)
    {
        String firstLetterOfUsername = clientId.charAt(0) + "";
        usernameLetterText.setText(firstLetterOfUsername.toUpperCase());
        defaultProfileImage.setVisibility(View.VISIBLE);
        Drawable profileDrawable = AppUtils.getRandomProfileDrawable(getContext());
        defaultProfileImage.setBackgroundDrawable(profileDrawable);
    }

    /**
     * The adapter gets the long-press and profile-tap listeners so that each row reports back to
     * this fragment. The list starts scrolled to the last reply; with 5 replies it scrolls to
     * position 4.
     */
    private void setupAdapter()
    {
        storyCommentsAdapter = new RepliesAdapter(getContext(), replies, onCommentLongClickListener, onProfileClickListener);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        repliesRv.setLayoutManager(layoutManager);
        repliesRv.setAdapter(storyCommentsAdapter);
        repliesRv.scrollToPosition(storyCommentsAdapter.getItemCount() - 1);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.replies_menu, menu);
        // The first menu item is the delete action. It stays hidden until the user long-presses a
        // reply of their own.
        menuItem = menu.getItem(0);
        if(menuItem!=null)
        {
            menuItem.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.action_delete:
                // Deletion goes through a confirm dialog; returning false leaves the event
                // unconsumed.
                deleteSelectedComment();
                return false;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Facebook callback manager, which the share and comment listeners
        // were given.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void deleteSelectedComment()
    {
        // Re-reads the reply at the position saved by the last long-press, because the menu item
        // carries no reference to a row.
        selectedComment = replies.get(selectedCommentPosition);
        if(selectedComment != null)
        {
            DialogUtils.getInstance().showTextDialog(new WeakReference<>(getActivity()), R.string.delete_comment_dialog_title, R.string.cancel_text, R.string.delete_comment, null, getDeleteCommentClickListener());
        }
    }

    private View.OnClickListener getDeleteCommentClickListener()
    {
        // On confirm, the reply is removed from the list and adapter right away, before the server
        // answers. The row highlight and the delete icon are cleared first, so the UI no longer
        // points at a removed item.
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    if(replies.contains(selectedComment))
                    {
                        DialogUtils.getInstance().hideDialog();
                        selectedCommentView.setActivated(false);
                        showDeleteIcon(false);
                        replies.remove(selectedComment);
                        storyCommentsAdapter.notifyItemRemoved(selectedCommentPosition);
                    }
                    // The server delete and the progress dialog run whether or not the reply was
                    // still in the list.
                    DialogUtils.getInstance().showProgressDialog(new WeakReference<Context>(getContext()));
                    removeStoryComment(false);
                }
                catch(IndexOutOfBoundsException e)
                {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * ifRetry caps reauthorization at one retry. The first call passes false; if the token is
     * refreshed, the call repeats with true, and a second reauthorization request ends with the
     * error toast.
     */
    private void removeStoryComment(boolean ifRetry)
    {
        getRetrofitRemoteDataRepository().removeStoryComment(getToken(), selectedComment, new ShareRequestListener(getRetrofitRemoteDataRepository(), callbackManager, this, ifRetry)
        {
            @Override
            public void onRequestFailure(PostResult result)
            {
                DialogUtils.getInstance().hideDialog();
                DialogUtils.getInstance().hideProgressDialog();
                showToast(R.string.comment_delete_error);
            }

            @Override
            public void onReauthorizedRetry()
            {
                if(ifRetry)
                {
                    DialogUtils.getInstance().hideDialog();
                    DialogUtils.getInstance().hideProgressDialog();
                    showToast(R.string.comment_delete_error);
                }
                else
                {
                    removeStoryComment(true);
                }
            }

            @Override
            public void onRequestSuccess(PostResult result)
            {
                updateTitle();
                DialogUtils.getInstance().hideDialog();
                DialogUtils.getInstance().hideProgressDialog();
                // The event carries the removed position, the parent index and the count after
                // removal, e.g. 4 replies minus one gives 3.
                EventBus.getDefault().post(new ReplyDeletedEvent(selectedCommentPosition, topCommentIndex, replies.size()));
                showToast(R.string.comment_delete_success);
            }
        });
    }

    /**
     * Selection state shared by the long-press listener, the profile-tap listener and the delete
     * flow; whichever of them runs last sets selectedComment.
     */
    private Comment selectedComment;
    private View selectedCommentView;
    private int selectedCommentPosition;
    /**
     * Only one row is highlighted at a time: the previous row is deactivated before the new
     * position is read. The row is activated and the delete icon shown only when the reply's user
     * ref equals the logged-in user id; otherwise the icon is hidden and selectedCommentView keeps
     * the old row. Returning false leaves the long-press unconsumed.
     */
    private View.OnLongClickListener onCommentLongClickListener = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View view)
        {
            try
            {
                if(selectedCommentView != null)
                {
                    selectedCommentView.setActivated(false);
                }
                selectedCommentPosition = repliesRv.getChildLayoutPosition(view);
                selectedComment = replies.get(selectedCommentPosition);
                if(selectedComment.getUserRef().equals(AuthUtils.Companion.getInstance().getLoggedUserId(getContext())))
                {
                    selectedCommentView = view;
                    selectedCommentView.setActivated(true);
                    showDeleteIcon(true);
                }
                else
                {
                    showDeleteIcon(false);
                }
            } catch(IndexOutOfBoundsException e){
                e.printStackTrace();
            }
            return false;
        }
    };

    private void showDeleteIcon(boolean ifShow)
    {
        if(menuItem != null)
        {
            menuItem.setVisible(ifShow);
        }
    }

    /**
     * The tapped row's layout position indexes replies, so the adapter order must match the list
     * order for the right author to open.
     */
    private View.OnClickListener onProfileClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(repliesRv != null)
            {
                selectedComment = replies.get(repliesRv.getChildLayoutPosition(v));
                retrieveAndOpenProfile();
            }
        }
    };

    private void retrieveAndOpenProfile()
    {
        // The profile request is sent only when the id and device refs are both present; otherwise
        // the tap does nothing. A failed request is only logged.
        if(selectedComment != null && selectedComment.getProfileIdRef() != null && selectedComment.getProfileDevRef() != null)
        {
            getRetrofitRemoteDataRepository().getProfile(getToken(), selectedComment.getProfileIdRef(), selectedComment.getProfileDevRef(), new GetProfileRequestListener()
            {
                @Override
                public void onRequestFailed(Throwable error)
                {
                    error.printStackTrace();
                }

                @Override
                public void onRequestSuccess(Profile successData)
                {
                    startViewProfileActivity(successData);
                }
            });
        }
    }

    private void startViewProfileActivity(Profile profile)
    {
        Intent intent = new Intent(getContext(), ViewProfileActivity.class);
        // The profile travels under the literal key PROFILE_KEY, so the receiving screen must read
        // that exact string.
        intent.putExtra("PROFILE_KEY", profile);
        startActivity(intent);
    }

    @OnClick(R.id.send_button)
    void onSendClick()
    {
        // Hides the soft keyboard before anything else, even when the input is empty and nothing
        // is sent.
        if(getView()!=null && getView().getRootView()!=null)
        {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getRootView().getWindowToken(), 0);
        }
        // Only an empty field is rejected here. A signed-out user gets the login dialog instead of
        // a save.
        if(addCommentEditText.getText() != null && !addCommentEditText.getText().toString().isEmpty())
        {
            if(AuthUtils.Companion.getInstance().isUserLoggedIn(getContext()))
            {
                saveComment();
            }
            else
            {
                DialogUtils.getInstance().showLoginDialog(new WeakReference<>(getActivity()));
            }
        }
    }

    @OnTextChanged(R.id.add_comment_edit_text)
    void onTextChanged(CharSequence text)
    {
        // Fires only when the text length becomes exactly one, so the login prompt appears on the
        // first typed character and not on later keystrokes.
        if(text != null && text.length() == 1)
        {
            if(!AuthUtils.Companion.getInstance().isUserLoggedIn(getContext()))
            {
                DialogUtils.getInstance().showLoginDialog(new WeakReference<>(getActivity()));
            }
        }
    }

    /**
     * Newlines become <br> tags, so "a\nb" is stored as "a<br>b". The reply is saved locally
     * first, and its generated local id is passed to the upload so the server record can refer to
     * it.
     */
    private void saveComment()
    {
        String comment = addCommentEditText.getText().toString().trim();
        comment = comment.replaceAll("\n", "<br>");
        Comment dbComment = new Comment();
        dbComment.setDevice(AuthUtils.Companion.getInstance().getDeviceId(getContext()));
        dbComment.setStoryIdRef(topComment.getStoryIdRef());
        dbComment.setStoryDeviceRef(topComment.getStoryDeviceRef());
        dbComment.setComment(comment);
        DbInsertObj<Comment> storyCommentDbInsertObj = new DbInsertObj<>(dbComment);
        getLocalDataRepository().makeDbInsert(storyCommentDbInsertObj, new DbOperationListener<Comment>()
        {
            @Override
            public void onSuccess(DbOperationResult result)
            {
                // A null result ends the flow silently; a failed cast or a failure inside the
                // upload shows the error toast.
                if(result != null && result.getResult() != null)
                {
                    try
                    {
                        Comment comment = (Comment) result.getResult();
                        uploadComment(comment.get_id(), false);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        showError();
                    }
                }
            }

            @Override
            public void onFailed()
            {
                showError();
            }
        });
    }

    /**
     * Database callbacks may run off the main thread, so the toast is posted to the input view's
     * queue and skipped if the fragment has lost its context by then.
     */
    private void showError()
    {
        if(addCommentEditText != null)
        {
            addCommentEditText.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if(getContext() != null)
                    {
                        Toast.makeText(getContext(), "Post comment failed", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private void uploadComment(Integer commentId, boolean ifRetry)
    {
        // With no network connection nothing is uploaded and no message is shown; the locally
        // stored row stays.
        if(AppUtils.haveNetworkConnection(getContext()))
        {
            // The text is read again from the input field rather than taken from the saved row, so
            // the field must not be cleared between saving and uploading.
            String comment = addCommentEditText.getText().toString().trim();
            comment = comment.replaceAll("\n", "<br>");
            DialogUtils.getInstance().showProgressDialog(new WeakReference<Context>(getContext()), getString(R.string.posting_comment));
            // The parent's server id is parsed into an Integer and the device id into a Long. The
            // parent comment is identified by its server id and device.
            ShareCommentObject object = new ShareCommentObject(commentId, Long.valueOf(AuthUtils.Companion.getInstance().getDeviceId(getContext())), topComment.getStoryIdRef(), topComment.getStoryDeviceRef(), Integer.valueOf(topComment.getServerId()), topComment.getDevice(), comment);
            getRetrofitRemoteDataRepository().postStoryComment(getToken(), object, new AddCommentRequestListener(getRetrofitRemoteDataRepository(), callbackManager, RepliesFragment.this, ifRetry)
            {
                @Override
                public void onRequestFailure(PostResult result)
                {
                    // 406 means the server rejected the comment as spam
                    if(result.getErrorCode() == 406 && getActivity() != null)
                    {
                        // Every failure path hides the progress dialog first, because it was shown
                        // before the request.
                        DialogUtils.getInstance().hideProgressDialog();
                        DialogUtils.getInstance().showCommentSpamTextDialog(new WeakReference<>(getActivity()));
                    }
                    else
                    {
                        DialogUtils.getInstance().hideProgressDialog();
                        showToast(R.string.comment_add_error);
                    }
                }

                @Override
                public void onRequestSuccess(Comment result)
                {
                    DialogUtils.getInstance().hideProgressDialog();
                    // The server's copy of the reply is appended, so it includes the fields the
                    // server filled in. The adapter refresh is posted to the RecyclerView's queue,
                    // while clearing the input and scrolling to the new last item, replies.size()
                    // - 1, happen right away.
                    replies.add(result);
                    if(repliesRv != null)
                    {
                        repliesRv.post(() -> {
                            try
                            {
                                if(storyCommentsAdapter != null)
                                {
                                    storyCommentsAdapter.notifyDataSetChanged();
                                }
                            } catch(IndexOutOfBoundsException e){
                                e.printStackTrace();
                            }
                        });
                        addCommentEditText.setText("");
                        repliesRv.smoothScrollToPosition(replies.size() - 1);
                    }
                    updateTitle();
                    // Subscribers receive the new reply, the parent index and the updated count.
                    EventBus.getDefault().post(new RepliesStatsUpdatedEvent(result, topCommentIndex, replies.size()));
                }

                @Override
                public void onReauthorizedRetry()
                {
                    DialogUtils.getInstance().hideProgressDialog();
                    // The progress dialog is hidden because the retry shows it again. The listener
                    // receives true, which limits the retry chain.
                    uploadComment(commentId, true);
                }
            });
        }
    }

    /**
     * Network callbacks may arrive off the main thread or after the view is gone. The toast is
     * posted to the view and the view is checked again when the runnable runs.
     */
    private void showToast(int messageId)
    {
        if(getView() != null)
        {
            getView().post(() -> {
                if(getView() != null)
                {
                    Toast.makeText(getContext(), messageId, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void updateTitle()
    {
        if(getActivity() == null)
        {
            return;
        }
        // The cast assumes the host activity extends BaseActionBarActivity.
        ActionBar actionBar = ((BaseActionBarActivity) getActivity()).getSupportActionBar();
        if(actionBar != null)
        {
            // One reply uses the singular string; any other count, including 0, uses the plural
            // string formatted with the count, e.g. "3".
            String actionBarTitle = replies.size() == 1 ? getString(R.string.one_reply) : getString(R.string.more_replies, replies.size());
            actionBar.setTitle(actionBarTitle);
        }
    }

    @Override
    protected int getLayoutId()
    {
        // This layout must contain every view id bound above, or ButterKnife binding in
        // onCreateView fails.
        return R.layout.replies_fragment_layout;
    }

    @Override
    protected void viewCreated(View view)
    {
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Unbinding releases the ButterKnife view references. The progress dialog is dismissed so
        // it does not outlive the view.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
        DialogUtils.getInstance().hideProgressDialog();
    }
}
