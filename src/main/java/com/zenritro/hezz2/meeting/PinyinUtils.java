/*
 * Converts Chinese text to pinyin with pinyin4j. getPingYin replaces each CJK ideograph with its
 * full lowercase toneless pinyin and keeps other characters, while getFirstSpell keeps only the
 * first letter of each reading and then strips non-word characters. For a character with several
 * readings, both take the first reading the library returns.
 */
package com.zenritro.hezz2.meeting;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字与拼音的转换工具类
 */

public class PinyinUtils {

    /**
     * 汉字转换为汉语拼音
     * 
     * @param chinese 汉字字符串
     * @return String 汉语拼音
     */
    public static String getPingYin(String chinese) {
        HanyuPinyinOutputFormat format = null;
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as the letter v, so lü comes out as lv.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        // The input is trimmed first; a null argument throws NullPointerException here.
        char[] input = chinese.trim().toCharArray();
        String pinyin = "";
        try {
            for (char curchar : input) {
                // Only characters in U+4E00..U+9FA5 are looked up; letters, digits, spaces and
                // symbols are copied unchanged, so "张a1" gives "zhanga1".
                if (java.lang.Character.toString(curchar).matches("[\\u4E00-\\u9FA5]+")) {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(curchar, format);
                    pinyin += temp[0];
                } else
                    pinyin += java.lang.Character.toString(curchar);
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return pinyin;
    }

    public static String getFirstSpell(String chinese) {
        StringBuffer pybf = new StringBuffer();
        char[] arr = chinese.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (char curchar : arr) {
            // Every character above 128 goes to the library, not just ideographs; when it has no
            // reading, temp is null and the character is dropped, while characters up to 128 are
            // appended unchanged.
            if (curchar > 128) {
                try {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(curchar, defaultFormat);
                    if (temp != null) {
                        pybf.append(temp[0].charAt(0));
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pybf.append(curchar);
            }
        }
        // \W removes everything except letters, digits and underscore, so "张 三-1" becomes "z s-1"
        // and then "zs1"; spaces are already gone before the trim.
        return pybf.toString().replaceAll("\\W", "").trim();
    }
}
