/*
 * Extends GridView so that a long-pressed app item can be dragged as a floating bitmap window. The
 * item can be dropped onto another item to combine the two through the adapter, or released over a
 * shared top overlay that offers set-to-top, cancel-top and uninstall actions. The public listener
 * setters only store the caller's listeners; ItemClickHandler, ItemLongClickHandler and
 * ScrollHandler are registered with GridView and forward calls after applying the edit-mode rules.
 * A drag goes through beginDrag, then ACTION_MOVE updates, then finishDrag or cancelDrag, and ends
 * with stopDrag. ScrollHandler shares the drag flags and scroll state with this class.
 */
package com.torvizo.wkremote.client.AppManager.dynamicgrid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torvizo.wkremote.client.AppManager.AppLauncherFragment;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.CommonUtils;

public class DynamicGridView extends GridView {
    /**
     * Static, so every grid instance shares one overlay view, inflated with the context of the
     * first instance that asks for it; adding it while it is already attached throws, and
     * refreshTopFunctionView catches that.
     */
    private static View sTopFunctionView;
    /**
     * Both buttons are looked up lazily from the shared overlay by getTopFunctionView and stay
     * null until then, which is why every use checks for null.
     */
    @Nullable
    private View bringToTopButton;
    @Nullable
    private View uninstallButton;
    /**
     * The folder whose overlay is open; ItemClickHandler sets it when opening one and
     * dismissFolder clears it.
     */
    @Nullable
    FolderItem folderItem;
    private View folderView;
    View folderContainer;
    EditText folderTitle;
    FolderDynamicGridView folderGrid;
    AdapterView.OnItemClickListener userItemClickListener;
    AdapterView.OnItemLongClickListener userItemLongClickListener;
    /**
     * Window position of the floating copy computed on ACTION_DOWN; ACTION_MOVE adds the finger's
     * offset from the down point to these.
     */
    private int dragStartX;
    private int dragStartY;
    private WindowManager.LayoutParams topFunctionParams;
    private WindowManager.LayoutParams dragParams;
    private Context context;
    private BitmapDrawable dragDrawable;
    /**
     * Bounds of the dragged cell in grid coordinates when the drag began; dragRect is shifted from
     * it as the finger moves and autoScroll reads dragRect, so beginDrag must set both before any
     * move or scroll check.
     */
    private Rect originalRect;
    private Rect dragRect;
    private int dragOffsetX = 0;
    private int dragOffsetY = 0;
    protected ImageView dragView;
    protected WindowManager windowManager;
    /**
     * -1 means nothing is dragged; otherwise this holds the adapter id of the dragged item, which
     * for a DynamicGridAdapter equals its position.
     */
    protected long dragItemId = -1;
    /**
     * Adapter position under the last ACTION_DOWN, or -1; the top-button logic reads it, so
     * ACTION_UP resets it only after using it.
     */
    protected int dragPosition = -1;
    protected TopButtonCallback topButtonCallback;
    AbsListView.OnScrollListener userScrollListener;
    /**
     * Grows the folder container from 10% to full size about its center; ItemClickHandler sets the
     * duration to 200 ms before starting it.
     */
    Animation folderAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    boolean folderOpen;
    /**
     * True only for FolderDynamicGridView; it limits getSelectableTopFun to uninstall and keeps
     * ACTION_UP here from running top actions or combining.
     */
    private boolean inFolder = false;
    boolean editMode = false;
    private boolean touchMoved = false;
    private int touchDownX = -1;
    private int touchDownY = -1;
    /**
     * True from the moment beginDrag finds a visible cell until finishDrag or cancelDrag clears
     * it.
     */
    boolean dragging = false;
    private int activePointerId = -1;
    /**
     * Set by autoScroll when the dragged cell is at an edge with room to scroll; ScrollHandler
     * uses it to keep scrolling each time the grid settles.
     */
    boolean autoScrolling = false;
    private int scrollDistance = 0;
    /**
     * Set when the finger lifts while the grid is still scrolling, so that ScrollHandler calls
     * finishDrag again once scrollState, which it mirrors here, becomes idle.
     */
    boolean pendingDrop = false;
    int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * These handlers are the listeners GridView actually sees; the click handler is installed only
     * when setOnItemClickListener is called, while the other two are installed in initialize.
     */
    private AdapterView.OnItemClickListener innerItemClickListener = new ItemClickHandler(this);
    private AdapterView.OnItemLongClickListener innerItemLongClickListener = new ItemLongClickHandler(this);
    private AbsListView.OnScrollListener innerScrollListener = new ScrollHandler(this);
    private FolderDataListener folderDataListener;

