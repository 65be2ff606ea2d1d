// A stand-in for the TV boxes' brand protocols, not the boxes: it opens, on 127.0.0.1 only, the
// ports the app's brand controls (control/*ControlImpl, YunControl, BaiduControl, ChangHongControl)
// use, answers as each protocol expects and keeps the keys it receives in each brand's own format.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Brands (protocol names as ControlManager.classForProtocol has them) and what each port keeps:
 * <ul>
 * <li>ali, TCP 13510: frames [int length][int session][int type][payload]; hello (1) is answered
 * with a type 20000 frame carrying a new session and the store id {"mid":..}, pings (2) with a
 * ping; a key (3) is kept as its key code; store requests (10100) are answered with a 20100 frame,
 * {"appStatus":18} for an install (7) and {"result":1} for an open (14), and kept under "ali-store"
 * as the request type and its JSON (e.g. "14 {"packageName":..,"uri":..}"). Set aliInstallStatus to
 * answer installs with another appStatus (0x14 = failed).</li>
 * <li>baidu, TCP 4004: HTTP SOAP KeyEvent posts on a kept connection; kept as "keyCode keyAction"
 * (e.g. "DPAD_UP down"), each answered 200.</li>
 * <li>changhong, TCP 7766: raw key names, kept as read (e.g. "DPAD_UP").</li>
 * <li>honor, HTTP 7766 (instead of changhong): GET / answers 200.</li>
 * <li>haier, HTTP 49152: /description.xml names Haier; SOAP posts to /upnp/control/tvcontrol1 are
 * kept as the action name of their SOAPAction header (e.g. "Up").</li>
 * <li>haimeidi, HTTP 8899: GET /send?key=N kept as N (the control's probe sends 0).</li>
 * <li>xiaomi, HTTP 6095: /request?action=isAlive answers {"data":{"platform":205}};
 * /controller?action=keyevent&amp;keycode=N kept as N. Its app install
 * service, whose session code (SESSION) the TV shows: .../phoneAppInstallV2?query=checkSessionId&amp;session=s
 * answers {"data_status":200} for SESSION, else 403 (the phone must ask the user);
 * /phoneAppInstall?query=getSessionId answers {"session_id":SESSION}, ...query=closeSessionDialogue
 * {"data_status":200}. Uploads (POST, multipart part "file") to /phoneAppInstall[V2]?session=SESSION
 * or to /SESSION (the link the TV shows) answer {"fail_id":-1,"upload_success":true}; others 404
 * "no such link". Each upload is kept under "xiaomi-upload" as the request URI and the file's
 * text (e.g. "/4711 placeholder").</li>
 * <li>konka 8001, tcl 8090, kukai 50006, iqiyi 39621: TCP that accepts and keeps any text it
 * reads (e.g. TCL's "start adbd").</li>
 * </ul>
 * The other brands' keys go to the helper over UDP, which the TV box stand-in answers.
 */
public final class BrandPorts {

    /** Every brand with a port; 7766 answers as ChangHong here. */
    public static final List<String> ALL = Arrays.asList(
            "ali", "baidu", "changhong", "haier", "haimeidi", "xiaomi", "konka", "tcl", "kukai", "iqiyi");

    public static final int STORE_ID = 7;
    public static final String SESSION = "4711";

    /** The appStatus a store install is answered with; 18 (0x12) is installed. */
    public volatile int aliInstallStatus = 18;

    private final Map<String, BlockingQueue<String>> keys = new ConcurrentHashMap<>();
    private final List<Closeable> open = new CopyOnWriteArrayList<>();
    private final List<HttpServer> servers = new CopyOnWriteArrayList<>();
    private final AtomicInteger sessions = new AtomicInteger();
    private volatile boolean running = true;

    /**
     * Opens the ports of the brands named, or of ALL when none is named. While another run holds
     * them it waits for them, up to 30 s.
     */
    public static BrandPorts start(String... brands) throws IOException {
        for (int tries = 0; ; tries++) {
            BrandPorts ports = new BrandPorts();
            try {
                for (String brand : brands.length == 0 ? ALL : Arrays.asList(brands)) {
                    ports.open(brand);
                }
                return ports;
            } catch (IOException e) {
                ports.stop();
                if (!(e instanceof BindException) || tries == 60) {
                    throw e;
                }
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException(e);
            }
        }
    }

    /** The next key the brand's port received, in the brand's format; null after 5 seconds. */
    public String nextKey(String brand) throws InterruptedException {
        return queue(brand).poll(5, TimeUnit.SECONDS);
    }

    public void stop() {
        running = false;
        for (HttpServer server : servers) {
            server.stop(0);
        }
        for (Closeable c : open) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    private BlockingQueue<String> queue(String brand) {
        return keys.computeIfAbsent(brand, b -> new LinkedBlockingQueue<>());
    }

    private void open(String brand) throws IOException {
        switch (brand) {
            case "ali":
                tcp(13510, this::aliyun);
                break;
            case "baidu":
                tcp(4004, this::baidu);
                break;
            case "changhong":
                tcp(7766, s -> text(s, "changhong"));
                break;
            case "konka":
                tcp(8001, s -> text(s, "konka"));
                break;
            case "tcl":
                tcp(8090, s -> text(s, "tcl"));
                break;
            case "kukai":
                tcp(50006, s -> text(s, "kukai"));
                break;
            case "iqiyi":
                tcp(39621, s -> text(s, "iqiyi"));
                break;
            case "honor":
                http(7766, ex -> reply(ex, 200, "honor"));
                break;
            case "haier":
                http(49152, this::haier);
                break;
            case "haimeidi":
                http(8899, ex -> {
                    String query = String.valueOf(ex.getRequestURI().getQuery());
                    boolean send = "/send".equals(ex.getRequestURI().getPath()) && query.startsWith("key=");
                    if (send) {
                        queue("haimeidi").add(query.substring(4));
                    }
                    reply(ex, send ? 200 : 404, send ? "ok" : "");
                });
                break;
            case "xiaomi":
                http(6095, this::xiaomi);
                break;
            default:
                throw new IllegalArgumentException("no port for brand " + brand);
        }
    }

    private interface Connection {
        void serve(Socket socket) throws IOException;
    }

    private interface Exchange {
        void serve(HttpExchange ex) throws IOException;
    }

    private void tcp(int port, Connection connection) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        open.add(server);
        Thread accept = new Thread(() -> {
            while (running) {
                try {
                    Socket socket = server.accept();
                    open.add(socket);
                    Thread t = new Thread(() -> {
                        try {
                            connection.serve(socket);
                        } catch (IOException ignored) {
                            // the phone closed the connection, or stop() did
                        }
                    }, "BrandPorts-" + port);
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "BrandPorts-accept-" + port);
        accept.setDaemon(true);
        accept.start();
    }

    private void http(int port, Exchange exchange) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            try {
                exchange.serve(ex);
            } finally {
                ex.close();
            }
        });
        servers.add(server);
        server.start();
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            ex.getResponseBody().write(bytes);
        }
    }

    /** Keeps each read as text: the raw key names of ChangHong, TCL's commands. */
    private void text(Socket socket, String brand) throws IOException {
        InputStream in = socket.getInputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            queue(brand).add(new String(buffer, 0, n, StandardCharsets.UTF_8));
        }
    }

    private void aliyun(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        int session = sessions.incrementAndGet();
        while (true) {
            int length = in.readInt();
            in.readInt();
            int type = in.readInt();
            byte[] payload = new byte[length - 8];
            in.readFully(payload);
            ByteBuffer body = ByteBuffer.wrap(payload);
            switch (type) {
                case 1:
                    frame(out, session, 20000, "{\"mid\":" + STORE_ID + "}");
                    break;
                case 2:
                    frame(out, session, 2, "");
                    break;
                case 3:
                    queue("ali").add(String.valueOf(body.getInt()));
                    break;
                case 10100:
                    body.getInt();
                    int request = body.getInt();
                    body.getInt();
                    queue("ali-store").add(request + " " + new String(payload, body.position(), body.remaining(), StandardCharsets.UTF_8));
                    frame(out, session, 20100, request == 7 ? "{\"appStatus\":" + aliInstallStatus + "}" : "{\"result\":1}");
                    break;
                default:
                    // launch (4) and sync (10000) need no answer
                    break;
            }
        }
    }

    private static void frame(OutputStream out, int session, int type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(12 + bytes.length);
        frame.putInt(8 + bytes.length).putInt(session).putInt(type).put(bytes);
        out.write(frame.array());
        out.flush();
    }

    private void xiaomi(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = String.valueOf(ex.getRequestURI().getQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
            int start = body.indexOf("\r\n\r\n", body.indexOf("name=\"file\"")) + 4;
            String file = new String(body.substring(start, body.indexOf("\r\n--", start)).getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8);
            queue("xiaomi-upload").add(ex.getRequestURI() + " " + file);
            boolean accepted = path.startsWith("/phoneAppInstall") ? query.equals("session=" + SESSION) : path.equals("/" + SESSION);
            reply(ex, accepted ? 200 : 404, accepted ? "{\"fail_id\":-1,\"upload_success\":true}" : "no such link");
        } else if ("/controller".equals(path) && query.startsWith("action=keyevent&keycode=")) {
            queue("xiaomi").add(query.substring("action=keyevent&keycode=".length()));
            reply(ex, 200, "{\"data_status\":200}");
        } else if ("/request".equals(path) && "action=isAlive".equals(query)) {
            reply(ex, 200, "{\"data\":{\"platform\":205}}");
        } else if (query.startsWith("query=checkSessionId")) {
            reply(ex, 200, "{\"data_status\":" + (query.endsWith("session=" + SESSION) ? 200 : 403) + "}");
        } else if ("query=getSessionId".equals(query)) {
            reply(ex, 200, "{\"session_id\":\"" + SESSION + "\"}");
        } else if ("query=closeSessionDialogue".equals(query)) {
            reply(ex, 200, "{\"data_status\":200}");
        } else {
            reply(ex, 404, "");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void baidu(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        OutputStream out = socket.getOutputStream();
        for (String line; (line = in.readLine()) != null; ) {
            int length = 0;
            for (; line != null && !line.isEmpty(); line = in.readLine()) {
                if (line.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(line.substring(15).trim());
                }
            }
            char[] body = new char[length];
            for (int n = 0; n < length; ) {
                int r = in.read(body, n, length - n);
                if (r < 0) {
                    return;
                }
                n += r;
            }
            String xml = new String(body);
            queue("baidu").add(tag(xml, "keyCode") + " " + tag(xml, "keyAction"));
            out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private void haier(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if ("GET".equals(ex.getRequestMethod()) && "/description.xml".equals(path)) {
            reply(ex, 200, "<?xml version=\"1.0\"?><root><device><manufacturer>Haier</manufacturer>"
                    + "<modelName>Haier TV</modelName></device></root>");
        } else if ("POST".equals(ex.getRequestMethod()) && "/upnp/control/tvcontrol1".equals(path)) {
            ByteArrayOutputStream posted = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = ex.getRequestBody().read(buffer)) > 0; ) {
                posted.write(buffer, 0, n);
            }
            String action = String.valueOf(ex.getRequestHeaders().getFirst("Soapaction")).replace("\"", "");
            String key = action.substring(action.indexOf('#') + 1);
            queue("haier").add(key);
            reply(ex, 200, "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<s:Body><u:" + key + "Response xmlns:u=\"urn:babao-com:service:tvcontrol:1\"/></s:Body></s:Envelope>");
        } else {
            reply(ex, 404, "");
        }
    }
}
