/*
 * Checks whether the selected device meets a required version. Only when the cached version is too
 * low does it fetch the device's version over HTTP and decide again. checkWithDialog and
 * checkWithResources show a confirm dialog for an outdated device and hand its buttons to
 * UpdateDialogListener, while checkQuietly only reports the result. The singleton keeps the
 * running check's Context, FragmentManager and texts in fields that the inner handlers read. The
 * checking flag blocks a second request until a reply or failure clears it.
 */
package com.torvizo.wkremote.client.api;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.torvizo.http.CachedHttpClient;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.RemoteUrlBuilder;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;
import com.torvizo.wkremote.client.widget.ConfirmDialog;

import org.apache.http.Header;

/**
 * 版本检测器
 *
 */
public class VersionChecker {

    /**
     * Receives true only when the fetched version is below the requirement. It receives false when
     * the cached version already suffices, the reply does not parse or the stored Context is gone.
     * It is not called on request failure, an empty reply, a missing device or while another check
     * is running.
     */
    public interface VersionCheckCallback {
        public void onResult(boolean needUpdate);
    }

    /**
     * Parses the reply body as an integer version, stores it on the current device and compares it
     * again with requiredVersion.
     */
    public final class VersionResponseHandler extends TextHttpResponseHandler {
        public VersionCheckCallback callback;

        public VersionResponseHandler(VersionCheckCallback callback) {
            super();
            this.callback = callback;
        }

        @Override
        public final void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
            // Clearing the flag lets the next check start; the stored Context stays set and no
            // callback is made.
            checking = false;
        }

