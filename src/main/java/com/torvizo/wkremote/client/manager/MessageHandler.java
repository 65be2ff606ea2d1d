/*
 * Runs on the UdpClient handler's thread and handles the Messages that the receiver thread posts,
 * keyed by the packet operation code in message.what. Device, app, ready, memory-clean,
 * brightness, storage, input and download messages are re-posted as events on the EventBus
 * singleton. Text messages go to the message or status listener that UdpClient holds by weak
 * reference. Each known code returns true to mark the message consumed.
 */
package com.torvizo.wkremote.client.manager;

import android.os.Handler;
import android.os.Message;

import com.torvizo.diag.AppInfo;
import com.torvizo.wkremote.client.Util.CommonUtils;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.event.EventBus;
import com.torvizo.wkremote.client.event.model.BrightnessEvent;
import com.torvizo.wkremote.client.event.model.DownloadEvent;
import com.torvizo.wkremote.client.event.model.InputMessage;
import com.torvizo.wkremote.client.event.model.MemoryCleanEvent;
import com.torvizo.wkremote.client.event.model.ReadyEvent;
import com.torvizo.wkremote.client.tracker.EventTracker;

final class MessageHandler implements Handler.Callback {
    /**
     * The listener references are read from this client on every message, so a listener set or
     * replaced after construction is picked up on the next message.
     */
    final UdpClient owner;

    MessageHandler(UdpClient udpClient) {
        this.owner = udpClient;
    }

    @Override
    public final boolean handleMessage(Message message) {
        boolean rval = false;
        switch (message.what) {
            case 2080:
                // Send to observer
                DeviceInfo deviceInfo = (DeviceInfo) message.obj;
                // The receiver thread only sends 2080 with a non-null DeviceInfo, but the check
                // also covers Messages posted to the public handler from elsewhere.
                if (deviceInfo != null) {
                    EventBus.getInstance().post(deviceInfo);
                }
                rval = true;
                break;
            case 2087:
                // Send to observer
                UdpClient.MessageListener listener = CommonUtils.getReferent(this.owner.messageListener);
                // A packet with no payload arrives here with obj null and is dropped, as is any
                // message that arrives while no listener is available.
                if (message.obj != null && listener != null) {
                    listener.onMessage((String) message.obj);
                }
                rval = true;
                break;
            case 2096:
                // Send to observer
                deviceInfo = (DeviceInfo) message.obj;
                if (deviceInfo != null) {
                    EventBus.getInstance().post(deviceInfo);
                }
                rval = true;
                break;
            case 2098:
                // Send to observer
                deviceInfo = (DeviceInfo) message.obj;
                if (deviceInfo != null) {
                    EventBus.getInstance().post(deviceInfo);
                }
                rval = true;
                break;
            case 2099:
                // The receiver thread posts 2099 only with a parsed, non-null AppInfo from the
                // current device, and the app is tracked before the event is posted.
                AppInfo appInfo = (AppInfo) message.obj;
                EventTracker.getInstance().track(appInfo.packageName, appInfo.appName);
                EventBus.getInstance().post(appInfo);
                rval = true;
                break;
            case 2100:
                EventBus.getInstance().post(new ReadyEvent());
                rval = true;
                break;
            case 2101:
                // arg1 and arg2 are the packet's param1 and param2, forwarded unchanged by the
                // receiver.
                EventBus.getInstance().post(new MemoryCleanEvent(message.arg1, message.arg2));
                rval = true;
                break;
            case 2102:
                EventBus.getInstance().post(new BrightnessEvent(message.arg1, message.arg2));
                rval = true;
                break;
            case 2103:
                if (message.obj != null) {
                    // obj is the StorageInfo parsed by the receiver and is posted as-is, so
                    // subscribers receive the StorageInfo type itself.
                    EventBus.getInstance().post(message.obj);
                }
                rval = true;
                break;
            case 2104:
                InputMessage msg = new InputMessage();
                // Only param1 of the packet is carried, in arg1; the event is otherwise empty.
                msg.version = (message.arg1);
                EventBus.getInstance().post(msg);
                rval = true;
                break;
            case 2105:
                DownloadEvent event = (DownloadEvent) message.obj;
                EventBus.getInstance().post(event);
                rval = true;
                break;
            case 2113:
                // Send to observer
                UdpClient.StatusListener statusListener = CommonUtils.getReferent(this.owner.statusListener);
                if (message.obj != null && statusListener != null) {
                    statusListener.onStatus((String) message.obj);
                }
                rval = true;
                break;
        }

        // Unknown codes return false, so the Handler falls through to its own handleMessage.
        return rval;
    }
}
