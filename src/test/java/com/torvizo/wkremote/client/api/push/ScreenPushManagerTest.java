package com.torvizo.wkremote.client.api.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.device.DeviceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The phone's file server that the box fetches pushed files from. */
@RunWith(RobolectricTestRunner.class)
public class ScreenPushManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File file;
    /**
     * 1000 bytes, so the range request for 990 onward yields a 10-byte tail and a distinct total
     * in Content-Range.
     */
    private byte[] bytes = new byte[1000];

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < bytes.length; i++) {
            // The cast wraps values above 127, so each byte equals its index modulo 256; for
            // example, index 990 holds 990 - 768 = 222.
            bytes[i] = (byte) i;
        }
        // The space and é check that the path url() percent-encodes is decoded by the server back
        // to the shared path.
        file = new File(Files.createTempDirectory("push").toFile(), "beach at dusk é.jpg");
        Files.write(file.toPath(), bytes);
        ScreenPushManager.share(file.getPath());
        // The current device's address is the client the server accepts, and the test connects
        // from 127.0.0.1.
        DeviceManager.getInstance().setCurrentDevice(DeviceInfo.create(InetAddress.getByName("127.0.0.1")));
    }

    @After
    public void tearDown() {
        ScreenPushManager.getInstance(app).stop();
    }

    /** The box gets a file by its phone path, whole or the byte range it asks for (a video seek). */
    @Test
    public void servesTheBoxWholeFilesAndRanges() throws Exception {
        ScreenPushManager.getInstance(app);
        HttpURLConnection whole = open();
        assertEquals(200, whole.getResponseCode());
        // The content type is expected to follow the .jpg extension.
        assertEquals("image/jpeg", whole.getContentType());
        assertArrayEquals(bytes, read(whole.getInputStream()));

        HttpURLConnection part = open();
        // An open-ended range from 990 covers 1000 - 990 = 10 bytes, reported as bytes
        // 990-999/1000 with status 206.
        part.setRequestProperty("Range", "bytes=990-");
        assertEquals(206, part.getResponseCode());
        assertEquals("bytes 990-999/1000", part.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(bytes, 990, 1000), read(part.getInputStream()));
    }

    /** Another address on the network gets nothing; after pause the port is closed until bound again. */
    @Test
    public void servesOnlyTheBoxAndOnlyWhileBound() throws Exception {
        ScreenPushManager manager = ScreenPushManager.getInstance(app);
        Socket other = new Socket(InetAddress.getByName("127.0.0.1"), ScreenPushManager.PORT, InetAddress.getByName("127.0.0.5"), 0);
        OutputStream out = other.getOutputStream();
        // The request is written by hand so it goes over the socket bound to that source address.
        // getRawPath keeps the path percent-encoded, as it must be on the request line.
        out.write(("GET " + url().getRawPath() + " HTTP/1.1\r\nHost: phone\r\n\r\n").getBytes("UTF-8"));
        out.flush();
        // Only the status line is read. A 403 shows the connection was accepted but refused at the
        // HTTP level.
        assertEquals("HTTP/1.1 403 Forbidden", new BufferedReader(new InputStreamReader(other.getInputStream(), "UTF-8")).readLine());
        other.close();

        manager.pause();
        try {
            // With the port closed, the connection is refused before any response, so
            // ConnectException is the expected outcome.
            open().getResponseCode();
            fail("served while paused");
        } catch (ConnectException expected) {
        }
        // Calling getInstance again binds the port once more, and the same URL is served again.
        ScreenPushManager.getInstance(app);
        assertEquals(200, open().getResponseCode());
    }

    /** A readable file that was never pushed is not served, even to the box. */
    @Test
    public void servesOnlyPushedFiles() throws Exception {
        ScreenPushManager.getInstance(app);
        // The file is in the same directory and readable, but it was never passed to share, so the
        // server answers 404.
        file = new File(file.getParentFile(), "not pushed.txt");
        Files.write(file.toPath(), bytes);
        assertEquals(404, open().getResponseCode());
    }

    private URI url() throws Exception {
        // The multi-argument URI constructor quotes the space, and toASCIIString percent-encodes é
        // as UTF-8, giving an ASCII path HttpURLConnection can send.
        return URI.create(new URI("http", null, "127.0.0.1", ScreenPushManager.PORT, file.getPath(), null, null).toASCIIString());
    }

    private HttpURLConnection open() throws Exception {
        return (HttpURLConnection) url().toURL().openConnection();
    }

    private static byte[] read(InputStream in) throws Exception {
        try {
            // Reads to the end of the stream, and the finally block closes it even when reading
            // fails.
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }
}
