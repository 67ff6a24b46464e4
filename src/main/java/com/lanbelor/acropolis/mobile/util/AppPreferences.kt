/*
 * Stores the app's settings, session values and cached server data as key-value entries, most of
 * them in one encrypted SharedPreferences file and the per-talk displayed flags in a separate
 * plain file. init must run first, because it builds both stores and the Rx wrapper that every
 * property and every lazily built observable reads from. Plain values are read and written
 * directly. Objects and lists are written as JSON strings with Gson and parsed back, and a parse
 * failure becomes null or an empty list. The observables emit again when their key changes, so
 * screens can follow unread flags, search data, login state and notice popups.
 */
package com.lanbelor.acropolis.mobile.util

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lanbelor.acropolis.mobile.AcropolisApplication
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.model.data.MemberInfo
import com.lanbelor.acropolis.mobile.model.data.MobileVersion
import com.lanbelor.acropolis.mobile.model.data.Notice
import com.lanbelor.acropolis.mobile.model.data.SearchHistory
import io.reactivex.Observable

object AppPreferences {

    /**
     * Backs almost every property. It is set in init, so any access before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var preference: SharedPreferences
    /**
     * Rx view over the same encrypted store, so writes made through the setters here reach the
     * observables below.
     */
    private lateinit var rxPreference: RxSharedPreferences
    /**
     * Plain private file that holds one boolean per talk id, kept apart from the encrypted store.
     */
    private lateinit var talkDisplayedPreference: SharedPreferences

    private val gson: Gson by lazy { Gson() }

    /**
     * Built lazily because rxPreference is only assigned in init. The stream emits the stored
     * value on subscribe and again on each change, and each emission is parsed into a list.
     */
    private val searchHistoryObservableDelegate = lazy {
        rxPreference.getString(KEY_SEARCH_HISTORY, "")
            .asObservable()
            .map { parseSearchHistory(it) }
    }

    /**
     * Follows the same pattern as the search history stream, and any null from fromJson, such as
     * from unreadable JSON, becomes an empty list.
     */
    private val popularKeywordsObservableDelegate = lazy {
        rxPreference.getString(KEY_SEARCH_POPULAR_KEYWORDS, "")
            .asObservable()
            .map { fromJson(it, object : TypeToken<List<String>>() {}) ?: emptyList() }
    }


    /**
     * The default passed here is the current stored flag, which is false when the key is missing,
     * so the stream starts from the same value the getter returns.
     */
    private val notificationUnreadObservableDelegate = lazy {
        rxPreference.getBoolean(KEY_NOTIFICATION_UNREAD, isNotificationUnread).asObservable()
    }


    var isNotificationUnread: Boolean
        get() = preference.getBoolean(KEY_NOTIFICATION_UNREAD, false)
        set(value) = preference.edit().putBoolean(KEY_NOTIFICATION_UNREAD, value).apply()

    fun getNotificationUnreadObservable(): Observable<Boolean> =
        notificationUnreadObservableDelegate.value


    var isOpenspaceOrder : Boolean
        get() = preference.getBoolean(KEY_OPENSPACE_ORDER, true)
        set(value) = preference.edit().putBoolean(KEY_OPENSPACE_ORDER, value).apply()


    /**
     * The whole list is stored as one JSON string, and each read parses a new list. Changes
     * persist only when a list is assigned back to this property.
     */
    var searchHistory: ArrayList<SearchHistory>
        get() = parseSearchHistory(preference.getString(KEY_SEARCH_HISTORY, "")!!)
        set(value) {
            val json = gson.toJson(value)
            preference.edit().putString(KEY_SEARCH_HISTORY, json).apply()
        }

    fun getSearchHistoryObservable(): Observable<ArrayList<SearchHistory>> =
        searchHistoryObservableDelegate.value

    fun getPopularKeywordsObservable(): Observable<List<String>> =
        popularKeywordsObservableDelegate.value

    /**
     * Any failure while parsing, including malformed JSON, is swallowed and yields a new empty
     * list.
     */
    private fun parseSearchHistory(value: String): ArrayList<SearchHistory> =
        try {
            gson.fromJson(value, object : TypeToken<ArrayList<SearchHistory>>() {}.type)
        } catch (ignored: Throwable) {
            arrayListOf()
        }

