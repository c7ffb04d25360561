/*
 * Runs the first story-creation step: the user types a title and description, and picks, rotates
 * or removes a cover, while the fragment saves everything locally, in preferences and on the
 * server. The first non-empty keystroke creates a default Story row and posts it to the server.
 * Later edits go into a static Bundle, then into SharedPreferences, and updateStory copies them
 * back into the story before each database and server write. A picked image is decoded, saved to a
 * temp file, and recorded as a user file row. That file is renamed to a hashed name and uploaded.
 * Failed network calls go to Synchronizer sync tables, and a 10-second handler runnable keeps
 * resaving the story.
 */
package com.elbetra.sweekandroid.ui.fragments.writing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.CallbackManager;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Cover;
import com.elbetra.sweekandroid.datamodels.PostResult;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.UserFileItem;
import com.elbetra.sweekandroid.datasource.local.generic.DbDeleteObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbInsertObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.generic.DbUpdateObj;
import com.elbetra.sweekandroid.datasource.local.generic.QueryParam;
import com.elbetra.sweekandroid.datasource.local.generic.RepositoryType;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository;
import com.elbetra.sweekandroid.datasource.network.listeners.GetFileMetaRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.ShareRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.UploadImageRequestListener;
import com.elbetra.sweekandroid.datasync.Synchronizer;
import com.elbetra.sweekandroid.eventbus.LoggedOutEvent;
import com.elbetra.sweekandroid.eventbus.NewStoryEvent;
import com.elbetra.sweekandroid.eventbus.RefreshContentEvent;
import com.elbetra.sweekandroid.eventbus.StoryUpdatedEvent;
import com.elbetra.sweekandroid.events.AppEventType;
import com.elbetra.sweekandroid.events.EventFactory;
import com.elbetra.sweekandroid.ui.activities.writing.CreateStoryActivity;
import com.elbetra.sweekandroid.ui.activities.writing.StoryDashboardActivity;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.CustomMovementMethod;
import com.elbetra.sweekandroid.utils.DialogUtils;
import com.elbetra.sweekandroid.utils.HomePictureGalleryLoader;
import com.elbetra.sweekandroid.utils.SharedPreferencesManager;
import com.elbetra.sweekandroid.utils.StoryUtils;
import com.elbetra.sweekandroid.utils.imageLoading.ImageManager;
import com.elbetra.sweekandroid.utils.imageLoading.OnBitmapSavedListener;
import com.elbetra.sweekandroid.utils.imageLoading.OnImageSavedListener;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Displays the story name and description edit text fields
 * and the cover button for initial story creation step
 *
 */

public class NewStoryFragment extends BaseFragment implements OnImageSavedListener {

    /**
     * onActivityResult matches the gallery result by this code, but only after every result has
     * also gone to the Facebook callback manager.
     */
    private static final int SELECT_PICTURE_REQUEST_CODE = 1;

    /**
     * Key under which a nested bundle of title, description, cover URI and edit flag travels, both
     * in the fragment arguments and in the saved instance state.
     */
    private static final String STORY_DATA_KEY = "STORY_DATA_KEY";
    private static final String IMAGE_URI_KEY = "IMAGE_URI_KEY";
    private static final String STORY_TITLE_KEY = "STORY_TITLE_KEY";
    private static final String STORY_DESCRIPTION_KEY = "STORY_DESCRIPTION_KEY";
    /**
     * Passed to AppUtils.saveBitmap and StoryUtils.generateUserItem; the leading slash is kept as
     * it stands.
     */
    private static final String TEMP_FILE_NAME = "/temp_cover.jpg";

    /**
     * These ButterKnife bindings are only usable between ButterKnife.bind in onCreateView and
     * unbinder.unbind in onDestroyView.
     */
    @BindView(R.id.cover_image_view) ImageView coverImageView;
    @BindView(R.id.upload_cover_container) LinearLayout uploadCoverContainer;
    @BindView(R.id.change_cover_container) LinearLayout changeCoverContainer;
    @BindView(R.id.story_title_text_view) EditText storyTitleEditText;
    @BindView(R.id.story_description_edit_text) EditText storyDescriptionEditText;

    /**
     * Created in onCreate, fed every activity result, and handed to the ShareRequestListener of
     * each story create or update call.
     */
    private CallbackManager callbackManager;

    /**
     * Posts saveContentRunnable with a 10-second delay; removeCallbacks in onDestroyView and
     * onBackPressed drops every pending post at once.
     */
    private Handler handler = new Handler();

    /**
     * The save button inside the Next menu item's action view; it stays null until
     * onCreateOptionsMenu runs, which is why each watcher checks it.
     */
    private TextView textView;
    private MenuItem item;

    private LocalDataRepository localDataRepository;

    /**
     * Disk path of the current cover image: set by onImageSavedSuccess, or pointed at the hashed
     * cover file when one is found on disk.
     */
    private String savedImagePath;
    private Uri selectedImageUri;
    private Bitmap selectedImage;

    /**
     * Stores the database id of the inserted Cover row in coverId; a failure is only logged.
     */
    private DbOperationListener coverInsertListener = new DbOperationListener() {
        @Override
        public void onSuccess(DbOperationResult result) {
            coverId = result.getIntResult();
            SLog.d(getClass().getName(), "Cover saved successfully, id: " + coverId);
        }

        @Override
        public void onFailed() {
            SLog.d(getClass().getName(), "Cover save error");
        }
    };

