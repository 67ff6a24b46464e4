package com.lanbelor.acropolis.mobile.repository

import com.lanbelor.acropolis.mobile.AcropolisApplication
import com.lanbelor.acropolis.mobile.api.AuthService
import com.lanbelor.acropolis.mobile.api.MemberService
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse
import com.lanbelor.acropolis.mobile.model.data.Jwt
import com.lanbelor.acropolis.mobile.model.data.Member
import com.lanbelor.acropolis.mobile.model.data.MemberInfo
import com.lanbelor.acropolis.mobile.model.data.SignIn
import com.lanbelor.acropolis.mobile.model.data.SignInSLO
import com.lanbelor.acropolis.mobile.model.data.ViewRanking
import com.lanbelor.acropolis.mobile.util.AppPreferences
import com.lanbelor.acropolis.mobile.util.DebugLog
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import retrofit2.Response
import com.velsavio.ldcc.wave.wave.WaveManager

/**
 * The member session: the sign-in pairs, the token the server issues at sign-in (kept in
 * AppPreferences and sent by AuthInterceptor), and the signed-in member's info.
 *
 * The stored pairs live in the encrypted preferences: the login id and password in storedValueC
 * and storedValueD, the SLO company code and employee number in opaqueValueA and storedValueB, the
 * SLO token in sloToken.
 */
object UserRepository {
    private val authServiceLazy = lazy(AuthServiceProvider.INSTANCE)
    private val memberService: MemberService by lazy(RespectServiceProvider.INSTANCE)

    /**
     * Emits when the session ends, so screens can drop what belongs to the member.
     */
    private val logoutSignal = PublishSubject.create<Unit>()

    fun getAuthService(): AuthService = authServiceLazy.value

    @JvmStatic
    fun getLoginToken(): String = AppPreferences.loginToken

    fun getLoginUserId(): String = AppPreferences.loginUserId

    fun getLoginId(): String = AppPreferences.storedValueC

    fun getPassword(): String = AppPreferences.storedValueD

    private fun getCompanyCode(): String = AppPreferences.opaqueValueA

    private fun getEmployeeNum(): String = AppPreferences.storedValueB

    /**
     * The "remember me" choice of the login screen: with it the stored pair signs in again at start.
     */
    fun getIsAuthorized(): Boolean = AppPreferences.isAutoLogin

    fun setPushAllowed(isAllowed: Boolean) {
        AppPreferences.isAutoLogin = isAllowed
    }

    fun isAuthenticated(): Boolean = getIsAuthorized() && getLoginId().isNotEmpty() && getPassword().isNotEmpty()

    private fun hasSloPair(): Boolean = getCompanyCode().isNotEmpty() && getEmployeeNum().isNotEmpty()

    /**
     * True while a stored pair may sign in again without the login screen: an SLO pair, or the
     * login pair of a member who chose to stay signed in. An expired token (100401) re-signs in
     * only then.
     */
    fun hasCredentials(): Boolean = hasSloPair() || isAuthenticated()

    /**
     * True when the member signed in with a master password that must be reset first.
     */
    fun isAutoLoginAvailable(): Boolean = AppPreferences.isMasterPasswordChecked

    fun setAutoLogin(isAvailable: Boolean) {
        AppPreferences.isMasterPasswordChecked = isAvailable
    }

    fun saveLoginInfo(loginId: String, password: String) {
        AppPreferences.storedValueC = loginId
        AppPreferences.storedValueD = password
    }

    fun saveSloInfo(companyCode: String, employeeNum: String) {
        AppPreferences.opaqueValueA = companyCode
        AppPreferences.storedValueB = employeeNum
    }

    fun saveSloToken(sloToken: String) {
        AppPreferences.sloToken = sloToken
    }

    fun saveLoginToken(token: String, userId: String) {
        AppPreferences.loginToken = token
        AppPreferences.loginUserId = userId
    }

    /**
     * Forgets the token and the member; with clearCredentials the stored pairs go too.
     */
    @JvmOverloads
    fun clearAuthorized(clearCredentials: Boolean = false) {
        saveLoginToken("", "")
        AppPreferences.loginMemberInfo = null
        if (clearCredentials) {
            saveLoginInfo("", "")
            saveSloInfo("", "")
        }
    }

    /**
     * Sends the push token of this install to the server for the signed-in member.
     */
    fun updateFcmToken() {
        val pushToken = WaveManager.getInstance().getCurrentWaveToken(AcropolisApplication.getInstance())
        if (getLoginToken().isEmpty() || pushToken.isNullOrEmpty()) {
            return
        }
        FcmTokenUpdater(mapOf("fcmToken" to pushToken)).run()
    }

