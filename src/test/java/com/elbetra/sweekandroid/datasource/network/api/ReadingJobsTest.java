/*
 * Robolectric tests that run the app's reading features against a local HTTP API server started
 * for each test. Every test signs users up through the real sign-up sequence, so the last user
 * signed up is the logged one, and that user's token goes with each request. Writers publish
 * through the same repository calls as the writing screens. Readers then browse, search, read,
 * follow, like and comment, either through repository methods called with the screens' filters and
 * listeners or by driving the screens themselves. Answers arrive on io threads and database work
 * is queued for a job service, so the helpers poll the main looper (waitFor, answer) and run
 * queued jobs by hand (runQueuedJobs) before anything is asserted.
 */
package com.elbetra.sweekandroid.datasource.network.api;

import static com.elbetra.sweekandroid.ui.activities.AccountJobsTest.launch;
import static com.elbetra.sweekandroid.ui.activities.AccountJobsTest.open;
import static com.elbetra.sweekandroid.ui.activities.AccountJobsTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.StartApp;
import com.elbetra.sweekandroid.datamodels.Category;
import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.Comment;
import com.elbetra.sweekandroid.datamodels.LibraryItem;
import com.elbetra.sweekandroid.datamodels.LibraryItemsList;
import com.elbetra.sweekandroid.datamodels.PostResult;
import com.elbetra.sweekandroid.datamodels.PostUserRequestBody;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.StoryInteraction;
import com.elbetra.sweekandroid.datamodels.StoryInteractionList;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;
import com.elbetra.sweekandroid.datamodels.StoryMetadataList;
import com.elbetra.sweekandroid.datamodels.generic.DbObject;
import com.elbetra.sweekandroid.datasource.local.generic.DbInsertObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.local.service.DatabaseJobIntentService;
import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository;
import com.elbetra.sweekandroid.datasource.network.di.RetrofitNetworkModuleKt;
import com.elbetra.sweekandroid.datasource.network.listeners.GetAllStoryMetadatasRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetChapterRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetLibraryRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoryCommentsRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoryInteractionsRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoryMetadataRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoryRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.RequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.ShareRequestListener;
import com.elbetra.sweekandroid.datasource.network.request.objects.GetCommentsResponseObject;
import com.elbetra.sweekandroid.datasource.network.request.objects.ObjectCompositeKey;
import com.elbetra.sweekandroid.datasource.network.request.objects.ShareStoryInteractionObject;
import com.elbetra.sweekandroid.datasource.network.request.objects.StoryInteractionType;
import com.elbetra.sweekandroid.events.path.PathType;
import com.elbetra.sweekandroid.ui.activities.AccountJobsTest;
import com.elbetra.sweekandroid.ui.activities.CategoryStoriesActivity;
import com.elbetra.sweekandroid.ui.activities.FlaggingAndSharingTest;
import com.elbetra.sweekandroid.ui.activities.LauncherScreen;
import com.elbetra.sweekandroid.ui.activities.MainActivity;
import com.elbetra.sweekandroid.ui.activities.profile.ViewProfileActivity;
import com.elbetra.sweekandroid.ui.activities.reading.main.ReadingActivity;
import com.elbetra.sweekandroid.ui.activities.reading.manager.GetChapterListener;
import com.elbetra.sweekandroid.ui.activities.reading.manager.ReadingManager;
import com.elbetra.sweekandroid.ui.activities.reading.reply.RepliesActivity;
import com.elbetra.sweekandroid.ui.activities.reading.tag.TagStoriesActivity;
import com.elbetra.sweekandroid.ui.filtering.FilterActivity;
import com.elbetra.sweekandroid.ui.filtering.FilterByObject;
import com.elbetra.sweekandroid.ui.filtering.FilterObject;
import com.elbetra.sweekandroid.ui.filtering.FilterUtils;
import com.elbetra.sweekandroid.ui.filtering.SearchByObject;
import com.elbetra.sweekandroid.ui.filtering.SortByObject;
import com.elbetra.sweekandroid.ui.fragments.explore.ClassicStoriesTabFragment;
import com.elbetra.sweekandroid.ui.fragments.explore.CompetitionsFragment;
import com.elbetra.sweekandroid.ui.fragments.explore.ExploreFragment;
import com.elbetra.sweekandroid.ui.fragments.explore.FeaturedStoriesTabFragment;
import com.elbetra.sweekandroid.ui.fragments.explore.PopularStoriesFragment;
import com.elbetra.sweekandroid.ui.fragments.explore.TopAuthorsTabFragment;
import com.elbetra.sweekandroid.ui.fragments.login.utils.SweekLoginManager;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginlisteners.SequenceExecutionListener;
import com.elbetra.sweekandroid.ui.fragments.reading.comments.CommentsFragment;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.FieldType;
import com.elbetra.sweekandroid.utils.AuthUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContextExtKt;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import apistub.ApiServer;

