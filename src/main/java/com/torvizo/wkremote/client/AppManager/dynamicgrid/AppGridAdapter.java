/*
 * Shows launcher items in a dynamic grid from its own list, which starts as a copy of the list
 * given to the constructor. getView inflates item_app views and keeps a view holder in each view's
 * tag so recycled views skip the lookups. For app items it loads the icon with Universal Image
 * Loader and sets the badge and label. addItem and removeItem change the list and call
 * notifyDataSetChanged, so callers need no separate refresh. reorderItems and combineItems always
 * refuse.
 */
package com.torvizo.wkremote.client.AppManager.dynamicgrid;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvizo.wkremote.client.AppManager.AppLauncherFragment;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.RemoteUrlBuilder;
import com.torvizo.wkremote.client.manager.UdpClient;

import java.util.ArrayList;
import java.util.List;

public final class AppGridAdapter extends DynamicGridAdapter
{
    private static final class GridItemViewHolder
    {

        ImageView icon;
        TextView label;
        boolean needsUpdate;
        RelativeLayout root;
        ImageView red;
        ImageView up;

        private GridItemViewHolder()
        {
        }
    }


    private LayoutInflater inflater;
    /**
     * Holds the same item objects as the constructor's list, but adding or removing here leaves
     * that list unchanged.
     */
    private List<LauncherItem> items;

    public AppGridAdapter(Context context, List<LauncherItem> list)
    {
        items = new ArrayList<>();
        items.addAll(list);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final void addItem(LauncherItem launcheritem)
    {
        items.add(launcheritem);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount()
    {
        return items.size();
    }

    @Override
    public final Object getItem(int i)
    {
        return getItemAt(i);
    }

    @Override
    public final LauncherItem getItemAt(int i)
    {
        return items.get(i);
    }

    @Override
    public final int getItemViewType(int i)
    {
        // Comes from the item, which is 1 for a FolderItem and 0 for a plain LauncherItem, so it
        // stays inside the two types declared by getViewTypeCount.
        return items.get(i).viewType;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        // A recycled view without a holder tag is inflated again, so the cast below always finds a
        // holder.
        if (view == null || view.getTag() == null)
        {
            view = inflater.inflate(R.layout.item_app, viewgroup, false);
            GridItemViewHolder holder = new GridItemViewHolder();
            holder.icon = (ImageView)view.findViewById(R.id.icon);
            holder.label = (TextView)view.findViewById(R.id.label);
            holder.up = (ImageView)view.findViewById(R.id.up);
            holder.red = (ImageView)view.findViewById(R.id.red);
            holder.root = (RelativeLayout)view.findViewById(R.id.item_app_list_root);
            // The folder thumbnail is hidden once, when the view is inflated, and nothing in this
            // adapter shows it again.
            view.findViewById(R.id.icon_folder_thumbnail).setVisibility(View.GONE);
            view.setTag(holder);
        }
        GridItemViewHolder viewholder = (GridItemViewHolder)view.getTag();
        // Reset on every bind, because a recycled view may come from any position.
        viewholder.up.setVisibility(View.INVISIBLE);
        LauncherItem launcheritem = items.get(i);
        // Only app items get a new icon, badge and label here.
        if (launcheritem instanceof AppLauncherFragment.AppItem)
        {
            AppLauncherFragment.AppItem appitem = (AppLauncherFragment.AppItem)launcheritem;
            String iconUrl;
            // TextUtils.isEmpty treats null and "" alike. For example, an empty iconUrl with a
            // null fallbackIconUrl falls through to a URL built from the current device and the
            // package name.
            if (!TextUtils.isEmpty(appitem.iconUrl))
            {
                iconUrl = appitem.iconUrl;
            } else
            if (!TextUtils.isEmpty(appitem.fallbackIconUrl))
            {
                iconUrl = appitem.fallbackIconUrl;
            } else
            {
                // No icon url known: ask the connected device for it
                UdpClient.getInstance();
                iconUrl = RemoteUrlBuilder.buildIconUrl(UdpClient.getCurrentDevice(), appitem.packageName);
            }
            ImageLoader.getInstance().displayImage(iconUrl, viewholder.icon);
            // The red badge shows only while the app reports an update.
            if (appitem.hasUpdate)
            {
                viewholder.red.setVisibility(View.VISIBLE);
            } else
            {
                viewholder.red.setVisibility(View.GONE);
            }
            viewholder.label.setText(appitem.title);
            viewholder.needsUpdate = false;
        }
        return view;
    }

    @Override
    public final int getViewTypeCount()
    {
        // Two view types: 0 for plain items and 1 for folders.
        return 2;
    }

    /**
     * Refuses every move, so dragging never changes the order of items.
     */
    public final boolean reorderItems(int i, int j)
    {
        return false;
    }

    @Override
    public final boolean combineItems(int i, int j)
    {
        return false;
    }

    @Override
    public final LauncherItem removeItemAt(int i)
    {
        // Takes the item first, then removes it by equality; an index out of range throws from
        // items.get.
        LauncherItem launcheritem = getItemAt(i);
        removeItem(launcheritem);
        return launcheritem;
    }

    @Override
    public final void removeItem(LauncherItem launcheritem)
    {
        // List.remove(Object) drops only the first equal entry, and the grid is refreshed even
        // when nothing matched.
        items.remove(launcheritem);
        notifyDataSetChanged();
    }
}
