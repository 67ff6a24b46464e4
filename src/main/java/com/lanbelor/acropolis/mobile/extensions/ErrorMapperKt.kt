/*
 * Turns a throwable into an error code, then into the string resource the UI shows. A code from
 * toErrorCode with no entry in toErrorMsgId shows the retry text.
 */
@file:JvmName("ErrorMapperKt")

package com.lanbelor.acropolis.mobile.extensions

import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.error.AppError

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException

// Maps a throwable to a server error code or a local error key.
fun Throwable.toErrorCode(): String {
    val code = this
    if (code is AppError) {
        return code.code
    } else if (code !is SocketTimeoutException && code !is ConnectException) {
        // The message is compared exactly, so any other wording from the PDF reader yields
        // unknown.
        if (code is IOException && code.message == "cannot create document: File not in PDF format or corrupted.") {
            return "invalid_pdf"
        }
        return "unknown"
    }
    return "network_failed"
}

// Resolves the string resource to show for the throwable's error code.
fun Throwable.toErrorMsgId(): Int {
    // AppError codes arrive here as server codes, e.g. "200008" maps to the wrong-password text.
    // The code unknown, and any code not listed, falls to else.
    return when (toErrorCode()) {
        "network_failed" -> R.string.network_fail_try_again
        "invalid_pdf" -> R.string.error_invalid_pdf
        "307" -> R.string.network_fail_try_again
        "405" -> R.string.network_fail_try_again
        "100401" -> R.string.pwd_permission_error_desc
        "100403" -> R.string.error_board_not_found
        "200001" -> R.string.login_fail_description
        "200002" -> R.string.login_fail_description
        "200003" -> R.string.pwd_permission_error_desc
        "200004" -> R.string.pwd_permission_error_desc
        "200005" -> R.string.pwd_permission_error_desc
        "200006" -> R.string.login_auth_number_error
        "200007" -> R.string.auth_code_request_failed
        "200008" -> R.string.error_wrong_password
        "200009" -> R.string.pwd_seventh_error_desc
        "200010" -> R.string.new_lms_disagree
        "200012" -> R.string.use_nickname
        "200021" -> R.string.error_board_not_found
        "200023" -> R.string.error_board_not_found
        "200031" -> R.string.quiz_not_period_time
        "200032" -> R.string.quiz_already_joined
        "data_empty" -> R.string.no_content
        else -> R.string.network_fail_try_again
    }
}
