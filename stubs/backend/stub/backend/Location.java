package stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in endpoints: the location service that AddressTask asks (the Gears geolocation
 * protocol, answered from the data's table of access points and cells), and the start-up log
 * (clientInfoSave.jsp), which keeps each LogonRequest it is sent.
 */
public final class Location {
	/** The LogonRequest documents that the app has posted, oldest first. */
	public static final List<String> logons = new ArrayList<String>();

	private Location() {
	}

	static void register(Map<String, Backend.Endpoint> endpoints) {
		endpoints.put("clientInfoSave.jsp", r -> {
			logons.add(new String(r.body, StandardCharsets.UTF_8));
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?><LogonResponse><result>0</result></LogonResponse>";
		});
		endpoints.put("json", Location::locate);
	}

	static Object locate(Backend.Request r) throws Exception {
		JSONObject request = new JSONObject(new String(r.body, StandardCharsets.UTF_8));
		JSONObject places = Data.data.getJSONObject("locations");
		String city = find(request.optJSONArray("wifi_towers"), places.getJSONArray("wifi"), "mac_address", "mac");
		if (city == null)
			city = find(request.optJSONArray("cell_towers"), places.getJSONArray("cells"), "cell_id", "cid");
		if (city == null)
			return new JSONObject();
		// Gears answers give latitude and longitude too; this stub answers only the city, or {}
		// when nothing matches.
		return new JSONObject().put("location", new JSONObject().put("address", new JSONObject().put("city", city)));
	}

	private static String find(JSONArray asked, JSONArray known, String askedKey, String knownKey) {
		for (int i = 0; asked != null && i < asked.length(); i++)
			for (int j = 0; j < known.length(); j++)
				if (asked.optJSONObject(i).optString(askedKey).equalsIgnoreCase(known.optJSONObject(j).optString(knownKey)))
					return known.optJSONObject(j).optString("city");
		return null;
	}
}
