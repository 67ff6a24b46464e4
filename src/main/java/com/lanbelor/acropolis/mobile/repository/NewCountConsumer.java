/*
 * Consumer that turns server unread counts into three repository flags, each true only when its
 * count is above zero.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.NewCount;

import io.reactivex.functions.Consumer;

final class NewCountConsumer<T> implements Consumer<NewCount> {
  public static final NewCountConsumer INSTANCE = new NewCountConsumer<>();

  NewCountConsumer() { }

  @Override
  public final void accept(NewCount newCount) {
    UserRepository userRepository = UserRepository.INSTANCE;
    boolean hasNewMessage = true;
    // The notification count drives the sync flag and the notice count drives the talk flag, so a
    // count of 0 clears a flag and 3 sets it.
    userRepository.setSyncEnabled(newCount.getNewNotiCnt() > 0);
    userRepository.setTalkEnabled(newCount.getNewNoticeCnt() > 0);
    UserRepository userRepository2 = UserRepository.INSTANCE;
    // hasNewMessage starts true and is cleared only when the message count is zero or negative.
    if (newCount.getNewMsgCnt() <= 0)
      hasNewMessage = false;
    userRepository2.setPushEnabled(hasNewMessage);
  }
}