    /**
     * When nothing is stored, the getter falls back to the string resource R.string.acro_enc, read
     * through the application instance.
     */
    var acroEnc: String
        get() = preference.getString(
            KEY_ACRO_ENC,
            AcropolisApplication.getInstance().getString(R.string.acro_enc)
        )!!
        set(value) {
            preference.edit().putString(KEY_ACRO_ENC, value).apply()
        }

    /**
     * Reads true until something stores false.
     */
    var isIntroGuide: Boolean
        get() = preference.getBoolean("intro_guide",true)
        set(value) = preference.edit().putBoolean("intro_guide", value).apply()

    /**
     * Must be called before any other member of this object.
     */
    fun init(context: Context) {
        // This AES256_GCM master key protects the keys and values of the encrypted file created
        // below.
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        // Key names are encrypted deterministically with AES256_SIV, so the same name maps to the
        // same stored entry each time, while values use AES256_GCM.
        preference =
            EncryptedSharedPreferences.create(
                context,
                "prefs_v3",
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )

        // This step must follow the preference assignment, because the wrapper is built from that
        // store.
        rxPreference = RxSharedPreferences.create(preference)

        talkDisplayedPreference = context.getSharedPreferences("talk_displayed", Context.MODE_PRIVATE)


        // Runs last, so all three stores are already assigned when migration starts.
        PreferenceMigration(context).migrate()
    }


    /**
     * Talk ids that were never stored read as false.
     */
    fun isTalkDisplayed(talkId: String) = talkDisplayedPreference.getBoolean(talkId, false)

    /**
     * Clearing removes the entry instead of writing false. The file then holds only ids marked as
     * displayed, and the read default covers the rest.
     */
    fun setTalkDisplayed(talkId: String, isDisplayed: Boolean) {
        talkDisplayedPreference.edit().apply {
            if (isDisplayed) {
                putBoolean(talkId, true)
            } else {
                remove(talkId)
            }
        }.apply()
    }



    /**
     * Exposed as a static accessor for Java callers. Defaults to true when never set.
     */
    @JvmStatic
    var isAutoLogin: Boolean
        get() = preference.getBoolean(KEY_AUTO_LOGIN, true)
        set(value) = preference.edit().putBoolean(KEY_AUTO_LOGIN, value).apply()


    var opaqueValueA: String
        get() = preference.getString(KEY_OPAQUE_VALUE_A, "")!!
        set(value) {
            preference.edit().putString(KEY_OPAQUE_VALUE_A, value).apply()
        }
    var deviceToken: String
        get() = preference.getString(KEY_DEVICE_TOKEN, "")!!
        set(value) {
            preference.edit().putString(KEY_DEVICE_TOKEN, value).apply()
        }

    var storedValueB: String
        get() = preference.getString(KEY_STORED_VALUE_B, "")!!
        set(value) {
            preference.edit().putString(KEY_STORED_VALUE_B, value).apply()
        }

    var sloToken: String
        get() = preference.getString(KEY_SLO_TOKEN, "")!!
        set(value) {
            preference.edit().putString(KEY_SLO_TOKEN, value).apply()
        }

    /**
     * Saved as JSON through putObject. Assigning null removes the entry.
     */
    @JvmStatic
    var latestAppVersion: MobileVersion.Latest?
        get() = getPreferencesObject(KEY_LATEST_APP_VERSION, object : TypeToken<MobileVersion.Latest>() {})
        set(value) {
            putObject(KEY_LATEST_APP_VERSION, value)
        }



    var storedValueC: String
        get() = preference.getString(KEY_STORED_VALUE_C, "")!!
        set(value) {
            preference.edit().putString(KEY_STORED_VALUE_C, value).apply()
        }

    /**
     * The getter and loginMemberInfoObservable parse the same key, so assigning this property
     * pushes a new value to that observable's subscribers.
     */
    var loginMemberInfo: MemberInfo?
        get() = getPreferencesObject(KEY_LOGIN_MEMBER_INFO, object : TypeToken<MemberInfo?>() {})
        set(value) {
            putObject(KEY_LOGIN_MEMBER_INFO, value)
        }

