/*
 * Shows a bottom sheet with one stacked button per ChoiceOption and reports the tapped option's
 * position and value to a listener. show() splits the options into two parallel arrays kept in the
 * fragment arguments, and sets the listener directly on the new instance before showing it.
 * onCreateView rebuilds the buttons from those arrays. The listener is held in a field rather than
 * in the arguments.
 */
package com.lanbelor.acropolis.mobile.view.common.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.util.DisplayUtils
import com.lanbelor.acropolis.mobile.extensions.setSelectableItemBackgroundResource

class ChoiceBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * Set only by assignListener from show(); a tap while it is unset only
     * dismisses the dialog.
     */
    private lateinit var mListener: ChoiceListener

    /**
     * index is the option's position in the array given to show(); value is that option's value.
     */
    interface ChoiceListener {
        fun onChoiceSelected(index: Int, value: Int)
    }

    class ChoiceOption(val value: Int, val mCaption: String)

    companion object factory {
        fun show(tag: String, fragmentManager: FragmentManager, array: Array<ChoiceOption>, listener: ChoiceListener) {
            val args = Bundle()
            // The two arrays stay parallel, since position i in each comes from array[i], and
            // onCreateView pairs captions with values by position. Example: options (10,"A") and
            // (20,"B") give int_array [10,20] and string_array ["A","B"].
            args.putIntArray("int_array", array.map { it.value }.toIntArray())
            args.putStringArray("string_array", array.map { it.mCaption }.toTypedArray())

            val dialog = ChoiceBottomSheetDialogFragment()
            dialog.assignListener(listener)
            dialog.arguments = args
            dialog.show(fragmentManager, tag)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The `!!` throws if the arguments or either array are missing.
        val intArray = arguments?.getIntArray("int_array")!!
        val stringArray = arguments?.getStringArray("string_array")!!
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        // Buttons are added in caption order; an empty array yields an empty layout.
        for ((ordinal, caption) in stringArray.withIndex()) {
            val button = Button(context).apply {
                setSelectableItemBackgroundResource()
                // A minimum height of 44 dp, converted to pixels for the screen density.
                minHeight = DisplayUtils.INSTANCE.dpToPx(44, context)
                gravity = Gravity.CENTER
                textSize = 15f
                setTextColor(ContextCompat.getColor(context, R.color.black_two))
                text = caption
                setOnClickListener {
                    dismiss()
                    // The sheet is dismissed before the callback. In the example above, tapping
                    // "B" calls onChoiceSelected(1, 20).
                    if (::mListener.isInitialized) mListener.onChoiceSelected(ordinal, intArray[ordinal])
                }
            }
            layout.addView(button)
        }
        return layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun assignListener(listener: ChoiceListener) {
        this.mListener = listener
    }

}