    @JvmStatic
    fun getAuthServiceOf(repository: UserRepository): AuthService = repository.getAuthService()

    fun getLogoutSignal(): PublishSubject<Unit> = logoutSignal

    fun signInWithLogin(loginId: String, password: String): Observable<Member> =
        Observable.create<String>(DeviceTokenEmitter.INSTANCE)
            .map<SignIn>(SignInMapper<Any, Any>(loginId, password))
            .flatMap<Response<DefaultResponse<Unit>>>(SignInRequester.INSTANCE)
            .map<Jwt.Member>(AuthHeaderSignInMapper<Any, Any>(loginId, password))
            .flatMap<MemberInfo>(FetchMemberInfoMapper.INSTANCE)
            .map<Member>(MemberExtractor.INSTANCE)
            .subscribeOn(Schedulers.io())

    fun signInSlo(companyCode: String, employeeNum: String): Observable<Member> =
        Observable.create<String>(DeviceTokenEmitter.INSTANCE)
            .map<SignInSLO>(SignInSloMapper<Any, Any>(companyCode, employeeNum))
            .flatMap<Response<DefaultResponse<Unit>>>(SloRequester.INSTANCE)
            .map<Jwt.Member>(SignUpAuthHeaderMapper<Any, Any>(companyCode, employeeNum))
            .flatMap<MemberInfo>(FetchMemberByIdMapper.INSTANCE)
            .map<Member>(MemberInfoToMemberMapper.INSTANCE)
            .subscribeOn(Schedulers.io())

    /**
     * Signs in again with the stored pair: the SLO pair when there is one, else the login pair.
     */
    fun signInCurrent(): Observable<Member> =
        if (hasSloPair()) signInSlo(getCompanyCode(), getEmployeeNum())
        else signInWithLogin(getLoginId(), getPassword())

    /**
     * A failed sign-in ends the local session, whatever the error.
     */
    fun reLogin(): Completable = signInCurrent().ignoreElements().doOnError(DefaultErrorHandler.INSTANCE)

    @JvmOverloads
    fun fetchMemberInfo(userId: String, noRetry: Boolean = false): Observable<MemberInfo> {
        val parameters = mapOf<String, Any>("userid" to userId)
        return (if (noRetry) memberService.getMemberInfoPublic(parameters) else memberService.getMemberInfo(parameters))
            .map(MemberInfoMapper.INSTANCE)
            .doOnNext(MemberInfoConsumer.INSTANCE)
    }

    /**
     * The member's latest view ranking, as the last member info brought it.
     */
    private var viewRanking: ViewRanking? = null

    @JvmStatic
    fun refreshRanking(repository: UserRepository, ranking: ViewRanking) {
        repository.viewRanking = ranking
    }

    /**
     * Keeps the device token that the sign-in sends.
     */
    @JvmStatic
    fun saveSloPinOf(repository: UserRepository, deviceToken: String) {
        AppPreferences.deviceToken = deviceToken
    }

    /**
     * Registers this install with the push service for the signed-in member (the member's user
     * id is the push customer number), then tells the app server the push token. The push server is
     * set by acropolis.push.url.
     */
    fun initWave() {
        val context = AcropolisApplication.getInstance()
        WaveManager.getInstance().create(
            System.getProperty("acropolis.push.url", "https://push.example"),
            arrayOf(context.packageName, context.packageManager.getPackageInfo(context.packageName, 0).versionName),
            context.packageName,
            getLoginUserId(),
            2,
            context
        )
        updateFcmToken()
    }

    fun changeCurrentPassword(newPassword: String): Completable =
        memberService.setPassword(mapOf("userid" to getLoginUserId(), "newPwd" to newPassword))
            .map(ResponseChecker.INSTANCE)
            .ignoreElements()

    @JvmStatic
    fun saveMemberInfoOf(repository: UserRepository, memberInfo: MemberInfo) {
        AppPreferences.loginMemberInfo = memberInfo
    }

    /**
     * Ends the session on the server, then locally whatever the server answered.
     */
    fun logout(): Completable =
        getAuthService().logout(mapOf())
            .ignoreElements()
            .doOnError(LogoutErrorHandler.INSTANCE)
            .onErrorComplete()
            .doOnComplete { logoutLocal() }

    @JvmOverloads
    fun logoutLocal(clearCredentials: Boolean = true) {
        DebugLog.debug("UserRepository", "Logout local.")
        clearAuthorized(clearCredentials)
        logoutSignal.onNext(Unit)
    }

