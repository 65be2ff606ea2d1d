/*
 * Long-click listener installed by DynamicGridView: long-pressing an app starts a drag and turns
 * on edit mode, while long-pressing a folder does not.
 */
package com.torvizo.wkremote.client.AppManager.dynamicgrid;

import android.view.View;
import android.widget.AdapterView;

import com.torvizo.wkremote.client.AppManager.AppLauncherFragment;

final class ItemLongClickHandler implements AdapterView.OnItemLongClickListener {
    final DynamicGridView grid;

    ItemLongClickHandler(DynamicGridView grid) {
        this.grid = grid;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getAdapter().getItem(position) instanceof AppLauncherFragment.AppItem) {
            grid.startDragAt(position);
        }
        // Because startDragAt turns on edit mode, the caller's listener is reached only for
        // non-app items; otherwise the press is consumed.
        if (!grid.editMode && grid.isEnabled() && grid.userItemLongClickListener != null) {
            return grid.userItemLongClickListener.onItemLongClick(parent, view, position, id);
        }
        return true;
    }
}