    val loginMemberInfoObservable: Observable<Optional<MemberInfo>> by lazy {
        rxPreference.getString(KEY_LOGIN_MEMBER_INFO, "").asObservable().map {
            // A parse failure gives null, and that null is passed to OptionalKt.of instead of
            // ending the stream.
            OptionalKt.of(fromJson(it, object : TypeToken<MemberInfo?>() {}))
        }
    }

    var storedValueD: String
        get() = preference.getString(KEY_STORED_VALUE_D, "")!!
        set(value) {
            preference.edit().putString(KEY_STORED_VALUE_D, value).apply()
        }

    var loginToken: String
        get() = preference.getString(KEY_LOGIN_TOKEN, "")!!
        set(value) {
            preference.edit().putString(KEY_LOGIN_TOKEN, value).apply()
        }

    var loginUserId: String
        get() = preference.getString(KEY_LOGIN_USER_ID, "")!!
        set(value) {
            preference.edit().putString(KEY_LOGIN_USER_ID, value).apply()
        }
    val userIdObservable: Observable<String> by lazy {
        // Starts from the current user id, which is empty when none is stored, and emits again
        // whenever loginUserId is assigned.
        rxPreference.getString(KEY_LOGIN_USER_ID, loginUserId).asObservable()
    }


    var isMasterPasswordChecked: Boolean
        get() = preference.getBoolean(KEY_MASTER_PASSWORD_CHECKED, false)
        set(value) = preference.edit().putBoolean(KEY_MASTER_PASSWORD_CHECKED, value).apply()




    var isNoteUnread: Boolean
        get() = preference.getBoolean(KEY_NOTE_UNREAD, false)
        set(value) = preference.edit().putBoolean(KEY_NOTE_UNREAD, value).apply()

    /**
     * Emits the stored flag on subscribe and again after each isNoteUnread write.
     */
    val noteUnreadObservable: Observable<Boolean> by lazy {
        rxPreference.getBoolean(KEY_NOTE_UNREAD, isNoteUnread).asObservable()
    }

    // KEY_NOTICE_NOT_SHOW : 재공지 팝업을 차단한 시간을 저장.
    @JvmStatic
    fun getNoticeNotShow(noticeId: String): Long =
        preference.getLong(KEY_NOTICE_NOT_SHOW + noticeId, 0)

    /**
     * Marking stores the current time in milliseconds under the prefix plus the notice id, so id
     * "42" uses key "notice_not_show:42". Unmarking deletes that key, and getNoticeNotShow then
     * falls back to 0.
     */
    @JvmStatic
    fun setNoticeNotShow(noticeId: String, notShow: Boolean) {
        val key = "$KEY_NOTICE_NOT_SHOW$noticeId"
        if (notShow) {
            preference.edit().putLong(key, System.currentTimeMillis()).apply()
        } else {
            preference.edit().remove("$KEY_NOTICE_NOT_SHOW$noticeId").apply()
        }
    }


    @JvmStatic
    val noticePopupObservable: Observable<Optional<Notice.Popup>> by lazy {
        // Each emission wraps whatever fromJson returns, so a cleared or unreadable popup still
        // produces an emission.
        rxPreference.getString(KEY_NOTICE_POPUP_LATEST, "").asObservable().map {
            OptionalKt.of(fromJson(it, object : TypeToken<Notice.Popup>() {}))
        }
    }

    /**
     * Passing null clears the stored popup, and the change also reaches noticePopupObservable.
     */
    @JvmStatic
    fun setNoticePopupLatest(value: Notice.Popup?) {
        putObject(KEY_NOTICE_POPUP_LATEST, value)
    }


    var isNoticeUnread: Boolean
        get() = preference.getBoolean(KEY_NOTICE_UNREAD, false)
        set(value) = preference.edit().putBoolean(KEY_NOTICE_UNREAD, value).apply()

