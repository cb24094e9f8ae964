package edu.gallavan.passport.models.rest;

/**
 * The message and code of an error body that the API server sends.
 */
public class ServerErrorResponse {

    private final String message;
    /**
     * Integer, so null means no code was given.
     */
    private final Integer code;

    public ServerErrorResponse(String message, Integer code) {
        this.message = message;
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public Integer getCode() {
        return code;
    }
}
