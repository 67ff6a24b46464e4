/*
 * Decrypts preference values with AES keys derived from a password and this device's ANDROID_ID,
 * both fixed at construction.
 */
package com.lanbelor.acropolis.mobile.util

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

import com.tozny.crypto.android.AesCbcWithIntegrity

import java.io.UnsupportedEncodingException
import java.security.GeneralSecurityException

class PreferenceCipher(context: Context, password: String) {
    private val keys: AesCbcWithIntegrity.SecretKeys

    @SuppressLint("HardwareIds")
    private fun getAndroidId(context: Context): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    init {
        try {
            val androidId = getAndroidId(context)
            // The ANDROID_ID bytes serve as the salt, so the same password derives different keys
            // on a device with a different ID.
            keys = AesCbcWithIntegrity.generateKeyFromPassword(password, androidId.toByteArray())
        } catch (cause: GeneralSecurityException) {
            DebugLog.instance.debug("PreferenceCipher", "Error init using user password:" + cause.message)
            // Failures are rethrown unchecked, so construction either produces keys or fails
            // outright.
            throw IllegalStateException(cause)
        }

    }

    fun decrypt(base64: String?): String? {
        // Null and empty input come back as they are, so an unset value stays unset.
        if (base64 == null || base64.isEmpty()) {
            return base64
        }

        return try {
            // The input must use the library's combined IV, MAC and ciphertext string form; a
            // wrong key or altered data throws and yields null.
            AesCbcWithIntegrity.decryptString(AesCbcWithIntegrity.CipherTextIvMac(base64), keys)
        } catch (e: GeneralSecurityException) {
            DebugLog.instance.warnWithThrowable("PreferenceCipher", "decrypt", e)
            null
        } catch (e: UnsupportedEncodingException) {
            DebugLog.instance.warnWithThrowable("PreferenceCipher", "decrypt", e)
            null
        }

    }
}
