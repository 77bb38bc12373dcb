/*
 * Searches a list of apps by title and by the title's pinyin and delivers the matching component
 * keys through a Handler. getMatchingApps first collects apps for which every query word matches a
 * word prefix. It then appends apps whose title or pinyin contains the whole lowercased query,
 * skipping keys already added. search computes results on the calling thread and posts only the
 * callback, which cancelPending can drop while it is still queued.
 */
package com.midelor.allapps;

import android.os.Handler;

import com.midelor.AppInfo;
import com.midelor.WordLocaleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DefaultAppSearchAlgorithm {

    /**
     * Splits on whitespace runs; the character class also holds a literal '|', so that character
     * splits words too.
     */
    private final static Pattern whitespacePattern = Pattern.compile("[\\s|\\p{javaSpaceChar}]+");

    private final List apps;
    protected final Handler handler;

    public DefaultAppSearchAlgorithm(List apps) {
        this.apps = apps;
        // The no-argument Handler binds to the constructing thread's Looper, so callbacks run on
        // that thread.
        this.handler = new Handler();
    }

    public void cancelPending(boolean runningTaskTooLong) {
        if (runningTaskTooLong) {
            // Clear any pending messages
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void search(final String query, final AllAppsSearchBarController.Callbacks callbacks) {
        // Matching runs synchronously here; only delivery of the finished list is deferred.
        final ArrayList matchingApps = getMatchingApps(query);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onSearchResult(query, matchingApps);
            }
        });
    }

    protected ArrayList getMatchingApps(String query) {
        String lowQuery = query.toLowerCase();
        // An empty word, which a leading separator produces, matches any title because every
        // string starts with it.
        final String[] words = whitespacePattern.split(lowQuery);
        final ArrayList result = new ArrayList();

        for (AppInfo appInfo : (List<AppInfo>) apps) {
            if (matchesWords(appInfo, words)) {
                result.add(appInfo.toComponentKey());
            }
        }

        // The second pass keeps the word matches at the front and adds substring matches after
        // them, once per key.
        for (AppInfo appInfo : (List<AppInfo>) apps) {
            if (containsQuery(appInfo, lowQuery) && !result.contains(appInfo.toComponentKey())) {
                result.add(appInfo.toComponentKey());
            }
        }

        return result;
    }


    /**
     * A word matches if a pinyin syllable starts with it, if the joined pinyin with leading
     * syllables stripped starts with it, if the joined pinyin or syllable initials start with it,
     * or if a title word starts with it. For pinyin "wei xin xi", "xinxi" matches once "wei" is
     * stripped, and "wxx" matches the initials.
     */
    protected boolean matchesWords(AppInfo appInfo, String[] words) {

        String pinyin = WordLocaleUtils.getInstance().getPinyin(appInfo.title.toString()).toLowerCase();
        String origin = appInfo.title.toString();
        String joinedPinyin = pinyin.replace(" ", "");
        String[] resSplit = whitespacePattern.split(pinyin.toLowerCase());
        String[] originSplit = whitespacePattern.split(origin);

        String abcString = "";
        for (int i = 0, l = resSplit.length; i < l; i++) {
            if (resSplit[i].length() > 0) {
                abcString += resSplit[i].substring(0, 1);
            }
        }

        for (int i = 0, len = words.length; i < len; i++) {
            boolean isMatch = false;
            String targetString = joinedPinyin;
            for (int j = 0; j < resSplit.length; j++) {
                if (resSplit[j].startsWith(words[i])) {
                    isMatch = true;
                    break;
                }

                if (!isMatch) {
                    int matchLength = resSplit[j].length();
                    if (matchLength > 0 && matchLength < targetString.length()) {
                        targetString = targetString.substring(matchLength, targetString.length());
                        if (targetString.startsWith(words[i])) {
                            isMatch = true;
                        }
                    }
                }
            }

            if (!isMatch && (joinedPinyin.startsWith(words[i]) || abcString.startsWith(words[i]))) {
                isMatch = true;
            }

            for (int j = 0; j < originSplit.length; j++) {
                if (originSplit[j].startsWith(words[i])) {
                    isMatch = true;
                    break;
                }
            }

            if (!isMatch) {
                return false;
            }
        }
        return true;
    }


    protected boolean containsQuery(AppInfo appInfo, String query) {
        String pinyin = WordLocaleUtils.getInstance().getPinyin(appInfo.title.toString()).toLowerCase();
        String origin = appInfo.title.toString();
        int queryLength = query.length();
        // An empty query never matches here.
        if (queryLength <= 0) {
            return false;
        }
        // The query is lowercased by the caller, while the title is compared as it stands.
        return origin.contains(query) || pinyin.contains(query);
    }
}
