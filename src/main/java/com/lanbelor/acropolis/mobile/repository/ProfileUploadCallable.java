/*
 * Builds the profile image request on each call. With a URI, it uploads the content as a single
 * multipart part named "profile"; with no URI, it asks the member service to remove the profile
 * image.
 */
package com.lanbelor.acropolis.mobile.repository;

import android.content.ContentResolver;
import android.net.Uri;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.util.MultipartFactory;

import io.reactivex.ObservableSource;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import retrofit2.Response;

import java.util.concurrent.Callable;

final class ProfileUploadCallable<V> implements Callable<ObservableSource<? extends Response<DefaultResponse<Unit>>>> {
  final Uri uri;

  ProfileUploadCallable(Uri uri) {
    this.uri = uri;
  }

  @Override
  public final ObservableSource<? extends Response<DefaultResponse<Unit>>> call() {
    if (this.uri != null) {
      // The content resolver is needed to read the URI's bytes, and the check throws if the
      // repository has none, so no upload request is built.
      ContentResolver resolver = UserRepository.getContentResolverOf(UserRepository.INSTANCE);
      Intrinsics.checkNotNull(resolver);
      return UserRepository.getMemberServiceOf(UserRepository.INSTANCE).addProfileImage(CollectionsKt.listOf(MultipartFactory.INSTANCE.createFilePart(resolver, "profile", this.uri)));
    }
    // Removal sends an empty map as its request argument.
    return UserRepository.getMemberServiceOf(UserRepository.INSTANCE).removeProfileImage(MapsKt.emptyMap());
  }
}