    /**
     * Like noteUnreadObservable, it tracks writes made through isNoticeUnread.
     */
    val noticeUnreadObservable: Observable<Boolean> by lazy {
        rxPreference.getBoolean(KEY_NOTICE_UNREAD, isNoticeUnread).asObservable()
    }



    fun setPrefsVersion(prefsVersion: Int) {
        preference.edit().putInt(KEY_PREFS_VER, prefsVersion).apply()
    }


    /**
     * Stored as a JSON array string, which getPopularKeywordsObservable parses back and emits.
     */
    fun setSearchPopularKeywords(value: List<String>) {
        putObject(KEY_SEARCH_POPULAR_KEYWORDS, value)
    }

    var introImage: String
        get() = preference.getString(KEY_INTRO_IMAGE, "")!!
        set(value) {
            preference.edit().putString(KEY_INTRO_IMAGE, value).apply()
        }


    /**
     * A non-null value is written as JSON. For null, the key is first set to an empty string and
     * then removed, in two separate edits that each count as a change to the key.
     */
    private fun <T : Any> putObject(key: String, value: T?) {
        if (value != null) {
            val json = gson.toJson(value)
            preference.edit().putString(key, json).apply()
        } else {
            preference.edit().putString(key, "").apply()
            removeKey(key)
        }
    }

    private fun removeKey(key: String) {
        preference.edit().remove(key).apply()
    }

    /**
     * Because of the empty default, a missing key reaches fromJson as an empty string, and
     * whatever that returns, including null, goes back to the caller unchanged.
     */
    private fun <T> getPreferencesObject(key: String, typeToken: TypeToken<T>): T? {
        val json = preference.getString(key, "")!!
        return fromJson(json, typeToken)
    }

    /**
     * Exceptions thrown by Gson, such as a syntax error or a type mismatch, become null and do not
     * reach the caller.
     */
    private fun <T> fromJson(json: String, typeToken: TypeToken<T>): T? = try {
            gson.fromJson(json, typeToken.type)
        } catch (ignored: Exception) {
            null
        }


    /**
     * These strings are the stored entry names. Renaming one leaves any value already saved under
     * the old name unreachable through these accessors.
     */
    private const val KEY_PREFS_VER =
        "prefs_ver"

    private const val KEY_ACRO_ENC =
        "acro_enc"


    private const val KEY_LATEST_APP_VERSION =
        "latest_app_version"
    private const val KEY_SEARCH_HISTORY =
        "search_history"
    private const val KEY_DEVICE_TOKEN =
        "device_token"

    private const val KEY_OPAQUE_VALUE_A =
        "asKDFJq6k3lwrNQFJQnewAq8er"
    private const val KEY_STORED_VALUE_B =
        "nmFKW24I36nmiSDVFaskNUy23"
    private const val KEY_STORED_VALUE_C =
        "qUUjixVKtmFB959b"
    private const val KEY_STORED_VALUE_D =
        "nE8eJySc81y0lox9"


    private const val KEY_INTRO_IMAGE =
        "intro_image"


    private const val KEY_LOGIN_MEMBER_INFO =
        "login_member_info"


    private const val KEY_LOGIN_USER_ID = "login_user_id"

    private const val KEY_AUTO_LOGIN = "auto_login"

    private const val KEY_MASTER_PASSWORD_CHECKED = "master_password_checked"


    private const val KEY_OPENSPACE_ORDER = "openspace_order"

    private const val KEY_NOTE_UNREAD = "note_unread"

    private const val KEY_NOTIFICATION_UNREAD = "notification_unread"


    /**
     * Used as a prefix, giving one entry per notice id, and the colon separates the prefix from
     * the id.
     */
    private const val KEY_NOTICE_NOT_SHOW = "notice_not_show:"
    private const val KEY_NOTICE_POPUP_LATEST = "notice_popup_latest"
    private const val KEY_NOTICE_UNREAD = "notice_unread"

    private const val KEY_SEARCH_POPULAR_KEYWORDS = "search_popular_keywords"

    private const val KEY_LOGIN_TOKEN = "login_token"

    private const val KEY_SLO_TOKEN = "slo_token"

}
