package stub.backend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Star pictures (resources): the home feed by label, the keyword search, and the pictures. */
final class Catalog {
	private Catalog() {
	}

	static void register(Map<String, Backend.Endpoint> endpoints) {
		endpoints.put("getResourcesByLid", r -> Data.page(byLabel(r.param("lid")), r));
		endpoints.put("searchResourceByPackageIdWithKeyword", r -> Data.page(search(r.param("keyword")), r));
		endpoints.put("img", r -> Data.picture(r.path));
	}

	/** The pictures of a label (resource type), newest first; lid -1 is every picture. */
	static List<JSONObject> byLabel(String lid) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject resource : Data.rows("resources"))
			if ("-1".equals(lid) || hasLabel(resource, lid))
				out.add(resource);
		out.sort(Comparator.comparingLong((JSONObject o) -> o.optLong("publishTime")).reversed());
		return out;
	}

	static boolean hasLabel(JSONObject resource, String lid) {
		for (int i = 0; i < resource.optJSONArray("lids").length(); i++)
			if (String.valueOf(resource.optJSONArray("lids").optInt(i)).equals(lid))
				return true;
		return false;
	}

	/** The pictures whose name or labels hold every word of the keyword, newest first. */
	static List<JSONObject> search(String keyword) {
		String[] words = keyword == null ? new String[0] : keyword.trim().split("\\s+");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject resource : byLabel("-1")) {
			StringBuilder text = new StringBuilder(resource.optString("resName"));
			for (int i = 0; i < resource.optJSONArray("lids").length(); i++) {
				JSONObject type = Data.row("resourceTypes", "resourceTypeId", resource.optJSONArray("lids").optInt(i));
				if (type != null)
					text.append(' ').append(type.optString("resourceTypeName"));
			}
			boolean all = words.length > 0 && words[0].length() > 0;
			for (String word : words)
				all &= text.toString().toLowerCase().contains(word.toLowerCase());
			if (all)
				out.add(resource);
		}
		return out;
	}
}
