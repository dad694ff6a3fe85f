/*
 * A single static helper makes a plain HTTP request with HttpURLConnection, going through
 * Configure's HTTP proxy when one is enabled. For POST it writes the body as UTF-8, and it returns
 * the whole answer decoded as UTF-8 using StreamTool.
 */
package com.peldeza.net;

import com.belbebex.ui.StreamTool;
import com.peldeza.com.Configure;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class Connection {

	/**
	 * Calls http://host/path, posting the body for Configure.CONN_TPYE_POST or getting it for
	 * Configure.CONN_TPYE_GET, through Configure's proxy when one is set; returns the answer's body.
	 */
	public static String HttpConnection(String host, String path, String body, int type) throws Exception {
		URL url = new URL("http://" + host + "/" + path);
		// The proxy is used only when isProxy is set and a proxy host is present; otherwise the
		// connection goes direct.
		HttpURLConnection conn = (HttpURLConnection) (Configure.isProxy && Configure.proxy != null
				? url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(Configure.proxy, Configure.port)))
				: url.openConnection());
		conn.setConnectTimeout(Configure.TIMEOUT);
		// The read timeout is ten times the connect timeout, so a TIMEOUT of 5000 ms allows 50 s
		// for reading.
		conn.setReadTimeout(Configure.TIMEOUT * 10);
		// For any type other than POST, no body is written and the connection keeps its default
		// GET method, so body is ignored.
		if (type == Configure.CONN_TPYE_POST) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		// An HTTP error status makes getInputStream throw, so the caller receives an exception
		// instead of an error body.
		String answer = new String(StreamTool.read(conn.getInputStream()), "UTF-8");
		conn.disconnect();
		return answer;
	}
}
