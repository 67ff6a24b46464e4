/*
 * Shows a paged, swipe-to-refresh list of knowledge content for the one content type passed in the
 * fragment arguments. The activity-scoped view model drives it: each login emission loads page 1,
 * and the adapter asks for later pages through onLoadMore; page 1 sets the results, while later
 * pages append them. A failure on page 1 puts the activity's progress view into a retry state, and
 * on later pages it shows a toast. Selecting an item either passes video content to the host or
 * opens a detail activity, along with request params derived from the type. onAttach captures the
 * host, onCreate reads the type, and onViewCreated builds the adapter and subscriptions.
 */
package com.lanbelor.acropolis.mobile.view.knowledge

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.ViewIds
import com.lanbelor.acropolis.mobile.extensions.showToast
import com.lanbelor.acropolis.mobile.extensions.toErrorMsgId
import com.lanbelor.acropolis.mobile.model.data.AcroContent
import com.lanbelor.acropolis.mobile.model.data.AcroContent.TypeName
import com.lanbelor.acropolis.mobile.model.data.Knowledge
import com.lanbelor.acropolis.mobile.query.SplunkParams
import com.lanbelor.acropolis.mobile.view.common.BaseFragment
import com.lanbelor.acropolis.mobile.view.common.ProgressController
import com.lanbelor.acropolis.mobile.view.common.ProgressView
import com.lanbelor.acropolis.mobile.view.common.TopSpacingItemDecoration
import com.lanbelor.acropolis.mobile.view.main.MainContentView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class KnowledgeListFragment : BaseFragment() {
    /**
     * Set in onCreate from the arguments; requestParams is lazy and reads it, so it must not be
     * accessed before onCreate.
     */
    private lateinit var typeName: AcroContent.TypeName

    /**
     * The when has no else branch, so it must list every TypeName; each type maps to a fixed code
     * string, computed once on first item selection.
     */
    private val requestParams: SplunkParams by lazy {
        when (typeName) {
            AcroContent.TypeName.All -> SplunkParams("2")
            AcroContent.TypeName.Link -> SplunkParams("3")
            AcroContent.TypeName.Insight -> SplunkParams("4")
            AcroContent.TypeName.OpenSpace -> SplunkParams("5")
            AcroContent.TypeName.Cafe -> SplunkParams("6")
            AcroContent.TypeName.Contest -> SplunkParams("8")
            AcroContent.TypeName.MyCompany -> SplunkParams("10")
        }
    }

    private lateinit var viewModel: KnowledgeViewModel
    private val disposables = CompositeDisposable()

    private var clickListener: KnowledgeLoadListener? = null
    private var mainListener: MainContentView? = null

    private lateinit var adapter: KnowledgeAdapter

    companion object {
        /**
         * Stores the type under "type_name", the same key onCreate reads back.
         */
        fun newInstance(typeName: TypeName): KnowledgeListFragment {
            return KnowledgeListFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("type_name", typeName)
                }
            }
        }
    }

    private fun observeViewModel() {
        // Every emission reloads from page 1, so each new login state refreshes the list.
        viewModel.isLoggedIn()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                loadKnowledgePage(1)
            }
            .addTo(disposables)

        viewModel.fetchViewState()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                adapter.updateViewState(it)
            }
            .addTo(disposables)
    }

    private fun loadKnowledgePage(page: Int) {
        val disposable = viewModel.fetchKnowledgeList(typeName, page)
            .doOnSubscribe {
                // This runs when the load is subscribed, before any result arrives; only a
                // first-page load leaves empty mode.
                if (page == 1) {
                    progressView?.setEmptyMode(false)
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    progressView?.showContent()
                    // Only Insight lists pass pick hash tags and contents to the host, and only
                    // when the host is a MainContentView.
                    if (typeName == TypeName.Insight) {
                        mainListener?.showHashTags(it.pickHashTagList)
                        mainListener?.showContents(it.pickContentList)
                    }
                    if (page == 1) {
                        //set
                        if (it.items.isEmpty()) {
                            progressView?.setEmptyMode(true)
                        }
                        else {
                            adapter.setResult(it)
                        }
                    }
                    else {
                        //append
                        adapter.appendResult(it)
                    }
                },
                {
                    it.printStackTrace()
                    if (page == 1) {
                        // The retry action reloads page 1 through this same method.
                        progressView?.setErrorMode(it.toErrorMsgId(), true)?.setActionBlock(false) { loadKnowledgePage(1) }
                    }
                    else {
                        // A later-page failure leaves the loaded items in place: the adapter gets
                        // loadMoreWithDelay and the user sees a toast.
                        adapter.loadMoreWithDelay()
                        showToast(it.toErrorMsgId())
                    }
                }
            )
        // Held in the composite so that clearing it in onDestroyView cancels a pending load.
        disposables.add(disposable)
    }


    /**
     * Looked up in the activity on each access; it is null once the fragment is detached or if the
     * activity has no such view.
     */
    private val progressView: ProgressController?
        get() = activity?.findViewById<ProgressView>(R.id.contentProgressView)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressView?.attachView(requireView().findViewById(ViewIds.knowledgeRecyclerView))
        requireView().findViewById<RecyclerView>(ViewIds.knowledgeRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            // The adapter is stored in the field through apply, because inside this block adapter
            // refers to the RecyclerView's property.
            adapter = KnowledgeAdapter(childFragmentManager, typeName, itemListener).apply {
                this@KnowledgeListFragment.adapter = this
            }
            val spacing = resources.getDimensionPixelSize(R.dimen.card_view_margin)
            addItemDecoration(TopSpacingItemDecoration(spacing))
        }

        requireView().findViewById<SwipeRefreshLayout>(ViewIds.knowledgeSwipeRefreshLayout).setOnRefreshListener {
            loadKnowledgePage(1)
            // The refresh spinner is turned off as soon as the load starts, not when it finishes.
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.knowledgeSwipeRefreshLayout).isRefreshing = false
        }
        observeViewModel()
    }

    /**
     * Searches the adapter's pick content list for the first Knowledge whose contentId matches,
     * e.g. for [Knowledge "a", a non-Knowledge item, Knowledge "x"] and "x", it returns the third
     * item; returns null if the list is null or nothing matches.
     */
    fun findContentById(contentId: String): AcroContent? {
        val allItems = adapter.getPickContentList() ?: return null

        return allItems
            .mapNotNull {
                if (it is Knowledge && it.contentId == contentId) {
                    it
                }
                else {
                    null
                }
            }.getOrNull(0)
    }

    private val itemListener = object : KnowledgeSelectListener {
        override fun onKnowledgeSelected(knowledge: Knowledge) {
            // Video goes to the host's load listener; it is only set when the host is not a
            // MainContentView, because onAttach stores one listener or the other.
            if (knowledge.contentType == Knowledge.ContentType.Video) {
                clickListener?.onKnowledgeLoaded(knowledge, requestParams)
            }
            else {
                val intent = Intent(activity, KnowledgeDetailActivity::class.java)
                intent.putExtra("knowledge", knowledge)
                intent.putExtra("splunk", requestParams)
                startActivity(intent)
            }
        }

        override fun onLoadMore(page: Int) {
            loadKnowledgePage(page)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Checked in order and only the first match is stored; a host implementing neither makes
        // attach throw.
        if (context is MainContentView) {
            mainListener = context
        }
        else if (context is KnowledgeLoadListener) {
            clickListener = context
        }
        else {
            throw RuntimeException("$context must implement KnowledgeClickListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(requireActivity()).get(KnowledgeViewModel::class.java)
        // requireArguments throws if the fragment was built without newInstance.
        typeName = requireArguments().getSerializable("type_name") as TypeName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_knowledge_list, container, false)
    }

    override fun onDestroyView() {
        // Clearing keeps the composite reusable if the view is created again.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        adapter.release()
        // dispose is final: the composite rejects later additions, which is fine here because the
        // fragment is being destroyed.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onDetach() {
        mainListener = null
        super.onDetach()
    }
}