    // ---- Shared content actions

    /** Reports content or a comment; completes once the server has taken it. */
    fun setClaim(claim: com.lanbelor.acropolis.mobile.model.data.Claim.Request): Completable =
        memberService.setClaim(claim)
            .map(ResponseChecker.INSTANCE)
            .ignoreElements()

    /** One comment's replies, paged, for the standalone reply list. */
    fun getCommentList(classType: com.lanbelor.acropolis.mobile.model.data.AcroContent.ClassType, contentId: String, commentId: String,
                       page: Int): Observable<com.lanbelor.acropolis.mobile.model.data.ListResult<com.lanbelor.acropolis.mobile.model.data.Comment>> =
        memberService.getCommentList(mapOf("classType" to classType, "contentId" to contentId, "commentId" to commentId, "pageNo" to page))
            .map(CommentListMapper.INSTANCE as io.reactivex.functions.Function<Response<DefaultResponse<com.lanbelor.acropolis.mobile.model.data.ListResult<com.lanbelor.acropolis.mobile.model.data.Comment>>>, com.lanbelor.acropolis.mobile.model.data.ListResult<com.lanbelor.acropolis.mobile.model.data.Comment>>)

    // ---- Main screen, lists and my page: members their callers need, kept apart from the
    // sign-in members above.

    /** Session, member and unread state of the signed-in member, for the main screen and its lists. */
    fun getLoginUserIdStream(): Observable<String> = AppPreferences.userIdObservable

    fun getMemberInfoStream(): Observable<com.lanbelor.acropolis.mobile.util.Optional<MemberInfo>> = AppPreferences.loginMemberInfoObservable

    fun getMemberInfo(): MemberInfo? = AppPreferences.loginMemberInfo

    /** New notifications, notices and messages, as the main screen's alarm shows them. */
    fun setSyncEnabled(unread: Boolean) {
        AppPreferences.isNotificationUnread = unread
    }

    fun setTalkEnabled(unread: Boolean) {
        AppPreferences.isNoticeUnread = unread
    }

    fun setPushEnabled(unread: Boolean) {
        AppPreferences.isNoteUnread = unread
    }

    fun fetchNewCount(): Observable<com.lanbelor.acropolis.mobile.model.data.NewCount> =
        memberService.getNewCount(mapOf())
            .map(NewCountExtractor.INSTANCE as io.reactivex.functions.Function<Response<DefaultResponse<com.lanbelor.acropolis.mobile.model.data.NewCount>>, com.lanbelor.acropolis.mobile.model.data.NewCount>)
            .doOnNext(NewCountConsumer.INSTANCE as io.reactivex.functions.Consumer<com.lanbelor.acropolis.mobile.model.data.NewCount>)

    /** True while any of the three unread flags is set. */
    fun getUnreadAlarmStream(): Observable<Boolean> =
        Observable.combineLatest(AppPreferences.getNotificationUnreadObservable(), AppPreferences.noticeUnreadObservable,
            AppPreferences.noteUnreadObservable, io.reactivex.functions.Function3 { a: Boolean, b: Boolean, c: Boolean -> a || b || c })

    /** Signs in again with the SLO pair that an SLO hand-off stored. */
    @JvmOverloads
    fun syncSloInfo(companyCode: String = AppPreferences.opaqueValueA, employeeNum: String = AppPreferences.storedValueB) {
        signInSlo(companyCode, employeeNum).subscribe({}, { DebugLog.errorWithThrowable("UserRepository", "SLO sync failed", it) })
    }

    @JvmStatic
        fun getMemberServiceOf(repository: UserRepository): MemberService = repository.memberService

    @JvmStatic
        fun getContentResolverOf(repository: UserRepository): android.content.ContentResolver? = AcropolisApplication.getInstance().contentResolver

    private fun pageParams(userId: String?, page: Int, limit: Int?, vararg more: Pair<String, Any>): Map<String, Any> =
        mutableMapOf<String, Any>("pageNo" to page).apply {
            userId?.let { put("userid", it) }
            limit?.let { put("pageInqCnt", it) }
            putAll(more)
        }

    @Suppress("UNCHECKED_CAST")
    private fun <T, R> mapper(function: io.reactivex.functions.Function<*, *>) = function as io.reactivex.functions.Function<T, R>

    /** My page: the member's contents, comments, respects and achievements. */
    @JvmOverloads
    fun getMyContentPage(userId: String, page: Int, limit: Int? = null): Observable<com.lanbelor.acropolis.mobile.model.data.ListResult<com.lanbelor.acropolis.mobile.model.data.AcroContent>> =
        memberService.getMyContentsList(pageParams(userId, page, limit)).map(mapper(ContentListMapperA.INSTANCE))

