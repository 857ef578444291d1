package com.selvibex.core.api;

/**
 * Outcome of a field check: whether it passed and the message to show when it did not.
 */
public class CheckResult {
    private String message;
    private boolean success;

    public CheckResult(String message, boolean success) {
        this.message = message;
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }
}
