package stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Backend stand-in endpoints: albums and the goods of their star pictures. */
final class Topics {
	private Topics() {
	}

	static void register(Map<String, Backend.Endpoint> endpoints) {
		// 专题列表: the albums of a package, paged
		endpoints.put("getAlbumsByPid", request -> {
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject album : Data.rows("albums"))
				if (String.valueOf(request.intParam("packageId", -1)).equals(album.optString("packageId")))
					items.add(new JSONObject().put("resourceId", album.getInt("resourceId"))
							.put("resName", album.getString("resName")).put("smallImgUrl", album.getString("smallImgUrl"))
							.put("bComment", album.getString("bComment")));
			return Data.page(items, request);
		});
		// 专题详情: each star picture of the album (rid) with the goods linked to it
		endpoints.put("getGoodsForAlbumByRelationId", request -> {
			JSONArray out = new JSONArray();
			JSONObject album = Data.row("albums", "resourceId", request.param("rid"));
			JSONArray rids = album == null ? new JSONArray() : album.getJSONArray("rids");
			for (int i = 0; i < rids.length(); i++) {
				JSONObject res = Data.row("resources", "resourceId", rids.get(i));
				if (res == null)
					continue;
				JSONArray childGoods = new JSONArray();
				for (JSONObject good : Data.rows("goods"))
					if (good.optInt("rid") == res.getInt("resourceId"))
						childGoods.put(new JSONObject().put("goodId", good.getInt("goodId"))
								.put("resName", good.getString("resName")).put("smallImgUrl", good.getString("smallImgUrl"))
								.put("currentPrice", good.getInt("currentPrice")).put("favNum", good.optInt("favNum") + Products.fans(Data.goodFavorites, good.getInt("goodId"))));
				out.put(new JSONObject().put("resource", new JSONObject().put("resourceId", res.getInt("resourceId"))
						.put("resName", res.getString("resName")).put("middleImgUrl", res.getString("middleImgUrl")))
						.put("childGoods", childGoods));
			}
			return out;
		});
	}
}
