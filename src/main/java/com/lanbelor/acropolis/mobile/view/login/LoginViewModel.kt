/*
 * Backs the login screen by passing sign-in, logout, auth-number and password calls through to
 * UserRepository and AuthRepository and returning their Rx streams unchanged or lightly mapped.
 * The stored login id and the second stored value are read once when the view model is built, so
 * later changes in the repository are not seen until a new instance is made. A BehaviorSubject
 * lets the screen request refreshes, and the phone prefix list is loaded lazily from resources.
 * The auth-number flow is ordered: requestAuthNumber fills in certSeq, verifyAuthNumber needs that
 * certSeq plus a certNum, and its FindUser result feeds resetPasswordForUser.
 */
package com.lanbelor.acropolis.mobile.view.login

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.model.data.FindUser
import com.lanbelor.acropolis.mobile.model.data.Member
import com.lanbelor.acropolis.mobile.repository.AuthRepository
import com.lanbelor.acropolis.mobile.repository.UserRepository
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class LoginViewModel(application: Application) : AndroidViewModel(application) {

    private val savedLoginId: String? = UserRepository.getLoginId()
    private val savedCompanyCode: String? = UserRepository.getPassword()
    /**
     * A BehaviorSubject replays the most recent refresh to a new subscriber, but emits nothing
     * until triggerRefresh is first called.
     */
    private val refreshSubject: BehaviorSubject<Unit> = BehaviorSubject.create()

    /**
     * Gives the lazy property's getter a JVM name distinct from the getPhonePrefixes() method
     * declared below.
     */
    @get:JvmName("phonePrefixesLazy")
    private val phonePrefixes: Array<String> by lazy { getApplication<Application>().resources.getStringArray(R.array.mobile_phone_prefixes) }

    fun isRememberEnabled(): Boolean = UserRepository.getIsAuthorized()

    fun setRememberEnabled(isEnabled: Boolean) {
        UserRepository.setPushAllowed(isEnabled)
    }

    fun observeRefresh(): Observable<Unit> = refreshSubject

    fun getSavedLoginId(): String? = savedLoginId

    fun getSavedCompanyCode(): String? = savedCompanyCode

    private fun loadPhonePrefixes(): Array<String> = phonePrefixes

    fun getPhonePrefixes(): Array<String> = loadPhonePrefixes()

    fun loginWithId(id: String, pw: String): Observable<Member> = UserRepository.signInWithLogin(id, pw)

    fun loginWithEmployeeNumber(companyCode: String, employeeNum: String): Observable<Member> = UserRepository.signInSlo(companyCode, employeeNum)

    fun clearSession(): Completable = UserRepository.logout()

    fun triggerRefresh() {
        refreshSubject.onNext(Unit)
    }

    /**
     * The returned request is a copy carrying the certSeq from the response, ready to be given a
     * certNum and passed to verifyAuthNumber.
     */
    fun requestAuthNumber(request: FindUser.Request): Observable<FindUser.Request> {
        return AuthRepository.instance.requestAuthNumber(request)
            .map { response -> request.copy(certSeq = response.certSeq) }
    }

    /**
     * certSeq and certNum must both be set; if either is null the map throws and the stream ends
     * with an error instead of a FindUser.
     */
    fun verifyAuthNumber(request: FindUser.Request): Observable<FindUser> {
        return AuthRepository.instance.confirmAuthNumber(request)
            .map { response -> FindUser(response.memberInfo.loginId, response.memberInfo.userId, request.certSeq!!, request.certNum!!) }
    }

    fun resetPasswordForUser(findUser: FindUser, newPassword: String): Completable = AuthRepository.instance.resetPassword(findUser, newPassword)

    fun updatePassword(newPassword: String): Completable = UserRepository.changeCurrentPassword(newPassword)
}
