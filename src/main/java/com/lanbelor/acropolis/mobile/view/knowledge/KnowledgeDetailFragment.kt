package com.lanbelor.acropolis.mobile.view.knowledge

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.lanbelor.acropolis.mobile.model.data.Knowledge
import com.lanbelor.acropolis.mobile.query.SplunkParams

/**
 * The knowledge detail that KnowledgeDetailActivity puts in R.id.content, built from the
 * "knowledge" and "splunk" arguments. Minimal for now: it carries its arguments only; the video
 * and comment panels it hosts come with the knowledge screens.
 */
class KnowledgeDetailFragment : Fragment() {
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
}
