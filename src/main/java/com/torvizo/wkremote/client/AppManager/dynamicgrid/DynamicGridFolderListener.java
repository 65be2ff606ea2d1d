/*
 * Handles callbacks from a folder's inner grid for its DynamicGridView. It decides whether a drag
 * point counts as leaving the folder, and it moves a removed app back to the main grid. The main
 * adapter, the folder adapter and the open folder's item list and package set are all kept in
 * step.
 */
package com.torvizo.wkremote.client.AppManager.dynamicgrid;

import android.view.MotionEvent;
import android.widget.Toast;

import com.torvizo.wkremote.client.AppManager.AppLauncherFragment;
import com.torvizo.wkremote.client.R;

import java.util.Iterator;

final class DynamicGridFolderListener
    implements com.torvizo.wkremote.client.AppManager.dynamicgrid.FolderDynamicGridView.FolderDynamicGridListener
{

    final DynamicGridView grid;

    DynamicGridFolderListener(DynamicGridView dynamicgridview)
    {
        grid = dynamicgridview;
    }

    @Override
    public final boolean isRemoveArea(MotionEvent motionevent)
    {
        // A touch inside folderContainer never counts. A touch outside counts only when the open
        // folder is not the system folder (id -1); for that folder a toast is shown and false is
        // returned.
        boolean flag = false;
        if (!DynamicGridView.isTouchInsideView(motionevent, grid.folderContainer))
        {
            // Apps of the system-app folder (id -1) may not be dragged out
            if (grid.folderItem != null && grid.folderItem.folderId == -1)
            {
                Toast.makeText(grid.getContext(), grid.getContext().getString(R.string.applauncher_sysapp_cant_drag_out), Toast.LENGTH_LONG).show();
            } else
            {
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public final void onFolderChanged()
    {
        ((DynamicGridAdapter)grid.getAdapter()).removeItem(grid.folderItem);
        // The folder entry leaves the main grid first, then listeners are told and the folder view
        // closes.
        grid.notifyFolderDataChanged();
        grid.dismissFolder();
    }

    @Override
    public final void onItemRemoved(AppLauncherFragment.AppItem appitem)
    {
        ((DynamicGridAdapter)grid.getAdapter()).addItem(appitem);
        // The folder grid's adapter holds a copy of the folder's apps, so the app leaves it too.
        ((DynamicGridAdapter)grid.folderGrid.getAdapter()).removeItem(appitem);
        // With no folder open, only the two adapters change.
        if (grid.folderItem != null)
        {
            FolderItem folderitem = grid.folderItem;
            folderitem.items.remove(appitem);
            // packageNames is a set, so at most one name matches and the loop stops after removing
            // it.
            Iterator<String> iterator = folderitem.packageNames.iterator();
            while (iterator.hasNext())
            {
                if (iterator.next().equals(appitem.packageName))
                {
                    iterator.remove();
                    break;
                }
            }
            grid.notifyFolderDataChanged();
        }
    }
}
