/*
 * Base adapter for the drag-and-drop launcher grids: getItem and getEntry both delegate to
 * getItemAt, and item ids are simply positions, which DynamicGridView relies on when it finds the
 * dragged cell by id.
 */
package com.torvizo.wkremote.client.AppManager.dynamicgrid;

import android.widget.BaseAdapter;

public abstract class DynamicGridAdapter extends BaseAdapter {

    public LauncherItem getEntry(int position) { return getItemAt(position); }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public abstract LauncherItem getItemAt(int position);

    public abstract void addItem(LauncherItem item);

    public abstract void removeItem(LauncherItem launcherItem);

    public abstract LauncherItem removeItemAt(int position);

    public abstract boolean combineItems(int draggedItem, int possibleTarget);
}
