/*
 * Shows a one-to-one message thread with another user. It reads that user's Profile from the
 * fragment arguments, fills a header with their name, badges and picture, loads the thread over
 * the network into a list adapter, and lets the user type and send a message with a live character
 * counter. A successful send posts a RefreshContentEvent, which this fragment also subscribes to,
 * so each send ends in a full reload of the thread. The conversation id is known only after a load
 * returns messages or a send succeeds, and the delete menu item stays hidden until then. Each
 * network call retries once after reauthorization through an isRetry flag, and callbacks check
 * that views are still bound because they can arrive after onDestroyView.
 */
package com.elbetra.sweekandroid.ui.fragments.messaging;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.CallbackManager;
import com.squareup.picasso.Callback;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Message;
import com.elbetra.sweekandroid.datamodels.MessagePostResult;
import com.elbetra.sweekandroid.datamodels.PostResult;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datasource.network.listeners.GetUserMessagesRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.SendMessageRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.ShareRequestListener;
import com.elbetra.sweekandroid.datasource.network.request.objects.MessageList;
import com.elbetra.sweekandroid.datasource.network.request.objects.PostMessageBody;
import com.elbetra.sweekandroid.eventbus.DeletedConversationFromPositionEvent;
import com.elbetra.sweekandroid.eventbus.RefreshContentEvent;
import com.elbetra.sweekandroid.eventbus.UpdateProfileEvent;
import com.elbetra.sweekandroid.ui.activities.flagging.FlagUserActivity;
import com.elbetra.sweekandroid.ui.activities.profile.ViewProfileActivity;
import com.elbetra.sweekandroid.ui.adapter.ConversationListAdapter;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.DialogUtils;
import com.elbetra.sweekandroid.utils.WrapContentLinearLayoutManager;
import com.elbetra.sweekandroid.utils.imageLoading.ImageManager;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The view comes from super.onCreateView using getLayoutId. getRetrofitRemoteDataRepository and
 * getToken, used by every request here, are inherited from BaseFragment.
 */
public class MessageFragment extends BaseFragment {

    /**
     * Limit on the plain-text length of a message. Both the counter colouring and isMessageValid
     * compare against it inclusively, so a text of exactly 1000 characters is still accepted.
     */
    private static final int MAX_CHARS = 1000;

    /**
     * The denominator is fixed text and is not read from MAX_CHARS, so the label and the limit
     * must be kept equal by hand.
     */
    private static final String COUNTER_TEXT_FORMAT = "%s / 1000";

    @BindView(R.id.messages_rv)
    RecyclerView messagesRv;

    @BindView(R.id.no_messages_text)
    TextView noMessagesPlaceholder;

    /**
     * Declared as a TextView but always read through getEditableText, so the layout view must hold
     * editable text; for non-editable text getEditableText returns null.
     */
    @BindView(R.id.message_edit_text)
    TextView messageEditText;

    @BindView(R.id.send_button)
    ImageView sendMessageButton;

    @BindView(R.id.text_counter_text_view)
    TextView textCounterTextView;

    @BindView(R.id.separator_view)
    View separatorView;

    @BindView(R.id.keeperImageView)
    ImageView keeperImageView;

    @BindView(R.id.verifiedImageView)
    ImageView verifiedImageView;

    @BindView(R.id.fullnameTextView)
    TextView fullnameTextView;

    @BindView(R.id.usernameTextView)
    TextView usernameTextView;

    @BindView(R.id.profile_image_container)
    RelativeLayout profileImageContainer;

    @BindView(R.id.profile_image_view)
    ImageView profileImage;

    @BindView(R.id.default_profile_image)
    RelativeLayout defaultProfileImageContainer;

    @BindView(R.id.usernameLetterText)
    TextView usernameLetterTextView;

    /**
     * Header block that hideProfileHeader slides away once the user types in a thread that has
     * messages; tapping it opens the full profile.
     */
    @BindView(R.id.profile_detail_container)
    RelativeLayout profileDetailContainer;

