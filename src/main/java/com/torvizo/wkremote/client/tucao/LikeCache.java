/*
 * Keeps one shared set of liked ids in a lazily created instance made with double-checked locking.
 * The set and the dirty flag are public and are filled by callers.
 */
package com.torvizo.wkremote.client.tucao;

import java.util.Set;

public class LikeCache {
    private static LikeCache instance;

    public Set<String> likes;
    public boolean dirty;
    public static LikeCache getInstance() {
        if (instance == null) {
            synchronized (LikeCache.class) {
                if (instance == null) {
                    instance = new LikeCache();
                }
            }
        }
        return instance;
    }

    private LikeCache() {

    }

    /**
     * Returns false when no set has been assigned or the set is empty.
     */
    public final boolean isLiked(String id) {
        return likes != null && likes.size() != 0 && likes.contains(id);
    }
}
