// A stand-in for the TV box and its helper app (com.torvizo.wkhelper), not the box: on loopback only
// it answers the helper's UDP hello, keeps the key and mouse packets it gets, sends the box's UDP
// messages, runs the helper's HTTP server and answers adb's model query, so the app finds and
// drives "a box" at 127.0.0.1.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * What it opens (all on the fixed ports the app uses; stop() closes everything):
 * <ul>
 * <li>UDP 12305 (command port) and 12303 (notify port) on 127.0.0.1, and on 127.0.0.255 for the
 * app's subnet broadcast. Frames as manager/UdpClient writes them (big-endian ints 47123,
 * 20120222, op, param1, param2, length, then the data). The app's own socket is 12819, which the
 * stand-in never binds. A hello (2073) on 12305 is answered with 2080 (param1 = HTTP_PORT,
 * param2 = 1321 &lt;&lt; 16 | version, data = name, model, product, host as 4-byte-length-prefixed
 * UTF-8), from 127.0.0.1 to the sender; the older helper's 2096 from 12303 (same params, data = the
 * UTF-8 name) goes only on {@link #sendNotifyAnswer()}.
 * Every packet received is kept: {@link #nextPacket(int, long)} returns the next one of an op
 * (2073 hello, 2081 key: param1 = key code, 2088 mouse move, 2089 mouse click, ...). A heartbeat
 * (2103) goes to the phone every 3 s once it has said hello; the other box messages go on demand
 * (sendInputRequest 2104, sendDownloadProgress 2105, sendForegroundApp 2099, sendName 2113,
 * sendText 2087, or send for any op).</li>
 * <li>The helper's HTTP server on 127.0.0.1:11604 (HTTP_PORT, reported in 2080, and the port
 * TvInputActivity fixes): GET or POST /?action=...; a form body's fields count as query fields.
 * Every request is kept: {@link #nextRequest(String, long)}. Replies (text/plain, 200):
 * getversion = version; list = the installed apps (below); get_icon&amp;pkg = a PNG, 404 when the
 * package is not installed, 503 once a poweroff was asked (the box is off); screencap = a PNG of
 * the screen; open&amp;pkg = "success", or "absent" when not installed;
 * install&amp;pkg&amp;appname&amp;url&amp;appsize = "enqueued" and the app is added, or "installed"
 * when it was there; uninstall&amp;pkg = "uninstalled" and the app is removed, or "error";
 * uninstallsystemspp&amp;pkgname = "success" and the app is removed; getconfig = the CSV
 * "total,used,free,0" in bytes (free = freeBytes); pushfile = "enqueued" for what=install,
 * "opening" for what=open; poweroff = "success"; every other action (clean, clean_cache, childlock, intent,
 * channel, tuzi_vod, tuzivst_vod_vod, more_tv, pushscreen_new, input, keycode,
 * assignchannelupdate, ...) = "success".</li>
 * <li>The action=list reply is a JSON array, one object per installed app:
 * {"packageName":"com.example.tv","title":"Example","versionName":"1.0","versionCode":1,
 * "apkPath":"/data/app/com.example.tv-1.apk","size":1048576,"system":false}; size in bytes,
 * system true for preloaded apps (their apkPath is under /system/app).</li>
 * <li>Pushes: for pushscreen_new what=273/274 (body: a JSON array of {"filepath","mimetype"}) and
 * pushfile (filepath), it fetches each named file back from the phone as the box does, from
 * http://&lt;the request's source&gt;:PHONE_FILE_PORT&lt;path&gt; (api.push.ScreenPushManager), in the
 * background; {@link #nextFetch(long)} returns each fetch.</li>
 * <li>adb on 127.0.0.1:5555: answers CNXN at once (no AUTH), OPEN "shell:&lt;command&gt;" with
 * OKAY, one WRTE of the output and CLSE. A command naming product.model prints
 * "ro.product.model=MODEL"; others print nothing. Each command is kept as a request with action
 * "adb" and the command as body.</li>
 * <li>On demand: the brand protocols ({@link #withBrands(String...)}).</li>
 * </ul>
 * Tests and StartApp call {@link #loopbackWifi()} so the app's Wi-Fi address is PHONE_WIFI_IP,
 * which keeps its hello broadcast (127.0.0.255) and /24 scan inside 127.0.0.0/8.
 */
public final class TvStandIn {

    public static final String HOST = "127.0.0.1";
    /**
     * The Wi-Fi address the app is given: in the box's /24, but not the box's own address, which
     * the subnet scan skips as the phone's.
     */
    public static final String PHONE_WIFI_IP = "127.0.0.2";
    public static final String BROADCAST = "127.0.0.255";
    public static final int COMMAND_PORT = 12305;
    public static final int NOTIFY_PORT = 12303;
    public static final int PHONE_PORT = 12819;
    public static final int HTTP_PORT = 11604;
    /** The phone's file server, where the box fetches the files named in pushes. */
    public static final int PHONE_FILE_PORT = 12820;
    public static final int ADB_PORT = 5555;
    public static final int VERSION = 200;
    public static final String NAME = "Living room box";
    public static final String MODEL = "MiBOX3";
    public static final String PRODUCT = "mibox3";
    public static final String HOSTNAME = "tvbox";

    /** One UDP packet the box received. */
    public static final class Packet {
        public final int op, param1, param2;
        public final byte[] data;
        /** The sender, and the box socket it came to (HOST or BROADCAST, COMMAND_PORT or NOTIFY_PORT). */
        public final InetSocketAddress from, to;

        Packet(int op, int param1, int param2, byte[] data, InetSocketAddress from, InetSocketAddress to) {
            this.op = op;
            this.param1 = param1;
            this.param2 = param2;
            this.data = data;
            this.from = from;
            this.to = to;
        }

        @Override
        public String toString() {
            return op + "(" + param1 + "," + param2 + "," + data.length + " bytes) " + from + " -> " + to;
        }
    }

    /** One HTTP request (or adb shell command) the helper received. */
    public static final class Request {
        public final String method, action, body;
        public final Map<String, String> params;

        Request(String method, String action, Map<String, String> params, String body) {
            this.method = method;
            this.action = action;
            this.params = params;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + action + " " + params + (body.isEmpty() ? "" : " " + body);
        }
    }

    public volatile String name = NAME;
    public volatile long freeBytes = 3L << 30;
    public volatile long totalBytes = 8L << 30;
    /** The helper version the hello answer, heartbeat and action=getversion report (VERSION unless a test sets it). */
    public volatile int version = VERSION;
    /** Set by action=poweroff; the helper then stops answering get_icon. */
    public volatile boolean poweredOff;

    private final Map<String, JSONObject> apps = new LinkedHashMap<>();
    private final LinkedList<Packet> packets = new LinkedList<>();
    private final LinkedList<Request> requests = new LinkedList<>();
    private final List<Request> allRequests = new CopyOnWriteArrayList<>();
    private final List<Closeable> open = new CopyOnWriteArrayList<>();
    private final List<Thread> threads = new CopyOnWriteArrayList<>();
    private final DatagramSocket command, notify;
    private final HttpServer http;
    private final ScheduledExecutorService heartbeat = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "TvStandIn heartbeat");
        t.setDaemon(true);
        return t;
    });
    private volatile InetSocketAddress phone;
    private volatile boolean running = true;
    private BrandPorts brands;

    /**
     * Opens UDP, HTTP and adb and starts the heartbeat. While another run holds the fixed ports it
     * waits for them, up to 30 s.
     */
    public static TvStandIn start() throws IOException, InterruptedException {
        for (int tries = 0; ; tries++) {
            try {
                return new TvStandIn();
            } catch (BindException e) {
                if (tries == 60) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    private TvStandIn() throws IOException {
        try {
            addApp("com.torvizo.wkhelper", "TV Helper", "2.0", VERSION, false);
            addApp("com.android.settings", "Settings", "7.1", 25, true);
            addApp("com.qihoo.tvsafe", "TV Safe", "3.2", 32, false);
            command = udp(HOST, COMMAND_PORT);
            notify = udp(HOST, NOTIFY_PORT);
            udp(BROADCAST, COMMAND_PORT);
            udp(BROADCAST, NOTIFY_PORT);
            http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
            http.createContext("/", this::handle);
            http.start();
            ServerSocket adb = server(ADB_PORT);
            thread(() -> {
                while (running) {
                    try {
                        Socket s = adb.accept();
                        open.add(s);
                        thread(() -> adb(s));
                    } catch (IOException e) {
                        return;
                    }
                }
            });
        } catch (IOException | RuntimeException e) {
            stop();
            throw e;
        }
        heartbeat.scheduleAtFixedRate(() -> {
            if (phone != null) {
                sendHeartbeat();
            }
        }, 3, 3, TimeUnit.SECONDS);
    }

    public void stop() {
        running = false;
        heartbeat.shutdownNow();
        if (http != null) {
            http.stop(0);
        }
        if (brands != null) {
            brands.stop();
        }
        for (Closeable c : open) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
        // a socket is released once the thread blocked on it has left
        for (Thread t : threads) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public InetAddress address() {
        try {
            return InetAddress.getByName(HOST);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Gives the app (Robolectric's WifiManager and ConnectivityManager) a connected Wi-Fi with the
     * address PHONE_WIFI_IP. Call it in each test before the app looks at the network.
     */
    public static void loopbackWifi() {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        try {
            shadowOf(info).setInetAddress(InetAddress.getByName(PHONE_WIFI_IP));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** Also starts the brand protocols (BrandPorts; all of them when none is named). */
    public TvStandIn withBrands(String... brandNames) throws IOException {
        brands = BrandPorts.start(brandNames);
        return this;
    }

    public BrandPorts brands() {
        return brands;
    }

    // ---- UDP ----

    /** The next packet of this op the box received (taken from the kept ones); null on timeout. */
    public Packet nextPacket(int op, long timeoutMillis) throws InterruptedException {
        return take(packets, p -> p.op == op, timeoutMillis);
    }

    /** Sends a box message to the phone (the last sender of a hello, else 127.0.0.1:12819). */
    public void send(int op, int param1, int param2, byte[] data) {
        send(command, phone(), op, param1, param2, data);
    }

    /** 2096 from the notify port: the answer an older helper gives, with the name only. */
    public void sendNotifyAnswer() {
        send(notify, phone(), 2096, HTTP_PORT, 1321 << 16 | version, name.getBytes(StandardCharsets.UTF_8));
    }

    public void sendHeartbeat() {
        ByteBuffer b = ByteBuffer.allocate(16);
        b.putInt(47123).putInt(version).putInt((int) (freeBytes >> 20)).putInt((int) (totalBytes >> 20));
        send(2103, 0, 0, b.array());
    }

    /** 2104: the box asks for text input; param1 is the helper version. */
    public void sendInputRequest() {
        send(2104, VERSION, 0, new byte[0]);
    }

    /** 2105: download progress of the app at url. */
    public void sendDownloadProgress(String url, int percent) {
        send(2105, percent, 0, url.getBytes(StandardCharsets.UTF_8));
    }

    /** 2099: the app in the foreground, as diag/AppInfo reads it. */
    public void sendForegroundApp(String title, String pkg, String versionName, int versionCode) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        strings(out, title, pkg, versionName);
        byte[] s = out.toByteArray();
        send(2099, 0, 0, ByteBuffer.allocate(s.length + 4).put(s).putInt(versionCode).array());
    }

    /** 2113: the box's name (UdpClient's status listener). */
    public void sendName(String newName) {
        name = newName;
        send(2113, 0, 0, newName.getBytes(StandardCharsets.UTF_8));
    }

    /** 2087: a text message (UdpClient's message listener). */
    public void sendText(String text) {
        send(2087, 0, 0, text.getBytes(StandardCharsets.UTF_8));
    }

    private InetSocketAddress phone() {
        return phone != null ? phone : new InetSocketAddress(HOST, PHONE_PORT);
    }

    private DatagramSocket udp(String host, int port) throws IOException {
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(host, port));
        open.add(socket);
        thread(() -> receive(socket, port));
        return socket;
    }

    private void receive(DatagramSocket socket, int port) {
        byte[] buf = new byte[1024];
        while (running) {
            DatagramPacket dp = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(dp);
            } catch (IOException e) {
                return;
            }
            ByteBuffer b = ByteBuffer.wrap(dp.getData(), 0, dp.getLength());
            if (dp.getLength() < 24 || b.getInt() != 47123 || b.getInt() != 20120222) {
                continue;
            }
            int op = b.getInt(), p1 = b.getInt(), p2 = b.getInt(), len = b.getInt();
            byte[] data = new byte[Math.max(0, Math.min(len, b.remaining()))];
            b.get(data);
            InetSocketAddress from = (InetSocketAddress) dp.getSocketAddress();
            if (op == 2073) {
                phone = from;
                if (port == COMMAND_PORT) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    strings(out, name, MODEL, PRODUCT, HOSTNAME);
                    send(command, from, 2080, HTTP_PORT, 1321 << 16 | version, out.toByteArray());
                }
            }
            put(packets, new Packet(op, p1, p2, data, from, (InetSocketAddress) socket.getLocalSocketAddress()));
        }
    }

    private static void send(DatagramSocket socket, SocketAddress to, int op, int p1, int p2, byte[] data) {
        ByteBuffer b = ByteBuffer.allocate(24 + data.length);
        b.putInt(47123).putInt(20120222).putInt(op).putInt(p1).putInt(p2).putInt(data.length).put(data);
        try {
            socket.send(new DatagramPacket(b.array(), b.capacity(), to));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void strings(ByteArrayOutputStream out, String... values) {
        for (String v : values) {
            byte[] s = v.getBytes(StandardCharsets.UTF_8);
            out.write(ByteBuffer.allocate(4).putInt(s.length).array(), 0, 4);
            out.write(s, 0, s.length);
        }
    }

    // ---- HTTP ----

    /** The next request with this action (taken from the kept ones); null on timeout. */
    public Request nextRequest(String action, long timeoutMillis) throws InterruptedException {
        return take(requests, r -> action.equals(r.action), timeoutMillis);
    }

    /** Every request received so far, in order (nextRequest does not remove from this list). */
    public List<Request> requests() {
        return new ArrayList<>(allRequests);
    }

    /** One file the box fetched from the phone after a push: the path, the HTTP status and the bytes. */
    public static final class Fetch {
        public final String path;
        public final int status;
        public final byte[] data;

        Fetch(String path, int status, byte[] data) {
            this.path = path;
            this.status = status;
            this.data = data;
        }
    }

    private final LinkedList<Fetch> fetches = new LinkedList<>();

    /** The next fetch of a pushed file, in order; null on timeout. */
    public Fetch nextFetch(long timeoutMillis) throws InterruptedException {
        return take(fetches, f -> true, timeoutMillis);
    }

    private void fetchPushed(InetAddress phoneAddress, String action, Map<String, String> params, String body) {
        List<String> paths = new ArrayList<>();
        String what = params.get("what");
        if ("pushscreen_new".equals(action) && ("273".equals(what) || "274".equals(what))) {
            try {
                JSONArray items = new JSONArray(body);
                for (int i = 0; i < items.length(); i++) {
                    paths.add(items.getJSONObject(i).getString("filepath"));
                }
            } catch (JSONException e) {
                // a body that is not the list of files: nothing to fetch
            }
        } else if ("pushfile".equals(action)) {
            paths.add(params.get("filepath"));
        }
        if (!paths.isEmpty()) {
            thread(() -> {
                for (String path : paths) {
                    put(fetches, fetch(phoneAddress, path));
                }
            });
        }
    }

    private static Fetch fetch(InetAddress phoneAddress, String path) {
        try {
            URI uri = new URI("http", null, phoneAddress.getHostAddress(), PHONE_FILE_PORT, path, null, null);
            HttpURLConnection c = (HttpURLConnection) URI.create(uri.toASCIIString()).toURL().openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            int status = c.getResponseCode();
            try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new Fetch(path, status, in == null ? new byte[0] : readAll(in));
            }
        } catch (Exception e) {
            return new Fetch(path, -1, new byte[0]);
        }
    }

    public synchronized void addApp(String pkg, String title, String versionName, int versionCode, boolean system) {
        try {
            apps.put(pkg, new JSONObject().put("packageName", pkg).put("title", title)
                    .put("versionName", versionName).put("versionCode", versionCode)
                    .put("apkPath", (system ? "/system/app/" : "/data/app/") + pkg + "-1.apk")
                    .put("size", 1L << 20).put("system", system));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> params = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(body, params);
        }
        String action = params.remove("action");
        Request request = new Request(ex.getRequestMethod(), String.valueOf(action), params, body);
        allRequests.add(request);
        put(requests, request);
        fetchPushed(ex.getRemoteAddress().getAddress(), String.valueOf(action), params, body);
        int status = 200;
        byte[] reply;
        String contentType = "text/plain; charset=utf-8";
        synchronized (this) {
            String pkg = params.get("pkg");
            switch (String.valueOf(action)) {
                case "getversion":
                    reply = text(String.valueOf(version));
                    break;
                case "list":
                    reply = text(new JSONArray(apps.values()).toString());
                    break;
                case "get_icon":
                    if (poweredOff) {
                        status = 503;
                        reply = text("off");
                    } else if (apps.containsKey(pkg)) {
                        reply = icon(pkg);
                        contentType = "image/png";
                    } else {
                        status = 404;
                        reply = text("absent");
                    }
                    break;
                case "open":
                    reply = text(apps.containsKey(pkg) ? "success" : "absent");
                    break;
                case "install":
                    if (apps.containsKey(pkg)) {
                        reply = text("installed");
                    } else {
                        addApp(pkg, params.getOrDefault("appname", pkg), "1.0", 1, false);
                        reply = text("enqueued");
                    }
                    break;
                case "uninstall":
                    reply = text(apps.remove(pkg) != null ? "uninstalled" : "error");
                    break;
                case "uninstallsystemspp":
                    apps.remove(params.get("pkgname"));
                    reply = text("success");
                    break;
                case "screencap":
                    reply = icon("screencap");
                    contentType = "image/png";
                    break;
                case "poweroff":
                    poweredOff = true;
                    reply = text("success");
                    break;
                case "getconfig":
                    reply = text(totalBytes + "," + (totalBytes - freeBytes) + "," + freeBytes + ",0");
                    break;
                case "pushfile":
                    reply = text("install".equals(params.get("what")) ? "enqueued" : "opening");
                    break;
                default:
                    reply = text("success");
                    break;
            }
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] icon(String pkg) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((pkg.hashCode() & 0xff) / 255f, 0.6f, 0.8f)));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- adb ----

    private static final int CNXN = 0x4e584e43, OPEN = 0x4e45504f, OKAY = 0x59414b4f,
            CLSE = 0x45534c43, WRTE = 0x45545257;

    private void adb(Socket socket) {
        int nextId = 1;
        Map<Integer, Integer> closing = new LinkedHashMap<>();
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            byte[] header = new byte[24];
            while (running) {
                in.readFully(header);
                ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                // The checksum and magic fields are read past and never checked, unlike adbd,
                // which rejects a message whose magic is not the complement of its command.
                int cmd = h.getInt(), arg0 = h.getInt(), arg1 = h.getInt(), len = h.getInt();
                byte[] payload = new byte[len];
                in.readFully(payload);
                if (cmd == CNXN) {
                    adbMessage(out, CNXN, 0x01000000, 4096,
                            text("device::ro.product.name=" + PRODUCT + ";ro.product.model=" + MODEL + ";\0"));
                } else if (cmd == OPEN) {
                    String service = new String(payload, StandardCharsets.UTF_8).replace("\0", "");
                    // A service without the shell: prefix is kept whole and run as a command that
                    // prints nothing, unlike adbd, which serves services such as sync: with their
                    // own protocol.
                    String shell = service.startsWith("shell:") ? service.substring(6) : service;
                    Request request = new Request("ADB", "adb", new LinkedHashMap<>(), shell);
                    allRequests.add(request);
                    put(requests, request);
                    int id = nextId++;
                    adbMessage(out, OKAY, id, arg0, new byte[0]);
                    // Any command naming product.model gets the line ro.product.model=MODEL,
                    // unlike a real shell, where getprop ro.product.model prints the value alone
                    // and plain getprop prints [name]: [value] lines.
                    if (shell.contains("product.model")) {
                        // CLSE waits for the client's OKAY: adblib 1.3 can drop data that a CLSE
                        // right behind it overtakes
                        adbMessage(out, WRTE, id, arg0, text("ro.product.model=" + MODEL + "\n"));
                        closing.put(id, arg0);
                    } else {
                        adbMessage(out, CLSE, id, arg0, new byte[0]);
                    }
                } else if (cmd == OKAY && closing.containsKey(arg1)) {
                    adbMessage(out, CLSE, arg1, closing.remove(arg1), new byte[0]);
                }
            }
        } catch (IOException ignored) {
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void adbMessage(OutputStream out, int cmd, int arg0, int arg1, byte[] payload) throws IOException {
        int sum = 0;
        for (byte b : payload) {
            sum += b & 0xff;
        }
        ByteBuffer m = ByteBuffer.allocate(24 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        m.putInt(cmd).putInt(arg0).putInt(arg1).putInt(payload.length).putInt(sum).putInt(~cmd).put(payload);
        synchronized (out) {
            out.write(m.array());
            out.flush();
        }
    }

    // ---- common ----

    private ServerSocket server(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(HOST), port));
        open.add(server);
        return server;
    }

    private void thread(Runnable r) {
        Thread t = new Thread(r, "TvStandIn");
        t.setDaemon(true);
        threads.add(t);
        t.start();
    }

    private static <T> void put(LinkedList<T> list, T item) {
        synchronized (list) {
            list.add(item);
            list.notifyAll();
        }
    }

    private static <T> T take(LinkedList<T> list, Predicate<T> match, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (list) {
            while (true) {
                for (Iterator<T> i = list.iterator(); i.hasNext(); ) {
                    T item = i.next();
                    if (match.test(item)) {
                        i.remove();
                        return item;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                list.wait(left);
            }
        }
    }
}
