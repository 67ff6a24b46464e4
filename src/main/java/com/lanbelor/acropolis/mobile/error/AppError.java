/*
 * Represents a failed request or action as a checked exception holding a code and a message,
 * created through the shared Factory. fromResponse takes the code from a server reply, runs it
 * through ErrorMapper to get display text, and keeps the reply's own message, while the other
 * factory methods supply fixed or repeated values.
 */
package com.lanbelor.acropolis.mobile.error;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;

import java.util.Map;

/**
 * Error class for manage misc API errors.
 */
public final class AppError extends Exception {

    /**
     * Only handle to the factory, whose constructor is private.
     */
    public static final Factory factory = new Factory();

    private final String errorCode;
    private final String errorMessage;

    public AppError(String code, String message) {
        super(message);
        errorCode = code;
        errorMessage = message;
    }

    @Override
    public String getMessage() {
        return errorMessage;
    }

    public final String getCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "AppError(code='" + errorCode + "', message='" + getMessage() + "')";
    }

    public static final class Factory {

        private Factory() {}

        public final AppError fromResponse(DefaultResponse<?> response, Map<String, String> errorMap) {
            // Example: with errorMap {"A1": "Try again"}, code A1 becomes "Try again"; an unmapped
            // code or a null map keeps the raw code.
            return new AppError(ErrorMapper.translate(errorMap, response.getErrorCode()), response.getErrorMessage());
        }

        /**
         * Creates an error with the default message.
         */
        public final AppError ofMessage() {
            return ofMessage("Unknown error.");
        }

        public final AppError ofMessage(String message) {
            return new AppError("unknown", message);
        }

        /**
         * An error of the video CDN, which sends its code without a message.
         */
        public final AppError create(String code) {
            // The code doubles as the message, so getMessage shows the code.
            return new AppError(code, code);
        }
    }
}
