package com.lanbelor.acropolis.mobile.extensions;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.error.AppError;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import kotlin.jvm.internal.Intrinsics;

public final class ErrorMapperKt {

    // Maps a throwable to a server error code or a local error key.
    public static final String toErrorCode(Throwable code) {
        // An AppError's own code is returned as is, before any type check on the throwable.
        if (code instanceof AppError) {
            return ((AppError) code).getCode();
        } else if (!(code instanceof SocketTimeoutException) && !(code instanceof ConnectException)) {
            // The message must match this text exactly. A null message or any other IOException
            // falls through to "unknown".
            if (code instanceof IOException && Intrinsics.areEqual(code.getMessage(), "cannot create document: File not in PDF format or corrupted.")) {
                return "invalid_pdf";
            }
            return "unknown";
        }
        // Timeouts and refused connections both count as "network_failed".
        return "network_failed";
    }

    // Resolves the string resource to show for the throwable's error code.
    public static final int toErrorMsgId(Throwable errorMsgId) {
        // Several server codes share one message. Any code not listed, including "unknown", gets
        // the generic retry message.
        switch (toErrorCode(errorMsgId)) {
            case "network_failed":
                    return R.string.network_fail_try_again;
            case "invalid_pdf":
                    return R.string.error_invalid_pdf;
            case "307":
                    return R.string.network_fail_try_again;
            case "405":
                    return R.string.network_fail_try_again;
            case "100401":
                    return R.string.pwd_permission_error_desc;
            case "100403":
                    return R.string.error_board_not_found;
            case "200001":
                    return R.string.login_fail_description;
            case "200002":
                    return R.string.login_fail_description;
            case "200003":
                    return R.string.pwd_permission_error_desc;
            case "200004":
                    return R.string.pwd_permission_error_desc;
            case "200005":
                    return R.string.pwd_permission_error_desc;
            case "200006":
                    return R.string.login_auth_number_error;
            case "200007":
                    return R.string.auth_code_request_failed;
            case "200008":
                    return R.string.error_wrong_password;
            case "200009":
                    return R.string.pwd_seventh_error_desc;
            case "200010":
                    return R.string.new_lms_disagree;
            case "200012":
                    return R.string.use_nickname;
            case "200021":
                    return R.string.error_board_not_found;
            case "200023":
                    return R.string.error_board_not_found;
            case "200031":
                    return R.string.quiz_not_period_time;
            case "200032":
                    return R.string.quiz_already_joined;
            case "data_empty":
                    return R.string.no_content;
            default:
                    return R.string.network_fail_try_again;
        }
    }
}
