/*
 * Checked exception that wraps an ApiError and takes its message and cause, so the error reaches
 * exception-based callers such as RxJava observers.
 */
package com.mibetro.midrive.base.http;

public final class ApiException extends Exception {

    private final ApiError error;

    ApiException(ApiError error) {
        super(error.getMessage(), error.getCause());
        this.error = error;
    }

    public ApiError getError() {
        return error;
    }
}