    /**
     * Set by every edit, pick, rotate and story update; onBackPressed sends an edit event only
     * when both this and isEdit are true.
     */
    private boolean madeChanges;
    private UserFileItem userFileItem;
    /**
     * Runs after a user file row is inserted and ties the image file to that row. The file is
     * renamed to the hash code of "id_device" in the device covers folder. For example, id 5 and
     * device 7 give "5_7", whose hashCode is 53*961 + 95*31 + 55 = 53933, so the file becomes
     * "53933". A negative hash gives a name starting with "-".
     */
    private DbOperationListener fileInsertListener = new DbOperationListener() {
        @Override
        public void onSuccess(DbOperationResult result) {
            int userItemId = result.getIntResult();
            // Nothing is renamed, inserted or linked when no image path is known.
            if (savedImagePath != null) {

                File fileItem = new File(savedImagePath);
                String itemName = userItemId + "_" + userFileItem.getDevice();
                int hashedName = itemName.hashCode();

                File renamedFileItem = new File(AppUtils.getStorageDeviceCoversFolder(getContext()).getAbsolutePath(), String.valueOf(hashedName));

                if (fileItem.exists()) {
                    // The rename result is not checked; if the file does not end up under the
                    // hashed name, uploadStoryCoverToServer shows its "could not be saved" toast
                    // instead of uploading.
                    fileItem.renameTo(renamedFileItem);
                }
                // A Cover row is only built when a decoded bitmap is in memory.
                if (selectedImage != null) {
                    Cover cover = StoryUtils.generateCoverItem(userFileItem, selectedImage);
                    localDataRepository.makeDbInsert(new DbInsertObj<>(cover), coverInsertListener);
                    SLog.d(getClass().getName(), "File saved successfully, id: " + userItemId);
                }
                // The story refs must be set before the upload, because uploadStoryCoverToServer
                // rebuilds the same hashed file name from them.
                story.setCoverIdRef(userItemId);
                story.setCoverDeviceRef(userFileItem.getDevice());
                //link the cover to the story and upload it
                uploadStoryCoverToServer();
            }
        }

        @Override
        public void onFailed() {
            SLog.d(getClass().getName(), "File insert error");
        }
    };

