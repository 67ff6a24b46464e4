/*
 * Runs the splash screen's startup checks as one RxJava chain returned by checkEnvironment, and
 * talks to the view through BehaviorSubjects. The steps run in this order: the permission check,
 * then the intro guide, then intro image, APK certificate, app version and notice combined with
 * zip, then auto login, then the master password reset, with a 1500 ms minimum delay. Several
 * steps pause by returning a subject and resume only when the view calls the matching trigger
 * method. A step that returns an empty Observable ends the chain without an item. Because every
 * subject is a BehaviorSubject, a late or repeated subscriber receives the last event again.
 */
package com.lanbelor.acropolis.mobile.view.intro

import android.app.Application
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.model.data.FindUser
import com.lanbelor.acropolis.mobile.model.data.IntroGuide
import com.lanbelor.acropolis.mobile.repository.AuthRepository
import com.lanbelor.acropolis.mobile.repository.LiveRepository
import com.lanbelor.acropolis.mobile.repository.NoticeRepository
import com.lanbelor.acropolis.mobile.repository.UserRepository
import com.lanbelor.acropolis.mobile.util.ApkCertificateChecker
import com.lanbelor.acropolis.mobile.util.AppPreferences
import com.lanbelor.acropolis.mobile.util.DebugLog
import com.lanbelor.acropolis.mobile.util.PermissionGuides
import com.lanbelor.acropolis.mobile.extensions.toErrorCode
import com.lanbelor.acropolis.mobile.extensions.toErrorMsgId
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import pub.devrel.easypermissions.EasyPermissions
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Mobile service ViewModel for Intro (Splash) page.
 */
class IntroViewModel(application: Application) : AndroidViewModel(application) {

    //-----------------------------
    // Subject
    //
    // Observable(View) - ViewModel Communication
    //------------------------------
    private val loginCompleted = BehaviorSubject.create<Unit>()
    /**
     * Holds the latest permission answer. requestPermissions waits on it, and it is fed either by
     * that method's own granted check or by setPermissionResult.
     */
    private val permissionResult = BehaviorSubject.create<Boolean>()
    /**
     * Emitted when the answer in permissionResult is false, so the view can ask for runtime
     * permissions again.
     */
    private val permissionRequest = BehaviorSubject.create<Unit>()
    /**
     * Emitted when AppPreferences.isIntroGuide is true at the intro guide step.
     */
    private val autoLoginTrigger = BehaviorSubject.create<Unit>()
    private val guideDismissed = BehaviorSubject.create<Unit>()
    private val rootedDetected = BehaviorSubject.create<Unit>()
    private val appInvalid = BehaviorSubject.create<Unit>()
    private val updateRequired = BehaviorSubject.create<Boolean>()    // Boolean is isForce.
    /**
     * Lets a non-forced version check continue once showUpdateDialog is called.
     */
    private val updateNeeded = BehaviorSubject.create<Unit>()
    private val loginSuccess = BehaviorSubject.create<Unit>()
    private val loading = BehaviorSubject.create<Boolean>()
    private val errorCode = BehaviorSubject.create<Int>()
    private val reloginRequested = BehaviorSubject.create<Unit>()
    /**
     * Carries the login id and user id, plus two empty strings, to the view while the master
     * password reset step waits.
     */
    private val masterResetUser = BehaviorSubject.create<FindUser>()
    private val masterResetRequested = BehaviorSubject.create<Unit>()
    /**
     * Holds the latest intro image Uri, taken either from LiveRepository or from the bundled
     * img_school fallback.
     */
    private val mIntroImage = BehaviorSubject.create<Uri>()


