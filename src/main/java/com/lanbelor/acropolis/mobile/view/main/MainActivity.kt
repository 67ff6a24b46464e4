package com.lanbelor.acropolis.mobile.view.main

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.company.CompanyListFragment
import com.lanbelor.acropolis.mobile.ViewIds
import com.lanbelor.acropolis.mobile.extensions.runIfLoggedIn
import com.lanbelor.acropolis.mobile.extensions.showToast
import com.lanbelor.acropolis.mobile.extensions.toErrorMsgId
import com.lanbelor.acropolis.mobile.home.ContentListener
import com.lanbelor.acropolis.mobile.home.HomeContentAdapter
import com.lanbelor.acropolis.mobile.home.MemberLoginViewModel
import com.lanbelor.acropolis.mobile.model.data.AcroContent.TypeName
import com.lanbelor.acropolis.mobile.model.data.Knowledge
import com.lanbelor.acropolis.mobile.model.data.ListResult
import com.lanbelor.acropolis.mobile.model.data.OpenClassPreview
import com.lanbelor.acropolis.mobile.model.data.Talk
import com.lanbelor.acropolis.mobile.pick.PickItemListener
import com.lanbelor.acropolis.mobile.query.SplunkParams
import com.lanbelor.acropolis.mobile.repository.LiveRepository
import com.lanbelor.acropolis.mobile.repository.UserRepository
import com.lanbelor.acropolis.mobile.util.DebugLog
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter
import com.lanbelor.acropolis.mobile.view.common.ProgressController
import com.lanbelor.acropolis.mobile.view.common.ProgressDialogHelper
import com.lanbelor.acropolis.mobile.view.common.TopSpacingItemDecoration
import com.lanbelor.acropolis.mobile.view.ideas.IdeasListFragment
import com.lanbelor.acropolis.mobile.view.knowledge.KnowledgeDetailActivity
import com.lanbelor.acropolis.mobile.view.knowledge.KnowledgeListFragment
import com.lanbelor.acropolis.mobile.view.knowledge.KnowledgeLoadListener
import com.lanbelor.acropolis.mobile.view.openclass.OpenClassDetailActivity
import com.lanbelor.acropolis.mobile.view.inbox.NoticeDetailActivity
import com.lanbelor.acropolis.mobile.view.openclass.OpenClassViewModel
import com.lanbelor.acropolis.mobile.view.quiz.QuizViewModel
import com.lanbelor.acropolis.mobile.view.setting.QnaDetailActivity
import com.lanbelor.acropolis.mobile.view.talk.TalkDetailActivity
import com.lanbelor.acropolis.mobile.view.talk.TalkPasswordController
import com.lanbelor.acropolis.mobile.view.talk.TalkViewModel
import com.lanbelor.acropolis.mobile.view.talk.adapter.TalkAdapter
import com.lanbelor.acropolis.mobile.view.talk.dialog.PasswordConfirmDialogFragment
import com.lanbelor.acropolis.mobile.view.talk.listener.TalkListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit

/**
 * The main screen that the intro opens once its checks pass; it takes every extra the intro had.
 * Under the toolbar (with the inbox alarm) it shows the live banners and one tab per section of
 * the main list (AcroContent.TypeName): the knowledge lists, the ideas contests and the company
 * list are fragments; the mixed list of all contents, the open space and the cafe (talks) are the
 * screen's own list. A pushed or linked content (contentId and classType O, K, T) is opened on top
 * of it. It is the host of the section lists: pick taps come here (PickItemListener), and so do
 * knowledge items that open their player (KnowledgeLoadListener).
 */
class MainActivity : AppCompatActivity(), PickItemListener, KnowledgeLoadListener, PasswordConfirmDialogFragment.Listener {
    companion object {
        const val TAG = "MainActivity"

        /** The sections in tab order, each with its tab title and its splunk page id. */
        private val SECTIONS = listOf(
            Triple(TypeName.All, R.string.main_tab_all, "2"),
            Triple(TypeName.Link, R.string.main_tab_link, "3"),
            Triple(TypeName.Insight, R.string.main_tab_knowledge, "4"),
            Triple(TypeName.OpenSpace, R.string.main_tab_openspace, "5"),
            Triple(TypeName.Cafe, R.string.main_tab_cafe, "6"),
            Triple(TypeName.Contest, R.string.main_tab_event, "8"),
            Triple(TypeName.MyCompany, R.string.main_tab_mycompany, "10")
        )

        private const val KEY_SECTION = "main_section"

        /**
         * Opens the content that a push, an app link or the intro handed over: O an open class, K a
         * knowledge, T a talk (through its entry gate), N a notice, Q a question. Other types have
         * no screen here.
         */
        fun launchPushTarget(activity: MainActivity, classType: String, contentId: String, extra: String?, params: SplunkParams?) {
            DebugLog.debug(TAG, "launchPushTarget> classType=$classType, contentId=$contentId, extra=$extra")
            when (classType) {
                "O" -> activity.openOpenClass(OpenClassPreview(contentId, ""), params)
                "K" -> activity.onKnowledgeLoaded(Knowledge(contentId = contentId), params)
                "T" -> activity.openTalk(contentId, params)
                "N" -> activity.startActivity(NoticeDetailActivity.createIntent(activity, contentId))
                "Q" -> activity.startActivity(QnaDetailActivity.Companion.newViewIntent(activity, contentId))
                else -> DebugLog.warn(TAG, "launchPushTarget> no screen for classType=$classType")
            }
        }

        /** Runs the check once the screen is laid out, after the sections have started. */
        fun postPushIntentCheck(activity: MainActivity, runnable: Runnable) {
            activity.window.decorView.post(runnable)
        }
    }

