package com.lanbelor.acropolis.mobile;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module: Glide's annotation processor generates GlideApp, GlideRequests and
 * GlideRequest from it.
 */
@GlideModule
public final class AcropolisGlideModule extends AppGlideModule {
}