    //-----------------------------
    // Private Functions
    //-----------------------------
    /**
     * Application의 정상 판단 여부를 검사한다.
     */
    private fun checkApkCertificate(context: Context) = ApkCertificateChecker.isValidApk(context)
        .flatMap { checkResult ->
            when (checkResult) {
                // Code 1 lets the chain go on. Codes 2 and 3 raise a view event and end with
                // empty, so the zip in checkEnvironment never emits and auto login is never
                // reached. Code 4 and any unknown code fail the whole chain.
                1 -> Observable.just(Unit)
                2 -> {
                    DebugLog.warn("IntroViewModel", "Device is rooted!!")

                    rootedDetected.onNext(Unit)

                    Observable.empty<Unit>()
                }
                3 -> {
                    DebugLog.warn("IntroViewModel", "App is invalid!!")

                    appInvalid.onNext(Unit)

                    Observable.empty<Unit>()
                }
                4 -> Observable.error<Unit>(IOException("Failed certificate app."))
                else -> Observable.error<Unit>(IllegalStateException("Unknown apk certificate result code. Maybe not implements."))
            }
        }

    /**
     * When fetching the latest version fails, the cached version is used. getCachedLatestVersion()
     * is called as soon as this method builds the chain, not only on error.
     */
    private fun checkAppVersion() = AuthRepository.instance.fetchLatestVersion()
        .onErrorResumeNext(AuthRepository.instance.getCachedLatestVersion())
        .flatMap {
            when (it.isNewVersion) {
                true -> {
                    updateRequired.onNext(it.isForce)

                    // A forced update ends the chain with empty. Otherwise the step waits on
                    // updateNeeded, and it passes at once if updateNeeded already holds an item
                    // from an earlier call.
                    if (it.isForce) Observable.empty<Unit>() else updateNeeded
                }
                false -> Observable.just(Unit)
            }
        }

    /**
     * Check and show intro guide.
     */
    private fun checkIntroGuide() = Observable.defer {
        // Because of defer, the preference is read at subscribe time, after the permission step
        // has passed.
        when (AppPreferences.isIntroGuide) {
            true -> {
                autoLoginTrigger.onNext(Unit)

                // The chain pauses here until dismissIntroGuide is called; the flag is then set to
                // false, so later runs skip the guide.
                guideDismissed.doOnNext {
                    DebugLog.debug("IntroViewModel", "Shown intro guide.")
                    AppPreferences.isIntroGuide = false
                }
            }
            false -> Observable.just(Unit)
        }
    }