    private val disposables = CompositeDisposable()
    private var bannerScroll: Disposable? = null
    private var alarmIcon: Disposable? = null
    private var listLoad: Disposable? = null
    private lateinit var memberLoginViewModel: MemberLoginViewModel
    private lateinit var quizViewModel: QuizViewModel
    private lateinit var openClassViewModel: OpenClassViewModel
    private lateinit var talkViewModel: TalkViewModel
    private lateinit var bannerAdapter: LiveBannerPagerAdapter
    private var section: TypeName = SECTIONS[0].first
    private var talkController: TalkPasswordController? = null

    private val loadingDialog: AlertDialog by lazy {
        ProgressDialogHelper.createDialogFromId(this, R.string.check_in_progress).apply {
            setOnDismissListener(DismissNoOpListener)
        }
    }

    /** The mixed list of all contents and the open space list: taps open each class's screen. */
    private val contentListener = object : ContentListener {
        override fun showKnowledge(knowledge: Knowledge) = onKnowledgeLoaded(knowledge, sectionSplunk())

        override fun showContentId(contentId: String) = openTalk(contentId, sectionSplunk())

        override fun showOpenClass(openClass: OpenClassPreview) = openOpenClass(openClass, sectionSplunk())

        override fun onLoadMore(nextPage: Int) = loadList(nextPage)
    }

    /** The cafe's talk list. */
    private val talkListener = object : TalkListener {
        override fun onTalkSelected(talk: Talk) = openTalk(talk.contentId, sectionSplunk())

        override fun onLoadMore(nextPage: Int) = loadList(nextPage)
    }

    /** The talk entry gate: a loading dialog while it checks, then the talk or a message. */
    private val talkEnterListener = object : TalkPasswordController.EnterListener {
        override fun onStartProcessing() = loadingDialog.show()

        override fun onStopProcessing() = loadingDialog.dismiss()

        override fun onEnter(contentId: String, splunkParams: SplunkParams?) {
            DebugLog.debug(TAG, "onEnter> talk $contentId")
            startActivity(TalkDetailActivity.Companion.createIntent(this@MainActivity, contentId, splunkParams))
        }

        override fun showMessage(messageId: Int) {
            showToast(messageId)
        }
    }

    private val homeAdapter by lazy { HomeContentAdapter(contentListener, 1) }
    private val openSpaceAdapter by lazy { HomeContentAdapter(contentListener, 1) }
    private val talkAdapter by lazy { TalkAdapter(talkListener) }

