/*
 * Presents a bottom sheet listing video quality names, one row each, with a check on the current
 * one, and reports the chosen position. show packs the names and the current index into the
 * arguments and attaches the sheet to the calling fragment's child fragment manager; onAttach then
 * takes the parent fragment as the listener, else the host context. onCreateView builds the rows
 * from the arguments, and each row's click dismisses the sheet and passes its own index back, so
 * the caller maps that index onto its own list.
 */
package com.lanbelor.acropolis.mobile.view.common.video

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.ViewIds
import com.lanbelor.acropolis.mobile.view.common.dialog.ExpandedBottomSheetDialog

class VideoQualityDialogFragment : BottomSheetDialogFragment() {

    companion object {
        /**
         * currentIndex is a position in names, and the listener later receives a position in the
         * same list, not a name.
         */
        fun show(fragment: Fragment, names: ArrayList<String>, currentIndex: Int) {
            val args = Bundle().apply {
                putStringArrayList("arg.NAMES", names)
                putInt("current_index", currentIndex)
            }

            VideoQualityDialogFragment().apply {
                arguments = args
            }.show(fragment.childFragmentManager, "videoQuality")
        }
    }

    interface Listener {
        fun onQualitySelected(index: Int)
    }

    /**
     * Null when neither the parent fragment nor the context implements Listener; rows then only
     * dismiss the sheet.
     */
    private var listener: Listener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return ExpandedBottomSheetDialog(requireContext())
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = (parentFragment as? Listener) ?: (context as? Listener)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_video_quality, container, false)

        // requireArguments throws if the sheet has no arguments and the !! below throws if the
        // names list is missing, so the sheet has to be opened through show.
        val currentIndex = requireArguments().getInt("current_index")
        val names = requireArguments().getStringArrayList("arg.NAMES")!!
        names.forEachIndexed { index, name ->
            val qualityContainer = view.findViewById<LinearLayout>(ViewIds.qualityContainer)
            // Inflated with the container as parent for its layout params but not attached;
            // addView below attaches it.
            val qualityView = inflater.inflate(R.layout.item_video_quality, qualityContainer, false)

            qualityView.setOnClickListener {
                dismiss()
                // index is captured per row, so with names ["A", "B", "C"] tapping the second row
                // reports 1.
                listener?.onQualitySelected(index)
            }

            val checkImageView = qualityView.findViewById<ImageView>(ViewIds.checkImageView)
            // INVISIBLE rather than GONE keeps the check's space on unchecked rows; a currentIndex
            // outside 0 until names.size leaves every row unchecked.
            checkImageView.visibility = if (index != currentIndex) View.INVISIBLE else View.VISIBLE

            val qualityTextView = qualityView.findViewById<TextView>(ViewIds.qualityTextView)
            qualityTextView.text = name

            // Inserting at index keeps the rows in the same order as names.
            qualityContainer.addView(
                qualityView,
                index,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }


        view.findViewById<Button>(ViewIds.cancelButton).setOnClickListener {
            dismiss()
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
