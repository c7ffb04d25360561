/*
 * Shows one story's chapter list with its published and draft word counts. The story is read
 * afresh from the local database when the view opens and whenever an event bus message says its
 * chapters or details changed. The story passed in the arguments only supplies the server id and
 * device used as the query key; each query result replaces it and rebuilds the adapter. The
 * fragment stays registered on the default EventBus from onCreate to onDestroy, longer than its
 * views live, so view access is guarded against the unbound state. A logout event closes the host
 * activity.
 */
package com.elbetra.sweekandroid.ui.fragments.writing;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.CallbackManager;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.generic.QueryParam;
import com.elbetra.sweekandroid.datasource.local.generic.RepositoryType;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.eventbus.ChapterUpdatedEvent;
import com.elbetra.sweekandroid.eventbus.LoggedOutEvent;
import com.elbetra.sweekandroid.eventbus.NewChapterEvent;
import com.elbetra.sweekandroid.eventbus.RefreshContentEvent;
import com.elbetra.sweekandroid.eventbus.StoryUpdatedEvent;
import com.elbetra.sweekandroid.ui.activities.writing.CreateChapterActivity;
import com.elbetra.sweekandroid.ui.adapter.StoryDashboardRecyclerViewAdapter;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.ui.fragments.writing.service.ChapterSwitchingManager;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.resultEvents.ChapterDeleteResultEvent;
import com.elbetra.sweekandroid.utils.StoryUtils;
import com.elbetra.sweekandroid.utils.WrapContentLinearLayoutManager;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The dashboard of one of the user's stories: a header with the story details and word counts,
 * the list of chapters ({@link StoryDashboardRecyclerViewAdapter}) and a footer that starts a new
 * chapter. The story is read again from the local database whenever a chapter changes.
 */
public class StoryDashboardFragment extends BaseFragment {

    /**
     * Argument key for the incoming story, and also the extra name used when starting the chapter
     * editor.
     */
    private static final String STORY_KEY = "STORY_KEY";

    @BindView(R.id.chapters_list)
    RecyclerView chaptersRecyclerView;
    @BindView(R.id.footer)
    RelativeLayout footer;
    @BindView(R.id.progress_window)
    RelativeLayout progressWindow;

    private Unbinder unbinder;
    /**
     * Facebook callback manager handed to each ChapterSwitchingManager built in showChapters;
     * onActivityResult forwards activity results to it.
     */
    private CallbackManager callbackManager;
    /**
     * Starts as the argument story and is replaced by the database copy after each successful
     * query.
     */
    private Story story;
    private StoryDashboardRecyclerViewAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered only in onDestroy, so events can arrive after the view
        // is destroyed; showChapters and showProgressWindow check their views for null for that
        // reason.
        EventBus.getDefault().register(this);
        callbackManager = CallbackManager.Factory.create();
        if (getArguments() != null) {
            // Without arguments, story stays null and both getStoryFromDb and the footer click do
            // nothing.
            story = (Story) getArguments().getSerializable(STORY_KEY);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.story_dashboard_layout;
    }

    @Override
    protected void viewCreated(View view) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Must run before the layout manager is set, since chaptersRecyclerView is null until
        // ButterKnife fills it.
        unbinder = ButterKnife.bind(this, view);

        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        chaptersRecyclerView.setLayoutManager(layoutManager);

