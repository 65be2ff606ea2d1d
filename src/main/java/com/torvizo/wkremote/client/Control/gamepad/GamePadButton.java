/*
 * Draws one on-screen gamepad button and reports its key code to the listener when it is touched.
 * The constructor turns a position given as fractions of the view size into pixels, and the hit
 * rectangle covers the normal bitmap at that spot. onTouch sets the pressed flag that draw reads
 * to choose between the two bitmaps.
 */
package com.torvizo.wkremote.client.Control.gamepad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * 遥杆按钮
 *
 */
public final class GamePadButton extends GamePadElement {

    private Bitmap pressedBitmap;
    private Bitmap normalBitmap;
    private boolean pressed = false;
    Rect hitRect = null;
    private long lastPressTime;
    private GamePadListener listener = null;
    private int keyCode = 0;
    int x, y;

    public GamePadButton(Context context, int width, int height, float xp, float yp, int keyCode, int... res) {
        super();
        this.keyCode = keyCode;
        // res must hold at least two ids: the first is the normal image and the second the pressed
        // image; any further ids are ignored.
        int normalResId = res[0];
        int pressedResId = res[1];
        this.normalBitmap = loadBitmap(context, normalResId);
        this.pressedBitmap = loadBitmap(context, pressedResId);
        // Example: xp 0.5 with a width of 1280 gives x = 640; the cast truncates toward zero.
        x = (int) (xp * width);
        y = (int) (yp * height);
        this.hitRect = hitRect(normalBitmap, x, y);
    }

    /**
     * 绘制布局
     */
    @Override
    public final void draw(Canvas canvas) {
        if (pressed) {
            canvas.drawBitmap(pressedBitmap, x, y, null);
        } else {
            canvas.drawBitmap(normalBitmap, x, y, null);
        }

    }

    @Override
    public final void onTouch(MotionEvent e) {
        for (int i = 0; i < e.getPointerCount(); i++) {
            // The first pointer that hits ends the loop; a miss on an earlier pointer sets pressed
            // false, but a later hit sets it true again.
            if (hitRect.contains((int) e.getX(i), (int) e.getY(i)) && e.getAction() != MotionEvent.ACTION_UP) {
                pressed = true;
                // lastPressTime is refreshed on every hit, so a finger held with move events less
                // than 100 ms apart fires the key only once.
                if (System.currentTimeMillis() - lastPressTime > 100 && listener != null) {
                    listener.onButton(keyCode);
                }
                lastPressTime = System.currentTimeMillis();
                break;
            } else {
                pressed = false;
            }
        }
    }

    @Override
    public final void setListener(GamePadListener listener) {
        this.listener = listener;
    }
}
