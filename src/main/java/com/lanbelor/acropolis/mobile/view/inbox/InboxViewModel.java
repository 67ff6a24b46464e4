package com.lanbelor.acropolis.mobile.view.inbox;

import androidx.lifecycle.ViewModel;

import com.lanbelor.acropolis.mobile.repository.UserRepository;

/**
 * The inbox screen's state shared by its lists: whether the main screen's alarm still counts the
 * member's notes as new.
 */
public final class InboxViewModel extends ViewModel {

    /** false once the member has seen (or deleted from) the notes. */
    public void setNotificationEnabled(boolean enabled) {
        UserRepository.INSTANCE.setPushEnabled(enabled);
    }
}
