package com.lanbelor.acropolis.mobile.view.knowledge

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.extensions.finishActivity
import com.lanbelor.acropolis.mobile.extensions.showToast
import com.lanbelor.acropolis.mobile.extensions.toErrorMsgId
import com.lanbelor.acropolis.mobile.model.data.Knowledge
import com.lanbelor.acropolis.mobile.query.SplunkParams
import com.lanbelor.acropolis.mobile.view.common.video.KnowledgeVideoFragment
import com.lanbelor.acropolis.mobile.view.common.video.VideoPlayerFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The knowledge detail that KnowledgeDetailActivity puts in R.id.content, built from the
 * "knowledge" and "splunk" arguments. It loads the knowledge's detail into the activity's
 * KnowledgeViewModel and then shows it by its content type: a video in KnowledgeVideoFragment
 * with the comment panel (VideoPlayerFragment) below it, card news in KnowledgeCardViewerFragment,
 * a PDF in KnowledgePdfViewerFragment. It is the video fragment's OnDetailListener.
 */
class KnowledgeDetailFragment : Fragment(), KnowledgeVideoFragment.OnDetailListener {
    companion object {
        fun newInstance(knowledge: Knowledge, splunkParams: SplunkParams?): KnowledgeDetailFragment {
            return KnowledgeDetailFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("knowledge", knowledge)
                    putParcelable("splunk", splunkParams)
                }
            }
        }
    }

    private lateinit var viewModel: KnowledgeViewModel
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(requireActivity()).get(KnowledgeViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_knowledge_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val knowledge = requireArguments().getParcelable<Knowledge>("knowledge")!!
        // The detail carries what the list row lacks: the card files, the PDF path, the study state.
        disposables.add(viewModel.fetchKnowledge(knowledge.contentId, requireArguments().getParcelable("splunk"))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showKnowledge(it) }, {
                showToast(it.toErrorMsgId())
                finishActivity()
            }))
    }

    private fun showKnowledge(knowledge: Knowledge) {
        val top = requireView().findViewById<FrameLayout>(R.id.knowledgeTopFrameLayout)
        val bottom = requireView().findViewById<FrameLayout>(R.id.knowledgeBottomFrameLayout)
        when (knowledge.contentType) {
            Knowledge.ContentType.CardNews -> {
                top.visibility = View.GONE
                showChild(KnowledgeCardViewerFragment(), R.id.knowledgeBottomFrameLayout)
            }
            Knowledge.ContentType.Pdf -> {
                top.visibility = View.GONE
                showChild(KnowledgePdfViewerFragment(), R.id.knowledgeBottomFrameLayout)
            }
            else -> {
                bottom.visibility = View.VISIBLE
                val video = childFragmentManager.findFragmentById(R.id.knowledgeTopFrameLayout) as KnowledgeVideoFragment?
                    ?: KnowledgeVideoFragment.newInstance().also { showChild(it, R.id.knowledgeTopFrameLayout) }
                video.bindKnowledge(knowledge)
                // Below the player: title, quiz, likes and the knowledge's comments.
                val panel = childFragmentManager.findFragmentById(R.id.knowledgeBottomFrameLayout) as VideoPlayerFragment?
                    ?: VideoPlayerFragment.createInstance().also { showChild(it, R.id.knowledgeBottomFrameLayout) }
                panel.bindKnowledge(knowledge)
            }
        }
    }

    private fun showChild(fragment: Fragment, frameId: Int) {
        childFragmentManager.beginTransaction().replace(frameId, fragment).commitNowAllowingStateLoss()
    }

    override fun onBackClicked() {
        requireActivity().onBackPressed()
    }

    /** Landscape gives the whole screen to the player; portrait shows the panel below it again. */
    override fun onOrientationChanged(orientation: Int) {
        requireView().findViewById<FrameLayout>(R.id.knowledgeBottomFrameLayout).visibility =
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) View.GONE else View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }
}