    public DynamicGridView(Context context) {
        super(context);
        initialize(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Only stores the listener; the long-click handler stays registered with GridView and decides
     * when to forward to it.
     */
    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        userItemLongClickListener = listener;
    }

    /**
     * Same pattern for scrolling: ScrollHandler remains GridView's listener and forwards every
     * callback to this one.
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        userScrollListener = l;
    }

    /**
     * Called from the long-click handler. It stops parents from intercepting the gesture and
     * begins a drag if the position is valid. It turns on edit mode and shows the overlay even
     * when the position is not valid.
     */
    public final void startDragAt(int position) {
        requestDisallowInterceptTouchEvent(true);
        if (position != INVALID_POSITION) {
            beginDrag(position);
        }
        editMode = true;
        refreshTopFunctionView();
    }

    /**
     * Leaves edit mode, lets parents intercept again and removes the overlay; ending a drag that
     * is still in progress is left to finishDrag or cancelDrag.
     */
    public final void stopDrag() {
        editMode = false;
        requestDisallowInterceptTouchEvent(false);
        refreshTopFunctionView();
    }

    /**
     * 管理置顶按钮和删除按钮的显示隐藏
     */
    private void refreshTopFunctionView() {
        // In edit mode the pressed states are cleared and the button visibility is set from
        // getSelectableTopFun before the overlay is added. Code 0 returns before adding anything,
        // so the later removal in the other branch throws and is only printed.
        if (editMode) {
            try {
                View view = getTopFunctionView();
                if (null != bringToTopButton) {
                    bringToTopButton.setPressed(false);
                }
                if (null != uninstallButton) {
                    uninstallButton.setPressed(false);
                }
                // Codes: 1 shows only bring-to-top with the set-to-top text, 2 only uninstall, 3
                // both with set-to-top, 4 only bring-to-top with the cancel-top text, and 6 both
                // with cancel-top; getSelectableTopFun never returns 5.
                switch (getSelectableTopFun()) {
                    case 0:
                        //目前是什么都不显示
                        return;
                    case 1:
                        if (null != bringToTopButton) {
                            bringToTopButton.setVisibility(View.VISIBLE);
                            ((TextView) bringToTopButton).setText(getContext().getString(R.string.txt_set_to_top));
                        }
                        if (null != uninstallButton) {
                            uninstallButton.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        if (null != bringToTopButton) {
                            bringToTopButton.setVisibility(View.GONE);
                        }
                        if (null != uninstallButton) {
                            uninstallButton.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3:
                        if (null != bringToTopButton) {
                            bringToTopButton.setVisibility(View.VISIBLE);
                            ((TextView) bringToTopButton).setText(getContext().getString(R.string.txt_set_to_top));
                        }
                        if (null != uninstallButton) {
                            uninstallButton.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 4:
                        if (null != bringToTopButton) {
                            bringToTopButton.setVisibility(View.VISIBLE);
                            ((TextView) bringToTopButton).setText(getContext().getString(R.string.txt_cancel_top));
                        }
                        if (null != uninstallButton) {
                            uninstallButton.setVisibility(View.GONE);
                        }
                        break;
                    case 6:
                        if (null != bringToTopButton) {
                            bringToTopButton.setVisibility(View.VISIBLE);
                            ((TextView) bringToTopButton).setText(getContext().getString(R.string.txt_cancel_top));
                        }
                        if (null != uninstallButton) {
                            uninstallButton.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                windowManager.addView(view, topFunctionParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                windowManager.removeView(getTopFunctionView());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the overlay code for the item at dragPosition. It returns 0 when there is no position,
     * for a folder, for an app marked not installed, and for one fixed package name inside a
     * folder; any other app inside a folder gives 2. Outside a folder, that package gets 4 below
     * rank 699050 and 1 otherwise, while other apps get 6 below 699050, 3 below 838860 and 2
     * otherwise. An app with sortRank 700000, for example, yields 3. Any non-folder entry must be
     * an AppItem, or the cast fails.
     */
    private int getSelectableTopFun() {
        int ret = 0;
        if (dragPosition == INVALID_POSITION) {
            return ret;
        }
        LauncherItem item = ((DynamicGridAdapter) getAdapter()).getEntry(dragPosition);
        if (item instanceof FolderItem) {
            return ret;
        }
        AppLauncherFragment.AppItem appItem = (AppLauncherFragment.AppItem) item;
        if (appItem.notInstalled) {
            return ret;
        }
        if (inFolder) {
            return appItem.packageName.equals("com.torvizo.wkhelper") ? 0 : 2;
        }
        if (appItem.packageName.equals("com.torvizo.wkhelper")) {
            return appItem.sortRank < 699050 ? 4 : 1;
        }
        if (appItem.sortRank < 699050) {
            ret = 6;
        } else {
            if (appItem.sortRank < 838860) {
                ret = 3;
            } else {
                ret = 2;
            }
        }
        return ret;
    }

    /**
     * Inflates the shared overlay once, when a context is available, and binds this instance's
     * button references the first time it runs; it returns null only when no context has been set.
     */
    @SuppressLint("InflateParams")
    private View getTopFunctionView() {
        if (sTopFunctionView == null && context != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            sTopFunctionView = inflater.inflate(R.layout.gridview_top_function, null, false);
        }

        if (bringToTopButton == null && sTopFunctionView != null) {
            bringToTopButton = sTopFunctionView.findViewById(R.id.btn_bring_to_top_dropdown);
        }

        if (uninstallButton == null && sTopFunctionView != null) {
            uninstallButton = sTopFunctionView.findViewById(R.id.btn_uninstall_dropdown);
        }

        return sTopFunctionView;
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        userItemClickListener = listener;
        super.setOnItemClickListener(innerItemClickListener);
    }

    /**
     * Runs from every constructor: installs the scroll and long-click handlers on GridView,
     * computes the auto-scroll step, prepares window parameters for the overlay and for the
     * floating drag copy, and caches the WindowManager.
     */
    @SuppressLint("RtlHardcoded")
    private void initialize(Context context) {
        this.context = context;
        super.setOnScrollListener(innerScrollListener);

        // Auto-scroll step: 8dp in pixels
        final float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: density 2.0 gives 16.5, stored
        // as 16 px, and density 1.5 gives 12.
        scrollDistance = (int) (8 * density + 0.5f);

        super.setOnItemLongClickListener(innerItemLongClickListener);

        // The overlay is a full-width band pinned to the top with a slide animation;
        // FLAG_NOT_TOUCH_MODAL and FLAG_NOT_FOCUSABLE let touches outside it and key input reach
        // the activity.
        topFunctionParams = new WindowManager.LayoutParams();
        topFunctionParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        topFunctionParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        topFunctionParams.format = PixelFormat.TRANSLUCENT;
        topFunctionParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        topFunctionParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        topFunctionParams.gravity = Gravity.TOP;
        topFunctionParams.windowAnimations = R.style.launcher_top_sliding_anim;
        // The drag copy wraps its bitmap and uses top-left gravity, so dragParams.x and y act as
        // plain offsets from the window's top-left corner.
        dragParams = new WindowManager.LayoutParams();
        dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragParams.format = PixelFormat.TRANSLUCENT;
        dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        dragParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        dragParams.gravity = Gravity.LEFT | Gravity.TOP;
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Walks the visible children and maps child i to adapter position first visible + i; with ids
     * equal to positions, it returns the child showing position itemId, or null when that item is
     * off screen or itemId is -1.
     */
    public final View findViewByItemId(long itemId) {
        final int firstPosition = getFirstVisiblePosition();
        final ListAdapter adapter = getAdapter();
        View view = null;
        for (int i = 0; i < getChildCount(); i++) {
            view = getChildAt(i);
            final int position = firstPosition + i;
            final long id = adapter.getItemId(position);
            if (id == itemId) {
                return view;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking removes the pointer index bits so that multi-touch events match the cases below.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();
                activePointerId = event.getPointerId(0);
                // pointToPosition gives -1 when the touch is not on an item; getChildAt then
                // returns null and the positioning block is skipped.
                dragPosition = pointToPosition(touchDownX, touchDownY);

                int itemNum = dragPosition - getFirstVisiblePosition();

                View selectedView = getChildAt(itemNum);
                if (null != selectedView) {
                    // Places the floating copy over the touched cell: its window location, minus
                    // 48dp, plus the top of the content area. For example, a cell at window y 400
                    // with a content top of 72 and 48dp equal to 144 px gives y 328. The context
                    // must be an Activity for the cast below.
                    int statusbarHeight = CommonUtils.dpToPx(getContext(), 48);
                    int[] xy = new int[2];
                    selectedView.getLocationInWindow(xy);
                    int screenBarHeight = ((Activity) getContext()).getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
                    dragParams.x = xy[0];
                    dragParams.y = screenBarHeight + (xy[1] - statusbarHeight);
                    dragStartX = dragParams.x;
                    dragStartY = dragParams.y;
                }
                // If edit mode is already on, a new touch starts dragging at once without waiting
                // for a long press; a disabled grid rejects the gesture.
                if (editMode && isEnabled()) {
                    layoutChildren();
                    beginDrag(dragPosition);
                    return true;
                } else if (!isEnabled()) {
                    return false;
                }
                break;

            case MotionEvent.ACTION_UP:
                // The floating copy is removed first; top actions and combining happen here only
                // for the main grid, because FolderDynamicGridView handles its own before calling
                // this.
                finishDrag();
                if (editMode && !inFolder) {
                    // getTopAction reads dragPosition, so this must run before dragPosition is
                    // reset below.
                    int topAction = getTopAction(event);
                    if (topAction != 0 && null != topButtonCallback) {
                        LauncherItem item = ((DynamicGridAdapter) getAdapter()).getEntry(dragPosition);
                        topButtonCallback.onTopButtonClick(topAction, item);
                    } else if (touchMoved) {
                        // 获取拖拽释放点所在的View
                        View targetView = null;
                        int firstVisibleItemPosition = getFirstVisiblePosition();
                        int lastVisibleItemPosition = getLastVisiblePosition();
                        // Finds the visible child under the release point by comparing the raw
                        // screen coordinates with each child's window rectangle.
                        for (int i = 0, j = lastVisibleItemPosition - firstVisibleItemPosition; i <= j; i++) {
                            View child = getChildAt(i);
                            if (child == null) {
                                continue;
                            }
                            int[] xy1 = new int[2];
                            child.getLocationInWindow(xy1);
                            Rect rect = new Rect(xy1[0], xy1[1], xy1[0] + child.getWidth(), xy1[1] + child.getHeight());
                            if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                                targetView = child;
                                break;
                            }
                        }
                        if (targetView != null && dragPosition != -1) {
                            int position = getPositionForView(targetView);
                            LauncherItem dropHeadItem = ((DynamicGridAdapter) getAdapter()).getEntry(position);
                            // A folder with folderId -1 refuses drops and shows a toast.
                            // Otherwise, only an item of view type 0 is combined, and only when
                            // combineItems reports success; after that, an analytics event is
                            // logged and the folder listener is told.
                            if (position != dragPosition && dropHeadItem instanceof FolderItem
                                    && ((FolderItem) dropHeadItem).folderId == -1) {
                                Toast.makeText(getContext(), getContext().getString(R.string.applauncher_cant_drag_in_sysfolder), Toast.LENGTH_LONG).show();
                            } else if (getAdapter().getItemViewType(dragPosition) == 0
                                    && position != dragPosition
                                    && ((DynamicGridAdapter) getAdapter()).combineItems(dragPosition, position)) {
                                com.umeng.analytics.MobclickAgent.onEvent(getContext(), "launcher_combine");
                                notifyFolderDataChanged();
                            }
                        }
                    }
                }
                // Reset after every release so getSelectableTopFun sees no item until the next
                // touch; stopDrag then removes the overlay.
                dragPosition = -1;
                if (editMode) {
                    stopDrag();
                }
                touchMoved = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture restores the hidden cell without any drop or top action.
                cancelDrag();
                if (editMode) {
                    stopDrag();
                }
                touchMoved = false;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Extracts from the action bits which pointer went up; only lifting the pointer
                // that started the gesture finishes the drag, and edit mode stays on until the
                // final ACTION_UP.
                final int pointerIndex = ((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    finishDrag();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Set before the pointer check, so any move at all lets the release try combining.
                touchMoved = true;
                if (activePointerId == -1) {
                    break;
                }
                // Offsets are measured from the down point, using the pointer that started the
                // gesture.
                int pointerIndex2 = event.findPointerIndex(activePointerId);
                int deltaX = (int) event.getX(pointerIndex2) - touchDownX;
                int deltaY = (int) event.getY(pointerIndex2) - touchDownY;
                if (dragging) {
                    // While dragging, the button under the finger is shown pressed: code 2 presses
                    // uninstall, codes 1 and 4 press bring-to-top, and anything else releases
                    // whichever button is pressed.
                    int topAction = getTopAction(event);
                    if (topAction == 2) {
                        if (null != bringToTopButton) {
                            bringToTopButton.setPressed(false);
                        }
                        if (null != uninstallButton) {
                            uninstallButton.setPressed(true);
                        }
                    } else if (topAction == 1 || topAction == 4) {
                        if (null != bringToTopButton) {
                            bringToTopButton.setPressed(true);
                        }
                        if (null != uninstallButton) {
                            uninstallButton.setPressed(false);
                        }
                    } else {
                        if (null != uninstallButton && uninstallButton.isPressed()) {
                            uninstallButton.setPressed(false);
                        }
                        if (null != bringToTopButton && bringToTopButton.isPressed()) {
                            bringToTopButton.setPressed(false);
                        }
                    }
                    // Moves the floating window by the finger's offset from the down point: a copy
                    // that started at y 328, moved 50 px down, lands at 378.
                    dragParams.x = (int) (dragStartX - (touchDownX - event.getX()));
                    dragParams.y = (int) (dragStartY - (touchDownY - event.getY()));
                    try {
                        windowManager.updateViewLayout(dragView, dragParams);
                    } catch (Exception e) {
                        //donothing
                    }
                    // dragRect follows the cell in grid coordinates for autoScroll; beginDrag
                    // resets both drag offsets to 0, so this is originalRect shifted by the
                    // deltas.
                    dragRect.offsetTo(originalRect.left + deltaX + dragOffsetY, originalRect.top + deltaY + dragOffsetX);
                    invalidate();
                    autoScrolling = false;
                    autoScroll();
                    // Returning without calling GridView keeps the grid from scrolling or tracking
                    // a click while an item is dragged; moves made when not dragging fall through
                    // to it.
                    return false;
                }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Maps the overlay code to the action under the finger, or to 0 outside the top area. Codes 0,
     * 1, 2 and 4 pass through unchanged; 3 becomes 1 on the left half and 2 on the right, and 6
     * becomes 4 on the left and 2 on the right. Callbacks therefore only ever receive 1, 2 or 4.
     */
    protected final int getTopAction(MotionEvent event) {
        if (isInTopArea(event)) {
            int topButtonType = getSelectableTopFun();
            switch (topButtonType) {
                case 0:
                case 1:
                case 2:
                case 4:
                    return topButtonType;
                case 3:
                    if (isInLeftHalf(event)) {
                        return 1;
                    } else {
                        return 2;
                    }
                case 6:
                    if (isInLeftHalf(event)) {
                        return 4;
                    } else {
                        return 2;
                    }
            }
        }
        return 0;
    }

    /**
     * Counts any touch above the grid's top edge in the window as the overlay area;
     * FolderDynamicGridView measures against an ancestor instead.
     */
    protected boolean isInTopArea(MotionEvent event) {
        int[] xy1 = new int[2];
        this.getLocationInWindow(xy1);
        if (event.getRawY() < xy1[1]) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares the screen X with half the grid's width; for example, raw x 300 on a 1080 px grid
     * is left of 540.
     */
    private boolean isInLeftHalf(MotionEvent event) {
        if (event.getRawX() < this.getWidth() / 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing when the position is not on screen. Otherwise it records the item id, draws the
     * cell into a bitmap scaled by 1.15 (100 by 120 px becomes 115 by 138), and adds that bitmap
     * to the window at the dragParams set by the last ACTION_DOWN. It then hides the real cell and
     * sets dragging.
     */
    private void beginDrag(int position) {
        dragOffsetX = 0;
        dragOffsetY = 0;
        final View view = getChildAt(position - getFirstVisiblePosition());
        if (view != null) {
            dragItemId = getAdapter().getItemId(position);

            final int width = view.getWidth();
            final int height = view.getHeight();
            final int top = view.getTop();
            final int left = view.getLeft();
            final Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(b));
            Matrix matrix = new Matrix();
            matrix.postScale(1.15f, 1.15f);
            Bitmap dragBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
                    b.getHeight(), matrix, true);
            final BitmapDrawable drawable = new BitmapDrawable(getResources(), dragBitmap);

            // Both rectangles start at the cell's layout bounds in grid coordinates; only dragRect
            // moves after this.
            originalRect = new Rect(left, top, left + width, top + height);
            dragRect = new Rect(left, top, left + width, top + height);
            dragDrawable = drawable;

            dragView = new ImageView(getContext());
            dragView.setImageDrawable(dragDrawable);
            try {
                windowManager.addView(dragView, dragParams);
            } catch (Exception e) {
                //donothing
            }
            view.setVisibility(INVISIBLE);
            dragging = true;
        }
    }

    /**
     * Scrolls one step up when the dragged rectangle touches or passes the top while content lies
     * above. It scrolls one step down when the rectangle reaches the bottom while content lies
     * below. autoScrolling records whether either condition held, so ScrollHandler repeats the
     * step each time scrolling goes idle. It needs dragRect from beginDrag.
     */
    final void autoScroll() {
        final Rect dragRect = this.dragRect;
        final int scrollY = computeVerticalScrollOffset();
        final int height = getHeight();
        final int extent = computeVerticalScrollExtent();
        final int range = computeVerticalScrollRange();
        final int viewTop = dragRect.top;
        final int viewHeight = dragRect.height();

        autoScrolling =
                (viewTop <= 0 && scrollY > 0)
                        || (viewTop + viewHeight >= height && (scrollY + extent < range));
        if (viewTop <= 0 && scrollY > 0) {
            // Each step moves by scrollDistance pixels, 16 at density 2.
            smoothScrollBy(-scrollDistance, 0);
        } else if (viewTop + viewHeight >= height && scrollY + extent < range) {
            smoothScrollBy(scrollDistance, 0);
        }
    }

    /**
     * The adapter must be a DynamicGridAdapter, because the drag, drop and top-button code cast
     * getAdapter() to it.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * Always removes the floating copy. If the dragged cell is on screen and a drag or pending
     * drop exists, it clears the flags. While the grid is still scrolling it defers the drop by
     * setting pendingDrop, and ScrollHandler turns that into a second call at idle, which restores
     * the cell. If the cell has scrolled away, it falls back to cancelDrag.
     */
    final void finishDrag() {
        View draggedCell = findViewByItemId(dragItemId);
        removeFloatingCopy();
        if (draggedCell != null && (dragging || pendingDrop)) {
            dragging = false;
            pendingDrop = false;
            autoScrolling = false;
            activePointerId = -1;
            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                pendingDrop = true;
            } else {
                dragRect.offsetTo(draggedCell.getLeft(), draggedCell.getTop());
                restoreItemVisibility(draggedCell);
            }
        }else {
            cancelDrag();
        }
    }

    /**
     * Takes the floating copy of the dragged cell off the window, if it is there.
     */
    private void removeFloatingCopy() {
        if (this.dragView != null) {
            try {
                // Failures from removing a copy that is not attached are ignored, so this can run
                // more than once per drag.
                windowManager.removeView(this.dragView);
            } catch (Exception e) {
                //donothing
            }
        }
    }

    /**
     * Forgets the dragged id and the floating copy, shows the cell and the visible children again,
     * and redraws.
     */
    private void restoreItemVisibility(final View draggedCell) {
        dragItemId = -1;
        if (draggedCell != null) {
            draggedCell.setVisibility(VISIBLE);
        }
        dragDrawable = null;
        this.dragView = null;
        for (int i = 0; i < getLastVisiblePosition() - getFirstVisiblePosition(); i++) {
            View child = getChildAt(i);
            if (child != null) {
                child.setVisibility(VISIBLE);
            }
        }
        invalidate();
    }

    /**
     * Removes the floating copy and restores cells only if a drag was active; the pointer and
     * auto-scroll state are cleared either way.
     */
    private void cancelDrag() {
        final View draggedCell = findViewByItemId(dragItemId);
        removeFloatingCopy();
        if (dragging) {
            restoreItemVisibility(draggedCell);
        }
        dragging = false;
        autoScrolling = false;
        activePointerId = -1;
    }

    public void setIsInFolder(boolean inFolder) {
        this.inFolder = inFolder;
    }

    public void setTopBtnCallBack(TopButtonCallback callback) {
        this.topButtonCallback = callback;
    }

    /**
     * Hides the keyboard opened for the folder title, stops edit mode in the nested folder grid
     * and in this grid, then detaches the folder overlay and clears the open-folder state. The
     * parent must be a FrameLayout, matching where ItemClickHandler adds the overlay.
     */
    public final void dismissFolder() {
        ViewParent parent = getParent();
        if (null != context && null != folderTitle) {
            InputMethodManager mgr = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(folderTitle.getWindowToken(), 0);
        }
        if (null != folderGrid && folderGrid.editMode) {
            folderGrid.stopDrag();
        }
        if (editMode) {
            stopDrag();
        }
        if (parent != null && folderView != null) {
            ((FrameLayout) parent).removeView(folderView);
            folderItem = null;
            folderOpen = false;
        }
    }

    /**
     * Inflated once and reused for every folder. The nested grid is wired at that time with the
     * current click listener and top-button callback, so later changes to either do not reach it.
     * Background clicks, title edits and folder events go to helper listeners built around this
     * grid.
     */
    @SuppressLint("InflateParams")
    final View getFolderView() {
        if (folderView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            folderView = inflater.inflate(R.layout.folder_layout, null);
            folderView.findViewById(R.id.folder_bg).setOnClickListener(new DynamicGridClickListener(this));
            folderTitle = (EditText) folderView.findViewById(R.id.folder_title);
            folderTitle.addTextChangedListener(new DynamicGridTextWatcher(this));
            folderContainer = folderView.findViewById(R.id.folder);
            folderGrid = (FolderDynamicGridView) folderView.findViewById(R.id.dynamic_grid_folder);
            folderGrid.setOnItemClickListener(userItemClickListener);
            folderGrid.setTopBtnCallBack(topButtonCallback);
            folderGrid.setFolderCallBack(new DynamicGridFolderListener(this));
        }
        return folderView;
    }

    /**
     * Static helper that compares the touch's screen coordinates with the view's window rectangle.
     */
    public static boolean isTouchInsideView(MotionEvent event, View v) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        Rect rect = new Rect(xy[0], xy[1], xy[0] + v.getWidth(), xy[1] + v.getHeight());
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    public void setFolderDataChangedListener(FolderDataListener listener) {
        folderDataListener = listener;
    }

    /**
     * Called after combineItems succeeds on release; it does nothing when no listener is set.
     */
    final void notifyFolderDataChanged() {
        if (null != folderDataListener) {
            folderDataListener.onFolderDataChanged();
        }
    }

    public interface FolderDataListener {
        void onFolderDataChanged();
    }

    /**
     * Receives 1, 2 or 4 from getTopAction together with the item at dragPosition.
     */
    public interface TopButtonCallback {
        void onTopButtonClick(int topBtnType, @NonNull LauncherItem launcherItem);
    }
}
