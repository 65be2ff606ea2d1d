/*
 * Builds a row of dot images inside a given LinearLayout, one per page, and highlights one of them
 * on request. Both the constructor and selectPoint assume the container holds only these dots, in
 * page order.
 */
package com.torvizo.wkremote.client.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvizo.wkremote.client.R;

public final class PageIndicator {

    private LinearLayout container;
    private int count;

    public PageIndicator(Context context, LinearLayout container, int count) {

        this.container = container;
        this.count = count;
        container.removeAllViews();

        // One page needs no indicator; INVISIBLE hides the row but keeps its space in the layout.
        if (count == 1) {
            container.setVisibility(View.INVISIBLE);
        }

        for (int i = 1; i <= count; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.point);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, 5 on each side, not dp.
            params.setMargins(5, 0, 5, 0);
            imageView.setLayoutParams(params);
            container.addView(imageView);
        }

    }

    public final void selectPoint(int location) {
        for (int i = 0; i < count; i++) {
            ImageView pointView = (ImageView)container.getChildAt(i);
            pointView.setImageResource(R.drawable.point);
        }
        // getChildAt returns null for an index outside the children, so an out-of-range location
        // leaves every dot unselected rather than throwing.
        ImageView pointView = (ImageView)container.getChildAt(location);
        if (pointView != null) {
            pointView.setImageResource(R.drawable.pointselected);
        }
    }

}
