package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.extensions.ErrorMapperKt;
import com.lanbelor.acropolis.mobile.util.AppPreferences;
import com.lanbelor.acropolis.mobile.view.login.LoginViewModel;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/** J-relogin and J-logout: the session against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserRepositoryTest {
    private static final UserRepository USERS = UserRepository.INSTANCE;

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    @Before
    public void signIn() {
        USERS.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
    }

    /** The server forgets the session while the app keeps its token, as when the token expires. */
    private static String expireOnServer() {
        String token = UserRepository.getLoginToken();
        USERS.getAuthService().logout(Collections.emptyMap()).blockingSubscribe();
        return token;
    }

    private static String errorCodeOfMemberInfo() {
        return ErrorMapperKt.toErrorCode(USERS.fetchMemberInfo2("U0001", false).ignoreElements().blockingGet());
    }

    @Test
    public void anExpiredTokenSignsInAgainWithTheStoredPairAndRetries() {
        String expired = expireOnServer();

        assertEquals("kim.minsu", USERS.fetchMemberInfo2("U0001", false).blockingFirst().getMember().getLoginId());
        assertNotEquals(expired, UserRepository.getLoginToken());
    }

    @Test
    public void withoutRememberAnExpiredTokenIsReportedAndNotRenewed() {
        USERS.setPushAllowed(false);
        String expired = expireOnServer();

        assertEquals("100401", errorCodeOfMemberInfo());
        assertEquals(expired, UserRepository.getLoginToken());
    }

    @Test
    public void aFailedSignInAgainEndsTheLocalSession() {
        USERS.saveLoginInfo("kim.minsu", "changed-elsewhere");
        expireOnServer();

        assertEquals("200002", errorCodeOfMemberInfo());
        assertEquals("", UserRepository.getLoginToken());
        assertEquals("", USERS.getLoginId());
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndInTheApp() {
        String token = UserRepository.getLoginToken();

        new LoginViewModel(RuntimeEnvironment.getApplication()).clearSession().blockingAwait();

        assertEquals("", UserRepository.getLoginToken());
        assertEquals("", USERS.getLoginUserId());
        assertNull(AppPreferences.INSTANCE.getLoginMemberInfo());
        AppPreferences.INSTANCE.setLoginToken(token);
        assertEquals("100401", errorCodeOfMemberInfo());
    }
}
