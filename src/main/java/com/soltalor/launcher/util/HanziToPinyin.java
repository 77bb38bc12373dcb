/*
 * A lazily built, process-wide instance holds one ICU transliterator chain, and get walks the
 * input one char at a time. Chars below 256 collect in a pending Latin run. That run is flushed as
 * a single token at whitespace, before any wider char, and at the end of the input. If the chain
 * could not be built, every Han char ends up as UNKNOWN, and hasChineseTransliterator lets callers
 * find that out first.
 */
package com.soltalor.launcher.util;

import android.icu.text.Transliterator;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Splits a text into tokens: runs of Latin letters, and single Han characters with their pinyin
 * (upper case, from the platform's ICU transliterator). Other characters stay as they are.
 */
public class HanziToPinyin {
    private static HanziToPinyin instance;
    private final Transliterator pinyinTransliterator;

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        /** LATIN, PINYIN or UNKNOWN. */
        public int type;
        /** The original text. */
        public String source;
        /** The pinyin of a PINYIN token; the source for the others. */
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private HanziToPinyin() {
        Transliterator t;
        try {
            // If the platform rejects this transliterator ID, the catch stores null instead of
            // failing construction, so get still works without pinyin.
            t = Transliterator.getInstance("Han-Latin/Names; Latin-Ascii; Any-Upper");
        } catch (RuntimeException e) {
            t = null;
        }
        pinyinTransliterator = t;
    }

    /**
     * Synchronized so that two threads calling at once for the first time still build only one
     * instance.
     */
    public static synchronized HanziToPinyin getInstance() {
        if (instance == null) {
            instance = new HanziToPinyin();
        }
        return instance;
    }

    public boolean hasChineseTransliterator() {
        return pinyinTransliterator != null;
    }

    /** The tokens of input; spaces only separate tokens. */
    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        if (TextUtils.isEmpty(input)) {
            return tokens;
        }
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            // The loop works on UTF-16 chars, so a character outside the basic plane arrives as
            // two surrogate chars, and each becomes its own UNKNOWN token.
            char c = input.charAt(i);
            if (Character.isWhitespace(c)) {
                addLatin(tokens, latin);
            } else if (c < 256) {
                latin.append(c);
            } else {
                addLatin(tokens, latin);
                String s = String.valueOf(c);
                Character.UnicodeScript script = Character.UnicodeScript.of(c);
                String pinyin = script == Character.UnicodeScript.HAN && pinyinTransliterator != null
                        ? pinyinTransliterator.transliterate(s) : null;
                // A result equal to the input means nothing was transliterated, so the char is
                // kept as UNKNOWN.
                if (pinyin != null && !pinyin.equals(s)) {
                    tokens.add(new Token(Token.PINYIN, s, pinyin));
                } else {
                    tokens.add(new Token(Token.UNKNOWN, s, s));
                }
            }
        }
        // Flushes a Latin run that reaches the end of the input.
        addLatin(tokens, latin);
        return tokens;
    }

    private static void addLatin(ArrayList<Token> tokens, StringBuilder latin) {
        if (latin.length() > 0) {
            String s = latin.toString();
            tokens.add(new Token(Token.LATIN, s, s));
            latin.setLength(0);
        }
    }
}
