package com.welretor.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * String checks, random tags and exception texts shared by the whole app.
 */
public class StringUtils {
    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final Random random = new Random();

    /**
     * True for null and for the empty string; blanks count as content.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * True for null, empty and whitespace-only text.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * True when the text holds no element: null, blank, or an empty JSON array such as "[]" or "[ ]".
     */
    public static boolean isEmptyArray(String s) {
        if (isBlank(s)) {
            return true;
        }
        String t = s.trim();
        return t.startsWith("[") && t.endsWith("]") && t.substring(1, t.length() - 1).trim().length() == 0;
    }

    /**
     * Null-safe trim that also drops full-width (ideographic) spaces at both ends.
     */
    public static String trim(String s) {
        if (s == null) {
            return null;
        }
        int start = 0;
        int end = s.length();
        while (start < end && (Character.isWhitespace(s.charAt(start)) || s.charAt(start) == '\u3000')) {
            start++;
        }
        while (end > start && (Character.isWhitespace(s.charAt(end - 1)) || s.charAt(end - 1) == '\u3000')) {
            end--;
        }
        return s.substring(start, end);
    }

    /**
     * Letters and digits of the given length, e.g. a 6-character tag that pairs the log lines of one
     * request, or the 16-character name of an uploaded file.
     */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * A positive number of the given count of decimal digits (at most 18), never starting with 0.
     */
    public static long randomNumber(int digits) {
        if (digits > 18) {
            digits = 18;
        }
        long value = 1 + random.nextInt(9);
        for (int i = 1; i < digits; i++) {
            value = value * 10 + random.nextInt(10);
        }
        return value;
    }

    /**
     * The query parameters of a URL as a map; a parameter without "=" maps to the empty string.
     */
    public static Map<String, String> getUrlParams(String url) {
        Map<String, String> params = new HashMap<>();
        if (url == null) {
            return params;
        }
        int index = url.indexOf('?');
        if (index < 0) {
            return params;
        }
        String query = url.substring(index + 1);
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                params.put(pair, "");
            } else {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    /**
     * The exception's class and message in one line, e.g. "java.io.IOException: timeout".
     */
    public static String getExceptionMessage(Exception e) {
        if (e == null) {
            return "";
        }
        return e.toString();
    }

    /**
     * The full stack trace of the throwable as text, for the log files.
     */
    public static String getStackTraceText(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        t.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }
}
