/*
 * Checks under Robolectric that the application's startup registers a LocalDataRepository in Koin,
 * that a story inserted through it comes back from a query on its user reference with its fields
 * intact, and that the network repository is registered too. Each insert and query is queued as
 * database work, so each is followed by runQueuedJobs, which drives DatabaseJobIntentService by
 * hand before the next step or assertion. Koin is stopped after every test so its global context
 * does not outlive that test's application.
 */
package com.elbetra.sweekandroid.datasource.local.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datasource.local.generic.DbInsertObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.generic.QueryParam;
import com.elbetra.sweekandroid.datasource.local.generic.RepositoryType;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContextExtKt;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalDataRepositoryTest {

    @After
    public void stopKoin() {
        // Runs after each test even when an assertion failed, so Koin's global state is cleared
        // either way.
        GlobalContextExtKt.stopKoin();
    }

    /**
     * JobScheduler does not run jobs under Robolectric: hand the queued work to the service as the system would,
     * until its queue (at most 100 jobs, some perhaps left by earlier tests) is empty.
     */
    private static void runQueuedJobs() {
        // onHandleWork is called directly because this test shares the service's package.
        DatabaseJobIntentService service = Robolectric.buildService(DatabaseJobIntentService.class).create().get();
        for (int i = 0; i < 100; i++) {
            service.onHandleWork(new Intent());
        }
        // Idles the main looper so work the jobs posted to the main thread runs before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theApplicationStartsKoinAndTheRepositoryStoresAndReadsBackAStory() {
        LocalDataRepository repository = KoinJavaComponent.get(LocalDataRepository.class);
        List<DbOperationResult<Story>> results = new ArrayList<>();
        // Collects every successful result in call order; onFailed adds nothing, so a failed
        // operation shows up as a missing entry in the size check.
        DbOperationListener<Story> listener = new DbOperationListener<Story>() {
            @Override
            public void onFailed() {
            }

            @Override
            public void onSuccess(DbOperationResult<Story> dbOperationResult) {
                results.add(dbOperationResult);
            }
        };

        Story story = Story.createDefaultStory("The Lighthouse", "A keeper's last winter", RuntimeEnvironment.getApplication());
        story.setServerId(7);
        story.setDevice(3L);
        story.setUserRef(42L);
        story.setProfileIdRef(5);
        story.setProfileDevRef(3L);
        repository.makeDbInsert(new DbInsertObj<>(story), listener);
        runQueuedJobs();
        // Queried by the same user reference (42) the story was stored with.
        repository.makeDbQuery(new QueryParam("user_ref", 42L, RepositoryType.STORY_REPOSITORY_TYPE), listener);
        runQueuedJobs();

        // Two results: index 0 from the insert, index 1 from the query, whose list is checked
        // below.
        assertEquals(2, results.size());
        List<Story> found = results.get(1).getResults();
        assertEquals(1, found.size());
        assertEquals(7, found.get(0).getServerId());
        assertEquals(3L, found.get(0).getDevice());
        assertEquals("The Lighthouse", found.get(0).getTitle());
        // Fetching the network repository here only checks that Koin can build it.
        assertNotNull(KoinJavaComponent.get(com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository.class));
    }
}
