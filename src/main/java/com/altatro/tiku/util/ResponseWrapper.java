/*
 * Holds a response's error part, parsed as an ApiErrorBody.
 */
package com.altatro.tiku.util;

public class ResponseWrapper {
    public ApiErrorBody error;
}
