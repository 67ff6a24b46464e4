/*
 * Shows one image or PDF full screen, picked by intent extras that the companion factories build.
 * createIntentForMime maps a MIME type to an image or PDF intent. onCreate reads the title, URL,
 * file name and type extras and puts the matching fragment into the container, or shows a failure
 * state for an unknown type. The action bar then follows the Boolean stream of an activity-scoped
 * view model, with a transition on each change, and that subscription is disposed in onDestroy.
 */
package com.lanbelor.acropolis.mobile.view.viewer

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.MimeTypeFilter
import androidx.lifecycle.ViewModelProviders
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.ViewIds
import com.lanbelor.acropolis.mobile.extensions.replaceFragmentInActivity
import com.lanbelor.acropolis.mobile.extensions.setTextColorFromId
import com.lanbelor.acropolis.mobile.extensions.setupActionBar
import com.lanbelor.acropolis.mobile.view.common.ProgressView
import com.lanbelor.acropolis.mobile.view.openclass.contentviewer.OpenClassImageContentFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo

class ContentViewActivity : AppCompatActivity() {

  /**
   * Lazy, so the view model is first created when onCreate subscribes to it.
   */
  private val viewModel: PdfVisibilityViewModel by lazy {
    ViewModelProviders.of(this)[PdfVisibilityViewModel::class.java]
  }

  private val disposables = CompositeDisposable()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_content_view)

    setupActionBar(this.findViewById<Toolbar>(ViewIds.toolbar)) {
      setHomeAsUpIndicator(R.drawable.comm_top_close_w)
      setDisplayHomeAsUpEnabled(true)
      setDisplayShowHomeEnabled(true)
      // TITLE must be present, because the !! throws if it is missing; every factory here puts it.
      setTitle(intent.getStringExtra(extra.TITLE)!!.trim())
    }

    this.findViewById<Toolbar>(ViewIds.toolbar).findViewById<TextView>(ViewIds.centerTitleTextView).setTextColorFromId(R.color.white)

    // URL is required in the same way, while FILE_NAME may be null and is passed on unchanged.
    val url = intent.getStringExtra(extra.URL)!!
    val fileName = intent.getStringExtra(extra.FILE_NAME)

    // A missing TYPE reads as 0, which matches neither constant and falls to the failure branch.
    when (intent.getIntExtra(extra.TYPE, 0)) {
      TYPE_IMAGE -> {
        OpenClassImageContentFragment.companion.newInstance(url, fileName)
          .also { replaceFragmentInActivity(it, R.id.container) }
      }
      TYPE_PDF -> {
        // The PDF fragment takes a parsed Uri, while the image fragment gets the raw string.
        val uri = Uri.parse(url)
        PdfViewerFragment.companion.newInstance(uri, fileName)
          .also { replaceFragmentInActivity(it, R.id.container) }
      }
      else -> {
        this.findViewById<ProgressView>(ViewIds.progressView).showFailure()
      }
    }

    // Animate the layout while the action bar is shown or hidden.
    viewModel.visibility.subscribe(Consumer<Boolean> {
      // The delayed transition must start before show or hide so the resulting layout change is
      // animated.
      TransitionManager.beginDelayedTransition(this.findViewById<ConstraintLayout>(ViewIds.rootLayout), AutoTransition())
      if (it) {
        supportActionBar?.show()
      } else {
        supportActionBar?.hide()
      }
    }).addTo(disposables)
  }

  override fun onDestroy() {
    super.onDestroy()
    // Disposing stops visibility callbacks from reaching a destroyed activity.
    disposables.dispose()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == android.R.id.home) {
      // The home button, shown as the close icon, finishes the activity and still falls through to
      // super for the return value.
      finish()
    }
    return super.onOptionsItemSelected(item)
  }

  companion object {
    private const val TYPE_IMAGE = 1
    private const val TYPE_PDF = 2

    fun createImageIntent(context: Context, title: String, imageUrl: String, fileName: String? = null): Intent {
      return Intent(context, ContentViewActivity::class.java).apply {
        putExtra(extra.TITLE, title)
        putExtra(extra.TYPE, TYPE_IMAGE)
        putExtra(extra.FILE_NAME, fileName)
        putExtra(extra.URL, imageUrl)
      }
    }

    private fun createDocumentIntent(context: Context, title: String, url: String, fileName: String?): Intent {
      return Intent(context, ContentViewActivity::class.java).apply {
        putExtra(extra.TITLE, title)
        putExtra(extra.TYPE, TYPE_PDF)
        putExtra(extra.URL, url)
        putExtra(extra.FILE_NAME, fileName)
      }
    }

    /**
     * PDF is checked first, then any image subtype. For example, "image/png" gives an image
     * intent, "application/pdf" a PDF intent and "text/plain" null.
     */
    fun createIntentForMime(context: Context, title: String, uri: Uri, mimeType: String, fileName: String?): Intent? {
      return when {
        MimeTypeFilter.matches(mimeType, "application/pdf") -> {
          createDocumentIntent(context, title, uri.toString(), fileName)
        }
        MimeTypeFilter.matches(mimeType, "image/*") -> {
          createImageIntent(context, title, uri.toString(), fileName)
        }
        else -> {
          null
        }
      }
    }
  }

  /**
   * Keys shared by the factories and onCreate, so both sides must use these constants.
   */
  object extra {
    const val URL = "extra.URL"
    const val FILE_NAME = "extra.FILE_NAME"
    const val TITLE = "extra.TITLE"
    const val TYPE = "extra.TYPE"
  }
}
