/*
 * Singleton that owns the mingpai strip, an AutoFlipView of cards. start inserts the view with
 * zero height, loads server pushes and may check for an app update. Event-bus subscriptions show
 * video and foreground-app cards as those events arrive. The view is held weakly, so every entry
 * point first checks that it is still alive, and refreshLayout gives the strip its full height
 * only while items is non-empty.
 */
package com.torvizo.wkremote.client.mingpai;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;
import com.torvizo.diag.AppInfo;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.PreferenceUtil;
import com.torvizo.wkremote.client.api.MingpaiApi;
import com.torvizo.wkremote.client.event.EventBus;
import com.torvizo.wkremote.client.mingpai.card.DogtagCard;
import com.torvizo.wkremote.client.mingpai.card.MingpaiCard;
import com.torvizo.wkremote.client.mingpai.card.UpdateCard;
import com.torvizo.wkremote.client.mingpai.card.VideoCard;
import com.torvizo.wkremote.client.video.player.VideoControlInfo;
import com.torvizo.wkremote.client.widget.AutoFlipView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MingpaiManager {
    private static MingpaiManager instance;

    /**
     * Pixel height of the strip when it has cards, read from R.dimen.mingpai_height in start; it
     * is 0 before start runs.
     */
    public int height;
    public WeakReference<AutoFlipView> viewRef;
    public List<MingpaiCard> items;
    /**
     * Set only by start, together with items, so a true value also means that items is non-null.
     */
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

    private MingpaiManager() {
        // Registered once for the process: the bus refuses a second registration.
        EventBus.getInstance().register(this);
    }

    /**
     * Puts the strip into the screen's mingpai_container (a RelativeLayout, whose params
     * refreshLayout sets) and turns the cards on: the server pushes are loaded, and the app update
     * is checked when MINGPAI_UPDATE_SWITCH is "on" (otherwise the main screen leaves the update to
     * Umeng's own popup).
     */
    public final void start(Activity activity) {
        RelativeLayout parent = (RelativeLayout) activity.findViewById(R.id.mingpai_container);
        AutoFlipView view = new AutoFlipView(activity);
        // Starts at height 0, so an empty strip takes no space until refreshLayout runs.
        parent.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        height = activity.getResources().getDimensionPixelSize(R.dimen.mingpai_height);
        items = new ArrayList<MingpaiCard>();
        viewRef = new WeakReference<AutoFlipView>(view);
        enabled = true;
        MingpaiLoader loader = new MingpaiLoader();
        loader.contextRef = new WeakReference<Context>(activity);
        MingpaiApi.getInstance(activity);
        MingpaiApi.loadShow(loader.listener);
        // The switch counts as "on" when the config has no value for it.
        if (PreferenceUtil.getConfigString(activity, "MINGPAI_UPDATE_SWITCH", "on").equals("on")) {
            new UpdateCard(activity).checkUpdate();
        }
    }

    /**
     * A video this phone started on the TV (VideoHistory): the card opens its control panel.
     */
    @Subscribe
    public void onVideoPlaying(VideoControlInfo info) {
        // Events may arrive before start or after the view has been collected; in either case no
        // card is made.
        if (viewRef != null && viewRef.get() != null) {
            VideoCard card = new VideoCard(viewRef.get().getContext());
            card.video = info;
            card.show();
        }
    }

    /**
     * The TV reported its foreground app (2099, kept as the tracker's dogtag): the card names it.
     */
    @Subscribe
    public void onForegroundApp(AppInfo info) {
        if (viewRef != null && viewRef.get() != null) {
            DogtagCard card = new DogtagCard(viewRef.get().getContext());
            card.clickListener = new DogtagClickListener();
            card.show();
        }
    }


    /**
     * Height is 0 when items is null or empty, which hides the strip; otherwise it is the height
     * read in start.
     */
    public final void refreshLayout() {
        if(viewRef != null && viewRef.get() != null) {
            AutoFlipView v = viewRef.get();
            if (items == null || items.isEmpty()) {
                v.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            } else {
                v.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            }
        }
    }


    /**
     * Matches by card.getType(), not by list position, and removes only the first matching card.
     */
    public final void removeItemById(int id) {
        if (enabled && viewRef != null && viewRef.get() != null) {
            AutoFlipView parent = viewRef.get();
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
                parent.removeItem(mpc);
                refreshLayout();
            }
        }
    }

    /**
     * isAssignableFrom also matches subclasses of clazz. Removing through the iterator avoids a
     * ConcurrentModificationException while items is walked, and the layout is refreshed once,
     * only if something was removed.
     */
    public final <T extends MingpaiCard> void removeItemsByType(Class<T> clazz) {
        if (enabled && viewRef != null && viewRef.get() != null) {
            AutoFlipView parent = viewRef.get();
            boolean removed = false;
            Iterator<MingpaiCard> it = items.iterator();
            while (it.hasNext()) {
                MingpaiCard card = it.next();
                if (clazz.isAssignableFrom(card.getClass())) {
                    removed = true;
                    it.remove();
                    parent.removeItem(card);
                }
            }
            if (removed) {
                refreshLayout();
            }
        }
    }


}
