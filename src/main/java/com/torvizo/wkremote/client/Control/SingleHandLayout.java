/*
 * Runs the overlay for a one-handed control editing mode. It inflates layout_single_hand into
 * itself and turns touches on the up, right and move handles into listener calls carrying the
 * distance moved in raw screen pixels. Clicks on cancel and done become onCancelEdit and
 * onEditDone. Each callback runs only if a listener has been set with setTouchListener.
 */
package com.torvizo.wkremote.client.Control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;

public class SingleHandLayout extends RelativeLayout
    implements android.view.View.OnClickListener, android.view.View.OnTouchListener
{
    public static interface SingleHandListener
    {

        public abstract void onCancelEdit();

        public abstract void onDirectionPressed(String s);

        public abstract void onDrag(float f, float f1);

        public abstract void onEditDone();

        public abstract void onEditModeEntered();

        public abstract void onMove(float f, float f1);
    }


    /**
     * The last raw pointer position, set on each down and move and shared by all three handles.
     */
    float lastX;
    float lastY;
    private SingleHandListener listener;

    public SingleHandLayout(Context context)
    {
        super(context);
        lastX = 0.0F;
        lastY = 0.0F;
        initViews(context);
    }

    public SingleHandLayout(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        lastX = 0.0F;
        lastY = 0.0F;
        initViews(context);
    }

    public SingleHandLayout(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset, i);
        lastX = 0.0F;
        lastY = 0.0F;
        initViews(context);
    }

    private View initViews(Context context)
    {
        // Inflating with this as root attaches the children here and returns this layout, so the
        // lookups below search the same tree.
        View root = LayoutInflater.from(context).inflate(R.layout.layout_single_hand, this);
        root.setOnClickListener(this);
        View view = root.findViewById(R.id.up);
        View view1 = root.findViewById(R.id.right);
        View view2 = root.findViewById(R.id.move);
        TextView doneView = (TextView)findViewById(R.id.single_hand_edit_done);
        ((TextView)findViewById(R.id.cancel)).setOnClickListener(this);
        doneView.setOnClickListener(this);
        view1.setOnTouchListener(this);
        view.setOnTouchListener(this);
        view2.setOnTouchListener(this);
        return root;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.cancel:
            if (listener != null)
            {
                listener.onCancelEdit();
            }
            break;

        case R.id.single_hand_edit_done:
            // Done hides the overlay before notifying the listener; cancel leaves visibility to
            // the listener.
            setVisibility(View.INVISIBLE);
            if (listener != null)
            {
                listener.onEditDone();
            }
            break;

        default:
            break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        float f = motionevent.getRawX();
        float f1 = motionevent.getRawY();
        // Distances are taken from the previous event before lastX and lastY are updated. The up
        // handle reports positive values for left and up, the right handle for right and up, and
        // move for right and down. For example, dragging right from (100,200) to (110,190) gives
        // onDrag(10,10).
        if (motionevent.getAction() == MotionEvent.ACTION_MOVE)
        {
            switch (view.getId())
            {
            case R.id.up:
                if (listener != null)
                {
                    listener.onDrag(lastX - f, lastY - f1);
                }
                break;

            case R.id.right:
                if (listener != null)
                {
                    listener.onDrag(f - lastX, lastY - f1);
                }
                break;

            case R.id.move:
                if (listener != null)
                {
                    listener.onMove(f - lastX, f1 - lastY);
                }
                break;

            default:
                break;
            }
            lastX = f;
            lastY = f1;
        } else
        if (motionevent.getAction() == MotionEvent.ACTION_DOWN)
        {
            lastX = f;
            lastY = f1;
            // The handle with id up reports "left" and right reports "right"; move reports nothing
            // on down.
            switch (view.getId())
            {
            case R.id.up:
                if (listener != null)
                {
                    listener.onDirectionPressed("left");
                }
                break;

            case R.id.right:
                if (listener != null)
                {
                    listener.onDirectionPressed("right");
                }
                break;

            default:
                break;
            }
        } else
        if (motionevent.getAction() == MotionEvent.ACTION_UP)
        {
            view.getId();
        }
        // Returning false lets each handle's own touch handling run as well.
        return false;
    }

    /**
     * Turning edit mode on shows the overlay and notifies the listener; turning it off only hides
     * it, with no callback.
     */
    public void setEditMode(boolean flag)
    {
        if (flag)
        {
            setVisibility(View.VISIBLE);
            if (listener != null)
            {
                listener.onEditModeEntered();
                return;
            }
        } else
        {
            setVisibility(View.INVISIBLE);
            return;
        }
    }

    public void setTouchListener(SingleHandListener singlehandlistener)
    {
        listener = singlehandlistener;
    }
}
