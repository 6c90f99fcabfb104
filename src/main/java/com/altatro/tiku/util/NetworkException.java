/*
 * IOException subtype for network errors, whose toString joins the message with the cause; server
 * and client subclasses let catch blocks tell the two kinds apart by type.
 */
package com.altatro.tiku.util;

import java.io.IOException;

@SuppressWarnings("unused")
public class NetworkException extends IOException {
    public NetworkException() {
    }

    public NetworkException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Attaches the cause through initCause after super(detailMessage); the resulting exception
     * carries the same message and cause as a two-argument constructor would give.
     */
    public NetworkException(String detailMessage, Throwable throwable) {
        super(detailMessage);
        this.initCause(throwable);
    }

    @Override
    public String toString() {
        // With no message the text starts with "null", e.g. "null: java.io.IOException".
        if (getCause() != null) {
            return  getLocalizedMessage() + ": " + getCause();
        } else {
            return  getLocalizedMessage() ;
        }
    }

    /**
     * Adds no state or behavior; only its type differs from the parent.
     */
    public static class ServerException extends NetworkException {
        public ServerException() {
        }

        public ServerException(String detailMessage) {
            super(detailMessage);
        }

        public ServerException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }
    }
    /**
     * Mirrors ServerException for the client kind, with the same three constructors.
     */
    public static class ClientException extends NetworkException {
        public ClientException() {
        }
        public ClientException(String detailMessage) {
            super(detailMessage);
        }
        public ClientException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }
    }
}
