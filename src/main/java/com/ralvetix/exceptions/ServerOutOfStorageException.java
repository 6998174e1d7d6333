package com.ralvetix.exceptions;

/**
 * The upload API has no space left for the user's upload.
 */
public class ServerOutOfStorageException extends Exception {
    public ServerOutOfStorageException(String message) {
        super(message);
    }
}
