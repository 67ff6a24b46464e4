/*
 * Decodes the claims section of a three-part, dot-separated token into a Jwt.Payload, and performs
 * AES/CBC encryption and decryption of Base64 text. decodePayload runs splitToken, then URL-safe
 * Base64 decoding, then Gson parsing with a Date adapter. decrypt derives both its key and its IV
 * from the current date in Seoul time, so it can only reverse ciphertext made with that same day's
 * key. encrypt reads its key from AppPreferences.acroEnc instead.
 */
package com.lanbelor.acropolis.mobile.core.crypto

import android.annotation.SuppressLint
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.lanbelor.acropolis.mobile.error.AppRuntimeException
import com.lanbelor.acropolis.mobile.model.data.Jwt
import com.lanbelor.acropolis.mobile.util.AppPreferences
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object JwtTokenCodec {
    fun decodePayload(token: String): Jwt.Payload {
        // Index 1 is the middle segment, and splitToken guarantees that exactly three parts exist.
        // A wrong part count or unparsable JSON raises AppRuntimeException.
        return parseJson(decodeBase64(splitToken(token)[1]), Jwt.Payload::class.java)
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        NoSuchPaddingException::class
    )
    fun decrypt(str: String) : String? {
        // The key is four copies of an eight-digit date, which gives 32 ASCII bytes and so selects
        // AES-256. It changes at midnight Seoul time.
        val valueByte = dateKey()
        // The IV is the first 16 characters, which is the date string written twice.
        val ivStr = valueByte.substring(0, 16)
        val encrypted = Base64.decode(str, Base64.DEFAULT)

        val keySpec = SecretKeySpec(valueByte.toByteArray(Charsets.UTF_8), "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
        cipher.init(Cipher.DECRYPT_MODE, keySpec, IvParameterSpec(ivStr.toByteArray(Charsets.UTF_8)))

        // Only failures inside doFinal, such as a wrong key or bad padding, become null. Invalid
        // Base64 input and cipher setup errors are thrown to the caller.
        return try{
            val decrypted = cipher.doFinal(encrypted)
            // Kotlin's String(ByteArray) decodes as UTF-8, which matches the encoding encrypt uses
            // for its input.
            String(decrypted)
        }catch (e: Exception){
            null
        }
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun encrypt(str : String) : String{
        val key = AppPreferences.acroEnc
        // The IV is the first 16 characters of the stored key. A key shorter than 16 characters
        // makes substring throw.
        val iv = key.substring(0, 16)
        // The key bytes are copied into a zero-filled 32-byte buffer. A 20-byte key leaves bytes
        // 20 to 31 as zero, and a key longer than 32 UTF-8 bytes makes arraycopy throw.
        val keyBytes = ByteArray(32)
        val b = key.toByteArray(Charsets.UTF_8)
        System.arraycopy(b, 0, keyBytes, 0, b.size)
        val keySpec = SecretKeySpec(keyBytes, "AES")

        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, IvParameterSpec(iv.toByteArray(Charsets.UTF_8)))

        val encrypted = cipher.doFinal(str.toByteArray(Charsets.UTF_8))
        // DEFAULT output wraps lines and ends with a newline, and decrypt's DEFAULT decoding
        // accepts both.
        return String(Base64.encode(encrypted, Base64.DEFAULT))
    }

    private fun decodeBase64(encoded: String): String {
        // URL_SAFE accepts the '-' and '_' characters that token segments use, and the decoded
        // bytes are read as UTF-8.
        return String(Base64.decode(encoded, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING))
    }

    /**
     * A new Gson is built for each parse, so Date fields always go through UnixDateTypeAdapter.
     */
    private fun createGson(): Gson {
        return GsonBuilder()
            .registerTypeAdapter(Date::class.java, UnixDateTypeAdapter())
            .create()
    }

    @SuppressLint("SimpleDateFormat")
    private fun dateKey(): String {
        val dateFormat = SimpleDateFormat("yyyyMMdd")
        dateFormat.timeZone = TimeZone.getTimeZone("Asia/Seoul")
        // The date is formatted in Seoul time whatever the device's time zone, so the key matches
        // the key of the party that produced the ciphertext on the same Seoul date.
        var date = dateFormat.format(Calendar.getInstance().time)

        return date+date+date+date
    }

    private fun <T> parseJson(json: String?, clazz: Class<T>): T {
        try {
            return createGson().fromJson(json, clazz)
        } catch (e: Exception) {
            // Any Gson failure is wrapped, so callers handle a single exception type for bad JSON.
            throw AppRuntimeException("The token's payload had an invalid JSON format.", e)
        }
    }

    private fun splitToken(jwtToken: String): Array<String> {
        // Trailing empty pieces are dropped. "a.b.c." still counts as 3 parts, "a..c" passes with
        // an empty middle, and "a.b." becomes 2 and is rejected.
        val parts = jwtToken.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        if (parts.size != 3) {
            throw AppRuntimeException(String.format("The token was expected to have 3 parts, but got %s.", parts.size))
        }

        return parts
    }
}
