/*
 * Runs the screen where the signed-in user edits their full name, "about" text and profile
 * picture. The profile is read once from AuthUtils when the view is created. Each text edit is
 * copied into that object and saved locally at once, while a timer pushes it to the server every
 * minute and again on back press; pushes that fail or run offline go into a Synchronizer sync
 * table. A picked picture is decoded and saved in the background, and the saved-image callback
 * inserts a local file record. That insert's listener renames the file after the new record's id
 * and device, stores both refs on the profile and uploads the image. An existing picture is looked
 * up in the local database first, then on the server.
 */
package com.elbetra.sweekandroid.ui.fragments.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.CallbackManager;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Callback;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.PostResult;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.UserFileItem;
import com.elbetra.sweekandroid.datasource.local.generic.DbDeleteObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbInsertObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.generic.QueryParam;
import com.elbetra.sweekandroid.datasource.local.generic.RepositoryType;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.network.listeners.DownloadImageRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetFileMetaRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.ShareRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.UploadImageRequestListener;
import com.elbetra.sweekandroid.datasync.Synchronizer;
import com.elbetra.sweekandroid.eventbus.RefreshContentEvent;
import com.elbetra.sweekandroid.events.AppEventType;
import com.elbetra.sweekandroid.events.EventFactory;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.DialogUtils;
import com.elbetra.sweekandroid.utils.HomePictureGalleryLoader;
import com.elbetra.sweekandroid.utils.StoryUtils;
import com.elbetra.sweekandroid.utils.imageLoading.ImageManager;
import com.elbetra.sweekandroid.utils.imageLoading.ImageManager.ImageSize;
import com.elbetra.sweekandroid.utils.imageLoading.ImageManager.ImageType;
import com.elbetra.sweekandroid.utils.imageLoading.OnImageSavedListener;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements OnImageSavedListener so that AppUtils.saveBitmap, called from the load and rotate
 * tasks, can report the saved file back to this fragment.
 */
public class EditProfileFragment extends BaseFragment implements OnImageSavedListener {
  @BindView(R.id.text) TextView usernameLetterTextView;
  @BindView(R.id.profile_image_view) ImageView profileImageView;
  @BindView(R.id.upload_image_button) Button uploadImageButton;
  @BindView(R.id.uploadImageContainer) RelativeLayout uploadImageContainer;
  @BindView(R.id.default_profile_image) RelativeLayout defaultProfileImageContainer;
  @BindView(R.id.changeImageContainer) RelativeLayout changeImageContainer;
  @BindView(R.id.fullname_edit_view) EditText fullnameEditText;
  @BindView(R.id.about_edit_view) EditText aboutEditText;
  @BindView(R.id.input_layout_about) TextInputLayout inputLayoutAbout;
  @BindView(R.id.input_layout_fullname) TextInputLayout inputLayoutFullname;

  /**
   * Decoded bitmap of the picked or rotated picture; RotateImageTask decodes it again from
   * savedImagePath when this is null.
   */
  private Bitmap selectedImage;
  private Uri selectedImageUri;
  /**
   * File record of the current picture; upload, delete and the sync-table entries all use it.
   */
  private UserFileItem userFileItem;
  /**
   * The three changed flags are kept across recreation and decide which edit events onBackPressed
   * sends.
   */
  private boolean profileFullnameChanged;
  private boolean profileImageChanged;
  private boolean profileAboutChanged;
  /**
   * Points first at the temp file written by saveBitmap; once a local record exists it points at
   * the file named after the record's id and device hash.
   */
  private String savedImagePath;
  private Unbinder unbinder;
  private Profile profile;
  private Timer updateTimer;
  /**
   * The no-argument Handler uses the looper of the thread that builds the fragment, so work posted
   * by the Timer thread runs there rather than on the timer thread.
   */
  private Handler handler = new Handler();
  /**
   * Shared by the periodic timer; onDestroyView removes it from the handler so an update already
   * queued does not run after the views are gone.
   */
  private Runnable saveProfileRunnable = new Runnable() {
    @Override public void run() {
      updateProfileOnServer();
      EventBus.getDefault().post(new RefreshContentEvent());
    }
  };

  private static final int SELECT_PICTURE_REQUEST_CODE = 1;
  private static final String IMAGE_URI_KEY = "IMAGE_URI_KEY";
  private static final String PROFILE_IMAGE_CHANGED_KEY = "PROFILE_IMAGE_CHANGED_KEY";
  private static final String PROFILE_FULLNAME_CHANGED_KEY = "PROFILE_FULLNAME_CHANGED_KEY";
  private static final String PROFILE_ABOUT_CHANGED_KEY = "PROFILE_ABOUT_CHANGED_KEY";
  private static final String TEMP_FILE_NAME = "/temp_profile.jpg";
  /**
   * 1 * 60 * 1000 = 60000 ms: the first timed save runs one minute after the view is created and
   * then once a minute.
   */
  private static final int UPDATE_INTERVAL = 1 * 60 * 1000;
  /**
   * The two caps apply only to the copy stored in the profile; the EditText itself may hold longer
   * text.
   */
  private static final int ABOUT_MAX_LENGTH = 1200;
  private static final int FULLNAME_MAX_LENGTH = 30;

