/*
 * Blocking HTTP GET helpers built on the legacy Apache HttpClient. Each call makes a fresh
 * DefaultHttpClient with a 5 s connect timeout, a 20 s read timeout and a fixed desktop-browser
 * User-Agent. httpGet returns the body as text through readStream, isUrlReachable reduces a
 * request to a 200 check, and measureDownloadSpeed times about five seconds of a download. None of
 * them throw; failures come back as null, false or "0".
 */
package com.torvizo.wkremote.client.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public final class HttpHelper {

	/**
	 * Reads the whole stream as lines and rejoins them with "\n", so every line, the last
	 * included, ends in a newline, and an empty stream gives "". An IOException mid-read returns
	 * what was read so far, and the stream is closed in every case.
	 */
	public static String readStream(InputStream in) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	public static String httpGet(String url) {
		String result = null;
		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 5000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 20000);
		HttpGet request = new HttpGet(url);
		request.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 5.2; rv:2.0.1) Gecko/20100101 Firefox/4.0.1");
		try {
			HttpResponse response = client.execute(request);
			// Only 404 is filtered out, so any other status, such as 500, still has its body
			// returned. A 404, a missing entity or any exception leaves the result null.
			if (response.getStatusLine().getStatusCode() != 404) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream in = entity.getContent();
					result = readStream(in);
					in.close();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static boolean isUrlReachable(String url, String headKey, String headValue) {
		boolean result = false;
		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 5000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 20000);
		HttpGet request = new HttpGet(url);
		request.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 5.2; rv:2.0.1) Gecko/20100101 Firefox/4.0.1");
		request.setHeader(headKey, headValue);
			
		try {
			HttpResponse response = client.execute(request);
			// Only an exact 200 counts, and any exception swallowed below also gives false. The
			// abort in finally releases the connection without reading the body.
			if(response.getStatusLine().getStatusCode() == 200)
				result = true;
		} catch (Exception e) {
		} finally {
			request.abort();
		}
		
		return result;
	}
	
	public static String measureDownloadSpeed() {
		long speed = 0;
		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 5000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 20000);
		HttpGet request = new HttpGet("http://speedtest.example/app/tv/speedtest");
		request.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 5.2; rv:2.0.1) Gecko/20100101 Firefox/4.0.1");
		
		try {
			HttpResponse response = client.execute(request);
			if(response.getStatusLine().getStatusCode() != 404) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream in = entity.getContent();
					try {
						final byte buffer[] = new byte[10240];
						int totalDownlaod = 0;
						long startTime = System.currentTimeMillis();
						long now;
						do {
							int num = in.read(buffer);
							// stream ended before the measuring time was over: speed stays 0
							if (num == -1)
								return String.valueOf(speed);
							totalDownlaod += num;
							now = System.currentTimeMillis();
						} while ((now - startTime) < 5000);
						long costTime = (now - startTime);
						// Whole KB are divided by whole seconds: 2,560,000 bytes over 5,300 ms
						// gives 2500 / 5 = 500.
						speed = totalDownlaod / 1024;
						speed = speed / (costTime / 1000);
					} finally {
						request.abort();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return String.valueOf(speed);
	}
}
