package stub.backend;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Backend stand-in endpoints: recommended apps, their APKs and the update package. */
public final class Settings {
	/** The version that the update package offers; null: the data file's "update" row. */
	public static String version;

	private Settings() {
	}

	static void register(Map<String, Backend.Endpoint> endpoints) {
		endpoints.put("getRecommendApps", r -> Data.page(apps(r.param("packageId")), r));
		endpoints.put("apk", r -> apk(r.path, app(r.path)));
		endpoints.put("belbebex", r -> r.path.endsWith("/update.zip") ? updateZip() : apk(r.path, update(r.path)));
		Push.start();
	}

	/** The recommended apps of a package, in the data's order. */
	static List<JSONObject> apps(String packageId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject app : Data.rows("apps"))
			if (app.optString("packageId").equals(packageId))
				out.add(app);
		return out;
	}

	/** The app whose download URL (bComment) has this path, or null. */
	static JSONObject app(String path) throws Exception {
		for (JSONObject app : Data.rows("apps"))
			if (new URL(app.getString("bComment")).getPath().equals(path))
				return app;
		return null;
	}

	/** The update row when its app_url has this path, or null. */
	static JSONObject update(String path) throws Exception {
		JSONObject u = Data.data.getJSONObject("update");
		return new URL(u.getString("app_url")).getPath().equals(path) ? u : null;
	}

	/** A small stand-in APK for a known app or update, else a failure. */
	static byte[] apk(String path, JSONObject owner) throws Exception {
		if (owner == null)
			throw new FileNotFoundException(path);
		return ("APK " + path + "\n" + owner).getBytes(StandardCharsets.UTF_8);
	}

	/** update.zip: update.xml with the data's channel, name, version and download URL. */
	static byte[] updateZip() throws Exception {
		JSONObject u = Data.data.getJSONObject("update");
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n<channelid>" + u.getString("channelid")
				+ "</channelid>\n<channelname>" + u.getString("channelname") + "</channelname>\n<version>"
				+ (version != null ? version : u.getString("version")) + "</version>\n<app_url>" + u.getString("app_url")
				+ "</app_url>\n</update>\n";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("update.xml"));
			zip.write(xml.getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}
}
