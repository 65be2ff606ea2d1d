/*
 * Closes the open folder of its DynamicGridView on any click, whichever view was clicked.
 */
package com.torvizo.wkremote.client.AppManager.dynamicgrid;

import android.view.View;

final class DynamicGridClickListener implements View.OnClickListener
{
    final DynamicGridView grid;

    DynamicGridClickListener(DynamicGridView dynamicgridview)
    {
        grid = dynamicgridview;
    }

    @Override
    public final void onClick(View view)
    {
        grid.dismissFolder();
    }
}
