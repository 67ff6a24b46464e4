/*
 * Kotlin function that ToTalkList uses to cast each AcroContent to Talk. It does no conversion, so
 * an item that is not a Talk throws a ClassCastException.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.Talk;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ToTalk extends Lambda<Talk> implements Function1<AcroContent, Talk> {
    public static final ToTalk instance = new ToTalk();

    ToTalk() {
        super(1);
    }

    @Override
    public final Talk invoke(AcroContent item) {
        return (Talk) item;
    }
}
