// Replacement forum server: a small stand-in for the real forum server the app talks to.
package com.seldelio.forum.server;

/** A failure answer: HTTP status and the readable message put in header.message. */
public class ApiError extends RuntimeException {

    public final int status;

    public ApiError(int status, String message) {
        super(message);
        this.status = status;
    }

    public static ApiError notFound(String message) {
        return new ApiError(404, message);
    }

    public static ApiError invalid(String message) {
        return new ApiError(422, message);
    }
}
