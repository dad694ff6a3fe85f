package stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The stand-in's data (stubs/backend-data.json) and the helpers that the endpoints share. */
public final class Data {
	static JSONObject data;
	/** What the app changes, by user id: favourite goods and favourite star pictures (resource ids). */
	public static final java.util.Map<Integer, java.util.LinkedHashSet<Integer>> goodFavorites = new java.util.HashMap<>();
	public static final java.util.Map<Integer, java.util.LinkedHashSet<Integer>> resourceFavorites = new java.util.HashMap<>();
	/** The users by id: the data file's, then each one that a sign-in creates. */
	public static final java.util.Map<Integer, JSONObject> users = new java.util.TreeMap<>();

	private Data() {
	}

	static void load() throws IOException {
		String file = System.getProperty("stub.backend.data", "stubs/backend-data.json");
		try {
			data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
			for (JSONObject user : rows("users"))
				users.put(user.getInt("id"), user);
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		}
	}

	/** The user that a platform's account signs in as, created with no coins on its first sign-in. */
	public static synchronized JSONObject user(String platform, String platformUid, String screenName) throws Exception {
		for (JSONObject user : users.values())
			if (platform.equals(user.optString("platform")) && platformUid.equals(user.optString("platformUid")))
				return user;
		JSONObject user = new JSONObject().put("id", users.isEmpty() ? 1 : ((java.util.TreeMap<Integer, JSONObject>) users).lastKey() + 1)
				.put("ysb", 0).put("phone", "").put("alipay", JSONObject.NULL).put("realName", screenName)
				.put("screen_name", screenName).put("platform", platform).put("platformUid", platformUid);
		users.put(user.getInt("id"), user);
		return user;
	}

	/** One user's favourites of one kind, made empty on first use; newest last. */
	public static java.util.LinkedHashSet<Integer> favorites(java.util.Map<Integer, java.util.LinkedHashSet<Integer>> kind, int uid) {
		return kind.computeIfAbsent(uid, k -> new java.util.LinkedHashSet<Integer>());
	}

	/** The rows of one table of the data file. */
	public static List<JSONObject> rows(String table) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray array = data.optJSONArray(table);
		for (int i = 0; array != null && i < array.length(); i++)
			rows.add(array.optJSONObject(i));
		return rows;
	}

	/** The row of a table whose field has the value, or null. */
	public static JSONObject row(String table, String field, Object value) {
		for (JSONObject row : rows(table))
			if (String.valueOf(value).equals(row.optString(field)))
				return row;
		return null;
	}

	/** One page of items as the backend pages them: {items, page: {page, pageSize, itemCount}}. */
	public static JSONObject page(List<JSONObject> items, Backend.Request request) throws Exception {
		int page = Math.max(1, request.intParam("page", 1));
		int size = Math.max(1, request.intParam("pageSize", 20));
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * size; i < items.size() && i < page * size; i++)
			out.put(items.get(i));
		JSONObject paging = new JSONObject().put("page", page).put("pageSize", size).put("itemCount", items.size());
		return new JSONObject().put("items", out).put("page", paging);
	}

	/** A plain placeholder picture: a solid colour taken from its name, sized by a "-WxH" suffix. */
	static byte[] picture(String name) throws IOException {
		int w = 200, h = 200;
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("-(\\d+)x(\\d+)").matcher(name);
		if (m.find()) {
			w = Integer.parseInt(m.group(1));
			h = Integer.parseInt(m.group(2));
		}
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
