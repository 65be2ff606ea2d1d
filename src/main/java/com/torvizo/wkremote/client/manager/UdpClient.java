/*
 * Sends and receives a small UDP protocol over one shared DatagramSocket. getInstance lazily
 * creates the singleton and calls openSocket on every call; the first successful bind starts a
 * ReceiverThread. That thread parses each datagram into a Packet and posts a Message to handler,
 * where MessageHandler turns it into EventBus events or listener calls. Outgoing Packets from
 * connect, the send methods and the Hello, Ping and Notify tasks pass through sendPacket to a
 * SenderTask, which encodes a 24-byte header plus payload, sends it and returns the Packet to
 * Packet's shared pool. The current device held by DeviceManager decides where commands go and
 * which inbound operations are accepted.
 */
package com.torvizo.wkremote.client.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.torvizo.diag.AppInfo;
import com.torvizo.diag.Packet;
import com.torvizo.diag.StorageInfo;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.device.DeviceInfoFactory;
import com.torvizo.wkremote.client.device.DeviceManager;
import com.torvizo.wkremote.client.event.model.DownloadEvent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class UdpClient {

    /**
     * The remote command port. It is public and mutable, so a change only affects packets created
     * afterwards.
     */
    public static int commandPort = 12305;
    public static int notifyPort = 12303;

    /**
     * Assigned once, inside the class lock in getInstance.
     */
    static UdpClient instance = null;

    /**
     * Bound by openSocket and shared by ReceiverThread, which receives on it, and SenderTask,
     * which sends on it. It stays null if both bind attempts fail, and then no receiver is
     * started.
     */
    private DatagramSocket socket;

    /**
     * Weak references, so registering a listener here does not keep it alive; MessageHandler
     * dereferences them for each text message.
     */
    public WeakReference<StatusListener> statusListener;
    public WeakReference<MessageListener> messageListener;

    /**
     * 0 means the version has not been read yet, and getVersionCode retries the lookup while it
     * stays 0.
     */
    private int cachedVersionCode = 0;

    public UdpClient() {

    }

    /**
     * Double-checked creation of the singleton. Every call also goes through openSocket, so a
     * socket that failed to bind is retried on the next call.
     */
    public static UdpClient getInstance() {
        if (instance == null) {
            synchronized (UdpClient.class) {
                if (instance == null) {
                    instance = new UdpClient();
                }
            }
        }
        return instance.openSocket();
    }

    private UdpClient openSocket() {
        // Binding only happens while no socket exists, so repeated calls start at most one
        // ReceiverThread per socket.
        if (this.socket == null) {
            // Try the fixed local port first.
            try {
                this.socket = new DatagramSocket(12819);
            } catch (SocketException e) {
            }

            if (this.socket == null) {
                // If there is any problem to use a static port (e.g., port conflicts),
                // use a random number.
                try {
                    // The no-argument constructor binds to an ephemeral port chosen by the system;
                    // if this also fails, the socket stays null.
                    this.socket = new DatagramSocket();
                } catch (SocketException e) {
                }
            }

            if (this.socket != null) {
                // The receiver starts only after a bind succeeds, because it calls socket.receive
                // directly.
                new ReceiverThread().start();
            }
        }

        return this;
    }

    private final class ReceiverThread extends Thread {
        /**
         * One 1024-byte buffer is reused for every datagram; DatagramPacket truncates larger
         * datagrams to its length.
         */
        byte[] buffer = new byte[1024];
        boolean running = true;

        @Override
        public final void run() {
            DatagramPacket data = new DatagramPacket(buffer, buffer.length);
            Message message = null;
            while (running) {
                // An IOException from receive or parsing is swallowed, dropping only this
                // datagram; the loop then blocks on the next receive.
                try {
                    socket.receive(data);

                    byte[] bytes = data.getData();
                    // The whole buffer is passed along with the sender's address and port, and a
                    // null result skips the datagram.
                    Packet packet = Packet.parse(data.getAddress(), data.getPort(), bytes);
                    if (packet != null) {
                        // Common messages
                        packet.toString();
                        InetAddress remote = packet.address;
                        if (remote != null) {
                            DeviceInfo deviceInfo;
                            // First stage: operations accepted from any sender.
                            switch (packet.operation) {
                                case 2080:
                                    // Check then send to observer.
                                    message = Message.obtain(handler, 2080);
                                    // When DeviceInfoFactory yields null, the obtained Message is
                                    // never sent.
                                    deviceInfo =
                                            DeviceInfoFactory.fromPacket(packet);
                                    if (deviceInfo != null) {
                                        message.obj = deviceInfo;
                                        handler.sendMessage(message);
                                    }
                                    break;
                                case 2087:
                                    message = Message.obtain(handler, 2087);
                                    // An empty payload is posted with obj null, which
                                    // MessageHandler then drops.
                                    if (packet.dataLength > 0) {
                                        String str = new String(packet.data, Charset.forName("UTF-8"));
                                        message.obj = str;
                                    } else {
                                        message.obj = null;
                                    }
                                    handler.sendMessage(message);
                                    break;
                                case 2096:
                                    // Device notify, send to observer
                                    message = Message.obtain();
                                    message.what = 2096;
                                    // The DeviceInfo is built from the sender's address, not from
                                    // the payload.
                                    deviceInfo = packet.address == null ? null
                                            : DeviceInfo.create(packet.address);
                                    if (packet.address != null) {
                                        deviceInfo.port = packet.param1;
                                        deviceInfo.type = 4;
                                        // The version defaults to 30 unless the upper 16 bits of
                                        // param2 equal 1321, in which case it is the low 8 bits.
                                        // For example, param2 0x0529002A gives 42, while param2 5
                                        // gives 30.
                                        int charm = 30;
                                        if ((packet.param2 >> 16) == 1321) {
                                            charm = packet.param2 & 0xff;
                                        }
                                        deviceInfo.version = charm;
                                        if (packet.dataLength > 0) {
                                            String str = new String(packet.data, Charset.forName("UTF-8"));
                                            deviceInfo.name = str;
                                        }
                                    }
                                    if (deviceInfo != null) {
                                        message.obj = deviceInfo;
                                        handler.sendMessage(message);
                                    }
                                    break;
                                case 2098:
                                    // Send to observer.
                                    message = Message.obtain(handler, 2098);
                                    deviceInfo =
                                            DeviceInfoFactory.fromPacket(packet);
                                    if (deviceInfo != null) {
                                        message.obj = deviceInfo;
                                        handler.sendMessage(message);
                                    }
                                    break;
                                case 2113:
                                    message = Message.obtain(handler, 2113);
                                    if (packet.dataLength > 0) {
                                        String str = new String(packet.data, Charset.forName("UTF-8"));
                                        message.obj = str;
                                    } else {
                                        message.obj = null;
                                    }
                                    handler.sendMessage(message);
                                    break;
                            }

                            // The following messages are only accepted from the current device.
                            DeviceInfo selected =
                                    DeviceManager.getInstance().getCurrentDevice();
                            // Second stage: it runs for every parsed packet, including those
                            // handled above, but only acts when the sender's address equals the
                            // current device's address. With no current device, these operations
                            // are dropped.
                            if (selected != null) {
                                if (remote.equals(selected.address)) {
                                    switch (packet.operation) {
                                        case 2100:
                                            handler.sendEmptyMessage(2100);
                                            break;
                                        case 2099:
                                            AppInfo appInfo = null;
                                            try {
                                                // A truncated payload throws
                                                // BufferUnderflowException, which is treated as no
                                                // AppInfo, so the packet is ignored.
                                                appInfo = AppInfo.parse(packet.data);
                                            } catch (BufferUnderflowException ex) {
                                            }
                                            if (appInfo != null) {
                                                message = Message.obtain(handler, 2099,
                                                        0, 0, appInfo);
                                                handler.sendMessage(message);
                                            }
                                            break;
                                        case 2101:
                                            // param1 and param2 travel as arg1 and arg2.
                                            message = Message.obtain(handler, 2101,
                                                    packet.param1, packet.param2);
                                            handler.sendMessage(message);
                                            break;
                                        case 2102:
                                            message = Message.obtain(handler, 2102,
                                                    packet.param1, packet.param2);
                                            handler.sendMessage(message);
                                            break;
                                        case 2103:
                                            StorageInfo storage =
                                                    StorageInfo.parse(packet.data);
                                            // A payload that does not parse yields null, and
                                            // nothing is posted.
                                            if (storage != null) {
                                                message = Message.obtain(handler,
                                                        2103, 0, 0, storage);
                                                handler.sendMessage(message);
                                            }
                                            break;
                                        case 2104:
                                            message = new Message();
                                            message.what = 2104;
                                            // Only param1 is forwarded.
                                            message.arg1 = packet.param1;
                                            handler.sendMessage(message);
                                            break;
                                        case 2105:
                                            int percent = packet.param1;
                                            // The whole data array is decoded with the platform
                                            // default charset, unlike the UTF-8 decoding in the
                                            // first stage. param1 supplies the percentage.
                                            String fileName = new String(packet.data, 0, packet.data.length);
                                            DownloadEvent event = new DownloadEvent(fileName, percent);
                                            message = Message.obtain(handler, 2105, event);
                                            handler.sendMessage(message);
                                    }
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * A new AsyncTask is created for each packet.
     */
    private final class SenderTask extends AsyncTask<Packet, Integer, Void> {
        @Override
        protected final Void doInBackground(Packet... packets) {
            return transmit(packets);
        }

        private Void transmit(Packet... packets) {
            // Only the first argument is used, and sendPacket always passes exactly one.
            Packet packet = packets[0];
            // Fixed 24-byte header followed by the payload.
            ByteBuffer bb = ByteBuffer.allocate(24 + packet.dataLength);
            // The header is six ints, big-endian by ByteBuffer default: two fixed constants, then
            // operation, param1, param2 and dataLength. For example, a 4-byte payload gives a
            // 28-byte datagram.
            bb.putInt(47123);
            bb.putInt(20120222);
            bb.putInt(packet.operation);
            bb.putInt(packet.param1);
            bb.putInt(packet.param2);
            bb.putInt(packet.dataLength);
            if (packet.dataLength > 0) {
                // Only the first dataLength bytes of data are copied.
                bb.put(packet.data, 0, packet.dataLength);
            }
            byte[] bytes = bb.array();
            DatagramPacket data = new DatagramPacket(bytes, bytes.length, packet.address, packet.port);
            packet.toString();
            try {
                // A failed send is ignored, and the packet is still recycled below.
                socket.send(data);
            } catch (Exception ex) {
            }

            // Reset the packet and return it to the shared pool.
            packet.address = null;
            // Because the fields are cleared here, a caller must not read or reuse a Packet after
            // passing it to sendPacket.
            packet.port = 0;
            packet.operation = 0;
            packet.param1 = 0;
            packet.param2 = 0;
            packet.dataLength = 0;
            synchronized (Packet.poolLock) {
                // The pool is capped at 50 entries; packets beyond that are left for garbage
                // collection.
                if (Packet.poolSize < 50) {
                    // The packet is pushed onto the head of the singly linked pool under poolLock.
                    packet.nextInPool = Packet.pool;
                    Packet.pool = packet;
                    Packet.poolSize++;
                }
            }

            return null;
        }
    }

    public static void setCurrentDevice(DeviceInfo deviceInfo) {
        DeviceManager.getInstance().setCurrentDevice(deviceInfo);
    }

    public static DeviceInfo getCurrentDevice() {
        return DeviceManager.getInstance().getCurrentDevice();
    }

    /**
     * Sends the handshake at once, then schedules it again through HelloTask after 500 ms and a
     * command-port-only PingTask after 1000 ms, both on handler.
     */
    public final void connect(InetAddress addr, Context context) {
        String address = addr.toString();
        Object[] objects = new Object[1];
        objects[0] = address;

        int versionCode = getVersionCode(context);
        Packet pkt = Packet.create(addr, commandPort);
        Packet pkt2 = Packet.create(addr, notifyPort);

        pkt.operation = 2073;
        pkt.param1 = versionCode;
        pkt2.operation = 2073;
        sendPacket(pkt);
        sendPacket(pkt2);

        handler.postDelayed(new HelloTask(this, addr, versionCode), 500);
        handler.postDelayed(new PingTask(this, addr, versionCode), 1000);
    }

    /**
     * The handler is created during construction with MessageHandler as its callback. Handler()
     * binds to the constructing thread's Looper, so the first getInstance call must come from a
     * thread with a Looper, and every callback runs on that thread.
     */
    public Handler handler = new Handler(new MessageHandler(this));

    public interface StatusListener {
        public void onStatus(String msg);
    }

    public interface MessageListener {
        public void onMessage(String msg);
    }

    @SuppressLint("NewApi")
    public final void sendPacket(Packet packet) {
        // Packets without an address are neither sent nor returned to the pool.
        if (packet.address != null) {
            if (Build.VERSION.SDK_INT < 11) {
                new SenderTask().execute(packet);
            } else {
                // From API 11 onward the thread pool executor is used, so sends run in parallel
                // and their order on the wire is not guaranteed.
                new SenderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, packet);
            }
        }
    }

    public final void sendCommand(int operation) {
        DeviceInfo selected = DeviceManager.getInstance().getCurrentDevice();
        // Without a current device this is a no-op; otherwise the operation code travels in param1
        // of an operation-2081 packet.
        if (selected != null) {
            Packet packet = Packet.create(selected.address, commandPort);
            packet.operation = 2081;
            packet.param1 = operation;
            packet.param2 = 0;
            sendPacket(packet);
        }
    }

    public final void sendMouseMove(float x, float y, int direction) {
        DeviceInfo selected = DeviceManager.getInstance().getCurrentDevice();
        if (selected != null) {
            Packet packet = Packet.create(selected.address, commandPort);
            packet.operation = 2088;
            // The coordinates are sent as raw IEEE 754 bits, so 1.0f becomes 0x3F800000.
            packet.param1 = Float.floatToIntBits(x);
            packet.param2 = Float.floatToIntBits(y);
            // Big-endian encoding of the int payload.
            byte b0 = (byte) (direction & 0xff);
            byte b1 = (byte) (direction >> 8 & 0xff);
            byte b2 = (byte) (direction >> 16 & 0xff);
            byte b3 = (byte) (direction >> 24 & 0xff);
            byte[] data = new byte[4];
            // For example, direction 0x01020304 produces the bytes {1, 2, 3, 4}.
            data[3] = b0;
            data[2] = b1;
            data[1] = b2;
            data[0] = b3;
            packet.dataLength = data.length;
            packet.data = data;
            sendPacket(packet);
        }
    }

    public final void sendStop() {
        DeviceInfo selected = DeviceManager.getInstance().getCurrentDevice();
        if (selected != null) {
            // The stop packet carries only operation 2089, with no parameters or payload.
            Packet pkt = Packet.create(selected.address, commandPort);
            pkt.operation = 2089;
            sendPacket(pkt);
        }
    }

    public final int getVersionCode(Context context) {
        // A lookup failure leaves the value at 0, so it is retried on the next call, and a real
        // versionCode of 0 is never cached.
        if (this.cachedVersionCode == 0) {
            try {
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                this.cachedVersionCode = info.versionCode;
            } catch (Exception e) {
            }
        }

        return this.cachedVersionCode;
    }
}
