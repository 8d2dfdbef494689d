package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookRequestError: the error message of a failed request.
 */
public class FacebookRequestError {
    private final String message;

    FacebookRequestError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError: " + message + "}";
    }
}
