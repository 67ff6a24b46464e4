/*
 * Opens AppLinkActivity and AppSLOLinkActivity with link intents and checks what they start. A
 * content detail link is routed through MainActivity, which then opens the content. A list link
 * starts nothing. An SLO hand-off stores its two query values in AppPreferences and starts
 * IntroActivity.
 */
package com.lanbelor.acropolis.mobile.view.common;

import android.content.Intent;
import android.net.Uri;

import com.lanbelor.acropolis.mobile.StandInScreenTest;
import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.model.data.Knowledge;
import com.lanbelor.acropolis.mobile.util.AppPreferences;
import com.lanbelor.acropolis.mobile.view.intro.IntroActivity;
import com.lanbelor.acropolis.mobile.view.knowledge.KnowledgeDetailActivity;
import com.lanbelor.acropolis.mobile.view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLinkActivityTest extends StandInScreenTest {
    @Test
    public void contentLinkOpensTheContentThroughTheOpenMainScreen() {
        // MainActivity is set up first and kept by its controller, so the routed intent can be
        // delivered to this running instance with newIntent.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("acropolis://content/detail?classType=K&contentId=K0005"));
        AppLinkActivity link = Robolectric.buildActivity(AppLinkActivity.class, view).setup().get();

        Intent toMain = shadowOf(link).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertEquals("ref.APP_LINK", toMain.getStringExtra("extra.REFERRER"));

        controller.newIntent(toMain);
        // MainActivity opens the content only after handling the new intent, so the test runs the
        // looper until it has started something.
        StandIns.settle(() -> shadowOf(main).peekNextStartedActivity() != null, 2000);
        Intent content = shadowOf(main).getNextStartedActivity();
        assertEquals(KnowledgeDetailActivity.class.getName(), content.getComponent().getClassName());
        // classType K chose KnowledgeDetailActivity, and the contentId from the link's query
        // arrives inside the Knowledge parcelable.
        assertEquals("K0005", ((Knowledge) content.getParcelableExtra("knowledge")).getContentId());
    }

    @Test
    public void otherLinksOpenNothing() {
        // The content/list path, unlike content/detail, is not routed anywhere.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("acropolis://content/list?classType=K"));
        AppLinkActivity link = Robolectric.buildActivity(AppLinkActivity.class, view).setup().get();
        assertNull(shadowOf(link).getNextStartedActivity());
    }

    @Test
    public void sloHandOffSavesTheCompanyCodeAndEmployeeNumber() {
        Intent slo = new Intent().putExtra("caller", "mMOIN_SLO")
            .putExtra("schemeUrl", "mmoin://acropolis//?companycode=101&employee_num=E0042");
        AppSLOLinkActivity activity = Robolectric.buildActivity(AppSLOLinkActivity.class, slo).setup().get();

        // companycode and employee_num are read from the schemeUrl query, even after the doubled
        // slash. They are saved before IntroActivity starts, which also gets the employee number
        // as an extra.
        assertEquals("101", AppPreferences.INSTANCE.getOpaqueValueA());
        assertEquals("E0042", AppPreferences.INSTANCE.getStoredValueB());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("E0042", started.getStringExtra("employee_num"));
    }
}
