package com.torvizo.wkremote.client.mingpai.settings;

/**
 * One server push of /mingpai/show "subitems", as MingpaiLoadListener fills it for a PushCard.
 */
public final class PushInfo {
    /**
     * Plain holder with no defaults: fields stay null or 0 until they are filled.
     */
    public int id;
    public String title;
    public int maxShowCount;
    public String backgroundColor;
    public String icon;
    public String iconSource;
    public String leftText;
    public String leftTextColor;
    public String rightText;
    public String rightTextColor;
    public String rightAction;
    public String rightUrl;
    public String contextTextColor;
    public String contextText;
    public String url;
    public String action;
}
