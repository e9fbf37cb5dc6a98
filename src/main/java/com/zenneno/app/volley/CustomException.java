package com.zenneno.app.volley;

/**
 * A failed request as the views are told of it.
 */
public class CustomException extends Exception {

    public CustomException(String message) {
        super(message);
    }
}
