/*
 * Shows one notice, opened by createIntent from the notice list, a notification or the main
 * screen; the notice id is the only extra. onCreate sets up the toolbar and ties the progress view
 * to the content layout. It then calls load, which fetches the notice through NoticeViewModel and
 * fills the title, date and web view on the main thread. A failure puts the progress view into an
 * error state whose action calls load again. The running fetch is kept in a field so that a retry
 * or onDestroy can dispose it.
 */
package com.lanbelor.acropolis.mobile.view.inbox

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.extensions.formatDate
import com.lanbelor.acropolis.mobile.extensions.setupActionBar
import com.lanbelor.acropolis.mobile.extensions.toErrorMsgId
import com.lanbelor.acropolis.mobile.util.DateFormats
import com.lanbelor.acropolis.mobile.util.DebugLog
import com.lanbelor.acropolis.mobile.view.common.ProgressView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The page of one notice: its title and date, and its text as an HTML page (NoticeViewModel wraps
 * it), loaded against the notice's own address so that its relative links resolve.
 */
class NoticeDetailActivity : AppCompatActivity() {
    companion object {
        private const val TAG = "NoticeDetailActivity"
        private const val EXTRA_NOTICE_ID = "extra.NOTICE_ID"

        @JvmStatic
        fun createIntent(context: Context, noticeId: String): Intent =
            Intent(context, NoticeDetailActivity::class.java).putExtra(EXTRA_NOTICE_ID, noticeId)
    }

    /**
     * The fetch in flight, or null before the first load.
     */
    private var load: Disposable? = null

    /**
     * Looked up on each access, so it works only after setContentView.
     */
    private val progressView: ProgressView
        get() = findViewById(R.id.progressView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice_detail)
        setupActionBar(findViewById(R.id.toolbar)) {
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.notice_title)
        }
        progressView.attachView(findViewById(R.id.noticeContentLayout))
        load()
    }

    override fun onDestroy() {
        // Disposing here stops a late result from writing into the views of a destroyed screen.
        load?.dispose()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun load() {
        progressView.setProgressMode(false)
        // The previous fetch is disposed first, so a retry tapped while an older fetch still runs
        // leaves only one subscriber writing the views.
        load?.dispose()
        // A missing extra becomes an empty id rather than null.
        load = ViewModelProviders.of(this).get(NoticeViewModel::class.java)
            .fetchNotice(intent.getStringExtra(EXTRA_NOTICE_ID).orEmpty())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ notice ->
                findViewById<TextView>(R.id.titleTextView).text = notice.title
                findViewById<TextView>(R.id.dateTextView).text = notice.date.formatDate(DateFormats.INSTANCE.dotDateFormat())
                // A null content loads an empty page instead of failing.
                findViewById<WebView>(R.id.noticeWebView)
                    .loadDataWithBaseURL(notice.detailUrl, notice.content.orEmpty(), "text/html", "utf-8", null)
                progressView.showContent()
            }, { error ->
                DebugLog.errorWithThrowable(TAG, "Failed fetch notice.", error)
                progressView.setErrorMode(error.toErrorMsgId(), true).setActionBlock(false) { load() }
            })
    }
}
