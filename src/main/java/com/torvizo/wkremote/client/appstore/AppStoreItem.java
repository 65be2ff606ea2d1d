/*
 * Holds one app-store entry and reads it from a JSON object whose field names come from the
 * server. The ad fields come from AdInfo, built from the same object. A flag records whether the
 * app is already on the device.
 */
package com.torvizo.wkremote.client.appstore;

import com.torvizo.wkremote.client.ad.AdInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppStoreItem extends AdInfo {
    public String appTitle;
    public String downloadUrl;
    public String iconUrl;
    public boolean installed;
    public String packageName;
    public String sizeText;
    public String summary;
    public String versionName;

    public AppStoreItem() {
        // The empty constructor leaves every field null so callers can fill them in by hand, as
        // the update list does.
        super("");
    }

    public AppStoreItem(JSONObject dataObject) {
        super(dataObject);
        try {
            // isNull is true both for a missing key and for JSON null, so either case stores an
            // empty string rather than null.
            this.appTitle = dataObject.isNull("apptitle") ? "" : dataObject.getString("apptitle");
            this.packageName = dataObject.isNull("baoming") ? "" : dataObject.getString("baoming");
            this.iconUrl = dataObject.isNull("appico") ? "" : dataObject.getString("appico");
            this.downloadUrl = dataObject.isNull("downurl") ? "" : dataObject.getString("downurl");
            this.versionName = dataObject.isNull("appver") ? "" : dataObject.getString("appver");
            this.sizeText = dataObject.isNull("appsize") ? "" : dataObject.getString("appsize");
            this.summary = dataObject.isNull("summary") ? "" : dataObject.getString("summary");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
