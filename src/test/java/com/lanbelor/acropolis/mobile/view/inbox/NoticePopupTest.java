package com.lanbelor.acropolis.mobile.view.inbox;

import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.StandInScreenTest;
import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.repository.NoticeRepository;
import com.lanbelor.acropolis.mobile.util.AppPreferences;
import com.lanbelor.acropolis.mobile.view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticePopupTest extends StandInScreenTest {
    /**
     * AppPreferences makes its preference streams once, on first use, but Robolectric gives every
     * test new preferences: the popup stream forgets an earlier test's (as StandIns.forgetFileRoots).
     */
    private static void forgetPopupStream() throws ReflectiveOperationException {
        Field delegate = AppPreferences.class.getDeclaredField("noticePopupObservable$delegate");
        delegate.setAccessible(true);
        Object lazy = delegate.get(null);
        Field stream = Class.forName(AppPreferences.class.getName() + "$noticePopupObservable$2").getField("INSTANCE");
        stream.setAccessible(true);
        Field initializer = lazy.getClass().getDeclaredField("initializer");
        initializer.setAccessible(true);
        initializer.set(lazy, stream.get(null));
        Field value = lazy.getClass().getDeclaredField("_value");
        value.setAccessible(true);
        value.set(lazy, kotlin.UNINITIALIZED_VALUE.INSTANCE);
    }

    /** Starts the main screen and waits for its start; the popup dialog, or null. */
    private static DialogFragment startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIns.settle(() -> main.getSupportFragmentManager().findFragmentByTag("notice_popup_dialog_fragment") != null, 1500);
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("notice_popup_dialog_fragment");
    }

    @Test
    public void thePopupNoticeShowsAtTheStartUnlessHiddenForToday() throws ReflectiveOperationException {
        forgetPopupStream();
        // "Today" is the phone's date: Robolectric's clock starts in 1970, so it is set to now.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The intro's notice check saves the popup notice.
        NoticeRepository.INSTANCE.checkPopup().blockingFirst();

        DialogFragment popup = startMain();
        assertNotNull(popup);
        WebView page = popup.requireView().findViewById(R.id.noticePopupWebView);
        assertEquals(StandIns.api.url() + "/mb/v1/notice/noticePopupDetailMobile?contentId=N0002", shadowOf(page).getLastLoadedUrl());
        // Closed without the choice, it shows again at the next start.
        popup.requireView().findViewById(R.id.closeButton).performClick();
        StandIns.settle(() -> false, 200);
        assertNull(popup.getDialog());

        popup = startMain();
        ((CheckBox) popup.requireView().findViewById(R.id.hideTodayCheckBox)).performClick();
        popup.requireView().findViewById(R.id.closeButton).performClick();
        assertNull(startMain());
    }
}
