/*
 * Copies the folder title field into the open folder after every edit, refreshes the main grid so
 * the new name appears, and notifies the grid's folder listeners.
 */
package com.torvizo.wkremote.client.AppManager.dynamicgrid;

import android.text.Editable;
import android.text.TextWatcher;

final class DynamicGridTextWatcher implements TextWatcher
{

    final DynamicGridView grid;

    DynamicGridTextWatcher(DynamicGridView dynamicgridview)
    {
        grid = dynamicgridview;
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        // The text is trimmed, so "  Games " is stored as "Games"; an empty field gives an empty
        // title.
        String s = grid.folderTitle.getText().toString().trim();
        if (grid.folderItem != null)
        {
            grid.folderItem.title = s;
            ((DynamicGridAdapter)grid.getAdapter()).notifyDataSetChanged();
        }
        // Runs even when no folder is open.
        grid.notifyFolderDataChanged();
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }
}
