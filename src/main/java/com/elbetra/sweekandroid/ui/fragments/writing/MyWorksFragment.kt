/*
 * Shows the signed-in user's own stories in a list, fetching them from the server when online and
 * from the local database otherwise. onCreateView binds the views, registers with EventBus and the
 * Facebook login callback, then checkAccessTokenValid decides whether a token must be obtained
 * first (by Facebook re-login, a token request, or a refresh-token request) before loadItems runs.
 * Server results are handed to the local store for insert, and checkStories deletes local stories
 * the server no longer lists. The shared stories list is what the adapter renders, and EventBus
 * events for new stories, refreshes, comment counts, comment screens and dashboard opening either
 * re-query the database or change that list in place.
 */
package com.elbetra.sweekandroid.ui.fragments.writing

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import com.elbetra.sweekandroid.R
import com.elbetra.sweekandroid.datamodels.PostResult
import com.elbetra.sweekandroid.datamodels.Story
import com.elbetra.sweekandroid.datamodels.StoryList
import com.elbetra.sweekandroid.datamodels.TokenResponseObj
import com.elbetra.sweekandroid.datasource.local.generic.DbDeleteObj
import com.elbetra.sweekandroid.datasource.local.generic.DbInsertObj
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult
import com.elbetra.sweekandroid.datasource.local.generic.QueryParam
import com.elbetra.sweekandroid.datasource.local.generic.RepositoryType
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoriesRequestListener
import com.elbetra.sweekandroid.datasource.network.listeners.TokenRequestListener
import com.elbetra.sweekandroid.eventbus.CommentsStatsUpdatedEvent
import com.elbetra.sweekandroid.eventbus.NewStoryEvent
import com.elbetra.sweekandroid.eventbus.OpenStoryDashboardEvent
import com.elbetra.sweekandroid.eventbus.RefreshContentEvent
import com.elbetra.sweekandroid.eventbus.ShowStoryCommentsEvent
import com.elbetra.sweekandroid.ui.activities.writing.CreateStoryActivity
import com.elbetra.sweekandroid.ui.activities.writing.StoryDashboardActivity
import com.elbetra.sweekandroid.ui.adapter.MyWorksGridAdapter
import com.elbetra.sweekandroid.ui.drawer.NavigationItem
import com.elbetra.sweekandroid.ui.filtering.FilterByObject
import com.elbetra.sweekandroid.ui.filtering.FilterObject
import com.elbetra.sweekandroid.ui.filtering.SortByObject
import com.elbetra.sweekandroid.ui.fragments.generic.BaseNavigationFragment
import com.elbetra.sweekandroid.ui.fragments.reading.comments.CommentsFragment
import com.elbetra.sweekandroid.utils.AppUtils
import com.elbetra.sweekandroid.utils.AuthUtils
import com.elbetra.sweekandroid.utils.DialogUtils
import com.elbetra.sweekandroid.utils.FacebookUtils
import com.elbetra.sweekandroid.utils.StoryUtils
import com.elbetra.sweekandroid.utils.WrapContentLinearLayoutManager
import com.elbetra.sweekandroid.utils.logger.SLog

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The ButterKnife-bound fields below are set in onCreateView and unbound in onDestroyView, so they
 * are only usable between those two calls.
 */
class MyWorksFragment : BaseNavigationFragment() {

    @BindView(R.id.bottom_text)
    lateinit var bottomText: TextView

    private var callbackManager: CallbackManager? = null

    @BindView(R.id.empty_my_works_image_view)
    lateinit var emptyMyWorksImageView: ImageView

    @BindView(R.id.empty_state_layout)
    lateinit var emptyStateLayout: RelativeLayout

    @BindView(R.id.footer)
    lateinit var footer: LinearLayout

    @BindView(R.id.create_story_text_view)
    lateinit var footerText: TextView

    /**
     * Set by the NewStoryEvent handler to the story carried by that event, just before the
     * database re-query.
     */
    internal var newStory: Story? = null

    internal var newStoryCreated = false