    @BindView(R.id.header_separator_view)
    View headerSeparatorView;

    private ConversationListAdapter conversationListAdapter;
    /**
     * Mutated in place by loads and sends, which then notify the adapter that received this list
     * in setupAdapter.
     */
    private MessageList messages = new MessageList();
    private Profile profile;
    /**
     * Null until a load returns at least one message or a send succeeds. Both the delete menu
     * item's visibility and deleteConversationRequest depend on it.
     */
    private String conversationId;
    /**
     * Cached first item of the options menu, which onCreateOptionsMenu treats as the delete entry;
     * network callbacks reveal it once conversationId becomes known.
     */
    private MenuItem deleteConversationMenuItem;
    /**
     * Created once in onCreate and handed to every request listener; onActivityResult forwards
     * results to it.
     */
    private CallbackManager callbackManager;
    private Unbinder unbinder;
    /**
     * Random placeholder drawables chosen when the profile has no image URL or when the image
     * fails to load. The small one goes to the adapter, and the large one backs the header's
     * letter avatar.
     */
    private Drawable defaultProfileImage;
    private Drawable defaultProfileImageLarge;
    /**
     * Row of this thread in the calling conversation list, or -1 when none was passed; it tells
     * that list which row to drop after a deletion.
     */
    private int conversationPosition;

    /**
     * Callback for the header picture load. On error it swaps in the letter avatar so the header
     * never stays blank.
     */
    private Callback imageLoadCallback = new Callback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError() {
            // Placeholders are picked only once, so repeated errors reuse the same random
            // drawables.
            if (defaultProfileImageLarge == null) {
                defaultProfileImage = AppUtils.getRandomProfileDrawable(getContext());
                defaultProfileImageLarge = AppUtils.getRandomProfileDrawable(getContext());
            }
            displayDefaultProfileImage();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.messages_screen_layout;
    }

    @Override
    protected void viewCreated(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without PROFILE_KEY the profile stays null and conversationPosition keeps its default of
        // 0.
        if (getArguments() != null && getArguments().containsKey("PROFILE_KEY")) {
            profile = (Profile) getArguments().getSerializable("PROFILE_KEY");
            // A missing position falls back to -1, which suppresses the deletion event later.
            conversationPosition = getArguments().getInt("CONVERSATION_POSITION_KEY", -1);
        }
        callbackManager = CallbackManager.Factory.create();
        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding and event registration happen per view, matching the unbind and unregister in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);
        // Placeholders must exist before fillInProfileDetails and setupAdapter run just below,
        // since both read them.
        if (profile.getProfileImageUrl() == null) {
            defaultProfileImage = AppUtils.getRandomProfileDrawable(getContext());
            defaultProfileImageLarge = AppUtils.getRandomProfileDrawable(getContext());
        }
        if (profile != null) {
            fillInProfileDetails();
        }
        setupAdapter();
        // Starts the first asynchronous load; results arrive later in the listener and fill
        // messages.
        getUserMessages();

        int counter;

