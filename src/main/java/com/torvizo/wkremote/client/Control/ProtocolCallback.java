/*
 * Handles the cloud's answer to ControlManager's protocol lookup for one device. A status of "0"
 * with a named protocol is cached under device_protocol=model,host and, when classForProtocol
 * knows the name, started through startProtocol. An "unknown" or empty protocol, a non-zero
 * status, a JSON error and a request failure all fall back to the name cached for that model. When
 * the cached name maps to no class, any running lookup probe is cancelled and a new
 * ProtocolLookupTask starts, unless the model carries the flag left by an earlier failed probe.
 */
package com.torvizo.wkremote.client.control;

import android.app.Activity;
import android.text.TextUtils;

import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.api.ApiBase.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.Logs;

public final class ProtocolCallback implements ResponseListener {

    final ControlManager manager;
    final DeviceInfo device;

    public ProtocolCallback(ControlManager mgr, DeviceInfo info) {
        manager = mgr;
        device = info;
    }

    @Override
    public final void onObject(JSONObject result) {
        try {
            String status = result.optString("status");
            // optString turns a numeric 0 into "0", so both a string and a number match here.
            if ("0".equals(status)) {
                // getJSONObject throws JSONException when data is missing or is not an object,
                // which leads to the cached fallback in the catch block.
                JSONObject data = result.getJSONObject("data");
                String protocol = data.optString("protocol");
                if ("unknown".equals(protocol) || TextUtils.isEmpty(protocol)) {
                    // Fall back to the cached protocol, else probe all protocols
                    boolean flag = false;
                    // While context is null or the device has no server info, the answer is
                    // dropped and current stays unchanged.
                    if (manager.context != null && device.serverInfo != null) {
                        String deviceKey = String.format("device_protocol=%s,%s", device.serverInfo.model, device.serverInfo.hostName);
                        String savedProtocol = manager.context.getSharedPreferences("preference", Activity.MODE_PRIVATE)
                                .getString(deviceKey, "");
                        Class<? extends ControlBase> klass = ControlManager.classForProtocol(savedProtocol);
                        // classForProtocol returns null for any name it does not know, so a stale
                        // or unknown cached name also leads to probing.
                        if ("unknown".equals(savedProtocol) || TextUtils.isEmpty(savedProtocol) || klass == null) {
                            // Cancelling first keeps only one lookup probe running. AsyncTask
                            // skips onPostExecute for the cancelled task, so that task records no
                            // failure flag.
                            if (manager.lookupTask != null) {
                                manager.lookupTask.cancel(true);
                            }

                            if (device != null && device.serverInfo != null) {
                                String unformatKey = String.format("unformat_device_protocol=%s,%s", device.serverInfo.model, device.serverInfo.hostName);
                                // A ProtocolLookupTask sets this flag when it finishes without any
                                // class connecting. While the flag is set, no probe starts and
                                // current is left unchanged.
                                flag = manager.context != null && manager.context.getSharedPreferences("preference", Activity.MODE_PRIVATE).getBoolean(unformatKey, false);
                            }

                            if (!flag) {
                                manager.lookupTask = manager.new ProtocolLookupTask(this.device);
                                manager.lookupTask.execute();
                            }
                        } else {
                            manager.startProtocol(klass, this.device);
                        }
                    }
                    return;
                }

                // The server's protocol is cached even if classForProtocol does not recognise it.
                if (manager.context != null && device.serverInfo != null) {
                    String deviceKey = String.format("device_protocol=%s,%s", device.serverInfo.model, device.serverInfo.hostName);
                    manager.context.getSharedPreferences("preference", Activity.MODE_PRIVATE)
                            .edit().putString(deviceKey, protocol).apply();
                }
                // For example, "xiaomi" starts MiControlImpl, while a name with no class leaves
                // current as it is.
                Class<? extends ControlBase> klass = ControlManager.classForProtocol(protocol);
                if (klass != null) {
                    manager.startProtocol(klass, this.device);
                }
            } else {
                // A non-zero status takes the same cached-name fallback as a transport failure.
                onFailure(null);
            }
        } catch (JSONException e) {
            // This is the same cached-name fallback as in onObject, reached when data is absent or
            // is not an object.
            boolean flag = false;
            if (manager.context != null && device.serverInfo != null) {
                String deviceKey = String.format("device_protocol=%s,%s", device.serverInfo.model, device.serverInfo.hostName);
                String savedProtocol = manager.context.getSharedPreferences("preference", Activity.MODE_PRIVATE)
                        .getString(deviceKey, "");
                Class<? extends ControlBase> klass = ControlManager.classForProtocol(savedProtocol);
                if ("unknown".equals(savedProtocol) || TextUtils.isEmpty(savedProtocol) || klass == null) {
                    if (manager.lookupTask != null) {
                        manager.lookupTask.cancel(true);
                    }

                    if (device != null && device.serverInfo != null) {
                        String unformatKey = String.format("unformat_device_protocol=%s,%s", device.serverInfo.model, device.serverInfo.hostName);
                        flag = manager.context != null && manager.context.getSharedPreferences("preference", Activity.MODE_PRIVATE).getBoolean(unformatKey, false);
                    }

                    if (!flag) {
                        manager.lookupTask = manager.new ProtocolLookupTask(this.device);
                        manager.lookupTask.execute();
                    }
                } else {
                    manager.startProtocol(klass, this.device);
                }
            }
            Logs.log("online protocol error with JSONException");
        }
    }

    @Override
    public final void onArray(JSONArray result) {
    }

    @Override
    public final void onFailure(Throwable throwable) {
        boolean flag = false;
        // Without a context or server info the failure is dropped and current stays unchanged.
        if (manager.context != null && device.serverInfo != null) {
            String deviceKey = String.format("device_protocol=%s,%s", device.serverInfo.model, device.serverInfo.hostName);
            String savedProtocol = manager.context.getSharedPreferences("preference", Activity.MODE_PRIVATE)
                    .getString(deviceKey, "");
            Class<? extends ControlBase> klass = ControlManager.classForProtocol(savedProtocol);
            if ("unknown".equals(savedProtocol) || TextUtils.isEmpty(savedProtocol) || klass == null) {
                if (manager.lookupTask != null) {
                    manager.lookupTask.cancel(true);
                }

                if (device != null && device.serverInfo != null) {
                    String unformatKey = String.format("unformat_device_protocol=%s,%s", device.serverInfo.model, device.serverInfo.hostName);
                    flag = manager.context != null && manager.context.getSharedPreferences("preference", Activity.MODE_PRIVATE).getBoolean(unformatKey, false);
                }

                if (!flag) {
                    manager.lookupTask = manager.new ProtocolLookupTask(this.device);
                    manager.lookupTask.execute();
                }
            } else {
                manager.startProtocol(klass, this.device);
            }
        }
    }
}
