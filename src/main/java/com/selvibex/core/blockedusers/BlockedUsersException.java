package com.selvibex.core.blockedusers;

/**
 * Thrown when the list of blocked users cannot be read or written.
 */
public class BlockedUsersException extends Exception {
    public BlockedUsersException(String message, Throwable cause) {
        super(message, cause);
    }
}
