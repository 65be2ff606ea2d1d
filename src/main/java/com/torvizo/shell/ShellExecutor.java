package com.torvizo.shell;

import android.util.Base64;

import com.tananaev.adblib.AdbBase64;
import com.tananaev.adblib.AdbConnection;
import com.tananaev.adblib.AdbCrypto;
import com.tananaev.adblib.AdbStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs shell commands on a TV box over adb (TCP 5555). One connection is kept per address until
 * close(ip); the adb key pair is made once per process.
 */
public final class ShellExecutor {

    public static final int PORT = 5555;

    /**
     * Static and guarded by the class lock, so one command runs at a time across all boxes.
     */
    private static final Map<String, AdbConnection> connections = new HashMap<String, AdbConnection>();
    private static AdbCrypto crypto;

    /**
     * Returns what the command wrote, or null when the box cannot be reached or refuses adb.
     */
    public static synchronized String execute(String cmd, String ip) {
        try {
            AdbConnection connection = connections.get(ip);
            if (connection == null) {
                // The key pair lives only in this field and is never saved, so each process start
                // uses a new key.
                if (crypto == null) {
                    crypto = AdbCrypto.generateAdbKeyPair(new AdbBase64() {
                        @Override
                        public String encodeToString(byte[] data) {
                            return Base64.encodeToString(data, Base64.NO_WRAP);
                        }
                    });
                }
                Socket socket = new Socket();
                socket.connect(new InetSocketAddress(ip, PORT), 3000);
                connection = AdbConnection.create(socket, crypto);
                // Stored before the handshake so that the catch below can drop and close it
                // through close(ip).
                connections.put(ip, connection);
                if (!connection.connect(10, TimeUnit.SECONDS, false)) {
                    throw new IOException("adb: no answer from " + ip);
                }
            }
            AdbStream stream = connection.open("shell:" + cmd);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                // Reads until the stream closes; the IOException ends the loop.
                while (true) {
                    out.write(stream.read());
                }
            } catch (IOException closed) {
                // the box closes the stream when the command ends
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            // Dropping the connection makes the next call to this ip connect again.
            close(ip);
            return null;
        }
    }

    public static synchronized void close(String ip) {
        // Removed before closing, so the map forgets it even if close throws.
        AdbConnection connection = connections.remove(ip);
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException e) {
                // ig
            }
        }
    }
}