    @BindView(R.id.progress_window)
    lateinit var progressWindow: RelativeLayout

    /**
     * This same list instance is passed to MyWorksGridAdapter, so it is changed in place (clear,
     * sort, statistics updates) and never reassigned; a new list would not be seen by the adapter.
     */
    internal val stories: MutableList<Story> = ArrayList()

    internal var storiesAdapter: MyWorksGridAdapter? = null

    @BindView(R.id.my_works_grid_view)
    lateinit var storiesGridView: RecyclerView

    @BindView(R.id.swipeContainer)
    lateinit var swipeContainer: SwipeRefreshLayout

    private var unbinder: Unbinder? = null

    private val filterObject = FilterObject()

    private val filterByObject = FilterByObject()

    /**
     * Last server result for this user; set to null when the server returns an empty list, and
     * read by checkStories to decide which local stories to delete.
     */
    internal var serverStories: List<Story>? = ArrayList()

    /**
     * Receives the results of the user_ref query issued by getMyStoriesFromDb.
     */
    private val queryStoriesOpListener = MyWorksFragmentQueryStoriesOpListenerClosure(this)

    /**
     * Registered with LoginManager in onCreateView, so it handles the result of the Facebook
     * re-login started by checkAccessTokenValid.
     */
    private val loginCallback = MyWorksFragmentLoginCallbackClosure(this)

    /**
     * Used only by requestNewAccessToken; both failure overloads end the loading state with an
     * authorization error toast, and success stores the new token before loading the stories.
     */
    private val refreshTokenListener = object : TokenRequestListener() {
        override fun onRequestFailed(message: String) {
            showProgressWindow(false)
            showToast(R.string.authorization_error_message)
        }

        override fun onRequestFailed(message: Int) {
            showProgressWindow(false)
            showToast(R.string.authorization_error_message)
        }

        override fun onRequestSuccess(obj: TokenResponseObj) {
            // If the fragment is no longer attached, the token is neither saved nor are stories
            // loaded.
            context?.let {
                AuthUtils.getInstance().saveAccessToken(it, obj)
                loadItems()
            }
        }

    }

    override fun getLayoutId(): Int = R.layout.my_works_fragment

    /**
     * Handles the lookup from getStoryFromDb; only the first matching row opens the dashboard, and
     * an empty result does nothing.
     */
    private val queryStoryOpListener = object : DbOperationListener<Story> {
        override fun onSuccess(dbOperationResult: DbOperationResult<Story>) {
            if (!dbOperationResult.results.isEmpty()) {
                val story = dbOperationResult.results[0]
                openStoryDashboard(story)
            }
        }

        override fun onFailed() {
            SLog.d(javaClass.name, "Query story op failed")
        }

    }

