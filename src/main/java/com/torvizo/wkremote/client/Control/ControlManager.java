/*
 * Keeps one active remote-control protocol for the chosen TV box and sends key and touch input to
 * it, with a default control that sends UDP commands until another protocol takes over.
 * detectProtocol picks the protocol in one of three ways: from the device's platform, from a cloud
 * lookup whose answer ProtocolCallback handles, or by trying each class in PROTOCOL_CLASSES in
 * turn on a background AsyncTask. The three task kinds share current, context, lookupTask,
 * detectTask and switchTask. Their onPostExecute callbacks run on the UI thread and replace
 * current. A lookup that succeeds is cached in the SharedPreferences file "preference" under a key
 * built from the model and host name. After each switch, checkKillProcess decides whether Home is
 * redirected.
 */
package com.torvizo.wkremote.client.control;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.torvizo.wkremote.client.Util.RemoteUrlBuilder;
import com.torvizo.wkremote.client.api.BoxApi;
import com.torvizo.wkremote.client.control.iqiyi.IqiyiControlImpl;
import com.torvizo.wkremote.client.event.AppUpdateSettings;
import com.torvizo.wkremote.client.net.request.OpenTask;
import com.torvizo.wkremote.client.event.app.AppListEvent;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.device.DeviceManager;
import com.torvizo.wkremote.client.manager.UdpClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ControlManager {

    static ControlManager instance = null;

    /**
     * Both probe tasks create each class in this order and keep the first one whose connect()
     * returns true, so an earlier entry wins when several boxes would accept more than one
     * protocol.
     */
    @SuppressWarnings("unchecked")
    public static final Class<? extends ControlBase>[] PROTOCOL_CLASSES =
            new Class[]{
                    YunControl.class,
                    LeshiControlImpl.class,
                    HisenControlImpl.class,
                    MiControlImpl.class,
                    KonkaControlImpl.class,
                    HaimeidiControlImpl.class,
                    HonorControlImpl.class,
                    BaiduControl.class,
                    TclControlImpl.class,
                    KuKaiControlImpl.class,
                    IqiyiControlImpl.class,
                    HaierControlImpl.class,
                    ChangHongControl.class
            };

    /**
     * This is the application context that detectProtocol stores. It stays null until the first
     * detection, and while it is null the lookup task and ProtocolCallback skip all preference
     * reads and writes.
     */
    public Context context;
    public DefaultControlImpl defaultControl;
    /**
     * All input goes to this control. It starts as defaultControl, and every path that replaces it
     * runs on the UI thread.
     */
    public ControlBase current;
    public int lastCode;
    public int pendingState;

    /**
     * checkKillProcess sets this to true and ProtocolSwitchTask.onPreExecute clears it. While it
     * is true, sendKey may redirect Home.
     */
    public boolean killPending;

    /**
     * This field is non-null while a probe without caching is running. detectProtocol starts no
     * second probe until onPostExecute clears it, even when the second request is for another
     * device.
     */
    public ProtocolProbeTask detectTask;
    /**
     * ProtocolCallback sets this field and cancels the previous lookup before starting a new one,
     * so only the newest lookup can switch the control.
     */
    ProtocolLookupTask lookupTask;
    /**
     * onPreExecute sets this field and onPostExecute clears it. startProtocol cancels it so that
     * an older switch cannot finish after a newer one.
     */
    private ProtocolSwitchTask switchTask;

    /**
     * The manager starts on the default control, so input goes out over UDP before any protocol is
     * detected.
     */
    private ControlManager() {
        this.killPending = false;
        this.defaultControl = new DefaultControlImpl();
        this.current = defaultControl;
    }

    /**
     * Creation is checked again under the class lock, so threads that race on the first call still
     * share a single instance.
     */
    public static ControlManager getInstance() {
        if (instance == null) {
            synchronized (ControlManager.class) {
                if (instance == null) {
                    instance = new ControlManager();
                }
            }
        }
        return instance;
    }

    /**
     * The outgoing control is disconnected before it is replaced, which releases its connection or
     * thread pool.
     */
    public void switchControl(ControlBase c) {
        if (current != null) {
            current.disconnect();
        }
        current = c;
    }

    /**
     * The lower-cased model plus host name of UdpClient's current device is compared with each
     * comma-separated entry of the remote config parameter, and an entry matches when it contains
     * that string. For example, model "ABC" with host "box1" gives "abcbox1", which the entry
     * "xabcbox1" matches. This method only sets the flag to true and never clears it.
     */
    public void checkKillProcess() {
        UdpClient client = UdpClient.getInstance();
        DeviceInfo info = client.getCurrentDevice();
        if (info != null && info.serverInfo != null) {
            String hosts = com.umeng.analytics.MobclickAgent.getConfigParams(context, "KILLPROCESS_DEVICES_MODELHOST");
            if (!TextUtils.isEmpty(hosts)) {
                for (String host : hosts.split(",")) {
                    String target = (info.serverInfo.model + info.serverInfo.hostName).toLowerCase();
                    if (host.toLowerCase().contains(target)) {
                        killPending = true;
                        return;
                    }
                }
            }
        }
    }

    public String getProtocolName() {
        return current != null ? current.getName() : "";
    }

    /**
     * Phone pixels per pixel of a 1280x720 TV picture, across; pendingState holds the phone's
     * screen width, which MainActivity2 stores when a device is chosen (0 before that).
     */
    public float ratioX() {
        // A phone 1080 pixels wide gives 1080 / 1280 = 0.84375.
        return pendingState / 1280F;
    }

    /**
     * The same down the screen; lastCode holds the phone's screen height.
     */
    public float ratioY() {
        // A phone 1920 pixels tall gives 1920 / 720 ≈ 2.67.
        return lastCode / 720F;
    }

    /**
     * Skips the switch when the requested class is already active and isBoundToAnotherBox returns
     * false. The old control is disconnected before the new one connects in the background.
     */
    public void startProtocol(final Class<? extends ControlBase> klass, DeviceInfo info) {
        if (current.getClass().equals(klass) && !current.isBoundToAnotherBox(info)) {
            return;
        }
        current.disconnect();
        try {
            // The class needs an accessible no-argument constructor. If it has none, the exception
            // is swallowed, no task starts and current is not replaced.
            ControlBase control = klass.newInstance();
            // Cancelling makes AsyncTask skip the older task's onPostExecute, so it cannot
            // overwrite the newer choice. cancel(true) also interrupts its connect().
            if (switchTask == null) {
                new ProtocolSwitchTask().execute(control);
            } else {
                switchTask.cancel(true);
                new ProtocolSwitchTask().execute(control);
            }
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * Picks the control for the device just chosen. A box found by the port scan (type 5) gets its
     * platform's class. A box whose helper reported its model asks the cloud, and ProtocolCallback
     * falls back to the choice cached for that model, or probes and caches. Any other box is probed
     * without caching. A control still bound to another box is dropped first.
     */
    public void detectProtocol(Context ctx, DeviceInfo info) {
        // The application context is stored so that it can outlive the Activity passed in.
        context = ctx.getApplicationContext();
        if (current.isBoundToAnotherBox(info)) {
            switchControl(defaultControl);
        }
        // Type 5 boxes connect through ProtocolSwitchTask with their platform's class and are not
        // probed.
        if (info.type == 5) {
            startProtocol(info.platform.probeClass, info);
        } else if (info.serverInfo != null) {
            BoxApi.getInstance(context);
            BoxApi.loadProtocol(info.serverInfo.model, info.serverInfo.hostName, new ProtocolCallback(this, info));
        } else if (detectTask == null) {
            detectTask = new ProtocolProbeTask(info);
            detectTask.execute();
        }
    }

    public void sendKey(int code) {
        // On flagged devices Home opens the Shafa launcher when it is installed
        if (code == KeyEvent.KEYCODE_HOME && killPending) {
            // If this list is null, or does not contain the launcher, Home falls through to the
            // normal path below.
            AppListEvent.Arrived eventApps = AppUpdateSettings.getInstance().produceAppList();
            boolean homeHandled = false;
            if (eventApps != null && eventApps.apps != null) {
                for (com.torvizo.wkremote.client.AppManager.AppLauncherFragment.AppItem app : eventApps.apps) {
                    if (app.packageName.equals("com.shafa.launcher")) {
                        OpenTask launchApp = new OpenTask();
                        // The open request is addressed to UdpClient's current device, while the
                        // normal path below checks DeviceManager's device.
                        launchApp.send(RemoteUrlBuilder.buildOpenAppUrl(UdpClient.getInstance().getCurrentDevice(), app.packageName));
                        homeHandled = true;
                        break;
                    }
                }
            }
            if (homeHandled) {
                return;
            }
        }
        // A key is forwarded only when a control exists and DeviceManager has a selected device.
        // Otherwise the key is dropped without notice.
        DeviceManager device = DeviceManager.getInstance();
        if (current != null && device.getCurrentDevice() != null) {
            current.sendKey(code);
        }
    }

    /**
     * x and y are passed to pressKey as its keyCode and button arguments. On older devices only x
     * is sent, and it is sent as a key code.
     */
    public void sendTouch(int x, int y) {
        DeviceInfo info = DeviceManager.getInstance().getCurrentDevice();
        if (current != null && info != null) {
            // Devices below version 111 only get a plain key event
            if (info.version >= 111) {
                current.pressKey(x, y);
            } else {
                current.sendKey(x);
            }
        }
    }

    /**
     * The model is lower-cased, then checked for a prefix from the first list and for a substring
     * from the second. For example, "LED42K" matches the prefix "led" and "New-Hisense" contains
     * "hisense". A null model throws NullPointerException.
     */
    public static boolean isExcludedModel(String model) {
        model = model.toLowerCase();
        String[] katches_all = {
                "led",
                "px",
                "ltdn"
        };
        for (String m : katches_all) {
            if (model.startsWith(m)) {
                return true;
            }
        }
        String[] katches = {
                "hisense",
                "ip508h",
                "vidaa",
                "k380",
                "k681",
                "k220"
        };
        for (String m : katches) {
            if (model.contains(m)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This returns true when the model contains "b-" followed by three digits, as in "xb-123y", or
     * contains "baidu". Both checks are case-sensitive. A null model throws inside the try and
     * gives false.
     */
    public static boolean isBaiduModel(String model) {
        boolean result = false;
        try {
            Pattern mPattern = Pattern.compile("b-([0-9]){3}");
            Matcher mMatcher = mPattern.matcher(model);
            result = mMatcher.find() || model.contains("baidu");
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * This maps a protocol name from the cloud lookup or the preference cache to its class. Any
     * other string, including "" and "unknown", gives null. A null argument throws
     * NullPointerException from the string switch.
     */
    public static Class<? extends ControlBase> classForProtocol(String protocol) {
        Class<? extends ControlBase> klass = null;
        switch (protocol) {
            case "ali":
                klass = YunControl.class;
                break;
            case "leshi":
                klass = LeshiControlImpl.class;
                break;
            case "haixin":
                klass = HisenControlImpl.class;
                break;
            case "xiaomi":
                klass = MiControlImpl.class;
                break;
            case "konka":
                klass = KonkaControlImpl.class;
                break;
            case "haimeidi":
                klass = HaimeidiControlImpl.class;
                break;
            case "honor":
                klass = HonorControlImpl.class;
                break;
            case "baidu":
                klass = BaiduControl.class;
                break;
            case "tcl":
                klass = TclControlImpl.class;
                break;
            case "iqiyi":
                klass = IqiyiControlImpl.class;
                break;
            case "changhong":
                klass = ChangHongControl.class;
                break;
            case "haier":
                klass = HaierControlImpl.class;
                break;
            case "kukai":
                klass = KuKaiControlImpl.class;
                break;
        }
        return klass;
    }

    /**
     * This probe runs for devices that have no server info, and its result is never cached.
     */
    public final class ProtocolProbeTask extends AsyncTask<Object, Void, ControlBase> {
        private DeviceInfo device;

        public ProtocolProbeTask(DeviceInfo deviceInfo) {
            device = deviceInfo;
        }

        /**
         * The method tries classes in PROTOCOL_CLASSES order. A control whose connect() returns
         * false is disconnected before the next class is tried, and an exception while creating or
         * connecting moves on to the next class. It returns null when no class connects.
         */
        private ControlBase probeProtocol() {
            for (Class<? extends ControlBase> protocol : PROTOCOL_CLASSES) {
                try {
                    ControlBase control = protocol.newInstance();
                    if (control.connect()) {
                        return control;
                    } else {
                        control.disconnect();
                    }
                } catch (Exception ignored) {
                }
            }
            return null;
        }

        @Override
        protected final ControlBase doInBackground(Object... objs) {
            return probeProtocol();
        }

        /**
         * Keeps the current control when it is of the same class and reports isBoundToAnotherBox
         * false; otherwise it adopts the probed result.
         */
        @Override
        protected final void onPostExecute(ControlBase result) {
            if (result != null) {
                if (current.getClass().isInstance(result)
                        && !current.isBoundToAnotherBox(device)) {
                    // no-op
                } else {
                    current.disconnect();
                    current = result;
                }
            }
            // The field is cleared on every completion, including when no class connected, so a
            // later detectProtocol can start a new probe.
            detectTask = null;
        }
    }

    /**
     * This probe runs when the cloud has no protocol for a model. A success is cached under the
     * device_protocol key, so later lookups start that class directly. A completed failure sets
     * the unformat_device_protocol flag, which stops ProtocolCallback from probing that model
     * again.
     */
    final class ProtocolLookupTask extends AsyncTask<Object, Void, Boolean> {

        /**
         * This holds the last instance created by probe(), which onPostExecute reads. After a loop
         * in which nothing connected, it holds the last class that was tried.
         */
        private ControlBase probedControl;
        private DeviceInfo device;

        public ProtocolLookupTask(DeviceInfo deviceInfo) {
            device = deviceInfo;
        }

        @Override
        protected final Boolean doInBackground(Object... objs) {
            return probe();
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            // The probed instance is mapped back to the name that classForProtocol accepts, so the
            // cached value leads to the same class next time.
            if (result && context != null) {
                String protocol = null;
                if (YunControl.class.isInstance(probedControl)) {
                    protocol = "ali";
                } else if (LeshiControlImpl.class.isInstance(probedControl)) {
                    protocol = "leshi";
                } else if (HisenControlImpl.class.isInstance(probedControl)) {
                    protocol = "haixin";
                } else if (MiControlImpl.class.isInstance(probedControl)) {
                    protocol = "xiaomi";
                } else if (KonkaControlImpl.class.isInstance(probedControl)) {
                    protocol = "konka";
                } else if (TclControlImpl.class.isInstance(probedControl)) {
                    protocol = "tcl";
                } else if (HaimeidiControlImpl.class.isInstance(probedControl)) {
                    protocol = "haimeidi";
                } else if (HonorControlImpl.class.isInstance(probedControl)) {
                    protocol = "honor";
                } else if (ChangHongControl.class.isInstance(probedControl)) {
                    protocol = "changhong";
                } else if (HaierControlImpl.class.isInstance(probedControl)) {
                    protocol = "haier";
                } else if (BaiduControl.class.isInstance(probedControl)) {
                    protocol = "baidu";
                } else if (IqiyiControlImpl.class.isInstance(probedControl)) {
                    protocol = "iqiyi";
                } else if (KuKaiControlImpl.class.isInstance(probedControl)) {
                    protocol = "kukai";
                }

                if (!TextUtils.isEmpty(protocol)) {
                    if (device != null && device.serverInfo != null) {
                        // For example, model "M1" and host "box" give the key
                        // "device_protocol=M1,box".
                        String deviceKey = String.format("device_protocol=%s,%s", device.serverInfo.model, device.serverInfo.hostName);
                        context.getSharedPreferences("preference", Activity.MODE_PRIVATE)
                                .edit().putString(deviceKey, protocol).apply();
                    }

                    // switchControl disconnects the previous control. The probed control is
                    // already connected.
                    ControlManager.this.switchControl(probedControl);
                }
            } else {
                if (probedControl != null) {
                    probedControl.disconnect();
                }
                if (context != null && !isCancelled()) {
                    if (device != null && device.serverInfo != null) {
                        String deviceKey = String.format("unformat_device_protocol=%s,%s", device.serverInfo.model, device.serverInfo.hostName);
                        context.getSharedPreferences("preference", Activity.MODE_PRIVATE)
                                .edit().putBoolean(deviceKey, true).apply();
                    }
                }
            }
        }

        /**
         * The loop stops at the first class whose connect() returns true, and it checks for
         * cancellation before each class and again before connecting. InstantiationException ends
         * the whole probe with false, while IllegalAccessException moves on to the next class.
         */
        private Boolean probe() {
            Boolean result = false;
            for (Class<? extends ControlBase> klass : PROTOCOL_CLASSES) {
                if (isCancelled()) break;
                result = false;
                try {
                    probedControl = klass.newInstance();
                    if (!isCancelled() && probedControl.connect()) {
                        result = true;
                        break;
                    }
                } catch (InstantiationException e) {
                    e.printStackTrace();
                    return false;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }

    /**
     * This task connects one chosen control in the background, then on the UI thread either makes
     * it current or falls back to the default control.
     */
    private final class ProtocolSwitchTask extends AsyncTask<ControlBase, Void, Boolean> {

        private ControlBase control = null;

        @Override
        protected final Boolean doInBackground(ControlBase... controls) {
            control = controls[0];
            return control.connect();
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            DeviceInfo device = UdpClient.getInstance().getCurrentDevice();
            // result is the value returned by connect(). On failure the default control takes
            // over, and analytics records the outcome only for devices of type 1.
            if (!result) {
                ControlManager.this.switchControl(defaultControl);
                if (context != null && device != null && device.type == 1
                        && defaultControl != null) {
                    com.umeng.analytics.MobclickAgent.onEvent(context, "CHANGE_PROTOCOL_BY_SELECT_FAIL", defaultControl.getName());
                }
            } else {
                // The control is assigned without switchControl because startProtocol already
                // disconnected the previous control.
                current = control;
                if (context != null && device != null && device.type == 1
                        && control != null) {
                    com.umeng.analytics.MobclickAgent.onEvent(context, "CHANGE_PROTOCOL_BY_SELECT_SUCCESS", control.getName());
                }
            }
            // killPending is recomputed for the current device after every switch, whether it
            // succeeded or failed.
            checkKillProcess();
            switchTask = null;
        }

        @Override
        protected final void onPreExecute() {
            // The task registers itself before the background work starts, so a later
            // startProtocol can cancel it. killPending is reset so that checkKillProcess decides
            // it again.
            switchTask = this;
            killPending = false;
        }
    }

}
