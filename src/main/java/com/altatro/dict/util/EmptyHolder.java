/*
 * Declares an empty class with no fields, methods or behavior of its own.
 */
package com.altatro.dict.util;

public class EmptyHolder {
}