/**
 * The reading side of the app against the API stand-in: a writer publishes stories the way the writing screens do,
 * readers browse, search, open, read, follow, like and comment on them through the repository calls, listeners and
 * helpers the screens use; the Explore tabs, a category's filter and a cover's tags through the screens themselves.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingJobsTest {

    /**
     * Outcome recorded by a ShareRequestListener or a sign-up sequence on success; share and
     * signUp compare against it.
     */
    private static final String DONE = "done";

    /**
     * Started anew for each test and stopped after it; its base URL goes into the API URL system
     * property.
     */
    private ApiServer server;
    /**
     * A bare Activity used as the Context for tokens, user data and the listeners.
     */
    private Activity context;
    /**
     * Both repositories come from Koin after the API URL property points at this test's server.
     */
    private RetrofitRemoteDataRepository repository;
    private LocalDataRepository localDataRepository;
    /**
     * Shared instance; token() reads the logged user's token through it.
     */
    private final AuthUtils auth = AuthUtils.Companion.getInstance();

    @Before
    public void startServer() {
        server = ApiServer.start(0);
        // Set before anything asks Koin for a repository.
        System.setProperty(RetrofitNetworkModuleKt.API_URL_SETTING, server.getBaseUrl());
        context = Robolectric.buildActivity(Activity.class).setup().get();
        // the device is on Wi-Fi as AppUtils.haveNetworkConnection sees it (Robolectric's networks have no type name)
        StartApp.connectWifi(context);
        repository = KoinJavaComponent.get(RetrofitRemoteDataRepository.class);
        localDataRepository = KoinJavaComponent.get(LocalDataRepository.class);
    }

    @After
    public void stopServer() throws Exception {
        // Screens opened through the AccountJobsTest helpers are closed before Koin and the server
        // are stopped.
        AccountJobsTest.closeScreens();
        FilterUtils.clearExploreFilter();
        GlobalContextExtKt.stopKoin();
        System.clearProperty(RetrofitNetworkModuleKt.API_URL_SETTING);
        server.stop();
    }

    // ------------------------------------------------------------------ helpers

    /** Runs the main looper until the answer of a request, on its io thread, has come (10 s at most). */
    private static void waitFor(List<Object> outcome) throws InterruptedException {
        // Polls in 20 ms steps for up to 10 seconds, idling the main looper each time so that
        // callbacks posted to it can run. It then requires exactly one outcome, so a request that
        // answered twice, or never, fails here.
        long deadline = System.currentTimeMillis() + 10_000;
        while (outcome.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, outcome.size());
    }

    /** JobScheduler does not run jobs under Robolectric: hands the queued database work to the service. */
    private static void runQueuedJobs() throws Exception {
        // onHandleWork is protected, so it is reached by reflection and called on a service built
        // by Robolectric.
        Method onHandleWork = DatabaseJobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        DatabaseJobIntentService service = Robolectric.buildService(DatabaseJobIntentService.class).create().get();
        for (int i = 0; i < 20; i++) {
            onHandleWork.invoke(service, new Intent());
        }
        // Idled after the work so that any callback the database work posts to the main looper has
        // run by the time this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts a request whose answer goes to a plain RequestListener and returns the answer (fails on an error). */
    @SuppressWarnings("unchecked")
    private static <T> T answer(Consumer<List<Object>> start) throws InterruptedException {
        // The start callback receives the outcome list and must have its listener add exactly one
        // element: the result, or a Throwable on failure.
        List<Object> outcome = new ArrayList<>();
        start.accept(outcome);
        waitFor(outcome);
        // A Throwable outcome is rethrown as an AssertionError with it as the cause. Anything else
        // is returned with an unchecked cast to the type the caller assigns it to, so a wrong type
        // shows up as a ClassCastException at the caller.
        if (outcome.get(0) instanceof Throwable) {
            throw new AssertionError("request failed", (Throwable) outcome.get(0));
        }
        return (T) outcome.get(0);
    }

    /** The listener the screens hand to share operations: DONE on success, the failure's message otherwise. */
    private ShareRequestListener shared(List<Object> outcome) {
        // Each of the three callbacks records a different outcome. share's comparison with DONE
        // therefore fails both on a refused request and on a token refresh, and its message shows
        // which one happened.
        return new ShareRequestListener(repository, context, false) {
            @Override
            public void onRequestSuccess(PostResult result) {
                outcome.add(DONE);
            }

            @Override
            public void onRequestFailure(PostResult result) {
                outcome.add("failed: " + result.getMessage());
            }

            @Override
            public void onReauthorizedRetry() {
                outcome.add("token refreshed");
            }
        };
    }

    /**
     * Fails unless the share listener reported success; a request error already fails inside
     * answer.
     */
    private void share(Consumer<List<Object>> start) throws InterruptedException {
        assertEquals(DONE, answer(start));
    }

    private String token() {
        return auth.getTokenString(context);
    }

    /**
     * Clears the logged user's data first and runs the queued deletion, so the sequence registers
     * a new account rather than acting for the previous user. The manager is told that device
     * registration is complete only after the sequence has started.
     */
    private Object runSequence(Consumer<SequenceExecutionListener> start) throws Exception {
        auth.deleteAllUserData(context, localDataRepository);
        runQueuedJobs();
        List<Object> outcome = new ArrayList<>();
        start.accept(new SequenceExecutionListener() {
            @Override
            public void onExecutionSuccess() {
                outcome.add(DONE);
            }

            @Override
            public void onExecutionError(Object object) {
                outcome.add(object);
            }
        });
        SweekLoginManager.getInstance().notifyDeviceRegistrationComplete();
        waitFor(outcome);
        return outcome.get(0);
    }

    /** Signs a new user up through the app's sign-up sequence; the account comes with its profile. */
    private Profile signUp(String name) throws Exception {
        assertEquals(DONE, runSequence(listener -> SweekLoginManager.getInstance().startSimpleSignUp(
                new WeakReference<Context>(context), repository,
                new PostUserRequestBody(context, name + "@example.org", name, name + "-Secret1"), listener)));
        return auth.getSavedUserProfile(context);
    }

    /** Stores an object in the local database as the writing screens do; its local id becomes its id. */
    private <T extends DbObject> DbOperationResult<T> insertLocally(T object) throws Exception {
        // onFailed adds nothing, so a failed insert shows up as the size assertion below.
        List<DbOperationResult<T>> results = new ArrayList<>();
        localDataRepository.makeDbInsert(new DbInsertObj<>(object), new DbOperationListener<T>() {
            @Override
            public void onSuccess(DbOperationResult<T> result) {
                results.add(result);
            }

            @Override
            public void onFailed() {
            }
        });
        // The insert is only queued; running the jobs carries it out and fires its listener.
        runQueuedJobs();
        assertEquals(1, results.size());
        return results.get(0);
    }

    /**
     * The logged writer creates a story (NewStoryFragment), writes its chapters one below the other
     * (ChapterCreateOperation) and, when asked, publishes the story and those chapters (StoryDetailsFragment).
     * The chapters named in draftChapters are written but stay unpublished.
     */
    private Story writeStory(String title, String description, boolean publish, String[] chapters, String... draftChapters)
            throws Exception {
        Story story = Story.createDefaultStory(title, description, context);
        // The local database id becomes the story's server id before the upload, so the uploaded
        // story and the local copy carry the same id.
        story.setServerId(insertLocally(story).getIntResult());
        share(out -> repository.postStory(token(), Story.createStoryForUpload(story), new Date().getTime(), shared(out)));

        List<Chapter> written = new ArrayList<>();
        List<String> all = new ArrayList<>();
        Collections.addAll(all, chapters);
        Collections.addAll(all, draftChapters);
        // Published chapters come first and drafts after them, in one chain. For example, chapters
        // {"Leaving", "The Pass"} with the draft "Unwritten Ending" give Leaving → The Pass →
        // Unwritten Ending.
        for (String chapterTitle : all) {
            Chapter chapter = Chapter.createDefaultChapter(story, context);
            chapter.setTitle(chapterTitle);
            chapter.setContent("<p>" + chapterTitle + ": once upon a time</p>");
            // The local insert id serves as both the chapter's id and its server id.
            int id = insertLocally(chapter).getIntResult();
            chapter.setId(id);
            chapter.setServerId(id);
            // Each chapter after the first links back to the last one written. That previous
            // chapter is uploaded again with its next reference before the new chapter is posted,
            // and the final chapter keeps no next reference.
            if (!written.isEmpty()) {
                Chapter last = written.get(written.size() - 1);
                last.setNextChapterIdRef(chapter.getServerId());
                last.setNextChapterDeviceRef(chapter.getDevice());
                chapter.setPreviousChapterIdRef(last.getServerId());
                chapter.setPreviousChapterDeviceRef(last.getDevice());
                share(out -> repository.updateChapter(token(), Chapter.createChapterForUpload(last), new Date().getTime(), shared(out)));
            }
            share(out -> repository.postChapter(token(), Chapter.createChapterForUpload(chapter), new Date().getTime(), shared(out)));
            written.add(chapter);
        }
        if (publish) {
            // Only the first chapters.length entries are published; because of the order above,
            // these are the non-draft chapters. The story itself is published after its chapters.
            for (int i = 0; i < chapters.length; i++) {
                Chapter chapter = written.get(i);
                chapter.setIsPublished(1);
                chapter.setModifiedTime(new Date().getTime());
                share(out -> repository.updateChapter(token(), Chapter.createChapterForUpload(chapter), new Date().getTime(), shared(out)));
            }
            story.setIsPublished(1);
            story.setModifiedTime(new Date().getTime());
            share(out -> repository.updateStory(token(), Story.createStoryForUpload(story), new Date().getTime(), shared(out)));
        }
        // The returned story lists every chapter written, drafts included, with the ids and links
        // set above.
        story.setChapters(written);
        return story;
    }

    private Story publishStory(String title, String description, String... chapters) throws Exception {
        return writeStory(title, description, true, chapters);
    }

    /** Likes (or, the second time, unlikes) a story as the cover and reading screens do. */
    private void like(Story story) throws InterruptedException {
        // A LIKE interaction toggles: the same logged user posting it a second time removes the
        // like, as the likers test checks.
        share(out -> repository.postStoryInteractionEvent(token(),
                new ShareStoryInteractionObject(StoryInteractionType.LIKE, story.getServerId(), story.getDevice()), shared(out)));
    }

    private GetAllStoryMetadatasRequestListener metadatas(List<Object> out) {
        // Adds the list on success or the Throwable on failure, which is the form answer expects.
        return new GetAllStoryMetadatasRequestListener() {
            @Override
            public void onRequestSuccess(StoryMetadataList result) {
                out.add(result);
            }

            @Override
            public void onRequestFailed(Throwable throwable) {
                out.add(throwable);
            }
        };
    }

    /**
     * Keeps the order in which the server returned the stories.
     */
    private static List<String> titles(List<StoryMetadata> list) {
        List<String> titles = new ArrayList<>();
        for (StoryMetadata m : list) {
            titles.add(m.getTitle());
        }
        return titles;
    }

    /**
     * The metadata carries the statistics the tests check (likes as NrOfTU, reads, followers) and
     * the author's profile.
     */
    private StoryMetadata metadataOf(Story story) throws InterruptedException {
        return answer(out -> repository.getStoryMetadata(token(), story.getServerId(), story.getDevice(),
                new GetStoryMetadataRequestListener() {
                    @Override
                    public void onRequestSuccess(StoryMetadata result) {
                        out.add(result);
                    }

                    @Override
                    public void onRequestFailed(Throwable throwable) {
                        out.add(throwable);
                    }
                }));
    }

    // ------------------------------------------------------------------ discover

    @Test
    public void thePopularTabListsPublishedStoriesMostLikedFirstPageByPage() throws Exception {
        // Expected order by likes: The Orchard 2 (writer and reader), The Lighthouse 1, The
        // Harbour 0. The unpublished draft must not appear at all.
        signUp("writer");
        Story harbour = publishStory("The Harbour", "Boats at dawn", "Arrival");
        Story lighthouse = publishStory("The Lighthouse", "A keeper's last winter", "Storm");
        Story orchard = publishStory("The Orchard", "Apples and secrets", "Harvest");
        writeStory("Unfinished Draft", "Not ready", false, new String[]{"Notes"});
        like(orchard);
        // Likes after this line are the reader's, since the last signUp is the logged user.
        signUp("reader");
        like(lighthouse);
        like(orchard);

        // as PopularStoriesFragment builds its filter: no featured, no classics, without category 18, most liked first
        FilterObject filterObject = new FilterObject();
        FilterByObject filterByObject = new FilterByObject();
        // Pages of two: offset 0 gives the two most liked stories, offset 2 the one that remains.
        filterObject.setLimit(2);
        filterObject.setOffset(0);
        filterByObject.setIsFeatured(0);
        filterByObject.setIsClassic(0);
        filterByObject.setExcludedCategoryRef(18);
        filterByObject.setExcludedExtraCategoryRef(18);
        filterObject.setFilterByObject(filterByObject);
        filterObject.setSortByObject(new SortByObject(SortByObject.SortParam.NR_OF_LIKES, SortByObject.SortOrder.DESC));
        // The logged reader's reading language is passed in the same way the screens pass it.
        String readingLanguage = auth.getLoggedUserReadingLanguage(context);

        StoryMetadataList firstPage = answer(out -> repository.getStoryMetadatas(token(), readingLanguage, filterObject,
                metadatas(out), false, true));
        // The same filter object is reused, with only the offset moved to the next page.
        filterObject.setOffset(2);
        StoryMetadataList secondPage = answer(out -> repository.getStoryMetadatas(token(), readingLanguage, filterObject,
                metadatas(out), false, true));

        assertEquals(List.of("The Orchard", "The Lighthouse"), titles(firstPage));
        // getNrOfTU counts the likes: two for The Orchard.
        assertEquals(2, firstPage.get(0).getStatistics().getNrOfTU());
        assertEquals(List.of("The Harbour"), titles(secondPage));
        assertEquals("writer", firstPage.get(0).getProfile().getUsername());
        // Integer.valueOf boxes the id so that both sides compare as Integer objects.
        assertEquals(Integer.valueOf(harbour.getServerId()), secondPage.get(0).getServerId());
    }

    @Test
    public void theFeaturedCompetitionsClassicsAndTopAuthorsTabsListTheStoriesMarkedForThem() throws Exception {
        // The laureate writes all four stories; the tab assertions below require each tab to show
        // exactly one of them.
        Profile laureate = signUp("laureate");
        publishStory("Collected Letters", "A famous writer's letters", "Dear friend");
        Story featured = publishStory("Harbour Lights", "Picked by the editors", "Dusk");
        Story entry = publishStory("The Contest Entry", "Written for a competition", "Deadline");
        Story classic = publishStory("Old Ballads", "Songs from long ago", "Verse");
        // as the server's editors mark them (the stand-in lets the owner's token change any field)
        edit(ShareAPIType.UPDATE_STORY, featured.getServerId(), featured.getDevice(), "featured", 1);
        edit(ShareAPIType.UPDATE_STORY, entry.getServerId(), entry.getDevice(), "featured", 2);
        edit(ShareAPIType.UPDATE_STORY, classic.getServerId(), classic.getDevice(), "is_classic", 1);
        edit(ShareAPIType.UPDATE_PROFILE, laureate.getServerId(), laureate.getDevice(), "famous", 1);
        // The newcomer's story, whose author is not marked famous, must appear in none of the four
        // tabs checked.
        signUp("newcomer");
        publishStory("First Steps", "A newcomer's story", "One");

        // The app is opened as the newcomer, the last user signed up.
        MainActivity main = openTheApp().get();

        assertEquals(List.of("Harbour Lights"), shownTitles(exploreTab(main, R.string.featured, FeaturedStoriesTabFragment.class)));
        assertEquals(List.of("The Contest Entry"), shownTitles(exploreTab(main, R.string.competitions, CompetitionsFragment.class)));
        assertEquals(List.of("Old Ballads"), shownTitles(exploreTab(main, R.string.classics, ClassicStoriesTabFragment.class)));
        assertEquals(List.of("Collected Letters"), shownTitles(exploreTab(main, R.string.top_authors, TopAuthorsTabFragment.class)));
    }

    /** Sets one field of the logged user's story or profile over the stand-in's HTTP API. */
    private void edit(ShareAPIType update, long id, long device, String field, int value) throws Exception {
        // Posts to v2/share/<share API id>/<current time in ms> with the logged user's token.
        // Example: UPDATE_STORY with id 3, device 1, field featured and value 2 sends
        // {"id":3,"device":1,"featured":2}. Any status other than 200 fails the test.
        HttpURLConnection http = (HttpURLConnection) new URL(server.getBaseUrl() + "v2/share/" + update.getShareApiId() + "/"
                + new Date().getTime()).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Authorization", token());
        http.setRequestProperty("Content-Type", "application/json");
        http.getOutputStream().write(String.format("{\"id\":%d,\"device\":%d,\"%s\":%d}", id, device, field, value)
                .getBytes(StandardCharsets.UTF_8));
        assertEquals(200, http.getResponseCode());
    }

    /** The logged user starts the app: LauncherScreen (which asks for the fully supported languages) opens the main screen. */
    private ActivityController<MainActivity> openTheApp() throws Exception {
        StartApp.prepareDevice();
        // The launcher is built and opened first; the MainActivity it starts is then launched from
        // its controller.
        return launch(MainActivity.class, open(Robolectric.buildActivity(LauncherScreen.class).setup()));
    }

    /** Taps the Explore tab of that title; its list once it shows stories. */
    private static RecyclerView exploreTab(MainActivity main, int title, Class<? extends Fragment> page) throws Exception {
        // The tab strip is the first child of the sliding tab layout; the tab whose text matches
        // the title is clicked.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tab)).getChildAt(0);
        withText(tabs, main.getString(title)).performClick();
        Fragment explore = main.getSupportFragmentManager().findFragmentByTag(ExploreFragment.getFragmentTag());
        RecyclerView[] list = new RecyclerView[1];
        // The page fragments are children of ExploreFragment and may not have views yet. The
        // search is therefore repeated, for up to 10 seconds, until the page's list exists and
        // shows at least one title; the one-element array lets the lambda hand back the result.
        StartApp.runUntil(() -> {
            for (Fragment fragment : explore.getChildFragmentManager().getFragments()) {
                if (page.isInstance(fragment) && fragment.getView() != null) {
                    list[0] = fragment.getView().findViewById(R.id.popular_stories_grid_view);
                }
            }
            return list[0] != null && !shownTitles(list[0]).isEmpty();
        }, 10_000);
        assertNotNull(page.getSimpleName() + " is shown", list[0]);
        return list[0];
    }

    @Test
    public void aTagOnACoverOpensTheStoriesWithThatTag() throws Exception {
        signUp("sailor");
        Story voyage = publishStory("The Long Voyage", "Months on the water", "Departure");
        // Tags are set on the local objects and then uploaded by updateStory in the loop below.
        voyage.setTagList(List.of("adventure", "sea"));
        Story tides = publishStory("Tides", "A fisherman's life", "Dawn");
        tides.setTagList(List.of("sea"));
        Story trees = publishStory("Sea of Trees", "A forest story", "Roots"); // the word in its title, not in its tags
        trees.setTagList(List.of("forest"));
        for (Story story : List.of(voyage, tides, trees)) {
            share(out -> repository.updateStory(token(), Story.createStoryForUpload(story), new Date().getTime(), shared(out)));
        }

        // Popular → the story's cover → its tag "sea"
        ActivityController<MainActivity> main = openTheApp();
        RecyclerView popular = exploreTab(main.get(), R.string.popular, PopularStoriesFragment.class);
        withText(popular, "The Long Voyage").performClick();
        // Tapping the story starts a ReadingActivity, which is launched here from the main
        // screen's controller.
        ActivityController<ReadingActivity> cover = launch(ReadingActivity.class, main);
        ViewGroup tags = cover.get().findViewById(R.id.tagsContainer);
        // The tag views appear only after the cover has loaded the story, so the test waits for
        // them.
        StartApp.runUntil(() -> tags.findViewById(R.id.tags_container) != null, 10_000);
        ViewGroup shownTags = tags.findViewById(R.id.tags_container);
        // Each tag row whose name is exactly sea is tapped; The Long Voyage carries adventure and
        // sea.
        for (int i = 0; i < shownTags.getChildCount(); i++) {
            if (((TextView) shownTags.getChildAt(i).findViewById(R.id.tagNameTextView)).getText().toString().equals("sea")) {
                shownTags.getChildAt(i).performClick();
            }
        }
        ActivityController<TagStoriesActivity> tagScreen = launch(TagStoriesActivity.class, cover);
        RecyclerView list = tagScreen.get().findViewById(R.id.popular_stories_grid_view);
        // Two stories carry the tag sea. Sea of Trees has the word only in its title, so a count
        // of two also shows that tag matching ignores titles.
        StartApp.runUntil(() -> shownTitles(list).size() == 2, 10_000);

        assertEquals("sea", tagScreen.get().getSupportActionBar().getTitle().toString());
        // Compared as sets because the order is not part of the check.
        assertEquals(Set.of("The Long Voyage", "Tides"), Set.copyOf(shownTitles(list)));
    }

    @Test
    public void aCategoryListsItsStoriesAndTheFilterKeepsTheFinishedOne() throws Exception {
        signUp("bard");
        Story finished = publishStory("Dragon Spring", "A hatchling's first year", "Egg");
        // Marked finished locally; the loop below uploads this together with the category.
        finished.setIsFinished(1);
        Story ongoing = publishStory("Wizard Winter", "An apprentice's first frost", "Snow");
        for (Story story : List.of(finished, ongoing)) {
            story.setCategoryRef(Category.FANTASY_CATEGORY_ID);
            share(out -> repository.updateStory(token(), Story.createStoryForUpload(story), new Date().getTime(), shared(out)));
        }
        // A third story without the fantasy category, which the category list must leave out.
        publishStory("Plain Tuesday", "Nothing magic", "Morning");

        // the categories tab's "see all" opens the category's stories
        Intent intent = new Intent(context, CategoryStoriesActivity.class);
        intent.putExtra(CategoryStoriesActivity.CATEGORY_ID_KEY, Category.FANTASY_CATEGORY_ID);
        ActivityController<CategoryStoriesActivity> screen = open(Robolectric.buildActivity(CategoryStoriesActivity.class, intent).setup());
        RecyclerView list = screen.get().findViewById(R.id.popular_stories_grid_view);
        StartApp.runUntil(() -> shownTitles(list).size() == 2, 10_000);
        assertEquals(Set.of("Dragon Spring", "Wizard Winter"), Set.copyOf(shownTitles(list)));

        // its filter menu → Status → Completed → Done
        screen.get().findViewById(R.id.menu_filter).performClick();
        ActivityController<FilterActivity> filter = launch(FilterActivity.class, screen);
        ViewGroup fields = filter.get().findViewById(R.id.filter_container);
        // The status field is the row whose selected_value text equals the FILTER_STATUS name.
        for (int i = 0; i < fields.getChildCount(); i++) {
            TextView field = fields.getChildAt(i).findViewById(R.id.selected_value);
            if (field.getText().toString().equals(context.getString(FieldType.FILTER_STATUS.getNameResId()))) {
                fields.getChildAt(i).performClick();
            }
        }
        PopupMenu statuses = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < statuses.getMenu().size(); i++) {
            if (statuses.getMenu().getItem(i).getTitle().toString().equals(context.getString(R.string.completed))) {
                // The item is chosen through the listener that Robolectric's popup shadow keeps,
                // as a tap on the menu item would choose it.
                shadowOf(statuses).getOnMenuItemClickListener().onMenuItemClick(statuses.getMenu().getItem(i));
            }
        }
        filter.get().findViewById(R.id.save_button).performClick();
        // Saving finishes the filter screen. Its controller is then taken through pause, stop and
        // destroy by hand, because finish alone does not drive those steps under Robolectric.
        assertTrue(filter.get().isFinishing());
        filter.pause().stop().destroy();

        // Only Dragon Spring is finished, so the list narrows from two stories to one.
        StartApp.runUntil(() -> shownTitles(list).size() == 1, 10_000);
        assertEquals(List.of("Dragon Spring"), shownTitles(list));
    }

    /** The titles a story list shows. */
    private static List<String> shownTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Counts only the rows the RecyclerView has laid out as children, not the adapter's whole
        // list; rows without a story title view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.storyNameTextView);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void searchFindsStoriesByAWordOfTheirTitleOrByTheirAuthor() throws Exception {
        // novelist writes two stories and poet one; the search runs as searcher, who wrote none.
        signUp("novelist");
        publishStory("Winter in Oslo", "Snow and trams", "One");
        publishStory("Summer Rain", "A wet holiday", "One");
        signUp("poet");
        publishStory("Odes to Winter", "Cold verses", "One");
        signUp("searcher");

        // winter is typed in lower case yet must match Winter in Oslo and Odes to Winter. novelist
        // must match both of that author's stories by username.
        List<String> byWord = titles(search("winter"));
        List<String> byAuthor = titles(search("novelist"));

        assertEquals(2, byWord.size());
        assertTrue(byWord.containsAll(List.of("Winter in Oslo", "Odes to Winter")));
        assertEquals(2, byAuthor.size());
        assertTrue(byAuthor.containsAll(List.of("Winter in Oslo", "Summer Rain")));
        // A phrase that matches nothing gives an empty list, not an error.
        assertTrue(search("nothing like this").isEmpty());
    }

    /** As SearchResultsFragment searches a keyword: title, description, author and tags, most liked first. */
    private StoryMetadataList search(String keyword) throws InterruptedException {
        // First page of ten, most liked first, searched in the language FilterUtils has selected.
        FilterObject filterObject = new FilterObject();
        filterObject.setLimit(10);
        filterObject.setOffset(0);
        filterObject.setSearchByObject(new SearchByObject(keyword), false);
        filterObject.setSortByObject(new SortByObject(SortByObject.SortParam.NR_OF_LIKES, SortByObject.SortOrder.DESC));
        return answer(out -> repository.getStoryMetadatasForLanguage(token(), filterObject, metadatas(out), false,
                FilterUtils.getSelectedSearchLanguageCode()));
    }

    // ------------------------------------------------------------------ cover and reading

    @Test
    public void aReaderOpensTheCoverThenReadsThePublishedChaptersInOrder() throws Exception {
        signUp("author");
        // Two published chapters and one draft; the reader must get only the two published ones.
        Story published = writeStory("The Long Road", "Three friends walk north", true,
                new String[]{"Leaving", "The Pass"}, "Unwritten Ending");
        signUp("reader");

        // the cover (StoryCoverFragment.requestStory / requestStoryMetadata)
        Story story = answer(out -> repository.getStory(false, token(), published.getServerId(), published.getDevice(),
                new GetStoryRequestListener() {
                    @Override
                    public void onRequestSuccess(Story result) {
                        out.add(result);
                    }

                    @Override
                    public void onRequestFailed(Throwable throwable) {
                        out.add(throwable);
                    }
                }));
        story.refreshChapterList();
        StoryMetadata metadata = metadataOf(published);
        assertEquals("The Long Road", story.getTitle());
        assertEquals("Three friends walk north", story.getDescription());
        assertEquals("author", metadata.getProfile().getUsername());
        assertEquals(2, story.getChapterList().size());

        // the cover keeps the story with its chapters; reading takes them in their order (ReadingManager) from there
        localDataRepository.makeDbInsert(new DbInsertObj<>(story), null);
        runQueuedJobs();
        ReadingManager readingManager = new ReadingManager(story, repository, localDataRepository, token());
        assertEquals(2, readingManager.getNrOfChapters());
        assertEquals("Leaving", readingManager.getTitleForPosition(0));
        assertEquals("The Pass", readingManager.getTitleForPosition(1));
        ObjectCompositeKey first = readingManager.getChapterKeyForPosition(0);
        List<Object> kept = new ArrayList<>();
        // Position 0 is Leaving, so the stored text must be that chapter's content as the author
        // wrote it.
        ReadingManager.getChapterFromDb(localDataRepository, first.getId(), first.getDevice(), new GetChapterListener() {
            @Override
            public void onChapterRetrievedSuccess(Chapter chapter) {
                kept.add(chapter.getContent());
            }

            @Override
            public void onError() {
                kept.add("error");
            }
        });
        // The read is queued like the insert, so the jobs run before the test waits for the
        // listener.
        runQueuedJobs();
        waitFor(kept);
        assertEquals("<p>Leaving: once upon a time</p>", kept.get(0));

        // a chapter's text fetched by its key (GetChapterRequest)
        ObjectCompositeKey second = readingManager.getChapterKeyForPosition(1);
        Chapter chapter = answer(out -> repository.getChapter(false, token(), second.getId(), second.getDevice(),
                new GetChapterRequestListener() {
                    @Override
                    public void onRequestSuccess(Chapter result) {
                        out.add(result);
                    }

                    @Override
                    public void onRequestFailed(Throwable throwable) {
                        out.add(throwable);
                    }
                }));
        assertEquals("<p>The Pass: once upon a time</p>", chapter.getContent());

        // a chapter read is counted on the server (ReadingManager.incrementReadsOnServer)
        share(out -> repository.postStoryInteractionEvent(token(),
                new ShareStoryInteractionObject(StoryInteractionType.READ, story.getServerId(), story.getDevice()), shared(out)));
        assertEquals(1, metadataOf(published).getStatistics().getNrOfReads());
    }

    @Test
    public void aChapterBeingReadStaysOpenWhenThePhoneIsTurned() throws Exception {
        signUp("navigator");
        publishStory("Star Charts", "Finding the way", "North");

        ActivityController<MainActivity> main = openTheApp();
        withText(exploreTab(main.get(), R.string.popular, PopularStoriesFragment.class), "Star Charts").performClick();
        ActivityController<ReadingActivity> cover = launch(ReadingActivity.class, main);
        View read = cover.get().findViewById(R.id.readStoryLayout);
        StartApp.runUntil(() -> {
            read.performClick(); // opens the chapters once the cover has them
            return shadowOf(cover.get()).peekNextStartedActivity() != null;
        }, 10_000);
        // The chapters' ReadingActivity is launched from the cover's controller; North, the only
        // chapter, shows once the pages have been built from the database.
        ActivityController<ReadingActivity> reading = launch(ReadingActivity.class, cover);
        StartApp.runUntil(() -> withText(reading.get().getWindow().getDecorView(), "North") != null, 10_000);

        // recreate goes through the saved-state path of ReadingActivity.onCreate, where the
        // pager's state is dropped and the chapters are loaded again; the chapter must show again
        // afterwards.
        reading.recreate();
        StartApp.runUntil(() -> withText(reading.get().getWindow().getDecorView(), "North") != null, 10_000);
        assertNotNull(withText(reading.get().getWindow().getDecorView(), "North"));
    }

    // ------------------------------------------------------------------ library

    @Test
    public void aFollowedStoryIsInMyLibraryWithMyReadingPlaceUntilRemoved() throws Exception {
        signUp("storyteller");
        // Platform and Border are the story's two chapters; Border, at position 1, becomes the
        // reading place.
        Story story = publishStory("Night Train", "Somewhere east", "Platform", "Border");
        Profile reader = signUp("follower");
        long userId = auth.getLoggedUserId(context);

        // follow from the cover (StoryCoverFragment.followStory), then the reading place (ReadingManager.updateLibraryEntry)
        share(out -> repository.addStoryToLibrary(token(),
                new LibraryItem(userId, story.getServerId(), story.getDevice(), null), new Date().getTime(), shared(out)));
        // A second item for the same story carries the reading place: chapter Border by server id
        // and device, at position 1. Its fresh modified time is also sent as the update's
        // timestamp.
        LibraryItem place = new LibraryItem(userId, story.getServerId(), story.getDevice(), null);
        Chapter border = story.getChapterList().get(1);
        place.setRpChapterId(border.getServerId());
        place.setRpChapterDevice(border.getDevice());
        place.setRpChapterPosition(1);
        place.setModifiedTime(new Date().getTime());
        share(out -> repository.updateLibraryItem(token(), place, place.getModifiedTime(), shared(out)));

        LibraryItemsList library = myLibrary();
        assertEquals(1, library.size());
        assertEquals("Night Train", library.get(0).getStory().getTitle());
        assertEquals(border.getServerId(), library.get(0).getRpChapterId());
        assertEquals(Integer.valueOf(1), library.get(0).getRpChapterPosition());
        // Following also shows in the story's metadata as one follower.
        assertEquals(1, metadataOf(story).getStatistics().getNrOfFollowers());
        assertTrue(followedOnServer(story, reader));

        // Removal is sent with a new LibraryItem for the same user and story. It must empty the
        // library and end the follow that the cover checks.
        share(out -> repository.removeStoryFromLibrary(token(),
                new LibraryItem(userId, story.getServerId(), story.getDevice(), null), new Date().getTime(), shared(out)));
        assertTrue(myLibrary().isEmpty());
        assertFalse(followedOnServer(story, reader));
    }

    /** As MyLibraryFragment asks for its first page, last changed first. */
    private LibraryItemsList myLibrary() throws InterruptedException {
        // First page of ten, most recently changed first.
        FilterObject filterObject = new FilterObject();
        filterObject.setLimit(10);
        filterObject.setOffset(0);
        filterObject.setSortByObject(new SortByObject(SortByObject.SortParam.MODIFIED_TIME, SortByObject.SortOrder.DESC));
        // A failure or a token refresh is added as an AssertionError, which answer then rethrows
        // as the cause of its own failure.
        return answer(out -> repository.getLibrary(token(), filterObject, new GetLibraryRequestListener(repository, context, false) {
            @Override
            public void onRequestSuccess(LibraryItemsList result) {
                out.add(result);
            }

            @Override
            public void onRequestFailure(PostResult postResult) {
                out.add(new AssertionError(postResult.getMessage()));
            }

            @Override
            public void onReauthorizedRetry() {
                out.add(new AssertionError("token refreshed"));
            }
        }));
    }

    /** The cover's check whether the logged profile follows the story (StoryCoverFragment.onCreateView). */
    private boolean followedOnServer(Story story, Profile profile) throws InterruptedException {
        // True when any FOLLOW entry filtered to this profile names the profile's server id as its
        // first profile.
        return interactionProfiles(StoryInteractionType.FOLLOW, story, profile).contains(profile.getServerId());
    }

    // ------------------------------------------------------------------ likes and comments

    @Test
    public void likersAreListedLatestFirstAndAnUnlikeTakesTheReaderOff() throws Exception {
        signUp("painter");
        Story story = publishStory("Colours", "A painter's year", "Blue");
        Profile first = signUp("ann");
        // Each like is posted as the user signed up just before it: ann first, then ben.
        like(story);
        Profile second = signUp("ben");
        like(story);

        // Latest first means ben comes before ann, with two likes counted.
        assertEquals(List.of(second.getServerId(), first.getServerId()),
                interactionProfiles(StoryInteractionType.LIKE, story, null));
        assertEquals(2, metadataOf(story).getStatistics().getNrOfTU());

        like(story); // ben taps the thumb again
        // ben, still the logged user, has toggled his like off, which leaves only ann and a count
        // of one.
        assertEquals(List.of(first.getServerId()), interactionProfiles(StoryInteractionType.LIKE, story, null));
        assertEquals(1, metadataOf(story).getStatistics().getNrOfTU());
    }

    /**
     * The profiles ProfileListFragment shows for an interaction with the story (the first profile of each entry,
     * latest first); with a profile given, only that profile's entries, as the cover asks.
     */
    private List<Integer> interactionProfiles(StoryInteractionType type, Story story, Profile only) throws InterruptedException {
        FilterObject filterObject = new FilterObject();
        FilterByObject filterByObject = new FilterByObject();
        // Filtered by interaction type and story, and, when a profile is given, by that profile's
        // id and device as well; sorted by interaction time, newest first.
        filterByObject.setInteractionType(type.getInteractionType());
        filterByObject.setStoryId(story.getServerId());
        filterByObject.setStoryDevice(story.getDevice());
        if (only != null) {
            filterByObject.setProfilesId(only.getServerId());
            filterByObject.setProfilesDevice(only.getDevice());
        }
        filterObject.setLimit(10);
        filterObject.setOffset(0);
        filterObject.setFilterByObject(filterByObject);
        filterObject.setSortByObject(new SortByObject(SortByObject.SortParam.STORY_INTERACTION_TIME, SortByObject.SortOrder.DESC));
        StoryInteractionList list = answer(out -> repository.getStoryInteractions(token(), filterObject,
                new GetStoryInteractionsRequestListener() {
                    @Override
                    public void onRequestSuccess(StoryInteractionList result) {
                        out.add(result);
                    }

                    @Override
                    public void onRequestFailed(Throwable throwable) {
                        out.add(throwable);
                    }
                }));
        List<Integer> ids = new ArrayList<>();
        // Entries without profiles are skipped, so the result can be shorter than the list.
        for (StoryInteraction item : list) {
            if (item.getProfiles() != null && !item.getProfiles().isEmpty()) {
                ids.add(item.getProfiles().get(0).getServerId());
            }
        }
        return ids;
    }

    @Test
    public void aJustPostedCommentIsRepliedToTwice() throws Exception {
        signUp("essayist");
        Story story = publishStory("On Walking", "Notes from the road", "Shoes");
        // critic, the last user signed up, writes the comment and both replies.
        signUp("critic");

        // the cover's comments button: the story's comments in CommentsFragment (StoryCoverFragment.getCommentsForStory)
        FragmentActivity cover = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GetCommentsResponseObject comments = commentsOf(story);
        CommentsFragment commentsScreen = CommentsFragment.newInstance(comments.getComments(), story.getServerId(),
                story.getDevice(), story.getUserRef(), PathType.STORY_COVER_PATH);
        commentsScreen.show(cover.getSupportFragmentManager(), CommentsFragment.class.getName());
        // Idling the main looper lets the dialog fragment create its view before getView is
        // called.
        shadowOf(Looper.getMainLooper()).idle();
        View commentsView = commentsScreen.getView();
        type(commentsView, "Lovely rhythm");
        // The reply button appears once the posted comment's row is shown.
        StartApp.runUntil(() -> commentsView.findViewById(R.id.reply_comment) != null, 10_000);

        // the comment's reply button opens RepliesActivity; two replies are sent through its field and button
        commentsView.findViewById(R.id.reply_comment).performClick();
        // The intent started by the reply button must name RepliesActivity; that activity is then
        // built with the intent.
        Intent repliesIntent = shadowOf(cover).getNextStartedActivity();
        assertEquals(RepliesActivity.class.getName(), repliesIntent.getComponent().getClassName());
        RepliesActivity replies = Robolectric.buildActivity(RepliesActivity.class, repliesIntent).setup().get();
        RecyclerView repliesList = replies.findViewById(R.id.replies_rv);
        for (String reply : new String[]{"Thank you!", "Come again"}) {
            // Each reply waits for the adapter count to grow past its value before the send, so
            // the second reply is typed only after the first is listed.
            int before = repliesList.getAdapter().getItemCount();
            type(replies.getWindow().getDecorView(), reply);
            StartApp.runUntil(() -> repliesList.getAdapter().getItemCount() > before, 10_000);
        }

        assertEquals(2, repliesList.getAdapter().getItemCount());
        // Both the replies screen title and the comment's row on the comments screen must report
        // the two replies.
        assertEquals(replies.getString(R.string.more_replies, 2), replies.getSupportActionBar().getTitle().toString());
        TextView viewReplies = commentsView.findViewById(R.id.view_replies);
        assertEquals(replies.getString(R.string.view_previous_replies, 2), viewReplies.getText().toString());

        // a comment that quotes markup shows as it was typed, its line break kept
        View commentsList = commentsView.findViewById(R.id.comments_rv);
        // The text holds markup and a newline; it must be shown exactly as typed, not rendered,
        // with the newline kept.
        type(commentsView, "Write <i>Title</i> for italics\nlike this");
        StartApp.runUntil(() -> withText(commentsList, "Write <i>Title</i> for italics\nlike this") != null, 10_000);
        assertNotNull(withText(commentsList, "Write <i>Title</i> for italics\nlike this"));
    }

    @Test
    public void aReplyGoesToItsCommentAfterAnotherCommentsRepliesWereOpenedOverIt() throws Exception {
        // The diarist comments on and replies to their own story, all as the one logged user.
        signUp("diarist");
        Story story = publishStory("Daybook", "A year of entries", "January");
        ActivityController<MainActivity> main = openTheApp();

        // the cover's comments: a comment, its replies screen and a first reply
        View comments = FlaggingAndSharingTest.comments(FlaggingAndSharingTest.cover(main.get(), story));
        type(comments, "First thoughts");
        StartApp.runUntil(() -> comments.findViewById(R.id.reply_comment) != null, 10_000);
        comments.findViewById(R.id.reply_comment).performClick();
        ActivityController<RepliesActivity> firstReplies = launch(RepliesActivity.class, null);
        RecyclerView firstList = firstReplies.get().findViewById(R.id.replies_rv);
        type(firstReplies.get().getWindow().getDecorView(), "Agreed");
        // One reply is listed on the first replies screen.
        StartApp.runUntil(() -> firstList.getChildCount() == 1, 10_000);

        // the reply's author → their profile → the story → its comments: a second comment's replies open over the first
        firstList.getChildAt(0).findViewById(R.id.fullname_text_view).performClick();
        ActivityController<ViewProfileActivity> profile = launch(ViewProfileActivity.class, null);
        RecyclerView stories = profile.get().findViewById(R.id.similar_stories_rv);
        StartApp.runUntil(() -> withText(stories, "Daybook") != null, 10_000);
        withText(stories, "Daybook").performClick();
        View moreComments = FlaggingAndSharingTest.comments(FlaggingAndSharingTest.cover(profile.get(), story));
        type(moreComments, "Second thoughts");
        RecyclerView commentRows = moreComments.findViewById(R.id.comments_rv);
        // Waits until the new comment is listed next to the first one, two rows in all.
        StartApp.runUntil(() -> withText(commentRows, "Second thoughts") != null && commentRows.getChildCount() == 2, 10_000);
        // Only the row showing Second thoughts has its reply button tapped, which opens a second
        // replies screen over the first.
        for (int i = 0; i < commentRows.getChildCount(); i++) {
            if (withText(commentRows.getChildAt(i), "Second thoughts") != null) {
                commentRows.getChildAt(i).findViewById(R.id.reply_comment).performClick();
            }
        }
        ActivityController<RepliesActivity> secondReplies = launch(RepliesActivity.class, null);
        // The second replies screen is left by back and destroyed without a reply, returning to
        // the first one.
        secondReplies.get().onBackPressed();
        secondReplies.pause().stop().destroy();

        // back on the first replies screen, a second reply
        type(firstReplies.get().getWindow().getDecorView(), "Still agreed");
        StartApp.runUntil(() -> firstList.getChildCount() == 2, 10_000);
        GetCommentsResponseObject onServer = commentsOf(story);
        for (Comment comment : onServer.getComments()) {
            // On the server First thoughts must have both replies and Second thoughts none, which
            // shows the later reply went to the comment its screen was opened for. The comment
            // text serves as the failure message.
            assertEquals(comment.getComment(), comment.getComment().equals("First thoughts") ? 2 : 0, comment.getReplies().size());
        }
    }

    /** The story's comments, each with its replies, as the server lists them. */
    private GetCommentsResponseObject commentsOf(Story story) throws Exception {
        return answer(out -> repository.getStoryComments(token(), story.getServerId(),
                story.getDevice(), new GetStoryCommentsRequestListener() {
                    @Override
                    public void onRequestSuccess(GetCommentsResponseObject result) {
                        out.add(result);
                    }

                    @Override
                    public void onRequestFailed(Throwable throwable) {
                        out.add(throwable);
                    }
                }));
    }

    /** Types the text into the screen's comment field and presses its send button. */
    private void type(View screen, String text) {
        ((EditText) screen.findViewById(R.id.add_comment_edit_text)).setText(text);
        // The field and the send button are looked up under the given view, so the same helper
        // works for the comments dialog and for the replies screen.
        screen.findViewById(R.id.send_button).performClick();
    }
}
