/*
 * Keeps one shared list of at most four recent search words, newest first, stored as a single
 * string in private shared preferences. Callers get the one instance, call addWord, which loads
 * the stored list on first use, and later call save to write it back. Before any word has been
 * added, history is still null, so save writes nothing.
 */
package com.torvizo.wkremote.client.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.LinkedList;

public class SearchHistory {
    /**
     * Created lazily by getInstance with double-checked locking; the field is not volatile.
     */
    private static SearchHistory instance;

    WordList history;
    boolean loaded;

    private SearchHistory() {

    }

    public static SearchHistory getInstance() {
        if (instance == null) {
            synchronized (SearchHistory.class) {
                if (instance == null) {
                    instance = new SearchHistory();
                }
            }
        }
        return instance;
    }

    /**
     * Sets loaded before reading, so each later addWord skips the reload and keeps working on the
     * list in memory.
     */
    final void load(Context context) {
        loaded = true;
        String word = context.getSharedPreferences("global_search_history", Context.MODE_PRIVATE).getString("gloable_search_word", "");
        history = WordList.parse(word);
    }

    public final WordList addWord(Context context, String keyword) {
        keyword = keyword.trim();
        if (TextUtils.isEmpty(keyword)) {
            return history;
        }
        if (!loaded) {
            load(context);
        }
        // Moves a repeated word to the front instead of keeping two copies: with [a, b, c, d],
        // adding c gives [c, a, b, d].
        if (history.contains(keyword)) {
            history.remove(keyword);
        }
        history.addFirst(keyword);
        // Drops the oldest words once the list goes past four, so adding e to [a, b, c, d] gives
        // [e, a, b, c].
        while (history.size() > 4) {
            history.removeLast();
        }
        return history;
    }

    public final void save(Context context) {
        if (context == null || history == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("global_search_history", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("gloable_search_word", history.toString());
        editor.apply();
    }

    public static final class WordList extends LinkedList<String> {
        // Stored form is "___word1___word2...", so the first split part is empty
        public static WordList parse(String store) {
            WordList result = new WordList();
            if (!TextUtils.isEmpty(store)) {
                String[] sp = store.split("___");
                for (int i = 0; i < sp.length; i++) {
                    String s = sp[i];
                    if (!TextUtils.isEmpty(s) && result.size() < 4) {
                        result.add(s);
                    }
                }
            }
            return result;
        }

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder();
            for (String e : this) {
                sb.append("___");
                sb.append(e);
            }
            return sb.toString();
        }
    }
}
