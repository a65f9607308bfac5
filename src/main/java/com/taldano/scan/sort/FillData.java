/*
 * Gives each language item an index letter taken from the first character of its name, going
 * through pinyin when the character has a reading.
 */
package com.taldano.scan.sort;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.List;

/**
 * 为语言列表填充首字母
 */
public class FillData {

    /**
     * letters 取 language 首字拼音的大写首字母，不是 A-Z 时为 "#"
     */
    public static List<SortModel> filledData(List<SortModel> list) {
        for (SortModel model : list) {
            String letter = "#";
            String name = model.getLanguage();
            if (!TextUtils.isEmpty(name)) {
                char c = name.charAt(0);
                String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
                // A character with no pinyin is used as is, so "English" gives "E". For a Chinese
                // character, the first reading is taken, and a reading such as "fa3" gives "F".
                String s = pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c);
                String first = s.substring(0, 1).toUpperCase();
                if (first.matches("[A-Z]")) {
                    letter = first;
                }
            }
            model.setLetters(letter);
        }
        // Mutates and returns the same list. A null list throws in the loop.
        return list;
    }
}
