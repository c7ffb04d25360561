/*
 * Reacts to a database operation on stories for MyWorksFragment: success re-reads stories from the
 * database and checks them, failure displays what the fragment already holds.
 */
package com.elbetra.sweekandroid.ui.fragments.writing

import androidx.recyclerview.widget.RecyclerView
import com.elbetra.sweekandroid.R
import com.elbetra.sweekandroid.datamodels.Story
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener

class MyWorksFragmentOnSuccessfullyRetrievedStoriesClosure(private val fragment: MyWorksFragment): DbOperationListener<Story> {

    override fun onSuccess(dbOperationResult: DbOperationResult<Story>) {
        // Returns early when the fragment has no view, so late callbacks never touch a destroyed
        // UI.
        if (fragment.view == null) return
        fragment.getMyStoriesFromDb(true)
        fragment.checkStories()
    }

    override fun onFailed() {
        if (fragment.view == null) return
        if (fragment.view!!.findViewById<RecyclerView>(R.id.my_works_grid_view) != null) {
            fragment.view!!.findViewById<RecyclerView>(R.id.my_works_grid_view)!!.post { fragment.displayStories() }
        }
    }
}
