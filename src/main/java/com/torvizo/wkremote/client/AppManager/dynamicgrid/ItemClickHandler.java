/*
 * Click listener that DynamicGridView registers with GridView in place of the caller's: a folder
 * item opens the folder overlay, and other items are forwarded to the caller's listener only
 * outside edit mode and while the grid is enabled.
 */
package com.torvizo.wkremote.client.AppManager.dynamicgrid;

import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

final class ItemClickHandler implements AdapterView.OnItemClickListener {
    final DynamicGridView grid;

    ItemClickHandler(DynamicGridView grid) {
        this.grid = grid;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        LauncherItem item = (LauncherItem) parent.getAdapter().getItem(pos);
        if (item instanceof FolderItem) {
            FolderItem folderItem = (FolderItem) item;
            final ViewParent parentView = grid.getParent();
            // Opens only when no folder is open and the grid sits in a FrameLayout; folderOpen
            // keeps the overlay from being added twice until dismissFolder resets it. The nested
            // grid gets a new adapter over the folder's items on each opening.
            if (!grid.folderOpen && parentView != null && parentView instanceof FrameLayout) {
                ((FrameLayout) parentView).addView(grid.getFolderView());
                grid.folderAnimation.setDuration(200);
                grid.folderContainer.startAnimation(grid.folderAnimation);
                grid.folderGrid.setAdapter(new AppGridAdapter(grid.getContext(), folderItem.items));
                grid.folderTitle.setText(folderItem.title);

                grid.folderItem = folderItem;
                grid.folderOpen = true;
            }
        } else {
            if (!grid.editMode
                    && grid.isEnabled()
                    && grid.userItemClickListener != null) {
                grid.userItemClickListener.onItemClick(parent, view, pos, id);
            }
        }
    }
}