    @JvmOverloads
    fun getMyContentsList(userId: String, page: Int, limit: Int? = null): Observable<com.lanbelor.acropolis.mobile.model.data.ListResult<com.lanbelor.acropolis.mobile.model.data.AcroContent>> =
        memberService.getMyContentsHistoryList(pageParams(userId, page, limit)).map(mapper(ContentListMapperB.INSTANCE))

    @JvmOverloads
    fun getBookmarkedContents(userId: String, page: Int, limit: Int? = null): Observable<com.lanbelor.acropolis.mobile.model.data.ListResult<com.lanbelor.acropolis.mobile.model.data.AcroContent>> =
        memberService.getBookmarkList(pageParams(userId, page, limit)).map(mapper(ContentListMapperC.INSTANCE))

    @JvmOverloads
    fun getMyContents(userId: String, page: Int, limit: Int? = null): Observable<com.lanbelor.acropolis.mobile.model.data.ListResult<com.lanbelor.acropolis.mobile.model.data.AcroContent>> =
        memberService.getMyContentsTalkList(pageParams(userId, page, limit)).map(mapper(ContentListMapperD.INSTANCE))

    fun getCreditHistory(page: Int): Observable<com.lanbelor.acropolis.mobile.model.data.ListResult<com.lanbelor.acropolis.mobile.model.data.AcroContent>> =
        memberService.getCreditContentsList(pageParams(getLoginUserId(), page, null)).map(mapper(AcroContentListMapper.INSTANCE))

    @JvmOverloads
    fun getMyComments(userId: String, page: Int, limit: Int? = null): Observable<com.lanbelor.acropolis.mobile.model.data.ListResult<com.lanbelor.acropolis.mobile.model.data.MyPage.Comment>> =
        memberService.getMyContentsCommentList(pageParams(userId, page, limit)).map(mapper(MyCommentListMapper.INSTANCE))

    @JvmOverloads
    fun getRespectUsers(userId: String, nickname: String, page: Int, limit: Int? = null): Observable<com.lanbelor.acropolis.mobile.model.data.ListResult<com.lanbelor.acropolis.mobile.model.data.RespectUser>> =
        memberService.getFavoritList(pageParams(userId, page, limit, "searchVal" to nickname))
            .map(mapper<Response<DefaultResponse<com.lanbelor.acropolis.mobile.model.data.ListResult<com.lanbelor.acropolis.mobile.model.data.RespectUser>>>, com.lanbelor.acropolis.mobile.model.data.ListResult<com.lanbelor.acropolis.mobile.model.data.RespectUser>>(RespectUserListExtractor.INSTANCE))
            .map(mapper(RespectedUserMapper.INSTANCE))

    @JvmOverloads
    fun getFavoriteUsers(nickname: String, page: Int, limit: Int? = null): Observable<com.lanbelor.acropolis.mobile.model.data.ListResult<com.lanbelor.acropolis.mobile.model.data.RespectUser>> =
        memberService.getFavoritFollowerList(pageParams(getLoginUserId(), page, limit, "searchVal" to nickname))
            .map(mapper<Response<DefaultResponse<com.lanbelor.acropolis.mobile.model.data.ListResult<com.lanbelor.acropolis.mobile.model.data.RespectUser>>>, com.lanbelor.acropolis.mobile.model.data.ListResult<com.lanbelor.acropolis.mobile.model.data.RespectUser>>(RespectUserPageExtractor.INSTANCE))
            .map(mapper(OwnerTargetUserMapper.INSTANCE))

    fun searchRespectUsers(userId: String?, nickname: String, page: Int): Observable<com.lanbelor.acropolis.mobile.model.data.ListResult<com.lanbelor.acropolis.mobile.model.data.RespectUser>> =
        memberService.getRespectMemberList(pageParams(userId, page, null, "searchVal" to nickname))
            .map(mapper<Response<DefaultResponse<com.lanbelor.acropolis.mobile.model.data.ListResult<com.lanbelor.acropolis.mobile.model.data.RespectUser>>>, com.lanbelor.acropolis.mobile.model.data.ListResult<com.lanbelor.acropolis.mobile.model.data.RespectUser>>(RespectUserResultExtractor.INSTANCE))
            .map(mapper(OwnerTargetUserUpdater.INSTANCE))

