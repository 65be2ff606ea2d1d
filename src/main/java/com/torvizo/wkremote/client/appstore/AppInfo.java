/*
 * Holds one app-store entry's display fields, filled from a JSON object whose keys differ from the
 * field names, for example apptitle into title and baoming into enrollment.
 */
package com.torvizo.wkremote.client.appstore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP数据
 */
public final class AppInfo {
    public String title;
    public String score;
    public String iconUrl; // app图标
    public String downloadUrl; // 下载地址
    public String picList; // 封面图列表
    public String enrollment;
    public String version; // 版本
    public String size;
    public String summary; // 简介

    public AppInfo() {
    }

    /**
     * apptitle, baoming and downurl use getString, which throws when the key is missing; the catch
     * then leaves that field and every later one unset, while the optString fields fall back to an
     * empty string.
     */
    public AppInfo(JSONObject json) {
        try {
            title = json.getString("apptitle");
            score = json.optString("score");
            picList = json.optString("piclist");
            enrollment = json.getString("baoming");
            iconUrl = json.optString("appico");
            downloadUrl = json.getString("downurl");
            version = json.optString("appver");
            size = json.optString("appsize");
            summary = json.optString("summary");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
