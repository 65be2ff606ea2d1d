/*
 * Lays adapter items out left to right and scrolls them sideways. On each layout it measures every
 * item's width once per data set, keeps the total scroll range in maxX, clamps the requested
 * offset nextX to 0..maxX, and places only the items overlapping the visible window, reusing views
 * kept per item view type. The gesture listener moves nextX on a drag or starts the Scroller on a
 * fling, then asks for layout; a running fling lays the list out again each frame. A data change
 * only sets a flag, and the next layout rebuilds everything.
 */
package com.torvizo.wkremote.client.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 水平列表：按适配器的顺序从左到右排列子项，可拖动和快速滑动，点击子项时通知 OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    ListAdapter adapter;
    GestureDetector gestureDetector;
    private Scroller scroller;
    private DataSetObserver dataObserver = new HorizontalListDataObserver(this);
    /**
     * Set through markDataChanged; the next onLayout then drops children, stored views and widths.
     */
    private boolean dataChanged;
    /** Width of each item, measured once per data set. */
    private int[] itemWidths;
    /**
     * currentX is the offset laid out last, nextX the offset wanted at the next layout, and maxX
     * the largest offset: total width minus visible width, never below 0.
     */
    private int currentX;
    private int nextX;
    private int maxX;
    /**
     * Adapter position of the leftmost child laid out, so child i shows position firstVisible + i.
     */
    private int firstVisible;
    private View touchedChild;
    /**
     * Views put aside for reuse, one list per item view type, indexed by getItemViewType.
     */
    private List<List<View>> recycled = new ArrayList<List<View>>();

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureListener());
        setOnTouchListener(new HorizontalListTouchListener(this));
    }

    /**
     * Only sets the flag; layout is not requested here.
     */
    static void markDataChanged(HorizontalListView view) {
        view.dataChanged = true;
    }

    static void clearItemWidths(HorizontalListView view) {
        view.itemWidths = null;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter listAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = listAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        reset();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls so that the item at position starts at the left edge, as far as the list reaches.
     */
    @Override
    public void setSelection(int position) {
        // Before the first layout itemWidths is null, so the call does nothing.
        if (adapter == null || itemWidths == null) {
            return;
        }
        int x = 0;
        // Sums the widths of the items before position; widths 100, 120, 80 and position 2 give x
        // = 220, then clamped to maxX.
        for (int i = 0; i < position && i < itemWidths.length; i++) {
            x += itemWidths[i];
        }
        // Stopping the fling keeps onLayout from replacing nextX with the scroller's position.
        scroller.forceFinished(true);
        nextX = Math.min(x, maxX);
        requestLayout();
    }

    /**
     * Run on every setAdapter; old views belong to the old adapter, so all of them and the stored
     * widths are dropped.
     */
    void reset() {
        currentX = 0;
        nextX = 0;
        maxX = 0;
        itemWidths = null;
        scroller.forceFinished(true);
        removeAllViewsInLayout();
        recycled.clear();
        requestLayout();
    }

    void unpressTouchedChild() {
        if (touchedChild != null) {
            touchedChild.setPressed(false);
            touchedChild = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without an exact height the list is as high as its first item.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            // Builds a fresh view for position 0 on each such measure, without reuse.
            View child = adapter.getView(0, null, this);
            measureItem(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            // Under AT_MOST the first item's height is capped at the parent's limit; UNSPECIFIED
            // keeps it whole.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    /**
     * A child without layout params gets WRAP_CONTENT by MATCH_PARENT; a positive width or height
     * in the params is used exactly, otherwise the width is unbounded and the height follows
     * heightSpec.
     */
    private void measureItem(View child, int heightSpec) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            child.setLayoutParams(params);
        }
        int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (params.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        }
        child.measure(widthSpec, heightSpec);
    }

    private int childHeightSpec() {
        // The inner height is the bound, kept at 0 when padding exceeds the view's height.
        return MeasureSpec.makeMeasureSpec(Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.AT_MOST);
    }

    private View obtainView(int position) {
        int type = adapter.getItemViewType(position);
        View convertView = null;
        // A stored view is reused only when one of the same type exists; a negative type never
        // gets one.
        if (type >= 0 && type < recycled.size() && !recycled.get(type).isEmpty()) {
            convertView = recycled.get(type).remove(0);
        }
        return adapter.getView(position, convertView, this);
    }

    private void recycleChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            // This uses firstVisible from the previous layout, which matches the current children.
            int type = adapter.getItemViewType(firstVisible + i);
            if (type >= 0) {
                while (recycled.size() <= type) {
                    recycled.add(new ArrayList<View>());
                }
                recycled.get(type).add(getChildAt(i));
            }
        }
        removeAllViewsInLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        if (dataChanged) {
            removeAllViewsInLayout();
            recycled.clear();
            itemWidths = null;
            dataChanged = false;
        }
        int count = adapter.getCount();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Widths are measured again only when there are none or the item count changed, each from
        // a fresh getView; e.g. widths 100, 120, 80 in a 250 wide view total 300, giving maxX 50.
        if (itemWidths == null || itemWidths.length != count) {
            itemWidths = new int[count];
            int total = 0;
            for (int i = 0; i < count; i++) {
                View child = adapter.getView(i, null, this);
                measureItem(child, childHeightSpec());
                itemWidths[i] = child.getMeasuredWidth();
                total += itemWidths[i];
            }
            maxX = Math.max(0, total - viewWidth);
        }
        // While a fling runs, the scroller's position replaces nextX.
        if (scroller.computeScrollOffset()) {
            nextX = scroller.getCurrX();
        }
        // Reaching either end stops the fling there.
        if (nextX <= 0) {
            nextX = 0;
            scroller.forceFinished(true);
        } else if (nextX >= maxX) {
            nextX = maxX;
            scroller.forceFinished(true);
        }
        currentX = nextX;
        // All current children go to the stored lists first; the visible ones are then taken back
        // by obtainView.
        recycleChildren();
        int x = 0;
        firstVisible = -1;
        for (int i = 0; i < count; i++) {
            int width = itemWidths[i];
            // An item is placed when its span overlaps currentX..currentX+viewWidth; with currentX
            // 50 and viewWidth 250, items spanning 0–100, 100–220 and 220–300 all qualify.
            if (x + width > currentX && x < currentX + viewWidth) {
                if (firstVisible == -1) {
                    firstVisible = i;
                }
                View child = obtainView(i);
                measureItem(child, childHeightSpec());
                addViewInLayout(child, -1, child.getLayoutParams(), true);
                // The item's start minus the offset, so the first placed item may begin left of
                // the padding.
                int childLeft = getPaddingLeft() + x - currentX;
                child.layout(childLeft, getPaddingTop(), childLeft + child.getMeasuredWidth(),
                        getPaddingTop() + child.getMeasuredHeight());
            }
            x += width;
        }
        // With no visible item, e.g. an empty adapter, 0 keeps firstVisible a valid base for the
        // next layout.
        if (firstVisible == -1) {
            firstVisible = 0;
        }
        // A fling still running lays the list out again on the next frame.
        if (!scroller.isFinished()) {
            post(new HorizontalListLayoutRunnable(this));
        }
    }

    /**
     * Returns the child index, not the adapter position; children are tested in order.
     */
    private int childIndexAt(MotionEvent e) {
        Rect rect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).getHitRect(rect);
            if (rect.contains((int) e.getX(), (int) e.getY())) {
                return i;
            }
        }
        return -1;
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops a fling where it is and presses the touched child until a drag, fling
            // or tap releases it.
            scroller.forceFinished(true);
            unpressTouchedChild();
            int index = childIndexAt(e);
            if (index >= 0) {
                touchedChild = getChildAt(index);
                touchedChild.setPressed(true);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            unpressTouchedChild();
            // The parent stops intercepting so a sideways drag stays with this list.
            getParent().requestDisallowInterceptTouchEvent(true);
            // A leftward finger move gives a positive distance and a larger offset; onLayout
            // clamps the result.
            nextX += (int) distanceX;
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            unpressTouchedChild();
            // The velocity is negated because a rightward swipe must lower the offset; the fling
            // stays within 0..maxX.
            scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            unpressTouchedChild();
            int index = childIndexAt(e);
            if (index >= 0) {
                // The child index becomes an adapter position by adding firstVisible.
                int position = firstVisible + index;
                performItemClick(getChildAt(index), position, adapter.getItemId(position));
            }
            return true;
        }
    }
}
