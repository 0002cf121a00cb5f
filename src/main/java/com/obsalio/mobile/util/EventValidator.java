/*
 * Small string and stream helpers shared across the SDK. hasText is the core check, and isValid
 * simply delegates to it. isNotEmpty is the looser test that accepts whitespace, e.g. " " passes
 * isNotEmpty but fails hasText. removePrefix and readStream stand on their own.
 */
package com.obsalio.mobile.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static, side-effect free checks on strings used across the SDK.
 */
public final class EventValidator {

    private EventValidator() {
    }

    /**
     * True for a non-null string of at least one character; whitespace counts.
     */
    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    /**
     * True for a non-null string that holds at least one non-whitespace character.
     */
    public static boolean hasText(String s) {
        if (s == null) {
            return false;
        }
        // Returns at the first non-whitespace character; only an all-whitespace string is scanned
        // to the end.
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A valid value is one with text, so null, "" and "  " are all invalid.
     */
    public static boolean isValid(String s) {
        return hasText(s);
    }

    /**
     * Strips the prefix when the key starts with it, e.g. "fb_prm_url" with "fb_prm_" gives "url";
     * any other key comes back unchanged.
     */
    public static String removePrefix(String key, String prefix) {
        // A null key or prefix returns the key as given, so null in gives null out; an empty
        // prefix matches every key and returns it whole.
        if (key != null && prefix != null && key.startsWith(prefix)) {
            return key.substring(prefix.length());
        }
        return key;
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String readStream(InputStream in) throws IOException {
        // A null stream yields an empty string rather than an exception, so callers see it as an
        // empty response.
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Copies in 4096-byte chunks until read returns -1 and decodes once at the end, so a
            // multi-byte UTF-8 character split across two chunks still decodes correctly.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            // The stream is closed on success and on a failed read alike.
            in.close();
        }
    }
}