        @Override
        public final void onSuccess(int statusCode, Header[] headers, String response) {
            checking = false;
            // A null context means reset ran after the check began, so nothing is shown and false
            // is reported.
            if (context != null) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        int newVersion = Integer.parseInt(response);
                        UdpClient client = UdpClient.getInstance();
                        DeviceInfo device = client.getCurrentDevice();
                        if (device != null) {
                            // Caching the fetched version lets later checks skip the request once
                            // the device is new enough, for example a cached 5 against a
                            // requirement of 4.
                            device.version = newVersion;

                            boolean outdatedAfterCheck = isOutdated(newVersion, requiredVersion);
                            if (outdatedAfterCheck) {
                                if (context != null && fragmentManager != null) {
                                    Resources resources = context.getResources();
                                    try {
                                        ConfirmDialog dialog = ConfirmDialog.newInstance(
                                                resources.getString(R.string.livetv_server_outdated),
                                                message, resources.getString(R.string.txt_yes),
                                                resources.getString(R.string.txt_no)
                                        );
                                        // The listener gets this checker so its buttons can read
                                        // context and toastText and call reset, which keeps the
                                        // stored state set while the dialog is open.
                                        dialog.listener = new UpdateDialogListener(VersionChecker.this, dialog);
                                        dialog.show(fragmentManager, "promptdialog");
                                    } catch (Exception e) {
                                        // If building or showing the dialog throws, the state is
                                        // cleared at once, yet the callback below still reports
                                        // true.
                                        reset();
                                    }
                                }

                                if (callback != null) {
                                    callback.onResult(true);
                                }
                            } else {
                                reset();
                                if (callback != null) {
                                    callback.onResult(false);
                                }
                            }
                        }
                    } catch (Exception e) {
                        reset();
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                }
            } else {
                if (callback != null) {
                    callback.onResult(false);
                }
                reset();
            }
        }
    }

    /**
     * 无提示版本检测
     *
     */
    public final class VersionHandlerNoPrompt extends TextHttpResponseHandler {
        public VersionCheckCallback callback;

        public VersionHandlerNoPrompt(VersionCheckCallback callback) {
            super();
            this.callback = callback;
        }

        @Override
        public final void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
            checking = false;
        }

        @Override
        public final void onSuccess(int statusCode, Header[] headers, String response) {
            checking = false;
            if (context != null) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        int newVersion = Integer.parseInt(response);
                        UdpClient client = UdpClient.getInstance();
                        DeviceInfo device = client.getCurrentDevice();

                        if (device != null) {
                            device.version = newVersion;

                            boolean outdatedAfterCheck = isOutdated(newVersion, requiredVersion);
                            // An outdated result only reaches the callback: no dialog is shown and
                            // reset is not called, so the stored Context remains until a later
                            // reset.
                            if (outdatedAfterCheck) {
                                if (callback != null) {
                                    callback.onResult(true);
                                }
                            } else {
                                reset();
                                if (callback != null) {
                                    callback.onResult(false);
                                }
                            }
                        }
                    } catch (Exception e) {
                        reset();
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                }
            } else {
                if (callback != null) {
                    callback.onResult(false);
                }
                reset();
            }
        }
    }
    /**
     * Holds the threshold of the latest check that started; the handlers compare the fetched
     * version with it.
     */
    private int requiredVersion;
    private String message;
    String toastText;
    Context context;
    private FragmentManager fragmentManager;
    private static VersionChecker instance;
    /**
     * Set when a request is sent and cleared in onSuccess or onFailure. While it is set, new
     * checks on an outdated device return without a callback.
     */
    private boolean checking = false;

    public static VersionChecker getInstance() {
        if (instance == null) {
            synchronized (VersionChecker.class) {
                if (instance == null) {
                    instance = new VersionChecker();
                }
            }
        }
        return instance;
    }

    private VersionChecker() {
    }

    /**
     * Resolves the message and toast resource ids with the given Context before delegating.
     */
    public final void checkWithResources(Context context, int requiredVersion, FragmentManager fm, int messageRes, int toastRes, VersionCheckCallback callback) {
        checkWithDialog(context, requiredVersion, fm, context.getString(messageRes), context.getString(toastRes), callback);
    }

    public final void checkWithDialog(Context context, int requiredVersion, FragmentManager fm, String message, String toast, VersionCheckCallback callback) {
        UdpClient client = UdpClient.getInstance();
        DeviceInfo device = client.getCurrentDevice();
        if (device != null) {
            // The cached device version is tested first, and a request is made only when it is
            // below the requirement. For example, a cached 3 with a requirement of 5 triggers a
            // fetch, while a cached 5 reports false at once.
            boolean versionOutdated = isOutdated(device.version, requiredVersion);
            if (versionOutdated) {
                if (!checking) {
                    // These fields are written before the request so the handler, which runs
                    // later, reads this check's values.
                    this.context = context;
                    this.requiredVersion = requiredVersion;
                    this.fragmentManager = fm;
                    this.message = message;
                    this.toastText = toast;
                    checking = true;
                    String versionUrl = RemoteUrlBuilder.buildVersionUrl(device);
                    if (!TextUtils.isEmpty(versionUrl)) {
                        CachedHttpClient.getInstance().get(versionUrl, null, new VersionResponseHandler(callback));
                    }
                }
            } else {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        }
    }

    public final void checkQuietly(Context context, int requiredVersion, VersionCheckCallback callback) {
        UdpClient client = UdpClient.getInstance();
        DeviceInfo device = client.getCurrentDevice();
        if (device != null) {
            boolean versionOutdated = isOutdated(device.version, requiredVersion);
            if (versionOutdated) {
                if (!checking) {
                    this.context = context;
                    this.requiredVersion = requiredVersion;
                    checking = true;
                    String versionUrl = RemoteUrlBuilder.buildVersionUrl(device);
                    if (!TextUtils.isEmpty(versionUrl)) {
                        CachedHttpClient.getInstance().get(versionUrl, null, new VersionHandlerNoPrompt(callback));
                    }
                }
            } else {
                callback.onResult(false);
            }
        }
    }

    /**
     * A strict less-than, so equal versions count as current: 4 against 4 is false.
     */
    private static boolean isOutdated(int version, int requiredVersion) {
        return version < requiredVersion;
    }

    /**
     * Runs after a dialog is answered or a check ends without one, so the singleton does not keep
     * holding the Context and FragmentManager.
     */
    final void reset() {
        // 清空保存的 context 与 fragmentManager
        context = null;
        fragmentManager = null;
    }
}