    /**
     * Fires on every title keystroke. A non-blank title refreshes the toolbar title, saves to
     * preferences and recolours the save button. An empty title stores the untitled placeholder in
     * an existing story, which matches what saveDataToBundle writes for a blank title.
     */
    private TextWatcher titleTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            madeChanges = true;
            if (!storyTitleEditText.getText().toString().trim().isEmpty()) {
                boolean dataIsValid = fieldsAreValid();
                displayStoryTitleText();
                // saveDataInSharedPrefs does nothing until a story exists, so the keystroke that
                // creates the story is only stored through saveNewStoryDetails.
                saveDataInSharedPrefs();
                if (textView != null) {
                    if (isEdit) {
                        textView.setVisibility(View.GONE);
                    } else {
                        textView.setVisibility(View.VISIBLE);
                        // White means fieldsAreValid passed; the semi-transparent colour marks
                        // data the save button will refuse.
                        textView.setTextColor(dataIsValid ? Color.WHITE : getContext().getResources().getColor(R.color.semitransparent_white_color));
                    }
                }
                // saveNewStoryDetails assigns story before its database insert returns, so later
                // keystrokes do not create a second story.
                if (story == null) {
                    saveNewStoryDetails();
                }
            } else {
                displayStoryTitleText();
                saveDataInSharedPrefs();
                if (story != null) {
                    story.setTitle(getString(R.string.untitled_story));
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Fires on description keystrokes whenever either field is non-blank, so typing a description
     * first also creates the story, with an empty title.
     */
    private TextWatcher descrTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            madeChanges = true;
            // Read before any rewrite, because setText below resets the cursor.
            int cursorPosition = storyDescriptionEditText.getSelectionStart();
            if (!storyTitleEditText.getText().toString().trim().isEmpty() || !storyDescriptionEditText.getText().toString().trim().isEmpty()) {
                saveDataInSharedPrefs();
                boolean dataIsValid = fieldsAreValid();
                if (textView != null) {
                    if (isEdit) {
                        textView.setVisibility(View.GONE);
                    } else {
                        textView.setVisibility(View.VISIBLE);
                        textView.setTextColor(dataIsValid ? Color.WHITE : getContext().getResources().getColor(R.color.semitransparent_white_color));
                    }
                }
                // Three newlines in a row collapse to two line breaks. For example, "a\n\n\nb"
                // becomes "a<br><br>b", and Html.fromHtml turns that back into "a\n\nb".
                if (s.toString().contains("\n\n\n") || s.toString().contains("<br><br><br>")) {

                    String descrValue = storyDescriptionEditText.getText().toString();
                    descrValue = descrValue.replaceAll("\n\n\n", "<br><br>");
                    descrValue = descrValue.replaceAll("<br><br><br>", "<br><br>");

                    // setText re-enters this watcher, and the recursion stops because the
                    // rewritten text has no triple break left. The remaining single newlines are
                    // turned into <br> first so that Html.fromHtml keeps them.
                    storyDescriptionEditText.setText(noTrailingwhiteLines(Html.fromHtml(descrValue.replaceAll("\n", "<br>"))));
                    if (cursorPosition > 0) {
                        try {
                            // Moves the cursor back two places after the text shrinks; a position
                            // outside the new text is caught and only printed.
                            storyDescriptionEditText.setSelection(cursorPosition - 2);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (story == null) {
                    saveNewStoryDetails();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Links are recomputed after every change. Default link clicks are turned off, so the
            // custom movement method handles taps on web URLs.
            storyDescriptionEditText.setLinksClickable(false);
            storyDescriptionEditText.setAutoLinkMask(Linkify.WEB_URLS);
            storyDescriptionEditText.setMovementMethod(new CustomMovementMethod(getContext(), getRetrofitRemoteDataRepository()));
            Linkify.addLinks(storyDescriptionEditText, Linkify.WEB_URLS);
        }
    };

    /**
     * Comes from the arguments; when true, the save button in the menu is hidden and Back is the
     * only way to save and leave.
     */
    private boolean isEdit;

    /**
     * Holds the text for setupView to show; a description loaded from the database has its
     * newlines replaced by <br> so Html.fromHtml keeps them.
     */
    private String title;
    private String description;
    private int coverId;

    private Unbinder unbinder;
    private Story story;

    /**
     * Shared by all instances and kept across fragment recreation. saveDataToBundle builds it,
     * saveDataInSharedPrefs stores it, and deleteStoryDetails resets it to null.
     */
    private static Bundle outState;


    /**
     * Fragments need a public no-argument constructor so the system can re-create them.
     */
    public NewStoryFragment() {
    }

    public static String getFragmentTag() {
        return "NewStoryFragment";
    }

    /**
     * Takes its input from one of two argument shapes: a nested data bundle that may carry a cover
     * URI, or a serialized Story under STORY_KEY. setRetainInstance keeps the fields alive across
     * rotation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //setup the local data repository
        this.localDataRepository = getLocalDataRepository();
        //retain the data between screen rotations

        setRetainInstance(true);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            if (getArguments().getBundle(STORY_DATA_KEY) != null) {
                Bundle bundle = getArguments().getBundle(STORY_DATA_KEY);
                if (bundle != null) {
                    if (bundle.getString(IMAGE_URI_KEY) != null) {
                        selectedImageUri = Uri.parse(bundle.getString(IMAGE_URI_KEY));
                    }
                    // Both strings are trimmed directly, so a data bundle in the arguments must
                    // carry a title and a description.
                    title = bundle.getString(STORY_TITLE_KEY).trim();
                    description = bundle.getString(STORY_DESCRIPTION_KEY).trim();
                    isEdit = bundle.getBoolean("IS_EDIT_KEY");
                }
            } else if (getArguments().containsKey("STORY_KEY")) {
                story = (Story) getArguments().get("STORY_KEY");
                isEdit = getArguments().getBoolean("IS_EDIT_KEY");
                // Title and description are copied only when the story has a title; a missing
                // description becomes "".
                if (story != null && story.getTitle() != null) {
                    title = story.getTitle().trim();
                    description = story.getDescription() != null ? story.getDescription().trim() : "";
                }
            }
        }

        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Fills the views from one of three sources. After recreation it uses the saved bundle. With a
     * Story argument it first reloads the latest database row and only then fills the views and
     * starts the autosave. Otherwise it shows the argument values at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        //bind the butterknife dependency to this fragment
        unbinder = ButterKnife.bind(this, rootView);
        if (savedInstanceState != null) {
            //restore the data from the saved bundle
            restoreFromBundle(savedInstanceState);
            setupView();
        } else {
            if (story != null) {
                getStoryFromDb(new DbOperationListener() {
                    @Override
                    public void onSuccess(DbOperationResult result) {
                        // With no matching row, setupView is not reached, so the fields get
                        // neither text nor watchers.
                        if (result != null && result.getResults() != null && !result.getResults().isEmpty()) {
                            story = (Story)result.getResults().get(0);
                            title = story.getTitle().trim();
                            description = story.getDescription() != null ? story.getDescription().trim().replaceAll("\n", "<br>") : "";
                            handler.postDelayed(saveContentRunnable, 10000L);

                            setupView();
                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            } else {
                setupView();
            }
        }
        return rootView;
    }

    /**
     * The text is filled in before the watchers are attached, so the initial fill does not count
     * as an edit, save preferences or create a story.
     */
    private void setupView() {
        if (title != null) {
            storyTitleEditText.setText(Html.fromHtml(title));
            displayStoryTitleText();
        }
        if (description != null) {
            storyDescriptionEditText.setText(noTrailingwhiteLines(Html.fromHtml(description.trim())));
        }
        // A restored URI wins over the story's stored cover; otherwise a cover is looked up only
        // when the story has a cover id ref.
        if (selectedImageUri != null) {
            uploadCoverContainer.setVisibility(View.GONE);
            changeCoverContainer.setVisibility(View.VISIBLE);
            regenerateUserItem();
            ImageManager.newInstance(getContext()).displayImage(ImageManager.ImageType.COVER_IMAGE_TYPE, selectedImageUri, coverImageView, null);
        } else {
            if (story != null) {
                if (story.getCoverIdRef() != null) {
                    queryUserItem();
                }
            }
        }

        storyTitleEditText.addTextChangedListener(titleTextWatcher);
        storyDescriptionEditText.addTextChangedListener(descrTextWatcher);
    }

    /**
     * Looks the story up by its server_id and device columns; the result goes to the given
     * listener.
     */
    private void getStoryFromDb(DbOperationListener storyQueryListener) {
        HashMap<String, Object> queryParams = new HashMap<>();
        queryParams.put("server_id", story.getServerId());
        queryParams.put("device", story.getDevice());

        QueryParam queryParam = new QueryParam(queryParams, RepositoryType.STORY_REPOSITORY_TYPE);
        getLocalDataRepository().makeDbQuery(queryParam, storyQueryListener);
    }


    /**
     * Replaces the Next item with a custom save view. Its touch listener hides the keyboard and
     * opens the dashboard only when storyFieldsAreValid passes. Returning false leaves the touch
     * event unconsumed.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.new_story_menu, menu);
        item = menu.findItem(R.id.action_next);
        item.setActionView(R.layout.save_menu_item);
        View view = item.getActionView();
        textView = (TextView) view.findViewById(R.id.save_button);
        if (textView != null) {
            if (isEdit) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                boolean dataIsValid = fieldsAreValid();
                textView.setTextColor(dataIsValid ? Color.WHITE : getContext().getResources().getColor(R.color.semitransparent_white_color));
                textView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        AppUtils.hideKeyboard(getActivity());
                        if (storyFieldsAreValid()) {
                            openStoryDashboard();
                        }
                        return false;
                    }
                });
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Stricter than fieldsAreValid: a title of only spaces, such as "   ", has length 3 and passes
     * fieldsAreValid, but fails here after the trim.
     */
    private boolean storyFieldsAreValid() {
        String title = storyTitleEditText.getText().toString();
        String description = storyDescriptionEditText.getText().toString();
        //title must not be too long
        if (!title.isEmpty() && title.length() > 80) {
            return false;
        }
        //description may be empty but not too long
        if (!description.isEmpty() && description.length() > 2000) {
            return false;
        }
        //title must have non-empty values
        return !title.isEmpty() && !title.trim().isEmpty();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_story_layout;
    }

    @Override
    protected void viewCreated(final View view) {
    }

    /**
     * Runs only online with both cover refs non-null and not both zero; the pair (0, 0) is what
     * deleteCover writes for "no cover". For example, (0, 3) still proceeds.
     */
    private void getFileMetaFromServer() {
        if (AppUtils.haveNetworkConnection(getContext()) && story.getCoverIdRef() != null && story.getCoverDeviceRef() != null && (story.getCoverIdRef() != 0 || story.getCoverDeviceRef() != 0)) {
            getRetrofitRemoteDataRepository().getFileMeta(getToken(), story.getCoverIdRef(), story.getCoverDeviceRef(), new GetFileMetaRequestListener() {
                @Override
                public void onRequestFailed(Throwable throwable) {
                    throwable.printStackTrace();
                }

                @Override
                public void onRequestSuccess(UserFileItem userFileItem) {
                    NewStoryFragment.this.userFileItem = userFileItem;
                    saveDownloadedFileMeta();
                }
            });
        }
    }

    /**
     * Stores the downloaded metadata locally, shows the cover by its refs through ImageManager,
     * and adopts the hashed cover file as savedImagePath if it already exists on disk.
     */
    private void saveDownloadedFileMeta() {
        getLocalDataRepository().makeDbInsert(new DbInsertObj<>(userFileItem), fileInsertListener);

        uploadCoverContainer.setVisibility(View.GONE);
        changeCoverContainer.setVisibility(View.VISIBLE);

        ImageManager.newInstance(getContext()).displayImage(ImageManager.ImageType.COVER_IMAGE_TYPE, story.getCoverIdRef(), story.getCoverDeviceRef(), ImageManager.ImageSize.NORMAL, coverImageView, null);

        String itemName = story.getCoverIdRef() + "_" + story.getCoverDeviceRef();
        int hashedName = itemName.hashCode();

        File renamedFileItem = new File(AppUtils.getStorageDeviceCoversFolder(getContext()).getAbsolutePath(), String.valueOf(hashedName));

        if (renamedFileItem.exists()) {
            savedImagePath = renamedFileItem.getAbsolutePath();
        }
    }

    /**
     * Reads the nested data bundle and the story. The autosave restarts only for a story whose
     * server id is not -1.
     */
    private void restoreFromBundle(Bundle instanceState) {
        Bundle dataBundle = instanceState.getBundle(STORY_DATA_KEY);
        if (dataBundle != null) {
            title = dataBundle.getString(STORY_TITLE_KEY);
            description = dataBundle.getString(STORY_DESCRIPTION_KEY);
            if (dataBundle.getString(IMAGE_URI_KEY) != null) {
                selectedImageUri = Uri.parse(dataBundle.getString(IMAGE_URI_KEY));
            }
        }
        if (instanceState.containsKey("STORY_KEY")) {
            story = (Story) instanceState.getSerializable("STORY_KEY");
            if (story != null && story.getServerId() != -1) {
                handler.postDelayed(saveContentRunnable, 10000L);
            }
        }
    }

    /**
     * Checks raw lengths without trimming: title 1 to 80 characters, description at most 2000.
     */
    private boolean fieldsAreValid() {
        int titleLength = storyTitleEditText.getText().length();
        int descriptionLength = storyDescriptionEditText.getText().toString().length();
        return titleLength > 0 && titleLength <= 80 && descriptionLength <= 2000;
    }

    /**
     * Dialogs are dismissed before the state is saved. The parameter outState shadows the static
     * field of the same name, so only STORY_KEY goes into the system bundle, while
     * saveDataToBundle fills the static one.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        DialogUtils.getInstance().hideDialog();
        DialogUtils.getInstance().hideProgressDialog();
        saveDataToBundle();
        if (story != null) {
            outState.putSerializable("STORY_KEY", story);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds the static bundle. A 95-character title is cut to its first 80 characters, and a
     * blank title becomes the untitled placeholder. Image URI and edit flag are also written, but
     * a URI is only ever added or overwritten, never removed, until the bundle is reset.
     */
    private void saveDataToBundle() {

        if (NewStoryFragment.outState == null) {
            outState = new Bundle();
        }

        if (selectedImageUri != null) {
            outState.putString(IMAGE_URI_KEY, selectedImageUri.toString());
        }

        outState.putBoolean("IS_EDIT_KEY", isEdit);

        String title = storyTitleEditText.getText().toString().trim();
        if (!title.isEmpty() && title.length() > 80) {
            title = title.substring(0, 80);
        }
        if (title.isEmpty()) {
            title = getString(R.string.untitled_story);
        }
        outState.putString(STORY_TITLE_KEY, title);

        String descr = storyDescriptionEditText.getText().toString().trim();
        if (!descr.isEmpty()) {
            // Over 2000 raw characters, the first 2000 untrimmed characters are kept; otherwise
            // the trimmed text is used. Trailing newlines are stripped either way.
            String subString = storyDescriptionEditText.getText().length() > 2000 ? storyDescriptionEditText.getText().subSequence(0, 2000).toString() : descr;
            CharSequence emptyLessText = noTrailingwhiteLines(subString);
            outState.putString(STORY_DESCRIPTION_KEY, emptyLessText.toString());
        } else {
            outState.putString(STORY_DESCRIPTION_KEY, "");
        }

    }

    /**
     * Pending autosaves are cancelled before the views are unbound.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            handler.removeCallbacks(saveContentRunnable);
        }
        unbinder.unbind();
    }

    /**
     * A cover needs an existing story to link to, so before any text has been typed the user only
     * gets a toast.
     */
    @OnClick(R.id.upload_cover_container)
    void onUploadClick() {
        AppUtils.hideKeyboard(getActivity());
        if (story != null) {
            dispatchGalleryIntent();
        } else {
            Toast.makeText(getContext(), "Please fill in the title first", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Has no story check, since the change button sits in the container that is only shown once a
     * cover is present.
     */
    @OnClick(R.id.change_button)
    void onChangeButtonClick() {
        AppUtils.hideKeyboard(getActivity());
        dispatchGalleryIntent();
    }

    /**
     * Clears the shown image and bitmap, then removes the cover from server, disk, story refs and
     * the database.
     */
    @OnClick(R.id.close_button_container)
    void onCloseButtonClick() {
        AppUtils.hideKeyboard(getActivity());
        coverImageView.setImageBitmap(null);
        selectedImage = null;
        uploadCoverContainer.setVisibility(View.VISIBLE);
        changeCoverContainer.setVisibility(View.GONE);
        //delete cover and uncouple story from userItem/cover
        deleteCover();
    }

    @OnClick(R.id.rotate_button)
    void onRotateButtonClick() {
        AppUtils.hideKeyboard(getActivity());
        rotateBitmap();
    }

    /**
     * Opens a chooser for any image type; the result arrives in onActivityResult with
     * SELECT_PICTURE_REQUEST_CODE.
     */
    private void dispatchGalleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Image"), SELECT_PICTURE_REQUEST_CODE);
    }

    /**
     * The Facebook callback manager sees every result first. A successful pick deletes the
     * previous cover before the new one is loaded, which leaves the story refs at (0, 0) until the
     * new file row links it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_PICTURE_REQUEST_CODE) {
                selectedImageUri = data.getData();
                deleteCover();
                uploadCoverContainer.setVisibility(View.GONE);
                changeCoverContainer.setVisibility(View.VISIBLE);
                showCoverPicture(selectedImageUri);
                madeChanges = true;
            }
        }
    }

    /**
     * Decodes the URI in LoadImageTask. On success the bitmap is saved to the temp file with this
     * fragment as listener, so onImageSavedSuccess continues the chain. The progress dialog is
     * hidden on every callback path.
     */
    private void showCoverPicture(Uri selectedImageUri) {
        this.selectedImageUri = selectedImageUri;
        DialogUtils.getInstance().showProgressDialog(new WeakReference<Context>(getContext()));
        if (getActivity() != null) {
            new LoadImageTask(selectedImageUri, getActivity().getContentResolver(), new OnBitmapSavedListener() {
                @Override
                public void onBitmapSavedSuccess(Bitmap bitmap) {
                    if (bitmap != null) {
                        selectedImage = bitmap;
                        AppUtils.saveBitmap(getContext(), selectedImage, TEMP_FILE_NAME, NewStoryFragment.this, true);
                        EventBus.getDefault().post(new RefreshContentEvent());
                        coverImageView.setImageBitmap(bitmap);
                        DialogUtils.getInstance().hideProgressDialog();
                    } else {
                        DialogUtils.getInstance().hideProgressDialog();
                        Toast.makeText(getContext(), R.string.load_image_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onBitmapSavedFailed() {
                    DialogUtils.getInstance().hideProgressDialog();
                    Toast.makeText(getContext(), R.string.load_image_error, Toast.LENGTH_SHORT).show();
                }
            }).execute();
        }
    }

    /**
     * Rotates the in-memory bitmap, using the saved path as well. A successful result is saved to
     * the temp file again, which runs onImageSavedSuccess and creates another file row and upload.
     * madeChanges is set straight away, before the task finishes.
     */
    private void rotateBitmap() {
        new RotateImageTask(selectedImage, savedImagePath, new OnBitmapSavedListener() {
            @Override
            public void onBitmapSavedSuccess(Bitmap bitmap) {
                if (bitmap != null) {
                    selectedImage = bitmap;
                    AppUtils.saveBitmap(getContext(), selectedImage, TEMP_FILE_NAME, NewStoryFragment.this, true);
                    EventBus.getDefault().post(new RefreshContentEvent());
                    coverImageView.setImageBitmap(bitmap);
                } else {
                    Toast.makeText(NewStoryFragment.this.getContext(), R.string.rotate_image_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onBitmapSavedFailed() {
                Toast.makeText(NewStoryFragment.this.getContext(), R.string.rotate_image_error, Toast.LENGTH_SHORT).show();
            }
        }).execute();
        madeChanges = true;
    }

    /**
     * The size is read from the picked URI's path if there is one, else from the saved path, and
     * is 0 when no file exists there. The generated item is inserted, and fileInsertListener then
     * renames, links and uploads the file.
     */
    @Override
    public void onImageSavedSuccess(String path) {
        this.savedImagePath = path;
        File file = new File(selectedImageUri != null ? selectedImageUri.getPath() : savedImagePath);
        long fileSize = file.exists() ? file.length() : 0;
        userFileItem = StoryUtils.generateUserItem(fileSize, 1, TEMP_FILE_NAME, getContext());
        getLocalDataRepository().makeDbInsert(new DbInsertObj<>(userFileItem), fileInsertListener);
        madeChanges = true;
    }

    @Override
    public void onImageSavedFailed() {
    }

    /**
     * Handles the lookup of the story's cover file row. The cover is shown from the local row and
     * hashed file when both exist; otherwise its metadata is fetched from the server.
     */
    private DbOperationListener storyQueryListener = new DbOperationListener() {
        @Override
        public void onSuccess(DbOperationResult result) {
            if (result.getResults() != null && !result.getResults().isEmpty()) {
                uploadCoverContainer.setVisibility(View.GONE);
                changeCoverContainer.setVisibility(View.VISIBLE);

                ImageManager.newInstance(getContext()).displayImage(ImageManager.ImageType.COVER_IMAGE_TYPE, story.getCoverIdRef(), story.getCoverDeviceRef(), ImageManager.ImageSize.NORMAL, coverImageView, null);
                userFileItem = (UserFileItem) result.getResults().get(0);

                String itemName = story.getCoverIdRef() + "_" + story.getCoverDeviceRef();
                int hashedName = itemName.hashCode();

                File coverFile = new File(AppUtils.getStorageDeviceCoversFolder(getContext()).getAbsolutePath(), String.valueOf(hashedName));

                if (coverFile.exists()) {
                    savedImagePath = coverFile.getAbsolutePath();
                } else {
                    //fetch the cover from the server for the story
                    getFileMetaFromServer();
                }
            } else {
                //fetch the cover from the server for the story
                getFileMetaFromServer();
            }
        }

        @Override
        public void onFailed() {
            SLog.d(getClass().getName(), "Story query error");
        }
    };

    /**
     * Queries the user file table by the story's cover id and device refs.
     */
    private void queryUserItem() {
        HashMap<String, Object> queryParams = new HashMap<>();
        queryParams.put("_id", story.getCoverIdRef());
        queryParams.put("device", story.getCoverDeviceRef());

        QueryParam queryParam = new QueryParam(queryParams, RepositoryType.USER_FILE_TYPE);
        localDataRepository.makeDbQuery(queryParam, storyQueryListener);
    }

    /**
     * Rebuilds the bitmap and the user file item from a restored URI without inserting anything;
     * any exception is printed and the earlier values stay.
     */
    private void regenerateUserItem() {
        HomePictureGalleryLoader imageLoader = new HomePictureGalleryLoader(selectedImageUri, getActivity().getContentResolver());
        try {
            File coverFile = new File(selectedImageUri.getPath());
            long fileSize = coverFile.exists() ? coverFile.length() : 0;
            selectedImage = imageLoader.getBitmap(true);
            userFileItem = StoryUtils.generateUserItem(fileSize, 1, TEMP_FILE_NAME, getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the hashed cover file that matches the story's current refs; if it is missing, the
     * progress dialog is hidden and a toast asks for another image.
     */
    private void uploadStoryCoverToServer() {
        String itemName = story.getCoverIdRef() + "_" + story.getCoverDeviceRef();
        int hashedName = itemName.hashCode();

        File coverFile = new File(AppUtils.getStorageDeviceCoversFolder(getContext()).getAbsolutePath(), String.valueOf(hashedName));

        if (coverFile.exists()) {
            uploadCoverToServer(coverFile, hashedName);
        } else {
            DialogUtils.getInstance().hideProgressDialog();
            Toast.makeText(getContext(), "Image could not be saved, please choose another", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlinks the cover everywhere. The server copy is deleted if the story has a cover URL, and
     * the local hashed file only if a bitmap or path is known. The refs are reset to (0, 0) and
     * the story is saved and synced. The user file row is deleted with no listener, even when
     * story is null.
     */
    private void deleteCover() {
        if (story != null && story.getCoverImageUrl() != null) {
            deleteCoverFromServer(false);
        }
        if (story != null) {
            if (selectedImage != null || savedImagePath != null) {
                String itemName = story.getCoverIdRef() + "_" + story.getCoverDeviceRef();
                int hashedName = itemName.hashCode();

                File coverFile = new File(AppUtils.getStorageDeviceCoversFolder(getContext()).getAbsolutePath(), String.valueOf(hashedName));

                if (coverFile.exists()) {
                    coverFile.delete();
                }
            }
            story.setCoverDeviceRef(0L);
            story.setCoverIdRef(0);

            updateStory(true);
        }
        if (userFileItem != null) {
            getLocalDataRepository().makeDbDelete(new DbDeleteObj<>(userFileItem), null);
        }
    }

    /**
     * A first re-authorization callback retries once with retry set to true; a second one, a
     * failure or having no network queues the delete for later sync.
     */
    private void deleteCoverFromServer(final boolean retry) {
        if (AppUtils.haveNetworkConnection(getContext())) {
            if (story.getCoverImageUrl() != null) {
                getRetrofitRemoteDataRepository().deleteImage(getToken(), story.getCoverIdRef(), story.getCoverDeviceRef(), new ShareRequestListener(getRetrofitRemoteDataRepository(), getContext(), retry) {
                    @Override
                    public void onRequestSuccess(PostResult post) {
                        SLog.d(getClass().getName(), post.getMessage());
                    }

                    @Override
                    public void onRequestFailure(PostResult post) {
                        SLog.d(getClass().getName(), "Upload Image failed");
                        saveFailedStoryCoverDelete();
                    }

                    @Override
                    public void onReauthorizedRetry() {
                        if (retry) {
                            SLog.d(getClass().getName(), "Upload Image failed");
                            saveFailedStoryCoverDelete();
                        } else {
                            deleteCoverFromServer(true);
                        }
                    }
                });
            }
        } else {
            saveFailedStoryCoverDelete();
        }
    }

    /**
     * The hashed name goes with a failed or offline upload so the later sync can find the same
     * file.
     */
    private void uploadCoverToServer(File coverImage, final int hashedName) {
        if (AppUtils.haveNetworkConnection(getContext())) {
            getRetrofitRemoteDataRepository().uploadImage(getToken(), userFileItem, coverImage, new UploadImageRequestListener() {
                @Override
                public void onRequestSuccess(UserFileItem userFileItem) {
                    SLog.d(getClass().getName(), "Upload Image success");
                }

                @Override
                public void onRequestFailed(Throwable throwable) {
                    throwable.printStackTrace();
                    SLog.d(getClass().getName(), "Upload Image failed");
                    saveFailedStoryCoverUpload(hashedName);
                }
            });
        } else {
            saveFailedStoryCoverUpload(hashedName);
        }
    }


    /**
     * Open the Story Dashboard for the newly created/selected story
     */
    private void openStoryDashboard() {
        // Preferences are written first because updateStory reloads title and description from
        // them before saving.
        saveDataInSharedPrefs();
        //update story in db and on server
        updateStory(true);
        //hide soft keyboard
        AppUtils.hideKeyboard(getActivity());

        // The events are posted before this activity finishes, so their listeners see the updated
        // story.
        EventBus.getDefault().post(new RefreshContentEvent());
        EventBus.getDefault().post(new StoryUpdatedEvent(story));

        Intent freeWriteIntent = new Intent(getContext(), StoryDashboardActivity.class);
        freeWriteIntent.putExtra("STORY_KEY", story);

        startActivity(freeWriteIntent);

        // Finishing the host means Back from the dashboard does not return to this step.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * The upload copy is taken before the network check, so a queued entry holds the same snapshot
     * the request would have sent. A server success starts the 10-second autosave.
     */
    private void createStoryOnServer(final boolean retry) {
        final Story storyCopy = Story.createStoryForUpload(story);
        if (AppUtils.haveNetworkConnection(getContext())) {
            getRetrofitRemoteDataRepository().postStory(getToken(), storyCopy, new Date().getTime(), new ShareRequestListener(getRetrofitRemoteDataRepository(), NewStoryFragment.this.callbackManager, this, retry) {
                @Override
                public void onRequestSuccess(PostResult post) {
                    SLog.d(getClass().getName(), post.getMessage());
                    handler.postDelayed(saveContentRunnable, 10000L);
                }

                @Override
                public void onRequestFailure(PostResult post) {
                    storyUploadFailed(storyCopy);
                }

                @Override
                public void onReauthorizedRetry() {
                    if (retry) {
                        storyUploadFailed(storyCopy);
                    } else {
                        createStoryOnServer(true);
                    }
                }
            });
        } else {
            storyUploadFailed(storyCopy);
        }
    }

    /**
     * On success the autosave is posted again. One re-authorization retry is allowed before the
     * update is queued in the sync table.
     */
    private void updateStoryOnServer(final Story story, final boolean retry) {
        final Story storyCopy = Story.createStoryForUpload(story);
        if (AppUtils.haveNetworkConnection(getContext())) {
            getRetrofitRemoteDataRepository().updateStory(getToken(), storyCopy, new Date().getTime(), new ShareRequestListener(getRetrofitRemoteDataRepository(), callbackManager, this, retry) {
                @Override
                public void onRequestSuccess(PostResult post) {
                    SLog.d(getClass().getName(), post.getMessage());
                    handler.postDelayed(saveContentRunnable, 10000L);
                }

                @Override
                public void onRequestFailure(PostResult post) {
                    storyUpdateSyncFailed(storyCopy);
                }

                @Override
                public void onReauthorizedRetry() {
                    if (retry) {
                        storyUpdateSyncFailed(storyCopy);
                    } else {
                        updateStoryOnServer(story, true);

                    }
                }
            });
        } else {
            storyUpdateSyncFailed(storyCopy);
        }

    }

    /**
     * Queues the update, refreshes listeners and posts the autosave again, so the 10-second cycle
     * keeps running offline.
     */
    private void storyUpdateSyncFailed(Story story) {
        Synchronizer.createStoryUpdateSync().saveEntryInSyncTable(story);
        SLog.d(getClass().getName(), "Story update failed, no internet access");
        SLog.d("STORY", "Story update offline sync: stID " + story.getServerId() + ", stDevice " + story.getDevice());

        EventBus.getDefault().post(new RefreshContentEvent());
        handler.postDelayed(saveContentRunnable, 10000L);
    }

    /**
     * Same as storyUpdateSyncFailed but uses the story-post sync queue, for a create that never
     * reached the server.
     */
    private void storyUploadFailed(Story story) {
        Synchronizer.createStoryPostSync().saveEntryInSyncTable(story);
        SLog.d(getClass().getName(), "Story upload failed, no internet access");
        SLog.d("STORY", "Story create offline sync: stID " + story.getServerId() + ", stDevice " + story.getDevice());

        EventBus.getDefault().post(new RefreshContentEvent());
        handler.postDelayed(saveContentRunnable, 10000L);
    }

    /**
     * Nothing is queued without a user file item, since the sync entry is keyed on it.
     */
    private void saveFailedStoryCoverUpload(final int hashedName) {
        if (userFileItem != null) {
            Synchronizer.createStoryCoverUploadSync().saveEntryInSyncTable(userFileItem, hashedName);
        }
    }

    private void saveFailedStoryCoverDelete() {
        if (userFileItem != null) {
            Synchronizer.createStoryCoverDeleteSync().saveEntryInSyncTable(userFileItem);
        }
    }

    /**
     * Each run calls updateStory(true), and every outcome of its server call posts this runnable
     * again. That gives a repeating save roughly every 10 seconds until the callbacks are removed.
     */
    private Runnable saveContentRunnable = new Runnable() {
        @Override
        public void run() {
            updateStory(true);
        }
    };

    /**
     * A successful local write sets the activity subtitle to "all changes saved" and posts a
     * refresh event.
     */
    private DbOperationListener updateStoryListener = new DbOperationListener() {
        @Override
        public void onSuccess(DbOperationResult result) {
            SLog.d(getClass().getName(), "Story updated successfully");
            displayAllChangesSavedSubtitleText();
            EventBus.getDefault().post(new RefreshContentEvent());
        }

        @Override
        public void onFailed() {
            SLog.d(getClass().getName(), "Story update error");
        }
    };

    /**
     * Does nothing without a story. The key comes from the story id: id 12 gives
     * "story_writing_shared_prefs_12" in the "story_prefs" file.
     */
    private void saveDataInSharedPrefs() {
        if (story != null) {
            displaySavingSubtitleText();
            saveDataToBundle();
            SharedPreferencesManager.getInstance().savePreferencesBundle(new WeakReference<Context>(getContext()), "story_prefs", String.format("story_writing_shared_prefs_%s", story.getId()), outState);
        }
    }

    /**
     * Only a title or description present in the stored bundle overwrites the story's value; a
     * missing bundle leaves the story unchanged.
     */
    private void loadStoryDataFromPreferences() {
        Bundle bundle = SharedPreferencesManager.getInstance().loadPreferencesBundle(new WeakReference<Context>(getContext()), "story_prefs", String.format("story_writing_shared_prefs_%s", story.getId()));
        if (bundle != null) {
            if (bundle.containsKey(STORY_TITLE_KEY)) {
                story.setTitle(bundle.getString(STORY_TITLE_KEY));
            }
            if (bundle.containsKey(STORY_DESCRIPTION_KEY)) {
                story.setDescription(bundle.getString(STORY_DESCRIPTION_KEY));
            }
        }
    }

    /**
     * The story field is replaced before the insert returns. The title is kept untrimmed and the
     * description trimmed.
     */
    private void saveNewStoryDetails() {
        story = Story.createDefaultStory(storyTitleEditText.getText().toString(), storyDescriptionEditText.getText().toString().trim(), getContext());
        localDataRepository.makeDbInsert(new DbInsertObj<>(story), insertStoryOperationListener);
    }

    /**
     * The local row id becomes the server id before the server post, and the local id only after
     * it; createStoryOnServer has already built its upload copy by then.
     */
    private DbOperationListener insertStoryOperationListener = new DbOperationListener() {
        @Override
        public void onSuccess(DbOperationResult result) {
            int storyId = result.getIntResult();
            story.setServerId(storyId);
            createStoryOnServer(false);
            story.setId(storyId);
            EventBus.getDefault().post(new NewStoryEvent(story));
            SLog.d(getClass().getName(), "Story saved successfully, id: " + storyId);
        }

        @Override
        public void onFailed() {
            SLog.d(getClass().getName(), "Story insert error");
        }
    };

    /**
     * Always writes the story to the local database; the server update runs only when update is
     * true. Needs a non-null story, since it reloads preferences into it and stamps the modified
     * time.
     */
    private void updateStory(final boolean update) {
        madeChanges = true;
        loadStoryDataFromPreferences();
        story.setModifiedTime(new Date().getTime());
        if (update) {
            updateStoryOnServer(story, false);
        }
        DbUpdateObj<Story> storyDbOperationObj = new DbUpdateObj<>(story);
        getLocalDataRepository().makeDbUpdate(storyDbOperationObj, updateStoryListener);
    }

    /**
     * Casts the host activity, so this fragment must sit in a CreateStoryActivity.
     */
    private void displaySavingSubtitleText() {
        if (getActivity() != null) {
            ((CreateStoryActivity) getActivity()).setSavingSubtitleText();
        }
    }

    private void displayAllChangesSavedSubtitleText() {
        if (getActivity() != null) {
            ((CreateStoryActivity) getActivity()).setAllChangesSavedSubtitleText();
        }
    }

    /**
     * Shows the trimmed title, or the untitled placeholder when it is blank, as the activity
     * title.
     */
    private void displayStoryTitleText() {
        if (getActivity() != null) {
            ((CreateStoryActivity) getActivity()).setTitleText(storyTitleEditText.getText().toString().trim().isEmpty() ? getString(R.string.untitled_story) : storyTitleEditText.getText().toString().trim());
        }
    }

    /**
     * Strips only trailing '\n' characters: "abc\n\n" becomes "abc", while "abc \n" becomes "abc
     * ". Null and empty input come back unchanged.
     */
    private CharSequence noTrailingwhiteLines(CharSequence text) {

        if (text != null && text.length() > 0) {
            while (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
                text = text.subSequence(0, text.length() - 1);
            }
        }
        return text;
    }

    /**
     * When isEdit and madeChanges are both true, an edit event is sent first, published or draft
     * according to the story's flag. A story with any title or description is saved and the
     * activity finishes only after the server answers. A published story whose title field is
     * blank gets an error dialog and stays open. Without content the activity finishes at once.
     */
    public void onBackPressed() {
        if (isEdit && madeChanges) {
            EventFactory editEventFactory = story.getIsPublished() == 1 ? new EventFactory(getContext(), AppEventType.EDIT_PUBLISHED_STORY_STORY_BASICS, story) : new EventFactory(getContext(), AppEventType.EDIT_DRAFT_STORY_STORY_BASICS, story);
            editEventFactory.syncEvent(getRetrofitRemoteDataRepository());
        }
        if (story != null && ((story.getTitle() != null && !story.getTitle().trim().isEmpty()) || (story.getDescription() != null && !story.getDescription().trim().isEmpty()))) {
            if (storyTitleEditText.getText().toString().trim().isEmpty() && story.getIsPublished() == 1) {
                DialogUtils.getInstance().showOneButtonDialog(new WeakReference<FragmentActivity>(getActivity()), R.string.ok, R.string.story_title_dialog_error);
            } else {
                if (getActivity() != null) {
                    DialogUtils.getInstance().showProgressDialog(new WeakReference<Context>(getActivity()));
                }
                if (handler != null) {
                    handler.removeCallbacks(saveContentRunnable);
                }
                saveDataInSharedPrefs();
                // The local save runs with update false because the server update that follows is
                // the one that finishes the activity.
                updateStory(false);
                updateStoryOnServerAndFinishActivity(story, false);
                AppUtils.hideKeyboard(getActivity());
                EventBus.getDefault().post(new RefreshContentEvent());
                EventBus.getDefault().post(new StoryUpdatedEvent(story));
                // Safe to reset here: the server call above has already copied the story for
                // upload.
                deleteStoryDetails();
            }
        } else {
            if (getActivity() != null) {
                AppUtils.hideKeyboard(getActivity());
                deleteStoryDetails();
                getActivity().finish();
            }
        }
    }

    /**
     * Every outcome hides the progress dialog and finishes the activity; failures are also queued
     * for sync. One re-authorization retry is made before giving up.
     */
    private void updateStoryOnServerAndFinishActivity(final Story story, final boolean retry) {
        final Story storyCopy = Story.createStoryForUpload(story);
        if (AppUtils.haveNetworkConnection(getContext())) {
            getRetrofitRemoteDataRepository().updateStory(getToken(), storyCopy, new Date().getTime(), new ShareRequestListener(getRetrofitRemoteDataRepository(), callbackManager, this, retry) {
                @Override
                public void onRequestSuccess(PostResult post) {
                    SLog.d(getClass().getName(), post.getMessage());
                    DialogUtils.getInstance().hideProgressDialog();
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }

                @Override
                public void onRequestFailure(PostResult post) {
                    storyUpdateSyncFailed(storyCopy);
                    DialogUtils.getInstance().hideProgressDialog();
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }

                @Override
                public void onReauthorizedRetry() {
                    if (retry) {
                        storyUpdateSyncFailed(storyCopy);
                        DialogUtils.getInstance().hideProgressDialog();
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    } else {
                        updateStoryOnServerAndFinishActivity(story, true);

                    }
                }
            });
        } else {
            storyUpdateSyncFailed(storyCopy);
            DialogUtils.getInstance().hideProgressDialog();
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Swaps in a blank Story and clears the static bundle, so a later instance does not pick up
     * this story's saved fields.
     */
    private void deleteStoryDetails() {
        selectedImage = null;
        story = new Story();
        storyTitleEditText.requestFocus();
        title = null;
        description = null;
        selectedImageUri = null;
        outState = null;
    }

    @Subscribe
    public void onEvent(LoggedOutEvent event) {
        // A logout closes the host activity.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