        // The first load happens here rather than in onCreate because it needs the bound list and
        // progress window.
        getStoryFromDb();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.footer)
    void onFooterClick() {
        // With no story there is nothing to attach a new chapter to, so the tap is ignored.
        if (story != null && getContext() != null) {
            Intent intent = new Intent(getContext(), CreateChapterActivity.class);
            // Only the minimal details of the story are sent to the editor, under the same
            // STORY_KEY.
            intent.putExtra(STORY_KEY, StoryUtils.getMinimalDetailsFromStory(story));
            startActivity(intent);
        }
    }

    /**
     * Looks the story up by its server id and device pair and hands the result to
     * queryStoryOpListener; it returns before showing the progress window when story or the local
     * repository is missing, so no spinner is left visible.
     */
    private void getStoryFromDb() {
        if (story == null || getLocalDataRepository() == null) {
            return;
        }
        showProgressWindow(true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("server_id", story.getServerId());
        params.put("device", story.getDevice());
        QueryParam queryParam = new QueryParam(params, RepositoryType.STORY_REPOSITORY_TYPE);
        getLocalDataRepository().makeDbQuery(queryParam, queryStoryOpListener);
    }

    /**
     * Only the first row of a non-empty result is used; an empty or null result keeps the current
     * story and leaves the list as it was, while the progress window is hidden on every outcome.
     */
    private DbOperationListener queryStoryOpListener = new DbOperationListener() {
        @Override
        public void onSuccess(DbOperationResult result) {
            showProgressWindow(false);
            if (result != null && result.getResults() != null && !result.getResults().isEmpty()) {
                story = (Story) result.getResults().get(0);
                showChapters();
            }
        }

        @Override
        public void onFailed() {
            showProgressWindow(false);
        }
    };

    /**
     * Rebuilds the list from scratch: sums words per chapter, then makes a new
     * ChapterSwitchingManager and adapter from the current story, so a reload always shows the
     * latest chapters. A chapter whose published flag equals 1 counts as published; any other
     * value counts as draft.
     */
    private void showChapters() {
        if (chaptersRecyclerView == null || getContext() == null || story == null) {
            return;
        }
        int publishedWords = 0;
        int draftWords = 0;
        if (story.getChapterList() != null) {
            for (Chapter chapter : story.getChapterList()) {
                if (chapter.getIsPublished() == 1) {
                    publishedWords += countWords(chapter.getContent());
                } else {
                    draftWords += countWords(chapter.getContent());
                }
            }
        }

        // Created anew on each rebuild so it holds the story object just read, together with this
        // fragment and the callback manager.
        ChapterSwitchingManager chapterSwitchingManager = new ChapterSwitchingManager(story, getContext(),
                getRetrofitRemoteDataRepository(), getLocalDataRepository(), getToken(), callbackManager, this);
        adapter = new StoryDashboardRecyclerViewAdapter(story, getContext(), getRetrofitRemoteDataRepository(),
                getToken(), publishedWords, draftWords, chapterSwitchingManager);
        chaptersRecyclerView.setAdapter(adapter);
    }

    /**
     * Counts words of HTML content after stripping tags: "<p>One  two</p>" becomes "One  two",
     * which splits on runs of whitespace into 2 words.
     */
    private int countWords(String content) {
        if (content == null) {
            return 0;
        }
        String text = Html.fromHtml(content).toString().trim();
        // Needed because splitting an empty string yields one empty element, which would count as
        // 1 word.
        if (text.isEmpty()) {
            return 0;
        }
        return text.split("\\s+").length;
    }

    private void showProgressWindow(boolean show) {
        if (progressWindow != null) {
            progressWindow.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A new chapter, an updated chapter or story, and a refresh request all trigger the same full
     * reload from the database.
     */
    @Subscribe
    public void onEvent(NewChapterEvent event) {
        getStoryFromDb();
    }

    @Subscribe
    public void onEvent(ChapterUpdatedEvent event) {
        getStoryFromDb();
    }

    @Subscribe
    public void onEvent(StoryUpdatedEvent event) {
        getStoryFromDb();
    }

    @Subscribe
    public void onEvent(RefreshContentEvent event) {
        getStoryFromDb();
    }

    @Subscribe
    public void onEvent(ChapterDeleteResultEvent event) {
        // A failed delete leaves the database unchanged, so no reload is made.
        if (event.isSuccess()) {
            getStoryFromDb();
        }
    }

    @Subscribe
    public void onEvent(LoggedOutEvent event) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets the bound views back to null, which the null checks in showChapters and
        // showProgressWindow rely on.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; events stop arriving only here, not when the
        // view is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
