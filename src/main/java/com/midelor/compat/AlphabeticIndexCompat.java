/*
 * Looks up a title's index label in an immutable ICU AlphabeticIndex built for the first
 * configured locale. getSectionName only delegates to computeSectionName.
 */
package com.midelor.compat;

import android.content.Context;
import android.icu.text.AlphabeticIndex;
import android.text.TextUtils;

import java.util.Locale;

/** Gives the section (index letter) a title falls in, for the user's locale. */
public class AlphabeticIndexCompat {
    private final AlphabeticIndex.ImmutableIndex index;

    public AlphabeticIndexCompat(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        // English labels are added so Latin titles still get letter buckets under a non-Latin
        // locale.
        index = new AlphabeticIndex<Object>(locale).addLabels(Locale.ENGLISH).buildImmutableIndex();
    }

    public String computeSectionName(CharSequence title) {
        // Null and blank titles get an empty section.
        String s = title == null ? "" : title.toString().trim();
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        String section = index.getBucket(index.getBucketIndex(s)).getLabel();
        // ICU marks the buckets outside its labels with the ellipsis. The code point offset keeps
        // a surrogate pair whole, so an emoji title yields the whole emoji.
        if (TextUtils.isEmpty(section.trim()) || section.equals("…")) {
            // Outside every bucket: the title's own first character.
            return s.substring(0, s.offsetByCodePoints(0, 1)).toUpperCase(Locale.ROOT);
        }
        return section;
    }

    public String getSectionName(CharSequence title) {
        return computeSectionName(title);
    }
}
