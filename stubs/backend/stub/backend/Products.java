package stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Backend stand-in endpoints: a star picture's detail, favourites, a picture's similar goods and a good's detail. */
final class Products {
	static final String IMG = "http://image.media-portal.example/img/";

	private Products() {
	}

	static void register(Map<String, Backend.Endpoint> endpoints) {
		endpoints.put("getResourceByRid", Products::resource);
		endpoints.put("addFavorite", Products::addFavorite);
		endpoints.put("getGoodsByRidWithLid", r -> Data.page(goods(r.param("rid"), r.param("lid"), r.param("orderColumn"), r.param("orderType")), r));
		endpoints.put("getGoodByRid", Products::good);
	}

	/** A star picture with its pictures (three, named after its id) and its categories of similar goods with their counts. */
	static JSONObject resource(Backend.Request r) throws Exception {
		JSONObject row = Data.row("resources", "resourceId", r.param("rid"));
		if (row == null)
			throw new IllegalArgumentException("no such resource: " + r.param("rid"));
		int id = row.getInt("resourceId");
		JSONArray small = new JSONArray(), middle = new JSONArray();
		for (int k = 1; k <= 3; k++) {
			small.put(IMG + "res" + id + "s" + k + "-200x300.png");
			middle.put(IMG + "res" + id + "m" + k + "-400x600.png");
		}
		JSONObject resource = new JSONObject(row.toString()).put("smallPicList", small).put("middlePicList", middle)
				.put("favNum", row.optInt("favNum") + fans(Data.resourceFavorites, id));
		JSONArray relations = new JSONArray();
		JSONArray lids = row.getJSONArray("lids");
		for (int i = 0; i < lids.length(); i++) {
			List<JSONObject> goods = goods(String.valueOf(id), String.valueOf(lids.getInt(i)), "order_num", "desc");
			if (!goods.isEmpty())
				relations.put(new JSONObject().put("resourceTypeId", lids.getInt(i)).put("relationNum", goods.size())
						.put("imgUrl", goods.get(0).getString("smallImgUrl")));
		}
		return new JSONObject().put("resource", resource).put("relationNums", relations);
	}

	/** A picture's goods of one category: order_num is the similarity order, original the price. */
	static List<JSONObject> goods(String rid, String lid, String column, String type) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject good : Data.rows("goods"))
			if (good.optString("rid").equals(rid) && good.optString("lid").equals(lid))
				out.add(good);
		Comparator<JSONObject> order = Comparator.comparingInt(g -> g.optInt("original".equals(column) ? "currentPrice" : "similarity"));
		out.sort("asc".equals(type) ? order : order.reversed());
		return out;
	}

	/** A good with its pictures (three, named after its id) and its favourite count. */
	static JSONObject good(Backend.Request r) throws Exception {
		JSONObject row = Data.row("goods", "goodId", r.param("goodId"));
		if (row == null)
			throw new IllegalArgumentException("no such good: " + r.param("goodId"));
		int id = row.getInt("goodId");
		JSONArray pics = new JSONArray();
		for (int k = 1; k <= 3; k++)
			pics.put(IMG + "good" + id + "p" + k + "-400x400.png");
		return new JSONObject(row.toString()).put("picList", pics).put("favNum", row.optInt("favNum") + fans(Data.goodFavorites, id));
	}

	/** Adds the pictures (type 1) or goods (type 2) of rids, comma-separated, to a user's favourites. */
	static JSONObject addFavorite(Backend.Request r) throws Exception {
		int uid = r.intParam("uid", -1);
		if (!Data.users.containsKey(uid))
			return new JSONObject().put("message", "请先登录");
		Map<Integer, java.util.LinkedHashSet<Integer>> kind = r.intParam("type", 1) == 2 ? Data.goodFavorites : Data.resourceFavorites;
		int added = 0;
		for (String rid : String.valueOf(r.param("rids")).split(","))
			if (rid.trim().matches("\\d+") && Data.favorites(kind, uid).add(Integer.parseInt(rid.trim())))
				added++;
		return new JSONObject().put("message", added > 0 ? "收藏成功" : "已经收藏过了");
	}

	/** How many users have the id among their favourites of one kind. */
	static int fans(Map<Integer, java.util.LinkedHashSet<Integer>> kind, int id) {
		int n = 0;
		for (java.util.LinkedHashSet<Integer> ids : kind.values())
			if (ids.contains(id))
				n++;
		return n;
	}
}
