/*
 * Gives the leading letter of a word for indexing, chosen by the language of a stored locale. A
 * lazily created singleton keeps that language and a cache of one helper per language, and
 * getFirstLetter sends each word to the helper for the current language. The pinyin helper turns a
 * leading Chinese character into a romanised letter, while the base helper returns the first
 * character unchanged.
 */
package com.soltalor.launcher.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class WordLocaleUtils {
    private static final String chineseLanguage = Locale.CHINESE.getLanguage().toLowerCase();
    private static WordLocaleUtils instance;
    /**
     * Keyed by lowercase language code; each helper is created once and reused, and languages
     * without a helper share defaultWordUtils.
     */
    private final HashMap wordUtilsCache = new HashMap(); // <String, WordLocaleUtilsBase>
    private final WordLocaleUtilsBase defaultWordUtils = new WordLocaleUtilsBase();
    private String currentLanguage;

    private WordLocaleUtils() {
        setLocale(null);
    }

    private synchronized WordLocaleUtilsBase getWordUtils(String language) {
        WordLocaleUtilsBase wordLocaleUtils = null;
        wordLocaleUtils = (WordLocaleUtilsBase) wordUtilsCache.get(language);
        if (wordLocaleUtils == null) {
            // The second test holds whenever the code takes one byte per character in the default
            // charset, as ASCII codes such as "en" do, so those languages also receive the pinyin
            // helper.
            if (chineseLanguage.equals(language) || language.getBytes().length == language.length()) {
                wordLocaleUtils = new ChineseWordUtils();
                wordUtilsCache.put(language, wordLocaleUtils);
            }
        }
        return (wordLocaleUtils != null) ? wordLocaleUtils : defaultWordUtils;
    }

    public static synchronized WordLocaleUtils getInstance() {
        if (instance == null) {
            instance = new WordLocaleUtils();
        }
        return instance;
    }

    public String getFirstLetter(String word) {
        return getWordUtils(currentLanguage).getLeadingLetter(word);
    }

    /**
     * Lowercases the language so cache keys match; null selects Locale.getDefault() at the time of
     * the call.
     */
    public void setLocale(Locale curLocale) {
        if (curLocale == null) curLocale = Locale.getDefault();
        currentLanguage = curLocale.getLanguage().toLowerCase();
    }

    public class WordLocaleUtilsBase {
        /**
         * Only strings of two or more characters give their first character; null, empty and
         * one-character strings give "". Example: "Mail" yields "M", and "X" yields "".
         */
        public String getLeadingLetter(String s) {
            if (s != null && s.length() > 1)
                // default - return the first character.
                return s.substring(0, 1);
            else
                return "";
        }

        public String getSectionLetter(String s) {
            if (s != null && s.length() > 1)
                // default - return the first character.
                return s.substring(0, 1);
            else
                return "";
        }
    }

    /**
     * Special-cases "爱" as "a". It then joins HanziToPinyin's tokens for the first character,
     * using target for type 2 tokens and source for others, and returns the first character of the
     * result lowercased, so only the first token matters. With no tokens it falls back to
     * getSectionLetter and its two-character rule.
     */
    private class ChineseWordUtils extends WordLocaleUtilsBase {
        @Override
        public String getLeadingLetter(String s) {
            if (TextUtils.isEmpty(s)) return "";
            if (TextUtils.equals(s.substring(0, 1), "爱")) {
                return "a";
            }
            final ArrayList sMinisort = HanziToPinyin.getInstance().get(s.substring(0, 1));

            if (sMinisort != null && sMinisort.size() > 0) {
                final StringBuilder sortKeyString = new StringBuilder();
                for (HanziToPinyin.Token token : (ArrayList<HanziToPinyin.Token>) sMinisort) {
                    if (2 == token.type) {
                        if (sortKeyString.length() > 0) {
                            sortKeyString.append(' ');
                        }
                        sortKeyString.append(token.target);
                    } else {
                        if (sortKeyString.length() > 0) {
                            sortKeyString.append(' ');
                        }
                        sortKeyString.append(token.source);
                    }
                }


                String targetStr = sortKeyString.toString();

                return targetStr.substring(0, 1).toLowerCase();
            } else {
                return super.getSectionLetter(s);
            }
        }
    }
}
