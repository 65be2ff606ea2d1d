/*
 * Records which item ids are liked, as one shared set that is read from and written to private
 * shared preferences as a single underscore-joined string. load must run first. Until then ids is
 * null, so isLiked returns false and add and remove do nothing. add and remove set dirty only when
 * the set really changes, and save writes only when dirty is set.
 */
package com.torvizo.wkremote.client.tucao;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class LikeStore {
    private static LikeStore instance;

    private Set<String> ids;
    private boolean dirty;

    private LikeStore() {

    }

    public static LikeStore getInstance() {
        if (instance == null) {
            synchronized (LikeStore.class) {
                if (instance == null) {
                    instance = new LikeStore();
                }
            }
        }
        return instance;
    }

    public final void load(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("preference", Context.MODE_PRIVATE);
        // The set is made before the key check, so a missing key still leaves an empty set that
        // add can fill.
        ids = new HashSet<>();
        if (sp == null || !sp.contains("tsukkomilikedidkey")) {
            return;
        }
        String value = sp.getString("tsukkomilikedidkey", "");
        // Stored values end in "_", as in "12_34_". split drops the trailing empty string, giving
        // [12, 34], and blank parts are skipped below.
        String[] sub = value.split("_");
        if (sub.length > 0) {
            for (String id : sub) {
                if (!TextUtils.isEmpty(id.trim())) {
                    ids.add(id);
                }
            }
        }
    }

    public final boolean isLiked(String id) {
        return ids != null && ids.size() != 0 && ids.contains(id);
    }

    public final void add(String id) {
        if (ids != null) {
            if (!ids.contains(id)) {
                ids.add(id);
                dirty = true;
            }
        }
    }

    public final void remove(String id) {
        if (ids != null && ids.size() != 0 && ids.contains(id)) {
            ids.remove(id);
            dirty = true;
        }
    }

    public final void save(Context context) {
        if (context == null) {
            return;
        }
        if (ids == null) {
            return;
        }
        if (dirty) {
            // The joined string follows HashSet order, so the stored order of ids is arbitrary.
            // Each id is followed by "_", which load expects.
            Iterator<String> id = ids.iterator();
            StringBuilder sb = new StringBuilder();
            while (id.hasNext()) {
                sb.append(id.next());
                sb.append("_");
            }

            SharedPreferences sp = context.getSharedPreferences("preference", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("tsukkomilikedidkey", sb.toString());
            editor.apply();
        }
    }
}