  private CallbackManager callbackManager;

  @Override protected int getLayoutId() {
    return R.layout.edit_profile;
  }

  /**
   * Restores the picked URI and the changed flags from the fragment arguments, using the same keys
   * that onSaveInstanceState writes.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    if (getArguments() != null) {
      // The URI is stored as a string, so it is parsed back here; without the key the field stays
      // null and the stored profile image is used.
      if (getArguments().getString(IMAGE_URI_KEY) != null) selectedImageUri =
          Uri.parse(getArguments().getString(IMAGE_URI_KEY));
      profileFullnameChanged =
          getArguments().getBoolean(PROFILE_FULLNAME_CHANGED_KEY, false);
      profileImageChanged = getArguments().getBoolean(PROFILE_IMAGE_CHANGED_KEY, false);
      profileAboutChanged = getArguments().getBoolean(PROFILE_ABOUT_CHANGED_KEY, false);
    }
    // Every activity result is forwarded to this manager in onActivityResult, and it is also
    // handed to each ShareRequestListener.
    callbackManager = CallbackManager.Factory.create();
  }

  @Override protected void viewCreated(View rootView) {
    // Views must be bound before fillInProfileDetails touches them; a null profile leaves the
    // fields empty but still attaches listeners and the timer.
    unbinder = ButterKnife.bind(this, rootView);
    profile = AuthUtils.Companion.getInstance().getSavedUserProfile(getContext());
    if (profile != null) fillInProfileDetails();
    // Listeners are attached after the fields are filled, so the setText calls in
    // fillInProfileDetails do not mark the profile as changed or save it again.
    setListeners();
    updateTimer = new Timer();
    // Timer tasks run on the timer's own thread; posting to the handler moves the server update
    // and the EventBus post onto the handler's thread.
    updateTimer.schedule(new TimerTask() {
      @Override public void run() {
        handler.post(saveProfileRunnable);
      }
    }, UPDATE_INTERVAL, UPDATE_INTERVAL);
  }

  @Override public void onDestroyView() {
    // Cancelling the timer stops future runs, and removing the callback drops a save that was
    // already posted.
    if (handler != null) handler.removeCallbacks(saveProfileRunnable);
    if (updateTimer != null) updateTimer.cancel();
    super.onDestroyView();
  }

  private void fillInProfileDetails() {
    // A missing full name falls back to the logged-in username, so the field is never empty when a
    // username exists.
    if (profile.getFullname() != null) {
      fullnameEditText.setText(profile.getFullname());
    } else {
      fullnameEditText.setText(AuthUtils.Companion.getInstance().getLoggedUsername(getContext()));
    }
    if (profile.getProfileAbout() != null && !profile.getProfileAbout().isEmpty()) {
      aboutEditText.setText(profile.getProfileAbout());
      // Links are highlighted but not clickable, so tapping the text still places the cursor for
      // editing.
      aboutEditText.setLinksClickable(false);
      aboutEditText.setAutoLinkMask(Linkify.WEB_URLS);
      Linkify.addLinks(aboutEditText, Linkify.WEB_URLS);
    } else {
      // An empty or null about text shows "-" as a placeholder.
      aboutEditText.setText("-");
    }
    // Three cases: a picked URI from restored arguments is shown directly; else a stored image is
    // looked up in the local database; else the username initial is shown.
    if (selectedImageUri != null) {
      uploadImageContainer.setVisibility(View.GONE);
      changeImageContainer.setVisibility(View.VISIBLE);
      // Rebuilds the bitmap and file record from the URI so rotate and delete still work after the
      // fragment is recreated.
      regenerateUserItem();
      ImageManager.newInstance(getContext())
          .displayImage(ImageType.PROFILE_IMAGE_TYPE, selectedImageUri, profileImageView,
              new Callback() {
                @Override public void onSuccess() {

                }

                // When the URI cannot be shown, the view falls back to the upload button and the
                // initial, e.g. username "maria" shows "M".
                @Override public void onError() {
                  if (profile.getUsername() != null) {
                    usernameLetterTextView.setText(
                        "" + profile.getUsername().toUpperCase().charAt(0) + "");
                  }
                  changeImageContainer.setVisibility(View.GONE);
                  uploadImageContainer.setVisibility(View.VISIBLE);
                }
              });
    } else if ((profile.getProfileImageUrl() != null)) {
      queryUserItem();
    } else {
      displayDefaultImage();
    }
    // Opens the info popup when a touch starts on the right-hand drawable: getCompoundDrawables
    // returns left, top, right, bottom, so index 2 is the right one. With getRight() 1000 and a 60
    // px wide drawable, a touch at raw X 940 or more opens it.
    fullnameEditText.setOnTouchListener((v, event) -> {
      final int DRAWABLE_RIGHT = 2;
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        if (event.getRawX() >= (fullnameEditText.getRight() - fullnameEditText.getCompoundDrawables()[DRAWABLE_RIGHT]
            .getBounds()
            .width())) {
          showInfoPopup();
        }
      }
      // Returning false lets the EditText still handle the touch for focus and cursor placement.
      return false;
    });
  }

  /**
   * Shows the first letter of the username upper-cased, plus the upload button in place of the
   * picture area.
   */
  private void displayDefaultImage() {
    if (profile.getUsername() != null) {
      usernameLetterTextView.setText("" + profile.getUsername().toUpperCase().charAt(0) + "");
    }
    changeImageContainer.setVisibility(View.GONE);
    uploadImageContainer.setVisibility(View.VISIBLE);
  }

