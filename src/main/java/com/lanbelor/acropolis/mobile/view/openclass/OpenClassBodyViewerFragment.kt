/*
 * Shows an open-class detail's body in a RecyclerView and reacts to item taps. The detail can
 * arrive before or after the view exists: setOpenClass stores it, and updateAdapter pushes it into
 * OpenClassBodyRecyclerViewAdapter once the view is there. Tapping a PDF starts a DownloadHelper
 * download whose result comes back through onDownloadReady. Tapping other content opens
 * OpenClassContentViewerActivity with the media items.
 */
package com.lanbelor.acropolis.mobile.view.openclass

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.model.data.OpenClass
import com.lanbelor.acropolis.mobile.model.data.OpenClassDetail
import com.lanbelor.acropolis.mobile.util.DownloadHelper
import com.lanbelor.acropolis.mobile.util.IntentLauncher
import com.lanbelor.acropolis.mobile.extensions.showToast
import com.lanbelor.acropolis.mobile.view.openclass.contentviewer.OpenClassContentViewerActivity
import kotlinx.android.synthetic.main.fragment_openclass_body_viewer.*
import kotlinx.android.synthetic.main.fragment_openclass_body_viewer.view.*

class OpenClassBodyViewerFragment : Fragment(), OpenClassBodyRecyclerViewAdapter.OnItemClickListener, DownloadHelper.Listener {
    // Latest detail passed to setOpenClass; while null, updateAdapter does nothing.
    private var openClassDetail: OpenClassDetail? = null
    private lateinit var mFileDownloader: DownloadHelper

    companion object {
    }

    private fun downloadPdf(pdf: OpenClass.Pdf) {
        val uri = Uri.parse(pdf.filePath)
        mFileDownloader.enqueue(uri = uri, fileName = pdf.fileName)
    }

    // Reads the synthetic bodyRecyclerView, so it may only run once the view exists; setOpenClass
    // and onActivityCreated both respect that.
    private fun updateAdapter() {
        openClassDetail?.let {
            val adapter = bodyRecyclerView.adapter as OpenClassBodyRecyclerViewAdapter
            adapter.setDetail(it)
        }
    }

    fun setOpenClass(openClass: OpenClassDetail) {
        openClassDetail = openClass

        // Before the view is created the detail is only stored, and onActivityCreated applies it
        // afterwards.
        if (view != null) {
            updateAdapter()
        }
    }

    // Only the first page's contents are used. A Pdf at the tapped position is downloaded.
    // Otherwise the viewer receives just the Vod, Sound, Youtube and Image items, so the position
    // is remapped: with contents [Pdf, Image, Vod] and a tap at 2, media is [Image, Vod] and index
    // becomes 1.
    override fun onItemClick(view: View, position: Int) {
        val detail = openClassDetail
        val page = detail?.pages?.get(0)
        val header = page!!.header
        val contents = page.contents
        val pdf = contents.getOrNull(position) as? OpenClass.Pdf
        if (pdf != null) {
            downloadPdf(pdf)
        } else {
            val media = contents.filter {
                it.type == OpenClass.ContentType.Vod ||
                it.type == OpenClass.ContentType.Sound ||
                it.type == OpenClass.ContentType.Youtube ||
                it.type == OpenClass.ContentType.Image
            }
            val index = media.indexOf(contents[position])
            val intent = Intent(context, OpenClassContentViewerActivity::class.java)
            intent.putExtra("title", header.title)
            intent.putParcelableArrayListExtra("contents", media as ArrayList<OpenClass.Content>)
            intent.putExtra("position", index)
            startActivity(intent)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        updateAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mFileDownloader = DownloadHelper(requireContext(), this, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_openclass_body_viewer, container, false)
        val recyclerView = rootView.bodyRecyclerView
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        val adapter = OpenClassBodyRecyclerViewAdapter()
        adapter.setOnItemClickListener(this)
        recyclerView.adapter = adapter
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        mFileDownloader.dispose()
    }

    // DownloadHelper result: a non-null uri is opened through IntentLauncher with its title, while
    // a null one shows the network-failure toast.
    override fun onDownloadReady(uri: Uri?, title: String?) {
        if (uri != null) {
            IntentLauncher.INSTANCE.openUri(requireContext(), uri, title)
        } else {
            showToast(R.string.network_fail_try_again)
        }
    }
}
