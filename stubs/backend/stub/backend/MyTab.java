package stub.backend;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Backend stand-in endpoints: the My tab's favourites, orders, coins, cash checks and Alipay accounts. */
public final class MyTab {
	/** The shop's orders credited to a user: order id to user id. */
	public static final Map<Long, Integer> creditedOrders = new LinkedHashMap<Long, Integer>();
	/** The cash checks (coin log entries) made since the start, after the data file's cashLogs. */
	public static final List<JSONObject> cashLogs = new ArrayList<JSONObject>();
	/** The coin tasks that each user has done: "uid:taskId". */
	public static final Set<String> doneTasks = new HashSet<String>();
	/** The SMS codes that the stand-in would have sent, by uuid: {mobile, code}. */
	public static final Map<String, JSONObject> validateCodes = new HashMap<String, JSONObject>();

	private MyTab() {
	}

	static void register(Map<String, Backend.Endpoint> endpoints) {
		endpoints.put("getGoodFavorite", r -> Data.page(favorites(Data.goodFavorites, r, "goods", "goodId"), r));
		endpoints.put("getResourceFavorite", r -> Data.page(favorites(Data.resourceFavorites, r, "resources", "resourceId"), r));
		endpoints.put("delFavorite", MyTab::delFavorite);
		endpoints.put("getTrades", r -> Data.page(trades(r.intParam("uid", 0)), r));
		endpoints.put("submitOrder", MyTab::submitOrder);
		endpoints.put("getUser", r -> user(r.intParam("uid", 0)));
		endpoints.put("getCashLog", r -> Data.page(cashLog(r.intParam("uid", 0)), r));
		endpoints.put("addCashCheck", MyTab::addCashCheck);
		endpoints.put("getYsbTasks", MyTab::tasks);
		endpoints.put("doYsbTask", MyTab::doTask);
		endpoints.put("updateUserAlipayForAPP", MyTab::updateAlipay);
		endpoints.put("getUUID", r -> UUID.randomUUID().toString());
		endpoints.put("getValidateCode", MyTab::sendCode);
		endpoints.put("validateMsg", MyTab::validate);
	}

	static JSONObject message(String status, String message) throws Exception {
		return new JSONObject().put("status", status).put("message", message);
	}

	static JSONObject user(int uid) throws Exception {
		JSONObject user = Data.users.get(uid);
		if (user == null)
			throw new IllegalArgumentException("no such user: " + uid);
		return user;
	}

