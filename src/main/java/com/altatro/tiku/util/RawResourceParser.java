/*
 * Base for parsers that turn text content into a batch of ContentProviderOperation, plus a helper
 * that reads a raw resource into a string.
 */
package com.altatro.tiku.util;

import android.content.ContentProviderOperation;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

public abstract class RawResourceParser {

    /**
     * Static, so all instances share one value and each new parser replaces it for every other.
     */
    protected static Context context;

    protected RawResourceParser(Context context) {
        this.context = context;
    }

    /**
     * Subclasses decide the operations; reading or format errors surface as IOException.
     */
    public abstract ArrayList<ContentProviderOperation> parseOperations(String content) throws IOException;

    /**
     * Decodes as UTF-8 in 1024-char chunks until read returns -1. The finally block closes the
     * InputStream even if decoding fails.
     */
    public static String readRawResource(Context context, int id) throws IOException {
        InputStream inputStream = context.getResources().openRawResource(id);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            inputStream.close();
        }
        return writer.toString();
    }
}
