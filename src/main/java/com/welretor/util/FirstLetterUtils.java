package com.welretor.util;

/**
 * Initials of Chinese text, one letter per character, e.g. "zgyh" for 中国银行; other characters
 * are kept as they are, lowercased.
 */
public class FirstLetterUtils {

    public static String getFirstLetters(String text) {
        if (text == null) {
            return "";
        }
        PinyinHelper helper = PinyinHelper.getInstance();
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            // Only the first character of each spelling is kept, so the result is exactly as long
            // as the text.
            sb.append(helper.spell(text.charAt(i)).charAt(0));
        }
        return sb.toString();
    }
}
