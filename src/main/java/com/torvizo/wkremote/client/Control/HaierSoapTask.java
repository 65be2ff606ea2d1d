/*
 * Posts one key press to the TV's UPnP control URL as a SOAP request. The action name comes from
 * HaierControlImpl.keyName and appears both in the Soapaction header and as the body element. The
 * task runs on HaierControlImpl's thread pool, and any failure is dropped without notice.
 */
package com.torvizo.wkremote.client.control;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

final class HaierSoapTask implements Runnable {

    final HaierControlImpl owner;
    final String url;
    final int keyCode;

    HaierSoapTask(HaierControlImpl owner, String url, int code) {
        this.owner = owner;
        this.url = url;
        this.keyCode = code;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Chunked streaming sends the body without a Content-Length header.
            conn.setChunkedStreamingMode(0);
            conn.setRequestProperty("Soapaction",
                    String.format("\"urn:babao-com:service:tvcontrol:1#%s\"", HaierControlImpl.keyName(keyCode)));
            conn.setRequestProperty("Content-type", "text/xml;charset=\"utf-8\"");

            OutputStream out = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
            // For KEYCODE_BACK the body element is <u:Back> in the tvcontrol namespace.
            String body = String.format("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>" +
                    "<s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" " +
                    "xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                    "<s:Body><u:%s xmlns:u=\"urn:babao-com:service:tvcontrol:1\"/>" +
                    "</s:Body></s:Envelope>", HaierControlImpl.keyName(keyCode));
            writer.write(body);
            writer.flush();
            writer.close();
            out.close();
            conn.disconnect();
        } catch (Exception ignored) {
        }
    }
}
