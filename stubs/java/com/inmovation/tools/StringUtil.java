package com.inmovation.tools;

/**
 * Stand-in for the unserved tools library's StringUtil, written from its caller VersionManager.
 */
public class StringUtil {

    /** Whether the text is null or holds only white space. */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
