/*
 * Keeps one TCP connection to a TV on port 13510 and builds the binary packets sent over it.
 * connect opens the socket, starts a ReadThread and sends a hello packet. The read thread takes
 * the session id from the header of every incoming packet. On the first type 20000 reply it parses
 * a store id and sends the launch and sync requests. Install and open requests can only be built
 * once the store id is non-zero, and type 20100 replies are reported through StatusListener. The
 * ids are atomics because the read thread writes them while callers read them, and send is
 * synchronized because both threads call it.
 */
package com.torvizo.wkremote.client.socket;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与TV端通信的Socket客户端
 */
public final class RemoteSocketClient {
    /**
     * Socket连接
     */
    public Socket socket = null;
    /**
     * TV IP
     */
    public String host;
    /**
     * Set by the read thread from every incoming header; 0 means no session, and a non-positive
     * header value is stored as 0.
     */
    public AtomicInteger sessionId = new AtomicInteger(0);
    /**
     * Parsed from the first type 20000 reply and reset only by disconnect; while it is 0, install
     * and open requests return null.
     */
    public AtomicInteger storeId = new AtomicInteger(0);
    /**
     * Read on the read thread for every 20100 reply; disconnect sets it to null, so it has to be
     * set again after each disconnect.
     */
    public StatusListener statusListener = null;
    private ReadThread readThread = null;
    /**
     * Ping counter, incremented before use so the first ping carries 1; open requests use a
     * different counter.
     */
    private int sequence;
    private int retryCount = 0;

    /**
     * 连接TV端socket
     *
     * @param host TV端的IP地址
     */
    public final synchronized void connect(String host) {
        // openSocket closes any previous connection and blocks for up to three seconds while
        // connecting; host is recorded even when the connection fails.
        openSocket(host);
        this.host = host;
    }

