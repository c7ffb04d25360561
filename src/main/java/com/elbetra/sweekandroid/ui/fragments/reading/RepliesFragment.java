/*
 * Shows one top-level comment with its replies, lets the signed-in user post a reply, and lets
 * them delete one of their own replies. newInstance puts the parent comment and its index into the
 * fragment arguments, and onCreateView reads them back to fill the header and build the reply
 * list. The `replies` list is shared with the adapter, so every add or remove is followed by a
 * notify call. A long press on one of the user's own replies records it as selected and shows the
 * delete menu item; deleting asks for confirmation, removes the row locally and then asks the
 * server to remove it. Posting saves the reply to the local database first, then uploads it and
 * appends the server's copy. Both paths post an EventBus event carrying the parent index and the
 * new reply count.
 */
package com.elbetra.sweekandroid.ui.fragments.reading;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.facebook.CallbackManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Comment;
import com.elbetra.sweekandroid.datamodels.CommentList;
import com.elbetra.sweekandroid.datamodels.PostResult;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datasource.local.DbUtils;
import com.elbetra.sweekandroid.datasource.local.generic.DbInsertObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.network.api.HttpCallUtils;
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
import com.elbetra.sweekandroid.utils.NpaLinearLayoutManager;
import com.elbetra.sweekandroid.utils.TimeUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class RepliesFragment extends BaseFragment {

    /**
     * Parent comment read from the arguments in onCreateView; when it is null, no header, adapter
     * or callback manager is set up.
     */
    private Comment topComment;
    /**
     * Position of the parent comment, passed unchanged into ReplyDeletedEvent and
     * RepliesStatsUpdatedEvent so a receiver can find which parent changed.
     */
    private int topCommentIndex;
    /**
     * Replaced in onCreateView by the parent's reply list, and the adapter gets this same
     * reference, so structural changes here must be followed by an adapter notify call.
     */
    private CommentList replies = new CommentList();
    private RepliesAdapter storyCommentsAdapter;

    /**
     * Row currently highlighted as activated; set only when the user long-presses one of their own
     * replies.
     */
    private View selectedCommentView;
    /**
     * Set by the long-press and profile listeners and re-read by deleteSelectedComment, so the
     * delete and profile paths act on whatever reply was touched last.
     */
    private Comment selectedComment;
    private int selectedCommentPosition;
    /**
     * First item of the inflated replies menu, hidden at creation and toggled through
     * showDeleteIcon.
     */
    private MenuItem menuItem;
    /**
     * Created in onCreateView and handed to the request listeners; onActivityResult forwards
     * results to it.
     */
    private CallbackManager callbackManager;

    @Bind(R.id.add_comment_edit_text)
    EditText addCommentEditText;
    @Bind(R.id.send_button)
    ImageView sendButton;
    @Bind(R.id.replies_rv)
    RecyclerView repliesRv;
    @Bind(R.id.default_profile_image)
    RelativeLayout defaultProfileImage;
    @Bind(R.id.usernameLetterText)
    TextView usernameLetterText;
    @Bind(R.id.fullname_text_view)
    TextView fullnameTextView;
    @Bind(R.id.username_text_view)
    TextView usernameTextView;
    @Bind(R.id.comment_short_content_text_view)
    TextView commentShortContentTextView;
    @Bind(R.id.comment_full_content_text_view)
    TextView commentFullContentTextView;
    @Bind(R.id.view_more)
    TextView viewMoreButton;
    @Bind(R.id.comment_timestamp)
    TextView commentTimestampTextView;

    /**
     * Clears the previous highlight first, so at most one row is ever activated.
     */
    private View.OnLongClickListener onCommentLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {

            if (selectedCommentView != null) {
                selectedCommentView.setActivated(false);
            }

            // The row's layout position is used directly as an index into `replies`, which relies
            // on the rows being laid out in list order.
            selectedCommentPosition = repliesRv.getChildLayoutPosition(view);
            selectedComment = replies.get(selectedCommentPosition);
            // Only a reply whose user reference equals the logged-in user id gets highlighted and
            // reveals the delete item; any other reply hides it again.
            if (selectedComment.getUserRef().equals(AuthUtils.getInstance().getLoggedUserId(getContext()))) {
                selectedCommentView = view;
                selectedCommentView.setActivated(true);
                showDeleteIcon(true);
            } else {
                showDeleteIcon(false);
            }
            // Returning false leaves the long press unconsumed.
            return false;
        }
    };

    private View.OnClickListener onProfileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The null check guards against clicks that arrive after onDestroyView has unbound the
            // views.
            if (repliesRv != null) {
                selectedComment = replies.get(repliesRv.getChildLayoutPosition(v));
                retrieveAndOpenProfile();
            }
        }
    };

    /**
     * The parent comment goes in as a Serializable argument, so it and the index survive fragment
     * recreation and are read back in onCreateView.
     */
    public static RepliesFragment newInstance(Comment mainComment, int mainCommentIndex) {
        RepliesFragment fragment = new RepliesFragment();
        Bundle args = new Bundle();
        args.putSerializable(RepliesActivity.MAIN_COMMENT_KEY, mainComment);
        args.putInt(RepliesActivity.MAIN_COMMENT_INDEX_KEY, mainCommentIndex);
        fragment.setArguments(args);
        return fragment;
    }

    public RepliesFragment() {
        // Required empty public constructor
    }

    /*
     * CALLBACK METHODS
     */
    @Override
    protected void viewCreated(View view) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.replies_fragment_layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Views must be bound before the setup methods below touch them.
        ButterKnife.bind(this, view);

        // Without this call onCreateOptionsMenu is never invoked and menuItem stays null.
        setHasOptionsMenu(true);

        topComment = (Comment) getArguments().getSerializable(RepliesActivity.MAIN_COMMENT_KEY);
        topCommentIndex = getArguments().getInt(RepliesActivity.MAIN_COMMENT_INDEX_KEY);
        if (topComment != null) {
            replies = topComment.getReplies();

            setupMainCommentView();
            setupAdapter();
            callbackManager = CallbackManager.Factory.create();
        }

        return view;
    }

    /**
     * The header shows the first letter of the client id reference, the full name and "@" followed
     * by the client id reference.
     */
    private void setupMainCommentView() {
        setupImageContainer(topComment.getClientIdRef());
        fullnameTextView.setText(topComment.getUserFullname());
        usernameTextView.setText("@" + topComment.getClientIdRef());

        // Length is measured on the HTML-stripped, trimmed text. A 150-character comment therefore
        // starts collapsed, while one of exactly 100 characters starts expanded.
        final String topCommentContent = Html.fromHtml(topComment.getComment()).toString().trim();

        if (topCommentContent.length() > 100) {
            showShortComment();
        } else {
            showFullComment();
        }
    }

    /**
     * Shows the expanded text with its timestamp and rebinds "view more" so the next tap collapses
     * the comment again.
     */
    private void showFullComment() {
        commentFullContentTextView.setVisibility(View.VISIBLE);
        commentTimestampTextView.setVisibility(View.VISIBLE);
        commentShortContentTextView.setVisibility(View.GONE);
        commentFullContentTextView.setText(Html.fromHtml(topComment.getComment()).toString().trim());
        commentTimestampTextView.setText(TimeUtils.toDuration(getContext(), topComment.getCreatedTime()));

        commentFullContentTextView.setLinksClickable(true);
        commentFullContentTextView.setAutoLinkMask(Linkify.WEB_URLS);
        commentFullContentTextView.setMovementMethod(CustomMovementMethod.getInstance());
        // Adds links matching AppUtils.URL_PATTERN with an empty scheme prefix, on top of the
        // web-URL auto-link mask.
        Linkify.addLinks(commentFullContentTextView, AppUtils.URL_PATTERN, "");

        viewMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShortComment();
                viewMoreButton.setText(R.string.view_more);
            }
        });
    }

    /**
     * Collapsed view: hides the timestamp, makes the toggle visible and rebinds it to expand.
     */
    private void showShortComment() {
        commentFullContentTextView.setVisibility(View.GONE);
        commentShortContentTextView.setVisibility(View.VISIBLE);
        commentTimestampTextView.setVisibility(View.GONE);
        commentShortContentTextView.setText(Html.fromHtml(topComment.getComment()).toString().trim());
        commentShortContentTextView.setLinksClickable(true);
        commentShortContentTextView.setAutoLinkMask(Linkify.WEB_URLS);
        commentShortContentTextView.setMovementMethod(CustomMovementMethod.getInstance());
        Linkify.addLinks(commentShortContentTextView, AppUtils.URL_PATTERN, "");
        viewMoreButton.setVisibility(View.VISIBLE);

        viewMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFullComment();
                viewMoreButton.setText(R.string.view_less);
            }
        });
    }

    /**
     * Reads username.charAt(0), so the username must be non-empty.
     */
    private void setupImageContainer(String username) {
        usernameLetterText.setText(("" + username.charAt(0)).toUpperCase());
        defaultProfileImage.setVisibility(View.VISIBLE);
        // A random background drawable is picked each time, so the placeholder colour can change
        // when the view is rebuilt.
        Drawable profileImage = AppUtils.getRandomProfileDrawable(getContext());
        defaultProfileImage.setBackgroundDrawable(profileImage);
    }

    /**
     * Builds the adapter over the shared list with both click listeners, then scrolls to the last
     * row so the newest reply shows first.
     */
    private void setupAdapter() {
        storyCommentsAdapter = new RepliesAdapter(getContext(), replies, onCommentLongClickListener, onProfileClickListener);
        LinearLayoutManager mLayoutManager = new NpaLinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        repliesRv.setLayoutManager(mLayoutManager);
        repliesRv.setAdapter(storyCommentsAdapter);
        repliesRv.scrollToPosition(storyCommentsAdapter.getItemCount() - 1);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.replies_menu, menu);
        // The menu item starts hidden; it is revealed only after a long press on one of the user's
        // own replies.
        menuItem = menu.getItem(0);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.action_delete:
                deleteSelectedComment();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the callback manager that the request listeners were given.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Looks the reply up again by its stored position and shows a confirmation dialog whose
     * confirm button runs the delete listener.
     */
    public void deleteSelectedComment() {
        selectedComment = replies.get(selectedCommentPosition);
        if (selectedComment != null) {
            DialogUtils.getInstance().showTextDialog(new WeakReference<>(getActivity()), null, getDeleteCommentClickListener(),
                    R.string.cancel_text, R.string.delete_comment, R.string.delete_comment_dialog_title);
        }
    }

    private View.OnClickListener getDeleteCommentClickListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the row locally only if it is still in the list. The progress dialog and
                // the server call below run either way.
                if (replies.contains(selectedComment)) {

                    DialogUtils.getInstance().hideDialog();
                    selectedCommentView.setActivated(false);
                    showDeleteIcon(false);
                    replies.remove(selectedComment);
                    // Uses the stored position, which matches the removed reply only if the list
                    // has not shifted since the long press.
                    storyCommentsAdapter.notifyItemRemoved(selectedCommentPosition);

                }

                DialogUtils.getInstance().showProgressDialog(new WeakReference<>(getContext()));
                removeStoryComment(false);

            }
        };
        return listener;
    }

    /**
     * isRetry limits reauthorization to one retry. The first onReauthorizedRetry calls this method
     * again with true, and a second one reports the same error as a failure.
     */
    private void removeStoryComment(final boolean isRetry) {
        HttpCallUtils.getInstance().removeStoryComment(getContext(), getSpiceManager(), selectedComment, new ShareRequestListener(callbackManager, this, getSpiceManager(), isRetry) {
            @Override
            public void onRequestFailure(PostResult shareResponse) {
                DialogUtils.getInstance().hideDialog();
                DialogUtils.getInstance().hideProgressDialog();

                Toast.makeText(getContext(), R.string.comment_delete_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onReauthorizedRetry() {
                if(isRetry){
                    DialogUtils.getInstance().hideDialog();
                    DialogUtils.getInstance().hideProgressDialog();

                    Toast.makeText(getContext(), R.string.comment_delete_error, Toast.LENGTH_SHORT).show();
                }else{
                    removeStoryComment(true);
                }
            }

            @Override
            public void onRequestSuccess(PostResult shareResponse) {
                // Runs after the local removal, so the title and the event both carry the reduced
                // count. For example, 4 replies minus one gives a size of 3.
                updateTitle();

                DialogUtils.getInstance().hideDialog();
                DialogUtils.getInstance().hideProgressDialog();

                // Carries the deleted position, the parent index and the remaining reply count.
                EventBus.getDefault().post(new ReplyDeletedEvent(selectedCommentPosition, topCommentIndex, replies.size()));
                Toast.makeText(getContext(), R.string.comment_delete_success, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Does nothing until the options menu has been created and menuItem assigned.
     */
    private void showDeleteIcon(boolean show) {
        if (menuItem != null) {
            menuItem.setVisible(show);
        }
    }

    /**
     * Needs both profile id and profile device references; if either is missing, or the request
     * fails, nothing opens and the failure is only printed.
     */
    private void retrieveAndOpenProfile() {
        if (selectedComment != null && selectedComment.getProfileIdRef() != null && selectedComment.getProfileDevRef() != null) {
            HttpCallUtils.getInstance().getProfile(getSpiceManager(), selectedComment.getProfileIdRef(), selectedComment.getProfileDevRef(), new GetProfileRequestListener() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    spiceException.printStackTrace();
                }

                @Override
                public void onRequestSuccess(Profile profile) {
                    startViewProfileActivity(profile);
                }
            });
        }
    }

    /**
     * Opens the profile screen with the fetched profile under the "PROFILE_KEY" extra.
     */
    private void startViewProfileActivity(Profile profile) {
        Intent profileActivityIntent = new Intent(getContext(), ViewProfileActivity.class);
        profileActivityIntent.putExtra("PROFILE_KEY", profile);
        startActivity(profileActivityIntent);
    }

    @OnClick(R.id.send_button)
    void onSendClick() {
        // The keyboard is hidden before the empty check, so tapping send always closes it.
        if (getView() != null && getView().getRootView() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getRootView().getWindowToken(), 0);
        }

        if (addCommentEditText.getText() == null || addCommentEditText.getText().toString().isEmpty()) {
            return;
        }

        // A signed-out user gets the login dialog, and the typed text stays in the field.
        if (AuthUtils.getInstance().isUserLoggedIn(getContext())) {
            saveComment();
        } else {
            DialogUtils.getInstance().showLoginDialog(new WeakReference<>(getActivity()));
        }
    }

    /**
     * Prompts signed-out users as soon as the field holds exactly one character, for example on
     * the first keystroke. It also fires when text is deleted back down to one character.
     */
    @OnTextChanged(R.id.add_comment_edit_text)
    void onTextChanged(CharSequence text) {
        if (text != null && text.length() == 1) {
            if (!AuthUtils.getInstance().isUserLoggedIn(getContext())) {
                DialogUtils.getInstance().showLoginDialog(new WeakReference<>(getActivity()));
            }
        }
    }

    /**
     * The reply is saved locally first, and the row id returned by the insert becomes the local id
     * sent with the upload.
     */
    private void saveComment() {
        String content = Html.toHtml(addCommentEditText.getText());

        Comment comment = new Comment();
        comment.setDevice(AuthUtils.getInstance().getDeviceId(getContext()));
        comment.setStoryIdRef(topComment.getStoryIdRef());
        comment.setStoryDeviceRef(topComment.getStoryDeviceRef());
        comment.setComment(content);

        DbUtils.makeDbInsert(new DbInsertObj(comment), new DbOperationListener() {

            @Override
            public void onSuccess(DbOperationResult result) {

                // A success callback with no result object ends silently, with no upload and no
                // error message.
                if (result != null && result.getResult() != null) {
                    try {
                        Comment savedComment = (Comment) result.getResult();
                        uploadComment(savedComment.get_id(), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showError();
                    }
                }

            }

            @Override
            public void onFailed() {
                showError();
            }

        });
    }

    /**
     * View.post runs the toast on the view's UI thread, whichever thread the database callback ran
     * on. Nothing is shown once the view has been unbound.
     */
    private void showError() {
        if (addCommentEditText != null) {
            addCommentEditText.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), "Post comment failed", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Without a network connection this returns without a dialog or message, leaving the reply
     * only in the local database.
     */
    private void uploadComment(final Integer commentId, final boolean isRetry) {
        if (AppUtils.haveNetworkConnection(getContext())) {
            DialogUtils.getInstance().showProgressDialog(new WeakReference<>(getContext()), getString(R.string.posting_comment));

            // The text is read from the input field again here rather than taken from the saved
            // comment. The parent's server id is parsed as an Integer and the device id as a Long,
            // so both must be numeric strings.
            ShareCommentObject shareCommentObject = new ShareCommentObject(
                    commentId,
                    Long.valueOf(AuthUtils.getInstance().getDeviceId(getContext())),
                    topComment.getStoryIdRef(),
                    topComment.getStoryDeviceRef(),
                    Integer.valueOf(topComment.getServerId()),
                    topComment.getDevice(),
                    Html.toHtml(addCommentEditText.getText()).trim()
            );

            HttpCallUtils.getInstance().postStoryComment(getContext(), getSpiceManager(), shareCommentObject, new AddCommentRequestListener(callbackManager, this, getSpiceManager(), isRetry) {
                @Override
                public void onRequestFailure(PostResult shareResponse) {
                    DialogUtils.getInstance().hideProgressDialog();
                }

                // Hides the current progress dialog before calling itself again with isRetry set
                // to true, which shows a new one.
                @Override
                public void onReauthorizedRetry() {
                    DialogUtils.getInstance().hideProgressDialog();
                    uploadComment(commentId, true);
                }

                @Override
                public void onRequestSuccess(Comment newComment) {
                    DialogUtils.getInstance().hideProgressDialog();
                    // The server's returned comment is appended rather than the local draft, and
                    // notifyDataSetChanged redraws the whole list.
                    replies.add(newComment);
                    storyCommentsAdapter.notifyDataSetChanged();
                    addCommentEditText.setText("");
                    // Scrolls to the new last index. For example, after the fourth reply is added
                    // it scrolls to index 3.
                    repliesRv.smoothScrollToPosition(replies.size() - 1);
                    updateTitle();
                    EventBus.getDefault().post(new RepliesStatsUpdatedEvent(newComment, topCommentIndex, replies.size()));
                }

            });
        }
    }

    /**
     * Casts the host to BaseActionBarActivity, so this fragment must live in one. A count of 1
     * uses the singular string, and any other count is formatted into the plural string, for
     * example 3 gives more_replies with 3.
     */
    private void updateTitle() {
        ActionBar actionBar = ((BaseActionBarActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(replies.size() == 1 ? getString(R.string.one_reply) : getString(R.string.more_replies, replies.size()));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding releases the bound views, which is why the listeners and showError check for
        // null.
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
        // Hides any progress dialog left from a pending delete or upload so it does not outlive
        // the view.
        DialogUtils.getInstance().hideProgressDialog();
    }
}
