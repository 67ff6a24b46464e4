package com.lanbelor.acropolis.mobile.view.talk

import com.lanbelor.acropolis.mobile.R
import java.util.regex.Pattern

/**
 * The message for a talk password that breaks the rule, or null when it keeps it. Checks run in
 * order and the first failure picks the message: exactly 6 characters ("." does not match line
 * breaks), not letters only (Hangul syllables and jamo count as letters), not digits only, and no
 * other characters. "abcdef" and "123456" give the same message, "ab12!@" gives invalid_02, and
 * "abc123" passes.
 */
fun talkPasswordError(password: CharSequence): Int? = when {
    !Pattern.matches("^.{6}$", password) -> R.string.talk_application_password_invalid_01
    Pattern.matches("^[가-힣ㄱ-ㅎㅏ-ㅣa-zA-Z]+$", password) -> R.string.talk_application_password_invalid
    Pattern.matches("^[0-9]+$", password) -> R.string.talk_application_password_invalid
    Pattern.matches(".*[^가-힣ㄱ-ㅎㅏ-ㅣa-zA-Z0-9]+.*", password) -> R.string.talk_application_password_invalid_02
    else -> null
}