  private void setListeners() {
    fullnameEditText.addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      // Runs after every keystroke: the text is cut to 30 chars (a 35-char name keeps its first
      // 30), stamped with the current time and saved locally. The changed flag is set only when a
      // profile exists.
      @Override public void afterTextChanged(Editable s) {
        String fullname = fullnameEditText.getText().toString();
        if (!fullname.isEmpty() && fullname.length() > FULLNAME_MAX_LENGTH) {
          fullname = fullname.substring(0, FULLNAME_MAX_LENGTH);
        }
        if (profile != null) {
          profile.setFullname(fullname);
          profile.setModifiedTime(new Date().getTime());
          AuthUtils.Companion.getInstance().saveUserProfile(getContext(), profile);
          profileFullnameChanged = true;
        }
      }
    });
    aboutEditText.addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      // Same flow as the name with a 1200-char cap; links are re-added after each change because
      // editing clears the span. The changed flag is set even without a profile.
      @Override public void afterTextChanged(Editable s) {
        String about = aboutEditText.getText().toString();
        if (!about.isEmpty() && about.length() > ABOUT_MAX_LENGTH) {
          about = about.substring(0, ABOUT_MAX_LENGTH);
        }
        if (profile != null) {
          profile.setProfileAbout(about);
          profile.setModifiedTime(new Date().getTime());
          AuthUtils.Companion.getInstance().saveUserProfile(getContext(), profile);
        }
        aboutEditText.setLinksClickable(false);
        aboutEditText.setAutoLinkMask(Linkify.WEB_URLS);
        Linkify.addLinks(aboutEditText, Linkify.WEB_URLS);
        profileAboutChanged = true;
      }
    });
  }

  /**
   * Upload and change both open the same image picker; hiding the keyboard first keeps it from
   * covering the chooser.
   */
  @OnClick(R.id.upload_image_button) void onUploadClick() {
    AppUtils.hideKeyboard(getActivity());
    dispatchGalleryIntent();
  }

  @OnClick(R.id.change_button) void onChangeButtonClick() {
    AppUtils.hideKeyboard(getActivity());
    dispatchGalleryIntent();
  }

  /**
   * Clears the shown picture and bitmap, goes back to the initial, then deleteImage removes the
   * stored file, its record and the profile refs.
   */
  @OnClick(R.id.close_button) void onCloseButtonClick() {
    AppUtils.hideKeyboard(getActivity());
    profileImageView.setImageBitmap(null);
    selectedImage = null;
    uploadImageContainer.setVisibility(View.VISIBLE);
    changeImageContainer.setVisibility(View.GONE);
    if (usernameLetterTextView != null && profile.getUsername() != null) {
      usernameLetterTextView.setText("" + profile.getUsername().toUpperCase().charAt(0) + "");
    }
    deleteImage();
  }

  @SuppressWarnings("unused") @OnClick(R.id.rotate_button) void onRotateButtonClick() {
    AppUtils.hideKeyboard(getActivity());
    rotateBitmap();
  }

  /**
   * Asks for any image type through a chooser; the pick comes back in onActivityResult under
   * SELECT_PICTURE_REQUEST_CODE.
   */
  private void dispatchGalleryIntent() {
    Intent intent = new Intent();
    intent.setType("image/*");
    intent.setAction(Intent.ACTION_GET_CONTENT);
    startActivityForResult(Intent.createChooser(intent, "Select Image"),
        SELECT_PICTURE_REQUEST_CODE);
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Every result goes to the callback manager first, even results from other requests.
    callbackManager.onActivityResult(requestCode, resultCode, data);

    // Cancelled picks and other request codes change nothing.
    if (resultCode == Activity.RESULT_OK && requestCode == SELECT_PICTURE_REQUEST_CODE) {
      selectedImageUri = data.getData();
      //show new profile picture
      deleteImage();
      uploadImageContainer.setVisibility(View.GONE);
      changeImageContainer.setVisibility(View.VISIBLE);
      showProfilePicture(selectedImageUri);
    }
  }

  /**
   * The progress dialog shown here is hidden in LoadImageTask.onPostExecute on both success and
   * failure.
   */
  private void showProfilePicture(Uri imageUri) {
    selectedImageUri = imageUri;
    //loading image in background thread
    DialogUtils.getInstance().showProgressDialog(new WeakReference<>(getContext()));
    new LoadImageTask().execute();
  }

  private void rotateBitmap() {
    new RotateImageTask().execute();
  }

  /**
   * Called after saveBitmap writes the temp file; the size is 0 when the file is missing. The new
   * record is inserted locally, and insertUserFileOpListener carries on with renaming and upload.
   */
  @Override public void onImageSavedSuccess(String imagePath) {
    this.savedImagePath = imagePath;
    File image = new File(imagePath);
    long fileSize = 0;
    if (image.exists()) {
      fileSize = image.length();
    }
    userFileItem = StoryUtils.generateUserItem(fileSize, 3, TEMP_FILE_NAME, getContext());
    getLocalDataRepository().makeDbInsert(new DbInsertObj<>(userFileItem), insertUserFileOpListener);
  }

  @Override public void onImageSavedFailed() {
  }

  /**
   * Does nothing while the profile has no image URL; otherwise shows the picture by its id and
   * device refs and tells other screens to refresh.
   */
  private void refreshImage() {

    if (profile.getProfileImageUrl() != null) {
      uploadImageContainer.setVisibility(View.GONE);
      changeImageContainer.setVisibility(View.VISIBLE);
      ImageManager.newInstance(getContext())
          .displayImage(ImageType.PROFILE_IMAGE_TYPE, profile.getProfileImageIdRef(),
              profile.getProfileImageDeviceRef(), ImageSize.SMALL, profileImageView, null);
      EventBus.getDefault().post(new RefreshContentEvent());
    }
  }

  /**
   * The size is read from the URI's path, so it stays 0 when that path is not an existing file;
   * any failure while decoding shows the default initial.
   */
  private void regenerateUserItem() {
    HomePictureGalleryLoader gallery =
        new HomePictureGalleryLoader(selectedImageUri, getActivity().getContentResolver());
    try {
      long fileSize = 0;
      File image = new File(selectedImageUri.getPath());
      if (image.exists()) {
        fileSize = image.length();
      }
      selectedImage = gallery.getBitmap(true);
      userFileItem = StoryUtils.generateUserItem(fileSize, 3, TEMP_FILE_NAME, getContext());
    } catch (Exception e) {
      e.printStackTrace();
      displayDefaultImage();
    }
  }

  /**
   * Looks up the record whose _id and device match the profile refs; queryUserFileOpListener
   * handles both a hit and a miss.
   */
  private void queryUserItem() {
    Map<String, Object> queryProps = new HashMap<>();
    queryProps.put("_id", profile.getProfileImageIdRef());
    queryProps.put("device", profile.getProfileImageDeviceRef());

    QueryParam queryParam = new QueryParam(queryProps, RepositoryType.USER_FILE_TYPE);
    getLocalDataRepository().makeDbQuery(queryParam, queryUserFileOpListener);
  }

  /**
   * Downloads the small image into the profile images folder; success only logs, and the picture
   * view is not refreshed from here.
   */
  private void downloadProfileImage() {
    getRetrofitRemoteDataRepository().downloadImage(
        AppUtils.getStorageDeviceProfileImagesFolder(getContext()).getAbsolutePath(),
        profile.getProfileImageIdRef(), profile.getProfileImageDeviceRef(), ImageSize.SMALL,
        new DownloadImageRequestListener() {
          @Override public void onRequestFailed(Throwable t) {
            t.printStackTrace();
            displayDefaultImage();
          }

          @Override public void onRequestSuccess(Object item) {
            SLog.d(getClass().getName(), "Profile image downloaded successfully");
          }
        });
  }

  /**
   * Runs only when the record is not stored locally. Offline it does nothing; a server failure
   * sets both refs to 0, saves the profile and shows the upload button.
   */
  private void getFileMetaFromServer() {
    if (AppUtils.haveNetworkConnection(getContext())) {
      getRetrofitRemoteDataRepository().getFileMeta(getToken(), profile.getProfileImageIdRef(),
          profile.getProfileImageDeviceRef(), new GetFileMetaRequestListener() {
            @Override public void onRequestSuccess(UserFileItem fileItem) {
              userFileItem = fileItem;
              saveDownloadedFileMeta();
            }

            @Override public void onRequestFailed(Throwable e) {
              e.printStackTrace();
              uploadImageContainer.setVisibility(View.VISIBLE);
              changeImageContainer.setVisibility(View.GONE);
              if (profile != null) {
                profile.setProfileImageIdRef(0);
                profile.setProfileImageDeviceRef(0L);
                AuthUtils.Companion.getInstance().saveUserProfile(getContext(), profile);
                if (usernameLetterTextView != null) {
                  usernameLetterTextView.setText(
                      "" + profile.getUsername().toUpperCase().charAt(0) + "");
                }
              }
            }
          });
    }
  }

  /**
   * Stores the server record locally, shows the picture, and points savedImagePath at the local
   * file only when it already exists.
   */
  private void saveDownloadedFileMeta() {
    getLocalDataRepository().makeDbInsert(new DbInsertObj<>(userFileItem), saveOperationListener);
    uploadImageContainer.setVisibility(View.GONE);
    changeImageContainer.setVisibility(View.VISIBLE);
    ImageManager.newInstance(getContext())
        .displayImage(ImageType.PROFILE_IMAGE_TYPE, profile.getProfileImageIdRef(),
            profile.getProfileImageDeviceRef(), ImageSize.SMALL, profileImageView, null);
    // Local picture files are named by the decimal hashCode of "id_device", e.g. refs 12 and 5
    // give the hash of "12_5"; the name can start with a minus sign. Upload, delete and the insert
    // listener build the same name.
    int hashCode = (profile.getProfileImageIdRef() + "_" + profile.getProfileImageDeviceRef())
        .hashCode();
    String path = String.valueOf(hashCode);
    File image = new File(AppUtils.getStorageDeviceProfileImagesFolder(getContext()).getAbsolutePath(), path);
    if (image.exists()) {
      savedImagePath = image.getAbsolutePath();
    }
  }

  /**
   * Called after the downloaded record has been inserted; it only replaces userFileItem, and a
   * failure clears the refs as in getFileMetaFromServer.
   */
  private void getFileMetaAfterSaveFromServer() {
    if (AppUtils.haveNetworkConnection(getContext())) {
      getRetrofitRemoteDataRepository().getFileMeta(getToken(), profile.getProfileImageIdRef(),
          profile.getProfileImageDeviceRef(), new GetFileMetaRequestListener() {
            @Override public void onRequestSuccess(UserFileItem fileItem) {
              userFileItem = fileItem;
            }

            @Override public void onRequestFailed(Throwable e) {
              e.printStackTrace();
              uploadImageContainer.setVisibility(View.VISIBLE);
              changeImageContainer.setVisibility(View.GONE);
              if (profile != null) {
                profile.setProfileImageIdRef(0);
                profile.setProfileImageDeviceRef(0L);
                AuthUtils.Companion.getInstance().saveUserProfile(getContext(), profile);
                if (usernameLetterTextView != null) {
                  usernameLetterTextView.setText(
                      "" + profile.getUsername().toUpperCase().charAt(0) + "");
                }
              }
            }
          });
    }
  }

  /**
   * Finds the renamed picture file from the profile refs; if it is missing, the progress dialog is
   * hidden and the user is asked to pick another image.
   */
  private void uploadImageToServer() {
    int hashCode = (profile.getProfileImageIdRef() + "_" + profile.getProfileImageDeviceRef())
        .hashCode();
    String path = String.valueOf(hashCode);
    File file =
        new File(AppUtils.getStorageDeviceProfileImagesFolder(getContext()).getAbsolutePath(),
            path);
    if (file.exists()) {
      uploadImageToServer(file, hashCode);
    } else {
      DialogUtils.getInstance().hideProgressDialog();
      Toast.makeText(getContext(), "Image could not be saved, please choose another",
          Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Sends the in-memory profile only while a saved profile exists. Offline or on a failed response
   * the saved profile goes to the sync table, and a reauthorization hands over to the retry
   * variant.
   */
  private void updateProfileOnServer() {
    if (AuthUtils.Companion.getInstance().getSavedUserProfile(getContext()) != null) {
      if (AppUtils.haveNetworkConnection(getContext())) {
        profile.setModifiedTime(new Date().getTime());
        getRetrofitRemoteDataRepository().updateProfile(getToken(), profile,
            new Date().getTime(),
            new ShareRequestListener(getRetrofitRemoteDataRepository(), callbackManager, this,
                true) {

              @Override public void onRequestSuccess(PostResult result) {
                SLog.d(getClass().getName(), result.getMessage());
              }

              @Override public void onRequestFailure(PostResult result) {
                saveFailedProfileUpdate();
              }

              @Override public void onReauthorizedRetry() {
                retryUpdateProfileOnServer();
              }
            });
      } else {
        saveFailedProfileUpdate();
      }
    }
  }

  /**
   * Same request as updateProfileOnServer, but a second reauthorization is queued to the sync
   * table instead of retried, so retries cannot loop.
   */
  private void retryUpdateProfileOnServer() {
    if (AuthUtils.Companion.getInstance().getSavedUserProfile(getContext()) != null) {
      if (AppUtils.haveNetworkConnection(getContext())) {
        profile.setModifiedTime(new Date().getTime());
        getRetrofitRemoteDataRepository().updateProfile(getToken(), profile,
            new Date().getTime(),
            new ShareRequestListener(getRetrofitRemoteDataRepository(), callbackManager, this,
                true) {

              @Override public void onRequestSuccess(PostResult result) {
                SLog.d(getClass().getName(), result.getMessage());
              }

              @Override public void onRequestFailure(PostResult result) {
                saveFailedProfileUpdate();
              }

              @Override public void onReauthorizedRetry() {
                saveFailedProfileUpdate();
              }
            });
      } else {
        saveFailedProfileUpdate();
      }
    }
  }

  /**
   * Queues the profile as re-read from AuthUtils, which the text watchers keep up to date.
   */
  private void saveFailedProfileUpdate() {
    Synchronizer.createProfileUpdateSync()
        .saveEntryInSyncTable(
            AuthUtils.Companion.getInstance().getSavedUserProfile(getContext()));
  }

  /**
   * The full branch needs an image URL, a file record and either a bitmap or a saved path: it
   * deletes the local file, asks the server to delete, removes the local record and sets the refs
   * to 0. With only an image URL, just the refs are set to 0.
   */
  private void deleteImage() {
    if (profile.getProfileImageUrl() != null && userFileItem != null
        && (selectedImage != null || savedImagePath != null)) {
      int hashCode = (profile.getProfileImageIdRef() + "_" + profile.getProfileImageDeviceRef())
          .hashCode();
      String path = String.valueOf(hashCode);
      File file =
          new File(AppUtils.getStorageDeviceProfileImagesFolder(getContext()).getAbsolutePath(),
              path);
      if (file.exists()) file.delete();
      // The server delete gets the refs as arguments before they are set to 0 below.
      deleteCoverFromServer();
      // A null listener means the result of the local delete is not checked.
      getLocalDataRepository().makeDbDelete(new DbDeleteObj<>(userFileItem), null);
      if (profile != null) {
        profile.setProfileImageIdRef(0);
        profile.setProfileImageDeviceRef(0L);
        AuthUtils.Companion.getInstance().saveUserProfile(getContext(), profile);
      }
    } else if (profile.getProfileImageUrl() != null) {
      profile.setProfileImageIdRef(0);
      profile.setProfileImageDeviceRef(0L);
      AuthUtils.Companion.getInstance().saveUserProfile(getContext(), profile);
    }
  }

  /**
   * Offline or on failure the delete goes to the sync table; a reauthorization triggers one retry.
   */
  private void deleteCoverFromServer() {
    if (AppUtils.haveNetworkConnection(getContext())) {
      getRetrofitRemoteDataRepository().deleteImage(getToken(), profile.getProfileImageIdRef(),
          profile.getProfileImageDeviceRef(),
          new ShareRequestListener(getRetrofitRemoteDataRepository(), callbackManager, this, false) {
            @Override public void onRequestSuccess(PostResult result) {
              SLog.d(getClass().getName(), result.getMessage());
            }

            @Override public void onRequestFailure(PostResult result) {
              SLog.d(getClass().getName(), "Delete Image failed");
              saveFailedProfileImageDelete();
            }

            @Override public void onReauthorizedRetry() {
              retryDeleteCoverFromServer();
            }
          });
    } else {
      saveFailedProfileImageDelete();
    }
  }

  /**
   * Second attempt after reauthorization; any further failure or reauthorization is queued instead
   * of retried.
   */
  private void retryDeleteCoverFromServer() {
    if (AppUtils.haveNetworkConnection(getContext())) {
      getRetrofitRemoteDataRepository().deleteImage(getToken(), profile.getProfileImageIdRef(),
          profile.getProfileImageDeviceRef(),
          new ShareRequestListener(getRetrofitRemoteDataRepository(), callbackManager, this, true) {
            @Override public void onRequestSuccess(PostResult result) {
              SLog.d(getClass().getName(), result.getMessage());
            }

            @Override public void onRequestFailure(PostResult result) {
              saveFailedProfileImageDelete();
            }

            @Override public void onReauthorizedRetry() {
              saveFailedProfileImageDelete();
            }
          });
    } else {
      saveFailedProfileImageDelete();
    }
  }

  /**
   * The image-changed flag is set only when an upload is actually attempted online; offline or on
   * failure the record is queued with the file's hash so the sync can find the file again.
   */
  private void uploadImageToServer(File photo, int imageHash) {
    if (AppUtils.haveNetworkConnection(getContext())) {
      profileImageChanged = true;
      getRetrofitRemoteDataRepository().uploadImage(getToken(), userFileItem, photo,
          new UploadImageRequestListener() {
            @Override public void onRequestSuccess(UserFileItem fileItem) {
              SLog.d(getClass().getName(), "Upload Image success");
              EventBus.getDefault().post(new RefreshContentEvent());
              refreshImage();
            }

            @Override public void onRequestFailed(Throwable e) {
              SLog.d(getClass().getName(), "Upload Image failed");
              saveFailedImageUpload(imageHash);
            }
          });
    } else {
      saveFailedImageUpload(imageHash);
    }
  }

  private void saveFailedImageUpload(int imageHash) {
    Synchronizer.createStoryCoverUploadSync().saveEntryInSyncTable(userFileItem, imageHash);
  }

  private void saveFailedProfileImageDelete() {
    Synchronizer.createStoryCoverDeleteSync().saveEntryInSyncTable(userFileItem);
  }

  /**
   * Dialogs are dismissed before state is saved, and any error from that is only logged. The URI
   * is stored as a string and the flags as serializable booleans.
   */
  @Override public void onSaveInstanceState(Bundle outState) {
    try {
      DialogUtils.getInstance().hideDialog();
      DialogUtils.getInstance().hideProgressDialog();
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (selectedImageUri != null) {
      outState.putSerializable(IMAGE_URI_KEY, selectedImageUri.toString());
    }
    outState.putSerializable(PROFILE_IMAGE_CHANGED_KEY, profileImageChanged);
    outState.putSerializable(PROFILE_ABOUT_CHANGED_KEY, profileAboutChanged);
    outState.putSerializable(PROFILE_FULLNAME_CHANGED_KEY, profileFullnameChanged);
    super.onSaveInstanceState(outState);
  }

  /**
   * Sends one edit event per changed field, then pushes the profile once more and asks other
   * screens to refresh.
   */
  public void onBackPressed() {
    if (this.profileAboutChanged) {
      new EventFactory(getActivity(), AppEventType.EDIT_ABOUT_ME).syncEvent(
          getRetrofitRemoteDataRepository());
    }
    if (this.profileImageChanged) {
      new EventFactory(getActivity(), AppEventType.EDIT_PROFILE_IMAGE).syncEvent(
          getRetrofitRemoteDataRepository());
    }
    if (this.profileFullnameChanged) {
      new EventFactory(getActivity(), AppEventType.EDIT_FULLNAME).syncEvent(
          getRetrofitRemoteDataRepository());
    }
    updateProfileOnServer();
    EventBus.getDefault().post(new RefreshContentEvent());
  }

  /**
   * Shows a one-button dialog explaining the full name field; opened from the touch on the name
   * field's right drawable.
   */
  public void showInfoPopup() {
    DialogUtils.getInstance()
        .showOneButtonDialog(new WeakReference<>(getActivity()), R.string.ok,
            R.string.fullname_info);
  }

  /**
   * An inner class, so the task holds a reference to the fragment; the lint warning about that is
   * suppressed.
   */
  @SuppressLint("StaticFieldLeak") private class LoadImageTask
      extends AsyncTask<Void, Void, Bitmap> {

    public LoadImageTask() {
    }

    /**
     * Decodes the picked URI and saves it as the temp file, which leads to onImageSavedSuccess;
     * any exception returns null so that onPostExecute shows the load error.
     */
    @Override protected Bitmap doInBackground(Void... params) {
      try {
        HomePictureGalleryLoader gallery =
            new HomePictureGalleryLoader(selectedImageUri, getActivity().getContentResolver());
        selectedImage = gallery.getBitmap(true);
        AppUtils.saveBitmap(getContext(), selectedImage, TEMP_FILE_NAME, EditProfileFragment.this,
            false);
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }
      return selectedImage;
    }

    @Override protected void onPostExecute(Bitmap result) {
      if (result != null) {
        EventBus.getDefault().post(new RefreshContentEvent());
        DialogUtils.getInstance().hideProgressDialog();
      } else {
        DialogUtils.getInstance().hideProgressDialog();
        Toast.makeText(getContext(), R.string.load_image_error, Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Rotates the current picture 90 degrees and saves it again under the temp name, so
   * onImageSavedSuccess inserts a new record and uploads it as for a new pick.
   */
  @SuppressLint("StaticFieldLeak") private class RotateImageTask
      extends AsyncTask<Void, Void, Bitmap> {

    public RotateImageTask() {
    }

    @Override protected Bitmap doInBackground(Void... params) {
      Matrix matrix = new Matrix();
      matrix.postRotate(90);
      // After recreation or a stored picture there may be no bitmap in memory, so it is decoded
      // from the saved file first.
      if (selectedImage == null && savedImagePath != null && !savedImagePath.isEmpty()) {
        selectedImage = BitmapFactory.decodeFile(savedImagePath);
      }
      if (selectedImage != null) {
        // Rotation swaps width and height, e.g. 800x600 becomes 600x800; with no bitmap and no
        // saved path, null is returned and an error toast is shown.
        selectedImage = Bitmap.createBitmap(selectedImage, 0, 0, selectedImage.getWidth(),
            selectedImage.getHeight(), matrix, false);
        AppUtils.saveBitmap(getContext(), selectedImage, TEMP_FILE_NAME, EditProfileFragment.this,
            false);
      }
      return selectedImage;
    }

    @Override protected void onPostExecute(Bitmap result) {
      if (result != null) {
        EventBus.getDefault().post(new RefreshContentEvent());
      } else {
        Toast.makeText(getContext(), R.string.rotate_image_error, Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Renames the temp file to the hashed name of the new record id and its device. The refs are
   * stored on the profile before uploadImageToServer because that method rebuilds the same file
   * name from them.
   */
  private DbOperationListener insertUserFileOpListener = new DbOperationListener() {
    @Override public void onSuccess(DbOperationResult result) {
      int fileId = result.getIntResult();
      File image = new File(savedImagePath);
      int hashCode = (fileId + "_" + userFileItem.getDevice()).hashCode();
      String path = String.valueOf(hashCode);
      File dir = AppUtils.getStorageDeviceProfileImagesFolder(getContext());
      File newFile = new File(dir.getAbsolutePath(), path);
      if (image.exists()) {
        image.renameTo(newFile);
      }
      profile.setProfileImageIdRef(fileId);
      profile.setProfileImageDeviceRef(userFileItem.getDevice());
      profile.setModifiedTime(new Date().getTime());
      AuthUtils.Companion.getInstance().saveUserProfile(getContext(), profile);
      uploadImageToServer();
      refreshImage();
    }

    @Override public void onFailed() {
      SLog.d(getClass().getName(), "File insert error");
    }
  };

  /**
   * A local hit shows the picture and adopts the first record; savedImagePath is set to the
   * expected file path in both branches, and the file is downloaded when it is missing and the
   * fragment is still attached. A miss asks the server for the record.
   */
  private DbOperationListener queryUserFileOpListener = new DbOperationListener() {
    @Override public void onSuccess(DbOperationResult result) {
      if (result.getResults() != null && !result.getResults().isEmpty()) {
        uploadImageContainer.setVisibility(View.GONE);
        changeImageContainer.setVisibility(View.VISIBLE);

        ImageManager.newInstance(getContext())
            .displayImage(ImageType.PROFILE_IMAGE_TYPE, profile.getProfileImageIdRef(),
                profile.getProfileImageDeviceRef(), ImageSize.SMALL, profileImageView, null);
        userFileItem = (UserFileItem) result.getResults().get(0);
        int hashCode =
            (profile.getProfileImageIdRef() + "_" + profile.getProfileImageDeviceRef()).hashCode();
        String path = String.valueOf(hashCode);
        File image = new File(AppUtils.getStorageDeviceProfileImagesFolder(getContext()).getAbsolutePath(), path);
        if (image.exists()) {
          savedImagePath = image.getAbsolutePath();
        } else {
          savedImagePath = image.getAbsolutePath();
          if (getContext() != null) downloadProfileImage();
        }
      } else {
        getFileMetaFromServer();
      }
    }

    @Override public void onFailed() {
      SLog.d(getClass().getName(), "Query user file error");
    }
  };

  /**
   * After the downloaded record is stored locally, its metadata is fetched again from the server
   * to refresh userFileItem.
   */
  private DbOperationListener saveOperationListener = new DbOperationListener() {
    @Override public void onSuccess(DbOperationResult result) {
      getFileMetaAfterSaveFromServer();
    }

    @Override public void onFailed() {
      SLog.d(getClass().getName(), "Query user file error");
    }
  };
}
