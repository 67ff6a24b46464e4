/*
 * Second step of getIntro. It stores the decrypted acroenc value from the intro, resolves the
 * intro image path to a full address, and downloads that image into Glide's disk cache before
 * emitting the path. Because the download blocks, subscribers receive the path only once the file
 * is cached, and the path is also recorded in AppPreferences.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanbelor.acropolis.mobile.AcropolisApplication;
import com.lanbelor.acropolis.mobile.GlideApp;
import com.lanbelor.acropolis.mobile.GlideRequest;
import com.lanbelor.acropolis.mobile.model.data.Intro;
import com.lanbelor.acropolis.mobile.util.AppPreferences;
import com.lanbelor.acropolis.mobile.core.crypto.JwtTokenCodec;
import com.lanbelor.acropolis.mobile.extensions.GlideExtensionsKt;

import java.io.File;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import javax.crypto.NoSuchPaddingException;

import io.reactivex.functions.Function;

final class IntroImageDownloader implements Function<Intro, String> {
    public static final IntroImageDownloader INSTANCE = new IntroImageDownloader();

    @Override
    public final String apply(Intro result) throws InterruptedException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, ExecutionException, NoSuchPaddingException {

        String acroEnc = result.getAcroenc();
        if (acroEnc != null) {
            String newAcroEnc = JwtTokenCodec.INSTANCE.decrypt(acroEnc);
            // The decrypt result replaces the stored value only when it is non-null; an absent
            // acroenc leaves the preference untouched.
            if (newAcroEnc != null) {
                AppPreferences.INSTANCE.setAcroEnc(newAcroEnc);
            }
        }

        String introImagePath = result.getResult().getIntroImagePath();
        // Paths starting with '/' are prefixed with the base from the acropolis.media.url system
        // property, or the built-in default; other values, such as full URLs, pass through
        // unchanged.
        if (introImagePath.startsWith("/")) {
            introImagePath = System.getProperty("acropolis.media.url", "https://media.example/") + introImagePath;
        }

        // Download image file first before emitting the result
        AcropolisApplication application = AcropolisApplication.Companion.getInstance();
        Objects.requireNonNull(application);
        GlideRequest<File> request = GlideApp.with(application).downloadOnly();
        // submit().get() blocks the calling thread until Glide finishes. A failed download throws
        // ExecutionException, which ends the stream with an error before the preference is
        // written.
        GlideExtensionsKt.loadWithBaseUrl(request, introImagePath)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .submit().get();

        AppPreferences preferences = AppPreferences.INSTANCE;
        // Writes only when the stored path differs.
        if (!Objects.equals(preferences.getIntroImage(), introImagePath)) {
            preferences.setIntroImage(introImagePath);
        }
        return introImagePath;
    }
}
