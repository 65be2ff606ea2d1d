/*
 * Holds the display title of a grid entry and its adapter view type, which is 0 unless a subclass
 * sets it.
 */
package com.torvizo.wkremote.client.AppManager.dynamicgrid;

public class LauncherItem
{
    public String title;
    public int viewType;
}
