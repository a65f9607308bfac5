/*
 * Compares SortModel items by their getLetters strings, with equal strings tying and ordinary
 * letters ordered by String.compareTo.
 */
package com.taldano.scan.sort;

import java.util.Comparator;

/**
 * 按首字母排序，"@" 排在最前，"#" 排在最后
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        if (o1.getLetters().equals(o2.getLetters())) {
            return 0;
        }
        // This branch is checked before the "#" branch, so a pair of "@" and "#" puts "@" first
        // whichever argument holds it.
        if (o1.getLetters().equals("@")
                || o2.getLetters().equals("#")) {
            return -1;
        } else if (o1.getLetters().equals("#")
                || o2.getLetters().equals("@")) {
            return 1;
        } else {
            return o1.getLetters().compareTo(o2.getLetters());
        }
    }

}
