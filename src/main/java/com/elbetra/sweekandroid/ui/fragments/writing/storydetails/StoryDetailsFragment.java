/*
 * Shows and edits the details of one story, and optionally one chapter, passed in the fragment
 * arguments. The story is reloaded from the local database by server id and device, and only then
 * are the field views built. Each SelectedFieldValue posted on the EventBus updates its view and
 * the matching story property, saves the story locally and uploads it. Uploads that fail, or that
 * cannot start because the device is offline, are queued in a sync table. Outside edit mode a
 * publish button marks the story and chapter published and closes the screen, while onBackPressed
 * reports edits and posts the updated story.
 */
package com.elbetra.sweekandroid.ui.fragments.writing.storydetails;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.facebook.CallbackManager;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.PostResult;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.generic.DbUpdateObj;
import com.elbetra.sweekandroid.datasource.local.generic.QueryParam;
import com.elbetra.sweekandroid.datasource.local.generic.RepositoryType;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.network.listeners.ShareRequestListener;
import com.elbetra.sweekandroid.datasync.Synchronizer;
import com.elbetra.sweekandroid.eventbus.ChapterUpdatedEvent;
import com.elbetra.sweekandroid.eventbus.StoryUpdatedEvent;
import com.elbetra.sweekandroid.events.AppEventType;
import com.elbetra.sweekandroid.events.EventFactory;
import com.elbetra.sweekandroid.events.range.PublishChapterRangeEvent;
import com.elbetra.sweekandroid.ui.activities.writing.StoryDetailsActivity;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.actionEvents.StoryDetailsPublishClicked;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.SelectedFieldValue;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.SelectedFieldValueList;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.StoryDetailsContainerLayout;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class StoryDetailsFragment extends BaseFragment {
  private static final String BUNDLE_KEY = "BUNDLE_KEY";

  /**
   * Receives the field views that StoryDetailsContainerLayout attaches in setupView.
   */
  @BindView(R.id.details_layout) LinearLayout detailsContainer;
  @BindView(R.id.storyDetailsSubtitle) TextView storyDetailsSubtitle;

  private Unbinder unbinder;
  /**
   * item and textView hold the custom publish button and stay null until onCreateOptionsMenu runs.
   */
  private MenuItem item;
  private Story story;
  private Chapter chapter;
  private StoryDetailsContainerLayout storyDetailsContainerLayout;
  private SelectedFieldValueList selectedFieldValueList;
  private TextView textView;
  private CallbackManager callbackManager;
  /**
   * True hides both the publish button and the subtitle, so the screen only edits details.
   */
  private boolean isEdit;
  /**
   * Set by every field event and read by onBackPressed to decide whether an edit event is sent.
   */
  private boolean madeChanges;

  @Override
  protected int getLayoutId() {
    return R.layout.publish_chapter_layout;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registration is needed to receive SelectedFieldValue events in onEvent, and onDestroy undoes
    // it.
    EventBus.getDefault().register(this);
    setHasOptionsMenu(true);

    if (getArguments() != null && getArguments().containsKey("STORY_KEY")) {
      story = (Story) getArguments().getSerializable("STORY_KEY");
      // CHAPTER_KEY may be absent, leaving chapter null, in which case publishing touches only the
      // story.
      chapter = (Chapter) getArguments().getSerializable("CHAPTER_KEY");
      isEdit = getArguments().getBoolean("IS_EDIT_KEY");
    }

    // Shared with every ShareRequestListener, and fed activity results in onActivityResult.
    callbackManager = CallbackManager.Factory.create();
  }

  @Override protected void viewCreated(View view) {

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    unbinder = ButterKnife.bind(this, view);

    // The story from the arguments serves only as the lookup key. The database copy replaces it,
    // and the field views are built only for a non-empty result, so on failure or an empty result
    // the container stays empty.
    getStoryFromDb(new DbOperationListener() {
      @Override public void onSuccess(DbOperationResult result) {
        if (result != null && result.getResults() != null && !result.getResults().isEmpty()) {
          story = (Story) result.getResults().get(0);
          setupView();
        }
      }

      @Override public void onFailed() {

      }
    });

    return view;
  }

  private void setupView() {
    // Initial selections come from the story's current values.
    selectedFieldValueList = new SelectedFieldValueList(createDefaults(story));
    storyDetailsContainerLayout = new StoryDetailsContainerLayout(this.getContext(), selectedFieldValueList);
    storyDetailsContainerLayout.attachToView(detailsContainer);
    storyDetailsSubtitle.setVisibility(isEdit? View.GONE : View.VISIBLE);
  }

  private List<SelectedFieldValue> createDefaults(Story story) {
    return SelectedFieldValue.getStoryDefaultSelectedValues(this.getContext(), story);
  }

  private void getStoryFromDb(DbOperationListener listener) {
    HashMap<String, Object> map = new HashMap<>();
    // Server id and device together identify the stored story.
    map.put("server_id", story.getServerId());
    map.put("device", story.getDevice());
    QueryParam param = new QueryParam(map, RepositoryType.STORY_REPOSITORY_TYPE);
    getLocalDataRepository().makeDbQuery(param, listener);
  }

  /**
   * The menu item gets a custom action view so its text color can show whether publishing is
   * allowed.
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.publish_story_menu, menu);
    item = menu.findItem(R.id.action_publish);
    item.setActionView(R.layout.save_menu_item);
    View view = item.getActionView();
    textView = view.findViewById(R.id.save_button);
    if (isEdit) {
      textView.setVisibility(View.GONE);
    } else {
      textView.setText(R.string.publish);
      // Dimmed until a mandatory category is chosen; onEvent recomputes this after every field
      // change.
      int color = storyDetailsAreValid() ? Color.WHITE : getContext().getResources().getColor(R.color.semitransparent_white_color);
      textView.setTextColor(color);

      textView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          AppUtils.hideKeyboard(getActivity());
          // Clicks while the details are invalid do nothing beyond hiding the keyboard.
          if (storyDetailsAreValid()) {
            publishNewStoryDetails();
            if (getActivity() != null) {
              // The activity finishes as soon as the asynchronous writes and uploads are started,
              // without waiting for them.
              getActivity().finish();
            }
          }
        }
      });
    }
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Passes results on so that flows started through ShareRequestListener receive them.
    callbackManager.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * With the default thread mode this runs on the thread that posted the event.
   */
  @Subscribe
  public void onEvent(SelectedFieldValue fieldValue) {
    if (storyDetailsContainerLayout != null) {
      Charset charset = Charset.defaultCharset();
      storyDetailsContainerLayout.updateField(fieldValue);
      int color = storyDetailsAreValid() ? Color.WHITE : getContext().getResources().getColor(R.color.semitransparent_white_color);
      textView.setTextColor(color);
    }
    // Runs even before the views exist, so the change is saved whenever story is set.
    updateNewStoryDetails(fieldValue);
    madeChanges = true;
  }

  private boolean storyDetailsAreValid() {
    return storyDetailsContainerLayout != null && storyDetailsContainerLayout.hasMandatoryCategoryField();
  }

  /**
   * Publishing sets the published flag and timestamps, then saves and uploads the chapter, if any,
   * before uploading the story. All calls here start asynchronous work.
   */
  private void publishNewStoryDetails() {
    if (story != null) {
      story.setIsPublished(1);
      story.setModifiedTime(new Date().getTime());
      DbUpdateObj dbUpdateObj = new DbUpdateObj<Story>(story);
      getLocalDataRepository().makeDbUpdate(dbUpdateObj, updateListener);
      if (chapter != null) {
        chapter.setModifiedTime(new Date().getTime());
        chapter.setIsPublished(1);
        // The range event is keyed by the chapter's order number.
        PublishChapterRangeEvent e = new PublishChapterRangeEvent(chapter.getOrderNo());
        e.emitCorrespondingEvent(getContext(), getRetrofitRemoteDataRepository(), story,
                chapter.getServerId(), chapter.getDevice());

        DbUpdateObj dbUpdateObj1 = new DbUpdateObj<Chapter>(chapter);
        getLocalDataRepository().makeDbUpdate(dbUpdateObj1, updateListener);
        updateChapterOnServer(false);
        EventBus.getDefault().post(new ChapterUpdatedEvent(story, chapter));
        // Subscribers learn of the chapter change and of the publish click.
        EventBus.getDefault().post(new StoryDetailsPublishClicked(story, chapter));
      }
      updateStoryOnServer(false);
    }
  }

  /**
   * Shared by every local write, so publishing a story with a chapter sets the saved subtitle
   * twice, once per successful write.
   */
  private DbOperationListener updateListener = new DbOperationListener() {
    @Override
    public void onSuccess(DbOperationResult result) {
      SLog.d(getClass().getName(), "Updated success");
      displayAllChangesSavedSubtitleText();
    }

    @Override
    public void onFailed() {
      SLog.d(getClass().getName(), "Update failed");
    }
  };

  private void updateNewStoryDetails(SelectedFieldValue fieldValue) {
    if (story != null) {
      // The subtitle reads "saving" until updateListener reports a successful write.
      displaySavingSubtitleText();
      updateStory(fieldValue);
      story.setModifiedTime(new Date().getTime());
      DbUpdateObj dbUpdateObj = new DbUpdateObj<Story>(story);
      getLocalDataRepository().makeDbUpdate(dbUpdateObj, updateListener);
      updateStoryOnServer(false);
    }
  }

  private void updateStoryOnServer(final boolean isRetry) {
    // The upload copy is made once, so every failure path queues the same snapshot that was sent.
    final Story story1 = Story.createStoryForUpload(story);
    if (AppUtils.haveNetworkConnection(getContext())) {
      getRetrofitRemoteDataRepository().updateStory(getToken(), story1, new Date().getTime(),
              new ShareRequestListener(getRetrofitRemoteDataRepository(), callbackManager, this, isRetry) {
                @Override
                public void onRequestFailure(PostResult result) {
                  updateStoryUploadFailed(story1);
                }

                @Override
                public void onReauthorizedRetry() {
                  if (isRetry) {
                    updateStoryUploadFailed(story1);
                  } else {
                    updateStoryOnServer(true);
                  }
                }

                @Override
                public void onRequestSuccess(PostResult result) {
                  SLog.d(getClass().getName(), result.getMessage());
                }
              });
    } else {
      // Offline, no request is made and the story is queued straight away.
      updateStoryUploadFailed(story1);
    }
  }

  private void updateStoryUploadFailed(Story story){
    // The sync table keeps the story for a later upload.
    Synchronizer sync = Synchronizer.createStoryUpdateSync();
    sync.saveEntryInSyncTable(story);
  }

  private void updateChapterOnServer(final boolean isRetry) {
    // Works like updateStoryOnServer: one retry after reauthorization, and queuing on failure or
    // when offline.
    final Chapter chapter1 = Chapter.createChapterForUpload(chapter);
    if (AppUtils.haveNetworkConnection(getContext())) {
      getRetrofitRemoteDataRepository().updateChapter(getToken(), chapter1, new Date().getTime(),
              new ShareRequestListener(getRetrofitRemoteDataRepository(), callbackManager, this, isRetry) {
                @Override
                public void onRequestFailure(PostResult result) {
                  chapterUpdateSyncFailed(chapter1);
                }

                @Override
                public void onReauthorizedRetry() {
                  if (isRetry) {
                    chapterUpdateSyncFailed(chapter1);
                  } else {
                    updateChapterOnServer(true);
                  }
                }

                @Override
                public void onRequestSuccess(PostResult result) {
                  SLog.d(getClass().getName(), result.getMessage());
                }
              });
    } else {
      chapterUpdateSyncFailed(chapter1);
    }
  }

  private void chapterUpdateSyncFailed(Chapter chapter) {
    SLog.d("CHAPTER", "Chapter update offline sync: " + "chID " + chapter.getServerId() + ", chDevice " + chapter.getDevice());
    Synchronizer sync = Synchronizer.createChapterUpdateSync();
    sync.saveEntryInSyncTable(chapter);
  }

  private void updateStory(SelectedFieldValue fieldValue) {
    // Any field type not listed leaves the story unchanged.
    switch (fieldValue.getFieldType()) {
      case TAGS:
        // For example "drama, love" is stored as "drama§love". Commas without a following space
        // are kept.
        String tags = fieldValue.getSelectedStringValue();
        // Tags are stored inline, separated by the section sign
        String formattedTags = tags.replaceAll(", ", "\u00a7");
        story.setTagsInline(formattedTags);
        break;
      case RATING:
        story.setRating(fieldValue.getSelectedStoryRating().getRatingKey());
        break;
      case CATEGORY1:
        // The first category goes to categoryRef and the second to categoryRef1.
        story.setCategoryRef(fieldValue.getSelectedCategory().getId());
        break;
      case CATEGORY2:
        story.setCategoryRef1(fieldValue.getSelectedCategory().getId());
        break;
      case STORY_STATUS:
        story.setIsFinished(fieldValue.getSelectedStoryStatus().getStatusCode());
        break;
      case LANGUAGE:
        story.setStoryLanguage(fieldValue.getSelectedLanguage().getLanguageIsoCode());
        break;
      case COPYRIGHT:
        story.setCopyrightRef(fieldValue.getSelectedCopyright().getId());
        break;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    unbinder.unbind();
  }

  private void displaySavingSubtitleText() {
    if(getActivity() != null) {
      ((StoryDetailsActivity) getActivity()).setSavingSubtitleText();
    }
  }

  private void displayAllChangesSavedSubtitleText() {
    if(getActivity() != null) {
      ((StoryDetailsActivity) getActivity()).setAllChangesSavedSubtitleText();
    }
  }

  /**
   * An edit event is sent only in edit mode after at least one change, typed by whether the story
   * is published (flag 1). The modified time and StoryUpdatedEvent are posted in every case.
   */
  public void onBackPressed() {
    if (isEdit && madeChanges) {
      EventFactory e;
      if (story.getIsPublished() == 1) {
        e = new EventFactory(getContext(), AppEventType.EDIT_PUBLISHED_STORY_STORY_DETAILS);
      } else {
        e = new EventFactory(getContext(), AppEventType.EDIT_DRAFT_STORY_STORY_DETAILS);
      }
      e.syncEvent(getRetrofitRemoteDataRepository());
    }
    story.setModifiedTime(new Date().getTime());
    EventBus.getDefault().post(new StoryUpdatedEvent(story));
    getActivity().finish();
  }
}
