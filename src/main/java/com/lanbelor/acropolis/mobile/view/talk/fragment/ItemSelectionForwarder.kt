/*
 * Bridges a choice bottom sheet to a plain callback, passing on only the chosen option's id and
 * ignoring its index.
 */
package com.lanbelor.acropolis.mobile.view.talk.fragment

import com.lanbelor.acropolis.mobile.view.common.dialog.ChoiceBottomSheetDialogFragment.ChoiceListener

class ItemSelectionForwarder(private val onSelected: (Int) -> Unit) : ChoiceListener {

    override fun onChoiceSelected(which: Int, choiceId: Int) {
        onSelected(choiceId)
    }

}
