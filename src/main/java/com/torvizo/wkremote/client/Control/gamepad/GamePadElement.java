/*
 * Shared base for the gamepad's drawable, touchable pieces: each one draws itself, handles every
 * touch event the view forwards, and reports through a GamePadListener. The static helpers load
 * bitmaps and build hit rectangles.
 */
package com.torvizo.wkremote.client.Control.gamepad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

public abstract class GamePadElement {

    public interface GamePadListener {

        /**
         * 摇杆移动事件
         */
        void onStick(int keyCode, int action);

        void onButton(int keyCode);

    }

    public abstract void draw(Canvas canvas);

    public abstract void setListener(GamePadListener listener);

    public abstract void onTouch(MotionEvent e);

    /**
     * 加载图片
     */
    public static Bitmap loadBitmap(Context context, int resourceId) {
        Drawable drawable = context.getResources().getDrawable(resourceId);
        // The cast requires a BitmapDrawable resource; any other drawable type throws
        // ClassCastException.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    public static Rect hitRect(Bitmap bitmap, int x, int y) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        return new Rect(x, y, x + width, y + height);
    }

}
