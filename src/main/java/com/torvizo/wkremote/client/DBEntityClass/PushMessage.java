/*
 * Stores a received push message as a Sugar ORM record. The four-argument constructor stamps the
 * creation time, converts the extra map to a JSON string and turns the boolean flag into one of
 * the two text constants kept in action.
 */
package com.torvizo.wkremote.client.DBEntityClass;

import com.orm.SugarRecord;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class PushMessage extends SugarRecord {

    public String title;
    public String content;
    public String extra;
    public String action;
    public long date;

    public static final String NESSAGE_READ = "yes";
    public static final String NESSAGE_NO_READ = "NO";

    @Override
    public String toString() {
        return "PushMessage{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", extra='" + extra + '\'' +
                ", action=" + action +
                '}';
    }

    /**
     * Sugar ORM uses this no-argument constructor when it loads rows back into objects.
     */
    public PushMessage() {
    }

    public PushMessage(String title, String content, Map<String, String> extra, boolean action) {
        this.title = title;
        this.content = content;
        this.extra = MapToJsonString(extra);
        // The time is taken when this object is built, in milliseconds since the epoch.
        this.date = System.currentTimeMillis();
        if (action) {
            this.action = NESSAGE_READ;
        } else {
            this.action = NESSAGE_NO_READ;
        }
    }

    private String MapToJsonString(Map<String, String> map) {
        JSONObject jsonObject = new JSONObject();
        String extra = "";
        // A null or empty map yields the empty string, not "{}". A JSONException on an entry is
        // printed, and the loop moves on to the next entry.
        if (map != null && map.size() > 0) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                try {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    jsonObject.put("key", key);
                    jsonObject.put("value", value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            extra = jsonObject.toString();
        }
        return extra;
    }

    /**
     * Small holder for a boolean read flag, kept apart from the action string stored in the
     * record.
     */
    public static final class ReadState {

        public boolean read;

        public ReadState(boolean state) {
            read = state;
        }
    }
}
