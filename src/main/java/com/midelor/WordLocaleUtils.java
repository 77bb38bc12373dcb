package com.midelor;

import com.soltalor.launcher.util.HanziToPinyin;

import java.util.ArrayList;

/**
 * The drawer's index letters and pinyin: the launcher's WordLocaleUtils, plus the pinyin of a
 * whole title for search.
 */
public class WordLocaleUtils {
    private static WordLocaleUtils instance;

    public static synchronized WordLocaleUtils getInstance() {
        if (instance == null) {
            instance = new WordLocaleUtils();
        }
        return instance;
    }

    /** The letter word is filed under (the first letter, or its pinyin's for Chinese). */
    public String getFirstLetter(String word) {
        return com.soltalor.launcher.util.WordLocaleUtils.getInstance().getFirstLetter(word);
    }

    /**
     * word's tokens joined by spaces: each Han character as its pinyin syllable, other runs as
     * they are. "支付宝" gives "ZHI FU BAO", "My 相机" gives "My XIANG JI".
     */
    public String getPinyin(String word) {
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(word);
        StringBuilder sb = new StringBuilder();
        for (HanziToPinyin.Token token : tokens) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(token.type == HanziToPinyin.Token.PINYIN ? token.target : token.source);
        }
        return sb.toString();
    }
}
