/*
 * Grid shown inside an opened folder overlay. Every constructor marks it as in a folder, which
 * limits the overlay to uninstall and makes the base ACTION_UP skip top actions and combining. Its
 * own ACTION_UP runs first: it removes the floating copy, then either fires the top-button
 * callback or, when the folder callback reports the release inside its remove area, reports the
 * dragged app as removed. It then hands the event to DynamicGridView to finish the drag and leave
 * edit mode.
 */
package com.torvizo.wkremote.client.AppManager.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.torvizo.wkremote.client.AppManager.AppLauncherFragment;

public class FolderDynamicGridView extends DynamicGridView {
    private FolderDynamicGridListener folderCallback;

    /**
     * Set by DynamicGridView.getFolderView with a listener built around the parent grid.
     */
    public void setFolderCallBack(FolderDynamicGridListener callback) {
        this.folderCallback = callback;
    }

    public FolderDynamicGridView(Context context) {
        super(context);
        setIsInFolder(true);
    }

    public FolderDynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIsInFolder(true);
    }

    public FolderDynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setIsInFolder(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (dragView != null) {
                    windowManager.removeView(dragView);
                }
                if (editMode) {
                    int topAction = getTopAction(event);
                    if (topAction != 0 && null != topButtonCallback) {
                        LauncherItem item = ((DynamicGridAdapter) getAdapter()).getEntry(dragPosition);
                        topButtonCallback.onTopButtonClick(topAction, item);
                    } else if (null != folderCallback
                            && folderCallback.isRemoveArea(event) && dragItemId != -1) {
                        // The dragged cell is found by id, so a release after that cell has
                        // scrolled out of view removes nothing.
                        View dragView2 = findViewByItemId(dragItemId);
                        if (dragView2 != null) {
                            int removePosition = getPositionForView(dragView2);
                            LauncherItem item = ((DynamicGridAdapter) getAdapter()).getItemAt(removePosition);
                            folderCallback.onItemRemoved((AppLauncherFragment.AppItem) item);
                            // The count is read after onItemRemoved. If one item is left, it is
                            // reported as removed too, followed by onFolderChanged; if none are
                            // left, only onFolderChanged is called. So if the callback has already
                            // dropped the item from the adapter, dragging one app out of a two-app
                            // folder reports both apps.
                            if (getAdapter().getCount() == 1) {
                                LauncherItem lastItem = ((DynamicGridAdapter) getAdapter()).getItemAt(0);
                                folderCallback.onItemRemoved((AppLauncherFragment.AppItem) lastItem);
                                folderCallback.onFolderChanged();
                            } else if (getAdapter().getCount() == 0) {
                                folderCallback.onFolderChanged();
                            }
                            com.umeng.analytics.MobclickAgent.onEvent(getContext(), "launcher_remove_out_from_folder");
                        }
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }


    /**
     * Measures against the third ancestor when it is a FrameLayout, so a release above that
     * container counts as the overlay area; any other ancestor type gives false. The grid must
     * have at least three ancestors.
     */
    @Override
    protected final boolean isInTopArea(MotionEvent event) {
        ViewParent v = getParent().getParent().getParent();
        if (v instanceof FrameLayout) {
            int[] xy1 = new int[2];
            ((FrameLayout) v).getLocationInWindow(xy1);
            if (event.getRawY() < xy1[1]) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public interface FolderDynamicGridListener {
        boolean isRemoveArea(MotionEvent event);
        void onItemRemoved(AppLauncherFragment.AppItem appItem);
        void onFolderChanged();
    }
}
