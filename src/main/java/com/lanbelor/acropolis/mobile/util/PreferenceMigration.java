/*
 * Moves settings from the old "prefs_v2" SharedPreferences file into AppPreferences, then clears
 * that file and records version 3. Encrypted strings are decrypted with a PreferenceCipher keyed
 * by the enc_key resource. JSON values are parsed with matching type tokens by a Gson that
 * GsonSupplier creates lazily, and plain booleans are copied as stored. migrate() runs the single
 * v2-to-v3 step, which returns early unless the old file says version 2.
 */
package com.lanbelor.acropolis.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.model.data.MemberInfo;
import com.lanbelor.acropolis.mobile.model.data.MobileVersion;
import com.lanbelor.acropolis.mobile.model.data.Notice;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class PreferenceMigration {
    private final Context context;
    /**
     * Holds the Gson until first use; getGson() creates it once and reuses it, so a run with no
     * JSON entries never builds one.
     */
    private final Lazy gsonLazy$delegate;

    public PreferenceMigration(Context context) {
        this.context = context;
        this.gsonLazy$delegate = LazyKt.lazy(GsonSupplier.INSTANCE);
    }

    private final Gson getGson() {
        return (Gson) this.gsonLazy$delegate.getValue();
    }

    private final void migrateV2ToV3() {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("prefs_v2", Context.MODE_PRIVATE);
        // A missing prefs_ver reads as 1, so installs without the old file skip migration. After
        // the clear below the key is gone, so a repeated call also returns here.
        if (sharedPreferences.getInt("prefs_ver", 1) != 2) {
            return;
        }
        Context appContext = this.context;
        String encKey = appContext.getString(R.string.enc_key);
        // One cipher, built from the context and the enc_key string, decrypts every encrypted
        // entry below.
        PreferenceCipher preferenceCipher = new PreferenceCipher(appContext, encKey);
        DebugLog.INSTANCE.debug("PreferenceMigration", "Migration shared preference v2 to v3.");
        AppPreferences appPreferences = AppPreferences.INSTANCE;
        // Each boolean is copied even when absent, using the default given. Missing auto_login,
        // intro_guide and openspace_order become true; missing unread and master-password flags
        // become false.
        appPreferences.setAutoLogin(sharedPreferences.getBoolean("auto_login", true));
        // Every encrypted entry follows one rule: it is copied only when its key exists and
        // decrypt returns non-null. Otherwise the AppPreferences value is left as it was.
        String storedC = sharedPreferences.getString("qUUjixVKtmFB959b", null);
        if (storedC != null) {
            String decrypted = preferenceCipher.decrypt(storedC);
            if (decrypted != null) {
                appPreferences.setStoredValueC(decrypted);
            }
        }
        String storedD = sharedPreferences.getString("nE8eJySc81y0lox9", null);
        if (storedD != null) {
            String decrypted = preferenceCipher.decrypt(storedD);
            if (decrypted != null) {
                appPreferences.setStoredValueD(decrypted);
            }
        }
        String opaqueA = sharedPreferences.getString("asKDFJq6k3lwrNQFJQnewAq8er", null);
        if (opaqueA != null) {
            String decrypted = preferenceCipher.decrypt(opaqueA);
            if (decrypted != null) {
                appPreferences.setOpaqueValueA(decrypted);
            }
        }
        String storedB = sharedPreferences.getString("nmFKW24I36nmiSDVFaskNUy23", null);
        if (storedB != null) {
            String decrypted = preferenceCipher.decrypt(storedB);
            if (decrypted != null) {
                appPreferences.setStoredValueB(decrypted);
            }
        }
        String loginToken = sharedPreferences.getString("login_token", null);
        if (loginToken != null) {
            String decrypted = preferenceCipher.decrypt(loginToken);
            if (decrypted != null) {
                appPreferences.setLoginToken(decrypted);
            }
        }
        String deviceToken = sharedPreferences.getString("device_token", null);
        if (deviceToken != null) {
            String decrypted = preferenceCipher.decrypt(deviceToken);
            if (decrypted != null) {
                appPreferences.setDeviceToken(decrypted);
            }
        }
        String searchHistory = sharedPreferences.getString("search_history", null);
        if (searchHistory != null) {
            String decrypted = preferenceCipher.decrypt(searchHistory);
            if (decrypted != null) {
                try {
                    // The type token carries ArrayList<SearchHistory> so Gson builds that generic
                    // list. Any parse or cast failure is swallowed and the entry skipped, so one
                    // bad value does not stop the rest.
                    Object history = getGson().fromJson(decrypted, new SearchHistoryListTypeToken().getType());
                    appPreferences.setSearchHistory((ArrayList) history);
                } catch (Throwable ignored) {
                }
            }
        }
        String loginUserId = sharedPreferences.getString("login_user_id", null);
        if (loginUserId != null) {
            String decrypted = preferenceCipher.decrypt(loginUserId);
            if (decrypted != null) {
                AppPreferences.INSTANCE.setLoginUserId(decrypted);
            }
        }
        String memberInfo = sharedPreferences.getString("login_member_info", null);
        if (memberInfo != null) {
            String decrypted = preferenceCipher.decrypt(memberInfo);
            if (decrypted != null) {
                try {
                    // As with search history, a JSON error leaves the member info unset and
                    // migration goes on.
                    AppPreferences.INSTANCE.setLoginMemberInfo((MemberInfo) getGson().fromJson(decrypted, new MemberInfoTypeToken().getType()));
                } catch (Throwable ignored) {
                }
            }
        }
        String popularKeywords = sharedPreferences.getString("search_popular_keywords", null);
        if (popularKeywords != null) {
            String decrypted = preferenceCipher.decrypt(popularKeywords);
            if (decrypted != null) {
                try {
                    // Popular keywords parse as a list of strings through StringListTypeToken;
                    // failures are skipped the same way.
                    Object keywords = getGson().fromJson(decrypted, new StringListTypeToken().getType());
                    appPreferences.setSearchPopularKeywords((List) keywords);
                } catch (Throwable ignored) {
                }
            }
        }
        appPreferences.setNotificationUnread(sharedPreferences.getBoolean("notification_unread", false));
        appPreferences.setNoteUnread(sharedPreferences.getBoolean("note_unread", false));
        appPreferences.setNoticeUnread(sharedPreferences.getBoolean("notice_unread", false));
        appPreferences.setIntroGuide(sharedPreferences.getBoolean("intro_guide", true));
        appPreferences.setMasterPasswordChecked(sharedPreferences.getBoolean("master_password_checked", false));
        String latestVersion = sharedPreferences.getString("latest_app_version", null);
        if (latestVersion != null) {
            String decrypted = preferenceCipher.decrypt(latestVersion);
            if (decrypted != null) {
                try {
                    appPreferences.setLatestAppVersion((MobileVersion.Latest) getGson().fromJson(decrypted, new LatestVersionTypeToken().getType()));
                } catch (Throwable ignored) {
                }
            }
        }
        String introImage = sharedPreferences.getString("intro_image", null);
        if (introImage != null) {
            String decrypted = preferenceCipher.decrypt(introImage);
            if (decrypted != null) {
                AppPreferences.INSTANCE.setIntroImage(decrypted);
            }
        }
        String noticePopup = sharedPreferences.getString("notice_popup_latest", null);
        if (noticePopup != null) {
            String decrypted = preferenceCipher.decrypt(noticePopup);
            if (decrypted != null) {
                try {
                    AppPreferences.INSTANCE.setNoticePopupLatest((Notice.Popup) getGson().fromJson(decrypted, new NoticePopupTypeToken().getType()));
                } catch (Throwable ignored) {
                }
            }
        }
        appPreferences.setOpenspaceOrder(sharedPreferences.getBoolean("openspace_order", true));
        // The old file is cleared before the new version is recorded. apply() updates memory at
        // once and writes to disk in the background.
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.clear();
        edit.apply();
        // Set last, so version 3 is recorded only after every value above has been handled.
        appPreferences.setPrefsVersion(3);
    }

    public final void migrate() {
        migrateV2ToV3();
    }
}
