/*
 * A dialog that shows a notice's popup page in a web view. It is created only through show, which
 * packs the Notice.Popup into the arguments that onViewCreated reads back. Ticking the checkbox
 * records the choice at once through NoticeViewModel, keyed by the popup's contentId, so closing
 * the dialog needs no save step.
 */
package com.lanbelor.acropolis.mobile.view.inbox

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.model.data.Notice

/**
 * The notice popup that the main screen shows at its start: the popup page of the notice that the
 * intro saved (Notice.Popup.detailWebUrl), a "don't show today" choice (NoticeViewModel.setNoticeFlag)
 * and a close button.
 */
class NoticePopupDialogFragment : AppCompatDialogFragment() {
    companion object {
        /**
         * Also the fragment tag the dialog is added under.
         */
        private const val TAG = "notice_popup_dialog_fragment"
        private const val EXTRA_POPUP = "extra.POPUP"

        @JvmStatic
        fun show(fragmentManager: FragmentManager, popup: Notice.Popup) {
            NoticePopupDialogFragment().apply { arguments = Bundle().apply { putParcelable(EXTRA_POPUP, popup) } }
                .show(fragmentManager, TAG)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate because the style must be in place before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.NoticePopupDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_notice_popup, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if the fragment was created without show, since the popup argument is then
        // missing.
        val popup = requireArguments().getParcelable<Notice.Popup>(EXTRA_POPUP)!!
        view.findViewById<WebView>(R.id.noticePopupWebView).loadUrl(popup.detailWebUrl)
        // Unticking passes false, so the choice can be undone while the dialog is open.
        view.findViewById<CheckBox>(R.id.hideTodayCheckBox).setOnCheckedChangeListener { _, checked ->
            ViewModelProviders.of(this).get(NoticeViewModel::class.java).setNoticeFlag(popup.contentId, checked)
        }
        view.findViewById<View>(R.id.closeButton).setOnClickListener { dismiss() }
    }
}