    private val progressView: ProgressController
        get() = findViewById(ViewIds.contentProgressView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        // Activity scoped, so the banner pages and the section lists share them.
        memberLoginViewModel = ViewModelProviders.of(this).get(MemberLoginViewModel::class.java)
        quizViewModel = ViewModelProviders.of(this).get(QuizViewModel::class.java)
        openClassViewModel = ViewModelProviders.of(this).get(OpenClassViewModel::class.java)
        talkViewModel = ViewModelProviders.of(this).get(TalkViewModel::class.java)

        bannerAdapter = LiveBannerPagerAdapter(supportFragmentManager)
        findViewById<ViewPager>(ViewIds.liveBannerViewPager).adapter = bannerAdapter

        findViewById<RecyclerView>(ViewIds.mainRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(TopSpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.card_view_margin)))
            progressView.attachView(this)
        }
        findViewById<SwipeRefreshLayout>(ViewIds.mainSwipeRefreshLayout).setOnRefreshListener {
            loadList(1)
            // The list shows its own progress, so the spinner goes at once.
            findViewById<SwipeRefreshLayout>(ViewIds.mainSwipeRefreshLayout).isRefreshing = false
        }

        val tabs = findViewById<TabLayout>(ViewIds.mainTabLayout)
        SECTIONS.forEach { (_, title, _) -> tabs.addTab(tabs.newTab().setText(title), false) }
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                markTab(tab, true)
                showSection(SECTIONS[tab.position].first)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                markTab(tab, false)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
        val restored = savedInstanceState?.getInt(KEY_SECTION, 0) ?: 0
        tabs.getTabAt(restored)?.select()

        // A new member (or none) gets the live info and the inbox state again.
        memberLoginViewModel.getLoginStateObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ changeUser() }, ChangeUserErrorHandler)
            .addTo(disposables)
        // The screen's own lists start again for the member, as the section fragments do.
        UserRepository.getLoginUserIdStream()
            .distinctUntilChanged()
            .skip(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ if (listAdapter() != null) loadList(1) }, SilentErrorHandlerA)
            .addTo(disposables)
        // The notice popup that the intro saved shows at the start, unless hidden for today.
        if (savedInstanceState == null) {
            ViewModelProviders.of(this).get(com.lanbelor.acropolis.mobile.view.inbox.NoticeViewModel::class.java).fetchPopupsToShow().take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ com.lanbelor.acropolis.mobile.view.inbox.NoticePopupDialogFragment.show(supportFragmentManager, it) }, SilentErrorHandlerA)
                .addTo(disposables)
        }

        checkPushIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        checkPushIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        startBannerAutoScroll()
        refreshAlarm()
    }

    override fun onPause() {
        bannerScroll?.dispose()
        super.onPause()
    }

    override fun onDestroy() {
        alarmIcon?.dispose()
        listLoad?.dispose()
        talkController?.dispose()
        disposables.dispose()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_SECTION, SECTIONS.indexOfFirst { it.first == section })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        // The alarm shows the "new" icon while anything in the inbox is unread.
        val alarm = menu.findItem(R.id.action_alarm)
        alarmIcon?.dispose()
        alarmIcon = UserRepository.getUnreadAlarmStream()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AlarmIconUpdater(alarm), SilentErrorHandlerA)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_alarm) {
            runIfLoggedIn { startActivity(com.lanbelor.acropolis.mobile.view.inbox.InboxActivity.createIntent(this)) }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Pushes (contentId, classType), app links (their query parameters and extra.REFERRER) and the
     * intro (all of its own extras) hand a content over; it opens once the screen is up.
     */
    private fun checkPushIntent(intent: Intent) {
        val classType = intent.getStringExtra("classType")
        val contentId = intent.getStringExtra("contentId")
        if (classType == null || contentId == null) {
            return
        }
        val splunk = when (val value = intent.extras?.get("splunk")) {
            is SplunkParams -> value
            is String -> SplunkParams(value)
            else -> null
        }
        PushIntentCheckAction(this, classType, contentId, intent.getStringExtra("extra.REFERRER") ?: "",
            intent.getStringExtra("extra"), splunk).invoke()
        // Handled once: a recreated screen does not open it again.
        intent.removeExtra("classType")
        intent.removeExtra("contentId")
    }

    private fun markTab(tab: TabLayout.Tab, selected: Boolean) {
        (tab.view as ViewGroup).children.filter(ImageOrTextViewPredicate).forEach { it.isSelected = selected }
    }

    private fun sectionSplunk(): SplunkParams = SplunkParams(SECTIONS.first { it.first == section }.third)

    private fun showSection(typeName: TypeName) {
        section = typeName
        when (typeName) {
            TypeName.Link, TypeName.Insight -> showFragment(KnowledgeListFragment.newInstance(typeName))
            TypeName.Contest -> showFragment(IdeasListFragment())
            TypeName.MyCompany -> showFragment(CompanyListFragment.Companion.newInstance())
            TypeName.All -> showList(homeAdapter)
            TypeName.OpenSpace -> showList(openSpaceAdapter)
            TypeName.Cafe -> showList(talkAdapter)
            else -> Unit
        }
    }

    private fun showFragment(fragment: Fragment) {
        listLoad?.dispose()
        findViewById<View>(ViewIds.mainSwipeRefreshLayout).visibility = View.GONE
        findViewById<View>(ViewIds.content).visibility = View.VISIBLE
        supportFragmentManager.beginTransaction().replace(ViewIds.content, fragment, section.name).commit()
    }

    /** The screen's own list takes the place of the section fragment. */
    private fun showList(adapter: LoadMoreAdapter<*>) {
        currentFragment()?.let { supportFragmentManager.beginTransaction().remove(it).commit() }
        findViewById<View>(ViewIds.content).visibility = View.GONE
        findViewById<View>(ViewIds.mainSwipeRefreshLayout).visibility = View.VISIBLE
        findViewById<RecyclerView>(ViewIds.mainRecyclerView).adapter = adapter
        loadList(1)
    }

    private fun currentFragment(): Fragment? = supportFragmentManager.findFragmentById(ViewIds.content)

    @Suppress("UNCHECKED_CAST")
    private fun listAdapter(): LoadMoreAdapter<Any>? = when (section) {
        TypeName.All -> homeAdapter
        TypeName.OpenSpace -> openSpaceAdapter
        TypeName.Cafe -> talkAdapter
        else -> null
    } as LoadMoreAdapter<Any>?

    /**
     * Page 1 replaces the list, later pages are appended. A first page that fails offers a retry;
     * a later one keeps the rows, lets the list ask again and shows a toast.
     */
    @Suppress("UNCHECKED_CAST")
    private fun loadList(page: Int) {
        val adapter = listAdapter() ?: return
        val source: Observable<out ListResult<*>> = when (section) {
            TypeName.OpenSpace -> openClassViewModel.loadOpenClassList(page)
            TypeName.Cafe -> talkViewModel.fetchTalkList(page)
            else -> LiveRepository.INSTANCE.getMainContents(TypeName.All, page)
        }
        listLoad?.dispose()
        listLoad = source
            .doOnSubscribe { if (page == 1) progressView.setEmptyMode(false) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                progressView.showContent()
                when {
                    page != 1 -> adapter.appendResult(result as ListResult<Any>)
                    result.items.isEmpty() -> progressView.setEmptyMode(true)
                    else -> adapter.setResult(result as ListResult<Any>)
                }
            }, { error ->
                if (page == 1) {
                    progressView.setErrorMode(error.toErrorMsgId(), true).setActionBlock(false) { loadList(1) }
                } else {
                    adapter.loadMoreWithDelay()
                    showToast(error.toErrorMsgId())
                }
            })
    }

    private fun loadLive() {
        memberLoginViewModel.getLive()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ live ->
                bannerAdapter.setLive(live)
                findViewById<View>(ViewIds.liveBannerViewPager).visibility =
                    if (bannerAdapter.count > 0) View.VISIBLE else View.GONE
            }, ErrorMessageLogger)
            .addTo(disposables)
    }

    /** Turns the banner pages every five seconds while the screen is in front. */
    private fun startBannerAutoScroll() {
        bannerScroll?.dispose()
        bannerScroll = Observable.interval(5, 5, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val pager = findViewById<ViewPager>(ViewIds.liveBannerViewPager)
                val count = bannerAdapter.count
                if (count > 1) {
                    pager.setCurrentItem((pager.currentItem + 1) % count, true)
                }
            }, BannerScrollErrorLogger)
    }

    /** Asks the server for the new notifications, notices and messages of the member. */
    private fun refreshAlarm() {
        if (UserRepository.getLoginUserId().isEmpty()) {
            return
        }
        UserRepository.fetchNewCount()
            .subscribe({}, SilentErrorHandlerB)
            .addTo(disposables)
    }

    private fun changeUser() {
        loadLive()
        refreshAlarm()
    }

    override fun onKnowledgeLoaded(knowledge: Knowledge, splunkParams: SplunkParams?) {
        startActivity(Intent(this, KnowledgeDetailActivity::class.java).apply {
            putExtra("knowledge", knowledge)
            putExtra("splunk", splunkParams)
        })
    }

    private fun openOpenClass(preview: OpenClassPreview, splunkParams: SplunkParams?) {
        startActivity(Intent(this, OpenClassDetailActivity::class.java).apply {
            putExtra("open_class_preview", preview)
            putExtra("splunk", splunkParams)
        })
    }

    /**
     * A talk is for members: it opens through its entry gate, joined talks at once, others after
     * their password.
     */
    private fun openTalk(contentId: String, splunkParams: SplunkParams?) = runIfLoggedIn {
        talkController?.dispose()
        talkController = TalkPasswordController(talkViewModel, supportFragmentManager, contentId, talkEnterListener, splunkParams, true)
            .apply { checkPasswordSaved() }
    }

    override fun onPasswordConfirmed(password: String, dialog: Dialog) {
        talkController?.confirmPassword(password, dialog)
    }

    /** A knowledge pick: the item the list holds, or one whose detail the screen fetches. */
    override fun onItemClick(contentId: String, contentTypes: String) {
        val knowledge = (currentFragment() as? KnowledgeListFragment)?.findContentById(contentId) as? Knowledge
        onKnowledgeLoaded(knowledge ?: Knowledge(contentId = contentId), SplunkParams(contentTypes))
    }

    /** A talk pick. */
    override fun onTagClick(tagStr: String, tag: String) = openTalk(tagStr, SplunkParams(tag))

    /** An open class pick. */
    override fun onMoreClick(class3: String, searchedTag: String) = openOpenClass(OpenClassPreview(class3, ""), SplunkParams(searchedTag))
}
