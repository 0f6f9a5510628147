package com.fenmeria.pushlibrary.push.JPush;

public class ExampleUtil {

    /**
     * True for null or text of only blanks.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