        // The initial count is the length of the generated HTML itself. From API 24 the call uses
        // the consecutive-lines paragraph option, and older versions use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            counter = String.valueOf(Html.toHtml(messageEditText.getEditableText(), Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE)).length();
        } else {
            counter = String.valueOf(Html.toHtml(messageEditText.getEditableText())).length();
        }
        textCounterTextView.setText(String.format(Locale.getDefault(), COUNTER_TEXT_FORMAT, counter));

        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit hides the header when the thread has messages, including the
                // setText("") that clears the field after a send.
                hideProfileHeader();
                int counter;
                CharSequence convertedText;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    convertedText = Html.toHtml(messageEditText.getEditableText(), Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE);
                } else {
                    convertedText = Html.toHtml(messageEditText.getEditableText());
                }

                // Turns the HTML back into plain text by unescaping entities, removing paragraph
                // and underline tags and newlines, and trimming. For example, typing a<b yields <p
                // dir="ltr">a&lt;b</p> plus a newline, which becomes a<b and counts as 3.
                // sendMessage repeats this stripping before validation, so the two must change
                // together.
                String unescapedText = StringEscapeUtils.unescapeHtml4(String.valueOf(convertedText)).replaceAll("<p dir=\"ltr\">","").replaceAll("</p>","").
                        replaceAll("<u>","").replaceAll("</u>","")
                        .replaceAll("\n","")
                        .trim();
                SLog.d("MESSAGE", unescapedText);

                counter = unescapedText.length();
                textCounterTextView.setText(String.format(Locale.getDefault(), COUNTER_TEXT_FORMAT, counter));
                // Above 1000 characters the separator and counter switch to the error colour; at
                // exactly 1000 they stay normal, matching isMessageValid.
                if (counter > MAX_CHARS) {
                    separatorView.setBackgroundColor(getResources().getColor(R.color.error_text_color));
                    textCounterTextView.setTextColor(getResources().getColor(R.color.error_text_color));
                } else {
                    separatorView.setBackgroundColor(getResources().getColor(R.color.notification_separator_color));
                    textCounterTextView.setTextColor(getResources().getColor(R.color.hint_text_color));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return view;
    }

    private void hideProfileHeader() {
        // Does nothing for an empty thread or once the views are unbound.
        if (messages != null && messages.size() > 0 && profileDetailContainer != null) {
            headerSeparatorView.animate().alpha(0.0f).setDuration(50);
            // Slides the header up by its own height while fading it over 300 ms, then sets it
            // GONE so the list can use the freed space.
            profileDetailContainer.animate().translationY(-profileDetailContainer.getHeight())
                    .alpha(0.0f)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The view may have been unbound by the time the animation finishes.
                            if (profileDetailContainer != null) {
                                profileDetailContainer.setVisibility(View.GONE);
                                super.onAnimationEnd(animation);
                            }
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the callback manager given to the request listeners receive activity results.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.conversation_menu, menu);

        if (menu != null && getActivity() != null) {
            // Relies on the delete entry being the first item in conversation_menu.
            deleteConversationMenuItem = menu.getItem(0);

            // Menu titles accept a styled CharSequence, so each title is recoloured and set to 13
            // scaled pixels through spans covering its whole length.
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                String itemText = item.getTitle().toString();
                Spannable spannable = new SpannableString(itemText);
                spannable.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.toc_story_author_text_color)),
                        0,
                        spannable.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new AbsoluteSizeSpan(13, true), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                item.setTitle(spannable);
            }
        }

        // Hidden while no conversation id exists. If a load already finished before the menu was
        // built, the id is set and the item stays visible.
        if (conversationId == null && deleteConversationMenuItem != null) {
            deleteConversationMenuItem.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.delete_conversation:
                deleteConversationRequest(false);
                return true;
            case R.id.report_user:
                Intent intent = new Intent(getContext(), FlagUserActivity.class);
                // Passes the shown profile and marks the report as coming from messaging.
                intent.putExtra("PROFILE_KEY", profile);
                intent.putExtra("IS_MESSAGING_KEY", true);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Does nothing when offline or when no conversation id is known. On success it shows a toast,
     * tells the conversation list which row to drop if the position is known, and closes the
     * hosting activity. A first reauthorization retries once with isRetry true; a second one shows
     * the error toast instead.
     */
    private void deleteConversationRequest(final boolean isRetry) {
        if (AppUtils.haveNetworkConnection(getActivity()) && conversationId != null) {
            getRetrofitRemoteDataRepository().deleteConversation(getToken(), conversationId,
                    new ShareRequestListener(getRetrofitRemoteDataRepository(), callbackManager, this, isRetry) {

                @Override
                public void onRequestSuccess(PostResult data) {
                    showToast(R.string.conversation_deleted);
                    if (conversationPosition != -1) {
                        EventBus.getDefault().post(new DeletedConversationFromPositionEvent(conversationPosition));
                    }
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }

                    @Override
                    public void onRequestFailure(PostResult errorData) {
                        showToast(R.string.conversation_delete_error);
                    }

                    @Override
                    public void onReauthorizedRetry() {
                        if (isRetry) {
                            showToast(R.string.conversation_delete_error);
                        } else {
                            deleteConversationRequest(true);
                        }

                    }
                });
        }
    }

    /**
     * uploadMessage posts this event after each successful send, so the optimistic local entry is
     * replaced by the server's full list.
     */
    @Subscribe
    public void onEvent(RefreshContentEvent event) {
        getUserMessagesRequest(false);
    }

    private void setupAdapter() {
        // Must run after the placeholder drawable is chosen, because the adapter receives it here.
        conversationListAdapter = new ConversationListAdapter(getContext(), profile, defaultProfileImage, messages);
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        messagesRv.setLayoutManager(layoutManager);
        messagesRv.setAdapter(conversationListAdapter);
    }


    private void fillInProfileDetails() {
        // The full name is shown when present and the username otherwise. The verified badge takes
        // precedence over the keeper badge, and at most one of the two is visible.
        if (profile.getFullname() != null) {
            fullnameTextView.setText(profile.getFullname());
        } else {
            fullnameTextView.setText(profile.getUsername());
        }
        if (profile.isVerified()) {
            verifiedImageView.setVisibility(View.VISIBLE);
            keeperImageView.setVisibility(View.GONE);
        } else {
            if (profile.isSweekKeeper()) {
                verifiedImageView.setVisibility(View.GONE);
                keeperImageView.setVisibility(View.VISIBLE);
            } else {
                verifiedImageView.setVisibility(View.GONE);
                keeperImageView.setVisibility(View.GONE);
            }
        }
        if (profile.getUsername() != null) {
            usernameTextView.setText("@" + profile.getUsername());
        } else {
            usernameTextView.setVisibility(View.GONE);
        }


        // With a URL, the picture loads asynchronously at small size, and imageLoadCallback falls
        // back to the letter avatar on error. Without a URL, the letter avatar shows at once.
        if (profile.getProfileImageUrl() != null) {
            defaultProfileImageContainer.setVisibility(View.GONE);
            profileImageContainer.setVisibility(View.VISIBLE);
            ImageManager.newInstance(getContext())
                    .displayImage(ImageManager.ImageType.PROFILE_IMAGE_TYPE,
                            profile.getProfileImageIdRef(),
                            profile.getProfileImageDeviceRef(),
                            ImageManager.ImageSize.SMALL,
                            profileImage,
                            imageLoadCallback);
        } else {
            profileImageContainer.setVisibility(View.GONE);
            defaultProfileImageContainer.setVisibility(View.VISIBLE);
            defaultProfileImageContainer.setBackgroundDrawable(defaultProfileImageLarge);
            if (profile.getUsername() != null && !profile.getUsername().isEmpty()) {
                // Shows the first character of the upper-cased username; for example, alice gives
                // A. An empty or null username leaves the letter text unset.
                usernameLetterTextView.setText("" + profile.getUsername().toUpperCase().charAt(0));
            }
        }
    }

    private void displayDefaultProfileImage() {
        // Guards against the image error arriving after the views were unbound.
        if (profileImageContainer != null && defaultProfileImageContainer != null) {
            profileImageContainer.setVisibility(View.GONE);
            defaultProfileImageContainer.setVisibility(View.VISIBLE);
            defaultProfileImageContainer.setBackgroundDrawable(defaultProfileImageLarge);
            if (profile.getUsername() != null && !profile.getUsername().isEmpty()) {
                usernameLetterTextView.setText("" + profile.getUsername().toUpperCase().charAt(0));
            }
        }
    }

    private void getUserMessages() {
        getUserMessagesRequest(false);
    }

    /**
     * Silent when offline. The result, a failure, or a second reauthorization each decide between
     * the list and the no-messages placeholder.
     */
    private void getUserMessagesRequest(final boolean isRetry) {
        if (AppUtils.haveNetworkConnection(getActivity())) {
            getRetrofitRemoteDataRepository().getUserMessages(getToken(), profile.getUserRef(), null,
                    new GetUserMessagesRequestListener(getRetrofitRemoteDataRepository(), callbackManager, this, isRetry) {

                        @Override
                        public void onRequestSuccess(MessageList list) {
                            // A null or empty list shows the placeholder, as long as the views are
                            // still bound.
                            if (list != null && list.size() > 0 && messagesRv != null) {
                                noMessagesPlaceholder.setVisibility(View.GONE);
                                messagesRv.setVisibility(View.VISIBLE);
                                // The thread's conversation id is taken from its first message.
                                conversationId = list.get(0).getConversationId();
                                if (messagesRv != null) {
                                    // The list is replaced in a task posted to the view's queue
                                    // and the adapter is then notified. An
                                    // IndexOutOfBoundsException from the notify is caught and
                                    // logged.
                                    messagesRv.post(() -> {
                                        messages.clear();
                                        messages.addAll(list);
                                        try {
                                            if (conversationListAdapter != null) {
                                                conversationListAdapter.notifyDataSetChanged();
                                            }
                                        } catch (IndexOutOfBoundsException e) {
                                            e.printStackTrace();
                                        }
                                    });
                                }

                                // Runs 30 ms later, after the posted replacement, so
                                // messages.size() - 1 points at the newest message.
                                messagesRv.postDelayed(() -> {
                                    if (messagesRv != null) {
                                        messagesRv.scrollToPosition(messages.size() - 1);
                                    }
                                }, 30);

                                if (deleteConversationMenuItem != null) {
                                    deleteConversationMenuItem.setVisible(true);
                                }
                            } else if (messagesRv != null) {
                                noMessagesPlaceholder.setVisibility(View.VISIBLE);
                                messagesRv.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onRequestFailure(PostResult errorData) {
                            if (messagesRv != null) {
                                noMessagesPlaceholder.setVisibility(View.VISIBLE);
                                messagesRv.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onReauthorizedRetry() {
                            if (isRetry) {
                                if (messagesRv != null) {
                                    noMessagesPlaceholder.setVisibility(View.VISIBLE);
                                    messagesRv.setVisibility(View.GONE);
                                }
                            } else {
                                // The first reauthorization reloads once with isRetry true, and a
                                // second one falls to the placeholder branch.
                                getUserMessagesRequest(true);
                            }
                        }
                    });
        }
    }

    @OnClick(R.id.send_button)
    void onSendButtonClick() {
        // Hides the soft keyboard using the root view's window token before sending.
        if (getContext() != null && getView() != null && getView().getRootView() != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(getView().getRootView().getWindowToken(), 0);
            }
        }
        sendMessage(false);
    }

    /**
     * Silent when offline or when the stripped text is empty. Text over the limit shows a dialog
     * instead of sending, and isRetry true skips the optimistic UI update.
     */
    private void sendMessage(final boolean isRetry) {
        if (AppUtils.haveNetworkConnection(getActivity())) {
            // Always uses the single-argument toHtml, even on API 24 and later, then applies the
            // same stripping as the counter. This plain text is what gets posted.
            String messageText = StringEscapeUtils.unescapeHtml4(Html.toHtml(messageEditText.getEditableText())).replaceAll("<p dir=\"ltr\">","").replaceAll("</p>","").
                    replaceAll("<u>","").replaceAll("</u>","").
                    replaceAll("\n","")
                    .trim();
            if (!messageText.isEmpty()) {
                if (isMessageValid(messageText)) {
                    PostMessageBody postMessageBody = new PostMessageBody(messageText, profile.getUserRef());
                    if (!isRetry) {
                        updateUI();
                    }
                    uploadMessage(postMessageBody, isRetry);
                } else {
                    showTooManyCharactersDialog();
                }
            }
        }
    }

    /**
     * The optimistic entry keeps the field's HTML, while the posted body holds the stripped text.
     */
    private void updateUI() {
        noMessagesPlaceholder.setVisibility(View.GONE);
        messagesRv.setVisibility(View.VISIBLE);
        Message newMessage = new Message(getActivity(),
                Long.valueOf(profile.getUserRef()),
                Html.toHtml(messageEditText.getEditableText()));
        if (messagesRv != null) {
            // Appending is queued on the view so it runs on the UI thread; the scroll 10 ms later
            // then lands on the new entry.
            messagesRv.post(() -> {
                try {
                    messages.add(newMessage);
                    if (conversationListAdapter != null) {
                        conversationListAdapter.notifyDataSetChanged();
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            });
            messagesRv.postDelayed(() -> messagesRv.scrollToPosition(messages.size() - 1), 10);
        }
        // Clearing the field fires the text watcher, which resets the counter to 0.
        messageEditText.setText("");
    }

    private void uploadMessage(PostMessageBody body, boolean isRetry) {
        // The body is captured so that a reauthorization can resend the same message once.
        getRetrofitRemoteDataRepository().sendUserMessage(getToken(), body,
                new SendMessageRequestListener(getRetrofitRemoteDataRepository(), callbackManager, this, isRetry) {
                    @Override
                    public void onRequestFailure(PostResult errorData) {
                        // 406 marks the message as spam
                        if (errorData.getErrorCode() == 406 && getActivity() != null) {
                            // Both failure paths dismiss the progress dialog before showing the
                            // spam dialog or the error toast.
                            DialogUtils.getInstance().hideProgressDialog();
                            DialogUtils.getInstance().showCommentSpamTextDialog(new WeakReference<>(getActivity()));
                        } else {
                            DialogUtils.getInstance().hideProgressDialog();
                            showToast(R.string.message_add_error);
                        }
                    }

                    @Override
                    public void onReauthorizedRetry() {
                        // On a second reauthorization the message is not resent, and the
                        // optimistic entry stays in the list.
                        if (isRetry) {
                            showToast(R.string.authorization_error_message);
                        } else {
                            uploadMessage(body, true);
                        }
                    }

                    @Override
                    public void onRequestSuccess(MessagePostResult data) {
                        SLog.d("Message", "Message sent");
                        // This broadcast reaches this fragment's own RefreshContentEvent handler,
                        // which reloads the thread.
                        EventBus.getDefault().post(new RefreshContentEvent());
                        // The first message of a new thread is what creates the conversation, so
                        // its id is stored and deletion becomes available.
                        if (conversationId == null) {
                            conversationId = data.getConversationId();
                            if (deleteConversationMenuItem != null) {
                                deleteConversationMenuItem.setVisible(true);
                            }
                        }
                    }
                });
    }

    private void showToast(int message) {
        // Posting to the view's queue lets network callbacks call this method; the toast is
        // skipped if the view is gone at either check.
        if (getView() != null) {
            getView().post(() -> {
                        if (getView() != null) {
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
            );
        }
    }

    private boolean isMessageValid(String messageText) {
        // The limit is inclusive: 1000 characters pass and 1001 fail.
        return messageText.length() <= MAX_CHARS;
    }

    private void showTooManyCharactersDialog() {
        // Hands the activity over through a weak reference.
        DialogUtils.getInstance().showOneButtonDialog(
                new WeakReference<FragmentActivity>(getActivity()),
                R.string.ok,
                R.string.message_too_large_error);
    }

    @OnClick(R.id.profile_detail_container)
    void onProfileClick() {
        Intent intent = new Intent(getContext(), ViewProfileActivity.class);
        // Opens the full profile with the same serialized Profile this screen received.
        intent.putExtra("PROFILE_KEY", profile);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Unbinding clears the bound view fields, which the null checks in the callbacks rely on.
        unbinder.unbind();
    }

    @Subscribe
    public void onEvent(UpdateProfileEvent event) {
        // Accepts the update only when both the server id and the device match the profile shown
        // here. Only the field is replaced; later requests and intents use the new object.
        if (profile != null && event.getProfile() != null) {
            if (event.getProfile().getServerId() == profile.getServerId()
                    && event.getProfile().getDevice().equals(profile.getDevice())) {
                profile = event.getProfile();
            }
        }
    }
}
