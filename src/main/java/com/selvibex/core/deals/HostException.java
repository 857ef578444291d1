package com.selvibex.core.deals;

/**
 * Thrown when the local storage of polls and deals fails.
 */
public class HostException extends Exception {
    public HostException(String message) {
        super(message);
    }
}
