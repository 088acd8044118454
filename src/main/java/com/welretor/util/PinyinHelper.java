package com.welretor.util;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells Chinese text in lowercase pinyin without tones, for sorting and searching by spelling.
 * A character with several readings takes its first one; other characters are kept as they are,
 * lowercased.
 */
public class PinyinHelper {
    private static PinyinHelper instance;
    private final HanyuPinyinOutputFormat format;

    public PinyinHelper() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V spells ü as v, so no non-ASCII letter enters the spelling.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Synchronized so two threads cannot each build the shared instance; the public constructor
     * still allows other instances.
     */
    public static synchronized PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    /**
     * The spelling of one character, e.g. "zhong" for 中, or the character itself lowercased.
     */
    String spell(char c) {
        try {
            // The library gives null for a character that is not Chinese, which falls through to
            // the lowercased character.
            String[] readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            if (readings != null && readings.length > 0) {
                return readings[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return String.valueOf(Character.toLowerCase(c));
    }

    /**
     * The whole text spelled out, e.g. "zhongguo1" for 中国1.
     */
    public String toPinyin(String text) {
        // Null text spells as the empty string instead of throwing.
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            sb.append(spell(text.charAt(i)));
        }
        return sb.toString();
    }

    /**
     * The length of each character's spelling, index by index, e.g. {5, 3} for 中国.
     */
    public int[] getSpellLengths(String text) {
        if (text == null) {
            return new int[0];
        }
        int[] lengths = new int[text.length()];
        for (int i = 0; i < text.length(); i++) {
            // Uses the same spell as toPinyin, so the lengths line up index by index and sum to
            // its length, e.g. 5 + 3 = 8 for "zhongguo".
            lengths[i] = spell(text.charAt(i)).length();
        }
        return lengths;
    }
}
