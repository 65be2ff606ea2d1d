/*
 * Represents a folder entry in the launcher grid, holding its apps and their package names.
 * FolderStore saves folders as JSON in the "launcher_folder" SharedPreferences under
 * "launcherdata": an id, a name and comma-joined package names for each folder. The system-app
 * folder (id -1) is never written into that JSON; only its title is saved, under
 * "sys_app_folder_name". Loading restores ids, titles and package names, while each loaded
 * folder's items list starts empty.
 */
package com.torvizo.wkremote.client.AppManager.dynamicgrid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torvizo.wkremote.client.AppManager.AppLauncherFragment;
import com.torvizo.wkremote.client.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FolderItem extends LauncherItem
{
    public static final class FolderStore
    {

        private SharedPreferences prefs;
        public List<FolderItem> folders;
        public int maxFolderId;
        public String systemFolderName;

        /**
         * Joins the names with commas in the set's iteration order; for example {"a","b"} gives
         * "a,b", and an empty set gives an empty string.
         */
        private static String joinPackages(Set<String> set)
        {
            StringBuilder stringbuilder = new StringBuilder();
            boolean flag = true;
            for (String s : set)
            {
                if (!flag)
                {
                    stringbuilder.append(",");
                }
                stringbuilder.append(s);
                flag = false;
            }
            return stringbuilder.toString();
        }

        private void loadFolders(Context context)
        {
            // saveFolders writes through prefs, which is set here, so the constructor has to call
            // this before any save.
            prefs = context.getSharedPreferences("launcher_folder", Context.MODE_PRIVATE);
            systemFolderName = context.getResources().getString(R.string.folder_system_app_default_name);
            // A saved system-folder name overrides the resource default.
            systemFolderName = prefs.getString("sys_app_folder_name", systemFolderName);
            String data = prefs.getString("launcherdata", "");
            // With nothing saved, folders stays empty and maxFolderId stays 0.
            if (TextUtils.isEmpty(data))
            {
                return;
            }
            try
            {
                JSONArray obj = (new JSONObject(data)).getJSONObject("launcherdata").getJSONArray("folders");
                int j = 0;
                while (j < obj.length())
                {
                    JSONObject jsonobject = obj.getJSONObject(j);
                    FolderItem folderitem = new FolderItem();
                    // fid is read as a string and parsed, whether it was saved as a number or as
                    // text.
                    int i = Integer.parseInt(jsonobject.optString("fid"));
                    // Starts at 0, so only positive ids raise it.
                    maxFolderId = Math.max(maxFolderId, i);
                    folderitem.folderId = i;
                    folderitem.title = jsonobject.optString("fname");
                    // Splits on commas, so "a,b" yields two names, while an empty "pkgs" yields a
                    // single empty name.
                    folderitem.packageNames.addAll(Arrays.asList(jsonobject.optString("pkgs").split(",")));
                    folders.add(folderitem);
                    j++;
                }
            }
            catch (JSONException jsonexception)
            {
                // Malformed JSON stops loading, and folders parsed before the error are kept.
                jsonexception.printStackTrace();
            }
        }

        /**
         * Removes at most one system folder from the shared list in place and returns that same
         * list, so every holder of folders sees the removal.
         */
        public final List<FolderItem> getFolders()
        {
            // Drops the system-app folder (id -1) from the list
            Iterator<FolderItem> iterator = folders.iterator();
            while (iterator.hasNext())
            {
                if (iterator.next().folderId == -1)
                {
                    iterator.remove();
                    break;
                }
            }
            return folders;
        }

        public final void saveFolders()
        {
            JSONObject jsonobject = new JSONObject();
            JSONObject jsonobject1 = new JSONObject();
            JSONArray jsonarray = new JSONArray();
            int i = 0;
            try
            {
                for (; i < folders.size(); i++)
                {
                    FolderItem folderitem = folders.get(i);
                    // The system folder's title is kept aside here instead of being written into
                    // the folder array.
                    if (folderitem.folderId == -1)
                    {
                        systemFolderName = folderitem.title;
                    } else
                    {
                        JSONObject jsonobject2 = new JSONObject();
                        jsonobject2.put("fid", folderitem.folderId);
                        jsonobject2.put("fname", folderitem.title);
                        jsonobject2.put("pkgs", joinPackages(folderitem.packageNames));
                        jsonarray.put(jsonobject2);
                    }
                }
                jsonobject1.put("folders", jsonarray);
                jsonobject.put("launcherdata", jsonobject1);
            }
            catch (JSONException jsonexception)
            {
                jsonexception.printStackTrace();
            }
            String s = jsonobject.toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("launcherdata", s);
            editor.putString("sys_app_folder_name", systemFolderName);
            // apply() stores the values in memory at once and writes them to disk in the
            // background.
            editor.apply();
        }

        public FolderStore(Context context)
        {
            folders = new ArrayList<>();
            systemFolderName = "";
            maxFolderId = 0;
            loadFolders(context);
        }
    }


    public int folderId;
    /**
     * A TreeSet, so package names are sorted and unique, while items may hold the same app twice.
     */
    Set<String> packageNames;
    public List<LauncherItem> items;

    public FolderItem()
    {
        packageNames = new TreeSet<>();
        items = new ArrayList<>();
        // 1 marks a folder for the grid adapter's view types.
        viewType = 1;
    }

    public FolderItem(AppLauncherFragment.AppItem appitem, AppLauncherFragment.AppItem appitem1)
    {
        this();
        addItem(appitem);
        addItem(appitem1);
    }

    public final void addItem(AppLauncherFragment.AppItem appitem)
    {
        items.add(appitem);
        packageNames.add(appitem.packageName);
    }

    public final void clearItems()
    {
        // Clears only items; packageNames keeps its entries, so containsPackage still reports the
        // cleared apps.
        items.clear();
    }

    public final boolean containsPackage(String s)
    {
        for (Iterator iterator = packageNames.iterator(); iterator.hasNext();)
        {
            if (((String)iterator.next()).equals(s))
            {
                return true;
            }
        }

        return false;
    }
}
