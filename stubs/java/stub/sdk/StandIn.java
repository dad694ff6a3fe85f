package stub.sdk;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Shared by the sign-in and share SDK stand-ins (Sina Weibo, Tencent QQ, Tencent Weibo, Renren,
 * Taobao): the account that a stand-in's sign-in answers with, and the post of a share to the
 * platform's service, which the backend stand-in plays at api.share.example (stubs/hosts).
 */
public final class StandIn {
	public static final String SERVICE = "http://api.share.example/";

	private StandIn() {
	}

	/** The stand-in's one account on a platform: its token, uid, name and avatar. */
	public static Bundle account(String platform, String uid, String name) {
		Bundle account = new Bundle();
		account.putString("access_token", platform + "-token-" + uid);
		account.putString("expires_in", "86400");
		account.putString("uid", uid);
		account.putString("screen_name", name);
		account.putString("profile_image_url", SERVICE + "img/" + platform + "-avatar-50x50.png");
		return account;
	}

	/** Posts to the platform's service: the form fields in the query, the body (a picture) as is. */
	public static String post(String path, byte[] body, String... fields) throws IOException {
		StringBuilder query = new StringBuilder();
		for (int i = 0; i + 1 < fields.length; i += 2)
			query.append(i == 0 ? "?" : "&").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
		HttpURLConnection conn = (HttpURLConnection) new URL(SERVICE + path + query).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body == null ? new byte[0] : body);
			}
			if (conn.getResponseCode() != 200)
				throw new IOException("HTTP " + conn.getResponseCode());
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;)
					answer.write(buffer, 0, n);
			}
			return answer.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