    /**
     * The filter limits the server request to the logged-in user's stories, sorted by modification
     * time, newest first; context!! requires the fragment to be attached here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        filterByObject.setUserRef(AuthUtils.getInstance().getLoggedUserId(context!!))
        filterObject.setFilterByObject(filterByObject)
        filterObject.setSortByObject(SortByObject(SortByObject.SortParam.MODIFIED_TIME, SortByObject.SortOrder.DESC))
    }

    /**
     * Order matters: ButterKnife must bind before storiesGridView is used, and callbackManager
     * must exist before the server requests, which pass callbackManager!! to their listeners; the
     * token check runs last, once the adapter is attached.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        DialogUtils.getInstance().hideDialog()
        EventBus.getDefault().register(this)
        unbinder = ButterKnife.bind(this, view!!)
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(callbackManager!!, loginCallback)

        val manager = WrapContentLinearLayoutManager(context)
        storiesGridView.layoutManager = manager
        storiesAdapter = MyWorksGridAdapter(context, stories, retrofitRemoteDataRepository)
        storiesGridView.adapter = storiesAdapter
        showProgressWindow(true)
        checkAccessTokenValid()
        // Pull-to-refresh repeats the same token check and load as the first display.
        swipeContainer.setOnRefreshListener { checkAccessTokenValid() }
        swipeContainer.setColorSchemeResources(R.color.actionBarColor)
        return view
    }

    /**
     * A token is fetched only when there is a network connection, no stored token response, and a
     * logged-in user; in every other case loading starts at once. Example: online, logged in
     * without Facebook, no token, request fails with a refresh token stored, so
     * requestNewAccessToken runs; without a refresh token the progress window is hidden and an
     * error toast shown.
     */
    private fun checkAccessTokenValid() {
        if (context != null) {
            if (AppUtils.haveNetworkConnection(activity) && AuthUtils.getInstance().getTokenResponse(context!!) == null && AuthUtils.getInstance().isUserLoggedIn(context!!)) {
                // Facebook users are logged out and logged in again; the result returns through
                // onActivityResult to callbackManager and then to loginCallback.
                if (FacebookUtils.isUserLoggedWithFacebook(activity)) {
                    LoginManager.getInstance().logOut()
                    LoginManager.getInstance().logInWithReadPermissions(this, FacebookUtils.getFacebookPermissionsList())
                } else {
                    AuthUtils.getInstance().requestAccessToken(context!!,
                            retrofitRemoteDataRepository, object : TokenRequestListener() {
                        override fun onRequestFailed(message: String) {
                            if (AuthUtils.getInstance().hasRefreshToken(context!!)) {
                                requestNewAccessToken()
                            } else {
                                showProgressWindow(false)
                                showToast(R.string.authorization_error_message)
                            }
                        }

                        override fun onRequestFailed(message: Int) {
                            if (AuthUtils.getInstance().hasRefreshToken(context!!)) {
                                requestNewAccessToken()
                            } else {
                                showProgressWindow(false)
                                showToast(R.string.authorization_error_message)
                            }
                        }

                        // The token is saved before loadItems so that getTokenString finds it for
                        // the server request.
                        override fun onRequestSuccess(tokenResponseObj: TokenResponseObj) {
                            AuthUtils.getInstance().saveAccessToken(context!!, tokenResponseObj)
                            loadItems()
                        }

                    })
                }
            } else {
                loadItems()
            }
        } else {
            loadItems()
        }
    }

    private fun requestNewAccessToken() {
        AuthUtils.getInstance().requestNewAccessToken(context!!, retrofitRemoteDataRepository, refreshTokenListener)
    }