    /** Members whose nickname holds the text, a page at a time (the authoring tool's notified members). */
    fun searchUsers(nickname: String, page: Int): Observable<com.lanbelor.acropolis.mobile.model.data.ListResult<com.lanbelor.acropolis.mobile.model.data.Member>> =
        memberService.getMemberList(pageParams(null, page, null, "searchVal" to nickname)).map(mapper(MemberPageExtractor.INSTANCE))

    fun isRespected(userId: String): Observable<Boolean> =
        memberService.getFavoritYn(mapOf("favoritUserid" to userId)).map(mapper(RespectYnMapper.INSTANCE))

    fun setRespect(userId: String, respected: Boolean): Completable {
        val service = com.lanbelor.acropolis.mobile.api.ApiFactory.createService(com.lanbelor.acropolis.mobile.api.FavoritService::class.java)
        val parameters = mapOf<String, Any>("favoritUserid" to userId)
        return (if (respected) service.addFavorit(parameters) else service.deleteFavorit(parameters))
            .map(ResponseChecker.INSTANCE).ignoreElements()
    }

    fun fetchUserAchievements(): Observable<List<com.lanbelor.acropolis.mobile.model.data.UserAchievement>> =
        memberService.getMemberAchievementList(mapOf()).map(mapper(AchievementListExtractor.INSTANCE))

    fun setMemberAchievement(achievement: com.lanbelor.acropolis.mobile.model.data.UserAchievement): Completable =
        memberService.setMemberAchievement(mapOf("achievementCode" to achievement.code))
            .map(ResponseChecker.INSTANCE).ignoreElements().doOnComplete(AchievementUpdater(achievement))

    fun saveUserProfile(record: com.lanbelor.acropolis.mobile.model.data.ProfileEdit): Completable =
        memberService.setProfile(record).map(ResponseChecker.INSTANCE).ignoreElements()
            .doOnComplete(ProfileEditUpdater(record))

    fun uploadProfileImage(uri: android.net.Uri?): Completable =
        Observable.defer(ProfileUploadCallable<Any>(uri)).map(ResponseChecker.INSTANCE).ignoreElements()
            .doOnComplete(ProfilePathUpdater(uri))

    fun changePassword(currentPassword: String, newPassword: String): Completable =
        memberService.setPassword(mapOf("userid" to getLoginUserId(), "pwd" to currentPassword, "newPwd" to newPassword))
            .map(ResponseChecker.INSTANCE).ignoreElements()

    /** Talk entry: whether the member already joined the talk, and its password check. */
    fun checkTalkFirst(contentId: String): io.reactivex.Single<Boolean> =
        memberService.talkFirstLoginCheck(mapOf("contentId" to contentId)).map(mapper<retrofit2.Response<DefaultResponse<com.lanbelor.acropolis.mobile.model.data.TalkFirstLoginCheck>>, Boolean>(FirstLoginMapper.INSTANCE)).singleOrError()

    fun checkTalkPassword(contentId: String, password: String): io.reactivex.Single<Boolean> =
        memberService.talkPwdCheck(mapOf("contentId" to contentId, "talkLock" to password)).map(mapper<retrofit2.Response<DefaultResponse<com.lanbelor.acropolis.mobile.model.data.TalkPwdCheck>>, Boolean>(PwdCheckMapper.INSTANCE)).singleOrError()

    fun searchCafeMembers(contentId: String, nickname: String, page: Int): Observable<com.lanbelor.acropolis.mobile.model.data.ListResult<Member>> =
        memberService.getTalkMemberList(pageParams(null, page, null, "contentId" to contentId, "searchVal" to nickname))
            .map(mapper(MemberListExtractor.INSTANCE))

    fun leaveTalk(contentId: String): Completable =
        memberService.talkLogOut(mapOf("contentId" to contentId)).map(ResponseChecker.INSTANCE).ignoreElements()
            .doOnError(LeaveTalkErrorHandler.INSTANCE as io.reactivex.functions.Consumer<Throwable>).onErrorComplete()

    // ---- Notification settings

    /** The signed-in member's push flags, as the member info brings them. */
    fun getNotificationSetting(): io.reactivex.Single<com.lanbelor.acropolis.mobile.model.data.NotificationSetting> =
        fetchMemberInfo(getLoginUserId())
            .map<Member>(MemberInfoToMemberMapper.INSTANCE)
            .map(mapper<Member, com.lanbelor.acropolis.mobile.model.data.NotificationSetting>(NotificationSettingMapper.INSTANCE))
            .singleOrError()

    fun setNotificationSetting(setting: com.lanbelor.acropolis.mobile.model.data.NotificationSetting): Completable =
        memberService.setNotification(setting).map(ResponseChecker.INSTANCE).ignoreElements()
}
