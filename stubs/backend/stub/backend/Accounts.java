package stub.backend;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Backend stand-in endpoints: the backend sign-in (appLogin), and the platforms' share and post
 * services: QQ's share/add_share, Sina Weibo's statuses/upload and Tencent Weibo's t/add_pic (the
 * SDK stand-ins post them to api.share.example/PLATFORM/...), and Renren's restserver.do
 * (feed.publishFeed), which the app posts itself over HTTPS to api.renren.com (port 443).
 */
public final class Accounts {
	/** Every post that a platform's service took, oldest first: platform, its fields, and pictureBytes (Base64) for an uploaded file. */
	public static final List<JSONObject> shares = new ArrayList<JSONObject>();

	private Accounts() {
	}

	static void register(Map<String, Backend.Endpoint> endpoints) {
		endpoints.put("appLogin", Accounts::login);
		endpoints.put("add_share", Accounts::share);
		endpoints.put("upload", Accounts::share);
		endpoints.put("add_pic", Accounts::share);
		endpoints.put("restserver.do", Accounts::share);
	}

	/** Signs a platform's account in: its user, created on the first sign-in (isFirst 1). */
	static Object login(Backend.Request r) throws Exception {
		int before = Data.users.size();
		JSONObject user = Data.user(r.param("registerPT"), r.param("accountNam"), r.param("nick"));
		if (r.param("picUrl") != null)
			user.put("picUrl", r.param("picUrl"));
		return new JSONObject().put("id", user.getInt("id")).put("nick", user.getString("screen_name"))
				.put("picUrl", user.has("picUrl") ? user.get("picUrl") : JSONObject.NULL)
				.put("registerPT", user.optString("platform")).put("accountNam", user.optString("platformUid"))
				.put("isFirst", Data.users.size() > before ? 1 : 0);
	}

	/** Keeps one post; the same post again by the same account is refused as a repeat (errcode 111), as the platforms do. */
	static Object share(Backend.Request r) throws Exception {
		JSONObject post = new JSONObject(new java.util.TreeMap<String, String>(r.params))
				.put("platform", r.path.endsWith("restserver.do") ? "renren" : r.path.split("/")[1]);
		if (r.body.length > 0)
			post.put("pictureBytes", java.util.Base64.getEncoder().encodeToString(r.body));
		for (JSONObject earlier : shares)
			if (earlier.toString().equals(post.toString()))
				return new JSONObject().put("ret", 4).put("errcode", 111).put("msg", "repeated");
		shares.add(post);
		if (post.getString("platform").equals("renren"))
			return new JSONObject().put("post_id", shares.size());
		return new JSONObject().put("ret", 0).put("errcode", 0).put("id", shares.size());
	}

	/** Serves the same endpoints over HTTPS on port 443 (Renren's REST server), with the key store that build-res.sh makes. */
	static void serveTls(String ip, Executor executor) throws IOException {
		char[] password = "changeit".toCharArray();
		try (InputStream in = new FileInputStream(System.getProperty("stub.tls.keystore", "target/stub-tls/keystore.jks"))) {
			KeyStore keys = KeyStore.getInstance("JKS");
			keys.load(in, password);
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, password);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(keyManagers.getKeyManagers(), null, null);
			// Sets the JDK's TLS up now, before Robolectric installs Conscrypt, which can't (ECFieldF2m).
			tls.createSSLEngine();
			HttpsServer server = HttpsServer.create(new InetSocketAddress(ip, 443), 50);
			server.setHttpsConfigurator(new HttpsConfigurator(tls));
			server.createContext("/", Backend::handle);
			server.setExecutor(executor);
			server.start();
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}
}
