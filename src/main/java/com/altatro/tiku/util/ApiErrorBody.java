/*
 * Error payload holding a message, a code and an errors array.
 */
package com.altatro.tiku.util;

public class ApiErrorBody {
    public String message;
    public String code;
    public Error[] errors;
}
