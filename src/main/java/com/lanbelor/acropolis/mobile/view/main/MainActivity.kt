package com.lanbelor.acropolis.mobile.view.main

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.ViewIds
import com.lanbelor.acropolis.mobile.extensions.runIfLoggedIn
import com.lanbelor.acropolis.mobile.home.MemberLoginViewModel
import com.lanbelor.acropolis.mobile.model.data.AcroContent.TypeName
import com.lanbelor.acropolis.mobile.model.data.Knowledge
import com.lanbelor.acropolis.mobile.pick.PickItemListener
import com.lanbelor.acropolis.mobile.query.SplunkParams
import com.lanbelor.acropolis.mobile.repository.UserRepository
import com.lanbelor.acropolis.mobile.util.DebugLog
import com.lanbelor.acropolis.mobile.view.knowledge.KnowledgeDetailActivity
import com.lanbelor.acropolis.mobile.view.knowledge.KnowledgeListFragment
import com.lanbelor.acropolis.mobile.view.knowledge.KnowledgeLoadListener
import com.lanbelor.acropolis.mobile.view.quiz.QuizViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit

/**
 * The main screen that the intro opens once its checks pass; it takes every extra the intro had.
 * Under the toolbar (with the inbox alarm) it shows the live banners and one tab per section of
 * the main list (AcroContent.TypeName); a pushed or linked content (contentId and classType O, K,
 * T) is opened on top of it. It is the host of the section lists: pick taps come here
 * (PickItemListener), and so do knowledge items that open their player (KnowledgeLoadListener).
 */
class MainActivity : AppCompatActivity(), PickItemListener, KnowledgeLoadListener {
    companion object {
        const val TAG = "MainActivity"

        /** The sections in tab order, each with its tab title. */
        private val SECTIONS = listOf(
            TypeName.Link to R.string.main_tab_link,
            TypeName.Insight to R.string.main_tab_knowledge
        )

        private const val KEY_SECTION = "main_section"

        /**
         * Opens the content that a push, an app link or the intro handed over: O an open class, K a
         * knowledge, T a talk (through its entry gate). Other types have no screen here.
         */
        fun launchPushTarget(activity: MainActivity, classType: String, contentId: String, extra: String?, params: SplunkParams?) {
            DebugLog.debug(TAG, "launchPushTarget> classType=$classType, contentId=$contentId, extra=$extra")
            when (classType) {
                "K" -> activity.onKnowledgeLoaded(Knowledge(contentId = contentId), params)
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
    private lateinit var memberLoginViewModel: MemberLoginViewModel
    private lateinit var quizViewModel: QuizViewModel
    private lateinit var bannerAdapter: LiveBannerPagerAdapter
    private var section: TypeName = SECTIONS[0].first

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        // Activity scoped, so the banner pages share them.
        memberLoginViewModel = ViewModelProviders.of(this).get(MemberLoginViewModel::class.java)
        quizViewModel = ViewModelProviders.of(this).get(QuizViewModel::class.java)

        bannerAdapter = LiveBannerPagerAdapter(supportFragmentManager)
        findViewById<ViewPager>(ViewIds.liveBannerViewPager).adapter = bannerAdapter
        loadLive()

        val tabs = findViewById<TabLayout>(ViewIds.mainTabLayout)
        SECTIONS.forEach { (_, title) -> tabs.addTab(tabs.newTab().setText(title), false) }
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
        if (savedInstanceState == null) {
            tabs.getTabAt(restored)?.select()
        } else {
            section = SECTIONS[restored].first
            tabs.getTabAt(restored)?.let { markTab(it, true) }
        }

        // A new member (or none) gets the live info and the inbox state again; the lists reload
        // themselves from the login stream.
        memberLoginViewModel.getLoginStateObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ changeUser() }, ChangeUserErrorHandler)
            .addTo(disposables)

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
            runIfLoggedIn { refreshAlarm() }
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

    private fun showSection(typeName: TypeName) {
        section = typeName
        when (typeName) {
            TypeName.Link, TypeName.Insight -> showFragment(KnowledgeListFragment.newInstance(typeName))
            else -> Unit
        }
    }

    private fun showFragment(fragment: Fragment) {
        findViewById<View>(ViewIds.mainSwipeRefreshLayout).visibility = View.GONE
        findViewById<View>(ViewIds.content).visibility = View.VISIBLE
        supportFragmentManager.beginTransaction().replace(ViewIds.content, fragment, section.name).commit()
    }

    private fun currentFragment(): Fragment? = supportFragmentManager.findFragmentById(ViewIds.content)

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

    /** A knowledge pick: the item the list holds, or one whose detail the screen fetches. */
    override fun onItemClick(contentId: String, contentTypes: String) {
        val knowledge = (currentFragment() as? KnowledgeListFragment)?.findContentById(contentId) as? Knowledge
        onKnowledgeLoaded(knowledge ?: Knowledge(contentId = contentId), SplunkParams(contentTypes))
    }

    /** A talk pick. */
    override fun onTagClick(tagStr: String, tag: String) {
        DebugLog.debug(TAG, "onTagClick> contentId=$tagStr")
    }

    /** An open class pick. */
    override fun onMoreClick(class3: String, searchedTag: String) {
        DebugLog.debug(TAG, "onMoreClick> contentId=$class3")
    }
}
