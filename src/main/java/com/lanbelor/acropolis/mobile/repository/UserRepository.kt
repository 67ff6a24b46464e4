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
 * and storedValueD, the SLO company code and employee number in opaqueValueA and storedValueB.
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

    fun saveLoginToken(token: String, userId: String) {
        AppPreferences.loginToken = token
        AppPreferences.loginUserId = userId
    }

    /**
     * Forgets the token and the member; with clearCredentials the stored pairs go too.
     */
    @JvmOverloads
    fun clearAuthorized2(clearCredentials: Boolean = false) {
        saveLoginToken("", "")
        AppPreferences.loginMemberInfo = null
        if (clearCredentials) {
            saveLoginInfo("", "")
            saveSloInfo("", "")
        }
    }

    /**
     * Sends the device token of this install to the server for the signed-in member.
     */
    fun updateFcmToken() {
        if (getLoginToken().isEmpty() || AppPreferences.deviceToken.isEmpty()) {
            return
        }
        FcmTokenUpdater(mapOf("fcmToken" to AppPreferences.deviceToken)).run()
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

    fun signInSlo2(companyCode: String, employeeNum: String): Observable<Member> =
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
        if (hasSloPair()) signInSlo2(getCompanyCode(), getEmployeeNum())
        else signInWithLogin(getLoginId(), getPassword())

    /**
     * A failed sign-in ends the local session, whatever the error.
     */
    fun reLogin(): Completable = signInCurrent().ignoreElements().doOnError(DefaultErrorHandler.INSTANCE)

    @JvmOverloads
    fun fetchMemberInfo2(userId: String, noRetry: Boolean = false): Observable<MemberInfo> {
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
     * id is the push customer number). The push server is set by acropolis.push.url.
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
        clearAuthorized2(clearCredentials)
        logoutSignal.onNext(Unit)
    }
}
