package stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Backend stand-in endpoints: resource types (labels: stars and hot words) and the users'
 * subscriptions to them, under the /1sservice/api/ and /service/api/ paths alike.
 */
public final class Labels {
	/** Each user's subscribed resource type ids, by user id, in the order they were added. */
	public static final Map<Integer, LinkedHashSet<Integer>> subscriptions = new java.util.HashMap<>();

	private Labels() {
	}

	static void register(Map<String, Backend.Endpoint> endpoints) {
		endpoints.put("getResourceTypes", Labels::types);
		endpoints.put("getResourceTypesByUid", Labels::subscribed);
		endpoints.put("addSubscription", r -> change(r, true));
		endpoints.put("delSubscription", r -> change(r, false));
	}

	/** The stars (isStar=1) or the hot words (isStar=0), as a top-level array. */
	static JSONArray types(Backend.Request r) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject type : Data.rows("resourceTypes"))
			if (r.param("isStar") == null || r.param("isStar").equals(type.optString("isStar")))
				out.put(new JSONObject().put("resourceTypeId", type.getInt("resourceTypeId"))
						.put("resourceTypeName", type.getString("resourceTypeName"))
						.put("firstLetter", type.getString("firstLetter"))
						.put("previewUrl", type.opt("previewUrl") == null ? JSONObject.NULL : type.get("previewUrl")));
		return out;
	}

	/** The types that the user (uid) subscribes to: {count, items: [{resourceTypeId, resourceTypeName}]}. */
	static JSONObject subscribed(Backend.Request r) throws Exception {
		JSONArray items = new JSONArray();
		for (int id : mine(r)) {
			JSONObject type = Data.row("resourceTypes", "resourceTypeId", id);
			items.put(new JSONObject().put("resourceTypeId", id).put("resourceTypeName", type.getString("resourceTypeName")));
		}
		return new JSONObject().put("count", items.length()).put("items", items);
	}

	/** Adds or removes the known type ids of lids (comma-separated) for the user; answers the new count. */
	static JSONObject change(Backend.Request r, boolean add) throws Exception {
		LinkedHashSet<Integer> mine = mine(r);
		for (String lid : String.valueOf(r.param("lids")).split(",")) {
			if (!lid.trim().matches("\\d+") || Data.row("resourceTypes", "resourceTypeId", lid.trim()) == null)
				continue;
			if (add)
				mine.add(Integer.valueOf(lid.trim()));
			else
				mine.remove(Integer.valueOf(lid.trim()));
		}
		return new JSONObject().put("result", 0).put("count", mine.size());
	}

	static LinkedHashSet<Integer> mine(Backend.Request r) {
		return subscriptions.computeIfAbsent(r.intParam("uid", -1), k -> new LinkedHashSet<Integer>());
	}
}
