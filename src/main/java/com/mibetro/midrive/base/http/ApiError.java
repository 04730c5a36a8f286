/*
 * Failure value with a numeric code, a message, and an optional detail and cause set through
 * chainable setters. Equality and hash depend only on code, so HttpEngineException and
 * HttpTimeoutException compare equal because both use -1, even though their messages differ.
 */
package com.mibetro.midrive.base.http;

import androidx.annotation.RestrictTo;

/**
 * 请求失败
 *
 */
@RestrictTo({RestrictTo.Scope.LIBRARY})
public class ApiError {
    private String message;
    private String detail;
    private int code;
    private Throwable cause;

    public ApiError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getCause() {
        return cause;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj == this || (obj instanceof ApiError && ((ApiError) obj).code == code));
    }

    @Override
    public int hashCode() {
        return code;
    }

    // Returns this, so a cause can be attached inline, as in new ApiError(code, msg).setCause(t).
    public ApiError setCause(Throwable cause) {
        this.cause = cause;
        return this;
    }

    public ApiError setDetail(String detail) {
        this.detail = detail;
        return this;
    }
}