	/** A user's favourites of one kind as rows of their table, newest first. */
	static List<JSONObject> favorites(Map<Integer, java.util.LinkedHashSet<Integer>> kind, Backend.Request r, String table, String key) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Integer id : Data.favorites(kind, r.intParam("uid", 0))) {
			JSONObject row = Data.row(table, key, id);
			if (row != null)
				out.add(row);
		}
		Collections.reverse(out);
		return out;
	}

	/** Removes favourites: rids (comma-separated) of type 1 (star pictures) or 2 (goods). */
	static Object delFavorite(Backend.Request r) throws Exception {
		Set<Integer> favorites = Data.favorites(r.intParam("type", 2) == 1 ? Data.resourceFavorites : Data.goodFavorites, r.intParam("uid", 0));
		int removed = 0;
		for (String rid : String.valueOf(r.param("rids")).split(","))
			if (rid.trim().matches("\\d+") && favorites.remove(Integer.valueOf(rid.trim())))
				removed++;
		return removed > 0 ? message("200", "取消收藏成功") : message("404", "没有这个收藏");
	}

	/** The orders credited to a user, newest first, each with its good. */
	static List<JSONObject> trades(int uid) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject order : Data.rows("shopOrders")) {
			if (!Integer.valueOf(uid).equals(creditedOrders.get(order.getLong("orderId"))))
				continue;
			JSONObject good = Data.row("goods", "goodId", order.getInt("goodId"));
			JSONObject goods = new JSONObject().put("goodId", good.getInt("goodId")).put("relationRes", String.valueOf(good.getInt("rid")))
					.put("resName", good.getString("resName")).put("smallImgUrl", good.getString("smallImgUrl"))
					.put("currentPrice", good.getInt("currentPrice"));
			out.add(new JSONObject().put("tradeId", order.getLong("orderId")).put("userCommission", order.getInt("commission"))
					.put("payTime", order.getString("payTime")).put("goods", goods));
		}
		out.sort((a, b) -> b.optString("payTime").compareTo(a.optString("payTime")));
		return out;
	}

	/** Credits an order of the shop (its commission, in coins) to the user who hands in its number, once. */
	static Object submitOrder(Backend.Request r) throws Exception {
		JSONObject user = user(r.intParam("uid", 0));
		String number = String.valueOf(r.param("orderId")).trim();
		JSONObject order = Data.row("shopOrders", "orderId", number);
		if (order == null)
			return message("404", "没有找到这个订单，请核对订单号");
		if (creditedOrders.containsKey(order.getLong("orderId")))
			return message("409", "这个订单已经提交过了");
		creditedOrders.put(order.getLong("orderId"), user.getInt("id"));
		user.put("ysb", user.getLong("ysb") + order.getInt("commission"));
		return message("200", "订单提交成功，获得" + order.getInt("commission") + "一闪币");
	}

	/** A user's coin log, newest first. */
	static List<JSONObject> cashLog(int uid) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject log : Data.rows("cashLogs"))
			if (log.optInt("uid") == uid)
				out.add(log);
		for (JSONObject log : cashLogs)
			if (log.optInt("uid") == uid)
				out.add(log);
		out.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
		return out;
	}

	/** A cash check: takes the coins from the user's balance and logs it as in progress (status 0). */
	static Object addCashCheck(Backend.Request r) throws Exception {
		JSONObject user = user(r.intParam("uid", 0));
		int quantity = r.intParam("quantity", 0);
		if (quantity <= 0 || quantity > user.getLong("ysb"))
			return message("400", "提现数量不对");
		if (user.isNull("alipay"))
			return message("403", "还没有绑定支付宝");
		user.put("ysb", user.getLong("ysb") - quantity);
		cashLogs.add(new JSONObject().put("id", 1000 + cashLogs.size()).put("uid", user.getInt("id")).put("quantity", quantity)
				.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
				.put("description", "提现到支付宝 " + user.getString("alipay")).put("status", 0));
		return message("200", "提现申请已提交");
	}

	/** The coin tasks, each with whether the user has done it. */
	static Object tasks(Backend.Request r) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject task : Data.rows("tasks"))
			out.add(new JSONObject(task.toString()).put("done", doneTasks.contains(r.intParam("uid", 0) + ":" + task.getInt("taskId"))));
		return Data.page(out, r);
	}

	/** Does a task: credits its coins to the user once. */
	static Object doTask(Backend.Request r) throws Exception {
		JSONObject user = user(r.intParam("uid", 0));
		JSONObject task = Data.row("tasks", "taskId", r.intParam("taskId", 0));
		if (task == null)
			return message("404", "没有这个任务");
		if (!doneTasks.add(user.getInt("id") + ":" + task.getInt("taskId")))
			return message("409", "这个任务已经做过了");
		user.put("ysb", user.getLong("ysb") + task.getInt("ysb"));
		return message("200", "获得" + task.getInt("ysb") + "一闪币");
	}

	/** Binds or changes a user's Alipay account; the form is signed with validate = md5("uid=UID&salt=SALT"). */
	static Object updateAlipay(Backend.Request r) throws Exception {
		JSONObject user = Data.users.get(r.intParam("uid", 0));
		if (user == null || !md5("uid=" + r.param("uid") + "&salt=SALT_PLACEHOLDER").equals(r.param("validate")))
			return message("403", "fail: bad request");
		if (r.param("alipay") == null || r.param("alipay").isEmpty() || r.param("phone") == null || r.param("phone").isEmpty())
			return message("400", "fail: account and phone are needed");
		user.put("alipay", r.param("alipay")).put("phone", r.param("phone"));
		if (r.param("realName") != null)
			user.put("realName", r.param("realName"));
		return message("200", "success");
	}

	/** Would send an SMS code to the mobile; keeps it under the uuid instead, for a run to read. */
	static Object sendCode(Backend.Request r) throws Exception {
		String mobile = r.param("mobile"), uuid = r.param("uuid");
		if (mobile == null || !mobile.matches("1\\d{10}") || uuid == null || uuid.isEmpty())
			return message("400", "fail: bad mobile");
		String code = String.format("%04d", new java.util.Random().nextInt(10000));
		validateCodes.put(uuid, new JSONObject().put("mobile", mobile).put("code", code));
		return message("200", "success");
	}

	/** Checks the code that the user types against the one sent for the uuid and mobile; a code checks once. */
	static Object validate(Backend.Request r) throws Exception {
		JSONObject sent = validateCodes.get(r.param("uuid"));
		if (sent == null || !sent.getString("mobile").equals(r.param("mobile")) || !sent.getString("code").equals(r.param("msg")))
			return message("400", "fail");
		validateCodes.remove(r.param("uuid"));
		return message("200", "success");
	}

	static String md5(String text) throws Exception {
		StringBuilder out = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
			out.append(String.format("%02x", b & 0xff));
		return out.toString();
	}
}
