/*
 * Holds device and app facts in static fields that every API subclass shares, turns them into
 * request parameters and a query string, and adapts HTTP JSON results into a three-method
 * listener. The constructor fills the statics from a Context. After that, currentQueryString
 * yields "?c=…&v=…&dev=android" as long as channel is non-empty and versionCode is positive. A
 * subclass instance therefore has to be constructed before its static request methods build URLs.
 * CallbackResponseHandler forwards raw JSON bodies, while JsonCallbackHandler first unwraps a
 * "data" member.
 */
package com.torvizo.wkremote.client.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torvizo.channel.ChannelUtil;
import com.torvizo.http.JsonCallback;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiBase {
    /**
     * These fields are static, so values filled by any subclass constructor are seen by all
     * subclasses. They stay null or 0 until a constructor or buildQueryString runs with a Context.
     */
    protected static String channel;
    protected static String phoneModel;
    protected static String deviceId;
    protected static String osVersion;
    /**
     * Set to -1 when the package lookup fails. Any value at or below 0 makes currentQueryString
     * return null.
     */
    protected static int versionCode;

    // The test channel talks to the test host; the system property "api.host" can name another host.
    public static String getApiHost() {
        String updateChannel = "update2".trim().toLowerCase();
        return updateChannel.equals("zhegequdaoshiceshi") ? "http://test.api.tvremote.example"
                : System.getProperty("api.host", "http://api.tvremote.example");
    }

    public ApiBase(Context context) {
        String queryString = currentQueryString();
        // Skips the refill when channel is already non-empty and versionCode is positive. With a
        // null context nothing is set.
        if (context != null && TextUtils.isEmpty(queryString)) {
            channel = ChannelUtil.getChannel(context);
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = pi.versionCode;
            } catch (Exception ex) {
                versionCode = -1;
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                try {
                    // A failure here is swallowed and leaves deviceId as it was, possibly null.
                    deviceId = tm.getDeviceId();
                } catch (Exception e) {}
            }
            phoneModel = Build.MODEL;
            osVersion = Build.VERSION.RELEASE;
        }
    }

    /**
     * Unlike currentQueryString, this refreshes channel and versionCode from the context when they
     * are unusable. It builds the string even if that refresh fails, so a failed lookup yields
     * "v=-1". It returns null only when the fields are unusable and context is null.
     */
    public static String buildQueryString(Context context) {
        String queryString;
        if (TextUtils.isEmpty(channel) || versionCode <= 0) {
            if (context != null) {
                channel = ChannelUtil.getChannel(context);
                try {
                    PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    versionCode = pi.versionCode;
                } catch (Exception ex) {
                    versionCode = -1;
                }
                queryString = "?c=" + ApiBase.channel
                        + "&v=" + ApiBase.versionCode
                        + "&dev=android";
            } else {
                queryString = null;
            }
        } else {
            queryString = "?c=" + channel + "&v=" + versionCode + "&dev=android";
        }

        return queryString;
    }

    /**
     * Uses the same c, v and dev keys as the query string, plus the device fields. It reads the
     * statics without filling them, so it reflects whatever the last constructor set.
     */
    protected static RequestParams buildRequestParams() {
        RequestParams result = new RequestParams();
        result.put("deviceid", deviceId);
        result.put("phonetype", phoneModel);
        result.put("osver", osVersion);
        result.put("c", channel);
        result.put("v", versionCode);
        result.put("dev", "android");

        return result;
    }

    /**
     * Example: channel "abc" and versionCode 12 give "?c=abc&v=12&dev=android". An empty channel,
     * or a versionCode of 0 or -1, gives null.
     */
    protected static String currentQueryString() {
        String queryString = !TextUtils.isEmpty(channel) && versionCode > 0 ? "?c=" + channel + "&v=" + versionCode + "&dev=android"
                : null;

        return queryString;
    }

    /**
     * Either adapter below calls one of these methods for each success or failure callback it
     * receives.
     */
    public interface ResponseListener {
        void onObject(JSONObject jsonobj);
        void onArray(JSONArray jsonarray);
        void onFailure(Throwable throwable);
    }

    /**
     * Adapts the async-http JsonHttpResponseHandler. Each success overload hands the parsed body
     * straight to the listener. Each failure overload passes only the Throwable, dropping status,
     * headers and any body. A null listener turns every callback into a no-op.
     */
    public static final class CallbackResponseHandler extends JsonHttpResponseHandler {
        private ResponseListener callback;
        public CallbackResponseHandler(ResponseListener callback) {
            super();
            this.callback = callback;
        }

        /**
         * Empty override, so progress events produce no listener call.
         */
        @Override
        public final void onProgress(int bytesWritten, int totalSize) {
        }

        @Override
        public final void onSuccess(int statusCode, Header[] headers, JSONObject json) {
            if (callback != null) {
                callback.onObject(json);
            }
        }

        @Override
        public final void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            if (callback != null) {
                callback.onArray(response);
            }
        }

        @Override
        public final void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonobj) {
            if (callback != null) {
                callback.onFailure(throwable);
            }
        }

        @Override
        public final void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray response) {
            if (callback != null) {
                callback.onFailure(error);
            }
        }

        @Override
        public final void onFailure(int statusCode, Header[] headers, String str, Throwable error) {
            if (callback != null) {
                callback.onFailure(error);
            }
        }
    }

    /**
     * Adapts JsonCallback for responses wrapped in an envelope: only the "data" member reaches the
     * listener, as an array or an object. A missing member, or a member of any other type such as
     * a string, becomes a "Json parse error" failure.
     */
    public static final class JsonCallbackHandler extends JsonCallback {
        private ResponseListener callback;

        public JsonCallbackHandler(ResponseListener callback2) {
            super();
            this.callback = callback2;
        }

        @Override
        public void onSuccess(JSONObject response) {
            if (this.callback != null) {
                try {
                    // get throws JSONException when "data" is absent, which lands in the catch
                    // below.
                    Object obj = response.get("data");
                    if ((obj instanceof JSONArray)) {
                        callback.onArray((JSONArray)obj);
                    } else if ((obj instanceof JSONObject)) {
                        callback.onObject((JSONObject)obj);
                    } else {
                        this.callback.onFailure(new Throwable("Json parse error"));
                    }
                } catch (JSONException e) {
                    this.callback.onFailure(new Throwable("Json parse error"));
                }
            }
        }

        @Override
        public void onFailure(String error) {
            if (this.callback != null) {
                // Wraps the string in a Throwable, so both adapters report failures through the
                // same listener method.
                this.callback.onFailure(new Throwable(error));
            }
        }
    }
}
