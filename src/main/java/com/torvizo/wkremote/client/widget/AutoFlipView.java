/*
 * Shows mingpai cards in a fading ViewFlipper that holds at most one view per card type and
 * rotates on its own once it has two or more. addItem and removeItem keep pageIds parallel to the
 * child views, so entry k is the card type of child k. Both methods then call updateFlipping,
 * which starts or stops the rotation based on the new child count.
 */
package com.torvizo.wkremote.client.widget;

import android.content.Context;
import android.widget.ViewFlipper;

import com.torvizo.wkremote.client.mingpai.card.MingpaiCard;

import java.util.ArrayList;
import java.util.List;

public final class AutoFlipView extends ViewFlipper {
    /**
     * When false, addItem and removeItem return without changing anything.
     */
    private boolean enabled = true;
    private List<Integer> pageIds = new ArrayList<Integer>();

    public AutoFlipView(Context context) {
        super(context);
        // Each card stays on screen for 8000 ms before the next one fades in.
        setFlipInterval(8000);
        setInAnimation(getContext(), android.R.anim.fade_in);
        setOutAnimation(getContext(), android.R.anim.fade_out);
    }

    @Override
    protected final void onDetachedFromWindow() {
        // If the framework detach throws IllegalArgumentException, the exception is swallowed and
        // flipping is stopped.
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            stopFlipping();
        }
    }

    public final void addItem(MingpaiCard mingpaiCard) {
        if (this.enabled) {
            // A card whose type is already present replaces it. The old view is removed at that
            // type's index in pageIds and the new one is appended, so a re-added card moves to the
            // last position.
            if (this.pageIds.contains(mingpaiCard.getType())) {
                super.removeViewAt(this.pageIds.indexOf(mingpaiCard.getType()));
                this.pageIds.remove(Integer.valueOf(mingpaiCard.getType()));
            }
            this.pageIds.add(Integer.valueOf(mingpaiCard.getType()));
            super.addView(mingpaiCard.getView());
            updateFlipping();
            mingpaiCard.requestTextFocus();
        }
    }

    private void updateFlipping() {
        // Example: going from one child to two starts flipping, and going back down to one stops
        // it, so a single card stays still.
        if (getChildCount() > 1) {
            if (!isFlipping()) {
                startFlipping();
            }
        } else if (isFlipping()) {
            stopFlipping();
        }
    }

    public final void removeItem(MingpaiCard mingpaiCard) {
        if (this.enabled) {
            // Linear search for the card's type. i ends at -1 when the type is absent, and then no
            // view is removed.
            int i = 0;
            while (true) {
                if (i >= this.pageIds.size()) {
                    i = -1;
                    break;
                } else if (this.pageIds.get(i).intValue() == mingpaiCard.getType()) {
                    break;
                } else {
                    i++;
                }
            }
            if (i != -1) {
                this.pageIds.remove(i);
                super.removeViewAt(i);
                updateFlipping();
            }
        }
    }
}
