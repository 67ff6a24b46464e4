/*
 * Builds the data behind a member's page and keeps a few live values that screens can observe.
 * fetchMyPage zips several UserRepository requests into one MyPage, a fuller set for the logged-in
 * user and a short one for anyone else, and caches each result in pageSubject. Respect toggles go
 * through setRespectUser, which, once the repository call completes, publishes the changed user
 * and adjusts the respect count seeded earlier by fetchRespectUsers. Most other methods forward to
 * UserRepository, using the logged-in user's id when memberId is null.
 */
package com.lanbelor.acropolis.mobile.view.mypage

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import com.lanbelor.acropolis.mobile.model.data.AcroContent
import com.lanbelor.acropolis.mobile.model.data.ListResult
import com.lanbelor.acropolis.mobile.model.data.Member
import com.lanbelor.acropolis.mobile.model.data.MemberInfo
import com.lanbelor.acropolis.mobile.model.data.MyPage
import com.lanbelor.acropolis.mobile.model.data.ProfileEdit
import com.lanbelor.acropolis.mobile.model.data.RespectUser
import com.lanbelor.acropolis.mobile.model.data.UserAchievement
import com.lanbelor.acropolis.mobile.repository.OpenClassRepository
import com.lanbelor.acropolis.mobile.repository.UserRepository
import com.lanbelor.acropolis.mobile.util.DebugLog
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.functions.Function3
import io.reactivex.functions.Function8
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class MyPageViewModel(application: Application)
    : AndroidViewModel(application), ContentAuthoringSource {

    // Another member's page only shows the profile and content previews
    private fun fetchOtherPage(memberId: String): Observable<MyPage> {
        // zip takes one emission from each source in order and emits only once all three have
        // answered, so if any request fails the whole page fails. The five lists this page does
        // not show are passed as empty lists. take(2) caps each preview at two even if more items
        // come back.
        return Observable.zip(
            UserRepository.fetchMemberInfo(memberId),
            UserRepository.getMyContentPage(memberId, 1, 2).map { it.items.take(2) },
            UserRepository.getMyContentsList(memberId, 1,2).map { it.items.take(2) },
            Function3 { memberInfo: MemberInfo, authorings: List<AcroContent>, watchings: List<AcroContent> ->
                MyPage(memberInfo, emptyList(), emptyList(), emptyList(), authorings, watchings, emptyList(), emptyList())
            }
        )
    }

    private fun fetchSelfPage(memberId: String): Observable<MyPage> {
        // The eight sources feed the Function8 parameters in the same order, so adding or
        // reordering a request means changing both lists. Respect users are capped at three and
        // comments at five, the other sections at two each. getFavoriteUsers takes no member id
        // and an empty nickname.
        return Observable.zip(
            UserRepository.fetchMemberInfo(memberId),
            UserRepository.getRespectUsers(memberId, "", 1, 3).map { it.items.take(3) },
            UserRepository.getFavoriteUsers("", 1, 3).map { it.items.take(3) },
            UserRepository.getMyComments(memberId, 1, 5).map { it.items.take(5) },
            UserRepository.getMyContentPage(memberId, 1, 2).map { it.items.take(2) },
            UserRepository.getMyContentsList(memberId, 1,2).map { it.items.take(2) },
            UserRepository.getBookmarkedContents(memberId, 1,2).map { it.items.take(2) },
            UserRepository.getMyContents(memberId, 1, 2).map { it.items.take(2) },
            Function8 { memberInfo: MemberInfo,
                        respects: List<RespectUser>,
                        respectForMe: List<RespectUser>,
                        comments: List<MyPage.Comment>,
                        authorings: List<AcroContent>,
                        watchings: List<AcroContent>,
                        bookmarks: List<AcroContent>,
                        talks: List<AcroContent> ->
                MyPage(memberInfo, respects, respectForMe, comments, authorings, watchings, bookmarks, talks)
            }
        )
    }

    /**
     * Holds the most recent page from fetchMyPage, and getCurrentPage returns null until the first
     * fetch has emitted.
     */
    private val pageSubject = BehaviorSubject.create<MyPage>()

    fun getCurrentPage() = pageSubject.value

    /**
     * A PublishSubject does not replay, so only subscribers present at the time see an event, and
     * events come only from setRespectUser2.
     */
    private val respectEventSubject = PublishSubject.create<RespectUser>()

    fun getRespectEvents(): Observable<RespectUser> {
        return respectEventSubject
    }

    /**
     * Replays the latest (userId, checked) pair to new subscribers, so a screen opened after a
     * toggle still sees it.
     */
    private val respectChangeSubject = BehaviorSubject.create<Pair<String, Boolean>>()

    fun getRespectChanges(): Observable<Pair<String, Boolean>> {
        return respectChangeSubject
    }

    /**
     * Seeded by fetchRespectUsers only for an unfiltered, non-respectForMe listing, then shifted
     * by one on each successful toggle.
     */
    private val respectCountSubject = BehaviorSubject.create<Int>()

    fun getRespectCounts(): Observable<Int> {
        return respectCountSubject
    }

    private val respectForMeCountSubject = BehaviorSubject.create<Int>()

    fun getRespectForMeCounts(): Observable<Int> {
        return respectForMeCountSubject
    }

    fun refreshData(): Observable<Unit> {
        return UserRepository.getLogoutSignal()
    }

    fun changePassword(currentPassword: String, newPassword: String): Completable {
        return UserRepository.changePassword(currentPassword, newPassword)
    }

    fun activateAchievement(achievement: UserAchievement): Completable {
        return UserRepository.setMemberAchievement(achievement)
    }

    fun updateProfile(record: ProfileEdit): Completable {
        return UserRepository.saveUserProfile(record)
    }

    fun uploadProfileImage(uri: Uri?): Completable {
        return UserRepository.uploadProfileImage(uri)
    }

    fun fetchRespectUsersByNickname(memberId: String?, nickname: String, offset: Int): Observable<ListResult<RespectUser>> {
        return UserRepository.searchRespectUsers(memberId, nickname, offset)
    }

    fun setRespectUser2(respectUser: RespectUser, checked: Boolean): Completable {
        // The change and count subjects update first, inside setRespectUser, and then only a
        // successful check emits a copy marked as respected; unchecking emits no event.
        return setRespectUser(respectUser.targetUserId, checked).doOnComplete {
            if (checked) respectEventSubject.onNext(respectUser.copy(isRespected = true))
        }
    }

    fun setRespectUser(userId: String, checked: Boolean): Completable {
        return UserRepository.setRespect(userId, checked).doOnComplete {
            respectChangeSubject.onNext(userId to checked)
            // If the count was never seeded, value is null and both lets are skipped, so no count
            // is invented. For example, a stored 4 becomes 5 on check and 3 on uncheck, and
            // nothing changes if the repository call errors.
            respectCountSubject.value
                ?.let { if (checked) it + 1 else it - 1 }
                ?.let { respectCountSubject.onNext(it) }
        }
    }

    override fun fetchContentAuthoringList(
        memberId: String?,
        offset: Int,
        limit: Int?
    ): Observable<ListResult<AcroContent>> {
        // A null memberId means the logged-in user.
        return UserRepository.getMyContentPage(memberId ?: UserRepository.getLoginUserId(), offset, limit)
    }

    fun fetchWatchings(
        memberId: String?,
        offset: Int
    ): Observable<ListResult<AcroContent>> {
        return UserRepository.getBookmarkedContents(memberId ?: UserRepository.getLoginUserId(), offset)
    }

    fun fetchComments(
        memberId: String?,
        offset: Int
    ): Observable<ListResult<MyPage.Comment>> {
        return UserRepository.getMyComments(memberId ?: UserRepository.getLoginUserId(), offset)
    }

    fun fetchBookmarks(
        memberId: String?,
        offset: Int
    ): Observable<ListResult<AcroContent>> {
        return UserRepository.getMyContents(memberId ?: UserRepository.getLoginUserId(), offset)
    }

    fun fetchTalks(
        memberId: String?,
        offset: Int
    ): Observable<ListResult<AcroContent>> {
        return UserRepository.getMyContentsList(memberId ?: UserRepository.getLoginUserId(), offset)
    }

    fun fetchRecentContents(
        memberId: String?,
        offset: Int
    ): Observable<ListResult<AcroContent>> {
        return UserRepository.getCreditHistory(offset)
    }

    fun isFollowing(userId: String): Observable<Boolean> {
        return UserRepository.isRespected(userId)
    }

    fun fetchMyPage(memberId: String?): Observable<MyPage> {
        // Only a null memberId selects the full page, so passing the login id explicitly still
        // yields the short page.
        val isMine = memberId == null
        val userId = memberId ?: UserRepository.getLoginUserId()
        val source = (if (isMine) fetchSelfPage(userId) else fetchOtherPage(userId))
        // Each page is cached before subscribers receive it, and nothing is cached when the fetch
        // errors.
        return source.doOnNext {
            pageSubject.onNext(it)
            DebugLog.instance.debug("MyPageViewModel", "Fetched my page $it")
        }
    }

    fun fetchRespectUsers(
        memberId: String?,
        nickname: String,
        offset: Int,
        respectForMe: Boolean
    ): Observable<ListResult<RespectUser>> {
        // The respectForMe branch ignores memberId, because getFavoriteUsers takes only a nickname
        // and offset.
        val respectUsers = if (respectForMe) {
            UserRepository.getFavoriteUsers(nickname, offset)
        } else {
            val userId = memberId ?: UserRepository.getLoginUserId()
            UserRepository.getRespectUsers(userId, nickname, offset)
        }

        return respectUsers.doOnNext { item ->
            if (nickname.isEmpty()) {
                if (respectForMe) {
                    respectForMeCountSubject.onNext(item.paging.count)
                } else {
                    respectCountSubject.onNext(item.paging.count)
                }
            }
        }
    }

    fun fetchAchievements(): Observable<List<UserAchievement>> {
        return UserRepository.fetchUserAchievements().doOnNext { list ->
            val achievementCode = UserRepository.getMemberInfo()?.member?.achievementCode
            // Sets isActivated on the list items in place, so the emitted list already carries it:
            // true only where the code equals the cached member's achievementCode. With no cached
            // member info, that code is null.
            list.forEach { it.isActivated = achievementCode == it.code }
        }
    }

    fun fetchMember(): Observable<Member> {
        // Always loads the logged-in user and emits just the Member part of the info.
        return UserRepository.fetchMemberInfo(UserRepository.getLoginUserId()).map { info ->
            info.member
        }.doOnNext { member ->
            DebugLog.instance.debug("MyPageViewModel", "Fetched user profile $member")
        }
    }

    fun logout(): Observable<Unit> {
        return OpenClassRepository.INSTANCE.getOpenClassChanged()
    }

    fun getCurrentUserId() = UserRepository.getLoginId()

    fun fetchMemberInfo(): Observable<MemberInfo> {
        // The stream can carry wrappers whose value is null; the filter drops them, so the !!
        // below cannot throw.
        return UserRepository.getMemberInfoStream().filter {
            it.value != null
        }.map {
            it.value!!
        }
    }
}
