/*
 * Draws a cursor image under the finger while the view is touched. Each touch event works out the
 * cursor rectangle around the pointer and invalidates it together with the rectangles drawn last
 * time, so old cursor images are erased. onDraw draws the cursor into the current rectangle and
 * records it for the next event to clear.
 */
package com.torvizo.wkremote.client.Control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.torvizo.wkremote.client.R;

import java.util.ArrayList;

public class TouchPadView extends View
{
    /**
     * A shared rectangle compared by identity, meaning that no cursor is shown.
     */
    private static final Rect EMPTY_RECT = new Rect();
    private Drawable cursor;
    private ArrayList<Rect> dirtyRects;
    private Rect dirtyRect;

    public TouchPadView(Context context)
    {
        super(context);
        dirtyRect = EMPTY_RECT;
        dirtyRects = new ArrayList<>();
    }

    public TouchPadView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        dirtyRect = EMPTY_RECT;
        dirtyRects = new ArrayList<>();
    }

    public TouchPadView(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset, i);
        dirtyRect = EMPTY_RECT;
        dirtyRects = new ArrayList<>();
    }

    private Drawable getCursorDrawable()
    {
        if (cursor == null)
        {
            // The default cursor is loaded on first use unless setCursorDrawable has already set
            // one.
            cursor = getResources().getDrawable(R.drawable.ic_remotecontrol_cursor);
        }
        return cursor;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (dirtyRect != EMPTY_RECT)
        {
            Drawable drawable = getCursorDrawable();
            drawable.setBounds(dirtyRect);
            // Remember the drawn area so the next touch event can clear it
            dirtyRects.add(dirtyRect);
            drawable.draw(canvas);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent motionevent)
    {
        Drawable drawable = getCursorDrawable();
        switch (motionevent.getAction())
        {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
        {
            dirtyRect = new Rect();
            // The rectangle is half the drawable's size plus 10 px on each side; for example, a
            // 40x40 cursor at (100,100) gives (70,70,130,130).
            int j = drawable.getIntrinsicHeight() / 2 + 10;
            int k = drawable.getIntrinsicWidth() / 2 + 10;
            int l = (int)motionevent.getX();
            int i1 = (int)motionevent.getY();
            dirtyRect.set(l - k, i1 - j, l + k, i1 + j);
            break;
        }

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // onDraw skips drawing now, and the rectangles recorded last time are still
            // invalidated below, which erases the cursor.
            dirtyRect = EMPTY_RECT;
            break;

        default:
            break;
        }
        invalidate(dirtyRect);
        for (Rect rect : dirtyRects)
        {
            invalidate(rect);
        }
        // Cleared after use; the next onDraw records what it draws.
        dirtyRects.clear();
        return super.onTouchEvent(motionevent);
    }

    public void setCursorDrawable(Drawable drawable)
    {
        cursor = drawable;
        // Redraws the whole view, since the new drawable may be a different size.
        invalidate();
    }
}
