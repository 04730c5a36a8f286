package com.mibetro.midrive.app.model;

/**
 * The envelope of every reply of the older API family: {"error", "errorCode", "errorMessage",
 * "resultBodyObject"}; interactors read the body from the raw JSON themselves.
 */
public class HttpResponse {
    private boolean error;
    private int errorCode;
    private String errorMessage;

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
