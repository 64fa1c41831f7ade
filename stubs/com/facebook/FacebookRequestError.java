package com.facebook;

/** Stand-in for the Facebook SDK's FacebookRequestError: the error a Graph request answered. */
public final class FacebookRequestError {
    private final String errorMessage;

    FacebookRequestError(String errorMessage) { this.errorMessage = errorMessage; }

    public String getErrorMessage() { return errorMessage; }
}
