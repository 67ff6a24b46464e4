/*
 * Signs in before each test, then makes the server drop the session while the app keeps its token.
 * It checks whether fetchMemberInfo signs in again and retries, reports the error, or ends the
 * local session. It also covers the SLO hand-off through AppSLOLinkActivity and logout through
 * LoginViewModel.
 */
package com.lanbelor.acropolis.mobile.repository;

import android.content.Intent;

import com.lanbelor.acropolis.mobile.StandInScreenTest;
import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.extensions.ErrorMapperKt;
import com.lanbelor.acropolis.mobile.util.AppPreferences;
import com.lanbelor.acropolis.mobile.view.common.AppSLOLinkActivity;
import com.lanbelor.acropolis.mobile.view.login.LoginViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Signing in again and logging out: the session against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserRepositoryTest extends StandInScreenTest {
    private static final UserRepository USERS = UserRepository.INSTANCE;

    @Before
    public void signIn() {
        USERS.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
    }

    /** The server forgets the session while the app keeps its token, as when the token expires. */
    private static String expireOnServer() {
        String token = UserRepository.getLoginToken();
        // Calling the auth service's logout directly ends the session on the server but leaves the
        // stored token in place.
        USERS.getAuthService().logout(Collections.emptyMap()).blockingSubscribe();
        return token;
    }

    private static String errorCodeOfMemberInfo() {
        // ignoreElements keeps only the failure. blockingGet hands it back as a Throwable, which
        // toErrorCode maps to the server's code.
        return ErrorMapperKt.toErrorCode(USERS.fetchMemberInfo("U0001", false).ignoreElements().blockingGet());
    }

    @Test
    public void anExpiredTokenSignsInAgainWithTheStoredPairAndRetries() {
        String expired = expireOnServer();

        assertEquals("kim.minsu", USERS.fetchMemberInfo("U0001", false).blockingFirst().getMember().getLoginId());
        assertNotEquals(expired, UserRepository.getLoginToken());
    }

    @Test
    public void withoutRememberAnExpiredTokenIsReportedAndNotRenewed() {
        // With setPushAllowed(false), fetchMemberInfo does not sign in again. The server's 100401
        // comes through and the expired token is kept.
        USERS.setPushAllowed(false);
        String expired = expireOnServer();

        assertEquals("100401", errorCodeOfMemberInfo());
        assertEquals(expired, UserRepository.getLoginToken());
    }

    @Test
    public void aFailedSignInAgainEndsTheLocalSession() {
        // Storing a password the server rejects makes the renewal fail with 200002. The repository
        // then clears both the token and the login id to empty strings.
        USERS.saveLoginInfo("kim.minsu", "changed-elsewhere");
        expireOnServer();

        assertEquals("200002", errorCodeOfMemberInfo());
        assertEquals("", UserRepository.getLoginToken());
        assertEquals("", USERS.getLoginId());
    }

    @Test
    public void theSloHandOffSignsInByCompanyCodeAndEmployeeNumberAndSignsInAgainWithThem() {
        String before = UserRepository.getLoginToken();
        Intent handOff = new Intent(RuntimeEnvironment.getApplication(), AppSLOLinkActivity.class).putExtra("caller", "mMOIN_SLO")
            .putExtra("schemeUrl", "acropolis://slo//?companycode=EXRETAIL&employee_num=10001");
        Robolectric.buildActivity(AppSLOLinkActivity.class, handOff).setup();

        // The hand-off signs in in the background, so the test waits up to five seconds for the
        // token taken before it to change.
        assertTrue(StandIns.settle(() -> !before.equals(UserRepository.getLoginToken()), 5000));
        assertEquals("U0001", USERS.getLoginUserId());
        // An expired token signs in again with the SLO pair: the login pair no longer works.
        USERS.saveLoginInfo("kim.minsu", "changed-elsewhere");
        String handedOff = expireOnServer();
        assertEquals("kim.minsu", USERS.fetchMemberInfo("U0001", false).blockingFirst().getMember().getLoginId());
        assertNotEquals(handedOff, UserRepository.getLoginToken());
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndInTheApp() {
        String token = UserRepository.getLoginToken();

        // clearSession empties the token, user id and member info. Putting the old token back then
        // shows the server rejects it with 100401, so the session ended there too.
        new LoginViewModel(RuntimeEnvironment.getApplication()).clearSession().blockingAwait();

        assertEquals("", UserRepository.getLoginToken());
        assertEquals("", USERS.getLoginUserId());
        assertNull(AppPreferences.INSTANCE.getLoginMemberInfo());
        AppPreferences.INSTANCE.setLoginToken(token);
        assertEquals("100401", errorCodeOfMemberInfo());
    }
}