    /**
     * The toast is posted to the view's queue and the view is checked again inside, so nothing is
     * shown if the view was destroyed before the runnable ran.
     */
    private fun showToast(message: Int) {
        view?.post{
            if(view != null) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * The dashboard receives only the minimal story details under the "STORY_KEY" extra; nothing
     * happens when the fragment is detached.
     */
    private fun openStoryDashboard(story: Story) {
        if (context != null) {
            val intent = Intent(context, StoryDashboardActivity::class.java)
            intent.putExtra("STORY_KEY", StoryUtils.getMinimalDetailsFromStory(story))
            context!!.startActivity(intent)
        }

    }

    /**
     * After a 1000 ms delay the new story is recorded and the list is reloaded from the database
     * without a progress window.
     */
    @Subscribe
    fun onEvent(event: NewStoryEvent) {
        if(storiesGridView != null) {
            storiesGridView.postDelayed({
                newStoryCreated = true
                newStory = event.getStory()
                getMyStoriesFromDb(false)
            }, 1000)
        }
    }

    /**
     * Reloads the list from the database after 1000 ms, without a progress window.
     */
    @Subscribe
    fun onEvent(event: RefreshContentEvent) {
        if(storiesGridView != null) {
            storiesGridView.postDelayed({ getMyStoriesFromDb(false) }, 1000)
        }

    }

    /**
     * Finds the first story whose server id and device match the event (the event values are
     * converted to Int and Long for the comparison), writes the new comment count into both the
     * metadata statistics and the statistic field when present, then refreshes the adapter. The
     * event must carry a comment count, since getNrComments() is unwrapped with !!.
     */
    @Subscribe
    fun onEvent(commentsStatsUpdatedEvent: CommentsStatsUpdatedEvent) {
        if (stories == null || stories.isEmpty()) {
            return
        }
        for (story in stories) {
            if (story.getServerId() == commentsStatsUpdatedEvent.getStoryId()?.toInt() &&
                    story.getDevice() == commentsStatsUpdatedEvent.getStoryDevice()?.toLong()) {
                if (story.getStoryMetadata() != null) {
                    if (story.getStoryMetadata().getStatistics() != null) {
                        story.getStoryMetadata().getStatistics().setNrOfComments(commentsStatsUpdatedEvent.getNrComments()!!)
                    }
                }
                if (story.statistic != null) {
                    story.statistic!!.setNrOfComments(commentsStatsUpdatedEvent.getNrComments()!!)
                }

                // Requires the fragment's view to exist; the refresh is posted so it runs on the
                // view's message queue.
                view!!.findViewById<RecyclerView>(R.id.my_works_grid_view)?.let {
                    it.post {
                        try {
                            storiesAdapter?.notifyDataSetChanged()
                        } catch (e: IndexOutOfBoundsException) {
                            e.printStackTrace()
                        }
                    }
                }
                break
            }
        }
    }

    @Subscribe
    fun onEvent(event: ShowStoryCommentsEvent) {
        showCommentsScreen(event)
    }

    /**
     * Opens the comments as a dialog fragment tagged with the CommentsFragment class name;
     * fragmentManager must be available.
     */
    private fun showCommentsScreen(showStoryCommentsEvent: ShowStoryCommentsEvent) {
        val fragment = CommentsFragment.newInstance(showStoryCommentsEvent.getComments(),
                showStoryCommentsEvent.getStoryId(), showStoryCommentsEvent.getStoryDevice(), showStoryCommentsEvent.getStoryUserRef())
        fragment.show(fragmentManager!!, CommentsFragment::class.java.name)
    }

    /**
     * Unregistering here pairs with the register call in onCreateView, so no event handler runs
     * against unbound views; unbinder!! relies on onCreateView having run.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        unbinder!!.unbind()
    }

    /**
     * Logged-in users go to story creation; others get the login dialog, given only a weak
     * reference to the activity.
     */
    @OnClick(R.id.footer)
    internal fun onFooterClick() {
        if (AuthUtils.getInstance().isUserLoggedIn(context!!)) {
            val intent = Intent(context, CreateStoryActivity::class.java)
            startActivity(intent)
        } else {
            DialogUtils.getInstance().showLoginDialog(WeakReference(activity))
        }
    }

    /**
     * The open dialog is hidden before the state is saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        DialogUtils.getInstance().hideDialog()
        super.onSaveInstanceState(outState)
    }

    /**
     * Ends the swipe refresh, shows the empty state when the list is empty, otherwise hides it and
     * sorts the stories by Story's own ordering. The recycled view pool is cleared and the adapter
     * update is posted to the list's queue, with index errors caught and printed.
     */
    internal fun displayStories() {
        if (swipeContainer != null)
            swipeContainer.isRefreshing = false
        if (context != null) {
            if (stories == null || stories.isEmpty()) {
                if (emptyStateLayout != null) {
                    emptyStateLayout.visibility = View.VISIBLE
                    bottomText.visibility = View.VISIBLE
                }
            } else {
                if (emptyStateLayout != null) {
                    emptyStateLayout.visibility = View.GONE
                    bottomText.visibility = View.GONE
                    footerText.setText(R.string.start_new_story_popup_text)
                }
                Collections.sort(stories)
            }
            if (storiesGridView != null && storiesAdapter != null) {
                showProgressWindow(false)
                storiesGridView.setHasFixedSize(true)
                storiesGridView.recycledViewPool.clear()
                storiesGridView.post {
                    try {
                        storiesAdapter?.notifyDataSetChanged()
                    } catch (e: IndexOutOfBoundsException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * The list is cleared and the adapter notified at once, so old rows are not shown while the
     * query runs; the query matches user_ref against the logged-in user id and its rows arrive in
     * queryStoriesOpListener.
     */
    internal fun getMyStoriesFromDb(showProgress: Boolean) {
        showProgressWindow(showProgress)
        stories.clear()
        storiesAdapter?.notifyDataSetChanged()

        val authUtils = AuthUtils.getInstance()
        val queryParam = QueryParam("user_ref", authUtils.getLoggedUserId(context!!), RepositoryType.STORY_REPOSITORY_TYPE)
        localDataRepository.makeDbQuery(queryParam, queryStoriesOpListener)
    }

    @Subscribe
    fun onEvent(event: OpenStoryDashboardEvent) {
        getStoryFromDb(event.getStoryServerId(), event.getStoryDevice())
    }

    /**
     * Both ids are required; if either is null no query is made and no dashboard opens.
     */
    private fun getStoryFromDb(storyId: Int?, deviceId: Long?) {
        if (storyId != null && deviceId != null) {
            val params = HashMap<String, Any>()
            params["server_id"] = storyId
            params["device"] = deviceId
            val queryParam = QueryParam(params, RepositoryType.STORY_REPOSITORY_TYPE)
            localDataRepository.makeDbQuery(queryParam, queryStoryOpListener)
        }
    }

    /**
     * Runs on the UI thread because it is called from network and database callbacks; does nothing
     * when the fragment is detached.
     */
    internal fun showProgressWindow(show: Boolean) {
        if (activity != null) {
            activity!!.runOnUiThread {
                if (progressWindow != null) {
                    progressWindow.visibility = if (show) View.VISIBLE else View.GONE
                }
            }
        }
    }

    /**
     * Requires a stored token string, otherwise no request is made. A failure falls back to the
     * database with the progress window, and onReauthorizedRetry starts retryGetStoriesFromServer.
     */
    private fun getMyStoriesFromServer() {
        val tokenHeaderBearerStr = AuthUtils.getInstance().getTokenString(context!!)
        if (tokenHeaderBearerStr != null) {
            retrofitRemoteDataRepository.getStories(tokenHeaderBearerStr, filterObject,
                    object : GetStoriesRequestListener(retrofitRemoteDataRepository, callbackManager!!, this@MyWorksFragment, false) {
                        override fun onRequestSuccess(stories: StoryList) {
                            SLog.d(javaClass.name, "Stories retrieved successfully, total: " + stories.size)
                            this@MyWorksFragment.onSuccessfullyRetrievedStories(stories)
                        }

                        override fun onRequestFailure(postResult: PostResult) {
                            showProgressWindow(false)
                            getMyStoriesFromDb(true)
                        }

                        override fun onReauthorizedRetry() {
                            retryGetStoriesFromServer()
                        }
                    })
        }
    }

    /**
     * Same request as getMyStoriesFromServer, except that a second reauthorized retry falls back
     * to the database, so each load retries the server at most once.
     */
    private fun retryGetStoriesFromServer() {
        val tokenHeaderBearerStr = AuthUtils.getInstance().getTokenString(context!!)
        if (tokenHeaderBearerStr != null) {
            this.retrofitRemoteDataRepository.getStories(tokenHeaderBearerStr, this.filterObject,
                    object : GetStoriesRequestListener(retrofitRemoteDataRepository, callbackManager!!, this@MyWorksFragment, true) {
                        override fun onRequestSuccess(stories: StoryList) {
                            SLog.d(javaClass.name, "Stories retrieved successfully, total: " + stories.size)
                            this@MyWorksFragment.onSuccessfullyRetrievedStories(stories)
                        }

                        override fun onRequestFailure(postResult: PostResult) {
                            showProgressWindow(false)
                            getMyStoriesFromDb(true)
                        }

                        override fun onReauthorizedRetry() {
                            showProgressWindow(false)
                            getMyStoriesFromDb(true)
                        }
                    })
        }
    }


    /**
     * A non-empty result is kept in serverStories and inserted locally. An empty result sets
     * serverStories to null, so checkStories deletes every local story of the user. Example: three
     * local stories and an empty server list delete all three, after which the delete callback
     * reloads the list from the database.
     */
    private fun onSuccessfullyRetrievedStories(storyList: StoryList) {
        if (!storyList.isEmpty()) {
            serverStories = storyList
            saveStories(storyList, MyWorksFragmentOnSuccessfullyRetrievedStoriesClosure(this))
        } else {
            serverStories = null
            checkStories()
            displayStories()
        }
    }

    /**
     * A null or empty list makes no insert, so the listener is never called in that case.
     */
    fun saveStories(stories: StoryList?, dbOperationListener: DbOperationListener<Story>) {
        if (stories != null && !stories.isEmpty()) {
            localDataRepository.makeDbInsert(DbInsertObj(stories), dbOperationListener)
        }
    }

    /**
     * Forwarding to callbackManager is what lets the Facebook login result reach loginCallback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (callbackManager != null) {
            callbackManager!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun viewCreated(view: View) {
    }

    /**
     * A user id of -1 is treated as no logged-in user, so only the empty or current list is
     * displayed; otherwise the server is used when online and the database, with progress window,
     * when offline.
     */
    internal fun loadItems() {
        if (AuthUtils.getInstance().getLoggedUserId(context!!) != -1L) {
            if (AppUtils.haveNetworkConnection(context)) {
                getMyStoriesFromServer()
            } else {
                getMyStoriesFromDb(true)
            }
        } else {
            displayStories()
        }
    }

    companion object {
        val fragmentTag = "MyWorksFragment"

        /**
         * Arguments come from BaseNavigationFragment.createBundle for the given navigation item.
         */
        fun newInstance(item: NavigationItem): MyWorksFragment {
            val fragment = MyWorksFragment()
            val bundle = BaseNavigationFragment.createBundle(item)
            fragment.arguments = bundle
            return fragment
        }
    }

    // Removes locally stored stories of the user that are not among the server stories
    internal fun checkStories() {
        val authUtils = AuthUtils.getInstance()
        val queryParam = QueryParam("user_ref", authUtils.getLoggedUserId(context!!), RepositoryType.STORY_REPOSITORY_TYPE)
        localDataRepository.makeDbQuery(queryParam, object : DbOperationListener<Story> {
            override fun onSuccess(dbOperationResult: DbOperationResult<Story>) {
                if (!dbOperationResult.results.isEmpty()) {
                    val results = dbOperationResult.results
                    val storiesToDelete = ArrayList<Story>()
                    if (serverStories == null || serverStories!!.isEmpty()) {
                        if (results.isEmpty()) {
                            if (serverStories == null) {
                                deleteStoriesFromDb(results)
                            }
                            return
                        }
                    }
                    // A local story is kept only if some server story has both the same server id
                    // and the same device; for example local (server id 5, device 9) against
                    // server (5, 8) is deleted.
                    for (story in results) {
                        var sameStory = false
                        if (serverStories != null) {
                            for (serverStory in serverStories!!) {
                                if (story.getServerId() == serverStory.getServerId()) {
                                    if (story.getDevice() == serverStory.getDevice()) {
                                        sameStory = true
                                    }
                                }
                            }
                        }
                        if (!sameStory) {
                            storiesToDelete.add(story)
                        }
                    }
                    if (!storiesToDelete.isEmpty()) {
                        deleteStoriesFromDb(storiesToDelete)
                    }
                }
            }

            // Query failures are ignored, so no stale stories are removed in that case.
            override fun onFailed() {

            }
        })
    }

    /**
     * After a successful delete the list is reloaded from the database without a progress window;
     * delete failures are ignored.
     */
    private fun deleteStoriesFromDb(stories: List<Story>) {
        localDataRepository.makeDbDelete(DbDeleteObj(stories), object : DbOperationListener<Story>{
            override fun onSuccess(dbOperationResult: DbOperationResult<Story>) {
                getMyStoriesFromDb(false)
            }

            override fun onFailed() {
            }

        })
    }

}
