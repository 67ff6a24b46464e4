package com.lanbelor.acropolis.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.repository.UserRepository;

import org.junit.After;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app against the stand-ins: every test ends with its screens closed
 * and then signed out (closed first, so that no screen reacts to it), and the next one begins at the
 * sign-in.
 */
public abstract class StandInTest extends StandInScreenTest {
    @After
    @Override
    public void endTest() {
        super.endTest();
        UserRepository.INSTANCE.logoutLocal(true);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity the app started last from this one, built and shown as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** The item view at an adapter position once the list has laid it out, else null. */
    protected static View itemAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
}
