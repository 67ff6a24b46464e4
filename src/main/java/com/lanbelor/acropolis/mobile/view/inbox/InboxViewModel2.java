package com.lanbelor.acropolis.mobile.view.inbox;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;

import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Notification;
import com.lanbelor.acropolis.mobile.model.data.NotificationSetting;
import com.lanbelor.acropolis.mobile.repository.NotificationRepository;
import com.lanbelor.acropolis.mobile.repository.UserRepository;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

public final class InboxViewModel2 extends ViewModel {

  public InboxViewModel2() {

  }

  public @CheckResult Completable deleteNotification(@NonNull String notificationId) {
    return NotificationRepository.INSTANCE.deleteNotification(notificationId);
  }

  public @CheckResult Completable deleteAllNotifications() {
    return NotificationRepository.INSTANCE.deleteAllNotifications();
  }

  public @CheckResult Observable<ListResult<Notification>> loadNotifications(int pageNumber) {
    return NotificationRepository.INSTANCE.fetchNotifications(pageNumber);
  }

  public @CheckResult Single<NotificationSetting> getNotificationSetting() {
    return UserRepository.INSTANCE.getNotificationSetting();
  }

  public @CheckResult Completable updateNotificationSetting(@NonNull NotificationSetting setting) {
    return UserRepository.INSTANCE.setNotificationSetting(setting);
  }
}
