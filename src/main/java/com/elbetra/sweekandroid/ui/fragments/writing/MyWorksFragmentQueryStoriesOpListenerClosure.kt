/*
 * Fills MyWorksFragment's shared story list from a database query. With results, it replaces the
 * list, refreshes the adapter through the grid's message queue, emits a creation event if a story
 * was just made, then displays the stories. An empty result instead hides the progress window and
 * shows the empty-state layout and bottom text.
 */
package com.elbetra.sweekandroid.ui.fragments.writing

import android.view.View
import com.elbetra.sweekandroid.datamodels.Story
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener
import com.elbetra.sweekandroid.events.range.CreateStoryRangeEvent
import com.elbetra.sweekandroid.utils.logger.SLog

class MyWorksFragmentQueryStoriesOpListenerClosure(private val fragment: MyWorksFragment)  : DbOperationListener<Story> {

    override fun onSuccess(dbOperationResult: DbOperationResult<Story>) {
        if (fragment.view == null) return
        if (dbOperationResult.results.isNotEmpty()) {
            val stories = dbOperationResult.results
            // Clearing before addAll makes the list hold exactly the query's results rather than
            // appending to earlier ones.
            fragment.stories.clear()
            fragment.stories.addAll(stories)
            // The adapter refresh is posted, so it runs after this method returns, while the event
            // and displayStories below run immediately.
            fragment.storiesGridView.post {
                try {
                    if (fragment.storiesAdapter != null) {
                        fragment.storiesAdapter!!.notifyDataSetChanged()
                    }
                } catch (ioobe: IndexOutOfBoundsException) {
                    ioobe.printStackTrace()
                }
            }
            // The event receives the new list size, and the flag is reset so one creation emits
            // only one event.
            if (fragment.newStoryCreated) {
                            CreateStoryRangeEvent(fragment.stories.size)
                        .emitCorrespondingEvent(fragment.context!!, fragment.retrofitRemoteDataRepository, fragment.newStory!!)
                fragment.newStoryCreated = false
            }
            fragment.displayStories()
        } else {
            fragment.showProgressWindow(show = false)
            fragment.emptyStateLayout.visibility = View.VISIBLE
            fragment.bottomText.visibility = View.VISIBLE
        }
    }

    override fun onFailed() {
       SLog.d(javaClass.name, "Query stories op failed")
    }
}
