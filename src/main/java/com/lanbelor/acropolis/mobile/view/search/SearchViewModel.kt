/*
 * Holds the search screen's state in BehaviorSubjects for query, category, mode and page, and
 * hands the screen's history and keyword calls on to SearchRepository. submitSearch is the single
 * place that moves a non-blank query into the result state. observeQueryAndCategory emits only
 * once both a query and a category exist. Category codes and display names come from two resource
 * arrays that are looked up by the same index.
 */
package com.lanbelor.acropolis.mobile.view.search

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.model.data.AcroContent
import com.lanbelor.acropolis.mobile.model.data.ListResult
import com.lanbelor.acropolis.mobile.model.data.SearchHistory
import com.lanbelor.acropolis.mobile.repository.SearchRepository.INSTANCE as SearchRepository
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject

class SearchViewModel(application: Application) : AndroidViewModel(application) {
  /**
   * Each read of these getters asks the repository again rather than caching a stream;
   * popularKeywords returns getRecentKeywords, while fetchPopularKeywords returns
   * getPopularKeywords.
   */
  val searchHistory: Observable<ArrayList<SearchHistory>>
    get() = SearchRepository.getSearchHistory()

  val popularKeywords: Observable<List<String>>
    get() = SearchRepository.getRecentKeywords()

  fun fetchPopularKeywords(): Observable<List<String>> = SearchRepository.getPopularKeywords()

  /**
   * These calls subscribe and discard the Disposable, so the write runs without the caller
   * tracking it.
   */
  fun addHistory(query: String) {
    SearchRepository.addSearchHistory(query).subscribe()
  }

  fun deleteHistory(query: String) {
    SearchRepository.removeSearchHistory(query).subscribe()
  }

  fun clearHistory() {
    SearchRepository.clearSearchHistory().subscribe()
  }


  private val categoryCodes: Array<String> by lazy {
    getApplication<Application>().resources.getStringArray(R.array.search_category_codes)
  }
  val categoryNames: Array<String> by lazy {
    getApplication<Application>().resources.getStringArray(R.array.search_category_names)
  }

  /**
   * Returns -1 when the code is absent; the position found is also used with categoryNames.
   */
  fun indexOfCategory(category: String): Int {
    return categoryCodes.indexOfFirst { it == category }
  }

  companion object {
    const val CATEGORY = "extra.search.CATEGORY"
    const val QUERY = "extra.search.QUERY"
    const val MODE_EDIT = 1
    const val MODE_RESULT = 2

    const val PAGE_INITIAL = 1
    const val PAGE_NEXT = 2
  }

  private val categorySubject = BehaviorSubject.create<String>()
  private val querySubject = BehaviorSubject.create<String>()
  /**
   * Starts in MODE_EDIT, so a first subscriber sees edit mode before any search.
   */
  private val modeSubject = BehaviorSubject.createDefault(MODE_EDIT)
  private val pageSubject = BehaviorSubject.create<Int>()

  fun setMode(newMode: Int) {
    modeSubject.onNext(newMode)
  }

  /**
   * Stays null until the first submitSearch.
   */
  val page: Int?
    get() = pageSubject.value

  val searchMode: Observable<Int>
    get() = modeSubject

  fun observeQueryAndCategory(): Observable<Pair<String, String>> {
    return Observable.combineLatest(
      querySubject,
      categorySubject,
      BiFunction { t1: String, t2: String ->
        t1 to t2
      }
    )
  }

  fun selectCategory(index: Int) {
    categorySubject.onNext(categoryCodes[index])
  }

  /**
   * Switches to MODE_RESULT only when a non-blank query is already held; otherwise the mode is
   * left as is.
   */
  fun resetModeIfEmpty() {
    val query: String? = querySubject.value
    if (!query.isNullOrBlank()) {
      setMode(MODE_RESULT)
    }
  }

  /**
   * Query, page and mode are emitted in that order, so a combined query/category subscriber
   * receives the new query before mode observers see MODE_RESULT.
   */
  fun submitSearch(query: String, page: Int) {
    if (query.isBlank()) {
      return
    }
    querySubject.onNext(query)
    pageSubject.onNext(page)
    modeSubject.onNext(MODE_RESULT)
  }

  /**
   * History is added on every subscription, so subscribing to one returned stream twice records
   * the query twice.
   */
  fun search(query: String, category: String, page: Int): Observable<ListResult<AcroContent>> {
    return SearchRepository.searchContents(query, category, page)
      .doOnSubscribe { addHistory(query) }
  }
}
