/*
 * A search screen that keeps its state in SearchViewModel and mirrors it into two alternative
 * toolbars: an editable query bar and a read-only result bar. onCreate wires the views, applies
 * the category and query from the launching intent, and only then subscribes. The view model holds
 * its values in BehaviorSubjects, so the latest mode and query still reach the views. Clicks and
 * the keyboard search action go back through the view model, and the disposables are released in
 * onDestroy.
 */
package com.lanbelor.acropolis.mobile.view.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.ViewIds
import com.lanbelor.acropolis.mobile.extensions.hideKeyboard
import com.lanbelor.acropolis.mobile.extensions.onTextChanged
import com.lanbelor.acropolis.mobile.extensions.setSelectionFromLastIndex
import com.lanbelor.acropolis.mobile.extensions.setupActionBar
import com.lanbelor.acropolis.mobile.extensions.showKeyboard
import com.lanbelor.acropolis.mobile.view.common.dialog.ChoiceBottomSheetDialogFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class SearchActivity : AppCompatActivity() {
  companion object {
    /**
     * Both extras are always set; with FLAG_ACTIVITY_SINGLE_TOP an instance already on top of the
     * task is reused instead of a new one being stacked.
     */
    fun createIntent(context: Context, query: String, category: String): Intent {
      return Intent(context, SearchActivity::class.java).apply {
        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        putExtra(SearchViewModel.QUERY, query)
        putExtra(SearchViewModel.CATEGORY, category)
      }
    }
  }

  /**
   * Holds both view-model subscriptions so that onDestroy can cut them off together.
   */
  private val disposables = CompositeDisposable()

  private val viewModel by lazy {
    ViewModelProviders.of(this).get(SearchViewModel::class.java)
  }

  /**
   * Mode changes switch the toolbars, and each emission of the query/category pair pushes the
   * query into both toolbars. Both are delivered on the main thread because they touch views.
   */
  private fun observeViewModel() {
    viewModel.searchMode.observeOn(AndroidSchedulers.mainThread())
      .subscribe { setMode(it) }
      .addTo(disposables)
    viewModel.observeQueryAndCategory().observeOn(AndroidSchedulers.mainThread())
      .subscribe { showQuery(it.first) }
      .addTo(disposables)
  }

  /**
   * The same text goes into the editable field and the read-only label, so switching modes never
   * shows a stale query.
   */
  private fun showQuery(query: String) {
    findViewById<EditText>(ViewIds.queryEditText).setText(query)
    findViewById<TextView>(ViewIds.queryTextView).text = query
  }

  /**
   * The text is trimmed before submitting; a blank result is dropped by submitSearch, so the mode
   * stays unchanged.
   */
  private fun submitQuery() {
    findViewById<EditText>(ViewIds.queryEditText).also { editText ->
      viewModel.submitSearch(editText.text.trim().toString(), SearchViewModel.PAGE_INITIAL)
    }
  }

  /**
   * Values other than MODE_EDIT and MODE_RESULT leave the views as they are.
   */
  private fun setMode(mode: Int) {
    when (mode) {
      SearchViewModel.MODE_EDIT -> {
        findViewById<ConstraintLayout>(ViewIds.queryToolbarLayout).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(ViewIds.resultToolbarLayout).visibility = View.GONE
        findViewById<EditText>(ViewIds.queryEditText).apply {
          requestFocus()
          setSelectionFromLastIndex()
          showKeyboard()
        }
      }
      SearchViewModel.MODE_RESULT -> {
        findViewById<ConstraintLayout>(ViewIds.queryToolbarLayout).visibility = View.GONE
        findViewById<ConstraintLayout>(ViewIds.resultToolbarLayout).visibility = View.VISIBLE
        findViewById<EditText>(ViewIds.queryEditText).hideKeyboard()
      }
    }
  }

  /**
   * The label is updated before the view model, and both index the same position, so an index
   * outside categoryNames throws here.
   */
  private fun setCategory(index: Int) {
    (findViewById<TextView>(ViewIds.searchCategorySpinner)).text = viewModel.categoryNames[index]
    viewModel.selectCategory(index)
  }

  private fun openCategoryPicker() {
    // Each category name becomes an option whose id is its position, so the id handed back in
    // onChoiceSelected can be passed straight to setCategory.
    ChoiceBottomSheetDialogFragment.factory.show(
      "search_category",
      supportFragmentManager,
      viewModel.categoryNames.mapIndexed { index, checked ->
        ChoiceBottomSheetDialogFragment.ChoiceOption(index, checked)
      }.toTypedArray(),
      object : ChoiceBottomSheetDialogFragment.ChoiceListener {
        override fun onChoiceSelected(id: Int, index: Int) {
          setCategory(id)
        }
      })
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_search)
    setupActionBar(findViewById<Toolbar>(ViewIds.toolbar)) {
      setDisplayShowTitleEnabled(false)
      setDisplayHomeAsUpEnabled(true)
      setHomeAsUpIndicator(R.drawable.comm_top_close_b)
    }

    // The clear button is shown only while the change callback reports a nonzero count and is
    // hidden otherwise.
    findViewById<EditText>(ViewIds.queryEditText)
      .onTextChanged { _, count ->
        findViewById<ImageButton>(ViewIds.clearButton).visibility = if (count != 0) {
          View.VISIBLE
        } else {
          View.GONE
        }
      }
    findViewById<EditText>(ViewIds.queryEditText).setOnEditorActionListener { _, actionId, _ ->
      if (actionId == EditorInfo.IME_ACTION_SEARCH) {
        submitQuery()
        true
      } else {
        false
      }
    }
    findViewById<TextView>(ViewIds.queryTextView).setOnClickListener { viewModel.setMode(SearchViewModel.MODE_EDIT) }
    findViewById<ImageButton>(ViewIds.clearButton).setOnClickListener {
      findViewById<EditText>(ViewIds.queryEditText).setText(null)
    }
    findViewById<ImageButton>(ViewIds.searchButton).setOnClickListener { submitQuery() }
    findViewById<TextView>(ViewIds.searchCategorySpinner).setOnClickListener { openCategoryPicker() }

    (intent.getStringExtra(SearchViewModel.CATEGORY) ?: "A").run {
      viewModel.indexOfCategory(this)
    }.run {
      setCategory(if (this == -1) 0 else this)
    }

    // A query extra is submitted right away, with PAGE_NEXT as its page; submitSearch also
    // switches the mode to MODE_RESULT.
    if (intent.hasExtra(SearchViewModel.QUERY)) {
      intent.getStringExtra(SearchViewModel.QUERY)!!.run {
        viewModel.submitSearch(this, SearchViewModel.PAGE_NEXT)
      }
    }
    // This subscription comes after the category and query are set; the BehaviorSubjects replay
    // their latest values, so the initial state still reaches the views.
    observeViewModel()
  }

  override fun onDestroy() {
    super.onDestroy()
    disposables.dispose()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      // The home indicator is set up as a close icon in onCreate, so it ends the screen; super is
      // still called afterwards.
      android.R.id.home -> {
        finish()
      }
    }
    return super.onOptionsItemSelected(item)
  }
}
