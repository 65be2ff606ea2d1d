/*
 * Callback for JSON requests: a parsed object on success, or an error message on failure.
 */
package com.torvizo.http;

import org.json.JSONObject;

public abstract class JsonCallback {

    public abstract void onFailure(String error);

    public abstract void onSuccess(JSONObject response);

}