    private fun loadIntroImage() = LiveRepository.INSTANCE.getIntro()
        .map { Uri.parse(it) }
        .onErrorReturn {
            val application = getApplication<Application>()

            // Any error from getIntro falls back to an android.resource Uri built from the package
            // name and the drawable's resource id.
            Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + application.packageName + "/" + R.drawable.img_school)
        }
        .map {
            // onNext returns Unit, so this map both publishes the Uri and yields the Unit that the
            // zip in checkEnvironment expects.
            mIntroImage.onNext(it)
        }

    /**
     * 마스터 사용자 변경 완료 처리.
     */
    private fun checkMasterPasswordReset() = Observable.defer {
        // When auto login is available, the step waits for requestMasterReset before going on. In
        // both branches the auto login flag ends up false.
        when (UserRepository.isAutoLoginAvailable()) {
            true -> {
                DebugLog.info("IntroViewModel", "Waiting for master password reset to complete.")

                masterResetUser.onNext(FindUser(UserRepository.getLoginId(),
                    UserRepository.getLoginUserId(),
                    "",
                    ""))

                masterResetRequested.doOnNext {
                    UserRepository.setAutoLogin(false)
                }
            }
            false -> {
                UserRepository.setAutoLogin(false)

                Observable.just(Unit)
            }
        }
    }

    /**
     * The popup result is dropped and any error becomes Unit, so a notice error does not stop
     * startup.
     */
    private fun checkNotice() = NoticeRepository.INSTANCE.checkPopup()
        .map {
            // check only
        }
        .onErrorReturnItem(Unit)

    private fun requestPermissions(context: Context) =
        Observable.fromCallable {
            // Runs on subscribe and checks all permission names that PermissionGuides supplies.
            EasyPermissions.hasPermissions(context, *PermissionGuides.INSTANCE.getPermissionNames())
        }
            .flatMap { isPreviouslyGranted ->
                if (isPreviouslyGranted)
                    // When permissions are already granted, true is pushed into permissionResult,
                    // so the subject read below replays it and the step needs no view input.
                    // Otherwise loginCompleted is emitted and the step waits for
                    // setPermissionResult.
                    permissionResult.onNext(true)
                else
                    loginCompleted.onNext(Unit)

                permissionResult
            }
            .flatMap { granted ->
                if (granted) {
                    Observable.just(Unit)
                } else {
                    // A false answer raises permissionRequest and drops the item. Since
                    // permissionResult never completes, a later setPermissionResult(true) still
                    // lets the chain continue.
                    permissionRequest.onNext(Unit)

                    Observable.empty<Unit>()
                }
            }

    /**
     * defer makes the authentication check run only when this step is reached, not when
     * checkEnvironment builds the chain.
     */
    private fun autoLogin() = Observable.defer {
        when (UserRepository.isAuthenticated()) {
            true -> {
                UserRepository.signInCurrent()
                    .map { loginSuccess.onNext(Unit) }
                    .retry { retry, error ->
                        when {
                            // retry is the failure count, starting at 1. For network_failed,
                            // failures 1 and 2 retry and show loading, and failure 3 stops, so
                            // sign-in runs at most three times.
                            error.toErrorCode() == "network_failed" -> {
                                return@retry if (retry <= 2) {
                                    loading.onNext(true)

                                    true
                                } else false
                            }
                            // Error 200010 posts its message id to errorCode and falls through to
                            // false, so it is not retried and goes on to onErrorResumeNext.
                            error.toErrorCode() == "200010" -> {
                                DebugLog.debug("IntroViewModel", "loginAuto> NEW_LMS_AUTH_ERROR")

                                errorCode.onNext(error.toErrorMsgId())
                            }
                        }

                        false
                    }
                    .doFinally { loading.onNext(false) }
                    .onErrorResumeNext { it: Throwable ->
                        when {
                            // A network failure that outlasts the retries fails the whole
                            // checkEnvironment chain. Error 200010 clears authorization and waits
                            // for requestRelogin. Any other error is ignored and startup goes on.
                            it.toErrorCode() == "network_failed" -> Observable.error<Unit>(it)
                            it.toErrorCode() == "200010" -> {
                                UserRepository.clearAuthorized(true)

                                reloginRequested
                            }
                            else -> Observable.just(Unit)
                        }
                    }
            }
            false -> {
                // When the user is not authenticated, clearAuthorized runs only if hasCredentials
                // is false. Either way the step continues with Unit.
                if(UserRepository.hasCredentials()){
                    DebugLog.debug("IntroViewModel", "Acropolis Login does not working, because SLO Login..")
                }else{
                    DebugLog.debug("IntroViewModel", "Clear authorization for disabled auto login user.")
                    UserRepository.clearAuthorized()
                }

                Observable.just(Unit)
            }
        }
    }

    //-----------------------------
    // Public Functions
    //
    // ViewModel Called by user.
    //------------------------------
    fun checkEnvironment(): Observable<Unit> {
        // The Application context serves both the permission check and the certificate check.
        val context = getApplication<Application>()

        // zipWith subscribes to the 1500 ms timer when the whole chain is subscribed. The final
        // item therefore comes no sooner than 1.5 s after subscription, even if every check ends
        // at once, and it may arrive on the timer's computation thread.
        return Observable.just(Unit)
            .doOnNext { DebugLog.debug("IntroViewModel", "Check required permission.")
            }
            .flatMap { requestPermissions(context) }
            .doOnNext { DebugLog.debug("IntroViewModel", "Check intro guide show.")
            }
            .flatMap { checkIntroGuide() }
            .flatMap {
                // zip subscribes to all four checks and emits once each has emitted. If any check
                // ends empty (rooted device, invalid app, forced update), no item comes out. The
                // certificate log uses doOnEach, so it prints for an item, an error and completion
                // alike.
                Observable.zip(
                    loadIntroImage()
                        .doOnSubscribe {
                            DebugLog.debug("IntroViewModel", "Check intro image.")
                        }
                        .doOnComplete {
                            DebugLog.debug("IntroViewModel", "Done intro image check.")
                        },
                    checkApkCertificate(context)
                        .doOnSubscribe {
                            DebugLog.debug("IntroViewModel", "Check app certificate and device rooting.")
                        }
                        .doOnEach {
                            DebugLog.debug("IntroViewModel", "Done app certificate check.")
                        },
                    checkAppVersion()
                        .doOnSubscribe {
                            DebugLog.debug("IntroViewModel", "Check application version.")
                        }
                        .doOnComplete {
                            DebugLog.debug("IntroViewModel", "Done app version check.")
                        },
                    checkNotice()
                        .doOnSubscribe {
                            DebugLog.debug("IntroViewModel", "Check notice popup.")
                        }
                        .doOnComplete {
                            DebugLog.debug("IntroViewModel", "Done notice popup check.")
                        }
                ) { _: Unit, _: Unit, _: Unit, _: Unit -> }
            }
            .doOnNext { DebugLog.debug("IntroViewModel", "Check auto login.")
            }
            .flatMap { autoLogin() }
            .doOnNext { DebugLog.debug("IntroViewModel", "Check reset master password.")
            }
            .flatMap { checkMasterPasswordReset() }
            .zipWith(Observable.timer(1500, TimeUnit.MILLISECONDS)) { _, _ -> }
            .doOnNext { DebugLog.debug("IntroViewModel", "Done check environment.") }
    }

    /**
     * Get [Boolean] whether use need to update app version.
     *
     * @return [true] to show update dialog.
     */
    fun getUpdateRequired(): Observable<Boolean> = updateRequired

    /**
     * True while a network retry of auto login is pending, and false once sign-in terminates.
     */
    fun getLoading(): Observable<Boolean> = loading

    fun getLoginSuccess(): Observable<Unit> = loginSuccess

    fun getAppInvalid(): Observable<Unit> = appInvalid

    fun getRootedDetected(): Observable<Unit> = rootedDetected

    /**
     * Builds the five guide pages on the io scheduler, with a new list on each subscription.
     */
    fun getIntroGuides(): Observable<List<IntroGuide>> = Observable.fromCallable {
        listOf(
            IntroGuide(R.string.intro_guide_01_title,
                R.string.intro_guide_01_desc,
                R.drawable.back_help_home_1),
            IntroGuide(R.string.intro_guide_02_title,
                R.string.intro_guide_02_desc,
                R.drawable.back_help_alram_1),
            IntroGuide(R.string.intro_guide_03_title,
                R.string.intro_guide_03_desc,
                R.drawable.back_help_openspace_1),
            IntroGuide(R.string.intro_guide_04_title,
                R.string.intro_guide_04_desc,
                R.drawable.back_help_cafe_1),
            IntroGuide(R.string.intro_guide_05_title,
                R.string.intro_guide_05_desc,
                R.drawable.back_help_myhome_1)
        )
    }
        .subscribeOn(Schedulers.io())

    fun getAutoLoginTrigger(): Observable<Unit> = autoLoginTrigger

    /**
     * Logs each Uri as it is delivered. A new subscriber gets the last image at once.
     */
    fun getIntroImage(): Observable<Uri> = mIntroImage.doOnNext { DebugLog.debug("IntroViewModel", "Intro image $it") }

    fun getMasterResetUser(): Observable<FindUser> = masterResetUser

    fun getErrorCode(): Observable<Int> = errorCode

    /**
     * 런타임 권한 요청
     */
    fun getPermissionRequest(): Observable<Unit> = permissionRequest

    fun getLoginCompleted(): Observable<Unit> = loginCompleted

    /**
     * Emits on updateNeeded, which lets a pending non-forced version check in checkAppVersion
     * continue.
     */
    fun showUpdateDialog() = updateNeeded.onNext(Unit)

    /**
     * Resumes checkIntroGuide, which then sets the intro guide preference to false.
     */
    fun dismissIntroGuide() = guideDismissed.onNext(Unit)

    /**
     * Resumes checkMasterPasswordReset, which then turns auto login off.
     */
    fun requestMasterReset() = masterResetRequested.onNext(Unit)

    /**
     * Resumes autoLogin after error 200010 has cleared authorization.
     */
    fun requestRelogin() = reloginRequested.onNext(Unit)

    /**
     * Feeds requestPermissions: true lets startup continue, and false makes it emit
     * permissionRequest.
     */
    fun setPermissionResult(granted: Boolean) = permissionResult.onNext(granted)
}