    /**
     * 等待Session
     *
     * @return 成功或失败
     */
    public final boolean waitForSession() {
        boolean result;
        // The retry counter is reset on each call, so this returns false after about 10
        // one-second waits.
        retryCount = 0;
        while (sessionId.get() == 0) {
            try {
                Thread.sleep(1 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            retryCount++;
            // retryCount counts completed sleeps, so false comes after the eleventh sleep without
            // a session.
            if (retryCount > 10) {
                return false;
            }
        }
        result = sessionId.get() > 0;
        return result;
    }

    /**
     * send data to service.
     *
     * @param buffer data
     * @return success or not.
     */
    public final synchronized boolean send(final ByteBuffer buffer) {
        boolean result = false;
        if (socket != null && buffer != null) {
            try {
                buffer.rewind();
                OutputStream os = socket.getOutputStream();
                // rewind does not trim anything: the whole backing array is written, so the buffer
                // has to be array-backed and sized exactly to the packet.
                os.write(buffer.array());
                result = true;
            } catch (IOException e) {
                // The field is cleared first so closeSocket skips it; the socket is still closed
                // through the read thread, which holds the same one, and disconnect also drops the
                // listener and store id.
                socket = null;
                disconnect();
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 结束所有的请求的信息处理
     */
    public final void disconnect() {
        // sessionId is not cleared here; the read thread sets it to 0 when the closed socket makes
        // its read fail.
        if (readThread != null && readThread.isAlive()) {
            readThread.running = false;
            readThread.interrupt();
        }
        // The listener and store id are cleared and the socket is closed, which also ends a
        // blocked read.
        closeSocket();
        statusListener = null;
        readThread = null;
        storeId.set(0);
    }

    /**
     * Both the read thread's socket and the field are closed, since send may already have set the
     * field to null while the read thread still holds the open socket.
     */
    private void closeSocket() {
        try {
            if (readThread != null) {
                readThread.socket.close();
            }
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        socket = null;
    }

    /**
     * The reader is started before the hello packet is sent, and send writes on the caller's
     * thread; with null only the session is reset and the previous readThread is left as it is.
     */
    private void attachSocket(Socket socket) {
        this.socket = socket;
        if (this.socket != null) {
            readThread = new ReadThread(this.socket);
            readThread.setName("SocketReadThread");
            readThread.start();
            send(buildHandshake());
        } else {
            sessionId.set(0);
        }
    }

    /**
     * build ping data.
     *
     * @return data
     */
    public final synchronized ByteBuffer buildPing() {
        PingPacket pingPacket = new PingPacket();
        pingPacket.sequence = (++sequence);
        ByteBuffer ping = null;
        // The sequence advances even without a session, in which case null is returned.
        if (sessionId.get() > 0) {
            pingPacket.sessionId = sessionId.get();
            ping = pingPacket.toBuffer();
        }
        return ping;
    }

    /**
     * build handshake hello data.
     *
     * @return data
     */
    private synchronized ByteBuffer buildHandshake() {
        HelloPacket helloPacket = new HelloPacket();
        helloPacket.clientName = "ali-tvhelper";
        helloPacket.platform = "android";
        return helloPacket.toBuffer();
    }

    /**
     * 请求安装
     *
     * @param packageName 包名
     * @param appName     app 的名称
     * @param apkPath     apk 的网络路径
     * @return 请求数据，未就绪时为null
     */
    public final synchronized ByteBuffer buildInstallRequest(String packageName, String appName, String apkPath) {
        ByteBuffer request = null;
        // A store id of 0 means no 20000 reply has been handled yet, so null is returned.
        if (storeId.get() != 0) {
            InstallPacket pack = new InstallPacket(apkPath, packageName, appName);
            RequestPacket packet = new RequestPacket(storeId.get());
            JSONObject mCacheObject = new JSONObject();
            try {
                mCacheObject.put("packageName", pack.packageName);
                mCacheObject.put("apkUrl", pack.apkUrl);
                mCacheObject.put("iconUrl", pack.iconUrl);
                mCacheObject.put("appName", pack.appName);
                mCacheObject.put("apkSize", pack.apkSize);
                mCacheObject.put("versionNeeded", pack.versionNeeded);
            } catch (JSONException e) {
            }
            // The inner body is an 8-byte header, command 7 and a zero sequence, followed by the
            // JSON in the platform default charset; a 120-byte JSON gives a 128-byte buffer.
            byte[] body = mCacheObject.toString().getBytes();
            pack.buffer = ByteBuffer.allocate(8 + body.length);
            pack.buffer.putInt(7);
            pack.buffer.putInt(0);
            pack.buffer.put(body);
            // pack.length() bytes are copied from the start of pack's backing array into a new
            // body of that size; a non-positive length leaves packet.body unset.
            int length = pack.length();
            if (length > 0) {
                packet.body = ByteBuffer.allocate(length);
                byte[] lBuffer = packet.body.array();
                int lLength = pack.length();
                byte[] rBuffer = pack.buffer.array();
                System.arraycopy(rBuffer, 0, lBuffer, 0, lLength);
            }
            packet.sessionId = sessionId.get();
            request = packet.toBuffer();
        }
        return request;
    }

    /**
     * 请求打开
     *
     * @param packageName 包名
     * @return 请求数据，未就绪时为null
     */
    public final synchronized ByteBuffer buildOpenUriRequest(String packageName) {
        ByteBuffer request = null;
        // TextUtils.isEmpty rejects both null and empty package names.
        if (storeId.get() != 0 && !TextUtils.isEmpty(packageName)) {
            OpenUriPacket pack = new OpenUriPacket(packageName);
            RequestPacket packet = new RequestPacket(storeId.get());
            // Unlike installs, open requests carry a sequence from the shared RequestPacket
            // counter; this local shadows the ping counter field.
            int sequence = RequestPacket.sequenceCounter.getAndIncrement();
            JSONObject body = new JSONObject();
            try {
                body.put("packageName", pack.packageName);
                body.put("uri", pack.uri);
            } catch (JSONException e) {
            }
            byte[] data = body.toString().getBytes();
            pack.buffer = ByteBuffer.allocate(8 + data.length);
            // Command 14 marks an open request; with a 40-byte JSON the inner buffer is 48 bytes.
            pack.buffer.putInt(14);
            pack.buffer.putInt(sequence);
            pack.buffer.put(data);
            int length = pack.length();
            if (length > 0) {
                packet.body = ByteBuffer.allocate(length);
                byte[] lBuffer = packet.body.array();
                int lLength = pack.length();
                byte[] rBuffer = pack.buffer.array();
                System.arraycopy(rBuffer, 0, lBuffer, 0, lLength);
            }
            packet.sessionId = sessionId.get();
            request = packet.toBuffer();
        }
        return request;
    }

    /**
     * 初始化数据
     *
     * @return 请求数据
     */
    final synchronized ByteBuffer buildLaunchRequest() {
        // Sent by the read thread right after the store id arrives, before the sync request.
        LaunchPacket launch = new LaunchPacket("1", "yunos.appstore.startprocessservice", "null");
        launch.sessionId = sessionId.get();
        return launch.toBuffer();
    }

    /**
     * 同步数据
     *
     * @return 请求数据
     */
    final synchronized ByteBuffer buildSyncRequest() {
        // Uses the current store id, so it has to be built after storeId is set.
        SyncPacket sync = new SyncPacket(storeId.get());
        sync.sessionId = sessionId.get();
        return sync.toBuffer();
    }

    private synchronized void openSocket(String host) {
        if (readThread != null) {
            readThread.running = false;
        }
        closeSocket();
        // Reset before connecting so a session id from the previous connection is not reported for
        // the new one.
        sessionId.set(0);
        Socket socket = new Socket();
        try {
            // On failure the socket stays unconnected, so the null branch below runs again and the
            // session stays 0.
            socket.connect(new InetSocketAddress(host, 13510), 3 * 1000);
        } catch (IOException e) {
            attachSocket(null);
            e.printStackTrace();
        }
        if (socket.isConnected()) {
            attachSocket(socket);
        } else {
            attachSocket(null);
        }
    }

    /**
     * 返回结果回调
     */
    public interface StatusListener {
        /**
         * 根据报错类型区分结果回调
         *
         * @param type   回调类型：0为安装结果回调，1为应用状态回调
         * @param result 回调成功或失败
         */
        void onResult(int type, boolean result);
    }

    /**
     * 接收Socket信息线程
     */
    public final class ReadThread extends Thread {

        private Socket socket;
        /**
         * One 2048-byte buffer is reused for every read, so a longer message arrives over several
         * reads, each parsed as if it began with a header.
         */
        private byte[] receiveBuffer = new byte[2048];
        /**
         * Cleared by openSocket and disconnect, and checked only between reads.
         */
        boolean running = true;

        public ReadThread(Socket socket) {
            this.socket = socket;
        }

        @Override
        public final void run() {
            super.run();
            while (running) {
                byte[] receiveBuffer = this.receiveBuffer;
                int receiveLength = 0;
                try {
                    InputStream is = socket.getInputStream();
                    receiveLength = is.read(receiveBuffer);
                } catch (IOException e) {
                    // A read error clears the session and stops the loop.
                    sessionId.set(0);
                    e.printStackTrace();
                    break;
                }
                // A length of -1 means the TV closed the connection.
                if (receiveLength < 0) {
                    sessionId.set(0);
                    break;
                }
                if (receiveLength > 0) {
                    //解包封包信息
                    ByteBuffer buffer = ByteBuffer.wrap(receiveBuffer);
                    // The header is three big-endian ints: the first is skipped, the second is the
                    // session id, the third the message type.
                    buffer.getInt();
                    int session = buffer.getInt();
                    // Every packet overwrites the session, so a header holding 0 or a negative
                    // value ends the session for waitForSession and buildPing.
                    sessionId.set(session > 0 ? session : 0);
                    int type = buffer.getInt();
                    // Only the receiveLength bytes of this read are decoded.
                    String data = new String(receiveBuffer, 0, receiveLength);
                    if (type == 20000) {
                        // Only the first 20000 reply after a disconnect is used, because storeId
                        // stays non-zero until disconnect resets it; the follow-up requests are
                        // sent from this thread.
                        if (!TextUtils.isEmpty(data) && storeId.get() == 0) {
                            int mid = ResponseParser.parseStoreId(data);
                            storeId.set(mid);
                            send(buildLaunchRequest());
                            send(buildSyncRequest());
                        }
                    } else if (type == 20100) {
                        if (!TextUtils.isEmpty(data)) {
                            // appStatus is checked before result, so text containing both is
                            // handled as an app status.
                            if (data.contains("appStatus")) {
                                int appStatusCode = ResponseParser.parseAppStatus(data);
                                if (statusListener != null) {
                                    // Status 0x12 reports success and four codes report failure;
                                    // any other code gives no callback.
                                    if (appStatusCode == 0x12) {
                                        statusListener.onResult(1, true);
                                    } else if (appStatusCode == 0x14
                                            || appStatusCode == 0x18
                                            || appStatusCode == 0x0C
                                            || appStatusCode == 0x06) {
                                        statusListener.onResult(1, false);
                                    }
                                }
                            } else if (data.contains("result")) {
                                int result = ResponseParser.parseResult(data);
                                if (statusListener != null) {
                                    // -1 and 2 give no callback; 1 is success and any other value,
                                    // e.g. 0, is failure.
                                    if (result != -1 && result != 2) {
                                        if (result == 1) {
                                            statusListener.onResult(0, true);
                                        } else {
                                            statusListener.onResult(0, false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
