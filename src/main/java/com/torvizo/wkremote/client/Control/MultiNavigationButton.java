/*
 * Draws a button as a five-way pad. On touch-down it sorts the touch point into center, up, down,
 * left or right and stores that choice as a code in pressedFlag. onDraw then draws the matching
 * drawable over the button, scaled by the background's display scale. The code is cleared when the
 * button leaves its pressed state or the finger moves outside it. A long click posts longPressTask
 * once setOnLongLongClickListener has registered this button as its own long-click listener.
 */
package com.torvizo.wkremote.client.Control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.torvizo.wkremote.client.R;

public class MultiNavigationButton extends Button
    implements android.view.View.OnLongClickListener
{
    public static interface NavigationListener
    {

        public abstract void onPressed(int i);

        public abstract void onReleased(int i);
    }


    NavigationListener listener;
    /**
     * Codes: 0 none, 1 up, 2 down, 3 left, 4 right, 5 center.
     */
    int pressedFlag;
    private Drawable leftArrow;
    private Drawable rightArrow;
    private Drawable upArrow;
    private Drawable downArrow;
    private Drawable centerIcon;
    int lastFlag;
    public Runnable longPressTask;
    private Rect hitRect;

    public MultiNavigationButton(Context context)
    {
        this(context, null);
    }

    public MultiNavigationButton(Context context, AttributeSet attributeset)
    {
        this(context, attributeset, 0);
    }

    public MultiNavigationButton(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset, i);
        pressedFlag = 0;
        lastFlag = 0;
        longPressTask = new NavigationLongPressTask(this);
        hitRect = new Rect();
        // Styleable indices: 0 up, 1 down, 2 left, 3 right, 4 center. The array is recycled in
        // finally, even if reading a drawable fails.
        TypedArray array = context.obtainStyledAttributes(attributeset, com.torvizo.wkremote.client.R.styleable.MultiNavigation, 0, 0);
        try
        {
            leftArrow = array.getDrawable(2);
            rightArrow = array.getDrawable(3);
            upArrow = array.getDrawable(0);
            downArrow = array.getDrawable(1);
            centerIcon = array.getDrawable(4);
        }
        finally
        {
            array.recycle();
        }
    }

    public int getPressedFlag()
    {
        return pressedFlag;
    }

    @Override
    public boolean onLongClick(View view)
    {
        // The task runs later on the UI queue, not inside the callback; returning true consumes
        // the long press.
        post(longPressTask);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int i = getWidth();
        int j = getHeight();
        // Code 0, any other unknown code, or a code whose drawable is null draws only the plain
        // button.
        switch (pressedFlag)
        {
        default:
            return;

        case 1: // '\001'
            if (upArrow != null)
            {
                canvas.save();
                int i1 = scaleToButton(upArrow.getIntrinsicWidth());
                int j1 = scaleToButton(upArrow.getIntrinsicHeight());
                // The arrow is centred at the top edge; for example a 300 px wide button with a 60
                // px arrow is drawn from x 120.
                canvas.translate((i - i1) / 2, 0.0F);
                upArrow.setBounds(0, 0, i1, j1);
                upArrow.draw(canvas);
                canvas.restore();
                return;
            }
            break;

        case 2: // '\002'
            if (downArrow != null)
            {
                canvas.save();
                int k = scaleToButton(downArrow.getIntrinsicWidth());
                int k1 = scaleToButton(downArrow.getIntrinsicHeight());
                // The arrow is centred at the bottom edge.
                canvas.translate((i - k) / 2, j - k1);
                downArrow.setBounds(0, 0, k, k1);
                downArrow.draw(canvas);
                canvas.restore();
                return;
            }
            break;

        case 3: // '\003'
            if (leftArrow != null)
            {
                canvas.save();
                int l = scaleToButton(leftArrow.getIntrinsicWidth());
                int l1 = scaleToButton(leftArrow.getIntrinsicHeight());
                // The arrow sits at the left edge, centred vertically.
                canvas.translate(0.0F, (j - l1) / 2);
                leftArrow.setBounds(0, 0, l, l1);
                leftArrow.draw(canvas);
                canvas.restore();
                return;
            }
            break;

        case 4: // '\004'
            if (rightArrow != null)
            {
                canvas.save();
                int i2 = scaleToButton(rightArrow.getIntrinsicWidth());
                int j2 = scaleToButton(rightArrow.getIntrinsicHeight());
                // The arrow sits at the right edge, centred vertically.
                canvas.translate(i - i2, (j - j2) / 2);
                rightArrow.setBounds(0, 0, i2, j2);
                rightArrow.draw(canvas);
                canvas.restore();
                return;
            }
            break;

        case 5: // '\005'
            if (centerIcon != null)
            {
                canvas.save();
                int j3 = scaleToButton(centerIcon.getIntrinsicWidth());
                int k2 = scaleToButton(centerIcon.getIntrinsicHeight());
                // The icon is centred both ways.
                canvas.translate((i - j3) / 2, (j - k2) / 2);
                centerIcon.setBounds(0, 0, j3, k2);
                centerIcon.draw(canvas);
                canvas.restore();
                return;
            }
            break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent)
    {
        boolean flag = false;
        switch (motionevent.getAction())
        {
        case MotionEvent.ACTION_DOWN:
        {
            // The bounds are saved in parent coordinates when the finger goes down, for the move
            // check below.
            hitRect.set(getLeft(), getTop(), getRight(), getBottom());
            float f = motionevent.getX();
            float f1 = motionevent.getY();
            float f2 = getWidth();
            float f3 = getHeight();
            // Middle third is the center key; the two diagonals split the rest into up/down/left/right
            if (f > f2 / 3F && f < (2F * f2) / 3F && f1 > f3 / 3F && f1 < (f3 * 2.0F) / 3F)
            {
                setPressed(5);
            } else
            {
                boolean flag1;
                // flag1 is true when the point lies above the top-left to bottom-right diagonal,
                // and flag is true when it lies above the other diagonal. Example on 300x300:
                // (150,20) is above both, giving up (1); (20,150) fails the first test (45000 <
                // 6000) but passes the second (45000 < 84000), giving left (3).
                if (f2 * f1 < f3 * f)
                {
                    flag1 = true;
                } else
                {
                    flag1 = false;
                }
                if (f1 * f2 < f3 * (f2 - f))
                {
                    flag = true;
                }
                if (flag1 && flag)
                {
                    setPressed(1);
                } else
                if (!flag1 && !flag)
                {
                    setPressed(2);
                } else
                if (!flag1)
                {
                    setPressed(3);
                } else
                {
                    setPressed(4);
                }
            }
            invalidate();
            break;
        }

        case MotionEvent.ACTION_UP:
            invalidate();
            break;

        case MotionEvent.ACTION_MOVE:
            // The touch point is moved into parent coordinates; leaving the saved bounds clears
            // the direction, but the event still goes to Button.
            if (!hitRect.contains(getLeft() + (int)motionevent.getX(), getTop() + (int)motionevent.getY()))
            {
                setPressed(0);
            }
            invalidate();
            break;

        default:
            break;
        }
        // Button keeps handling pressed state, clicks and long clicks; when it clears the pressed
        // state, the override below resets the code.
        return super.onTouchEvent(motionevent);
    }

    public void setOnLongLongClickListener(NavigationListener navigationlistener)
    {
        // Registers this button as its own long-click listener, so long presses reach onLongClick.
        listener = navigationlistener;
        setOnLongClickListener(this);
    }

    public void setPressed(int i)
    {
        // Sets the code without redrawing; callers invalidate.
        pressedFlag = i;
    }

    @Override
    public void setPressed(boolean flag)
    {
        // Only a release clears the code and redraws; pressing leaves the code that onTouchEvent
        // chose.
        if (!flag)
        {
            pressedFlag = 0;
            invalidate();
        }
        super.setPressed(flag);
    }

    private int scaleToButton(int i)
    {
        Drawable drawable = getBackground();
        // Scales by the ratio of the background's drawn width to its intrinsic width. For example,
        // a background of intrinsic width 200 drawn 300 px wide turns a 40 px arrow into 60 px;
        // this needs a background with a positive intrinsic width.
        return drawable.getBounds().width() * i / drawable.getIntrinsicWidth();
    }
}
