/*
 * Paged list of appraisals for one content item, identified by class type, content type and id
 * from the launching intent. Page 1 loads in onCreate, and the adapter requests later pages
 * through onLoadMore. Page 1 drives the full-screen progress view: content on success, an error
 * screen with retry on failure. Later pages append to the adapter, or show a toast and let the
 * adapter retry later. All subscriptions share one CompositeDisposable that is cleared in
 * onDestroy.
 */
package com.lanbelor.acropolis.mobile.view.common

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.model.data.AcroContent
import com.lanbelor.acropolis.mobile.model.data.ContentType
import com.lanbelor.acropolis.mobile.extensions.addGridDivider
import com.lanbelor.acropolis.mobile.extensions.setViewTypeSpanSize
import com.lanbelor.acropolis.mobile.extensions.setupActionBar
import com.lanbelor.acropolis.mobile.extensions.showToast
import com.lanbelor.acropolis.mobile.extensions.toErrorMsgId
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_appraisal_list.*

class AppraisalListActivity : AppCompatActivity(), AppraisalAdapter.Listener {

    private val disposables = CompositeDisposable()
    private lateinit var viewModel: AppraisalViewModel
    // The cast throws if the intent lacks this extra or holds another type, so callers must always
    // supply it.
    private val classType by lazy {
        intent.getSerializableExtra("class_type") as AcroContent.ClassType
    }

    // A missing id becomes an empty string instead of null.
    private val contentId by lazy { intent.getStringExtra("content_id") ?: "" }

    private val contentType by lazy {
        intent.getSerializableExtra("content_type") as ContentType
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_appraisal_list)
        setupToolbar()
        viewModel = ViewModelProviders.of(this).get(AppraisalViewModel::class.java)
        setupRecyclerView()
        loadAppraisals(1)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops pending requests from calling back into views after the activity is
        // destroyed.
        disposables.dispose()
    }

    private fun setupRecyclerView() {
        val adapter = AppraisalAdapter(this)
        appraisalListRecyclerView.adapter = adapter

        appraisalListRecyclerView.layoutManager = GridLayoutManager(this, 1).apply {
            // Every view type spans the single column.
            setViewTypeSpanSize(appraisalListRecyclerView.adapter as AppraisalAdapter) { 1 }
        }
        appraisalListRecyclerView.addGridDivider(R.dimen.member_grid_margin, 1)
    }

    private fun setupToolbar() {
        setupActionBar(toolbar) {
            setHomeAsUpIndicator(R.drawable.comm_top_close_b)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Called by the adapter when it needs the next page; page numbers start at 1.
    override fun onLoadMore(page: Int) {
        loadAppraisals(page)
    }

    private fun loadAppraisals(page: Int) {
        viewModel.getAppraisals(classType, contentType, contentId, page)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Only the first load shows the full-screen progress state; later pages rely on
                // the adapter's own loading row.
                if (page == 1) {
                    progressView.setProgressMode(false)
                }
            }
            .subscribe({
                progressView.showContent()
                val adapter = appraisalListRecyclerView.adapter as AppraisalAdapter
                // Page 1 replaces the list, so a retry after an error does not duplicate rows;
                // later pages append.
                if (page == 1) {
                    adapter.setResult(it)
                } else {
                    adapter.appendResult(it)
                }
            }, {
                if (page == 1) {
                    val stringId = it.toErrorMsgId()
                    // The error screen's action button restarts from page 1.
                    progressView.setErrorMode(stringId, true)
                        .setActionBlock(true) {
                            loadAppraisals(1)
                        }
                } else {
                    val adapter = appraisalListRecyclerView.adapter as AppraisalAdapter
                    // On a later-page failure the list stays visible and the adapter is told to
                    // try loading more again.
                    adapter.loadMoreWithDelay()
                    showToast(it.toErrorMsgId())
                }
            })
            .addTo(disposables)
    }

    companion object
}
