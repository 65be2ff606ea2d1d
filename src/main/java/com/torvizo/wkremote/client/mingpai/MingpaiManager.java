package com.torvizo.wkremote.client.mingpai;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torvizo.wkremote.client.mingpai.card.MingpaiCard;
import com.torvizo.wkremote.client.widget.CardContainer;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton holding the card list and a weak reference to its container, so the view can be
 * collected.
 */
public class MingpaiManager {
    private static MingpaiManager instance;

    public int height;
    public WeakReference<CardContainer> viewRef;
    public List<MingpaiCard> items;
    public boolean enabled;

    public static MingpaiManager getInstance() {
        if (instance == null) {
            synchronized (MingpaiManager.class) {
                if (instance == null) {
                    instance = new MingpaiManager();
                }
            }
        }
        return instance;
    }


    /**
     * With no cards the container collapses to height 0; otherwise it takes the stored height.
     */
    public final void refreshLayout() {
        if(viewRef != null && viewRef.get() != null) {
            CardContainer v = viewRef.get();
            if (items == null || items.isEmpty()) {
                v.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            } else {
                v.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            }
        }
    }


    /**
     * Removes only the first card whose type equals id; items must be non-null when enabled.
     */
    public final void removeItemById(int id) {
        if (enabled && viewRef != null && viewRef.get() != null) {
            CardContainer parent = viewRef.get();
            MingpaiCard mpc = null;
            for(int i = 0; i < items.size(); i++) {
                MingpaiCard card = items.get(i);
                if (card.getType() == id) {
                    mpc = card;
                    break;
                }
            }
            if (mpc != null) {
                items.remove(mpc);
                parent.removeCard(mpc);
                refreshLayout();
            }
        }
    }

    public final <T extends MingpaiCard> void removeItemsByType(Class<T> clazz) {
        if (enabled && viewRef != null && viewRef.get() != null) {
            CardContainer parent = viewRef.get();
            boolean removed = false;
            // Removing through the iterator avoids a ConcurrentModificationException while
            // deleting every matching subclass instance.
            Iterator<MingpaiCard> it = items.iterator();
            while (it.hasNext()) {
                MingpaiCard card = it.next();
                if (clazz.isAssignableFrom(card.getClass())) {
                    removed = true;
                    it.remove();
                    parent.removeCard(card);
                }
            }
            if (removed) {
                refreshLayout();
            }
        }
    }


}
