/*
 * Holds four values read from a JSON object. Missing keys give false, an empty string or 0 through
 * the opt getters.
 */
package com.torvizo.wkremote.client.changxian;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChangxianConfig {

    public boolean isChangxian;
    public String changxianName;
    public int umengUpdateStatus;
    public int umengDialogStatus;

    public ChangxianConfig() {}

    public ChangxianConfig(JSONObject json) {
        parseJson(json);
    }

    /**
     * Malformed text is swallowed, so the caller gets default fields (false, null, 0, 0) instead
     * of an exception.
     */
    public ChangxianConfig(String json) {
        try {
            parseJson(new JSONObject(json));
        } catch (JSONException ignored) {}
    }

    private void parseJson(JSONObject json) {
        isChangxian = json.optBoolean("is_changxian");
        changxianName = json.optString("changxian_name");

        umengUpdateStatus = json.optInt("umeng_update_status");
        umengDialogStatus = json.optInt("umeng_dialog_status");
    }
}
